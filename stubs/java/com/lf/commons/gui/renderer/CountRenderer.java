/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.CountRenderer, which is not available here.
 */
package com.lf.commons.gui.renderer;

public class CountRenderer {
}
