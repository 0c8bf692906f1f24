/*
 * Stand-in for the framework type com.lf.commons.i18n.UserLocale, which is not available here.
 * The locale a user chose, on the command line or in the settings.
 */
package com.lf.commons.i18n;

public class UserLocale extends AppLocale {

	public UserLocale(String language, String country) {
		super(language, country);
	}

	public static UserLocale parse(String code) {
		AppLocale l = AppLocale.fromString(code);
		return new UserLocale(l.getLanguage(), l.getCountry());
	}
}
