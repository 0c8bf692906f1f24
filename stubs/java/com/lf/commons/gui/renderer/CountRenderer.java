/*
 * Stand-in for the framework type com.lf.commons.gui.renderer.CountRenderer, which is not available here.
 * A label renderer (see BaseTableCellRenderer) for counts, aligned right.
 */
package com.lf.commons.gui.renderer;

import com.lf.commons.table.renderer.BaseTableCellRenderer;

import javax.swing.SwingConstants;

public class CountRenderer extends BaseTableCellRenderer {

	public CountRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
