/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.CellPredicate, which is not available here.
 * A condition on a table cell: gets the table and the cell's view row and column.
 */
package com.lf.commons.gui.renderer;

import java.awt.Component;

@FunctionalInterface
public interface CellPredicate {

	boolean test(Component table, int row, int column);
}
