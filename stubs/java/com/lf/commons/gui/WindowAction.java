/*
 * Stand-in for the framework type com.lf.commons.gui.WindowAction, which is not available here.
 * An application action as a docking window (ActionDelegate) sees it.
 */
package com.lf.commons.gui;

import javax.swing.AbstractButton;

public class WindowAction extends SharedAction {

	protected WindowAction(String name, AbstractButton[] buttons) {
		super(name, buttons);
	}

	/** @return the action of that name in the array, or null */
	public static WindowAction find(WindowAction[] actions, String name) {
		return (WindowAction) SharedAction.find(actions, name);
	}

	public static WindowAction findAction(WindowAction[] actions, String name) {
		return find(actions, name);
	}
}
