/*
 * Stand-in for the framework type com.lf.commons.util.NumberParser, which is not available here.
 * Lenient number parsing with defaults, and pattern formatting.
 */
package com.lf.commons.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

public class NumberParser {

	/** The trimmed text as int, or def if it is no integer. */
	public static int parseInt(String text, int def) {
		if (text == null)
			return def;
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** The trimmed text as double (a decimal comma is read as a point), or def. */
	public static double parse(String text, double def) {
		if (text == null)
			return def;
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/**
	 * The whole trimmed text read with the DecimalFormat pattern in the locale's notation, or def if it is not
	 * such a number.
	 */
	public static double parse(String text, Locale locale, String pattern, double def) {
		Number n = parseNumber(text, locale, pattern);
		return n != null ? n.doubleValue() : def;
	}

	public static int parseFormatted(String text, Locale locale, String pattern, int def) {
		Number n = parseNumber(text, locale, pattern);
		return n != null ? n.intValue() : def;
	}

	public static int parseInt(String text, Locale locale, String pattern, int def) {
		return parseFormatted(text, locale, pattern, def);
	}

	private static Number parseNumber(String text, Locale locale, String pattern) {
		if (text == null)
			return null;
		String t = text.trim();
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault()));
		ParsePosition pos = new ParsePosition(0);
		Number n = df.parse(t, pos);
		return n != null && !t.isEmpty() && pos.getIndex() == t.length() ? n : null;
	}

	/** A number as int; other values by their text, with grouping characters removed; def if neither works. */
	public static int toInt(Object value, int def) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null)
			return def;
		return parseInt(String.valueOf(value).replaceAll("[,.'\\s\u00a0\u202f]", ""), def);
	}

	public static int toInt(String value, int def) {
		return toInt((Object) value, def);
	}

	/** The number formatted with the DecimalFormat pattern for the locale; def if value is not a number. */
	public static String format(Object value, Locale locale, String pattern, String def) {
		try {
			Object number = value instanceof Number ? value : Double.valueOf(String.valueOf(value).trim());
			DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault()));
			return df.format(number);
		} catch (Exception ex) {
			return def;
		}
	}
}
