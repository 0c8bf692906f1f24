/*
 * Stand-in for the framework type com.lf.commons.gui.ComponentSelector, which is not available here.
 * Search in a form, as ComponentHighlighter (which does the work): select() keeps the components whose
 * text contains the term and highlights them, release() takes the highlight off.
 */
package com.lf.commons.gui;

import java.util.Vector;

public class ComponentSelector {

	private ComponentSelector() {
	}

	public static void select(Vector components, String term) {
		ComponentHighlighter.highlight(components, term);
	}

	public static void release(Vector components, String term) {
		ComponentHighlighter.unhighlight(components, term);
	}
}
