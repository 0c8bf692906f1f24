/*
 * Stand-in for the framework type com.lf.commons.report.TablePrinting, which is not available here.
 */
package com.lf.commons.report;

public class TablePrinting {
}
