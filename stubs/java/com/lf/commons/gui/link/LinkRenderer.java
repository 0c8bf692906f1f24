/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkRenderer, which is not available here.
 * Renders LinkValue cells as links: link colour and underlined while active.
 */
package com.lf.commons.gui.link;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JTable;

import com.lf.commons.table.renderer.BaseTableCellRenderer;

public class LinkRenderer extends BaseTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setFont(table.getFont());
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof LinkValue) {
			LinkValue link = (LinkValue) value;
			setToolTipText(link.getToolTip());
			if (link.isActive() && isLinkShown(table, row, column)) {
				Font f = getFont();
				setFont(f.deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
				if (!isSelected) setForeground(LINK_COLOR);
			} else if (!isSelected) setForeground(table.getForeground());
		}
		return this;
	}

	/** Whether the cell is drawn as a link. */
	protected boolean isLinkShown(JTable table, int row, int column) {
		return true;
	}
}
