/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nLocale, which is not available here.
 * A locale of the framework's own form (ISO 639-2 language, ISO 3166 country: "eng_US").
 */
package com.lf.commons.i18n;

import java.util.Locale;

public interface I18nLocale {

	/** The Java locale with the same language and country. */
	Locale getJavaLocale();

	static I18nLocale valueOf(String code) {
		return AppLocale.fromString(code);
	}
}
