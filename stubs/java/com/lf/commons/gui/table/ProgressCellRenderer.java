/*
 * Stand-in for the framework type com.lf.commons.gui.table.ProgressCellRenderer, which is not available here.
 */
package com.lf.commons.gui.table;

public class ProgressCellRenderer {
}
