/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nLocale, which is not available here.
 */
package com.lf.commons.i18n;

public enum I18nLocale {
}
