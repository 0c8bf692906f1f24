/*
 * Stand-in for the framework type com.lf.commons.gui.button.MenuButton, which is not available here.
 * The same button as DropDownButton (MeasurementTab names it so).
 */
package com.lf.commons.gui.button;

import javax.swing.Icon;

public class MenuButton extends DropDownButton {

	public MenuButton() {
		super();
	}

	public MenuButton(String text, Icon icon) {
		super(text, icon);
	}
}
