/*
 * Stand-in for the framework type com.lf.commons.dialog.status.UIDefaultsTab, which is not available here.
 * The Swing UI defaults of the current look and feel.
 */
package com.lf.commons.dialog.status;

import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class UIDefaultsTab extends PropertyTab {

	public String getTitle() {
		return "UI Defaults";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		List<String> keys = new ArrayList<>();
		for (Object k : UIManager.getDefaults().keySet())
			keys.add(String.valueOf(k));
		keys.sort(null);
		for (String k : keys)
			add(rows, k, UIManager.get(k));
		return rows;
	}
}
