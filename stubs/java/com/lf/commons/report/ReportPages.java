/*
 * Stand-in for the framework type com.lf.commons.report.ReportPages, which is not available here.
 */
package com.lf.commons.report;

public class ReportPages {
}
