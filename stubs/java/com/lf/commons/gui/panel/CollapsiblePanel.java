/*
 * Stand-in for the framework type com.lf.commons.gui.panel.CollapsiblePanel, which is not available here.
 */
package com.lf.commons.gui.panel;

public class CollapsiblePanel {
}
