/*
 * Stand-in for the framework type com.lf.commons.gui.cell.ConditionalRenderer, which is not available here.
 * A label renderer (see BaseTableCellRenderer) that strikes a cell through when the caller's condition
 * holds (e.g. the record the cell names is inactive).
 */
package com.lf.commons.gui.cell;

import com.lf.commons.gui.renderer.CellPredicate;
import com.lf.commons.table.renderer.BaseTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class ConditionalRenderer extends BaseTableCellRenderer {

	private CellPredicate condition;

	public void setCondition(CellPredicate condition) {
		this.condition = condition;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (condition != null && condition.test(table, row, column))
			strike(this);
		return this;
	}
}
