/*
 * Stand-in for the framework type com.lf.commons.table.renderer.RowStateRenderer, which is not available here.
 */
package com.lf.commons.table.renderer;

public class RowStateRenderer {
}
