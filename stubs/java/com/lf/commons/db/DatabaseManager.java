/*
 * Stand-in for the framework type com.lf.commons.db.DatabaseManager, which is not available here.
 * Keeps the database connections by id, the connectors created for them, the registered database
 * systems (driver definitions), the embedded database handlers, the application and backup
 * schemas, and the device logger queues: rows that device windows offer are inserted by one
 * worker thread per connector; a row that cannot be inserted, or that finds more rows pending than the
 * settings' FileLogThreshold (the database can't keep up), is appended to a fail-safe file
 * (<fail-safe dir>/<connection>_<date>.data, one JDBCConfigurationHandler line per row) that the
 * log import reads back.
 */
package com.lf.commons.db;

import com.lf.commons.config.handler.JDBCConfigurationHandler;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.s.DeviceLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseManager {

	protected static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	/** The connections by id, in the order they were added */
	protected final Map<String, DatabaseConnection> cacheConnectionByID = new LinkedHashMap<>();

	/** Every connector created by this manager -> the id of its connection */
	protected final Map<DatabaseConnector, String> connectorConnections = new LinkedHashMap<>();

	/** Connectors created for the manager's own use (embedded handlers), not for sessions */
	protected final List<DatabaseConnector> internalConnectors = new ArrayList<>();

	/** Connector class name -> database system */
	protected final Map<String, SupportedDatabaseType> databaseDriverDefs = new LinkedHashMap<>();

	/** Connector class name -> handler */
	protected final Map<String, EmbeddedHandler> embeddedHandlers = new LinkedHashMap<>();

	protected final List<String> applicationSchemas = new ArrayList<>();

	/** Backup schema -> { catalog, regular expression of the tables left out } */
	protected final Map<String, String[]> backupSchemas = new LinkedHashMap<>();

	protected final Map<DatabaseConnector, DeviceQueue> queues = new LinkedHashMap<>();

	protected DatabaseConnection activeConnection = null;

	protected File failsafeDir = null;

	// Connections

	public synchronized void addDatabaseConnection(String id, DatabaseConnection connection) {
		cacheConnectionByID.put(id, connection);
	}

	public synchronized void removeAllDatabaseConnections() {
		cacheConnectionByID.clear();
	}

	/** Replaces all connections by the given ones (as edited in the connection dialog). */
	public synchronized void updateDatabaseConnections(Vector connections) {
		cacheConnectionByID.clear();
		for (Object connection : connections) {
			DatabaseConnection dbConn = (DatabaseConnection) connection;
			cacheConnectionByID.put(dbConn.getID(null), dbConn);
		}
	}

	public synchronized DatabaseConnection getDatabaseConnection(String id) {
		return id != null ? cacheConnectionByID.get(id) : null;
	}

	public synchronized DatabaseConnection getDatabaseConnection(DatabaseConnector connector) {
		return getDatabaseConnection(connectorConnections.get(connector));
	}

	/** The connections using the given connector class */
	public synchronized DatabaseConnection[] getDatabaseConnections(String connectorType) {
		return cacheConnectionByID.values().stream().filter(c -> connectorType.equals(c.getConnectorType(null))).toArray(DatabaseConnection[]::new);
	}

	public synchronized DatabaseConnection[] getAllDatabaseConnection() {
		return cacheConnectionByID.values().toArray(new DatabaseConnection[0]);
	}

	public synchronized Vector getAllDatabaseConnectionsVector() {
		return new Vector<>(cacheConnectionByID.values());
	}

	/** The name of the connector's connection, or its URL if it has none */
	public String getDatabaseConnectionName(DatabaseConnector connector) {
		DatabaseConnection connection = getDatabaseConnection(connector);
		String name = connection != null ? connection.getName(null) : null;
		return name != null ? name : connector.getDisplayURL();
	}

	public synchronized String getUniqueDatabaseConnectionID() {
		String id;
		do {
			id = "DBCONN-" + UUID.randomUUID();
		} while (cacheConnectionByID.containsKey(id));
		return id;
	}

	public synchronized void setActiveConnection(DatabaseConnection connection) {
		activeConnection = connection;
	}

	public synchronized DatabaseConnection getActiveConnection() {
		return activeConnection;
	}

	/** Gives a connection made in the connection editor its default settings; the application overrides it. */
	public void initializeConnection(DatabaseConnection connection) {
	}

	// Connectors

	/**
	 * Creates a connector of the connection's connector type with the connection's PARAM_* values
	 * and schema mapping.
	 *
	 * @param internal true for a connector the manager uses itself (an embedded handler's), which
	 *        is not counted among the connection's session connectors
	 */
	public DatabaseConnector createNewConnector(DatabaseConnection connection, boolean internal) {
		DatabaseConnector connector;
		try {
			connector = (DatabaseConnector) Class.forName(connection.getConnectorType(null)).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new IllegalArgumentException("No connector for " + connection.getConnectorType(null), ex);
		}
		Properties params = paramsOf(connection);
		// the program never saves the embedded database's password: the connector of its handler holds it
		EmbeddedHandler handler = getEmbeddedHandler(connection.getConnectorType(null));
		if (!internal && handler instanceof com.lf.commons.db.derby.DerbyEmbeddedHandler
				&& params.getProperty(DatabaseConnector.PARAM_DB_USER_PWD, "").isEmpty()) {
			DatabaseConnector embedded = ((com.lf.commons.db.derby.DerbyEmbeddedHandler) handler).getConnector();
			if (embedded != null && embedded.getDatabaseUserPassword() != null)
				params.setProperty(DatabaseConnector.PARAM_DB_USER_PWD, embedded.getDatabaseUserPassword());
		}
		connector.setParams(params);
		connector.setDatabaseManager(this);
		for (String schema : getApplicationSchemas()) {
			connector.addSchemaMapping(schema, connection.getSchemaMapping(schema));
		}
		synchronized (this) {
			connectorConnections.put(connector, connection.getID(null));
			if (internal) {
				internalConnectors.add(connector);
			}
		}
		return connector;
	}

	/** The PARAM_* values of the connection that are text, numbers or flags */
	protected Properties paramsOf(DatabaseConnection connection) {
		Properties params = new Properties();
		for (String key : new ArrayList<>(connection.getCache().getCache().keySet())) {
			if (key.startsWith("PARAM_") && !(connection.getCache().getObject(key, Object.class, null) instanceof com.lf.commons.config.Configuration)) {
				Object value = connection.getCache().getObject(key, String.class, null);
				if (value != null) {
					params.setProperty(key, (String) value);
				}
			}
		}
		return params;
	}

	/** The session connectors of a connection */
	public synchronized DatabaseConnector[] getConnectors(String connectionID) {
		return connectorConnections.entrySet().stream().filter(e -> !internalConnectors.contains(e.getKey()) && e.getValue() != null && e.getValue().equals(connectionID))
				.map(Map.Entry::getKey).toArray(DatabaseConnector[]::new);
	}

	public synchronized DatabaseConnector[] getAllConnectors() {
		return connectorConnections.keySet().stream().filter(c -> !internalConnectors.contains(c)).toArray(DatabaseConnector[]::new);
	}

	/** The first connected session connector of a connection, null if none is connected */
	public DatabaseConnector getFirstBestConnectedConnector(String connectionID) {
		for (DatabaseConnector connector : getConnectors(connectionID)) {
			if (connector.isConnected()) {
				return connector;
			}
		}
		return null;
	}

	public void removeConnector(DatabaseConnector connector) {
		DeviceQueue queue;
		synchronized (this) {
			connectorConnections.remove(connector);
			internalConnectors.remove(connector);
			queue = queues.remove(connector);
		}
		if (queue != null) {
			queue.stop();
		}
	}

	public boolean connect(DatabaseConnector connector, boolean createSession, Boolean forceDisplay, boolean restoreMode) {
		if (connector.connect() != 0) {
			return false;
		}
		String[] schemas = getApplicationSchemas();
		connector.updateSchemaTables(schemas);
		connector.updateSchemaViews(schemas);
		return true;
	}

	public boolean disconnect(DatabaseConnector connector) {
		return connector.disconnect();
	}

	/** Gives the connector the parameters of its connection again. */
	public boolean reset(DatabaseConnector connector) {
		DatabaseConnection connection = getDatabaseConnection(connector);
		if (connection == null) {
			return false;
		}
		connector.getParams().putAll(paramsOf(connection));
		return true;
	}

	// Database systems and licence

	public synchronized void addDatabaseDriverDef(SupportedDatabaseType type) {
		databaseDriverDefs.put(type.connectorClassName, type);
	}

	public synchronized SupportedDatabaseType getDatabaseDriverDef(String connectorType) {
		return connectorType != null ? databaseDriverDefs.get(connectorType) : null;
	}

	public synchronized SupportedDatabaseType[] getDatabaseDriverDefs() {
		return databaseDriverDefs.values().toArray(new SupportedDatabaseType[0]);
	}

	/**
	 * Tells whether the licence covers the connection. The embedded database is covered by every
	 * edition; a database server needs a licence that allows it, and no licence key can be
	 * validated with this stand-in, so the program always runs as the Community Edition and such
	 * connections are refused.
	 */
	public boolean isLicensed(DatabaseConnection connection) {
		SupportedDatabaseType type = getDatabaseDriverDef(connection.getConnectorType(null));
		return type != null && type.embedded && getEmbeddedHandler(type.connectorClassName) != null;
	}

	// Embedded databases

	public synchronized void addEmbeddedHandler(EmbeddedHandler handler) {
		embeddedHandlers.put(handler.getConnectorClassName(), handler);
	}

	public synchronized EmbeddedHandler getEmbeddedHandler(String connectorType) {
		return embeddedHandlers.get(connectorType);
	}

	public synchronized EmbeddedHandler[] getAllEmbeddedHandlers() {
		return embeddedHandlers.values().toArray(new EmbeddedHandler[0]);
	}

	public boolean isEmbeddedRunning(String connectorType) {
		EmbeddedHandler handler = getEmbeddedHandler(connectorType);
		return handler != null && handler.isEmbeddedRunning();
	}

	public boolean startEmbedded(String connectorType) {
		EmbeddedHandler handler = getEmbeddedHandler(connectorType);
		return handler != null && handler.startEmbedded();
	}

	public boolean stopEmbedded(String connectorType) {
		EmbeddedHandler handler = getEmbeddedHandler(connectorType);
		return handler != null && handler.stopEmbedded();
	}

	// Schemas

	public synchronized void addApplicationSchema(String schema) {
		if (!applicationSchemas.contains(schema)) {
			applicationSchemas.add(schema);
		}
	}

	public synchronized String[] getApplicationSchemas() {
		return applicationSchemas.toArray(new String[0]);
	}

	/**
	 * @param schema the application schema to back up
	 * @param catalog the catalog, null for none
	 * @param tableFilter a regular expression of the table names left out of the backup
	 */
	public synchronized void addBackupSchema(String schema, String catalog, String tableFilter) {
		backupSchemas.put(schema, new String[] { catalog, tableFilter });
	}

	public synchronized String[] getBackupSchemas() {
		return backupSchemas.keySet().toArray(new String[0]);
	}

	public synchronized String getBackupTableFilter(String schema) {
		String[] entry = backupSchemas.get(schema);
		return entry != null ? entry[1] : null;
	}

	// Device logger queues

	public synchronized void setFailsafeDir(File dir) {
		failsafeDir = dir;
	}

	public synchronized File getFailsafeDir() {
		return failsafeDir;
	}

	/** Makes sure the connector has a logger queue. */
	public synchronized void addQueue(DatabaseConnector connector) {
		queueOf(connector);
	}

	private synchronized DeviceQueue queueOf(DatabaseConnector connector) {
		DeviceQueue queue = queues.get(connector);
		if (queue == null || queue.stopped) {
			queue = new DeviceQueue(connector);
			queues.put(connector, queue);
			queue.start();
		}
		return queue;
	}

	/** Registers a producer of rows; its processor writes the change log of the inserted rows. */
	public void registerProducer(Object producer, DatabaseConnector connector, ChangelogInsertProcessor processor) {
		DeviceQueue queue = queueOf(connector);
		synchronized (queue.producers) {
			queue.producers.put(producer, processor);
		}
	}

	public void unregisterProducer(Object producer, DatabaseConnector connector) {
		DeviceQueue queue;
		synchronized (this) {
			queue = queues.get(connector);
		}
		if (queue != null) {
			synchronized (queue.producers) {
				queue.producers.remove(producer);
			}
		}
	}

	/** Queues a row for insertion by the connector's logger. */
	public void offerLastQueueElement(DatabaseConnector connector, JDBCConfiguration row) {
		queueOf(connector).rows.offerLast(row);
	}

	public synchronized int getQueueCount() {
		return queues.size();
	}

	/** The rows waiting in all queues */
	public synchronized int getTotalQueueSize() {
		int size = 0;
		for (DeviceQueue queue : queues.values()) {
			size += queue.rows.size() + (queue.busy ? 1 : 0);
		}
		return size;
	}

	public synchronized DeviceLogger getLogger(DatabaseConnector connector) {
		DeviceQueue queue = queues.get(connector);
		return queue != null ? queue.logger : null;
	}

	/** Appends the row to the connection's fail-safe file of the day. */
	protected boolean writeFailsafe(DatabaseConnector connector, JDBCConfiguration row) {
		File dir = getFailsafeDir();
		if (dir == null) {
			return false;
		}
		String name = getDatabaseConnectionName(connector).replaceAll("[^A-Za-z0-9_.-]", "_");
		File file = new File(dir, name + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".data");
		synchronized (DatabaseManager.class) {
			dir.mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				writer.write(new JDBCConfigurationHandler(this).serialize(row));
				writer.write('\n');
				return true;
			} catch (IOException | RuntimeException ex) {
				LOGGER.log(Level.WARNING, "Writing " + file + " failed: " + ex.getMessage());
				return false;
			}
		}
	}

	/** Stops the loggers (after their queued rows), disconnects every connector and stops the embedded databases. */
	public void finalCleanup() {
		DeviceQueue[] all;
		DatabaseConnector[] connectors;
		synchronized (this) {
			all = queues.values().toArray(new DeviceQueue[0]);
			queues.clear();
			connectors = connectorConnections.keySet().toArray(new DatabaseConnector[0]);
		}
		for (DeviceQueue queue : all) {
			queue.stop();
		}
		for (DatabaseConnector connector : connectors) {
			connector.disconnect();
		}
		for (EmbeddedHandler handler : getAllEmbeddedHandlers()) {
			if (handler.isEmbeddedRunning()) {
				handler.stopEmbedded();
			}
		}
	}

	@Override
	protected void finalize() {
		DeviceQueue[] all;
		synchronized (this) {
			all = queues.values().toArray(new DeviceQueue[0]);
			queues.clear();
		}
		for (DeviceQueue queue : all) {
			queue.stop();
		}
	}

	/** The rows of one connector and the thread inserting them */
	protected class DeviceQueue implements Runnable {

		final DatabaseConnector connector;

		final LinkedBlockingDeque<JDBCConfiguration> rows = new LinkedBlockingDeque<>();

		final Map<Object, ChangelogInsertProcessor> producers = new LinkedHashMap<>();

		final DeviceLogger logger = new DeviceLogger();

		final Map<String, ResultSet> cursors = new LinkedHashMap<>();

		Connection connection = null;

		Thread thread;

		volatile boolean stopped = false;

		volatile boolean busy = false;

		DeviceQueue(DatabaseConnector connector) {
			this.connector = connector;
		}

		void start() {
			thread = new Thread(this, "[commons] Device Logger " + getDatabaseConnectionName(connector));
			thread.setDaemon(true);
			thread.start();
		}

		/** Ends the thread once the rows queued so far are written. */
		void stop() {
			stopped = true;
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(30000L);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					JDBCConfiguration row = rows.pollFirst(500L, TimeUnit.MILLISECONDS);
					if (row == null) {
						if (stopped) {
							break;
						}
						continue;
					}
					busy = true;
					write(row);
					busy = false;
				}
			} catch (InterruptedException ex) {
				// ends the logger
			} finally {
				closeCursors();
			}
		}

		private ChangelogInsertProcessor processor() {
			synchronized (producers) {
				ChangelogInsertProcessor found = null;
				for (ChangelogInsertProcessor processor : producers.values()) {
					if (processor != null) {
						found = processor;
					}
				}
				return found;
			}
		}

		private void write(JDBCConfiguration row) {
			DatabaseConnector target = row.getConnector() != null ? row.getConnector() : connector;
			boolean inserted = false;
			// more rows pending than the program's FileLogThreshold: the database can't keep up, the row goes to the file
			Object threshold = com.lf.commons.core.CommonsCore.getSetting("FileLogThreshold", 2500);
			boolean behind = threshold instanceof Number && rows.size() > ((Number) threshold).intValue();
			if (!behind && target.isConnected() && row.getSQLInsert() != null) {
				try {
					if (connection == null || connection.isClosed()) {
						cursors.clear();
						connection = target.getConnectionFromPool();
					}
					if (connection != null) {
						String sql = target.replaceParams(row.getSQLInsert());
						ResultSet cursor = cursors.get(sql);
						if (cursor == null) {
							cursor = DBUtils.executeQuery(connection, sql, ResultSet.CONCUR_UPDATABLE);
							cursors.put(sql, cursor);
						}
						inserted = DBUtils.insertTupleData(cursor, row, processor());
					}
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Logging a " + row.getTable() + " row failed: " + ex.getMessage());
				}
				// closing the cursors ends the insert transaction (autocommit): rows waiting in the queue share one,
				// and no row lock outlasts the queue running empty, where a reader (an analysis) would wait for it
				if (!inserted || rows.isEmpty()) {
					closeCursors();
				}
			}
			if (inserted) {
				logger.setState(DeviceLogger.DATABASE);
			} else {
				logger.setState(writeFailsafe(target, row) ? DeviceLogger.FILE : DeviceLogger.DATABASE_ERROR);
			}
		}

		private void closeCursors() {
			for (ResultSet cursor : cursors.values()) {
				DBUtils.closeRSAndStatement(cursor);
			}
			cursors.clear();
			if (connection != null) {
				DBUtils.releaseConnectionFromPool(connector, connection);
				connection = null;
			}
		}
	}
}
