/*
 * Stand-in for the framework type com.lf.commons.gui.charts.ChartUtils, which is not available here.
 */
package com.lf.commons.gui.charts;

public class ChartUtils {
}
