/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogInsertProcessor, which is not available here.
 * Writes the change-log entry of an inserted row (the program hands in its database manager's logInsert).
 */
package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

@FunctionalInterface
public interface ChangelogInsertProcessor {

	boolean createINSERTChangelog(DatabaseConnector connector, String entityType, JDBCConfiguration newData, Integer rowId);
}
