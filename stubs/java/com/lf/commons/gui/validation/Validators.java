/*
 * Stand-in for the framework type com.lf.commons.gui.validation.Validators, which is not available here.
 * Factory of the number range validators.
 */
package com.lf.commons.gui.validation;

import java.util.Locale;

public class Validators {

	private Validators() {
	}

	public static RangeValidator createIntegerRange(int min, int max) {
		return new RangeValidator(min, max, true, null, null) {
		};
	}

	/** Decimals in the locale's format with the DecimalFormat pattern. */
	public static RangeValidator createDecimalRange(double min, double max, Locale locale, String pattern) {
		return new RangeValidator(min, max, false, locale, pattern) {
		};
	}
}
