/*
 * Stand-in for the framework type com.lf.commons.table.RowMapper, which is not available here.
 * Turns one database row (the values of the DATA query in select order) into the displayed row.
 */
package com.lf.commons.table;

import java.util.Hashtable;

public interface RowMapper {

	Object[] mapRow(Object[] input);

	static Hashtable<String, Object> toHashtable(Object[] row, ColumnDefinition[] columns) {
		return ColumnDefinition.toHashtable(row, columns);
	}
}
