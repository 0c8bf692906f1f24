/*
 * Stand-in for the framework type com.lf.commons.gui.cell.StrikeOutRenderer, which is not available here.
 */
package com.lf.commons.gui.cell;

public class StrikeOutRenderer {
}
