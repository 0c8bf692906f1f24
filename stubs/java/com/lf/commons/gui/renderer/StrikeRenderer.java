/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.StrikeRenderer, which is not available here.
 * A label renderer (see BaseTableCellRenderer) that strikes a cell through when its StrikeProvider says so.
 */
package com.lf.commons.gui.renderer;

import com.lf.commons.table.renderer.BaseTableCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

public class StrikeRenderer extends BaseTableCellRenderer {

	private StrikeProvider condition;

	public void setStrikeProvider(StrikeProvider condition) {
		this.condition = condition;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (condition != null && condition.displayStrike(table, row, column))
			strike(this);
		return this;
	}
}
