/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabListener, which is not available here.
 * Told by a TabbedWindow when a tab is added, removed, shown and hidden.
 */
package com.lf.commons.docking.tabbed;

public interface TabListener {

	void tabAdded(TabbedWindow window, String tabID, TabbedWindowTab tab);

	/** Before the tab leaves the window. */
	void tabBecomesRemoved(TabbedWindowTab tab);

	/** After the tab has left the window. */
	void tabRemoved(TabbedWindow window, String tabID, TabbedWindowTab tab);

	/** Before the tab becomes the shown one. */
	void tabIsShowing(TabbedWindowTab tab);

	void tabBecomesShown(TabbedWindowTab tab);

	/** Before the tab stops being the shown one. */
	void tabIsHiding(TabbedWindowTab tab);

	void tabBecomesHidden(TabbedWindowTab tab);
}
