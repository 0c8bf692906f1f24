/*
 * Stand-in for the framework type com.lf.commons.gui.cell.CellAction, which is not available here.
 * What a CellButton runs when it is clicked; it gets the clicked cell.
 */
package com.lf.commons.gui.cell;

@FunctionalInterface
public interface CellAction {

	void cellActivated(CellButton cell);
}
