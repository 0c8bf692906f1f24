/*
 * Stand-in for the framework type com.lf.commons.db.update.CSVTask, which is not available here.
 * Imports a CSV resource into a table as a step of an update script (format in DatabaseUpdate),
 * inside the updater's transaction. The change log of the deleted and inserted rows is written
 * by the processors the getters return (by default the updater's).
 */
package com.lf.commons.db.update;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class CSVTask {

	protected DatabaseUpdater updater = null;

	public ChangelogInsertProcessor getInsertProcessor(DatabaseConnector connector) {
		return updater != null ? updater.getInsertProcessor() : null;
	}

	public ChangelogDeleteProcessor getDeleteProcessor(DatabaseConnector connector) {
		return updater != null ? updater.getDeleteProcessor() : null;
	}

	/**
	 * Runs the step on the updater's connection.
	 *
	 * @return the number of rows imported
	 */
	public int run(DatabaseUpdate.Step step, Connection connection, DatabaseUpdater updater) throws SQLException, IOException {
		this.updater = updater;
		DatabaseConnector connector = updater.getConnector();
		String table = step.table;
		String schema;
		int dot = table.indexOf('.');
		if (dot >= 0) {
			schema = table.substring(0, dot);
			table = table.substring(dot + 1);
		} else {
			schema = connector.getTableSchema(table);
		}
		String name = schema != null ? schema + "." + table : table;
		if (step.delete) {
			deleteRows(connector, connection, name, table);
		}
		List<List<String>> records;
		try (InputStream in = getClass().getResourceAsStream(step.resource)) {
			if (in == null) {
				throw new IOException("No resource " + step.resource);
			}
			records = parse(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
		if (records.isEmpty()) {
			return 0;
		}
		List<String> columns = records.get(0);
		ResultSet rs = DBUtils.executeQuery(connection, "select " + name + ".* from " + name + " where 1=0", ResultSet.CONCUR_UPDATABLE);
		try {
			ResultSetMetaData meta = rs.getMetaData();
			int count = 0;
			for (List<String> record : records.subList(1, records.size())) {
				JDBCConfiguration tuple = new JDBCConfiguration();
				tuple.setConnector(connector);
				tuple.setTable(table);
				for (int i = 0; i < columns.size() && i < record.size(); i++) {
					String value = record.get(i);
					tuple.setObject(columns.get(i), value != null && isBinary(meta, columns.get(i)) ? Base64.getDecoder().decode(value) : value);
				}
				if (!DBUtils.insertTupleData(rs, tuple, getInsertProcessor(connector))) {
					throw new SQLException("Row " + (count + 2) + " of " + step.resource + " could not be inserted into " + name);
				}
				count++;
			}
			return count;
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
	}

	private static boolean isBinary(ResultSetMetaData meta, String column) throws SQLException {
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			if (meta.getColumnName(i).equalsIgnoreCase(column)) {
				int type = meta.getColumnType(i);
				return type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
			}
		}
		return false;
	}

	private void deleteRows(DatabaseConnector connector, Connection connection, String name, String table) throws SQLException {
		ChangelogDeleteProcessor processor = getDeleteProcessor(connector);
		ResultSet rs = DBUtils.executeQuery(connection, "select " + name + ".* from " + name, ResultSet.CONCUR_UPDATABLE);
		try {
			while (rs.next()) {
				JDBCConfiguration old = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
				rs.deleteRow();
				if (processor != null) {
					processor.createDELETEChangelog(connector, table, old, null);
				}
			}
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
	}

	/** The records of CSV text; an empty unquoted field is null */
	static List<List<String>> parse(BufferedReader reader) throws IOException {
		List<List<String>> records = new ArrayList<>();
		List<String> record = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false, wasQuoted = false, any = false;
		int c;
		while ((c = reader.read()) != -1) {
			any = true;
			if (quoted) {
				if (c == '"') {
					reader.mark(1);
					if (reader.read() == '"') {
						field.append('"');
					} else {
						reader.reset();
						quoted = false;
					}
				} else {
					field.append((char) c);
				}
			} else if (c == '"') {
				quoted = true;
				wasQuoted = true;
			} else if (c == ',') {
				record.add(field.length() > 0 || wasQuoted ? field.toString() : null);
				field.setLength(0);
				wasQuoted = false;
			} else if (c == '\n') {
				record.add(field.length() > 0 || wasQuoted ? field.toString() : null);
				records.add(record);
				record = new ArrayList<>();
				field.setLength(0);
				wasQuoted = false;
				any = false;
			} else if (c != '\r') {
				field.append((char) c);
			}
		}
		if (any) {
			record.add(field.length() > 0 || wasQuoted ? field.toString() : null);
			records.add(record);
		}
		return records;
	}
}
