/*
 * Stand-in for the framework type com.lf.commons.table.PrintOrientationMenu, which is not available here.
 * The items of a table's Print drop-down (see PrintMenu).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

public final class PrintOrientationMenu {

	private PrintOrientationMenu() {
	}

	public static PopupMenuItem[] create(TablePanel table) {
		return PrintMenu.create(table);
	}
}
