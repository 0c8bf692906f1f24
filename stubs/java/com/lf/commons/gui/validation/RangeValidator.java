/*
 * Stand-in for the framework type com.lf.commons.gui.validation.RangeValidator, which is not available here.
 * Accepts a number between a minimum and a maximum (both included): whole numbers only, or decimals
 * written in a locale's format (a plain Java decimal is accepted too).
 */
package com.lf.commons.gui.validation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.text.JTextComponent;

import com.lf.commons.gui.TextValidator;

public class RangeValidator implements TextValidator {

	private final double min;
	private final double max;
	private final boolean integer;
	private final Locale locale;
	private final String pattern;

	protected RangeValidator(double min, double max, boolean integer, Locale locale, String pattern) {
		this.min = min;
		this.max = max;
		this.integer = integer;
		this.locale = locale != null ? locale : Locale.getDefault();
		this.pattern = pattern != null ? pattern : "#.##########";
	}

	/** Decimals between min and max, in the default locale's format. */
	public static RangeValidator create(double min, double max) {
		return new RangeValidator(min, max, false, null, null);
	}

	/** @return the number in the text, null if the text is no number of this kind */
	public Number parse(String text) {
		if (text == null) return null;
		String t = text.trim();
		if (t.isEmpty()) return null;
		if (integer) {
			try {
				return Long.valueOf(t.startsWith("+") ? t.substring(1) : t);
			} catch (NumberFormatException ex) {
				return null;
			}
		}
		DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
		ParsePosition pos = new ParsePosition(0);
		Number n = f.parse(t, pos);
		if (n != null && pos.getIndex() == t.length()) return n;
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public boolean validate(String text) {
		Number n = parse(text);
		return n != null && n.doubleValue() >= min && n.doubleValue() <= max;
	}

	@Override
	public boolean validate(JTextComponent component) {
		return component != null && validate(component.getText());
	}
}
