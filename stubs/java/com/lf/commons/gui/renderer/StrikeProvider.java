/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.StrikeProvider, which is not available here.
 */
package com.lf.commons.gui.renderer;

public class StrikeProvider {
}
