/*
 * Stand-in for the framework type com.lf.commons.gui.search.SearchableTable, which is not available here.
 * A table that can be searched through its search field.
 */
package com.lf.commons.gui.search;

public interface SearchableTable {

	SearchField getSearchField();

	/** The text searched for, "" for none. */
	String getSearchText();
}
