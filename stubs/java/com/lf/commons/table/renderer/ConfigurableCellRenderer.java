/*
 * Stand-in for the framework type com.lf.commons.table.renderer.ConfigurableCellRenderer, which is not
 * available here. A label renderer that a caller's configurator sets up for each cell (text, icon, tool
 * tip); when the configurator returns false the value is shown as text. The print converter gives the
 * printed text.
 */
package com.lf.commons.table.renderer;

import java.awt.Component;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTable;

public class ConfigurableCellRenderer extends BaseTableCellRenderer {

	private Predicate<Cell> configurator;
	private Function<Object, String> printConverter;

	public void setConfigurator(Predicate<Cell> configurator) {
		this.configurator = configurator;
	}

	public void setPrintConverter(Function<Object, String> printConverter) {
		this.printConverter = printConverter;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (configurator != null && !configurator.test(new Cell(table, value, row, column))) {
			setIcon(null);
			setText(toText(value));
			setToolTipText(null);
		}
		return this;
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		return printConverter != null ? printConverter.apply(value) : toText(value);
	}
}
