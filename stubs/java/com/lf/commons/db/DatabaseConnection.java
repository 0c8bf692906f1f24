/*
 * Stand-in for the framework type com.lf.commons.db.DatabaseConnection, which is not available here.
 * The stored settings of one database connection: a configuration with the VAR_* keys (id, name,
 * connector type, expert options) and the PARAM_* keys handed to its connectors (host, port,
 * database, user, password, PARAM_DB_SCHEMAS: application schema -> schema in the database).
 */
package com.lf.commons.db;

import com.lf.commons.config.Configuration;

import java.util.Vector;

public class DatabaseConnection {

	public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
	public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
	public static final String VAR_CONNECTOR_TYPE = "VAR_CONNECTOR_TYPE";
	public static final String PARAM_DB_SCHEMAS = "PARAM_DB_SCHEMAS";

	protected final Configuration cache;

	protected final DatabaseManager databaseManager;

	public DatabaseConnection(String id, Configuration cache, DatabaseManager databaseManager) {
		this.cache = cache != null ? cache : new Configuration();
		this.databaseManager = databaseManager;
		this.cache.setObject(VAR_CONNECTION_ID, id);
	}

	public Configuration getCache() {
		return cache;
	}

	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	public String getID(String defaultValue) {
		return (String) cache.getObject(VAR_CONNECTION_ID, String.class, defaultValue);
	}

	public String getName(String defaultValue) {
		return (String) cache.getObject(VAR_CONNECTION_NAME, String.class, defaultValue);
	}

	public String getConnectorType(String defaultValue) {
		return (String) cache.getObject(VAR_CONNECTOR_TYPE, String.class, defaultValue);
	}

	public boolean getDisplayBefore(boolean defaultValue) {
		return cache.getBoolean("VAR_EXPERT_DISPLAY_BEFORE", defaultValue);
	}

	public boolean getMaxWait(boolean defaultValue) {
		return cache.getBoolean("VAR_EXPERT_MAX_WAIT", defaultValue);
	}

	public int getMaxWaitSeconds(int defaultValue) {
		return cache.getInt("VAR_EXPERT_MAX_WAIT_SECONDS", defaultValue);
	}

	public boolean getAutoReconnect(boolean defaultValue) {
		return cache.getBoolean("VAR_EXPERT_AUTO_RECONNECT", defaultValue);
	}

	public boolean getKeepAlive(boolean defaultValue) {
		return cache.getBoolean("VAR_EXPERT_KEEP_ALIVE", defaultValue);
	}

	public boolean getKeepAlivePing(boolean defaultValue) {
		return cache.getBoolean("VAR_EXPERT_KEEP_ALIVE_PING", defaultValue);
	}

	public int getKeepAliveSeconds(int defaultValue) {
		return cache.getInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", defaultValue);
	}

	public boolean isReadOnly() {
		return cache.getBoolean("VAR_READONLY", false);
	}

	public String getUserPassword(String defaultValue) {
		return (String) cache.getObject(DatabaseConnector.PARAM_DB_USER_PWD, String.class, defaultValue);
	}

	public void setUserPassword(String password) {
		cache.setObject(DatabaseConnector.PARAM_DB_USER_PWD, password);
	}

	/** The schema used in the database for the application schema (the same name if not mapped) */
	public String getSchemaMapping(String applicationSchema) {
		Object schemas = cache.getObject(PARAM_DB_SCHEMAS, Configuration.class, null);
		if (schemas instanceof Configuration) {
			return (String) ((Configuration) schemas).getObject(applicationSchema, String.class, applicationSchema);
		}
		return applicationSchema;
	}

	/** True if the connector type is registered with the manager and its JDBC driver can be loaded */
	public boolean isAvailable() {
		SupportedDatabaseType type = databaseManager != null ? databaseManager.getDatabaseDriverDef(getConnectorType(null)) : null;
		return type != null && type.isDriverAvailable();
	}

	/**
	 * Checks the connection among all connections and against the licence.
	 *
	 * @param connections all connections of the manager
	 * @param licenseChecker the manager deciding which connections the licence covers
	 * @return null if the connection may be used, else the reason why not
	 */
	public String isValid(Vector connections, DatabaseManager licenseChecker) {
		String name = getName(null);
		if (name == null || name.trim().isEmpty()) {
			return "The connection has no name";
		}
		if (getConnectorType(null) == null) {
			return "The connection has no connector type";
		}
		if (connections != null) {
			for (Object other : connections) {
				if (other != this && other instanceof DatabaseConnection && name.equals(((DatabaseConnection) other).getName(null))
						&& !String.valueOf(getID(null)).equals(((DatabaseConnection) other).getID(null))) {
					return "Another connection has the name " + name;
				}
			}
		}
		if (licenseChecker == null || !licenseChecker.isLicensed(this)) {
			return "The licence does not cover this connection";
		}
		return null;
	}

	@Override
	public String toString() {
		return getName(String.valueOf(getID("?")));
	}
}
