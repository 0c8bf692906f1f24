/*
 * Stand-in for the framework type com.lf.commons.util.DelimitedList, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class DelimitedList extends ListJoiner {

	public DelimitedList(String separator) {
		super(separator);
	}

	public DelimitedList(String separator, Object items) {
		super(separator, items);
	}
}
