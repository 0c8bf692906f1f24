/*
 * Stand-in for the framework type com.lf.commons.dialog.custom.ManageDBTablesCustom, which is not available here.
 * Lists the tables of the application schemas of a connected database with their row counts (read again
 * with Refresh). Counting runs in the background; the status bar tells when it is done.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.status.StatusLevel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

public class ManageDBTablesCustom extends JPanel {

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Schema", "Table", "Rows" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 2 ? Long.class : String.class;
		}
	};
	private final JButton refresh = new JButton("Refresh");
	private DatabaseConnector connector;
	private StatusBar statusBar;

	public ManageDBTablesCustom() {
		super(new BorderLayout());
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(refresh);
		add(buttons, BorderLayout.NORTH);
		refresh.addActionListener(e -> refresh());
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	/** Sets the database and reads its tables. */
	public void setDatabaseConnector(DatabaseConnector connector) {
		this.connector = connector;
		refresh();
	}

	private void refresh() {
		if (connector == null || !connector.isConnected())
			return;
		refresh.setEnabled(false);
		new SwingWorker<List<Object[]>, Void>() {
			@Override
			protected List<Object[]> doInBackground() throws Exception {
				return countRows(connector);
			}

			@Override
			protected void done() {
				refresh.setEnabled(true);
				model.setRowCount(0);
				try {
					for (Object[] row : get())
						model.addRow(row);
					message(model.getRowCount() + " tables", StatusLevel.INFO);
				} catch (Exception ex) {
					message(String.valueOf(ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()), StatusLevel.ERROR);
				}
			}
		}.execute();
	}

	private void message(String text, StatusLevel level) {
		if (statusBar != null)
			statusBar.showMessage(text, level, 10000);
	}

	/** {schema, table, row count} of each table of the application schemas. */
	static List<Object[]> countRows(DatabaseConnector connector) throws Exception {
		if (connector.getTables().length == 0)
			connector.updateSchemaTables(connector.getDatabaseManager().getApplicationSchemas());
		List<Object[]> rows = new ArrayList<>();
		Connection con = connector.getConnectionFromPool();
		try (Statement st = con.createStatement()) {
			for (String table : connector.getTables()) {
				String schema = connector.getTableSchema(table);
				try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + schema + "." + table)) {
					rows.add(new Object[] { schema, table, rs.next() ? rs.getLong(1) : 0L });
				}
			}
		} finally {
			connector.releaseConnectionToPool(con);
		}
		return rows;
	}
}
