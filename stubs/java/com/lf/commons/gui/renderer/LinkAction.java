/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.LinkAction, which is not available here.
 */
package com.lf.commons.gui.renderer;

public interface LinkAction {
}
