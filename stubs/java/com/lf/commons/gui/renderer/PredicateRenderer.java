/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.PredicateRenderer, which is not available here.
 * A label renderer (see BaseTableCellRenderer) that shows a cell in the given background and foreground
 * colours when the caller's predicate holds.
 */
package com.lf.commons.gui.renderer;

import com.lf.commons.table.renderer.BaseTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public class PredicateRenderer extends BaseTableCellRenderer {

	private final CellPredicate predicate;
	private final Color background;
	private final Color foreground;

	public PredicateRenderer(CellPredicate predicate, Color background, Color foreground) {
		this.predicate = predicate;
		this.background = background;
		this.foreground = foreground;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected && predicate != null && predicate.test(table, row, column)) {
			if (background != null)
				setBackground(background);
			if (foreground != null)
				setForeground(foreground);
		}
		return this;
	}
}
