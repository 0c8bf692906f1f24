/*
 * Stand-in for the framework type com.lf.commons.wizard.WizardPage, which is not available here.
 * One page of a WizardDialog. The dialog calls pageAdded once, and pageIsShowing / pageBecomesShown and
 * pageIsHiding / pageBecomesHidden as the user moves between the pages; getNextPage decides where Next goes.
 */
package com.lf.commons.wizard;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface WizardPage {

	/** The short title, shown in the overview. */
	String getTitle();

	/** The text shown above the page. */
	String getOverviewText();

	ImageIcon getIcon();

	Component getComponent();

	void pageAdded(WizardDialog wizard);

	void pageIsShowing();

	void pageBecomesShown();

	void pageIsHiding();

	void pageBecomesHidden();

	/** The page Next leads to now, null if this is the last one. */
	WizardPage getNextPage();

	/** All the pages Next may lead to, null if none. */
	WizardPage[] getPossibleNextPages();
}
