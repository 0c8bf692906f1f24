/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.ProgressRenderer, which is not available here.
 * Shows a percentage column (0..100) as a progress bar with the value as text; the tool tip is the
 * caller's pattern with %value% replaced by the value. An empty value shows an empty cell. Prints "n %".
 */
package com.lf.commons.gui.renderer;

import com.lf.commons.table.PrintTextProvider;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgressRenderer extends JProgressBar implements TableCellRenderer, PrintTextProvider {

	private String toolTipPattern;
	private final Color defaultForeground;

	public ProgressRenderer() {
		super(0, 100);
		setStringPainted(true);
		setOpaque(true);
		defaultForeground = getForeground();
	}

	public void setToolTipPattern(String pattern) {
		toolTipPattern = pattern;
	}

	public void setProgressToolTip(String pattern) {
		setToolTipPattern(pattern);
	}

	/** The percentage of a cell value, null when it has none. */
	public static Integer toPercent(Object value) {
		try {
			if (value instanceof Number)
				return (int) Math.round(((Number) value).doubleValue());
			if (value != null && !String.valueOf(value).trim().isEmpty())
				return (int) Math.round(Double.parseDouble(String.valueOf(value).trim().replace(',', '.')));
		} catch (NumberFormatException ex) {
			// no percentage
		}
		return null;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		Integer percent = toPercent(value);
		setForeground(defaultForeground);
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setValue(percent != null ? Math.max(0, Math.min(100, percent)) : 0);
		setString(percent != null ? percent + " %" : "");
		setStringPainted(percent != null);
		setToolTipText(percent != null && toolTipPattern != null ? toolTipPattern.replace("%value%", String.valueOf(percent)) : null);
		return this;
	}

	@Override
	public String getPrintText(Object value, int row, int column, Component rendererComponent) {
		Integer percent = toPercent(value);
		return percent != null ? percent + " %" : "";
	}
}
