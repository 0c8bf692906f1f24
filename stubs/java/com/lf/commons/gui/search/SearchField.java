/*
 * Stand-in for the framework type com.lf.commons.gui.search.SearchField, which is not available here.
 */
package com.lf.commons.gui.search;

public class SearchField {
}
