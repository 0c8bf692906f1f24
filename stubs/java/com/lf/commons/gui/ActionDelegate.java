/*
 * Stand-in for the framework type com.lf.commons.gui.ActionDelegate, which is not available here.
 * A docking window that takes over the application's shared actions while it is the active one.
 */
package com.lf.commons.gui;

public interface ActionDelegate {

	/** Names of the actions this window handles. */
	String[] getSupportedActions();

	/** The window became active: it gets its supported actions (all disabled) and enables them. */
	void startControl(WindowAction[] actions);

	void stopControl();

	/** A supported, enabled action was performed. */
	void processAction(WindowAction action);
}
