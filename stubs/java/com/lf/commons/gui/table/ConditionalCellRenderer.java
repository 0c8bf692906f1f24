/*
 * Stand-in for the framework type com.lf.commons.gui.table.ConditionalCellRenderer, which is not available here.
 */
package com.lf.commons.gui.table;

public class ConditionalCellRenderer {
}
