/*
 * Stand-in for the framework type com.lf.commons.i18n.TranslationHelper, which is not available here.
 */
package com.lf.commons.i18n;

import javax.swing.JComponent;

public class TranslationHelper {

	private TranslationHelper() {
	}

	public static void setBorderTitle(JComponent component, String title) {
		TitledBorders.setTitle(component, title);
	}
}
