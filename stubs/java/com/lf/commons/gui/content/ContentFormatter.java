/*
 * Stand-in for the framework type com.lf.commons.gui.content.ContentFormatter, which is not available here.
 */
package com.lf.commons.gui.content;

public class ContentFormatter {
}
