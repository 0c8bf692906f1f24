/*
 * Stand-in for the framework type com.lf.commons.core.GlobalProperties, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class GlobalProperties {

	private GlobalProperties() {
	}

	public static Object get(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}

	public static String getString(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}
}
