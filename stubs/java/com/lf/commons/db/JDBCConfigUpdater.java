/*
 * Stand-in for the framework type com.lf.commons.db.JDBCConfigUpdater, which is not available here.
 * Completes a queued row (e.g. its primary key from a sequence) right before it is inserted.
 */
package com.lf.commons.db;

public interface JDBCConfigUpdater {

	boolean update(JDBCConfiguration configuration);
}
