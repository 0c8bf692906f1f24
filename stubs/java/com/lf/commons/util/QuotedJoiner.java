/*
 * Stand-in for the framework type com.lf.commons.util.QuotedJoiner, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class QuotedJoiner extends ListJoiner {

	public QuotedJoiner(String separator, Object items, String prefix, String suffix) {
		super(separator, items, prefix, suffix);
	}
}
