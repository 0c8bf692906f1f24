/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nEntryAnnotation, which is not available here.
 * One default text: its key and its text (given as text, value or message).
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18nEntryAnnotation {

	String key();

	String text() default "";

	String value() default "";

	String message() default "";
}
