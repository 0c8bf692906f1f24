/*
 * Stand-in for the framework type com.lf.commons.gui.SharedAction, which is not available here.
 * An application action as a session tab (ActionControl) sees it: the tab makes it available and is
 * told when it is performed.
 */
package com.lf.commons.gui;

import javax.swing.AbstractButton;

public class SharedAction extends GuiAction {

	protected SharedAction(String name, AbstractButton[] buttons) {
		super(name, buttons);
	}

	public String getCommand() {
		return getName();
	}

	public void setAvailable(boolean available) {
		setEnabled(available);
	}

	/** @return the action of that name in the array, or null */
	public static SharedAction find(SharedAction[] actions, String name) {
		if (actions == null || name == null) return null;
		for (SharedAction a : actions)
			if (a != null && name.equals(a.getName())) return a;
		return null;
	}

	/** @return the buttons of the action of that name, an empty array if there is none */
	public static AbstractButton[] findButtons(SharedAction[] actions, String name) {
		SharedAction a = find(actions, name);
		return a != null ? a.getButtonArray() : new AbstractButton[0];
	}

	public static AbstractButton[] getButtons(SharedAction[] actions, String name) {
		return findButtons(actions, name);
	}
}
