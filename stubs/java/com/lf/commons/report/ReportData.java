/*
 * Stand-in for the framework type com.lf.commons.report.ReportData, which is not available here.
 * The printed list of a TablePanel: the shown columns and rows as they print (taken when the report is
 * made), on pages with a head (logo, title, the items line, user and date) and a foot (copyright, the
 * footer text, page numbers); the column header repeats on every page. The columns keep the proportions
 * they have on the screen and are narrowed to the page width where needed.
 * The program's print factories (TablePrinting, ReportFactory, ReportBuilder, TableReports, ...) make
 * this report under their names; those types extend it.
 */
package com.lf.commons.report;

import com.lf.commons.table.TablePanel;
import com.lf.commons.util.ParameterMap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ReportData extends PrintDocument {

	private String subtitle;
	private String user;
	private BufferedImage logo;
	private String copyright;
	private String footer;
	private String[] footers;
	private boolean centerHorizontally;
	private boolean centerVertically;
	private boolean grid;
	private final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());

	private TablePanel.PrintView view;
	private double[] columnWidths;
	private int rowsPerPage;

	/**
	 * Takes the table's shown rows (on the event thread) and the page settings into a report.
	 *
	 * @param orientation 1 portrait, 2 landscape
	 * @param scale 1.0 = 100 %
	 * @param creator the program, as PDF creator
	 * @param paperSize the paper (see PrintingUtils.getMediaSize)
	 * @param subtitle the items line under the title
	 * @param footer text in the middle of the foot (also the PDF keywords)
	 * @param centerHorizontally a table narrower than the page is centred
	 * @param centerVertically the rows of the last page are centred in the free space
	 * @param overrides not used (the program passes none)
	 * @param footers more foot lines, may be null
	 * @param decimalScale a further factor on the scale, may be null
	 * @param grid cell borders are drawn
	 */
	public static <T extends ReportData> T build(T report, TablePanel table, byte orientation, float scale, String creator,
			int paperSize, String title, String subtitle, String user, BufferedImage logo, String copyright, String footer,
			boolean centerHorizontally, boolean centerVertically, ParameterMap overrides, String[] footers, Double decimalScale,
			int unused, Object unused2, Object unused3, boolean grid) {
		ReportData r = report;
		r.orientation = orientation;
		r.scale = (scale > 0 ? scale : 1f) * (decimalScale != null ? decimalScale.floatValue() : 1f);
		r.creator = creator;
		r.paperSize = paperSize;
		r.title = title;
		r.subject = subtitle;
		r.author = user;
		r.keywords = footer;
		r.subtitle = subtitle;
		r.user = user;
		r.logo = logo;
		r.copyright = copyright;
		r.footer = footer;
		r.footers = footers;
		r.centerHorizontally = centerHorizontally;
		r.centerVertically = centerVertically;
		r.grid = grid;
		if (SwingUtilities.isEventDispatchThread())
			r.view = table.getPrintView();
		else
			try {
				SwingUtilities.invokeAndWait(() -> r.view = table.getPrintView());
			} catch (Exception ex) {
				throw new IllegalStateException("The table could not be read for printing", ex);
			}
		return report;
	}

	private Font font(int style, float size) {
		return new Font(Font.SANS_SERIF, style, 1).deriveFont(style, size * scale);
	}

	private double rowHeight(FontRenderContext context) {
		return font(Font.PLAIN, 8).getLineMetrics("Xg", context).getHeight() + 4 * scale;
	}

	private double headHeight(FontRenderContext context) {
		double text = font(Font.BOLD, 14).getLineMetrics("Xg", context).getHeight()
				+ font(Font.PLAIN, 9).getLineMetrics("Xg", context).getHeight() * 2;
		return Math.max(text, logo != null ? 36 * scale : 0) + 8 * scale;
	}

	private double footHeight(FontRenderContext context) {
		int lines = 1 + (footers != null ? footers.length : 0);
		return font(Font.PLAIN, 7).getLineMetrics("Xg", context).getHeight() * lines + 6 * scale;
	}

	@Override
	protected int layout(PageFormat format, FontRenderContext context) {
		int columns = view.headers.length;
		columnWidths = new double[columns];
		double total = 0;
		for (int c = 0; c < columns; c++) {
			columnWidths[c] = Math.max(12, view.widths[c]) * 0.75 * scale;
			total += columnWidths[c];
		}
		double available = format.getImageableWidth();
		if (total > available)
			for (int c = 0; c < columns; c++)
				columnWidths[c] *= available / total;
		double space = format.getImageableHeight() - headHeight(context) - footHeight(context) - rowHeight(context);
		rowsPerPage = Math.max(1, (int) (space / rowHeight(context)));
		return Math.max(1, (view.cells.length + rowsPerPage - 1) / rowsPerPage);
	}

	@Override
	protected void paintPage(Graphics2D g, PageFormat format, int page) {
		FontRenderContext context = g.getFontRenderContext();
		double x = format.getImageableX();
		double y = format.getImageableY();
		double width = format.getImageableWidth();
		double height = format.getImageableHeight();
		g.setColor(Color.BLACK);

		// head
		double textX = x;
		if (logo != null) {
			double logoHeight = 36 * scale;
			double logoWidth = logoHeight * logo.getWidth() / Math.max(1, logo.getHeight());
			g.drawImage(logo, (int) x, (int) y, (int) logoWidth, (int) logoHeight, null);
			textX += logoWidth + 8 * scale;
		}
		double line = y;
		line = text(g, title, font(Font.BOLD, 14), textX, line, width - (textX - x), JLabel.LEFT);
		line = text(g, subtitle, font(Font.PLAIN, 9), textX, line, width - (textX - x), JLabel.LEFT);
		text(g, date + (user != null ? " - " + user : ""), font(Font.PLAIN, 9), textX, line, width - (textX - x), JLabel.LEFT);
		double top = y + headHeight(context);
		g.setStroke(new BasicStroke(0.5f * scale));
		g.draw(new Rectangle2D.Double(x, top - 4 * scale, width, 0));

		// table
		double tableWidth = 0;
		for (double w : columnWidths)
			tableWidth += w;
		double left = centerHorizontally ? x + Math.max(0, (width - tableWidth) / 2) : x;
		double rowHeight = rowHeight(context);
		int first = page * rowsPerPage;
		int last = Math.min(view.cells.length, first + rowsPerPage);
		double rowTop = top;
		if (centerVertically && page == getNumberOfPages() - 1) {
			double free = height - headHeight(context) - footHeight(context) - rowHeight * (last - first + 1);
			rowTop += Math.max(0, free / 2);
		}
		g.setColor(new Color(225, 225, 225));
		g.fill(new Rectangle2D.Double(left, rowTop, tableWidth, rowHeight));
		g.setColor(Color.BLACK);
		row(g, view.headers, font(Font.BOLD, 8), left, rowTop, rowHeight, true);
		rowTop += rowHeight;
		for (int r = first; r < last; r++) {
			row(g, view.cells[r], font(Font.PLAIN, 8), left, rowTop, rowHeight, false);
			rowTop += rowHeight;
		}

		// foot
		Font footFont = font(Font.PLAIN, 7);
		double footTop = y + height - footHeight(context);
		g.draw(new Rectangle2D.Double(x, footTop, width, 0));
		double footLine = footTop + 3 * scale;
		text(g, copyright, footFont, x, footLine, width / 3, JLabel.LEFT);
		text(g, footer, footFont, x + width / 3, footLine, width / 3, JLabel.CENTER);
		footLine = text(g, "Page " + (page + 1) + " / " + getNumberOfPages(), footFont, x + 2 * width / 3, footLine, width / 3,
				JLabel.RIGHT);
		if (footers != null)
			for (String more : footers)
				footLine = text(g, more, footFont, x, footLine, width, JLabel.LEFT);
	}

	private void row(Graphics2D g, String[] cells, Font font, double left, double top, double height, boolean header) {
		double cellX = left;
		for (int c = 0; c < cells.length && c < columnWidths.length; c++) {
			double cellWidth = columnWidths[c];
			int alignment = header ? JLabel.LEFT : view.alignments[c];
			text(g, cells[c], font, cellX + 2 * scale, top + 2 * scale, cellWidth - 4 * scale, alignment);
			if (grid)
				g.draw(new Rectangle2D.Double(cellX, top, cellWidth, height));
			cellX += cellWidth;
		}
	}

	/**
	 * Draws one line of text in a box (cut to the box width) and gives the y below it.
	 */
	private double text(Graphics2D g, String text, Font font, double x, double y, double width, int alignment) {
		g.setFont(font);
		FontMetrics metrics = g.getFontMetrics();
		if (text != null && !text.isEmpty() && width > 0) {
			String shown = text.replaceAll("[\r\n]+", " ");
			if (metrics.stringWidth(shown) > width) {
				while (shown.length() > 1 && metrics.stringWidth(shown + "...") > width)
					shown = shown.substring(0, shown.length() - 1);
				shown += "...";
			}
			double textWidth = metrics.stringWidth(shown);
			double textX = alignment == JLabel.RIGHT || alignment == JLabel.TRAILING ? x + width - textWidth
					: alignment == JLabel.CENTER ? x + (width - textWidth) / 2 : x;
			Shape clip = g.getClip();
			g.clip(new Rectangle2D.Double(x - 1, y, width + 2, metrics.getHeight() + 1));
			g.drawString(shown, (float) textX, (float) (y + metrics.getAscent()));
			g.setClip(clip);
		}
		return y + metrics.getHeight();
	}
}
