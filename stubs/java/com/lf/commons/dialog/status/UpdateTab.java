/*
 * Stand-in for the framework type com.lf.commons.dialog.status.UpdateTab, which is not available here.
 * Only its date format and its texts for "how long ago" are used: how the program shows the time of the
 * last analysis run.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@Translations({ @I18nEntryAnnotation(key = "TODAY", text = "(today)"), @I18nEntryAnnotation(key = "YESTERDAY", text = "(yesterday)"),
		@I18nEntryAnnotation(key = "DAYS_AGO", text = "((%days%) days ago)") })
public class UpdateTab {

	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
