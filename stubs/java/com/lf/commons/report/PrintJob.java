/*
 * Stand-in for the framework type com.lf.commons.report.PrintJob, which is not available here.
 * The printed list of a TablePanel (see ReportData) under the name its callers use.
 */
package com.lf.commons.report;

public class PrintJob extends ReportData {
}
