/*
 * Stand-in for the framework type com.lf.commons.table.ToolbarAction, which is not available here.
 * A TableAction under the name WastePreventionCustom, UserCustom and MeasurementTab use(s).
 */
package com.lf.commons.table;

import com.lf.commons.gui.menu.PopupMenuItem;

import javax.swing.Icon;

public class ToolbarAction extends TableAction<ToolbarAction> {

	public ToolbarAction(String name) {
		super(name);
	}

	public ToolbarAction(String name, String tooltip, String popupText) {
		super(name, tooltip, popupText);
	}

	public ToolbarAction(String name, String tooltip, Icon icon, Object ruleOrEnabler, String popupText) {
		super(name, tooltip, icon, ruleOrEnabler, popupText);
	}

	public ToolbarAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand) {
		super(name, tooltip, icon, popupText, items, defaultCommand);
	}

	public ToolbarAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand,
			String enableMode) {
		super(name, tooltip, icon, popupText, items, defaultCommand, enableMode);
	}
}
