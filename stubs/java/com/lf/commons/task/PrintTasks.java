/*
 * Stand-in for the framework type com.lf.commons.task.PrintTasks, which is not available here.
 * The same print tasks as TablePrintFactory.createPrintTask, under the names the program also uses.
 */
package com.lf.commons.task;

import com.lf.commons.table.TablePanel;
import com.lf.commons.util.ParameterMap;

import java.awt.image.BufferedImage;

public class PrintTasks {

	public static BackgroundTask createPrintTask(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer, boolean centerHorizontally,
			boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale, int unused, Object unused2,
			Object unused3, boolean grid) {
		return TablePrintFactory.createPrintTask(table, orientation, scale, creator, paperSize, title, subtitle, user, logo, copyright,
				footer, centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3, grid);
	}

	public static BackgroundTask createTablePrintTask(TablePanel table, byte orientation, float scale, String creator, int paperSize,
			String title, String subtitle, String user, BufferedImage logo, String copyright, String footer, boolean centerHorizontally,
			boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale, int unused, Object unused2,
			Object unused3, boolean grid) {
		return createPrintTask(table, orientation, scale, creator, paperSize, title, subtitle, user, logo, copyright, footer,
				centerHorizontally, centerVertically, overrides, footers, decimalScale, unused, unused2, unused3, grid);
	}
}
