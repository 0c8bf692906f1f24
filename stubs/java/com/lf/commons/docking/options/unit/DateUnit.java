/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.DateUnit, which is not available here.
 * Holds the texts of the date filter units: the day format, the short format also accepted, and the pattern a day
 * entry must match.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

@Translations(entries = {
		@I18nEntryAnnotation(key = "DAY_FORMAT", text = DateUnit.DAY_FORMAT),
		@I18nEntryAnnotation(key = "DAY_QUICK_FORMAT", text = DateUnit.DAY_QUICK_FORMAT),
		@I18nEntryAnnotation(key = "DAY_REGEX", text = DateUnit.DAY_REGEX) })
public class DateUnit {

	static final String DAY_FORMAT = "yyyy-MM-dd";
	static final String DAY_QUICK_FORMAT = "yyyyMMdd";
	static final String DAY_REGEX = "\\d{4}-?\\d{2}-?\\d{2}";

	private DateUnit() {
	}
}
