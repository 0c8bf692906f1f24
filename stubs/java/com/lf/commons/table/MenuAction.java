/*
 * Stand-in for the framework type com.lf.commons.table.MenuAction, which is not available here.
 * A TableAction under the name BatteryEditPanel2 use(s).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import javax.swing.Icon;

public class MenuAction extends TableAction<MenuAction> {

	public MenuAction(String name) {
		super(name);
	}

	public MenuAction(String name, String tooltip, String popupText) {
		super(name, tooltip, popupText);
	}

	public MenuAction(String name, String tooltip, Icon icon, Object ruleOrEnabler, String popupText) {
		super(name, tooltip, icon, ruleOrEnabler, popupText);
	}

	public MenuAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand) {
		super(name, tooltip, icon, popupText, items, defaultCommand);
	}

	public MenuAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand,
			String enableMode) {
		super(name, tooltip, icon, popupText, items, defaultCommand, enableMode);
	}
}
