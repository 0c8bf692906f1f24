/*
 * Stand-in for the framework type com.lf.commons.gui.action.ActionButton, which is not available here.
 * The same button as DropDownButton (LocationTab names it so). The tabs cast the table's print button to
 * DropDownButton, MenuButton or ActionButton; an ActionButton is all three.
 */
package com.lf.commons.gui.action;

import javax.swing.Icon;

import com.lf.commons.gui.button.MenuButton;

public class ActionButton extends MenuButton {

	public ActionButton() {
		super();
	}

	public ActionButton(String text, Icon icon) {
		super(text, icon);
	}
}
