/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.ProgressRenderer, which is not available here.
 */
package com.lf.commons.gui.renderer;

public class ProgressRenderer {
}
