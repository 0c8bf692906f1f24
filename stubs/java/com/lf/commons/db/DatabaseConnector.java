/*
 * Stand-in for the framework type com.lf.commons.db.DatabaseConnector, which is not available here.
 * One JDBC client of a database connection: its parameters (PARAM_* keys), the default connection
 * and a small pool of further connections, the schema mapping (application schema -> schema used
 * in the database), the table and view lists of those schemas (read after each connect), the
 * resolution of %TABLE% placeholders and the sequence, LOB and row helpers the program calls.
 * Subclasses give the JDBC URL of their database system.
 */
package com.lf.commons.db;

import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class DatabaseConnector {

	public static final String PARAM_DB_HOST = "PARAM_DB_HOST";
	public static final String PARAM_DB_PORT = "PARAM_DB_PORT";
	public static final String PARAM_DB_NAME = "PARAM_DB_NAME";
	public static final String PARAM_DB_OPTIONS = "PARAM_DB_OPTIONS";
	public static final String PARAM_DB_USER = "PARAM_DB_USER";
	public static final String PARAM_DB_USER_PWD = "PARAM_DB_USER_PWD";
	public static final String PARAM_DB_SAVE_USER_PWD = "PARAM_DB_SAVE_USER_PWD";

	/** Idle pooled connections kept at most */
	protected static final int MAX_IDLE_CONNECTIONS = 5;

	protected static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9_$#]+)%");

	protected Properties params = new Properties();

	protected DatabaseManager databaseManager = null;

	protected SessionData sessionData = null;

	protected Connection defaultConnection = null;

	protected final List<Connection> idleConnections = new ArrayList<>();

	/** Application schema -> schema used in the database */
	protected final Map<String, String> schemaMappings = new LinkedHashMap<>();

	/** Table name -> schema, as read by updateSchemaTables */
	protected final Map<String, String> tables = new LinkedHashMap<>();

	/** View name -> schema, as read by updateSchemaViews */
	protected final Map<String, String> views = new LinkedHashMap<>();

	protected String productName = null;

	protected String productVersion = null;

	/** The database system of this connector */
	public abstract SupportedDatabaseType getDatabaseType();

	/** The JDBC URL without user and password */
	public abstract String getDefaultConnectionURL();

	// Parameters

	public Properties getParams() {
		return params;
	}

	public void setParams(Properties params) {
		this.params = params != null ? params : new Properties();
	}

	public DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	public void setDatabaseManager(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public SessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	/** The parameters of a connection to a database server (MariaDB, MySQL, PostgreSQL, SQL Server, Oracle). */
	public static Properties createParams(String host, int port, String database, String options, String user, String password) {
		Properties props = new Properties();
		props.setProperty(PARAM_DB_HOST, host);
		props.setProperty(PARAM_DB_PORT, String.valueOf(port));
		props.setProperty(PARAM_DB_NAME, database);
		props.setProperty(PARAM_DB_OPTIONS, options != null ? options : "");
		props.setProperty(PARAM_DB_USER, user);
		props.setProperty(PARAM_DB_USER_PWD, password);
		return props;
	}

	public String getDatabaseName() {
		return params.getProperty(PARAM_DB_NAME);
	}

	public String getParamDatabaseHost() {
		return params.getProperty(PARAM_DB_HOST, "localhost");
	}

	public String getDatabaseUserName() {
		return params.getProperty(PARAM_DB_USER);
	}

	public String getDatabaseUserPassword() {
		return params.getProperty(PARAM_DB_USER_PWD);
	}

	/** The URL as shown to the user: the JDBC URL without passwords */
	public String getDisplayURL() {
		return getDefaultConnectionURL().replaceAll("(?i)((boot)?password=)[^;&]*", "$1***");
	}

	public boolean isEmbedded() {
		return getDatabaseType().embedded;
	}

	/** True if the JDBC driver of this database system can be loaded */
	public boolean isAvailable() {
		return getDatabaseType().isDriverAvailable();
	}

	public Icon getIcon() {
		URL url = DatabaseConnector.class.getResource("/com/lf/commons/resource/data_16.png");
		return url != null ? new ImageIcon(url) : null;
	}

	public String getDatabaseProductName() {
		return productName != null ? productName : getDatabaseType().name;
	}

	public String getDatabaseProductVersion() {
		return productVersion != null ? productVersion : "";
	}

	// Connections

	/** Opens a new JDBC connection with the user and password of the parameters. */
	protected Connection openConnection() throws SQLException {
		Properties info = new Properties();
		String user = getDatabaseUserName();
		String password = getDatabaseUserPassword();
		if (user != null && !user.isEmpty()) {
			info.setProperty("user", user);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		return DriverManager.getConnection(getDefaultConnectionURL(), info);
	}

	/**
	 * Connects the default connection.
	 *
	 * @return 0 connected, 2 the database refused the user or password, 1 any other failure
	 */
	public synchronized int connect() {
		if (isConnected()) {
			return 0;
		}
		try {
			defaultConnection = openConnection();
			DatabaseMetaData meta = defaultConnection.getMetaData();
			productName = meta.getDatabaseProductName();
			productVersion = meta.getDatabaseProductVersion();
			return 0;
		} catch (SQLException ex) {
			LOGGER.log(Level.CONFIG, "Connecting " + getDisplayURL() + " failed: " + ex.getMessage());
			defaultConnection = null;
			return isAuthenticationFailure(ex) ? 2 : 1;
		}
	}

	/** True for the SQL states of a refused user or password */
	protected boolean isAuthenticationFailure(SQLException ex) {
		for (Throwable t = ex; t != null; t = t.getCause()) {
			if (t instanceof SQLException) {
				String state = ((SQLException) t).getSQLState();
				if (state != null && (state.equals("08004") || state.startsWith("28"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True from a successful connect until disconnect, also when the database has closed the connection meanwhile:
	 * that is a lost connection, which the session's connection monitor reports (DatabaseTabbedSession).
	 */
	public synchronized boolean isConnected() {
		return defaultConnection != null;
	}

	/** Closes the default connection and the pooled ones. */
	public synchronized boolean disconnect() {
		boolean success = true;
		List<Connection> all = new ArrayList<>(idleConnections);
		idleConnections.clear();
		if (defaultConnection != null) {
			all.add(defaultConnection);
			defaultConnection = null;
		}
		for (Connection connection : all) {
			try {
				if (!connection.isClosed()) {
					if (!connection.getAutoCommit()) {
						connection.rollback();
					}
					connection.close();
				}
			} catch (SQLException ex) {
				success = false;
			}
		}
		return success;
	}

	/** Disconnects and forgets the session and the schema lists, as a closed session tab needs. */
	public void cleanup() {
		disconnect();
		synchronized (this) {
			sessionData = null;
			tables.clear();
			views.clear();
		}
	}

	public synchronized Connection getDefaultConnection() {
		return isConnected() ? defaultConnection : null;
	}

	/** A connection of its own for the caller, to be handed back with releaseConnectionFromPool. */
	public Connection getConnectionFromPool() {
		synchronized (this) {
			if (!isConnected()) {
				return null;
			}
			while (!idleConnections.isEmpty()) {
				Connection connection = idleConnections.remove(idleConnections.size() - 1);
				try {
					if (!connection.isClosed()) {
						return connection;
					}
				} catch (SQLException ex) {
					// dropped
				}
			}
		}
		try {
			return openConnection();
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "No connection to " + getDisplayURL() + ": " + ex.getMessage());
			return null;
		}
	}

	public void releaseConnectionToPool(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			if (connection.isClosed()) {
				return;
			}
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
			synchronized (this) {
				if (connection != defaultConnection && isConnected() && idleConnections.size() < MAX_IDLE_CONNECTIONS) {
					idleConnections.add(connection);
					return;
				}
			}
			if (connection != defaultConnection) {
				connection.close();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.FINE, "Releasing a connection failed", ex);
		}
	}

	// Schemas, tables and views

	public synchronized void addSchemaMapping(String applicationSchema, String usedSchema) {
		schemaMappings.put(applicationSchema, usedSchema != null ? usedSchema : applicationSchema);
	}

	/** The schema used in the database for an application schema */
	public synchronized String getUsedSchema(String applicationSchema) {
		String used = schemaMappings.get(applicationSchema);
		return used != null ? used : applicationSchema;
	}

	public void updateSchemaTables(String[] applicationSchemas) {
		readSchemaObjects(applicationSchemas, "TABLE", tables);
	}

	public void updateSchemaViews(String[] applicationSchemas) {
		readSchemaObjects(applicationSchemas, "VIEW", views);
	}

	private void readSchemaObjects(String[] applicationSchemas, String type, Map<String, String> target) {
		Map<String, String> found = new LinkedHashMap<>();
		Connection connection = getDefaultConnection();
		if (connection != null && applicationSchemas != null) {
			try {
				DatabaseMetaData meta = connection.getMetaData();
				for (String applicationSchema : applicationSchemas) {
					String schema = getUsedSchema(applicationSchema);
					try (ResultSet rs = meta.getTables(null, schema, "%", new String[] { type })) {
						while (rs.next()) {
							found.putIfAbsent(rs.getString("TABLE_NAME"), rs.getString("TABLE_SCHEM"));
						}
					}
				}
			} catch (SQLException ex) {
				LOGGER.log(Level.WARNING, "Reading the " + type + " list failed: " + ex.getMessage());
			}
		}
		synchronized (this) {
			target.clear();
			target.putAll(found);
		}
	}

	/** The schema holding the table or view, null if it is in none of the application schemas */
	public synchronized String getTableSchema(String table) {
		String schema = tables.get(table);
		return schema != null ? schema : views.get(table);
	}

	public synchronized String[] getTables() {
		return tables.keySet().toArray(new String[0]);
	}

	/** Replaces every %NAME% whose NAME is a known table or view by its qualified name. */
	public String replaceParams(String sql) {
		if (sql == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(sql);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String schema = getTableSchema(matcher.group(1));
			String replacement = schema != null ? schema + "." + matcher.group(1) : matcher.group(0);
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** Replaces %TABLE% by the qualified name of that table or view (left unqualified if unknown). */
	public String replaceTableFQN(String sql, String table) {
		if (sql == null) {
			return null;
		}
		String schema = getTableSchema(table);
		return sql.replace("%" + table + "%", schema != null ? schema + "." + table : table);
	}

	/** The change log needs the table SYSCHANGELOG in one of the application schemas. */
	public boolean isChangeLogFeatureSupported() {
		return getTableSchema("SYSCHANGELOG") != null;
	}

	// Sequences: one per table, named SEQ_<TABLE>

	/** The next value of the table's sequence, -1 if there is none or it cannot be read */
	public int getSequenceNextValue(String schema, String table) {
		if (schema == null || table == null) {
			return -1;
		}
		Connection connection = getConnectionFromPool();
		if (connection == null) {
			return -1;
		}
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("VALUES NEXT VALUE FOR " + schema + ".SEQ_" + table)) {
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException ex) {
			LOGGER.log(Level.CONFIG, "No sequence value for " + schema + "." + table + ": " + ex.getMessage());
			return -1;
		} finally {
			releaseConnectionToPool(connection);
		}
	}

	public boolean checkSequenceExists(String schema, String table) {
		if (schema == null || table == null) {
			return false;
		}
		Connection connection = getConnectionFromPool();
		if (connection == null) {
			return false;
		}
		String sql = "select S.SEQUENCENAME from SYS.SYSSEQUENCES S join SYS.SYSSCHEMAS C on S.SCHEMAID = C.SCHEMAID where C.SCHEMANAME = ? and S.SEQUENCENAME = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, schema);
			ps.setString(2, "SEQ_" + table);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.CONFIG, "Sequence lookup failed: " + ex.getMessage());
			return false;
		} finally {
			releaseConnectionToPool(connection);
		}
	}

	/** Lets the table's sequence start again with the given value (dropped and created again). */
	public boolean resetSequence(String schema, String table, int startWith) {
		if (schema == null || table == null) {
			return false;
		}
		Connection connection = getConnectionFromPool();
		if (connection == null) {
			return false;
		}
		String name = schema + ".SEQ_" + table;
		try (Statement st = connection.createStatement()) {
			connection.setAutoCommit(false);
			st.executeUpdate("DROP SEQUENCE " + name + " RESTRICT");
			st.executeUpdate("CREATE SEQUENCE " + name + " AS INTEGER START WITH " + startWith);
			connection.commit();
			return true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Resetting " + name + " failed: " + ex.getMessage());
			try {
				connection.rollback();
			} catch (SQLException ex2) {
				// released below
			}
			return false;
		} finally {
			releaseConnectionToPool(connection);
		}
	}

	// Rows and LOBs

	public byte[] getBytes(ResultSet rs, String column) throws SQLException {
		return rs.getBytes(column);
	}

	public void updateBytes(ResultSet rs, String column, byte[] data) throws SQLException {
		if (data == null) {
			rs.updateNull(column);
		} else {
			rs.updateBytes(column, data);
		}
	}

	public char[] getCharacters(ResultSet rs, String column) throws SQLException {
		String text = rs.getString(column);
		return text != null ? text.toCharArray() : null;
	}

	public void insertRow(ResultSet rs) throws SQLException {
		rs.insertRow();
	}

	public void updateRow(ResultSet rs) throws SQLException {
		rs.updateRow();
	}
}
