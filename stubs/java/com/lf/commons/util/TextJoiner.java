/*
 * Stand-in for the framework type com.lf.commons.util.TextJoiner, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class TextJoiner extends ListJoiner {

	public TextJoiner(String separator) {
		super(separator);
	}

	public TextJoiner(String separator, Object items) {
		super(separator, items);
	}
}
