/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nEntryAnnotation, which is not available here.
 */
package com.lf.commons.i18n;

public @interface I18nEntryAnnotation {
}
