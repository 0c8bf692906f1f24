/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkCellRenderer, which is not available here.
 * A LinkRenderer that draws the link of an inactive row (as the condition says) as plain grey text.
 */
package com.lf.commons.gui.link;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import com.lf.commons.gui.renderer.CellPredicate;

public class LinkCellRenderer extends LinkRenderer {

	private CellPredicate inactive;

	public void setInactiveCondition(CellPredicate inactive) {
		this.inactive = inactive;
	}

	private boolean isInactive(JTable table, int row, int column) {
		try {
			return inactive != null && inactive.test(table, table.convertRowIndexToModel(row), column);
		} catch (RuntimeException ex) {
			return false;
		}
	}

	@Override
	protected boolean isLinkShown(JTable table, int row, int column) {
		return !isInactive(table, row, column);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && isInactive(table, row, column)) setForeground(Color.GRAY);
		return this;
	}
}
