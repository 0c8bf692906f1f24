/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.EditableComboBoxUnit, which is not available
 * here. A filter unit with an editable combo box; it is active while text is entered.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;

public class EditableComboBoxUnit extends ComboBoxUnit {

	public EditableComboBoxUnit(String title) {
		super(title, new ComboBoxPanel(true));
	}

	public ComboBoxPanel getEditableComboBoxPanel() {
		return comboBoxPanel;
	}

	@Override
	public String getValue() {
		return comboBoxPanel.getSelectedText().trim();
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		String value = (String) config.getObject(path + ".value", String.class, null);
		if (value != null)
			comboBoxPanel.setSelectedText(value);
	}
}
