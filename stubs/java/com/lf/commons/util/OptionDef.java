/*
 * Stand-in for the framework type com.lf.commons.util.OptionDef, which is not available here.
 * A command line option (name without dash) and how many values it takes.
 */
package com.lf.commons.util;

public class OptionDef {

	private final String name;
	private final String valueCount;

	/** @param valueCount the number of values, as text (e.g. "1") */
	public OptionDef(String name, String valueCount) {
		this.name = name;
		this.valueCount = valueCount;
	}

	public String getName() {
		return name;
	}

	public int getValueCount() {
		return Integer.parseInt(valueCount.trim());
	}
}
