/*
 * Stand-in for the framework type com.lf.commons.dialog.status.FontTab, which is not available here.
 * The font families installed and the fonts of the look and feel.
 */
package com.lf.commons.dialog.status;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class FontTab extends PropertyTab {

	public String getTitle() {
		return "Fonts";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		List<String> keys = new ArrayList<>();
		for (Object k : UIManager.getDefaults().keySet())
			if (UIManager.get(k) instanceof Font)
				keys.add(String.valueOf(k));
		keys.sort(null);
		for (String k : keys)
			add(rows, k, UIManager.getFont(k));
		int i = 0;
		for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
			add(rows, "Family " + (++i), family);
		return rows;
	}
}
