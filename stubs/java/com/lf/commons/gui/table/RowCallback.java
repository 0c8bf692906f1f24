/*
 * Stand-in for the framework type com.lf.commons.gui.table.RowCallback, which is not available here.
 * What a LinkCell runs when it is clicked; it gets the clicked cell.
 */
package com.lf.commons.gui.table;

@FunctionalInterface
public interface RowCallback {

	void cellActivated(LinkCell cell);
}
