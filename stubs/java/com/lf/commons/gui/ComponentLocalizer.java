/*
 * Stand-in for the framework type com.lf.commons.gui.ComponentLocalizer, which is not available here.
 * Search in a form, as ComponentHighlighter (which does the work): localize() keeps the components whose
 * text contains the term and highlights them, restore() takes the highlight off.
 */
package com.lf.commons.gui;

import java.util.Vector;

public class ComponentLocalizer {

	private ComponentLocalizer() {
	}

	public static void localize(Vector components, String term) {
		ComponentHighlighter.highlight(components, term);
	}

	public static void restore(Vector components, String term) {
		ComponentHighlighter.unhighlight(components, term);
	}
}
