/*
 * Stand-in for the framework type com.lf.commons.core.CommonsSettings, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CommonsSettings {

	private CommonsSettings() {
	}

	public static String getClassValue(Class clazz, String key) {
		return CommonsCore.getText(clazz, key);
	}

	public static String getHelpId(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}

	public static Object getSetting(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}

	public static String getString(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}

	public static Object getValue(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}
}
