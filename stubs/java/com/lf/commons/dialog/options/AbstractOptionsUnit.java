/*
 * Part of the stand-in for the framework's option pages (com.lf.commons.dialog.options), which are not
 * available here: a page of labelled controls, each bound to the configuration key "<path>:<name>", plus
 * an optional table of named on/off entries (key "<path>:<id>"). configureUnit loads the controls,
 * storeUnit writes them; the static helpers read and write the same keys for the program's getters.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.util.ParameterMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

abstract class AbstractOptionsUnit extends JPanel implements OptionsUnit, ConfigurableUnit {

	/** A control bound to one configuration key. */
	private static final class Field {
		final String name;
		final JComponent control;
		final Class<?> type;

		Field(String name, JComponent control, Class<?> type) {
			this.name = name;
			this.control = control;
			this.type = type;
		}
	}

	private final String text;
	private final String title;
	private final List<Field> fields = new ArrayList<>();
	private final List<JComponent> searchable = new ArrayList<>();
	private final JPanel form = new JPanel(new GridBagLayout());
	private int row;
	private Map<String, Object> loaded;
	private boolean shown;

	// the table of named on/off entries
	private DefaultTableModel entries;
	private final List<String> entryIds = new ArrayList<>();

	AbstractOptionsUnit(String text, String title) {
		super(new BorderLayout());
		this.text = text;
		this.title = title;
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(form, BorderLayout.NORTH);
	}

	// building the page

	private void addRow(String label, JComponent control) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		if (label != null) {
			JLabel l = new JLabel(label);
			l.setLabelFor(control);
			searchable.add(l);
			form.add(l, c);
		}
		c.gridx = label != null ? 1 : 0;
		c.gridwidth = label != null ? 1 : 2;
		c.weightx = 1;
		c.fill = control instanceof JTextField ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		form.add(control, c);
	}

	JCheckBox addCheckBox(String name, String label) {
		JCheckBox box = new JCheckBox(label);
		searchable.add(box);
		fields.add(new Field(name, box, Boolean.class));
		addRow(null, box);
		return box;
	}

	JSpinner addSpinner(String name, String label, int value, int min, int max, int step) {
		JSpinner s = new JSpinner(new SpinnerNumberModel(value, min, max, step));
		fields.add(new Field(name, s, Integer.class));
		addRow(label, s);
		return s;
	}

	/** A drop-down list of texts standing for the int values. */
	JComboBox<String> addChoice(String name, String label, int[] values, String[] texts) {
		JComboBox<String> combo = new JComboBox<>(texts);
		combo.putClientProperty("values", values);
		fields.add(new Field(name, combo, Integer.class));
		addRow(label, combo);
		return combo;
	}

	/** A drop-down list of strings, editable or not. */
	JComboBox<String> addStringChoice(String name, String label, String[] texts, boolean editable) {
		JComboBox<String> combo = new JComboBox<>(texts);
		combo.setEditable(editable);
		fields.add(new Field(name, combo, String.class));
		addRow(label, combo);
		return combo;
	}

	JTextField addText(String name, String label) {
		JTextField f = new JTextField(25);
		fields.add(new Field(name, f, String.class));
		addRow(label, f);
		return f;
	}

	/** Adds the table of named on/off entries below the controls. */
	void addEntryTable(String flagColumn) {
		entries = new DefaultTableModel(new Object[] { flagColumn, "Type", "Description" }, 0) {
			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}
		};
		JTable table = new JTable(entries);
		table.getColumnModel().getColumn(0).setMaxWidth(80);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10), scroll.getBorder()));
		add(scroll, BorderLayout.CENTER);
	}

	/** Adds (or renames) an entry of the table; it is on until the configuration says otherwise. */
	void addEntry(String id, String type, String description) {
		int i = entryIds.indexOf(id);
		if (i < 0) {
			entryIds.add(id);
			entries.addRow(new Object[] { Boolean.TRUE, type, description });
		} else {
			entries.setValueAt(type, i, 1);
			entries.setValueAt(description, i, 2);
		}
	}

	// values of the controls

	private Object getValue(Field f) {
		if (f.control instanceof JCheckBox)
			return ((JCheckBox) f.control).isSelected();
		if (f.control instanceof JSpinner)
			return ((Number) ((JSpinner) f.control).getValue()).intValue();
		if (f.control instanceof JTextField)
			return ((JTextField) f.control).getText();
		JComboBox<?> combo = (JComboBox<?>) f.control;
		int[] values = (int[]) combo.getClientProperty("values");
		if (values == null)
			return combo.isEditable() ? String.valueOf(combo.getEditor().getItem()) : String.valueOf(combo.getSelectedItem());
		return combo.getSelectedIndex() >= 0 ? values[combo.getSelectedIndex()] : values[0];
	}

	private void setValue(Field f, Object v) {
		if (f.control instanceof JCheckBox)
			((JCheckBox) f.control).setSelected((Boolean) v);
		else if (f.control instanceof JSpinner)
			((JSpinner) f.control).setValue(v);
		else if (f.control instanceof JTextField)
			((JTextField) f.control).setText((String) v);
		else {
			@SuppressWarnings("unchecked")
			JComboBox<String> combo = (JComboBox<String>) f.control;
			int[] values = (int[]) combo.getClientProperty("values");
			if (values == null)
				combo.setSelectedItem(v);
			else
				for (int i = 0; i < values.length; i++)
					if (values[i] == (Integer) v)
						combo.setSelectedIndex(i);
		}
	}

	private Map<String, Object> snapshot() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Field f : fields)
			m.put(f.name, getValue(f));
		for (int i = 0; i < entryIds.size(); i++)
			m.put(entryIds.get(i), entries.getValueAt(i, 0));
		return m;
	}

	// ConfigurableUnit

	public void configureUnit(String path, Configuration config) {
		for (Field f : fields) {
			Object current = getValue(f);
			Object v = f.type == Boolean.class ? (Object) getBoolean(path, config, f.name, (Boolean) current)
					: f.type == Integer.class ? (Object) getInt(path, config, f.name, (Integer) current)
							: getString(path, config, f.name, (String) current);
			setValue(f, v);
		}
		for (int i = 0; i < entryIds.size(); i++)
			entries.setValueAt(getBoolean(path, config, entryIds.get(i), true), i, 0);
		loaded = snapshot();
	}

	/**
	 * Writes the values the user changed since they were loaded; the others stay as the configuration has
	 * them (the program may have changed them meanwhile, e.g. the font scale).
	 */
	public void storeUnit(String path, Configuration config) {
		if (loaded == null)
			return;
		for (Field f : fields) {
			Object v = getValue(f);
			if (Objects.equals(v, loaded.get(f.name)))
				continue;
			if (f.type == Boolean.class)
				setBoolean(path, config, f.name, (Boolean) v);
			else if (f.type == Integer.class)
				setInt(path, config, f.name, (Integer) v);
			else
				setString(path, config, f.name, (String) v);
		}
		for (int i = 0; i < entryIds.size(); i++) {
			Object v = entries.getValueAt(i, 0);
			if (loaded.containsKey(entryIds.get(i)) && !Objects.equals(v, loaded.get(entryIds.get(i))))
				setBoolean(path, config, entryIds.get(i), Boolean.TRUE.equals(v));
		}
		loaded = snapshot();
	}

	// OptionsUnit

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public ImageIcon getBigIcon() {
		return null;
	}

	public ImageIcon getSmallIcon() {
		return null;
	}

	public Component getComponent() {
		return this;
	}

	/** Marks the labels and check boxes whose text matches. */
	public int find(String regex) {
		Pattern p;
		try {
			p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException ex) {
			p = Pattern.compile(Pattern.quote(regex), Pattern.CASE_INSENSITIVE);
		}
		int hits = 0;
		for (JComponent c : searchable) {
			String t = c instanceof JLabel ? ((JLabel) c).getText() : ((JCheckBox) c).getText();
			boolean hit = t != null && p.matcher(t).find();
			c.setOpaque(hit);
			c.setBackground(hit ? Color.YELLOW : null);
			c.repaint();
			if (hit)
				hits++;
		}
		return hits;
	}

	public void resetSearch(String sequence) {
		for (JComponent c : searchable) {
			c.setOpaque(false);
			c.setBackground(null);
			c.repaint();
		}
	}

	public boolean isModified() {
		return shown && loaded != null && !Objects.equals(loaded, snapshot());
	}

	public boolean isInputValid() {
		return true;
	}

	public void unitAdded(OptionsDialog parent, String path) {
	}

	public void unitRemoved(OptionsDialog parent, String path) {
	}

	public void unitBecomesShown() {
		shown = true;
	}

	public void unitBecomesHidden() {
	}

	public void unitIsShowing() {
	}

	public void unitIsHiding() {
	}

	// typed access to "<path>:<name>"; a missing or unreadable value gives the default

	static boolean getBoolean(String path, Configuration config, String name, boolean def) {
		try {
			String key = path + ":" + name;
			return config != null && config.contains(key) ? config.getBoolean(key) : def;
		} catch (Exception ex) {
			return def;
		}
	}

	static int getInt(String path, Configuration config, String name, int def) {
		try {
			String key = path + ":" + name;
			return config != null && config.contains(key) ? config.getInt(key, def) : def;
		} catch (Exception ex) {
			return def;
		}
	}

	static String getString(String path, Configuration config, String name, String def) {
		try {
			String key = path + ":" + name;
			Object v = config != null && config.contains(key) ? config.getObject(key, String.class, def) : def;
			return v != null ? v.toString() : def;
		} catch (Exception ex) {
			return def;
		}
	}

	static void setBoolean(String path, Configuration config, String name, boolean value) {
		try {
			config.setBoolean(path + ":" + name, value);
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot store " + path + ":" + name, ex);
		}
	}

	static void setInt(String path, Configuration config, String name, int value) {
		try {
			config.setInt(path + ":" + name, value);
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot store " + path + ":" + name, ex);
		}
	}

	static void setString(String path, Configuration config, String name, String value) {
		try {
			config.setObject(path + ":" + name, value != null ? value : "");
		} catch (Exception ex) {
			throw new IllegalStateException("Cannot store " + path + ":" + name, ex);
		}
	}

	/** Stores each key of the map (id to Boolean) as an on/off entry. */
	static void storeEntries(String path, Configuration config, ParameterMap entries) {
		for (String id : entries.keySet())
			setBoolean(path, config, id, Boolean.TRUE.equals(entries.get(id)));
	}
}
