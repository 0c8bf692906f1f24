/*
 * Stand-in for the framework type com.lf.commons.i18n.AppLocale, which is not available here.
 * A locale written as ISO 639-2 language and ISO 3166 country, for example "eng_US".
 */
package com.lf.commons.i18n;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

public class AppLocale implements Language, LanguageSetting, LocaleInfo, LocaleSetting, LocaleSettings, Localization,
		Comparable<AppLocale>, Serializable {

	private final String language;
	private final String country;
	private transient Locale javaLocale;

	public AppLocale(String language, String country) {
		if (language == null || !language.matches("[a-z]{3}") || country == null || !country.matches("([A-Z]{2})?")) {
			throw new IllegalArgumentException("Illegal locale " + language + "_" + country);
		}
		this.language = language;
		this.country = country;
	}

	/** Parses "eng_US" (or a language alone, "eng"). */
	public static AppLocale fromString(String code) {
		String[] parts = code.trim().split("_", -1);
		if (parts.length > 2) {
			throw new IllegalArgumentException("Illegal locale " + code);
		}
		return new AppLocale(parts[0], parts.length == 2 ? parts[1] : "");
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public Locale getJavaLocale() {
		if (javaLocale == null) {
			javaLocale = new Locale(language, country);
			for (String iso2 : Locale.getISOLanguages()) {
				try {
					if (new Locale(iso2).getISO3Language().equals(language)) {
						javaLocale = new Locale(iso2, country);
						break;
					}
				} catch (MissingResourceException e) {
					// no three-letter code
				}
			}
		}
		return javaLocale;
	}

	public static Locale toLocale(AppLocale locale) {
		return locale != null ? locale.getJavaLocale() : null;
	}

	/** The Java locale whose number symbols (decimal separator...) belong to the locale. */
	public static Locale getDecimalSeparator(AppLocale locale) {
		return toLocale(locale);
	}

	/** The name of the locale in the language of the other one, such as "German (Germany)". */
	public static String getDisplayName(AppLocale locale, AppLocale inLocale) {
		return toLocale(locale).getDisplayName(inLocale != null ? toLocale(inLocale) : Locale.getDefault());
	}

	/** The locales of the same language in every country the Java runtime knows, this one included. */
	public static Vector getRelatedLocales(AppLocale locale) {
		Vector related = new Vector();
		related.add(locale);
		String iso2 = toLocale(locale).getLanguage();
		for (Locale l : Locale.getAvailableLocales()) {
			if (l.getLanguage().equals(iso2) && l.getCountry().matches("[A-Z]{2}") && l.getVariant().isEmpty()) {
				AppLocale a = new AppLocale(locale.language, l.getCountry());
				if (!related.contains(a)) {
					related.add(a);
				}
			}
		}
		return related;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppLocale && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	public int compareTo(AppLocale o) {
		return toString().compareTo(o.toString());
	}

	@Override
	public String toString() {
		return country.isEmpty() ? language : language + "_" + country;
	}
}
