/*
 * Stand-in for the framework type com.lf.commons.i18n.LocaleFallbacks, which is not available here.
 * The locales whose users may be served by the texts of another locale.
 */
package com.lf.commons.i18n;

import java.util.Vector;

public class LocaleFallbacks {

	private LocaleFallbacks() {
	}

	/** The locales of the same language in other countries. */
	public static Vector getFallbacks(I18nLocale locale) {
		Vector fallbacks = AppLocale.getRelatedLocales(AppLocale.fromString(locale.toString()));
		fallbacks.remove(locale);
		return fallbacks;
	}
}
