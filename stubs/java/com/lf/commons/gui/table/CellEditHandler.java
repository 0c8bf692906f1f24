/*
 * Stand-in for the framework type com.lf.commons.gui.table.CellEditHandler, which is not available here.
 * What an EditableCell runs when it is clicked (in an editable table); it gets the clicked cell.
 */
package com.lf.commons.gui.table;

@FunctionalInterface
public interface CellEditHandler {

	void editCell(EditableCell cell);
}
