/*
 * Stand-in for the framework type com.lf.commons.gui.ActionEntry, which is not available here.
 * The same thing as SharedAction under another name (LocationTab); the actions handed to a session tab
 * are SharedActions, so LocationTab's ActionControl methods need SharedAction.
 */
package com.lf.commons.gui;

import javax.swing.AbstractButton;

public class ActionEntry extends SharedAction {

	protected ActionEntry(String name, AbstractButton[] buttons) {
		super(name, buttons);
	}
}
