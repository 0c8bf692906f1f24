/*
 * Stand-in for the framework type com.lf.commons.db.ResultSetBinding, which is not available here.
 * Binds the components of containers to the columns of a result set by component name:
 * "textField_<COLUMN>" and "textArea_<COLUMN>" (text components), "historyField_<COLUMN>"
 * (HistoryField) and "comboBox_<COLUMN>" (combo box; the item whose key is the column value).
 * loadComponentsThr reads the current row off the event dispatch thread, loadComponentsEDT puts
 * it into the components, writeComponentsThr writes the components into the current (or insert)
 * row. The "losers" are the named components without a column and the values that could not be
 * loaded or written.
 */
package com.lf.commons.db;

import com.lf.commons.gui.field.HistoryField;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class ResultSetBinding {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	private static final String[] PREFIXES = { "textField_", "textArea_", "historyField_", "comboBox_" };

	protected final String name;

	/** Column -> bound component */
	protected final Map<String, Component> bindings = new LinkedHashMap<>();

	/** Column -> SQL type */
	protected final Map<String, Integer> columnTypes = new LinkedHashMap<>();

	/** Column -> text read by loadComponentsThr */
	protected final Map<String, String> loaded = new LinkedHashMap<>();

	protected final List<String> loadLosers = new ArrayList<>();

	protected final List<String> writeLosers = new ArrayList<>();

	protected DatabaseConnector connector = null;

	public ResultSetBinding(String name) {
		this.name = name;
	}

	/** Binds the named components of the containers (and their children) to the result set's columns. */
	public void addBinding(DatabaseConnector connector, ResultSet rs, Container[] containers) throws SQLException {
		this.connector = connector;
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			columnTypes.put(meta.getColumnName(i).toUpperCase(), meta.getColumnType(i));
		}
		for (Container container : containers) {
			if (container != null) {
				collect(container);
			}
		}
	}

	private void collect(Component component) {
		String componentName = component.getName();
		if (componentName != null) {
			for (String prefix : PREFIXES) {
				if (componentName.startsWith(prefix)) {
					String column = componentName.substring(prefix.length()).toUpperCase();
					if (columnTypes.containsKey(column)) {
						bindings.put(column, component);
					} else if (!loadLosers.contains(componentName)) {
						loadLosers.add(componentName);
					}
				}
			}
		}
		if (component instanceof Container && !(component instanceof JComboBox)) {
			for (Component child : ((Container) component).getComponents()) {
				collect(child);
			}
		}
	}

	/** Reads the bound columns of the current row (safe off the event dispatch thread). */
	public boolean loadComponentsThr(ResultSet rs) {
		boolean success = true;
		synchronized (loaded) {
			loaded.clear();
			for (String column : bindings.keySet()) {
				try {
					String value = rs.getString(column);
					loaded.put(column, value != null ? value.trim() : null);
				} catch (SQLException ex) {
					loadLosers.add(column + ": " + ex.getMessage());
					success = false;
				}
			}
		}
		return success;
	}

	/** Puts the values read by loadComponentsThr (read now if there are none) into the components. */
	public boolean loadComponentsEDT(ResultSet rs) {
		boolean success = true;
		Map<String, String> values;
		synchronized (loaded) {
			if (loaded.isEmpty() && !bindings.isEmpty()) {
				success = loadComponentsThr(rs);
			}
			values = new LinkedHashMap<>(loaded);
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			String value = e.getValue() != null ? e.getValue() : "";
			Object component = bindings.get(e.getKey());
			if (component instanceof JTextComponent) {
				((JTextComponent) component).setText(value);
			} else if (component instanceof HistoryField) {
				((HistoryField) component).setText(value);
			} else if (component instanceof JComboBox) {
				if (!select((JComboBox) component, value)) {
					loadLosers.add(e.getKey() + ": no item " + value);
				}
			}
		}
		return success;
	}

	private static boolean select(JComboBox combo, String value) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			String key = DBUtils.keyOf(item);
			if (value.equals(key != null ? key.trim() : null)) {
				combo.setSelectedIndex(i);
				return true;
			}
		}
		if (combo.isEditable()) {
			combo.setSelectedItem(value);
			return true;
		}
		return value.isEmpty();
	}

	/** The text of a bound component, null if it is empty */
	private static String textOf(Object component) {
		String text = null;
		if (component instanceof JTextComponent) {
			text = ((JTextComponent) component).getText();
		} else if (component instanceof HistoryField) {
			text = ((HistoryField) component).getText();
		} else if (component instanceof JComboBox) {
			Object item = ((JComboBox) component).getSelectedItem();
			text = DBUtils.keyOf(item);
		}
		return text == null || text.trim().isEmpty() ? null : text.trim();
	}

	/**
	 * Writes the components into the current or insert row; an empty component gives NULL, but an empty text area
	 * (a comment) an empty text, as the program writes comments itself (LIFECYCLE.LICOMMENT) and shows them.
	 */
	public boolean writeComponentsThr(ResultSet rs) {
		boolean success = true;
		writeLosers.clear();
		for (Map.Entry<String, Component> e : bindings.entrySet()) {
			String column = e.getKey();
			String text = textOf(e.getValue());
			if (text == null && e.getValue() instanceof JTextArea)
				text = "";
			try {
				if (text == null) {
					rs.updateNull(column);
					continue;
				}
				switch (columnTypes.get(column)) {
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.TINYINT:
						rs.updateInt(column, Integer.parseInt(text));
						break;
					case Types.BIGINT:
						rs.updateLong(column, Long.parseLong(text));
						break;
					case Types.DOUBLE:
					case Types.FLOAT:
					case Types.REAL:
						rs.updateDouble(column, Double.parseDouble(text.replace(',', '.')));
						break;
					case Types.DECIMAL:
					case Types.NUMERIC:
						rs.updateBigDecimal(column, new BigDecimal(text.replace(',', '.')));
						break;
					default:
						rs.updateString(column, text);
				}
			} catch (SQLException | NumberFormatException ex) {
				writeLosers.add(column + ": " + ex.getMessage());
				success = false;
			}
		}
		return success;
	}

	public void debugPrintLoadLosers() {
		if (!loadLosers.isEmpty()) {
			LOGGER.log(Level.CONFIG, name + ": not loaded " + loadLosers);
		}
	}

	public void debugPrintWriteLosers() {
		if (!writeLosers.isEmpty()) {
			LOGGER.log(Level.CONFIG, name + ": not written " + writeLosers);
		}
	}
}
