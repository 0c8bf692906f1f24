/*
 * Stand-in for the framework type com.lf.commons.wizard.BackupRestoreWizard, which is not available here.
 * The wizard that restores a backup written by BackupCreateWizard: choose the backup file and one of the given
 * (connected) connectors. Finish replaces, in one transaction, the rows of every table in the backup that the
 * database has (children are emptied before their parents, parents filled first), then lets each table's sequence
 * go on after its highest key.
 */
package com.lf.commons.wizard;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class BackupRestoreWizard extends WizardDialog {

	private final BackupCreateWizard.FilePage filePage;
	private final BackupCreateWizard.ConnectorPage connectorPage;
	private final JCheckBox confirm = new JCheckBox("Replace the data of the database with the backup");
	private volatile boolean running;

	public BackupRestoreWizard(java.awt.Frame owner, DatabaseManager manager, DatabaseConnector[] connectors) {
		super(owner);
		setTitle("Restore Database Backup");
		filePage = new BackupCreateWizard.FilePage("Backup File", "Choose the backup file (.xml or .zip) to restore.", false);
		connectorPage = new BackupCreateWizard.ConnectorPage(manager, connectors, "Database",
				"Choose the database to restore the backup into. All rows of the tables in the backup are replaced.") {
			@Override
			boolean isComplete() {
				return super.isComplete() && confirm.isSelected();
			}
		};
		confirm.addActionListener(e -> connectorPage.update());
		connectorPage.add(confirm);
		filePage.next = connectorPage;
		setStartingPage(filePage);
	}

	@Override
	protected boolean finish() {
		if (running)
			return false;
		DatabaseConnector connector = connectorPage.getConnector();
		File file = filePage.getFile();
		running = true;
		setEnabledFinish(false);
		getStatusBar().showMessage("Restoring " + file.getName() + "...", (javax.swing.Icon) null, 0);
		Thread t = new Thread(() -> {
			String error = null;
			int rows = 0;
			try {
				rows = restore(connector, file);
			} catch (Exception e) {
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			String err = error;
			int n = rows;
			SwingUtilities.invokeLater(() -> {
				running = false;
				setEnabledFinish(true);
				getStatusBar().showMessage("", (javax.swing.Icon) null, 0);
				if (err != null) {
					JOptionPane.showMessageDialog(this, "The backup was not restored: " + err, getTitle(), JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this, n + " rows were restored.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
					close(1);
				}
			});
		}, "[wizard] restore");
		t.setDaemon(true);
		t.start();
		return false;
	}

	/** One table of the backup. */
	private static class Table {
		String schema, name;
		final List<String> columns = new ArrayList<>();
		final List<Integer> types = new ArrayList<>();
		final List<String[]> rows = new ArrayList<>();
	}

	/** Restores the backup file into the connector's database; returns the number of rows written. */
	static int restore(DatabaseConnector connector, File file) throws Exception {
		Map<String, Table> tables = read(file);
		Connection c = connector.getConnectionFromPool();
		if (c == null)
			throw new IllegalStateException("The database is not connected");
		int count = 0;
		boolean autoCommit = c.getAutoCommit();
		try {
			DatabaseMetaData meta = c.getMetaData();
			Map<String, Table> present = new LinkedHashMap<>();
			for (Table t : tables.values())
				if (BackupCreateWizard.tables(meta, connector.getUsedSchema(t.schema)).contains(t.name))
					present.put(fqn(connector, t), t);
			List<Table> order = parentsFirst(meta, connector, present);
			c.setAutoCommit(false);
			try (Statement st = c.createStatement()) {
				for (int i = order.size() - 1; i >= 0; i--)
					st.executeUpdate("DELETE FROM " + fqn(connector, order.get(i)));
			}
			for (Table t : order) {
				StringBuilder sql = new StringBuilder("INSERT INTO ").append(fqn(connector, t)).append(" (");
				sql.append(String.join(", ", t.columns)).append(") VALUES (");
				for (int i = 0; i < t.columns.size(); i++)
					sql.append(i > 0 ? ", ?" : "?");
				try (PreparedStatement ps = c.prepareStatement(sql.append(")").toString())) {
					for (String[] row : t.rows) {
						for (int i = 0; i < row.length; i++)
							set(ps, i + 1, t.types.get(i), row[i]);
						ps.executeUpdate();
						count++;
					}
				}
			}
			c.commit();
		} catch (Exception e) {
			c.rollback();
			throw e;
		} finally {
			c.setAutoCommit(autoCommit);
			connector.releaseConnectionToPool(c);
		}
		for (Table t : tables.values())
			restartSequence(connector, t);
		return count;
	}

	private static String fqn(DatabaseConnector connector, Table t) {
		return connector.getUsedSchema(t.schema) + "." + t.name;
	}

	/** The tables ordered so that each comes after the tables its foreign keys refer to. */
	private static List<Table> parentsFirst(DatabaseMetaData meta, DatabaseConnector connector, Map<String, Table> tables) throws Exception {
		Map<String, Set<String>> parents = new LinkedHashMap<>();
		for (Map.Entry<String, Table> e : tables.entrySet()) {
			Set<String> p = new LinkedHashSet<>();
			try (ResultSet rs = meta.getImportedKeys(null, connector.getUsedSchema(e.getValue().schema), e.getValue().name)) {
				while (rs.next()) {
					String parent = rs.getString("PKTABLE_SCHEM") + "." + rs.getString("PKTABLE_NAME");
					if (!parent.equals(e.getKey()) && tables.containsKey(parent))
						p.add(parent);
				}
			}
			parents.put(e.getKey(), p);
		}
		List<Table> order = new ArrayList<>();
		Set<String> done = new LinkedHashSet<>();
		while (done.size() < tables.size()) {
			boolean progress = false;
			for (Map.Entry<String, Set<String>> e : parents.entrySet())
				if (!done.contains(e.getKey()) && done.containsAll(e.getValue())) {
					done.add(e.getKey());
					order.add(tables.get(e.getKey()));
					progress = true;
				}
			if (!progress)
				throw new IllegalStateException("The foreign keys of the tables form a cycle");
		}
		return order;
	}

	private static void set(PreparedStatement ps, int i, int type, String v) throws Exception {
		if (v == null) {
			ps.setNull(i, type);
			return;
		}
		switch (type) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			ps.setInt(i, Integer.parseInt(v));
			break;
		case Types.BIGINT:
			ps.setLong(i, Long.parseLong(v));
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			ps.setBigDecimal(i, new BigDecimal(v));
			break;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			ps.setDouble(i, Double.parseDouble(v));
			break;
		case Types.BOOLEAN:
		case Types.BIT:
			ps.setBoolean(i, Boolean.parseBoolean(v));
			break;
		case Types.DATE:
			ps.setDate(i, java.sql.Date.valueOf(v));
			break;
		case Types.TIME:
			ps.setTime(i, java.sql.Time.valueOf(v));
			break;
		case Types.TIMESTAMP:
			ps.setTimestamp(i, java.sql.Timestamp.valueOf(v));
			break;
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			ps.setBytes(i, Base64.getDecoder().decode(v));
			break;
		default:
			ps.setString(i, v);
		}
	}

	/** Lets the table's sequence (SEQ_<table>), if it has one, go on after the highest value of its integer key. */
	private static void restartSequence(DatabaseConnector connector, Table t) throws Exception {
		String schema = connector.getUsedSchema(t.schema);
		if (!connector.checkSequenceExists(schema, t.name))
			return;
		Connection c = connector.getConnectionFromPool();
		int max = 0;
		try {
			String key = null;
			try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, schema, t.name)) {
				if (rs.next())
					key = rs.getString("COLUMN_NAME");
			}
			int index = key != null ? t.columns.indexOf(key) : -1;
			if (index < 0 || t.types.get(index) != Types.INTEGER && t.types.get(index) != Types.BIGINT)
				return;
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT MAX(" + key + ") FROM " + schema + "." + t.name)) {
				if (rs.next())
					max = rs.getInt(1);
			}
		} finally {
			connector.releaseConnectionToPool(c);
		}
		connector.resetSequence(schema, t.name, max + 1);
	}

	/** Reads the backup file (XML, or XML in a ZIP archive). */
	private static Map<String, Table> read(File file) throws Exception {
		Map<String, Table> tables = new LinkedHashMap<>();
		try (InputStream fileIn = new BufferedInputStream(new FileInputStream(file))) {
			InputStream in = fileIn;
			if (file.getName().toLowerCase().endsWith(".zip")) {
				ZipInputStream zip = new ZipInputStream(fileIn);
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null && !entry.getName().equals(BackupCreateWizard.ZIP_ENTRY))
					;
				if (entry == null)
					throw new IllegalArgumentException(file + " holds no backup");
				in = zip;
			}
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
			Table table = null;
			List<String> row = null;
			boolean root = false;
			while (r.hasNext()) {
				if (r.next() != XMLStreamConstants.START_ELEMENT) {
					if (r.getEventType() == XMLStreamConstants.END_ELEMENT && r.getLocalName().equals("row") && table != null) {
						if (row.size() != table.columns.size())
							throw new IllegalArgumentException("A row of " + table.name + " has " + row.size() + " values");
						table.rows.add(row.toArray(new String[0]));
					}
					continue;
				}
				switch (r.getLocalName()) {
				case "database-backup":
					root = true;
					break;
				case "table":
					table = new Table();
					table.schema = r.getAttributeValue(null, "schema");
					table.name = r.getAttributeValue(null, "name");
					if (table.schema == null || table.name == null || !table.name.matches("\\w+"))
						throw new IllegalArgumentException("Bad table entry in " + file);
					tables.put(table.schema + "." + table.name, table);
					break;
				case "column":
					String name = r.getAttributeValue(null, "name");
					if (name == null || !name.matches("\\w+"))
						throw new IllegalArgumentException("Bad column entry in " + file);
					table.columns.add(name);
					table.types.add(Integer.parseInt(r.getAttributeValue(null, "type")));
					break;
				case "row":
					row = new ArrayList<>();
					break;
				case "v":
					row.add("true".equals(r.getAttributeValue(null, "null")) ? null : r.getElementText());
					break;
				default:
				}
			}
			if (!root)
				throw new IllegalArgumentException(file + " is not a database backup");
		}
		return tables;
	}
}
