/*
 * Stand-in for the framework type com.lf.commons.table.SelectableTable, which is not available here.
 * A table that hands out its selected rows (the component given to an Activator).
 */
package com.lf.commons.table;

public interface SelectableTable {

	Object[][] getSelectedRows();
}
