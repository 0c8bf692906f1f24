/*
 * Stand-in for the framework type com.lf.commons.help.HelpBrowser, which is not available here.
 * The help window as the program drives it.
 */
package com.lf.commons.help;

import java.awt.Window;

public interface HelpBrowser {

	Window getWindow();

	boolean isDisplayed();

	void setDisplayed(boolean displayed);

	/** Shows the page of the help map id. */
	void setCurrentID(String id);

	/** Selects the entry of the help map id in the navigator. */
	void selectEntry(String id);

	/** Shows the navigator of that index (table of contents, index, search). */
	void setViewIndex(int index);
}
