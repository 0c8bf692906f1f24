/*
 * Stand-in for the framework type com.lf.commons.i18n.Language, which is not available here.
 */
package com.lf.commons.i18n;

public class Language {
}
