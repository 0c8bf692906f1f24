/*
 * Stand-in for the framework type com.lf.commons.table.renderer.BooleanIconRenderer, which is not
 * available here. Shows a yes/no column (Y, 1, true) as a check mark with the yes tool tip, a no as an
 * empty cell with the no tool tip; prints the yes/no print texts (Y/N when none is given).
 */
package com.lf.commons.table.renderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanIconRenderer extends BaseTableCellRenderer {

	private static final java.net.URL CHECK_ICON = BooleanIconRenderer.class.getResource("/com/lf/commons/resource/check_16.png");

	private final String yesTooltip;
	private final String yesPrint;
	private final String noTooltip;
	private final String noPrint;

	public BooleanIconRenderer(String yesTooltip, String yesPrint, String noTooltip, String noPrint) {
		this.yesTooltip = yesTooltip;
		this.yesPrint = yesPrint;
		this.noTooltip = noTooltip;
		this.noPrint = noPrint;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	static boolean isYes(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		String text = value != null ? String.valueOf(value).trim() : "";
		return text.equalsIgnoreCase("Y") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("true") || text.equals("1");
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean yes = isYes(value);
		setText(yes && CHECK_ICON == null ? "\u2714" : null);
		setIcon(yes && CHECK_ICON != null ? new ImageIcon(CHECK_ICON) : null);
		setToolTipText(yes ? yesTooltip : noTooltip);
		return this;
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		if (value == null)
			return "";
		return isYes(value) ? (yesPrint != null ? yesPrint : "Y") : (noPrint != null ? noPrint : "N");
	}
}
