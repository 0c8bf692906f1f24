/*
 * Stand-in for the framework type com.lf.commons.gui.cell.CellAction, which is not available here.
 */
package com.lf.commons.gui.cell;

public interface CellAction {
}
