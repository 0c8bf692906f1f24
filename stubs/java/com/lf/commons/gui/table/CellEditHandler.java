/*
 * Stand-in for the framework type com.lf.commons.gui.table.CellEditHandler, which is not available here.
 */
package com.lf.commons.gui.table;

public interface CellEditHandler {
}
