/*
 * Stand-in for the framework type com.lf.commons.gui.panels.SideColorPanel, which is not available here.
 */
package com.lf.commons.gui.panels;

public class SideColorPanel {
}
