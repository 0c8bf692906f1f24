/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nEntry, which is not available here.
 */
package com.lf.commons.i18n;

public @interface I18nEntry {
}
