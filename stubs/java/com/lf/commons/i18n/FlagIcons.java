/*
 * Stand-in for the framework type com.lf.commons.i18n.FlagIcons, which is not available here.
 * Flag images are looked up as /com/lf/commons/resource/flags/<country>.png; there are none here, so no flag is shown.
 */
package com.lf.commons.i18n;

import java.net.URL;

import javax.swing.ImageIcon;

public class FlagIcons {

	private FlagIcons() {
	}

	/** The flag of the locale's country, or null if there is no image for it. */
	public static ImageIcon getFlag(AppLocale locale) {
		URL url = locale == null ? null : FlagIcons.class.getResource("/com/lf/commons/resource/flags/" + locale.getCountry().toLowerCase() + ".png");
		return url != null ? new ImageIcon(url) : null;
	}
}
