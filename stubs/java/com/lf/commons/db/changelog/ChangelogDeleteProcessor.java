/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogDeleteProcessor, which is not available here.
 * Writes the change-log entry of a deleted row, given its values before the delete.
 */
package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

@FunctionalInterface
public interface ChangelogDeleteProcessor {

	boolean createDELETEChangelog(DatabaseConnector connector, String entityType, JDBCConfiguration oldData, Integer rowId);
}
