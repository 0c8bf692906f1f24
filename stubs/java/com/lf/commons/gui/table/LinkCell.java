/*
 * Stand-in for the framework type com.lf.commons.gui.table.LinkCell, which is not available here.
 * A table cell value shown as a link: its text, a tool tip, a hidden value (the id the click works on) and
 * what a click does: run a RowCallback or LinkAction with the cell, or open a URL ("mailto:..." or a web
 * address). A null action or URL makes a plain cell. The TablePanel activates it on a click.
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.renderer.LinkAction;

public class LinkCell extends LinkValue {

	private RowCallback callback;

	public LinkCell(String text, String url, String tooltip) {
		super(text, url, tooltip);
	}

	public LinkCell(String text, LinkAction action, String tooltip) {
		super(text, action, tooltip);
	}

	public LinkCell(String text, RowCallback callback, String tooltip) {
		super(text, (String) null, tooltip);
		this.callback = callback;
	}

	/** Whether a click does something. */
	@Override
	public boolean isActive() {
		return callback != null || super.isActive();
	}

	public void setData(Object data) {
		setUserObject(data);
	}

	public void setId(int id) {
		setUserObject(Integer.valueOf(id));
	}

	public Object getId() {
		return getUserObject();
	}

	/** Whether the cell is shown as clicked; the actions reset it when they are done. */
	public void setSelected(boolean selected) {
		setVisited(selected);
	}

	/** Runs what a click on the cell does: the RowCallback with the cell, else what the LinkValue does. */
	@Override
	public void activate() {
		if (callback == null) {
			super.activate();
			return;
		}
		setVisited(true);
		callback.cellActivated(this);
	}
}
