/*
 * Stand-in for the framework type com.lf.commons.table.EnableCondition, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel.
 */
package com.lf.commons.table;

@FunctionalInterface
public interface EnableCondition {

	boolean isMet(Object reference);
}
