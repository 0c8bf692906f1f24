/*
 * Stand-in for the framework type com.lf.commons.util.JoinedString, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class JoinedString extends ListJoiner {

	public JoinedString(String separator, Object items) {
		super(separator, items);
	}
}
