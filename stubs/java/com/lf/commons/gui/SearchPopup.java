/*
 * Stand-in for the framework type com.lf.commons.gui.SearchPopup, which is not available here.
 * Asks for the text to search and starts the search, as FindDialog.
 */
package com.lf.commons.gui;

import com.lf.commons.gui.search.SearchField;

public class SearchPopup {

	public SearchPopup(SearchField field) {
		new FindDialog(field);
	}
}
