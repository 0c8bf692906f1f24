/*
 * Stand-in for the framework type com.lf.commons.table.RowSelectionCheck, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel (a RowProvider).
 */
package com.lf.commons.table;

public interface RowSelectionCheck {

	boolean isValid(Object owner);
}
