/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseSessionTab, which is not available here.
 */
package com.lf.commons.docking.db;

public class DatabaseSessionTab {
}
