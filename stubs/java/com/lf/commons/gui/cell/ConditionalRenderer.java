/*
 * Stand-in for the framework type com.lf.commons.gui.cell.ConditionalRenderer, which is not available here.
 */
package com.lf.commons.gui.cell;

public class ConditionalRenderer {
}
