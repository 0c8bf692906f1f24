/*
 * Stand-in for the framework type com.lf.commons.gui.SearchDialog, which is not available here.
 * Asks for the text to search in the table and starts the search, as FindDialog.
 */
package com.lf.commons.gui;

import com.lf.commons.gui.search.SearchableTable;

public class SearchDialog {

	public SearchDialog(SearchableTable table) {
		if (table != null) new FindDialog(table.getSearchField());
	}
}
