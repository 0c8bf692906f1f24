/*
 * Stand-in for the framework type com.lf.commons.db.update.DatabaseUpdater, which is not available here.
 * Brings a database from its installed schema version (SYSSCHEMAPROP, SCHEMA_VERSION) up to the
 * deployed one by running the versions of an update script (see DatabaseUpdate) as a background
 * task. Each version runs in one transaction together with the new SCHEMA_VERSION; afterwards one
 * update log row (<UL>ID, VERSION, STARTED, FINISHED, STATUS, CRUSER) and one entry per step
 * (<UE>ID, <UE>ULID, STEP, STATEMENT, STATUS, MESSAGE) are written, once the log tables exist.
 */
package com.lf.commons.db.update;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.docking.db.DatabaseUpdateLogWindow;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.ProgressTask;
import com.lf.commons.util.DeploymentInfo;
import com.lf.commons.util.TaskIdGenerator;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatabaseUpdater implements Runnable {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	protected DatabaseConnector connector;
	protected SchemaProps schemaProps;
	protected DatabaseUpdate update;
	protected DeploymentInfo deployInfo;
	protected String schemaPropsTable;
	protected DatabaseUpdateLogWindow logWindow;
	protected String[] schemaNames;
	protected ChangelogInsertProcessor insertProcessor;
	protected ChangelogDeleteProcessor deleteProcessor;
	protected ChangelogUpdateProcessor updateProcessor;
	protected String logTable;
	protected String logEntryTable;
	protected String logPrefix;
	protected String logEntryPrefix;
	protected String logSchema;
	protected BackgroundTask task;

	/** The result of one step */
	private static class Entry {
		final String statement;
		final String status;
		final String message;

		Entry(String statement, String status, String message) {
			this.statement = statement;
			this.status = status;
			this.message = message;
		}
	}

	/**
	 * @param parent the parent of the task dialog (null for the main window)
	 * @param schemaProps the schema properties installed before the update
	 * @param schemaWhitelist unused here (null: all schemas of the script)
	 * @param tableWhitelist unused here (null: all tables of the script)
	 * @param deployInfo gives the target schema version (the script's final version if it has none)
	 * @param schemaPropsTable the schema properties table
	 * @param schemaNames the application schemas whose tables and views are read again after each version
	 * @param modal whether the task dialog is modal
	 * @return the task; its status is 2 once the database has the target version (5 if a step failed)
	 */
	public static BackgroundTask createBackgroundTask(Component parent, String helpId, DatabaseConnector connector, SchemaProps schemaProps, DatabaseUpdate update,
			String[] schemaWhitelist, String[] tableWhitelist, DeploymentInfo deployInfo, String schemaPropsTable, DatabaseUpdateLogWindow logWindow, String[] schemaNames,
			boolean modal, ChangelogInsertProcessor insertProcessor, String logTable, String logEntryTable, String logPrefix, String logEntryPrefix, String logSchema,
			ChangelogDeleteProcessor deleteProcessor, ChangelogUpdateProcessor updateProcessor) {
		DatabaseUpdater updater = new DatabaseUpdater();
		updater.connector = connector;
		updater.schemaProps = schemaProps;
		updater.update = update;
		updater.deployInfo = deployInfo;
		updater.schemaPropsTable = schemaPropsTable;
		updater.logWindow = logWindow;
		updater.schemaNames = schemaNames;
		updater.insertProcessor = insertProcessor;
		updater.deleteProcessor = deleteProcessor;
		updater.updateProcessor = updateProcessor;
		updater.logTable = logTable;
		updater.logEntryTable = logEntryTable;
		updater.logPrefix = logPrefix;
		updater.logEntryPrefix = logEntryPrefix;
		updater.logSchema = logSchema;
		String title = "Updating Database " + connector.getDatabaseName();
		updater.task = new ProgressTask(updater, title, title, "Database Updater", TaskIdGenerator.nextId(), true, true, -1, true, null, modal, false, true, false, null, false);
		return updater.task;
	}

	public DatabaseConnector getConnector() {
		return connector;
	}

	/** The schema properties as they were before the update */
	public SchemaProps getSchemaProps() {
		return schemaProps;
	}

	public ChangelogInsertProcessor getInsertProcessor() {
		return insertProcessor;
	}

	public ChangelogDeleteProcessor getDeleteProcessor() {
		return deleteProcessor;
	}

	private static int parseVersion(String version, int defaultValue) {
		try {
			return version != null ? Integer.parseInt(version.trim()) : defaultValue;
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	private void text(String line) {
		task.addText(line + System.lineSeparator());
		LOGGER.log(Level.CONFIG, line);
	}

	@Override
	public void run() {
		int installed = parseVersion(schemaProps != null ? schemaProps.getSchemaVersion() : null, 0);
		int target = parseVersion(deployInfo != null ? deployInfo.getSchemaVersion() : null, parseVersion(update.getFinalVersion(), 0));
		List<DatabaseUpdate.Version> versions = new ArrayList<>();
		for (DatabaseUpdate.Version version : update.getVersions()) {
			if (version.getNumber() > installed && version.getNumber() <= target) {
				versions.add(version);
			}
		}
		text("Schema version " + installed + ", target version " + target);
		Connection connection = connector.getConnectionFromPool();
		if (connection == null) {
			task.setStatus(5, "Not connected to " + connector.getDisplayURL() + System.lineSeparator());
			return;
		}
		try {
			int done = 0;
			for (DatabaseUpdate.Version version : versions) {
				if (task.isCancelled()) {
					task.setStatus(6, "Cancelled" + System.lineSeparator());
					return;
				}
				if (!runVersion(connection, version)) {
					task.setStatus(5, "Version " + version.getNumber() + " failed" + System.lineSeparator());
					return;
				}
				task.setProgress(100F * ++done / versions.size());
			}
			task.setStatus(2, "The database has schema version " + Math.max(installed, target) + System.lineSeparator());
		} finally {
			connector.releaseConnectionToPool(connection);
		}
	}

	private boolean runVersion(Connection connection, DatabaseUpdate.Version version) {
		text("Version " + version.getNumber() + ": " + version.getDescription());
		Timestamp started = new Timestamp(System.currentTimeMillis());
		List<Entry> entries = new ArrayList<>();
		boolean allowed = true;
		boolean success = true;
		JDBCConfiguration[] versionChange = null;
		try {
			if (version.getConditionClass() != null) {
				UpdateCondition condition = (UpdateCondition) Class.forName(version.getConditionClass()).getDeclaredConstructor().newInstance();
				allowed = condition.allow(version, this);
			}
			connection.setAutoCommit(false);
			if (allowed) {
				for (DatabaseUpdate.Step step : version.getSteps()) {
					try {
						if (step.sql != null) {
							try (Statement st = connection.createStatement()) {
								st.execute(step.sql);
							}
							entries.add(new Entry(step.sql, "SUCCESS", null));
						} else {
							CSVTask csv = (CSVTask) Class.forName(step.className != null ? step.className : CSVTask.class.getName()).getDeclaredConstructor().newInstance();
							int rows = csv.run(step, connection, this);
							entries.add(new Entry(step.toString(), "SUCCESS", rows + " rows"));
						}
					} catch (Exception ex) {
						entries.add(new Entry(step.toString(), "FAILED", ex.getMessage()));
						text("Failed: " + step + ": " + ex.getMessage());
						success = false;
						break;
					}
				}
			} else {
				text("Skipped by " + version.getConditionClass());
			}
			if (success) {
				versionChange = setSchemaVersion(connection, version.getNumber());
				connection.commit();
			} else {
				connection.rollback();
			}
		} catch (Exception ex) {
			text("Failed: " + ex.getMessage());
			success = false;
			try {
				connection.rollback();
			} catch (SQLException ex2) {
				// the connection is given back below
			}
		} finally {
			try {
				connection.setAutoCommit(true);
			} catch (SQLException ex) {
				// the connection is given back by run
			}
		}
		connector.updateSchemaTables(schemaNames);
		connector.updateSchemaViews(schemaNames);
		if (versionChange != null) {
			if (versionChange[0] == null && insertProcessor != null) {
				insertProcessor.createINSERTChangelog(connector, schemaPropsTable, versionChange[1], null);
			} else if (versionChange[0] != null && updateProcessor != null) {
				updateProcessor.createUPDATEChangelog(connector, schemaPropsTable, versionChange[0], versionChange[1], null);
			}
		}
		writeLog(connection, version.getNumber(), started, !success ? "FAILED" : allowed ? "SUCCESS" : "SKIPPED", entries);
		return success;
	}

	/** @return the schema version row before (null if it was inserted) and after */
	private JDBCConfiguration[] setSchemaVersion(Connection connection, int number) throws SQLException {
		String schema = connector.getTableSchema(schemaPropsTable);
		String name = (schema != null ? schema : connector.getUsedSchema(logSchema)) + "." + schemaPropsTable;
		JDBCConfiguration before = null;
		JDBCConfiguration after = new JDBCConfiguration();
		after.setObject("SPKEY", SchemaProps.SCHEMA_VERSION);
		after.setObject("SPVALUE", String.valueOf(number));
		try (PreparedStatement ps = connection.prepareStatement("select SPVALUE from " + name + " where SPKEY = ?")) {
			ps.setString(1, SchemaProps.SCHEMA_VERSION);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					before = new JDBCConfiguration();
					before.setObject("SPKEY", SchemaProps.SCHEMA_VERSION);
					before.setObject("SPVALUE", rs.getString(1));
				}
			}
		}
		String sql = before != null ? "update " + name + " set SPVALUE = ? where SPKEY = ?" : "insert into " + name + " (SPVALUE, SPKEY) values (?, ?)";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, String.valueOf(number));
			ps.setString(2, SchemaProps.SCHEMA_VERSION);
			ps.executeUpdate();
		}
		return new JDBCConfiguration[] { before, after };
	}

	private void writeLog(Connection connection, int version, Timestamp started, String status, List<Entry> entries) {
		String schema = connector.getTableSchema(logTable);
		String entrySchema = connector.getTableSchema(logEntryTable);
		if (schema == null || entrySchema == null) {
			return;
		}
		int logId = connector.getSequenceNextValue(schema, logTable);
		if (logId == -1) {
			return;
		}
		String user = connector.getSessionData() != null ? connector.getSessionData().getSessionUserName() : null;
		if (user == null) {
			user = connector.getDatabaseUserName();
		}
		String p = logPrefix;
		String e = logEntryPrefix;
		try {
			connection.setAutoCommit(false);
			try (PreparedStatement ps = connection.prepareStatement("insert into " + schema + "." + logTable + " (" + p + "ID," + p + "VERSION," + p + "STARTED," + p + "FINISHED," + p + "STATUS,"
					+ p + "CRUSER) values (?,?,?,?,?,?)")) {
				ps.setInt(1, logId);
				ps.setInt(2, version);
				ps.setTimestamp(3, started);
				ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				ps.setString(5, status);
				ps.setString(6, user != null ? user : "");
				ps.executeUpdate();
			}
			try (PreparedStatement ps = connection.prepareStatement("insert into " + entrySchema + "." + logEntryTable + " (" + e + "ID," + e + "ULID," + e + "STEP," + e + "STATEMENT," + e + "STATUS,"
					+ e + "MESSAGE) values (?,?,?,?,?,?)")) {
				int step = 0;
				for (Entry entry : entries) {
					int entryId = connector.getSequenceNextValue(entrySchema, logEntryTable);
					if (entryId == -1) {
						break;
					}
					ps.setInt(1, entryId);
					ps.setInt(2, logId);
					ps.setInt(3, ++step);
					ps.setString(4, entry.statement);
					ps.setString(5, entry.status);
					if (entry.message != null) {
						ps.setString(6, entry.message.length() > 2000 ? entry.message.substring(0, 2000) : entry.message);
					} else {
						ps.setNull(6, Types.VARCHAR);
					}
					ps.executeUpdate();
				}
			}
			connection.commit();
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Writing the update log failed: " + ex.getMessage());
			try {
				connection.rollback();
			} catch (SQLException ex2) {
				// given back by run
			}
		} finally {
			try {
				connection.setAutoCommit(true);
			} catch (SQLException ex) {
				// given back by run
			}
		}
	}
}
