/*
 * Stand-in for the framework type com.lf.commons.gui.widget.TimestampPanel, which is not available here.
 */
package com.lf.commons.gui.widget;

public class TimestampPanel {
}
