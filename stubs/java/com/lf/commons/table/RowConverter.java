/*
 * Stand-in for the framework type com.lf.commons.table.RowConverter, which is not available here.
 * Turns one database row (the values of the DATA query in select order) into the displayed row.
 */
package com.lf.commons.table;

public interface RowConverter {

	Object[] convertRow(Object[] row);
}
