/*
 * Stand-in for the framework type com.lf.commons.table.SelectionCondition, which is not available here.
 * Decides whether a table action is enabled; gets the TablePanel (a DataTablePanel).
 */
package com.lf.commons.table;

import java.awt.Component;

public interface SelectionCondition {

	boolean ok(Component component);
}
