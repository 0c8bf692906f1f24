/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogUpdateProcessor, which is not available here.
 * Writes the change-log entry of an updated row, given its values before and after the update.
 */
package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

@FunctionalInterface
public interface ChangelogUpdateProcessor {

	boolean createUPDATEChangelog(DatabaseConnector connector, String entityType, JDBCConfiguration oldData, JDBCConfiguration newData, Integer rowId);
}
