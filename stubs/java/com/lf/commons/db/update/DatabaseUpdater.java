/*
 * Stand-in for the framework type com.lf.commons.db.update.DatabaseUpdater, which is not available here.
 */
package com.lf.commons.db.update;

public class DatabaseUpdater {
}
