/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboUtils, which is not available here.
 * Combo box helpers as ComboBoxUtils, which does the work.
 */
package com.lf.commons.gui.combo;

import javax.swing.JComboBox;

public class ComboUtils {

	private ComboUtils() {
	}

	/** @return the entry whose key is the given one, or null */
	public static BatteryItem findItemByKey(JComboBox combo, String key) {
		return ComboBoxUtils.findItem(combo, (Object) key);
	}

	public static void populateWithRowStates(JComboBox combo, String selectKey, int mask) {
		ComboBoxUtils.populateWithRowStates(combo, selectKey, mask);
	}
}
