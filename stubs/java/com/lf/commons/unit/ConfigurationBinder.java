/*
 * Stand-in for the framework type com.lf.commons.unit.ConfigurationBinder, which is not available here.
 * Keeps the state of a named component under "<unit>:<name>.<property>": ".selected" for buttons
 * and check boxes, ".value" for sliders, ".text" for text fields, ".selected"/".history" for
 * combo boxes, ".index" for tabbed panes, ".widths" for table columns, ".bounds.*"/".state" for
 * windows. A component of another kind that is a ConfigurationUnit keeps its own state under
 * "<unit>:<name>"; other components keep no state. The program calls the load and store operations under several names; they all
 * come down to load and store.
 */
package com.lf.commons.unit;

import com.lf.commons.config.Configuration;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MutableComboBoxModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class ConfigurationBinder {

	/** Units being configured through the binder right now, so that a unit calling back is not delegated to again. */
	private static final ThreadLocal<Set<Object>> ACTIVE = ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

	private ConfigurationBinder() {
	}

	/** Sets the component from the state stored for it; nothing changes where nothing is stored. */
	public static void load(String unit, Configuration config, Object component, String name) {
		if (component == null || config == null) {
			return;
		}
		String key = unit + ":" + name;
		if (delegate(component, key, config, true)) {
			return;
		}
		if (component instanceof Window) {
			Window w = (Window) component;
			if (config.contains(key + ".bounds.width")) {
				w.setBounds(config.getInt(key + ".bounds.x", w.getX()), config.getInt(key + ".bounds.y", w.getY()),
						config.getInt(key + ".bounds.width", w.getWidth()), config.getInt(key + ".bounds.height", w.getHeight()));
			}
			if (w instanceof Frame && config.contains(key + ".state")) {
				((Frame) w).setExtendedState(config.getInt(key + ".state", Frame.NORMAL));
			}
		} else if (component instanceof AbstractButton) {
			if (config.contains(key + ".selected")) {
				((AbstractButton) component).setSelected(config.getBoolean(key + ".selected", false));
			}
		} else if (component instanceof JTextComponent) {
			String text = (String) config.getObject(key + ".text", String.class, null);
			if (text != null) {
				((JTextComponent) component).setText(text);
			}
		} else if (component instanceof JComboBox) {
			loadComboBox((JComboBox) component, config, key);
		} else if (component instanceof JSlider) {
			if (config.contains(key + ".value")) {
				((JSlider) component).setValue(config.getInt(key + ".value", ((JSlider) component).getValue()));
			}
		} else if (component instanceof JTabbedPane) {
			JTabbedPane tabs = (JTabbedPane) component;
			int index = config.getInt(key + ".index", -1);
			if (index >= 0 && index < tabs.getTabCount()) {
				tabs.setSelectedIndex(index);
			}
		} else if (component instanceof JTable) {
			int[] widths = (int[]) config.getObject(key + ".widths", int[].class, null);
			TableColumnModel columns = ((JTable) component).getColumnModel();
			for (int i = 0; widths != null && i < widths.length && i < columns.getColumnCount(); i++) {
				columns.getColumn(i).setPreferredWidth(widths[i]);
			}
		}
	}

	/** Writes the state of the component. */
	public static void store(String unit, Configuration config, Object component, String name) {
		if (component == null || config == null) {
			return;
		}
		String key = unit + ":" + name;
		if (delegate(component, key, config, false)) {
			return;
		}
		if (component instanceof Window) {
			Window w = (Window) component;
			int state = w instanceof Frame ? ((Frame) w).getExtendedState() : Frame.NORMAL;
			// A maximized window keeps the bounds it had before
			if (state == Frame.NORMAL || !config.contains(key + ".bounds.width")) {
				Rectangle r = w.getBounds();
				config.setInt(key + ".bounds.x", r.x);
				config.setInt(key + ".bounds.y", r.y);
				config.setInt(key + ".bounds.width", r.width);
				config.setInt(key + ".bounds.height", r.height);
			}
			config.setInt(key + ".state", state & ~Frame.ICONIFIED);
		} else if (component instanceof AbstractButton) {
			config.setBoolean(key + ".selected", ((AbstractButton) component).isSelected());
		} else if (component instanceof JTextComponent) {
			config.setObject(key + ".text", ((JTextComponent) component).getText());
		} else if (component instanceof JComboBox) {
			JComboBox combo = (JComboBox) component;
			Object selected = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
			config.setObject(key + ".selected", selected != null ? selected.toString() : null);
			if (combo.isEditable()) {
				List<String> items = new ArrayList<>();
				ComboBoxModel model = combo.getModel();
				for (int i = 0; i < model.getSize(); i++) {
					items.add(String.valueOf(model.getElementAt(i)));
				}
				config.setObject(key + ".history", items.toArray(new String[0]));
			}
		} else if (component instanceof JSlider) {
			config.setInt(key + ".value", ((JSlider) component).getValue());
		} else if (component instanceof JTabbedPane) {
			config.setInt(key + ".index", ((JTabbedPane) component).getSelectedIndex());
		} else if (component instanceof JTable) {
			TableColumnModel columns = ((JTable) component).getColumnModel();
			int[] widths = new int[columns.getColumnCount()];
			for (int i = 0; i < widths.length; i++) {
				widths[i] = columns.getColumn(i).getWidth();
			}
			config.setObject(key + ".widths", widths);
		}
	}

	private static boolean delegate(Object component, String key, Configuration config, boolean load) {
		if (!(component instanceof ConfigurationUnit) || component instanceof Window || !ACTIVE.get().add(component)) {
			return false;
		}
		try {
			if (load) {
				((ConfigurationUnit) component).configureUnit(key, config);
			} else {
				((ConfigurationUnit) component).storeUnit(key, config);
			}
		} finally {
			ACTIVE.get().remove(component);
		}
		return true;
	}

	private static void loadComboBox(JComboBox combo, Configuration config, String key) {
		String[] history = (String[]) config.getObject(key + ".history", String[].class, null);
		if (history != null && combo.isEditable() && combo.getModel() instanceof MutableComboBoxModel) {
			MutableComboBoxModel model = (MutableComboBoxModel) combo.getModel();
			for (String item : history) {
				if (item != null && indexOf(combo, item) < 0) {
					model.addElement(item);
				}
			}
		}
		if (!config.contains(key + ".selected")) {
			return;
		}
		String selected = (String) config.getObject(key + ".selected", String.class, null);
		int index = selected != null ? indexOf(combo, selected) : -1;
		if (index >= 0) {
			combo.setSelectedIndex(index);
		} else if (combo.isEditable()) {
			combo.setSelectedItem(selected);
		}
	}

	private static int indexOf(JComboBox combo, String text) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (text.equals(String.valueOf(combo.getItemAt(i)))) {
				return i;
			}
		}
		return -1;
	}

	// The names the program calls load by

	public static void configure(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void configureButton(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void configureWindow(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void loadCheckBox(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void loadComboBox(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void loadComponent(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void loadState(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void restore(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void restoreBinding(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void restoreHistory(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	public static void restoreSelection(String unit, Configuration config, Object component, String name) {
		load(unit, config, component, name);
	}

	// The names the program calls store by

	public static void save(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void saveBinding(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void saveSelection(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeButton(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeCheckBox(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeComboBox(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeComponent(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeHistory(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeSelection(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeState(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}

	public static void storeWindow(String unit, Configuration config, Object component, String name) {
		store(unit, config, component, name);
	}
}
