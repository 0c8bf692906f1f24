/*
 * Stand-in for the framework type com.lf.commons.docking.search.MultiViewSearchOptionsWindow, which is not available
 * here. The docking window of the search views (the file search view and the view of the shown session tab), each
 * one a tab.
 */
package com.lf.commons.docking.search;

import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

public class MultiViewSearchOptionsWindow extends TabbedWindow {

	public MultiViewSearchOptionsWindow() {
		super("Search Options", MultiViewSearchOptionsWindow.class.getResource("/com/lf/commons/resource/eyeglasses_16.png"));
	}

	/** Adds the view (once); returns its ID. */
	public String addView(DBTableSearchOptionsView view) {
		return addTab(view);
	}

	public String addView(FileSearchOptionsView view) {
		return addTab(view);
	}

	public void removeView(DBTableSearchOptionsView view) {
		removeTab(view);
	}

	public void setVisibleView(String viewID) {
		TabbedWindowTab tab = findTab(viewID);
		if (tab != null)
			setSelectedTab(tab);
	}
}
