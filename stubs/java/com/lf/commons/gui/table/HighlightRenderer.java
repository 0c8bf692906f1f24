/*
 * Stand-in for the framework type com.lf.commons.gui.table.HighlightRenderer, which is not available here.
 */
package com.lf.commons.gui.table;

public class HighlightRenderer {
}
