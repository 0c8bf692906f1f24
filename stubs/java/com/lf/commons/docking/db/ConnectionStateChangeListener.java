/*
 * Stand-in for the framework type com.lf.commons.docking.db.ConnectionStateChangeListener, which is not available
 * here. Told by a DatabaseTabbedSession whose change listener is active when the connection of its connector is lost.
 */
package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;

public interface ConnectionStateChangeListener {

	void connectionLost(DatabaseConnector connector);
}
