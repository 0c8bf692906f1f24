/*
 * Stand-in for the framework type com.lf.commons.table.EnableCheck, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel.
 */
package com.lf.commons.table;

@FunctionalInterface
public interface EnableCheck {

	boolean check(Object table);
}
