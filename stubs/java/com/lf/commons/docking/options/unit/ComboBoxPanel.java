/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.ComboBoxPanel, which is not available here.
 * The combo box of a filter unit. ITEM_NONE is the "no filter" entry; setResetState remembers the current selection
 * (or text, when editable) as the one a reset of the filter goes back to.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.gui.combo.BatteryItem;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboBoxPanel extends JPanel {

	/** The "no filter" entry. */
	public static final BatteryItem ITEM_NONE = new BatteryItem("", "");

	private final JComboBox comboBox = new JComboBox();
	private Object resetItem = ITEM_NONE;
	private String resetText = "";

	public ComboBoxPanel() {
		this(false);
	}

	ComboBoxPanel(boolean editable) {
		super(new BorderLayout());
		comboBox.setEditable(editable);
		add(comboBox, BorderLayout.CENTER);
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	public void addItem(Object item) {
		comboBox.addItem(item);
	}

	public void setSelectedItem(Object item) {
		comboBox.setSelectedItem(item);
	}

	public Object getSelectedItem() {
		return comboBox.getSelectedItem();
	}

	/** The text shown (typed, when editable). */
	public String getSelectedText() {
		Object item = comboBox.isEditable() ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
		return item != null ? item.toString() : "";
	}

	public void setSelectedText(Object text) {
		String s = text != null ? text.toString() : "";
		comboBox.setSelectedItem(s);
		if (comboBox.isEditable())
			comboBox.getEditor().setItem(s);
	}

	/** Remembers the current state as the one reset goes back to. */
	public void setResetState() {
		resetItem = comboBox.getSelectedItem();
		resetText = getSelectedText();
	}

	public void reset() {
		if (comboBox.isEditable())
			setSelectedText(resetText);
		else
			comboBox.setSelectedItem(resetItem);
	}
}
