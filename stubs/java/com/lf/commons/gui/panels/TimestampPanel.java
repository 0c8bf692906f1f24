/*
 * Stand-in for the framework type com.lf.commons.gui.panels.TimestampPanel, which is not available here.
 */
package com.lf.commons.gui.panels;

public class TimestampPanel {
}
