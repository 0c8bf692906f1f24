/*
 * Stand-in for the framework type com.lf.commons.gui.FieldFilter, which is not available here.
 * Lets a text field take decimal numbers only (digits, sign, decimal separators).
 */
package com.lf.commons.gui;

import javax.swing.JTextField;

public class FieldFilter {

	public FieldFilter(JTextField field) {
		BalloonTips.setDecimalInput(field, true);
	}
}
