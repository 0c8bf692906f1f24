/*
 * Stand-in for the framework type com.lf.commons.gui.range.NumericRange, which is not available here.
 * A range of numbers from a minimum to a maximum.
 */
package com.lf.commons.gui.range;

public class NumericRange {

	private final Number minimum;
	private final Number maximum;

	private NumericRange(Number minimum, Number maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public static NumericRange of(Integer minimum, Integer maximum) {
		return new NumericRange(minimum, maximum);
	}

	public Number getMinimum() {
		return minimum;
	}

	public Number getMaximum() {
		return maximum;
	}
}
