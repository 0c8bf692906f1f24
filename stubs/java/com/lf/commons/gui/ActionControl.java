/*
 * Stand-in for the framework type com.lf.commons.gui.ActionControl, which is not available here.
 * A session tab that takes over the application's shared actions while it is the active one.
 */
package com.lf.commons.gui;

public interface ActionControl {

	ActionControl getActionDelegate();

	/** Names of the actions this tab handles. */
	String[] getSupportedActions();

	SharedAction[] getSharedActions();

	/** The tab became active: it gets the supported actions (all disabled) and makes them available. */
	void startControl(SharedAction[] actions);

	void stopControl();

	/** A supported, available action was performed. */
	void processAction(SharedAction action);
}
