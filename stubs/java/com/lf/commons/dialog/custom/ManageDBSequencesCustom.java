/*
 * Stand-in for the framework type com.lf.commons.dialog.custom.ManageDBSequencesCustom, which is not available here.
 * Lists the sequence of each table (SEQ_<TABLE>) with its next value and the highest key of the table; a
 * sequence behind its table (after imports or restores) would hand out keys that exist. "Repair" lets the
 * selected (or all lagging) sequences start again after the highest key.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.status.StatusLevel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

public class ManageDBSequencesCustom extends JPanel {

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Schema", "Table", "Next Value", "Highest Key", "State" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private final JButton refresh = new JButton("Refresh");
	private final JButton repair = new JButton("Repair");
	private DatabaseConnector connector;
	private StatusBar statusBar;

	public ManageDBSequencesCustom() {
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(refresh);
		buttons.add(repair);
		add(buttons, BorderLayout.NORTH);
		refresh.addActionListener(e -> run(false));
		repair.addActionListener(e -> run(true));
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	/** Sets the database and reads its sequences. */
	public void setDatabaseConnector(DatabaseConnector connector) {
		this.connector = connector;
		run(false);
	}

	/** Reads the sequences; with repair, first resets the selected rows, or all lagging ones if none is selected. */
	private void run(final boolean doRepair) {
		if (connector == null || !connector.isConnected())
			return;
		final List<String[]> toRepair = new ArrayList<>();
		if (doRepair) {
			boolean none = table.getSelectedRowCount() == 0;
			for (int r = 0; r < model.getRowCount(); r++)
				if (none ? "behind".equals(model.getValueAt(r, 4)) : table.isRowSelected(r))
					toRepair.add(new String[] { (String) model.getValueAt(r, 0), (String) model.getValueAt(r, 1), String.valueOf(model.getValueAt(r, 3)) });
		}
		refresh.setEnabled(false);
		repair.setEnabled(false);
		new SwingWorker<List<Object[]>, Void>() {
			int repaired;

			@Override
			protected List<Object[]> doInBackground() throws Exception {
				for (String[] r : toRepair)
					if (connector.resetSequence(r[0], r[1], Integer.parseInt(r[2]) + 1))
						repaired++;
				return readSequences(connector);
			}

			@Override
			protected void done() {
				refresh.setEnabled(true);
				repair.setEnabled(true);
				model.setRowCount(0);
				try {
					int behind = 0;
					for (Object[] row : get()) {
						model.addRow(row);
						if ("behind".equals(row[4]))
							behind++;
					}
					message((doRepair ? repaired + " sequences repaired; " : "") + model.getRowCount() + " sequences, " + behind + " behind",
							behind > 0 ? StatusLevel.WARNING : StatusLevel.INFO);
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

	/** {schema, table, next value, highest key, state} for each table that has a sequence and a one-column key. */
	static List<Object[]> readSequences(DatabaseConnector connector) throws SQLException {
		if (connector.getTables().length == 0)
			connector.updateSchemaTables(connector.getDatabaseManager().getApplicationSchemas());
		List<Object[]> rows = new ArrayList<>();
		Connection con = connector.getConnectionFromPool();
		try (PreparedStatement peek = con.prepareStatement("VALUES SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE(?, ?)");
				Statement st = con.createStatement()) {
			DatabaseMetaData meta = con.getMetaData();
			for (String table : connector.getTables()) {
				String schema = connector.getTableSchema(table);
				List<String> keys = new ArrayList<>();
				try (ResultSet rs = meta.getPrimaryKeys(null, schema, table)) {
					while (rs.next())
						keys.add(rs.getString("COLUMN_NAME"));
				}
				if (keys.size() != 1 || !connector.checkSequenceExists(schema, table))
					continue;
				long next;
				peek.setString(1, schema);
				peek.setString(2, "SEQ_" + table);
				try (ResultSet rs = peek.executeQuery()) {
					next = rs.next() ? rs.getLong(1) : -1;
				}
				long max;
				try (ResultSet rs = st.executeQuery("SELECT MAX(" + keys.get(0) + ") FROM " + schema + "." + table)) {
					max = rs.next() ? rs.getLong(1) : 0;
				}
				rows.add(new Object[] { schema, table, next, max, next > max ? "ok" : "behind" });
			}
		} finally {
			connector.releaseConnectionToPool(con);
		}
		return rows;
	}
}
