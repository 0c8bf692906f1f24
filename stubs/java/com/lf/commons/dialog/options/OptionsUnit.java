/*
 * Stand-in for the framework type com.lf.commons.dialog.options.OptionsUnit, which is not available here.
 * One page of the options dialog: its texts and icons, its component, search in it, input state and the
 * notifications the dialog sends while it adds, shows and hides the page.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.dialog.OptionsDialog;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface OptionsUnit {

	/** Name of the page in the tree. */
	String getText();

	/** Line describing the page, shown above it. */
	String getTitle();

	ImageIcon getBigIcon();

	ImageIcon getSmallIcon();

	Component getComponent();

	/** Highlights the matches of the regular expression and returns their number. */
	int find(String regex);

	void resetSearch(String sequence);

	/** True if storeUnit must run when the dialog is confirmed. */
	boolean isModified();

	boolean isInputValid();

	void unitAdded(OptionsDialog parent, String path);

	void unitRemoved(OptionsDialog parent, String path);

	void unitBecomesShown();

	void unitBecomesHidden();

	void unitIsShowing();

	void unitIsHiding();
}
