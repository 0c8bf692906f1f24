/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nEntry, which is not available here.
 * One default text: its key (given as key or id) and its text.
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18nEntry {

	String key() default "";

	String id() default "";

	String text();
}
