/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseSessionTabCreator, which is not available here.
 */
package com.lf.commons.docking.db;

public interface DatabaseSessionTabCreator {
}
