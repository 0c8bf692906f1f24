/*
 * Stand-in for the framework type com.lf.commons.db.changelog.ChangelogUtils, which is not available here.
 * Writes change-log rows into <schema of SYSCHANGELOG>.SYSCHANGELOG with the column prefix the
 * program passes ("CH"): <P>ID from the sequence SEQ_SYSCHANGELOG, <P>ENTITY, <P>ROWID, <P>ACTION
 * ('I', 'U', 'D'), <P>OLDDATA, <P>NEWDATA (one "COLUMN=value" line per column), <P>CREATED,
 * <P>CRUSER (the session's application user, else the database user). Binary and character LOB
 * values are not logged; the program may put checksum placeholders in their place.
 */
package com.lf.commons.db.changelog;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The three log methods all go through log, which looks up the schema holding SYSCHANGELOG, takes
 * the row id from getSequenceNextValue (-1 stops it), and takes the session's user or else the
 * database user. It then inserts one row over a pooled connection, which the finally block hands
 * back. A missing schema, a missing connection or an SQLException gives false, not an exception.
 * toText turns each column into a "COLUMN=value" line, with NULL as <NULL>, backslashes and
 * newlines escaped, and byte arrays as "<SHA-256:hex,length>". convertTupleDataNoLOBs copies a
 * row's non-LOB columns by label and then adds the caller's placeholders.
 */
public class ChangelogUtils {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	public static final String TABLE = "SYSCHANGELOG";

	private ChangelogUtils() {
	}

	/** "<SHA-256:hex,length>" for the data, null for null */
	public static String calculateChecksumPlaceholder(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return "<SHA-256:" + hex + "," + data.length + ">";
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String calculateChecksumPlaceholder(String data) {
		return data != null ? calculateChecksumPlaceholder(data.getBytes(StandardCharsets.UTF_8)) : null;
	}

	private static boolean isLOB(int sqlType) {
		switch (sqlType) {
			case Types.BLOB:
			case Types.CLOB:
			case Types.NCLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The current row (or insert row) without its LOB columns; the given (column, placeholder) pairs
	 * are put in instead.
	 */
	public static JDBCConfiguration convertTupleDataNoLOBs(ResultSet rs, DatabaseConnector connector, List<? extends Pair<String, ?>> placeholders) throws SQLException {
		JDBCConfiguration tuple = new JDBCConfiguration();
		tuple.setConnector(connector);
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			if (!isLOB(meta.getColumnType(i))) {
				Object value = rs.getObject(i);
				if (value instanceof Blob || value instanceof Clob) {
					continue;
				}
				tuple.setObject(meta.getColumnLabel(i), value);
			}
		}
		if (placeholders != null) {
			for (Pair<String, ?> placeholder : placeholders) {
				Object value = placeholder.getValue();
				tuple.setObject(placeholder.getKey(), value instanceof byte[] ? calculateChecksumPlaceholder((byte[]) value) : value);
			}
		}
		return tuple;
	}

	public static boolean logINSERT(DatabaseConnector connector, String entityType, JDBCConfiguration newData, Integer rowId, String prefix) {
		return log(connector, entityType, 'I', null, newData, rowId, prefix);
	}

	public static boolean logUPDATE(DatabaseConnector connector, String entityType, JDBCConfiguration oldData, JDBCConfiguration newData, Integer rowId, String prefix) {
		return log(connector, entityType, 'U', oldData, newData, rowId, prefix);
	}

	public static boolean logDELETE(DatabaseConnector connector, String entityType, JDBCConfiguration oldData, Integer rowId, String prefix) {
		return log(connector, entityType, 'D', oldData, null, rowId, prefix);
	}

	/** One "COLUMN=value" line per column */
	static String toText(JDBCConfiguration data) {
		if (data == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : data.getCache().entrySet()) {
			Object value = e.getValue();
			if (value instanceof byte[]) {
				value = calculateChecksumPlaceholder((byte[]) value);
			}
			text.append(e.getKey()).append('=').append(value == null ? "<NULL>" : String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
		}
		return text.toString();
	}

	private static boolean log(DatabaseConnector connector, String entityType, char action, JDBCConfiguration oldData, JDBCConfiguration newData, Integer rowId, String prefix) {
		String schema = connector.getTableSchema(TABLE);
		if (schema == null) {
			LOGGER.log(Level.WARNING, "No table " + TABLE + " for the change log of " + entityType);
			return false;
		}
		int id = connector.getSequenceNextValue(schema, TABLE);
		if (id == -1) {
			return false;
		}
		String user = connector.getSessionData() != null ? connector.getSessionData().getSessionUserName() : null;
		if (user == null) {
			user = connector.getDatabaseUserName();
		}
		String sql = "insert into " + schema + "." + TABLE + " (" + prefix + "ID," + prefix + "ENTITY," + prefix + "ROWID," + prefix + "ACTION," + prefix + "OLDDATA," + prefix + "NEWDATA," + prefix
				+ "CREATED," + prefix + "CRUSER) values (?,?,?,?,?,?,?,?)";
		Connection connection = connector.getConnectionFromPool();
		if (connection == null) {
			return false;
		}
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, id);
			ps.setString(2, entityType);
			if (rowId != null) {
				ps.setInt(3, rowId.intValue());
			} else {
				ps.setNull(3, Types.INTEGER);
			}
			ps.setString(4, String.valueOf(action));
			ps.setString(5, toText(oldData));
			ps.setString(6, toText(newData));
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			ps.setString(8, user != null ? user : "");
			ps.executeUpdate();
			return true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Writing the change log of " + entityType + " failed: " + ex.getMessage());
			return false;
		} finally {
			connector.releaseConnectionToPool(connection);
		}
	}
}
