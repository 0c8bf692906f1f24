/*
 * Stand-in for the framework type com.lf.commons.gui.table.HighlightRenderer, which is not available here.
 * A label renderer (see BaseTableCellRenderer) that highlights a cell's background when the caller's
 * condition holds (e.g. the referenced record is inactive).
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.renderer.CellPredicate;
import com.lf.commons.table.renderer.BaseTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class HighlightRenderer extends BaseTableCellRenderer {

	public static final Color HIGHLIGHT = new Color(255, 220, 150);

	private CellPredicate condition;

	public void setHighlightCheck(CellPredicate condition) {
		this.condition = condition;
	}

	public void setHighlightCondition(CellPredicate condition) {
		setHighlightCheck(condition);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && condition != null && condition.test(table, row, column))
			setBackground(HIGHLIGHT);
		return this;
	}
}
