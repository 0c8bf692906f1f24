/*
 * Stand-in for the framework type com.lf.commons.util.StringUtils, which is not available here.
 * Text helpers: join, regex find/replace (patterns such as "(%host%)" replace literally with the value),
 * line splitting, a plain text table and menu captions.
 */
package com.lf.commons.util;

import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static String join(Object[] items, String separator) {
		if (items == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/** Replaces every match of regex in text by value, taken literally. */
	public static String replace(String text, String regex, String value) {
		if (text == null)
			return null;
		return Pattern.compile(regex).matcher(text).replaceAll(Matcher.quoteReplacement(String.valueOf(value)));
	}

	public static String replacePattern(String text, String regex, String value) {
		return replace(text, regex, value);
	}

	public static String replacePatterns(String text, String[] regexes, String[] values) {
		for (int i = 0; i < regexes.length; i++)
			text = replace(text, regexes[i], values[i]);
		return text;
	}

	/** The first part of text that regex finds, or null. */
	public static String findFirst(String text, String regex) {
		if (text == null)
			return null;
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group() : null;
	}

	public static String findMatch(String text, String regex) {
		return findFirst(text, regex);
	}

	public static String extractMatch(String text, String regex) {
		return findFirst(text, regex);
	}

	public static String find(String text, String regex) {
		return findFirst(text, regex);
	}

	/** Up to max parts of text that regex finds, in order. */
	public static Vector findAll(String text, String regex, int max) {
		Vector<String> found = new Vector<>();
		if (text == null)
			return found;
		Matcher m = Pattern.compile(regex).matcher(text);
		while (found.size() < max && m.find())
			found.add(m.group());
		return found;
	}

	/** Whether the whole text matches regex. */
	public static boolean matches(String text, String regex) {
		return text != null && text.matches(regex);
	}

	/**
	 * The lines of text without their line breaks (\r\n, \n or \r). The charset names the encoding the text
	 * came in; a Java string needs no decoding, so it is not used.
	 */
	public static String[] splitLines(String text, String charset) {
		if (text == null || text.isEmpty())
			return new String[0];
		return text.split("\r\n|\n|\r");
	}

	/**
	 * Unicode NFC form of text; if a charset is named, characters it cannot encode are replaced as the charset
	 * does.
	 */
	public static String normalize(String text, String charset) {
		if (text == null)
			return null;
		String s = Normalizer.normalize(text, Normalizer.Form.NFC);
		if (charset != null && !charset.isEmpty()) {
			Charset cs = Charset.forName(charset);
			s = new String(s.getBytes(cs), cs);
		}
		return s;
	}

	/**
	 * Rows of cells as text columns, each column as wide as its widest cell, columns apart by gap blanks; rows
	 * end with a line break.
	 */
	public static String formatTable(String[][] rows, int gap) {
		int columns = 0;
		for (String[] row : rows)
			columns = Math.max(columns, row.length);
		int[] widths = new int[columns];
		for (String[] row : rows)
			for (int c = 0; c < row.length; c++)
				widths[c] = Math.max(widths[c], String.valueOf(row[c]).length());
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) {
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < row.length; c++) {
				String cell = String.valueOf(row[c]);
				line.append(cell);
				if (c < row.length - 1)
					line.append(" ".repeat(widths[c] - cell.length() + gap));
			}
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	/** A menu or tool tip text as a tool bar caption: without trailing dots/ellipsis and HTML tags, trimmed. */
	public static String toCaption(String text) {
		if (text == null)
			return "";
		return text.replaceAll("<[^>]*>", "").replaceAll("(\\.\\.\\.|\u2026)\\s*$", "").trim();
	}
}
