/*
 * Stand-in for the framework type com.lf.commons.i18n.LocaleSettings, which is not available here.
 * One of the views of an AppLocale; gives its Java locale.
 */
package com.lf.commons.i18n;

import java.util.Locale;

public interface LocaleSettings extends I18nLocale {

	static Locale toLocale(LocaleSettings locale) {
		return locale != null ? locale.getJavaLocale() : null;
	}
}
