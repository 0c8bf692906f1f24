/*
 * Stand-in for the framework type com.lf.commons.table.PrintMenu, which is not available here.
 * The items of a table's Print drop-down: portrait (command printPortrait) and landscape (printLandscape).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

public final class PrintMenu {

	private PrintMenu() {
	}

	public static PopupMenuItem[] create(TablePanel table) {
		return new PopupMenuItem[] { new PopupMenuItem("Portrait", "printPortrait", null, null, table),
				new PopupMenuItem("Landscape", "printLandscape", null, null, table) };
	}
}
