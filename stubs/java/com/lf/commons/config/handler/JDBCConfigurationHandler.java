/*
 * Stand-in for the framework type com.lf.commons.config.handler.JDBCConfigurationHandler, which is not available here.
 * Writes a database row (JDBCConfiguration) as one line of a device data file and reads it back:
 * "<connection id> TAB <table> TAB <insert query> TAB <values> [TAB <updater class>]", the values being a
 * serialized Configuration of the columns. Reading gives the row the connected connector of that connection.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfiguration;

import java.util.ArrayList;
import java.util.Map;

public class JDBCConfigurationHandler implements TypeHandler {

	private final DatabaseManager databaseManager;

	public JDBCConfigurationHandler(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public String getType() {
		return JDBCConfiguration.class.getName();
	}

	public Class getClassType() {
		return JDBCConfiguration.class;
	}

	public String serialize(Object value) {
		JDBCConfiguration row = (JDBCConfiguration) value;
		DatabaseConnector connector = row.getConnector();
		DatabaseConnection connection = connector != null ? connector.getDatabaseManager().getDatabaseConnection(connector) : null;
		if (connection == null || row.getTable() == null) {
			throw new IllegalArgumentException("A row needs its connection and table");
		}
		Configuration values = new Configuration();
		for (Map.Entry<String, Object> e : new ArrayList<>(row.getCache().entrySet())) {
			values.setObject(e.getKey(), e.getValue());
		}
		return escape(connection.getID(null)) + "\t" + escape(row.getTable()) + "\t" + escape(String.valueOf(row.getSQLInsert())) + "\t"
				+ ConfigFactory.createTypeHandler(Configuration.class).serialize(values) + "\t" + (row.getUpdater() != null ? row.getUpdater().getClass().getName() : "");
	}

	/** The row of the line; throws if the line is not one or its connection has no connected connector. */
	public Object deserialize(String serializedValue) {
		if (serializedValue == null) {
			return null;
		}
		String[] f = serializedValue.split("\t", -1);
		if (f.length != 4 && f.length != 5) {
			throw new IllegalArgumentException("Not a row line");
		}
		Configuration values = (Configuration) ConfigFactory.createTypeHandler(Configuration.class).deserialize(f[3]);
		String connectionId = unescape(f[0]);
		DatabaseConnector connector = databaseManager.getFirstBestConnectedConnector(connectionId);
		if (connector == null) {
			throw new IllegalArgumentException("No connected database for connection " + connectionId);
		}
		JDBCConfiguration row = new JDBCConfiguration();
		row.setConnector(connector);
		row.setTable(unescape(f[1]));
		row.setSQLInsert(unescape(f[2]));
		if (f.length == 5 && !f[4].isEmpty()) {
			try {
				row.setUpdater((com.lf.commons.db.JDBCConfigUpdater) Class.forName(f[4]).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new IllegalArgumentException("Unknown updater " + f[4], ex);
			}
		}
		for (String key : new ArrayList<>(values.getCache().keySet())) {
			row.setObject(key, values.getObject(key, Object.class));
		}
		return row;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
