/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.ComboBoxUnit, which is not available here.
 * A filter unit that matches one value chosen in a combo box (DBUtils.addFilterConstraint makes the SQL condition).
 * It is active while an entry other than ComboBoxPanel.ITEM_NONE is chosen. Its refresher, if set, fills the combo
 * box again.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboBoxUnit extends JPanel implements ConfigurableUnit {

	private final String title;
	protected final ComboBoxPanel comboBoxPanel;
	private Runnable refresher;

	public ComboBoxUnit(String title) {
		this(title, new ComboBoxPanel(false));
	}

	ComboBoxUnit(String title, ComboBoxPanel panel) {
		super(new BorderLayout());
		this.title = title;
		this.comboBoxPanel = panel;
		add(panel, BorderLayout.CENTER);
	}

	public String getTitle() {
		return title;
	}

	public ComboBoxPanel getComboBoxPanel() {
		return comboBoxPanel;
	}

	/** Code that fills the combo box again; run by refresh(). */
	public void setRefresher(Runnable refresher) {
		this.refresher = refresher;
	}

	public void refresh() {
		if (refresher != null)
			refresher.run();
	}

	public void reset() {
		comboBoxPanel.reset();
	}

	/** The chosen value: the key of a BatteryItem, else the text of the entry; "" for none. */
	public String getValue() {
		Object item = comboBoxPanel.getSelectedItem();
		if (item == null || item == ComboBoxPanel.ITEM_NONE)
			return "";
		Object key = item instanceof BatteryItem ? ((BatteryItem) item).getKey() : item;
		return key != null ? key.toString().trim() : "";
	}

	public boolean isActive() {
		return !getValue().isEmpty();
	}

	public void configureUnit(String path, Configuration config) {
		String value = (String) config.getObject(path + ".value", String.class, null);
		if (value == null)
			return;
		JComboBox combo = comboBoxPanel.getComboBox();
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			Object key = item instanceof BatteryItem ? ((BatteryItem) item).getKey() : item;
			if (item != ComboBoxPanel.ITEM_NONE && key != null && value.equals(key.toString().trim())) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		combo.setSelectedItem(ComboBoxPanel.ITEM_NONE);
	}

	public void storeUnit(String path, Configuration config) {
		config.setObject(path + ".value", getValue());
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
