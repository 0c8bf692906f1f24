/*
 * Stand-in for the framework type com.lf.commons.core.CoreSettings, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CoreSettings {

	private CoreSettings() {
	}

	public static String getClassValue(Class clazz, String key) {
		return CommonsCore.getText(clazz, key);
	}

	public static String getHelpID(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}

	public static Object getSetting(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}
}
