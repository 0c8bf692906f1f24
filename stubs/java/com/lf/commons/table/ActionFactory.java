/*
 * Stand-in for the framework type com.lf.commons.table.ActionFactory, which is not available here.
 * The items of a table's Print drop-down (see PrintMenu).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

public final class ActionFactory {

	private ActionFactory() {
	}

	public static PopupMenuItem[] createPrintPopup(TablePanel table) {
		return PrintMenu.create(table);
	}
}
