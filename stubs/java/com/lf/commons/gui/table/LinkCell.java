/*
 * Stand-in for the framework type com.lf.commons.gui.table.LinkCell, which is not available here.
 * A table cell value shown as a link: its text, a tool tip, a hidden value (the id the click works on) and
 * what a click does: run a RowCallback or LinkAction with the cell, or open a URL ("mailto:..." or a web
 * address). A null action or URL makes a plain cell. The TablePanel activates it on a click.
 */
package com.lf.commons.gui.table;

import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.renderer.LinkAction;

import java.awt.Desktop;
import java.net.URI;

public class LinkCell extends LinkValue {

	private final String text;
	private final String url;
	private final String tooltip;
	private LinkAction action;
	private RowCallback callback;
	private Object data;
	private boolean selected;

	public LinkCell(String text, String url, String tooltip) {
		super(text, url, tooltip);
		this.text = text;
		this.url = url;
		this.tooltip = tooltip;
	}

	public LinkCell(String text, LinkAction action, String tooltip) {
		this(text, (String) null, tooltip);
		this.action = action;
	}

	public LinkCell(String text, RowCallback callback, String tooltip) {
		this(text, (String) null, tooltip);
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public String getToolTip() {
		return tooltip;
	}

	public String getUrl() {
		return url;
	}

	/** Whether a click does something. */
	public boolean isActive() {
		return action != null || callback != null || (url != null && !url.isEmpty());
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public Object getValue() {
		return data;
	}

	public Object getUserObject() {
		return data;
	}

	public void setUserObject(Object data) {
		this.data = data;
	}

	public void setId(int id) {
		this.data = Integer.valueOf(id);
	}

	public Object getId() {
		return data;
	}

	/** Whether the cell is shown as clicked; the actions reset it when they are done. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setActive(boolean selected) {
		setSelected(selected);
	}

	public void setHandled(boolean selected) {
		setSelected(selected);
	}

	public void setVisited(boolean selected) {
		setSelected(selected);
	}

	/**
	 * Runs what a click on the cell does.
	 */
	public void activate() {
		selected = true;
		if (callback != null)
			callback.cellActivated(this);
		else if (action != null)
			action.linkActivated(this);
		else if (url != null && !url.isEmpty())
			open(url);
	}

	/** Opens a web address in the browser, a mailto: address in the mail program. */
	static void open(String target) {
		try {
			Desktop desktop = Desktop.getDesktop();
			if (target.startsWith("mailto:"))
				desktop.mail(new URI(target));
			else
				desktop.browse(new URI(target.contains("://") ? target : "http://" + target));
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(LinkCell.class.getName()).warning("Cannot open " + target + ": " + ex);
		}
	}

	@Override
	public String toString() {
		return text != null ? text : "";
	}
}
