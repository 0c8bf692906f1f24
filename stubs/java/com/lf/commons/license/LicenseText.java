/*
 * Stand-in for the framework type com.lf.commons.license.LicenseText, which is not available here.
 * A licence agreement text in one locale.
 */
package com.lf.commons.license;

import com.lf.commons.i18n.I18nLocale;

public class LicenseText {

	private final String title;
	private final I18nLocale locale;
	private final String text;

	public LicenseText(String title, I18nLocale locale, String text) {
		this.title = title;
		this.locale = locale;
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public I18nLocale getLocale() {
		return locale;
	}

	public String getText() {
		return text;
	}
}
