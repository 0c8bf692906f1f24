/*
 * Stand-in for the framework type com.lf.commons.report.BarcodeSheetFactory, which is not available here.
 * A sheet of bar code labels: one label per name, in a grid over as many pages as needed, each with the
 * Code 128 bar code of its code (the program passes "MYID=<id>"), the code in plain text and the name.
 * The bar codes are drawn as vectors from OpenPDF's Code 128 encoder.
 */
package com.lf.commons.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;

import com.lowagie.text.pdf.Barcode128;

public final class BarcodeSheetFactory {

	private BarcodeSheetFactory() {
	}

	/**
	 * @param names the label names
	 * @param codes the bar code contents, one per name
	 * @param scale 1.0 = 100 %
	 * @param creator the program, as PDF creator
	 * @param paperSize the paper (see PrintingUtils.getMediaSize)
	 * @param subtitle a line under the title, may be null
	 * @param note a line at the foot, may be null
	 * @param header whether the pages have the title head
	 */
	public static PrintDocument create(String[] names, String[] codes, float scale, String creator, int paperSize, String title,
			String subtitle, String note, boolean header) {
		Sheet sheet = new Sheet(names, codes, subtitle, note, header);
		sheet.scale = scale > 0 ? scale : 1f;
		sheet.creator = creator;
		sheet.paperSize = paperSize;
		sheet.title = title;
		sheet.subject = subtitle;
		return sheet;
	}

	/** The widths (in modules) of the bars and spaces of a Code 128 bar code, starting with a bar. */
	static byte[] bars(String code) {
		return Barcode128.getBarsCode128Raw(Barcode128.getRawText(code != null ? code : "", false));
	}

	static int modules(byte[] bars) {
		int modules = 0;
		for (byte bar : bars)
			modules += bar;
		return modules;
	}

	/** Draws a bar code; module is the width of the narrowest bar. */
	static void drawBars(Graphics2D g, byte[] bars, double x, double y, double module, double height) {
		g.setColor(Color.BLACK);
		double position = x;
		for (int i = 0; i < bars.length; i++) {
			double width = bars[i] * module;
			if (i % 2 == 0)
				g.fill(new Rectangle2D.Double(position, y, width, height));
			position += width;
		}
	}

	private static final class Sheet extends PrintDocument {
		private final String[] names;
		private final String[] codes;
		private final String subtitle;
		private final String note;
		private final boolean header;
		private final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
		private double cellWidth;
		private double cellHeight;
		private int columns;
		private int perPage;

		Sheet(String[] names, String[] codes, String subtitle, String note, boolean header) {
			this.names = names != null ? names : new String[0];
			this.codes = codes != null ? codes : new String[0];
			this.subtitle = subtitle;
			this.note = note;
			this.header = header;
		}

		private double headHeight() {
			return header ? 40 * scale : 0;
		}

		@Override
		protected int layout(PageFormat format, FontRenderContext context) {
			int modules = 0;
			for (String code : codes)
				modules = Math.max(modules, modules(bars(code)));
			cellWidth = Math.max(modules + 20, 150) * scale;
			cellHeight = 76 * scale;
			columns = Math.max(1, (int) (format.getImageableWidth() / cellWidth));
			int rows = Math.max(1, (int) ((format.getImageableHeight() - headHeight() - 14 * scale) / cellHeight));
			perPage = columns * rows;
			return Math.max(1, (names.length + perPage - 1) / perPage);
		}

		@Override
		protected void paintPage(Graphics2D g, PageFormat format, int page) {
			double x = format.getImageableX();
			double y = format.getImageableY();
			g.setColor(Color.BLACK);
			if (header) {
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(14 * scale));
				g.drawString(title != null ? title : "", (float) x, (float) (y + 14 * scale));
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(9 * scale));
				g.drawString((subtitle != null ? subtitle + " - " : "") + date, (float) x, (float) (y + 28 * scale));
			}
			double top = y + headHeight();
			for (int i = page * perPage; i < Math.min(names.length, (page + 1) * perPage); i++) {
				int index = i - page * perPage;
				double cellX = x + (index % columns) * cellWidth;
				double cellY = top + (index / columns) * cellHeight;
				String code = i < codes.length ? codes[i] : "";
				byte[] bars = bars(code);
				double module = scale;
				double barsX = cellX + (cellWidth - modules(bars) * module) / 2;
				drawBars(g, bars, barsX, cellY + 6 * scale, module, 36 * scale);
				centered(g, code, new Font(Font.MONOSPACED, Font.PLAIN, 1).deriveFont(7 * scale), cellX, cellY + 52 * scale, cellWidth);
				centered(g, names[i], new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(9 * scale), cellX, cellY + 66 * scale, cellWidth);
			}
			if (note != null) {
				g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(7 * scale));
				g.drawString(note, (float) x, (float) (y + format.getImageableHeight() - 2));
			}
		}

		private static void centered(Graphics2D g, String text, Font font, double x, double baseline, double width) {
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			String shown = text != null ? text : "";
			while (shown.length() > 1 && metrics.stringWidth(shown) > width - 4)
				shown = shown.substring(0, shown.length() - 1);
			g.drawString(shown, (float) (x + (width - metrics.stringWidth(shown)) / 2), (float) baseline);
		}
	}
}
