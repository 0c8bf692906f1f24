/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ConnectorTab, which is not available here.
 * The database connectors of the database manager: URL, product and whether they are connected.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;

import java.util.List;

public class ConnectorTab extends PropertyTab {

	private DatabaseManager manager;

	public ConnectorTab() {
		setUpdatable(true);
	}

	public String getTitle() {
		return "Connectors";
	}

	public void setDatabaseManager(DatabaseManager manager) {
		this.manager = manager;
	}

	List<String[]> rows() {
		return rows(manager);
	}

	static List<String[]> rows(DatabaseManager manager) {
		List<String[]> rows = newRows();
		if (manager == null)
			return rows;
		for (DatabaseConnector c : manager.getAllConnectors())
			add(rows, c.getDisplayURL(), (c.isConnected() ? "connected" : "not connected")
					+ (c.isEmbedded() ? ", embedded" : ""));
		return rows;
	}
}
