/*
 * Stand-in for the framework type com.lf.commons.table.renderer.BasicCellRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class BasicCellRenderer {
}
