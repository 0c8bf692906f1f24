/*
 * Stand-in for the framework type com.lf.commons.table.ActionDefinition, which is not available here.
 * A TableAction under the name MyBatteryTab and BatteryTab use(s).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import javax.swing.Icon;

public class ActionDefinition extends TableAction<ActionDefinition> {

	public ActionDefinition(String name) {
		super(name);
	}

	public ActionDefinition(String name, String tooltip, String popupText) {
		super(name, tooltip, popupText);
	}

	public ActionDefinition(String name, String tooltip, Icon icon, Object ruleOrEnabler, String popupText) {
		super(name, tooltip, icon, ruleOrEnabler, popupText);
	}

	public ActionDefinition(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand) {
		super(name, tooltip, icon, popupText, items, defaultCommand);
	}

	public ActionDefinition(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand,
			String enableMode) {
		super(name, tooltip, icon, popupText, items, defaultCommand, enableMode);
	}
}
