/*
 * Stand-in for the framework type com.lf.commons.util.SeparatedList, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class SeparatedList extends ListJoiner {

	public SeparatedList(String separator) {
		super(separator);
	}
}
