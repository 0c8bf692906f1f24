/*
 * Stand-in for the framework type com.lf.commons.gui.cell.CellButton, which is not available here.
 * A table cell value shown as a button-like link whose click runs a CellAction with the cell (which
 * reads the id kept in the cell's data).
 */
package com.lf.commons.gui.cell;

import com.lf.commons.gui.table.LinkCell;

public class CellButton extends LinkCell {

	private final CellAction cellAction;

	public CellButton(String text, CellAction action, String tooltip) {
		super(text, (String) null, tooltip);
		this.cellAction = action;
	}

	@Override
	public boolean isActive() {
		return cellAction != null;
	}

	@Override
	public void activate() {
		if (cellAction != null) {
			setSelected(true);
			cellAction.cellActivated(this);
		}
	}
}
