/*
 * Stand-in for the framework type com.lf.commons.core.CoreProperties, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class CoreProperties {

	private CoreProperties() {
	}

	public static Object getProperty(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}
}
