/*
 * Stand-in for the framework type com.lf.commons.gui.widget.TimestampPanel, which is not available here.
 * The same panel as com.lf.commons.gui.panels.TimestampPanel (LifecyclePhasePanel names it so).
 */
package com.lf.commons.gui.widget;

public class TimestampPanel extends com.lf.commons.gui.panels.TimestampPanel {
}
