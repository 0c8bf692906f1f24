/*
 * Stand-in for the framework type com.lf.commons.gui.table.ProgressCellRenderer, which is not available here.
 * The progress bar renderer (see gui.renderer.ProgressRenderer) with a row check the caller runs for each
 * cell after the bar is set up, to recolour it or extend its tool tip; a check that returns false leaves
 * the bar in its default colour and tool tip.
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.renderer.ProgressRenderer;
import com.lf.commons.table.renderer.BaseTableCellRenderer.Cell;

import java.awt.Color;
import java.awt.Component;
import java.util.function.Predicate;

import javax.swing.JProgressBar;
import javax.swing.JTable;

public class ProgressCellRenderer extends ProgressRenderer {

	private Predicate<Cell> rowCheck;

	public void setTooltipTemplate(String pattern) {
		setToolTipPattern(pattern);
	}

	public void setRowCheck(Predicate<Cell> rowCheck) {
		this.rowCheck = rowCheck;
	}

	public JProgressBar getProgressBar() {
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (rowCheck != null && toPercent(value) != null) {
			Color foreground = getForeground();
			String tooltip = getToolTipText();
			if (!rowCheck.test(new Cell(table, value, row, column))) {
				setForeground(foreground);
				setToolTipText(tooltip);
			}
		}
		return this;
	}
}
