/*
 * Stand-in for the framework type com.lf.commons.report.PrintDocument, which is not available here.
 * A document to print: page format (paper size, orientation, margins), title and PDF metadata, and its
 * pages, laid out once (run(), so a BackgroundTask can do it) and painted with Java2D. It is a
 * java.awt.print.Pageable for a PrinterJob, renders pages to images for the preview, and writes itself as a
 * PDF (OpenPDF).
 */
package com.lf.commons.report;

import com.lf.commons.printing.PrintingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.print.attribute.standard.MediaSize;

public abstract class PrintDocument implements Pageable, Printable, Runnable {

	/** 1 portrait, 2 landscape. */
	protected byte orientation = 1;
	protected float scale = 1f;
	protected int paperSize = 6;
	protected double margin = 36;
	protected String title;
	protected String creator;
	protected String author;
	protected String subject;
	protected String keywords;

	private int pages = -1;

	/** The page format of every page. */
	public PageFormat getPageFormat() {
		MediaSize size = PrintingUtils.getMediaSize(paperSize);
		Paper paper = new Paper();
		double width = size.getX(MediaSize.INCH) * 72;
		double height = size.getY(MediaSize.INCH) * 72;
		paper.setSize(width, height);
		paper.setImageableArea(margin, margin, width - 2 * margin, height - 2 * margin);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		format.setOrientation(orientation == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		return format;
	}

	/**
	 * Lays the content out on pages of this format.
	 *
	 * @return the number of pages (at least 1)
	 */
	protected abstract int layout(PageFormat format, FontRenderContext context);

	/** Paints a page; (0,0) is the paper's top left corner, in points. */
	protected abstract void paintPage(Graphics2D g, PageFormat format, int page);

	/** Lays the document out (once). */
	@Override
	public synchronized void run() {
		if (pages < 0)
			pages = Math.max(1, layout(getPageFormat(), new FontRenderContext(null, true, true)));
	}

	@Override
	public synchronized int getNumberOfPages() {
		run();
		return pages;
	}

	@Override
	public PageFormat getPageFormat(int page) {
		run();
		return getPageFormat();
	}

	@Override
	public Printable getPrintable(int page) {
		return this;
	}

	@Override
	public int print(Graphics graphics, PageFormat format, int page) {
		if (page >= getNumberOfPages())
			return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		paintPage(g, format, page);
		return PAGE_EXISTS;
	}

	public String getTitle() {
		return title;
	}

	/** A page as an image, zoom 1 = 72 dpi. */
	public BufferedImage renderPage(int page, double zoom) {
		run();
		PageFormat format = getPageFormat();
		BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * zoom), (int) Math.ceil(format.getHeight() * zoom),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.scale(zoom, zoom);
		print(g, format, page);
		g.dispose();
		return image;
	}

	/** Writes the document as a PDF file. */
	public void writePDF(File file) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			writePDF(out);
		}
	}

	public void writePDF(OutputStream out) throws Exception {
		run();
		PageFormat format = getPageFormat();
		com.lowagie.text.Rectangle size = new com.lowagie.text.Rectangle((float) format.getWidth(), (float) format.getHeight());
		com.lowagie.text.Document document = new com.lowagie.text.Document(size, 0, 0, 0, 0);
		com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
		if (title != null)
			document.addTitle(title);
		if (creator != null)
			document.addCreator(creator);
		if (author != null)
			document.addAuthor(author);
		if (subject != null)
			document.addSubject(subject);
		if (keywords != null)
			document.addKeywords(keywords);
		document.open();
		for (int page = 0; page < getNumberOfPages(); page++) {
			if (page > 0)
				document.newPage();
			Graphics2D g = writer.getDirectContent().createGraphics(size.getWidth(), size.getHeight());
			print(g, format, page);
			g.dispose();
		}
		document.close();
	}
}
