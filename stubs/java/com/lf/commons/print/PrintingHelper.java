/*
 * Stand-in for the framework type com.lf.commons.print.PrintingHelper, which is not available here.
 * Makes the printed list of a TablePanel (see com.lf.commons.report.ReportData.build for the arguments).
 */
package com.lf.commons.print;

import com.lf.commons.report.ReportData;
import com.lf.commons.table.TablePanel;
import com.lf.commons.util.ParameterMap;

import java.awt.image.BufferedImage;

public final class PrintingHelper {

	private PrintingHelper() {
	}

	public static PrintData createPrintData(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer,
			boolean centerHorizontally, boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale,
			int unused, Object unused2, Object unused3, boolean grid) {
		return ReportData.build(new PrintData(), table, orientation, scale, creator, paperSize, title, subtitle, user, logo,
				copyright, footer, centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3,
				grid);
	}
}
