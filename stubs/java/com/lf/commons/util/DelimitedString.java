/*
 * Stand-in for the framework type com.lf.commons.util.DelimitedString, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class DelimitedString extends ListJoiner {

	public DelimitedString(String separator) {
		super(separator);
	}

	public DelimitedString(String separator, Object items) {
		super(separator, items);
	}
}
