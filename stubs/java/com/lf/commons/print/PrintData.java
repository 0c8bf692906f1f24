/*
 * Stand-in for the framework type com.lf.commons.print.PrintData, which is not available here.
 * The printed list of a TablePanel (see com.lf.commons.report.ReportData) under the name DeviceCustom uses.
 */
package com.lf.commons.print;

import com.lf.commons.report.ReportData;

public class PrintData extends ReportData {
}
