/*
 * Stand-in for the framework type com.lf.commons.data.ResultTable, which is not available here.
 * Rows of a query result with named columns (a table panel provides them).
 */
package com.lf.commons.data;

public interface ResultTable {

	Object[][] getRows();

	/** Position of the named column in a row, -1 if there is none. */
	int getColumnIndex(String name);
}
