/*
 * Stand-in for the framework type com.lf.commons.report.ReportUnit, which is not available here.
 * The printed list of a TablePanel (see ReportData) under the name its callers use.
 */
package com.lf.commons.report;

public class ReportUnit extends ReportData {
}
