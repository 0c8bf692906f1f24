/*
 * Stand-in for the framework type com.lf.commons.gui.search.SearchableTable, which is not available here.
 */
package com.lf.commons.gui.search;

public class SearchableTable {
}
