/*
 * Stand-in for the framework type com.lf.commons.i18n.LocalizedText, which is not available here.
 */
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LocalizedText {

	String key();

	String text();
}
