/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseSessionTab, which is not available here.
 * A tab that belongs to the session of one database connector.
 */
package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;

public interface DatabaseSessionTab {

	DatabaseConnector getConnector();
}
