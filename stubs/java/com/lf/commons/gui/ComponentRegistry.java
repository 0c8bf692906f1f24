/*
 * Stand-in for the framework type com.lf.commons.gui.ComponentRegistry, which is not available here.
 * Search in a form, as ComponentHighlighter (which does the work): register() keeps the components whose
 * text contains the term and highlights them, unregister() takes the highlight off.
 */
package com.lf.commons.gui;

import java.util.Vector;

public class ComponentRegistry {

	private ComponentRegistry() {
	}

	public static void register(Vector components, String term) {
		ComponentHighlighter.highlight(components, term);
	}

	public static void unregister(Vector components, String term) {
		ComponentHighlighter.unhighlight(components, term);
	}
}
