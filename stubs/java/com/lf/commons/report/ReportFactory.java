/*
 * Stand-in for the framework type com.lf.commons.report.ReportFactory, which is not available here.
 */
package com.lf.commons.report;

public class ReportFactory {
}
