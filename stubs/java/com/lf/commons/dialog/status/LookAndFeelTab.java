/*
 * Stand-in for the framework type com.lf.commons.dialog.status.LookAndFeelTab, which is not available here.
 * The current Swing look and feel and the ones installed.
 */
package com.lf.commons.dialog.status;

import java.util.List;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class LookAndFeelTab extends PropertyTab {

	public String getTitle() {
		return "Look & Feel";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		LookAndFeel laf = UIManager.getLookAndFeel();
		if (laf != null) {
			add(rows, "Name", laf.getName());
			add(rows, "Class", laf.getClass().getName());
			add(rows, "Description", laf.getDescription());
			add(rows, "Native", laf.isNativeLookAndFeel());
			add(rows, "Window Decorations", laf.getSupportsWindowDecorations());
		}
		for (UIManager.LookAndFeelInfo i : UIManager.getInstalledLookAndFeels())
			add(rows, "Installed: " + i.getName(), i.getClassName());
		return rows;
	}
}
