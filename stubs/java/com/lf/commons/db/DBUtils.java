/*
 * Stand-in for the framework type com.lf.commons.db.DBUtils, which is not available here.
 * JDBC helpers of the program: statements and transactions, rows as JDBCConfiguration, the row
 * state constraints ('A' active = 1, 'I' inactive = 2, 'D' in the trash = 4), the filter and search
 * constraints of the table tabs and the annotated default SQL.
 */
package com.lf.commons.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.EditableComboBoxUnit;
import com.lf.commons.docking.options.unit.NumericRangeUnit;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.table.ColumnInfo;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBUtils {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	private DBUtils() {
	}

	// Statements and transactions

	/**
	 * Runs a query with a scrollable cursor of the given concurrency (ResultSet.CONCUR_READ_ONLY or
	 * CONCUR_UPDATABLE). A failure is thrown as IllegalStateException with the SQLException as cause.
	 */
	public static ResultSet executeQuery(Connection connection, String sql, int concurrency) {
		Statement st = null;
		try {
			st = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
			return st.executeQuery(sql);
		} catch (SQLException ex) {
			closeStatement(st);
			throw new IllegalStateException(ex.getMessage() + " [" + sql + "]", ex);
		}
	}

	/** Runs an update statement; false (logged) if it failed. */
	public static boolean executeUpdate(Connection connection, String sql) {
		try (Statement st = connection.createStatement()) {
			st.executeUpdate(sql);
			return true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, ex.getMessage() + " [" + sql + "]");
			return false;
		}
	}

	private static void closeStatement(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException ex) {
			// closed anyway
		}
	}

	public static void closeRSAndStatement(ResultSet rs) {
		if (rs == null) {
			return;
		}
		Statement st = null;
		try {
			st = rs.getStatement();
			rs.close();
		} catch (SQLException ex) {
			// closed anyway
		}
		closeStatement(st);
	}

	public static void releaseConnectionFromPool(DatabaseConnector connector, Connection connection) {
		if (connector != null) {
			connector.releaseConnectionToPool(connection);
		} else if (connection != null) {
			try {
				connection.close();
			} catch (SQLException ex) {
				// closed anyway
			}
		}
	}

	/** Switches auto commit off and returns the former auto commit mode for finishTransaction. */
	public static boolean startTransaction(Connection connection) throws SQLException {
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		return autoCommit;
	}

	/** Commits on success, else rolls back, and restores the auto commit mode. */
	public static void finishTransaction(Connection connection, boolean success, boolean autoCommit) throws SQLException {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.getAutoCommit()) {
				if (success) {
					connection.commit();
				} else {
					connection.rollback();
				}
			}
		} finally {
			connection.setAutoCommit(autoCommit);
		}
	}

	// Annotated SQL

	/** The statement of the class's @SQL annotation with the given id, null if there is none. */
	public static String getSQLStatementFromAnnotation(Class clazz, String id) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			SQL sql = (SQL) c.getAnnotation(SQL.class);
			if (sql != null) {
				for (SQL.Statement statement : sql.value()) {
					if (statement.id().equals(id)) {
						return statement.value();
					}
				}
			}
		}
		return null;
	}

	// Row states

	/** "('A')", "('A','I')", "('A','I','D')"... for the mask bits 1 (A), 2 (I) and 4 (D) */
	public static String getRowStateMaskConstraint(int mask) {
		List<String> states = new ArrayList<>();
		if ((mask & 1) != 0) {
			states.add("'A'");
		}
		if ((mask & 2) != 0) {
			states.add("'I'");
		}
		if ((mask & 4) != 0) {
			states.add("'D'");
		}
		return states.isEmpty() ? "('')" : "(" + String.join(",", states) + ")";
	}

	/** The mask bit of a row state: 1 for A, 2 for I, 4 for D, 0 for anything else */
	public static int getDatabaseRowState(String rowState) {
		String state = rowState != null ? rowState.trim() : "";
		switch (state) {
			case "A":
				return 1;
			case "I":
				return 2;
			case "D":
				return 4;
			default:
				return 0;
		}
	}

	/**
	 * Sets the row state of the rows selected by the where clause, with the change time and user,
	 * and writes a change-log entry per row through the processor.
	 *
	 * @return true if all rows were updated
	 */
	public static boolean updateRowState(Connection connection, DatabaseConnector connector, String schema, String table, String rowStateColumn, char rowState, String where,
			String changedColumn, Date changed, String changedUserColumn, String changedUser, ChangelogUpdateProcessor processor) {
		String name = schema != null ? schema + "." + table : table;
		String idColumn = rowStateColumn.endsWith("ROWSTATE") ? rowStateColumn.substring(0, rowStateColumn.length() - "ROWSTATE".length()) + "ID" : null;
		ResultSet rs = null;
		try {
			rs = executeQuery(connection, "select " + name + ".* from " + name + " " + (where != null ? where : ""), ResultSet.CONCUR_UPDATABLE);
			boolean hasId = idColumn != null && hasColumn(rs.getMetaData(), idColumn);
			while (rs.next()) {
				JDBCConfiguration oldData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				rs.updateString(rowStateColumn, String.valueOf(rowState));
				if (changedColumn != null) {
					rs.updateTimestamp(changedColumn, new Timestamp(changed.getTime()));
				}
				if (changedUserColumn != null) {
					rs.updateString(changedUserColumn, changedUser);
				}
				connector.updateRow(rs);
				JDBCConfiguration newData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				if (processor != null) {
					processor.createUPDATEChangelog(connector, table, oldData, newData, hasId ? Integer.valueOf(rs.getInt(idColumn)) : null);
				}
			}
			return true;
		} catch (SQLException | RuntimeException ex) {
			LOGGER.log(Level.WARNING, "Changing the row state of " + name + " failed: " + ex.getMessage());
			return false;
		} finally {
			closeRSAndStatement(rs);
		}
	}

	private static boolean hasColumn(ResultSetMetaData meta, String column) throws SQLException {
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			if (meta.getColumnName(i).equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	// Rows

	/** The value of a column, with binary columns as byte[] and character LOBs as String */
	static Object readValue(ResultSet rs, int column, int sqlType) throws SQLException {
		switch (sqlType) {
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				return rs.getBytes(column);
			case Types.CLOB:
			case Types.NCLOB:
				return rs.getString(column);
			default:
				return rs.getObject(column);
		}
	}

	/** The current row, every column, with the connector. */
	public static JDBCConfiguration convertTupleData(ResultSet rs, DatabaseConnector connector) throws SQLException {
		JDBCConfiguration tuple = new JDBCConfiguration();
		tuple.setConnector(connector);
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			tuple.setObject(meta.getColumnLabel(i), readValue(rs, i, meta.getColumnType(i)));
		}
		return tuple;
	}

	/** Puts the text of every non-binary column of the current row into the properties (NULL columns are removed). */
	public static void convertTupleDataProperties(ResultSet rs, Properties props, DatabaseConnector connector) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String column = meta.getColumnLabel(i);
			int type = meta.getColumnType(i);
			if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
				continue;
			}
			String value = rs.getString(i);
			if (value == null) {
				props.remove(column);
			} else {
				props.setProperty(column, value);
			}
		}
	}

	/**
	 * Inserts a queued row through an updatable cursor on its table: the row's updater runs first
	 * (e.g. to take the key from the sequence), then the change-log entry is written through the
	 * processor (binary values replaced by their checksum placeholders).
	 */
	public static boolean insertTupleData(ResultSet rs, JDBCConfiguration tuple, ChangelogInsertProcessor processor) {
		try {
			if (tuple.getUpdater() != null) {
				tuple.getUpdater().update(tuple);
			}
			ResultSetMetaData meta = rs.getMetaData();
			rs.moveToInsertRow();
			JDBCConfiguration logged = new JDBCConfiguration();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				String column = meta.getColumnName(i);
				if (!tuple.contains(column)) {
					continue;
				}
				Object value = tuple.getCache().get(column);
				if (value == null) {
					rs.updateNull(i);
				} else if (value instanceof byte[]) {
					rs.updateBytes(i, (byte[]) value);
				} else {
					rs.updateObject(i, value);
				}
				logged.setObject(column, value instanceof byte[] ? ChangelogUtils.calculateChecksumPlaceholder((byte[]) value) : value);
			}
			rs.insertRow();
			rs.moveToCurrentRow();
			if (processor != null) {
				processor.createINSERTChangelog(tuple.getConnector(), tuple.getTable(), logged, getPrimaryKeyValue(rs.getStatement().getConnection(), tuple));
			}
			return true;
		} catch (SQLException | RuntimeException ex) {
			LOGGER.log(Level.WARNING, "Inserting a " + tuple.getTable() + " row failed: " + ex.getMessage());
			return false;
		}
	}

	/** The value of the table's one-column integer primary key in the row, null if there is none */
	private static Integer getPrimaryKeyValue(Connection connection, JDBCConfiguration tuple) throws SQLException {
		DatabaseConnector connector = tuple.getConnector();
		String schema = connector != null ? connector.getTableSchema(tuple.getTable()) : null;
		List<String> keys = new ArrayList<>();
		try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, schema, tuple.getTable())) {
			while (rs.next()) {
				keys.add(rs.getString("COLUMN_NAME"));
			}
		}
		return keys.size() == 1 ? tuple.getObject(keys.get(0), Integer.class) : null;
	}

	/** The columns of a table as its JDBC meta data describes them */
	public static ColumnInfo[] extractTableColumns(Connection connection, DatabaseConnector connector, String catalog, String schema, String table) throws SQLException {
		List<ColumnInfo> columns = new ArrayList<>();
		DatabaseMetaData meta = connection.getMetaData();
		try (ResultSet rs = meta.getColumns(catalog, schema, table, "%")) {
			while (rs.next()) {
				columns.add(new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
						rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
			}
		}
		return columns.toArray(new ColumnInfo[0]);
	}

	/** Reads a fail-safe line with the JDBCConfiguration handler registered in the configuration. */
	public static JDBCConfiguration readTupleData(String line, Configuration configuration) {
		TypeHandler handler = configuration.getHandler(JDBCConfiguration.class);
		if (handler == null) {
			throw new IllegalArgumentException("No handler for " + JDBCConfiguration.class.getName());
		}
		return (JDBCConfiguration) handler.deserialize(line);
	}

	// Filter and search constraints: each adds "(...)" to the builder, joined by the operator

	private static void append(StringBuilder builder, String operator, String condition) {
		if (builder.length() > 0) {
			builder.append(' ').append(operator).append(' ');
		}
		builder.append('(').append(condition).append(')');
	}

	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/** One column, or the first non-NULL of several (a battery's own value before its type's) */
	private static String columnExpression(String[] columns) {
		return columns.length == 1 ? columns[0] : "coalesce(" + String.join(",", columns) + ")";
	}

	private static String literal(String value, boolean quoted) {
		return quoted || !value.matches("-?[0-9]+(\\.[0-9]+)?") ? quote(value) : value;
	}

	/** The text of a combo item: a BatteryItem's key, else the item itself */
	static String keyOf(Object item) {
		Object key = item;
		if (item instanceof BatteryItem) {
			key = ((BatteryItem) item).getKey();
		}
		return key != null ? String.valueOf(key) : null;
	}

	public static void addFilterConstraint(ComboBoxUnit unit, StringBuilder builder, String operator, boolean quoted, String column) {
		addFilterConstraint(unit, builder, operator, quoted, new String[] { column });
	}

	/** Equality with the selected item's key; nothing for no selection or ComboBoxPanel.ITEM_NONE. */
	public static void addFilterConstraint(ComboBoxUnit unit, StringBuilder builder, String operator, boolean quoted, String[] columns) {
		Object item = unit.getComboBoxPanel().getComboBox().getSelectedItem();
		if (item == null || item == ComboBoxPanel.ITEM_NONE) {
			return;
		}
		String value = keyOf(item);
		if (value == null) {
			return;
		}
		append(builder, operator, columnExpression(columns) + " = " + literal(value, quoted));
	}

	/** Equality with the entered text; nothing for an empty text or the ITEM_NONE text. */
	public static void addFilterConstraint(EditableComboBoxUnit unit, StringBuilder builder, String operator, String[] columns) {
		Object item = unit.getEditableComboBoxPanel().getComboBox().getSelectedItem();
		if (item == null || item == ComboBoxPanel.ITEM_NONE) {
			return;
		}
		String text = keyOf(item);
		if (text == null || text.trim().isEmpty() || text.equals(String.valueOf(ComboBoxPanel.ITEM_NONE.getValue()))) {
			return;
		}
		append(builder, operator, columnExpression(columns) + " = " + quote(text.trim()));
	}

	/** The column within the unit's range (each bound only if set) */
	public static void addFilterConstraint(NumericRangeUnit unit, StringBuilder builder, String operator, String column) {
		Number from = unit.getFrom();
		Number to = unit.getTo();
		List<String> parts = new ArrayList<>();
		if (from != null) {
			parts.add(column + " >= " + from);
		}
		if (to != null) {
			parts.add(column + " <= " + to);
		}
		if (!parts.isEmpty()) {
			append(builder, operator, String.join(" and ", parts));
		}
	}

	public static void addFilterConstraint(DateRangeUnit unit, StringBuilder builder, String operator, String column) {
		addFilterConstraint(unit, builder, operator, new String[] { column });
	}

	/** The time within the unit's date range (the whole last day included) */
	public static void addFilterConstraint(DateRangeUnit unit, StringBuilder builder, String operator, String[] columns) {
		Date from = unit.getFrom();
		Date to = unit.getTo();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String expression = columnExpression(columns);
		List<String> parts = new ArrayList<>();
		if (from != null) {
			parts.add(expression + " >= {ts '" + format.format(from) + " 00:00:00'}");
		}
		if (to != null) {
			parts.add(expression + " < {fn TIMESTAMPADD(SQL_TSI_DAY, 1, {ts '" + format.format(to) + " 00:00:00'})}");
		}
		if (!parts.isEmpty()) {
			append(builder, operator, String.join(" and ", parts));
		}
	}

	/** Any of the columns contains the text, case-insensitively */
	public static void addSearchConstraint(StringBuilder builder, String operator, String text, String... columns) {
		List<String> parts = new ArrayList<>();
		String pattern = quote("%" + text.toUpperCase() + "%");
		for (String column : columns) {
			parts.add("upper(" + column + ") like " + pattern);
		}
		append(builder, operator, String.join(" or ", parts));
	}

	public static void addSearchConstraint(StringBuilder builder, String operator, int number, String... columns) {
		List<String> parts = new ArrayList<>();
		for (String column : columns) {
			parts.add(column + " = " + number);
		}
		append(builder, operator, String.join(" or ", parts));
	}

	// Connections, sessions and dialogs

	/** A tool tip text describing the connector's connection */
	public static String getConnectorDetails(DatabaseConnector connector) {
		StringBuilder b = new StringBuilder("<html>");
		DatabaseManager manager = connector.getDatabaseManager();
		if (manager != null) {
			b.append("<b>").append(manager.getDatabaseConnectionName(connector)).append("</b><br>");
		}
		b.append(connector.getDisplayURL()).append("<br>");
		b.append(connector.getDatabaseProductName()).append(' ').append(connector.getDatabaseProductVersion()).append("<br>");
		b.append(connector.getDatabaseUserName() != null ? connector.getDatabaseUserName() : "").append(connector.isConnected() ? " (connected)" : " (not connected)");
		return b.append("</html>").toString();
	}

	/**
	 * Stores the sessions of the window as "<path>:<key>.count" and per session i (from 0)
	 * ".<i>.connection" (connection id) and ".<i>.connected".
	 */
	public static void storeSessionWindow(String path, Configuration cfg, DatabaseSessionWindow window, String key) {
		String prefix = path + ":" + key;
		cfg.removeStartsWith(prefix + ".");
		int count = 0;
		for (DatabaseConnector connector : window.getAllConnectors()) {
			DatabaseManager manager = connector.getDatabaseManager();
			DatabaseConnection connection = manager != null ? manager.getDatabaseConnection(connector) : null;
			if (connection == null) {
				continue;
			}
			cfg.setObject(prefix + "." + count + ".connection", connection.getID(null));
			cfg.setBoolean(prefix + "." + count + ".connected", connector.isConnected());
			count++;
		}
		cfg.setInt(prefix + ".count", count);
	}

	/** The dialog asking for the database user and password of a connection */
	public static LoginDialog createDatabaseLoginDialog(Window parent, String title, boolean hideUser, boolean userEditable, boolean showStore, String message, boolean showHelp,
			String helpId) {
		LoginDialog dialog = LoginDialog.createDefaultDialog(parent, title, null);
		dialog.setMessage(message);
		if (hideUser) {
			dialog.hideUser();
		}
		dialog.setUserEditable(userEditable);
		if (!showStore) {
			dialog.hideFlag();
		}
		if (showHelp) {
			dialog.setHelpID(helpId);
		}
		dialog.setSize(420, 220);
		return dialog;
	}
}
