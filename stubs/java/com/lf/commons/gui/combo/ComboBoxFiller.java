/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboBoxFiller, which is not available here.
 * Combo box helpers as ComboBoxUtils, which does the work.
 */
package com.lf.commons.gui.combo;

import javax.swing.JComboBox;

public class ComboBoxFiller {

	private ComboBoxFiller() {
	}

	public static void fillCountryCodes(JComboBox combo, String selectKey, boolean addEmpty) {
		ComboBoxUtils.fillCountryCodes(combo, selectKey, addEmpty);
	}

	public static void fillRowStates(JComboBox combo, String selectKey, int mask) {
		ComboBoxUtils.populateWithRowStates(combo, selectKey, mask);
	}
}
