/*
 * Stand-in for the framework type com.lf.commons.gui.SearchUtils, which is not available here.
 * Search in a form, as ComponentHighlighter (which does the work): highlight() keeps the components whose
 * text contains the term and highlights them, removeHighlights() takes the highlight off.
 */
package com.lf.commons.gui;

import java.util.Vector;

public class SearchUtils {

	private SearchUtils() {
	}

	public static void highlight(Vector components, String term) {
		ComponentHighlighter.highlight(components, term);
	}

	public static void removeHighlights(Vector components, String term) {
		ComponentHighlighter.unhighlight(components, term);
	}
}
