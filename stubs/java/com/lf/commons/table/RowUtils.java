/*
 * Stand-in for the framework type com.lf.commons.table.RowUtils, which is not available here.
 * A row's values by column name, and the items of a table's Print drop-down (see PrintMenu).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import java.util.Hashtable;
import java.util.Map;

public final class RowUtils {

	private RowUtils() {
	}

	public static Hashtable<String, Object> toHashtable(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toHashtable(row, columns);
	}

	public static Map<String, Object> toMap(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toMap(row, columns);
	}

	public static PopupMenuItem[] getPrintState(TablePanel table) {
		return PrintMenu.create(table);
	}
}
