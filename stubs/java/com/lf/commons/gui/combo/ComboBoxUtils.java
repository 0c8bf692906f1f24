/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboBoxUtils, which is not available here.
 * Fills combo boxes with BatteryItems: from an SQL query whose columns OBJECT (key), TEXT (label) and
 * ROWSTATE are read (one entry per key), with yes/no, countries, currencies, warranty periods and row
 * states; and finds entries by key. The many names the callers use lead to one implementation each.
 */
package com.lf.commons.gui.combo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.UIManager;

import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.field.HistoryField;
import com.lf.commons.table.renderer.RowStateRenderer;

public class ComboBoxUtils {

	private static final Logger LOG = Logger.getLogger(ComboBoxUtils.class.getName());

	private ComboBoxUtils() {
	}

	/** Rows (key, label) of the query's OBJECT and TEXT columns, one per key, in query order. */
	private static List<String[]> query(DatabaseConnector connector, Connection connection, String sql, boolean release) {
		List<String[]> rows = new ArrayList<>();
		Set<String> keys = new LinkedHashSet<>();
		Connection c = connection != null ? connection : connector.getDefaultConnection();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				Object key = rs.getObject("OBJECT");
				String k = key == null ? "" : String.valueOf(key).trim();
				String text = rs.getString("TEXT");
				if (keys.add(k)) rows.add(new String[] { k, text != null ? text.trim() : k });
			}
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Combo box query failed: " + sql, ex);
		} finally {
			if (release && connection != null) DBUtils.releaseConnectionFromPool(connector, connection);
		}
		return rows;
	}

	/**
	 * Fills the combo box from the query (columns OBJECT, TEXT, ROWSTATE); a key already in the box is
	 * not added again.
	 * @param selectKey key of the entry to select, or null
	 * @param addEmpty add an empty entry first
	 * @param clear remove the present entries first
	 * @param release hand the connection back to the connector's pool afterwards
	 */
	public static void populateFromQuery(JComboBox combo, DatabaseConnector connector, Connection connection, String query,
			String selectKey, boolean addEmpty, boolean clear, boolean release) {
		List<String[]> rows = query(connector, connection, query, release);
		if (clear) combo.removeAllItems();
		if (addEmpty) add(combo, "", "");
		for (String[] r : rows)
			add(combo, r[0], r[1]);
		if (selectKey != null) {
			BatteryItem item = findItem(combo, (Object) selectKey);
			if (item != null) combo.setSelectedItem(item);
		}
	}

	private static void add(JComboBox combo, Object key, String label) {
		BatteryItem item = new BatteryItem(key, label);
		if (findItem(combo, key) == null) combo.addItem(item);
	}

	public static void populate(JComboBox combo, DatabaseConnector connector, Connection connection, String query, String selectKey,
			boolean addEmpty, boolean clear, boolean release) {
		populateFromQuery(combo, connector, connection, query, selectKey, addEmpty, clear, release);
	}

	public static void fillFromQuery(JComboBox combo, DatabaseConnector connector, Connection connection, String query, String selectKey,
			boolean addEmpty, boolean clear, boolean release) {
		populateFromQuery(combo, connector, connection, query, selectKey, addEmpty, clear, release);
	}

	public static void fillComboBox(JComboBox combo, DatabaseConnector connector, Connection connection, String query, String selectKey,
			boolean addEmpty, boolean clear, boolean release) {
		populateFromQuery(combo, connector, connection, query, selectKey, addEmpty, clear, release);
	}

	/** Fills the history of the field with the TEXT column of the query. */
	public static void populateHistoryFromQuery(HistoryField field, DatabaseConnector connector, Connection connection, String query,
			boolean addEmpty, boolean clear, boolean release) {
		List<String[]> rows = query(connector, connection, query, release);
		Set<String> history = new LinkedHashSet<>();
		if (!clear)
			for (String h : field.getHistory())
				history.add(h);
		if (addEmpty) history.add("");
		for (String[] r : rows)
			history.add(r[1]);
		String text = field.getText();
		field.setHistory(history.toArray(new String[0]));
		field.setText(text);
	}

	public static void fillFromQuery(HistoryField field, DatabaseConnector connector, Connection connection, String query,
			boolean addEmpty, boolean clear, boolean release) {
		populateHistoryFromQuery(field, connector, connection, query, addEmpty, clear, release);
	}

	private static void fill(JComboBox combo, String[] keys, String[] labels, String selectKey, boolean addEmpty) {
		if (addEmpty) add(combo, "", "");
		for (int i = 0; i < keys.length; i++)
			add(combo, keys[i], labels[i]);
		if (selectKey != null) {
			BatteryItem item = findItem(combo, (Object) selectKey);
			if (item != null) combo.setSelectedItem(item);
		}
	}

	/** Yes ("Y") and no ("N"). */
	public static void populateWithBooleans(JComboBox combo, String selectKey, boolean addEmpty) {
		fill(combo, new String[] { "Y", "N" },
				new String[] { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") }, selectKey,
				addEmpty);
	}

	public static void addBooleanItems(JComboBox combo, String selectKey, boolean addEmpty) {
		populateWithBooleans(combo, selectKey, addEmpty);
	}

	public static void fillBooleanItems(JComboBox combo, String selectKey, boolean addEmpty) {
		populateWithBooleans(combo, selectKey, addEmpty);
	}

	/** The ISO 3166 country codes with the country names, sorted by name. */
	public static void fillCountryCodes(JComboBox combo, String selectKey, boolean addEmpty) {
		String[] codes = Locale.getISOCountries();
		String[][] pairs = new String[codes.length][];
		for (int i = 0; i < codes.length; i++)
			pairs[i] = new String[] { codes[i], new Locale("", codes[i]).getDisplayCountry() + " (" + codes[i] + ")" };
		java.util.Arrays.sort(pairs, (a, b) -> a[1].compareToIgnoreCase(b[1]));
		String[] keys = new String[pairs.length], labels = new String[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			keys[i] = pairs[i][0];
			labels[i] = pairs[i][1];
		}
		fill(combo, keys, labels, selectKey, addEmpty);
	}

	public static void fillCountries(JComboBox combo, String selectKey, boolean addEmpty) {
		fillCountryCodes(combo, selectKey, addEmpty);
	}

	public static void fillDefaults(JComboBox combo, String selectKey, boolean addEmpty) {
		fillCountryCodes(combo, selectKey, addEmpty);
	}

	/** The ISO 4217 currency codes, sorted. */
	public static void populateWithCurrencies(JComboBox combo, String selectKey, boolean addEmpty) {
		List<String> codes = new ArrayList<>();
		for (Currency c : Currency.getAvailableCurrencies())
			codes.add(c.getCurrencyCode());
		codes.sort(null);
		String[] keys = codes.toArray(new String[0]);
		String[] labels = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			labels[i] = keys[i] + " (" + Currency.getInstance(keys[i]).getDisplayName() + ")";
		fill(combo, keys, labels, selectKey, addEmpty);
	}

	/** The warranty periods the battery form knows: 6M, 1Y to 5Y, LT (lifetime). */
	public static void populateWithWarranties(JComboBox combo, String selectKey, boolean addEmpty) {
		fill(combo, new String[] { "6M", "1Y", "2Y", "3Y", "4Y", "5Y", "LT" },
				new String[] { "6 months", "1 year", "2 years", "3 years", "4 years", "5 years", "Lifetime" }, selectKey, addEmpty);
	}

	/**
	 * The row states of the mask: 1 active (A), 2 inactive (I), 4 deleted (D).
	 */
	public static void populateWithRowStates(JComboBox combo, String selectKey, int mask) {
		List<String> keys = new ArrayList<>();
		if ((mask & 1) != 0) keys.add("A");
		if ((mask & 2) != 0) keys.add("I");
		if ((mask & 4) != 0) keys.add("D");
		String[] k = keys.toArray(new String[0]);
		String[] labels = new String[k.length];
		for (int i = 0; i < k.length; i++)
			labels[i] = RowStateRenderer.getStateText(k[i]);
		fill(combo, k, labels, selectKey, false);
	}

	public static void populateRowStates(JComboBox combo, String selectKey, int mask) {
		populateWithRowStates(combo, selectKey, mask);
	}

	public static void fillRowStates(JComboBox combo, String selectKey, int mask) {
		populateWithRowStates(combo, selectKey, mask);
	}

	/** @return the entry whose key is the given one (compared as text), or null */
	public static BatteryItem findItem(JComboBox combo, Object key) {
		if (combo == null || key == null) return null;
		String k = key instanceof ComboItem ? String.valueOf(((ComboItem) key).getValue()) : String.valueOf(key);
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object o = combo.getItemAt(i);
			if (o instanceof BatteryItem && (((BatteryItem) o).getValue() == key || k.equals(String.valueOf(((BatteryItem) o).getValue()))))
				return (BatteryItem) o;
		}
		return null;
	}
}
