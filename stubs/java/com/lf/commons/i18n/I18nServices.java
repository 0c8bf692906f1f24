/*
 * Stand-in for the framework type com.lf.commons.i18n.I18nServices, which is not available here.
 */
package com.lf.commons.i18n;

public class I18nServices {
}
