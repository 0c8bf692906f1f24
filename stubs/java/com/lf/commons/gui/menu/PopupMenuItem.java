/*
 * Stand-in for the framework type com.lf.commons.gui.menu.PopupMenuItem, which is not available here.
 * An entry of a drop-down or popup menu: text, command, icon, and a check whether it is enabled for a
 * component. toMenuItem() makes the Swing menu item, which hands its command to the listener.
 */
package com.lf.commons.gui.menu;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import com.lf.commons.event.CommandHandler;

public class PopupMenuItem {

	private final String text;
	private final String command;
	private final Icon icon;
	private final CommandHandler handler;
	private final Component component;

	/**
	 * @param handler tells whether the entry is enabled for the component (null: always)
	 */
	public PopupMenuItem(String text, String command, Icon icon, CommandHandler handler, Component component) {
		this.text = text;
		this.command = command;
		this.icon = icon;
		this.handler = handler;
		this.component = component;
	}

	public String getText() {
		return text;
	}

	public String getCommand() {
		return command;
	}

	public Icon getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return handler == null || handler.isActive(component);
	}

	public JMenuItem toMenuItem(ActionListener listener) {
		JMenuItem item = new JMenuItem(text, icon);
		item.setActionCommand(command);
		item.setEnabled(isEnabled());
		if (listener != null) item.addActionListener(listener);
		return item;
	}
}
