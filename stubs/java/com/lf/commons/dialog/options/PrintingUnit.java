/*
 * Stand-in for the framework type com.lf.commons.dialog.options.PrintingUnit, which is not available here.
 * Options page "Printing": default printer and label printer (by name), paper size (the numbering of
 * java.awt.PageAttributes.MediaType, 6 = ISO A4), scale in percent, bar code module width, preview
 * before printing and opening the PDF written.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

import java.awt.PageAttributes.MediaType;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Builds the Printing page from two printer choices (an empty entry, then the print service names
 * found when the page is built), a paper choice storing each PAPER entry's hashCode, two spinners
 * and two check boxes, while the static methods write and read the same keys under a path.
 */
public class PrintingUnit extends AbstractOptionsUnit {

	/** The paper sizes offered. */
	static final MediaType[] PAPER = { MediaType.ISO_A3, MediaType.ISO_A4, MediaType.ISO_A5, MediaType.LETTER, MediaType.LEGAL };

	public PrintingUnit() {
		super("Printing", "Printers and print settings");
		String[] printers = printerNames();
		addStringChoice("defaultPrinter", "Default printer:", printers, false);
		addStringChoice("defaultLabeler", "Label printer:", printers, false);
		int[] values = new int[PAPER.length];
		String[] texts = new String[PAPER.length];
		for (int i = 0; i < PAPER.length; i++) {
			values[i] = PAPER[i].hashCode();
			texts[i] = PAPER[i].toString();
		}
		addChoice("paperSize", "Paper size:", values, texts);
		addSpinner("scale", "Scale (%):", 100, 10, 400, 5);
		addSpinner("barcodeModuleWidth", "Bar code module width:", 6, 1, 30, 1);
		addCheckBox("showPreview", "Show a preview before printing");
		addCheckBox("openPDF", "Open PDF files after writing them");
	}

	private static String[] printerNames() {
		List<String> names = new ArrayList<>();
		names.add("");
		for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
			names.add(s.getName());
		return names.toArray(new String[0]);
	}

	public static void storeDefaultValues(String path, Configuration config, int paperSize, int scale, String defaultPrinter,
			String defaultLabeler, int barcodeModuleWidth, boolean showPreview, boolean openPDF) {
		setInt(path, config, "paperSize", paperSize);
		setInt(path, config, "scale", scale);
		setString(path, config, "defaultPrinter", defaultPrinter);
		setString(path, config, "defaultLabeler", defaultLabeler);
		setInt(path, config, "barcodeModuleWidth", barcodeModuleWidth);
		setBoolean(path, config, "showPreview", showPreview);
		setBoolean(path, config, "openPDF", openPDF);
	}

	public static String getDefaultPrinter(String path, Configuration config, String def) {
		return getString(path, config, "defaultPrinter", def);
	}

	public static String getDefaultLabeler(String path, Configuration config, String def) {
		return getString(path, config, "defaultLabeler", def);
	}

	public static int getPaperSize(String path, Configuration config, int def) {
		return getInt(path, config, "paperSize", def);
	}

	public static int getScale(String path, Configuration config, int def) {
		return getInt(path, config, "scale", def);
	}

	public static int getDefaultBarcodeModuleWidth(String path, Configuration config, int def) {
		return getInt(path, config, "barcodeModuleWidth", def);
	}

	public static boolean getShowPreview(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "showPreview", def);
	}

	public static boolean getOpenPDF(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "openPDF", def);
	}
}
