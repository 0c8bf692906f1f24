/*
 * Stand-in for the framework type com.lf.commons.table.TableRows, which is not available here.
 * A row's values by column name, and the items of a table's Print drop-down (see PrintMenu).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import java.util.Hashtable;

public final class TableRows {

	private TableRows() {
	}

	public static Hashtable<String, Object> toRowMap(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toHashtable(row, columns);
	}

	public static PopupMenuItem[] createPrintMenu(TablePanel table) {
		return PrintMenu.create(table);
	}
}
