/*
 * Stand-in for the framework type com.lf.commons.docking.options.MultiViewOptionsWindow, which is not available here.
 * The docking window of the filter views: each added view is a tab; the session tab that is shown adds its view and
 * makes it the visible one, and removes it again when it is hidden.
 */
package com.lf.commons.docking.options;

import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

public class MultiViewOptionsWindow extends TabbedWindow {

	public MultiViewOptionsWindow() {
		super("Filter", MultiViewOptionsWindow.class.getResource("/com/lf/commons/resource/funnel_16.png"));
		helpKey = "COMMONS_HELP_ID_MULTIVIEW_OPTIONS_WINDOW";
	}

	/** Adds the view (once); returns its ID. */
	public String addView(CollapsibleOptionsView view) {
		return addTab(view);
	}

	public void removeView(CollapsibleOptionsView view) {
		removeTab(view);
	}

	public void setVisibleView(String viewID) {
		TabbedWindowTab tab = findTab(viewID);
		if (tab != null)
			setSelectedTab(tab);
	}
}
