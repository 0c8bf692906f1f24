/*
 * Stand-in for the framework type com.lf.commons.table.renderer.RowStateRenderer, which is not available
 * here. Shows the row state column (A active, I inactive, D in the trash) as a coloured mark with the
 * state's name as tool tip; prints the name.
 */
package com.lf.commons.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RowStateRenderer extends BaseTableCellRenderer {

	public RowStateRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/** The name of a row state, the value itself for an unknown one. */
	public static String getStateText(String state) {
		if ("A".equals(state))
			return "Active";
		if ("I".equals(state))
			return "Inactive";
		if ("D".equals(state))
			return "Deleted";
		return String.valueOf(state);
	}

	static Color getStateColor(String state) {
		if ("A".equals(state))
			return new Color(40, 160, 40);
		if ("I".equals(state))
			return new Color(230, 170, 0);
		if ("D".equals(state))
			return new Color(200, 40, 40);
		return null;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String state = value != null ? String.valueOf(value) : null;
		Color color = getStateColor(state);
		setText(color != null ? null : toText(value));
		setIcon(color != null ? new StateIcon(color) : null);
		setToolTipText(state != null ? getStateText(state) : null);
		return this;
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		return value != null ? getStateText(String.valueOf(value)) : "";
	}

	private static final class StateIcon implements Icon {
		private final Color color;

		StateIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			g2.fillOval(x + 2, y + 2, 10, 10);
			g2.setColor(color.darker());
			g2.drawOval(x + 2, y + 2, 10, 10);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return 14;
		}

		@Override
		public int getIconHeight() {
			return 14;
		}
	}
}
