/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseSessionTabCreator, which is not available here.
 * Creates the session tab of one connection; the SessionCreationTask calls it for each connection it opens and
 * adds the returned tab to the session window.
 */
package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;

@FunctionalInterface
public interface DatabaseSessionTabCreator {

	/**
	 * @param window    the session window the tab is meant for
	 * @param user      the database user of the session
	 * @param password  that user's password
	 * @param readWrite false for a read-only session
	 */
	DatabaseSessionTab createSession(DatabaseSessionWindow window, DatabaseConnection connection, DatabaseConnector connector,
			String user, String password, boolean readWrite);
}
