/*
 * Stand-in for the framework type com.lf.commons.i18n.CountryCodes, which is not available here.
 * Names of the ISO 3166 countries, as the Java runtime knows them.
 */
package com.lf.commons.i18n;

import java.util.Locale;

public class CountryCodes {

	/** The name of the country with the two-letter code in the given language; the code itself if unknown. */
	public String getCountryName(String code, Language language) {
		String name = new Locale("", code).getDisplayCountry(language != null ? Language.toLocale(language) : Locale.getDefault());
		return name == null || name.isEmpty() ? code : name;
	}
}
