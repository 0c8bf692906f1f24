/*
 * Stand-in for the framework type com.lf.commons.gui.content.ContentPanel, which is not available here.
 */
package com.lf.commons.gui.content;

public interface ContentPanel {
}
