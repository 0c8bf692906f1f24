/*
 * Stand-in for the framework type com.lf.commons.util.DelimitedBuilder, which is not available here.
 * Another name the program uses for ListJoiner.
 */
package com.lf.commons.util;

public class DelimitedBuilder extends ListJoiner {

	public DelimitedBuilder(String separator) {
		super(separator);
	}
}
