/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkCellRenderer, which is not available here.
 */
package com.lf.commons.gui.link;

public class LinkCellRenderer {
}
