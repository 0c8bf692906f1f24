/*
 * Stand-in for the framework type com.lf.commons.report.LabelTapeFactory, which is not available here.
 * Labels for a tape label printer: one page per label, as high as the tape's printable height and as long
 * as the longest label needs. A label has the Code 128 bar code of its label text (the program passes the
 * id padded to six digits) with the text under it and the name beside it, or only the name.
 */
package com.lf.commons.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public final class LabelTapeFactory {

	/** The printable height of a 24 mm tape, in points; for a tape height of -1. */
	private static final int DEFAULT_TAPE_HEIGHT = 43;

	private LabelTapeFactory() {
	}

	/**
	 * @param names the label names
	 * @param labels the bar code contents, one per name
	 * @param creator the program, as PDF creator
	 * @param tapeHeight printable tape height in points, -1 for the default
	 * @param moduleWidth width of the narrowest bar, in tenths of a millimetre
	 * @param nameOnly labels with the name only, without bar code
	 * @param note the PDF subject, may be null
	 * @param unused not used
	 */
	public static PrintDocument create(String[] names, String[] labels, String creator, int tapeHeight, String title,
			int moduleWidth, boolean nameOnly, String note, boolean unused) {
		Tape tape = new Tape(names, labels, tapeHeight > 0 ? tapeHeight : DEFAULT_TAPE_HEIGHT,
				Math.max(1, moduleWidth) * 0.1 * 72 / 25.4, nameOnly);
		tape.creator = creator;
		tape.title = title;
		tape.subject = note;
		tape.margin = 2;
		return tape;
	}

	private static final class Tape extends PrintDocument {
		private final String[] names;
		private final String[] labels;
		private final double height;
		private final double module;
		private final boolean nameOnly;
		private double length = 100;

		Tape(String[] names, String[] labels, double height, double module, boolean nameOnly) {
			this.names = names != null ? names : new String[0];
			this.labels = labels != null ? labels : new String[0];
			this.height = height;
			this.module = module;
			this.nameOnly = nameOnly;
		}

		private Font nameFont() {
			return new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont((float) (nameOnly ? height * 0.55 : height * 0.3));
		}

		private Font labelFont() {
			return new Font(Font.MONOSPACED, Font.PLAIN, 1).deriveFont((float) (height * 0.18));
		}

		private double barcodeWidth(int i) {
			return nameOnly ? 0 : BarcodeSheetFactory.modules(BarcodeSheetFactory.bars(label(i))) * module + 6;
		}

		private String label(int i) {
			return i < labels.length && labels[i] != null ? labels[i] : "";
		}

		@Override
		public PageFormat getPageFormat() {
			Paper paper = new Paper();
			paper.setSize(length, height);
			paper.setImageableArea(0, 0, length, height);
			PageFormat format = new PageFormat();
			format.setPaper(paper);
			return format;
		}

		@Override
		protected synchronized int layout(PageFormat format, FontRenderContext context) {
			double longest = 20;
			for (int i = 0; i < names.length; i++) {
				double nameWidth = nameFont().getStringBounds(names[i] != null ? names[i] : "", context).getWidth();
				longest = Math.max(longest, barcodeWidth(i) + nameWidth + 4 * margin);
			}
			length = longest;
			return names.length;
		}

		@Override
		protected void paintPage(Graphics2D g, PageFormat format, int page) {
			if (page >= names.length)
				return;
			g.setColor(Color.BLACK);
			double x = margin;
			if (!nameOnly) {
				byte[] bars = BarcodeSheetFactory.bars(label(page));
				BarcodeSheetFactory.drawBars(g, bars, x, margin, module, height * 0.62);
				g.setFont(labelFont());
				FontMetrics metrics = g.getFontMetrics();
				double barsWidth = BarcodeSheetFactory.modules(bars) * module;
				float labelX = (float) (x + (barsWidth - metrics.stringWidth(label(page))) / 2);
				g.drawString(label(page), labelX, (float) (height - margin - 1));
				x += barcodeWidth(page);
			}
			g.setFont(nameFont());
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(names[page] != null ? names[page] : "", (float) x, (float) ((height + metrics.getAscent() - metrics.getDescent()) / 2));
		}
	}
}
