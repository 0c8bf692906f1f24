/*
 * Stand-in for the framework type com.lf.commons.i18n.LocalizedTexts, which is not available here.
 * The default (English) texts of a class, read by TextDefaults like Translations.
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LocalizedTexts {

	LocalizedText[] texts();
}
