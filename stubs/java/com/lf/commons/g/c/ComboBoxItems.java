/*
 * Stand-in for the framework type com.lf.commons.g.c.ComboBoxItems, which is not available here.
 */
package com.lf.commons.g.c;

import javax.swing.JComboBox;

import com.lf.commons.gui.combo.BatteryItem;

public class ComboBoxItems {

	/** The item of the combo box whose key (for a BatteryItem) or text equals value; null if there is none. */
	public static Object findItem(JComboBox combo, String value) {
		if (value == null)
			return null;
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			String text = String.valueOf(item instanceof BatteryItem ? ((BatteryItem) item).getValue() : item);
			if (value.equals(text))
				return item;
		}
		return null;
	}
}
