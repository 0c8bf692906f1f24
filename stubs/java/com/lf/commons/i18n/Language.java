/*
 * Stand-in for the framework type com.lf.commons.i18n.Language, which is not available here.
 * One of the views of an AppLocale; gives its Java locale.
 */
package com.lf.commons.i18n;

import java.util.Locale;

public interface Language extends I18nLocale {

	static Locale toLocale(Language locale) {
		return locale != null ? locale.getJavaLocale() : null;
	}
}
