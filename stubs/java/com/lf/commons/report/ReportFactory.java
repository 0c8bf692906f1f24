/*
 * Stand-in for the framework type com.lf.commons.report.ReportFactory, which is not available here.
 * Makes the printed list of a TablePanel (see ReportData.build for the arguments).
 */
package com.lf.commons.report;

import com.lf.commons.table.TablePanel;
import com.lf.commons.util.ParameterMap;

import java.awt.image.BufferedImage;

public final class ReportFactory {

	private ReportFactory() {
	}

	public static ReportJob createJob(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer,
			boolean centerHorizontally, boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale,
			int unused, Object unused2, Object unused3, boolean grid) {
		return ReportData.build(new ReportJob(), table, orientation, scale, creator, paperSize, title, subtitle, user, logo,
				copyright, footer, centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3,
				grid);
	}

	public static ReportUnit createTableReport(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer,
			boolean centerHorizontally, boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale,
			int unused, Object unused2, Object unused3, boolean grid) {
		return ReportData.build(new ReportUnit(), table, orientation, scale, creator, paperSize, title, subtitle, user, logo,
				copyright, footer, centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3,
				grid);
	}
}
