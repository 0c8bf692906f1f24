/*
 * Stand-in for the framework type com.lf.commons.gui.SearchActivator, which is not available here.
 * Activates a search field for typing: shows it and gives it the focus.
 */
package com.lf.commons.gui;

import com.lf.commons.gui.search.SearchField;

public class SearchActivator {

	public SearchActivator(SearchField field) {
		if (field == null) return;
		field.setVisible(true);
		new FocusRequester(field);
	}
}
