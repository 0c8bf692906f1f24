/*
 * Stand-in for the framework type com.lf.commons.gui.DelayedFocus, which is not available here.
 * Gives a component the focus later, as FocusRequester.
 */
package com.lf.commons.gui;

import javax.swing.JComponent;

public class DelayedFocus extends FocusRequester {

	public DelayedFocus(JComponent component) {
		super(component);
	}
}
