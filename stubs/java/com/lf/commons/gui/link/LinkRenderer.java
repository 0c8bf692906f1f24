/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkRenderer, which is not available here.
 */
package com.lf.commons.gui.link;

public class LinkRenderer {
}
