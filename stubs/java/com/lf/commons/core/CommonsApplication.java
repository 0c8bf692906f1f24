/*
 * Stand-in for the framework type com.lf.commons.core.CommonsApplication, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CommonsApplication {

	private CommonsApplication() {
	}

	public static String getCoreValue(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}

	public static Object getProperty(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}

	public static String getText(Class clazz, String key) {
		return CommonsCore.getText(clazz, key);
	}
}
