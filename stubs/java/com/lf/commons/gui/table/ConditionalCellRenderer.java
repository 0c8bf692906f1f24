/*
 * Stand-in for the framework type com.lf.commons.gui.table.ConditionalCellRenderer, which is not available here.
 * The ConditionalRenderer under the name this caller uses.
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.cell.ConditionalRenderer;

public class ConditionalCellRenderer extends ConditionalRenderer {
}
