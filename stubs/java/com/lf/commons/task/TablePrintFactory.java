/*
 * Stand-in for the framework type com.lf.commons.task.TablePrintFactory, which is not available here.
 * The printed list of a table panel: as a document (laid out by the report classes), or as a background
 * task whose source is that document (running it lays the document out; PrintingManager.processAuto then
 * puts it out).
 */
package com.lf.commons.task;

import com.lf.commons.report.PrintDocument;
import com.lf.commons.report.ReportBuilder;
import com.lf.commons.table.TablePanel;
import com.lf.commons.util.ParameterMap;

import java.awt.image.BufferedImage;

public class TablePrintFactory {

	/** The arguments are those of ReportBuilder.build. */
	public static PrintDocument createTableDocument(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer, boolean centerHorizontally,
			boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale, int unused, Object unused2,
			Object unused3, boolean grid) {
		return ReportBuilder.build(table, orientation, scale, creator, paperSize, title, subtitle, user, logo, copyright, footer,
				centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3, grid);
	}

	public static BackgroundTask createPrintTask(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer, boolean centerHorizontally,
			boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale, int unused, Object unused2,
			Object unused3, boolean grid) {
		PrintDocument document = createTableDocument(table, orientation, scale, creator, paperSize, title, subtitle, user, logo,
				copyright, footer, centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3, grid);
		return new BackgroundTask(document, "Print", title, subtitle, null, null);
	}
}
