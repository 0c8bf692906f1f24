/*
 * Stand-in for the framework type com.lf.commons.gui.panel.CollapsiblePanelListener, which is not available here.
 */
package com.lf.commons.gui.panel;

public interface CollapsiblePanelListener {
}
