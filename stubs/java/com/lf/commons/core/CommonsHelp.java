/*
 * Stand-in for the framework type com.lf.commons.core.CommonsHelp, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CommonsHelp {

	private CommonsHelp() {
	}

	public static String getHelpId(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}
}
