/*
 * Stand-in for the framework type com.lf.commons.gui.FocusRequester, which is not available here.
 * Gives a component the focus once the events queued now are done (after a tab change or a new
 * content has been laid out); a text field gets its text selected.
 */
package com.lf.commons.gui;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class FocusRequester implements Runnable {

	private final Component component;

	public FocusRequester(Component component) {
		this.component = component;
		if (component != null) SwingUtilities.invokeLater(this);
	}

	@Override
	public void run() {
		if (!component.isShowing()) return;
		component.requestFocusInWindow();
		if (component instanceof JTextComponent) ((JTextComponent) component).selectAll();
	}
}
