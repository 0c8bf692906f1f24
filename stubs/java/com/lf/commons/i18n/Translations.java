/*
 * Stand-in for the framework type com.lf.commons.i18n.Translations, which is not available here.
 * The default (English) texts of a class, read by TextDefaults; put on the class or any of its members.
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Translations {

	I18nEntryAnnotation[] value() default {};

	I18nEntryAnnotation[] entries() default {};
}
