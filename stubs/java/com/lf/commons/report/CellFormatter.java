/*
 * Stand-in for the framework type com.lf.commons.report.CellFormatter, which is not available here.
 */
package com.lf.commons.report;

public interface CellFormatter {
}
