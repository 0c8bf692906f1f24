/*
 * Stand-in for the framework type com.lf.commons.i18n.Languages, which is not available here.
 */
package com.lf.commons.i18n;

public class Languages {

	private Languages() {
	}

	public static Language get(String code) {
		return AppLocale.fromString(code);
	}
}
