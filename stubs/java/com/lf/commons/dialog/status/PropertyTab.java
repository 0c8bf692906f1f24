/*
 * Part of the stand-in for the framework's status dialog tabs (com.lf.commons.dialog.status), which are
 * not available here: the common table of name/value rows that each tab fills from the running JVM,
 * with an optional Refresh button. As a unit it keeps the width of the name column.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public abstract class PropertyTab extends JPanel implements ConfigurableUnit {

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Value" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table = new JTable(model);
	private final JButton refresh = new JButton("Refresh");

	PropertyTab() {
		super(new BorderLayout());
		table.setAutoCreateRowSorter(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(refresh);
		add(south, BorderLayout.SOUTH);
		refresh.addActionListener(e -> refresh());
		setUpdatable(false);
		setName(getTitle());
	}

	/** The title of the tab. */
	public abstract String getTitle();

	/** The rows shown, each {name, value}, computed when called. */
	abstract List<String[]> rows();

	/** Shows or hides the Refresh button. */
	public void setUpdatable(boolean updatable) {
		refresh.setVisible(updatable);
	}

	/** Reads the rows again. */
	public void refresh() {
		model.setRowCount(0);
		for (String[] r : rows())
			model.addRow(r);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		refresh();
	}

	/** The rows as "name: value" lines under the title, for status reports. */
	public String toText() {
		StringBuilder b = new StringBuilder(getTitle()).append(System.lineSeparator());
		for (String[] r : rows())
			b.append(r[0]).append(": ").append(r[1]).append(System.lineSeparator());
		return b.toString();
	}

	static List<String[]> newRows() {
		return new ArrayList<>();
	}

	static void add(List<String[]> rows, String name, Object value) {
		rows.add(new String[] { name, String.valueOf(value) });
	}

	/** Adds the system properties whose name starts with one of the prefixes, sorted. */
	static void addSystemProperties(List<String[]> rows, String... prefixes) {
		List<String> names = new ArrayList<>(System.getProperties().stringPropertyNames());
		names.sort(null);
		for (String n : names)
			for (String p : prefixes)
				if (n.startsWith(p)) {
					add(rows, n, System.getProperty(n));
					break;
				}
	}

	public void configureUnit(String path, Configuration config) {
		try {
			String key = path + ":column0.width";
			if (config.contains(key))
				table.getColumnModel().getColumn(0).setPreferredWidth(config.getInt(key, 150));
		} catch (Exception ex) {
			// keep the width
		}
	}

	public void storeUnit(String path, Configuration config) {
		try {
			config.setInt(path + ":column0.width", table.getColumnModel().getColumn(0).getWidth());
		} catch (Exception ex) {
			// not stored
		}
	}

}
