/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.FindWindow, which is not available here.
 * The docking window that shows the results of file searches, one tab per search.
 */
package com.lf.commons.docking.tabbed;

import java.util.function.Predicate;

public class FindWindow extends TabbedWindow {

	public FindWindow() {
		super("Find", FindWindow.class.getResource("/com/lf/commons/resource/eyeglasses_16.png"));
		helpKey = "COMMONS_HELP_ID_FIND_WINDOW";
	}

	/** Tells the listener about the tabs the filter accepts only. */
	public void addTabListener(TabListener listener, Predicate<TabbedWindowTab> filter) {
		addTabListener(new TabListener() {
			public void tabAdded(TabbedWindow window, String tabID, TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabAdded(window, tabID, tab);
			}

			public void tabBecomesRemoved(TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabBecomesRemoved(tab);
			}

			public void tabRemoved(TabbedWindow window, String tabID, TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabRemoved(window, tabID, tab);
			}

			public void tabIsShowing(TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabIsShowing(tab);
			}

			public void tabBecomesShown(TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabBecomesShown(tab);
			}

			public void tabIsHiding(TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabIsHiding(tab);
			}

			public void tabBecomesHidden(TabbedWindowTab tab) {
				if (filter.test(tab))
					listener.tabBecomesHidden(tab);
			}
		});
	}
}
