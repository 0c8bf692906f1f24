/*
 * Stand-in for the framework type com.lf.commons.i18n.TranslationHelper, which is not available here.
 */
package com.lf.commons.i18n;

public class TranslationHelper {
}
