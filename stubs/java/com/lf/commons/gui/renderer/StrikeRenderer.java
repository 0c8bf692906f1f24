/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.StrikeRenderer, which is not available here.
 */
package com.lf.commons.gui.renderer;

public class StrikeRenderer {
}
