/*
 * Stand-in for the framework type com.lf.commons.gui.input.NumberFilter, which is not available here.
 * A number range a text field accepts (see BalloonTips.setInputFilter); CharacterFilter keeps all but
 * number characters out of a field.
 */
package com.lf.commons.gui.input;

import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import com.lf.commons.gui.validation.RangeValidator;

public class NumberFilter extends RangeValidator {

	protected NumberFilter(double min, double max, boolean integer, Locale locale, String pattern) {
		super(min, max, integer, locale, pattern);
	}

	public static NumberFilter integerRange(Integer min, Integer max) {
		return new NumberFilter(min.doubleValue(), max.doubleValue(), true, null, null);
	}

	/** Decimals in the locale's format with the DecimalFormat pattern. */
	public static NumberFilter decimalRange(Double min, Double max, Locale locale, String pattern) {
		return new NumberFilter(min.doubleValue(), max.doubleValue(), false, locale, pattern);
	}

	/** Lets digits, a sign and (with fractions) decimal and grouping separators into a document. */
	public static class CharacterFilter extends DocumentFilter {

		private final boolean fractions;

		public CharacterFilter(boolean fractions) {
			this.fractions = fractions;
		}

		private String clean(String text) {
			if (text == null) return null;
			StringBuilder sb = new StringBuilder(text.length());
			for (char c : text.toCharArray())
				if (Character.isDigit(c) || c == '-' || c == '+' || fractions && (c == '.' || c == ',' || c == '\''))
					sb.append(c);
			return sb.toString();
		}

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			super.insertString(fb, offset, clean(text), attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			super.replace(fb, offset, length, clean(text), attrs);
		}
	}
}
