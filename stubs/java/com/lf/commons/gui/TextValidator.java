/*
 * Stand-in for the framework type com.lf.commons.gui.TextValidator, which is not available here.
 * Decides whether the text of a text component is valid.
 */
package com.lf.commons.gui;

import javax.swing.text.JTextComponent;

public interface TextValidator {

	boolean validate(JTextComponent component);
}
