/*
 * Stand-in for the framework type com.lf.commons.gui.combo.BatteryItemUtils, which is not available here.
 * Combo box helpers as ComboBoxUtils, which does the work.
 */
package com.lf.commons.gui.combo;

import javax.swing.JComboBox;

public class BatteryItemUtils {

	private BatteryItemUtils() {
	}

	/** @return the entry whose key is the given one, or null */
	public static BatteryItem findItem(JComboBox combo, String key) {
		return ComboBoxUtils.findItem(combo, (Object) key);
	}
}
