/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nServices, which is not available here.
 */
package com.lf.commons.i18n;

public class I18nServices {

	public static final String COUNTRY_CODES = "COUNTRY_CODES";

	private static final I18nServices INSTANCE = new I18nServices();
	private final CountryCodes countryCodes = new CountryCodes();

	public static I18nServices getInstance() {
		return INSTANCE;
	}

	/** The service of the given name, or null. */
	public Object request(String service) {
		return COUNTRY_CODES.equals(service) ? countryCodes : null;
	}
}
