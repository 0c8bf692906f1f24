/*
 * Stand-in for the framework type com.lf.commons.docking.search.DBTableSearchOptionsPanel, which is not available
 * here. One check box per table column the search may look in; as a unit it stores which are selected.
 */
package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DBTableSearchOptionsPanel extends JPanel implements ConfigurableUnit {

	private final List<JCheckBox> boxes = new ArrayList<>();

	public DBTableSearchOptionsPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/** Adds a check box for the column; its name is the column. */
	public JCheckBox addField(String label, boolean selected, String column) {
		JCheckBox box = new JCheckBox(label, selected);
		box.setName(column);
		boxes.add(box);
		add(box);
		revalidate();
		return box;
	}

	public JCheckBox[] getItemCheckBoxes() {
		return boxes.toArray(new JCheckBox[0]);
	}

	public void configureUnit(String path, Configuration config) {
		for (JCheckBox b : boxes)
			b.setSelected(config.getBoolean(path + ":" + b.getName(), b.isSelected()));
	}

	public void storeUnit(String path, Configuration config) {
		for (JCheckBox b : boxes)
			config.setBoolean(path + ":" + b.getName(), b.isSelected());
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
