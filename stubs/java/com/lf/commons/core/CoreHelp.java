/*
 * Stand-in for the framework type com.lf.commons.core.CoreHelp, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CoreHelp {

	private CoreHelp() {
	}

	public static String getTopicId(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}
}
