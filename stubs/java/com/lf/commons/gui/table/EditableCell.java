/*
 * Stand-in for the framework type com.lf.commons.gui.table.EditableCell, which is not available here.
 * A LinkCell whose click (in an editable TablePanel) runs a CellEditHandler with the cell, e.g. to edit the
 * record the cell's user object names.
 */
package com.lf.commons.gui.table;

public class EditableCell extends LinkCell {

	private CellEditHandler handler;
	private boolean editing;

	public EditableCell(String text, String url, String tooltip) {
		super(text, url, tooltip);
	}

	public EditableCell(String text, CellEditHandler handler, String tooltip) {
		super(text, (String) null, tooltip);
		this.handler = handler;
	}

	@Override
	public boolean isActive() {
		return handler != null || super.isActive();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isEditing() {
		return editing;
	}

	@Override
	public void activate() {
		if (handler == null) {
			super.activate();
			return;
		}
		editing = true;
		handler.editCell(this);
	}
}
