/*
 * Stand-in for the framework type com.lf.commons.table.ColumnDefinition, which is not available here.
 * One column of a TablePanel: the header title, the column name the rows are read by, and whether the
 * column is shown (hidden columns stay in the rows, for the code that reads them by name).
 */
package com.lf.commons.table;

import java.util.HashMap;

public class ColumnDefinition {

	private final String title;
	private final String name;
	private final boolean visible;

	public ColumnDefinition(String title, String name, boolean visible) {
		this.title = title;
		this.name = name;
		this.visible = visible;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * The values of a row by column name; a row shorter than the columns leaves the rest out.
	 */
	static HashMap<String, Object> toMap(Object[] row, ColumnDefinition[] columns) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < columns.length && row != null && i < row.length; i++)
			map.put(columns[i].getName(), row[i]);
		return map;
	}

	/**
	 * As toMap, in a Hashtable: a null value is left out, so get returns null for it all the same.
	 */
	static java.util.Hashtable<String, Object> toHashtable(Object[] row, ColumnDefinition[] columns) {
		java.util.Hashtable<String, Object> table = new java.util.Hashtable<>();
		toMap(row, columns).forEach((k, v) -> {
			if (k != null && v != null)
				table.put(k, v);
		});
		return table;
	}
}
