/*
 * Stand-in for the framework type com.lf.commons.i18n.LocaleInfo, which is not available here.
 * One of the views of an AppLocale; gives its Java locale.
 */
package com.lf.commons.i18n;

import java.util.Locale;

public interface LocaleInfo extends I18nLocale {

	static Locale toLocale(LocaleInfo locale) {
		return locale != null ? locale.getJavaLocale() : null;
	}

	static Locale getLocale(LocaleInfo locale) {
		return toLocale(locale);
	}
}
