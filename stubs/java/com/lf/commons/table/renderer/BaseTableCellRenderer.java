/*
 * Stand-in for the framework type com.lf.commons.table.renderer.BaseTableCellRenderer, which is not
 * available here. The label renderer of TablePanel columns: shows the value as text (dates as
 * yyyy-MM-dd HH:mm:ss, links by their text and in link colour), strikes through the rows whose row state
 * is I (inactive) and greys the rows in state D (trash). Its print text is the shown text.
 */
package com.lf.commons.table.renderer;

import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.table.LinkCell;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.TableComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BaseTableCellRenderer extends DefaultTableCellRenderer implements PrintTextProvider {

	public static final Color LINK_COLOR = new Color(0, 70, 200);

	/**
	 * The cell being rendered, as renderer callbacks get it.
	 */
	public static final class Cell {
		public final JTable table;
		public final Object value;
		public final int row;
		public final int column;

		public Cell(JTable table, Object value, int row, int column) {
			this.table = table;
			this.value = value;
			this.row = row;
			this.column = column;
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setForeground(null);
		setBackground(null);
		setIcon(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setToolTipText(value instanceof LinkCell ? ((LinkCell) value).getToolTip() : null);
		if (value instanceof LinkValue && !isSelected && (!(value instanceof LinkCell) || ((LinkCell) value).isActive()))
			super.setForeground(LINK_COLOR);
		styleRow(this, table, row, isSelected);
		return this;
	}

	@Override
	protected void setValue(Object value) {
		setText(toText(value));
	}

	/**
	 * Strikes through a row in state I and greys a row in state D.
	 */
	public static void styleRow(Component renderer, JTable table, int row, boolean isSelected) {
		String state = table instanceof TableComponent ? ((TableComponent) table).getRowStateAt(row) : null;
		if ("I".equals(state))
			strike(renderer);
		else if ("D".equals(state) && !isSelected)
			renderer.setForeground(Color.GRAY);
	}

	public static void strike(Component renderer) {
		Font font = renderer.getFont();
		if (font != null)
			renderer.setFont(font.deriveFont(Map.of(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON)));
	}

	/**
	 * The text a cell value shows and prints as.
	 */
	public static String toText(Object value) {
		if (value == null)
			return "";
		if (value instanceof java.sql.Date)
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
		if (value instanceof Date)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return String.valueOf(value);
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		return toText(value);
	}
}
