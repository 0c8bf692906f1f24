/*
 * Stand-in for the framework type com.lf.commons.i18n.LocaleUtils, which is not available here.
 */
package com.lf.commons.i18n;

import java.util.Vector;

public class LocaleUtils {

	private LocaleUtils() {
	}

	/**
	 * The available locale equal to the wanted one, else the first of the same language, else the
	 * first available one. Throws if none is available.
	 */
	public static UserLocale findBest(Vector available, UserLocale wanted) {
		AppLocale best = null;
		for (Object o : available) {
			AppLocale l = (AppLocale) o;
			if (l.equals(wanted)) {
				best = l;
				break;
			}
			if (best == null || (!best.getLanguage().equals(wanted.getLanguage()) && l.getLanguage().equals(wanted.getLanguage()))) {
				best = l;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("No locale available");
		}
		return new UserLocale(best.getLanguage(), best.getCountry());
	}

	public static String join(Vector locales, String separator) {
		StringBuilder b = new StringBuilder();
		for (Object l : locales) {
			if (b.length() > 0) b.append(separator);
			b.append(l);
		}
		return b.toString();
	}
}
