/*
 * Stand-in for the framework type com.lf.commons.gui.link.LinkValue, which is not available here.
 * A table cell value shown as a link: its text, a tool tip, what a click does (a LinkAction that gets
 * this value, or a URL: "mailto:..." or a web address) and a user object (the id the click works on).
 * Without action and URL it is a plain value. The table calls activate() on a click.
 */
package com.lf.commons.gui.link;

import java.awt.Desktop;
import java.net.URI;

import com.lf.commons.gui.renderer.LinkAction;

public class LinkValue {

	private final String text;
	private final String url;
	private final String tooltip;
	private final LinkAction action;
	private Object userObject;
	private boolean visited;

	public LinkValue(String text, String url, String tooltip) {
		this.text = text;
		this.url = url;
		this.tooltip = tooltip;
		this.action = null;
	}

	public LinkValue(String text, LinkAction action, String tooltip) {
		this.text = text;
		this.url = null;
		this.tooltip = tooltip;
		this.action = action;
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

	/** @return the user object */
	public Object getValue() {
		return userObject;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public Object getData() {
		return userObject;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/** Shown as clicked or not (the click actions reset it). */
	public void setActive(boolean active) {
		setVisited(active);
	}

	public void setHandled(boolean handled) {
		setVisited(handled);
	}

	/** Whether a click does something. */
	public boolean isActive() {
		return action != null || url != null && !url.trim().isEmpty();
	}

	/** Does what a click on the link does. */
	public void activate() {
		if (!isActive()) return;
		visited = true;
		if (action != null) {
			action.linkActivated(this);
			return;
		}
		try {
			if (url.startsWith("mailto:")) Desktop.getDesktop().mail(new URI(url));
			else Desktop.getDesktop().browse(new URI(url.contains("://") ? url : "http://" + url));
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(LinkValue.class.getName()).warning("Cannot open " + url + ": " + ex);
		}
	}

	@Override
	public String toString() {
		return text != null ? text : "";
	}
}
