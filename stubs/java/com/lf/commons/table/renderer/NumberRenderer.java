/*
 * Stand-in for the framework type com.lf.commons.table.renderer.NumberRenderer, which is not available here.
 * The label renderer of TablePanel columns (see BaseTableCellRenderer); the callers set its alignment.
 */
package com.lf.commons.table.renderer;

public class NumberRenderer extends BaseTableCellRenderer {
}
