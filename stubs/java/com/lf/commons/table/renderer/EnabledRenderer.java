/*
 * Stand-in for the framework type com.lf.commons.table.renderer.EnabledRenderer, which is not available
 * here. Shows the source column of measurements: a value that matches the manual pattern (a regular
 * expression, e.g. "(MAN)") as the manual icon and tool tip, any other value as the device icon and tool
 * tip; prints the manual or device print text.
 */
package com.lf.commons.table.renderer;

import java.awt.Component;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class EnabledRenderer extends BaseTableCellRenderer {

	private final String manualTooltip;
	private final String manualPrint;
	private final String deviceTooltip;
	private final String devicePrint;
	private Icon manualIcon;
	private Icon deviceIcon;
	private Pattern manualPattern = Pattern.compile("MAN");

	public EnabledRenderer(String manualTooltip, String manualPrint, String deviceTooltip, String devicePrint) {
		this.manualTooltip = manualTooltip;
		this.manualPrint = manualPrint;
		this.deviceTooltip = deviceTooltip;
		this.devicePrint = devicePrint;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void setManualIcon(Icon icon) {
		manualIcon = icon;
	}

	public void setDeviceIcon(Icon icon) {
		deviceIcon = icon;
	}

	public void setManualPattern(String regex) {
		manualPattern = Pattern.compile(regex);
	}

	public void setManualText(String regex) {
		setManualPattern(regex);
	}

	private boolean isManual(Object value) {
		return value != null && manualPattern.matcher(String.valueOf(value)).matches();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value == null)
			return this;
		boolean manual = isManual(value);
		Icon icon = manual ? manualIcon : deviceIcon;
		setIcon(icon);
		setText(icon != null ? null : (manual ? manualPrint : devicePrint));
		setToolTipText(manual ? manualTooltip : deviceTooltip);
		return this;
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		if (value == null)
			return "";
		return isManual(value) ? manualPrint : devicePrint;
	}
}
