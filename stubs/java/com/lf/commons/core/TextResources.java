/*
 * Stand-in for the framework type com.lf.commons.core.TextResources, which is not available here.
 * One of the names the program reaches CommonsCore by: texts of framework classes, help URLs of help ids, option values.
 */
package com.lf.commons.core;

public class TextResources {

	private TextResources() {
	}

	public static String getText(Class clazz, String key) {
		return CommonsCore.getText(clazz, key);
	}
}
