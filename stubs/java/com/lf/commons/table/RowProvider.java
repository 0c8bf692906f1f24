/*
 * Stand-in for the framework type com.lf.commons.table.RowProvider, which is not available here.
 * A table that hands out its selected rows (the owner given to a RowSelectionCheck).
 */
package com.lf.commons.table;

public interface RowProvider {

	Object[][] getRows();
}
