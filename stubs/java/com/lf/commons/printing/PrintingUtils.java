/*
 * Stand-in for the framework type com.lf.commons.printing.PrintingUtils, which is not available here.
 * Conversions of the printing options: the scale in percent and the paper size (the numbering of
 * java.awt.PageAttributes.MediaType, as the Printing options offer it; 6 = ISO A4).
 */
package com.lf.commons.printing;

import java.awt.PageAttributes.MediaType;

import javax.print.attribute.standard.MediaSize;

public final class PrintingUtils {

	private PrintingUtils() {
	}

	/** 100 (percent) gives 1.0; a scale of 0 or less gives 1.0. */
	public static float toFloatScale(int percent) {
		return percent > 0 ? percent / 100f : 1f;
	}

	/** The size of a paper (its MediaType number); A4 for a number the options don't offer. */
	public static MediaSize getMediaSize(int paperSize) {
		if (paperSize == MediaType.ISO_A3.hashCode())
			return MediaSize.ISO.A3;
		if (paperSize == MediaType.ISO_A5.hashCode())
			return MediaSize.ISO.A5;
		if (paperSize == MediaType.LETTER.hashCode())
			return MediaSize.NA.LETTER;
		if (paperSize == MediaType.LEGAL.hashCode())
			return MediaSize.NA.LEGAL;
		return MediaSize.ISO.A4;
	}
}
