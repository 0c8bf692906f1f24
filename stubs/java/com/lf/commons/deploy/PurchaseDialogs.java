/*
 * Stand-in for the framework type com.lf.commons.deploy.PurchaseDialogs, which is not available here.
 * The shop and the trial licence service are not reached from here: both dialogs only say so.
 */
package com.lf.commons.deploy;

import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.TextDefaults;
import com.lf.commons.i18n.Translations;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class PurchaseDialogs {

	@Translations(entries = {
			@I18nEntryAnnotation(key = "PURCHASE_TITLE", text = "Purchase"),
			@I18nEntryAnnotation(key = "PURCHASE_UNAVAILABLE", text = "Purchasing a license is not available in this version."),
			@I18nEntryAnnotation(key = "TRIAL_TITLE", text = "Trial License"),
			@I18nEntryAnnotation(key = "TRIAL_UNAVAILABLE", text = "Trial licenses cannot be requested in this version.")
	})
	private PurchaseDialogs() {
	}

	public static void showFastSpringDialog(Component owner) {
		show(owner, "PURCHASE_TITLE", "PURCHASE_UNAVAILABLE");
	}

	public static void showTrialLicenseDialog(Component owner) {
		show(owner, "TRIAL_TITLE", "TRIAL_UNAVAILABLE");
	}

	private static void show(Component owner, String title, String message) {
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(owner, TextDefaults.getText(PurchaseDialogs.class, message),
					TextDefaults.getText(PurchaseDialogs.class, title), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
