/*
 * Stand-in for the framework type com.lf.commons.gui.UIAction, which is not available here.
 * The application's shared actions (Edit and window menu items with their tool bar buttons), created by
 * name; the ActionManager hands them to the window or session tab that has the focus.
 */
package com.lf.commons.gui;

import javax.swing.AbstractButton;

public class UIAction extends WindowAction {

	private UIAction(String name, AbstractButton[] buttons) {
		super(name, buttons);
	}

	/** The id is the action's name. */
	public String getId() {
		return getName();
	}

	public static UIAction cut(AbstractButton[] buttons) {
		return new UIAction("Cut", buttons);
	}

	public static UIAction copy(AbstractButton[] buttons) {
		return new UIAction("Copy", buttons);
	}

	public static UIAction paste(AbstractButton[] buttons) {
		return new UIAction("Paste", buttons);
	}

	public static UIAction delete(AbstractButton[] buttons) {
		return new UIAction("Delete", buttons);
	}

	public static UIAction find(AbstractButton[] buttons) {
		return new UIAction("Find", buttons);
	}

	public static UIAction refresh(AbstractButton[] buttons) {
		return new UIAction("Refresh", buttons);
	}

	public static UIAction help(AbstractButton[] buttons) {
		return new UIAction("Help", buttons);
	}

	public static UIAction connect(AbstractButton[] buttons) {
		return new UIAction("DB Connect", buttons);
	}

	public static UIAction disconnect(AbstractButton[] buttons) {
		return new UIAction("DB Disconnect", buttons);
	}

	public static UIAction print(AbstractButton[] buttons) {
		return new UIAction("Print", buttons);
	}

	public static UIAction closeTab(AbstractButton[] buttons) {
		return new UIAction("Close Tab", buttons);
	}

	public static UIAction rename(AbstractButton[] buttons) {
		return new UIAction("Rename", buttons);
	}

	public static UIAction hideWindow(AbstractButton[] buttons) {
		return new UIAction("Hide Window", buttons);
	}

	public static UIAction vfsConnect(AbstractButton[] buttons) {
		return new UIAction("VFS Connect", buttons);
	}

	public static UIAction vfsDisconnect(AbstractButton[] buttons) {
		return new UIAction("VFS Disconnect", buttons);
	}

	public static UIAction save(AbstractButton[] buttons) {
		return new UIAction("Save", buttons);
	}

	public static UIAction saveAs(AbstractButton[] buttons) {
		return new UIAction("Save As", buttons);
	}

	public static UIAction saveAsUrl(AbstractButton[] buttons) {
		return new UIAction("Save As URL", buttons);
	}
}
