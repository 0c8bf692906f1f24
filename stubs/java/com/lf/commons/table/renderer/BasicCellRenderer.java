/*
 * Stand-in for the framework type com.lf.commons.table.renderer.BasicCellRenderer, which is not available
 * here. The label renderer of TablePanel columns (see BaseTableCellRenderer), the base of PortCellRenderer.
 */
package com.lf.commons.table.renderer;

public class BasicCellRenderer extends BaseTableCellRenderer {
}
