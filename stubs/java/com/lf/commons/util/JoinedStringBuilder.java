/*
 * Stand-in for the framework type com.lf.commons.util.JoinedStringBuilder, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class JoinedStringBuilder extends ListJoiner {

	public JoinedStringBuilder(String separator) {
		super(separator);
	}
}
