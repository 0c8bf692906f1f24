/*
 * Stand-in for the framework type com.lf.commons.gui.verify.IntegerRangeFilter, which is not available here.
 * A whole number range a text field accepts, as NumberFilter.integerRange.
 */
package com.lf.commons.gui.verify;

import com.lf.commons.gui.input.NumberFilter;

public class IntegerRangeFilter {

	private IntegerRangeFilter() {
	}

	public static NumberFilter create(Integer min, Integer max) {
		return NumberFilter.integerRange(min, max);
	}
}
