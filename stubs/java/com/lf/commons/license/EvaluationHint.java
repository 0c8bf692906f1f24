/*
 * Stand-in for the framework type com.lf.commons.license.EvaluationHint, which is not available here.
 * The notice shown when an evaluation ends: Continue (0) or Register... (1), as CommunityHint.
 */
package com.lf.commons.license;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.awt.Component;

public class EvaluationHint extends CommunityHint {

	@Translations(entries = {
			@I18nEntryAnnotation(key = "TITLE", text = "Evaluation"),
			@I18nEntryAnnotation(key = "MESSAGE", text = "<html>This copy runs without a valid license, as the free Community Edition.<br>"
					+ "Please register a license key to use all features.</html>")
	})
	protected EvaluationHint() {
	}

	public static int show(int seconds, String url, Component owner, String name) {
		return show(EvaluationHint.class, seconds, url, owner, name);
	}
}
