/*
 * Stand-in for the framework type com.lf.commons.format.ValueFormatter, which is not available here.
 * Gives the text a form view shows for a component instead of the component's own value.
 * ValueProvider and ComponentTextResolver are the other names the program uses for it.
 */
package com.lf.commons.format;

import java.awt.Component;

@FunctionalInterface
public interface ValueFormatter {

	/**
	 * @param source the view or record the text is for
	 * @param row the row (record) position, or another locator of the view
	 * @param column the column position, or another locator of the view
	 * @param component the component whose text is asked for
	 */
	String format(Object source, Object row, Object column, Component component);
}
