/*
 * Stand-in for the framework type com.lf.commons.gui.ActionManager, which is not available here.
 * Holds the application's shared actions and hands them to the active window or session tab:
 * the docking manager calls setActiveControl when the active window or session tab changes.
 */
package com.lf.commons.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionManager {

	private final Map<String, UIAction> actions = new LinkedHashMap<>();
	private Object delegate;
	private String[] supported = new String[0];

	public synchronized void addAction(UIAction action) {
		if (action == null) return;
		UIAction old = actions.put(action.getId(), action);
		if (old != null) detach(old);
		action.manager = this;
		action.bind();
		action.setEnabled(false);
		if (delegate != null) activate(delegate, supported);
	}

	public synchronized void removeAction(String id) {
		UIAction old = actions.remove(id);
		if (old != null) detach(old);
	}

	private void detach(UIAction a) {
		a.unbind();
		a.manager = null;
		a.setEnabled(false);
	}

	/** @return the action with that id, or null */
	public synchronized GuiAction getAction(String id) {
		return actions.get(id);
	}


	/**
	 * Makes an ActionControl (session tab) or ActionDelegate (window) the receiver of the actions it
	 * supports; the previous receiver is stopped and every action disabled first. null stops control.
	 */
	public synchronized void activate(Object newDelegate, String[] supportedActions) {
		Object old = delegate;
		delegate = null;
		if (old instanceof ActionControl) ((ActionControl) old).stopControl();
		else if (old instanceof ActionDelegate) ((ActionDelegate) old).stopControl();
		for (UIAction a : actions.values())
			a.setEnabled(false);
		supported = supportedActions != null ? supportedActions : new String[0];
		if (newDelegate == null) return;
		List<UIAction> list = new ArrayList<>();
		for (String name : supported) {
			UIAction a = actions.get(name);
			if (a != null) list.add(a);
		}
		delegate = newDelegate;
		if (newDelegate instanceof ActionControl)
			((ActionControl) newDelegate).startControl(list.toArray(new SharedAction[0]));
		else if (newDelegate instanceof ActionDelegate)
			((ActionDelegate) newDelegate).startControl(list.toArray(new WindowAction[0]));
	}

	/** Hands the actions to a session tab (ActionControl) or window (ActionDelegate); null: to nobody. */
	public void setActiveControl(Object control) {
		String[] names = control instanceof ActionControl ? ((ActionControl) control).getSupportedActions()
				: control instanceof ActionDelegate ? ((ActionDelegate) control).getSupportedActions() : null;
		activate(control, names);
	}

	/** @return the window or tab that receives the actions now, or null */
	public synchronized Object getActiveDelegate() {
		return delegate;
	}

	void dispatch(GuiAction action) {
		Object d;
		synchronized (this) {
			d = delegate;
			boolean ok = false;
			for (String s : supported)
				ok |= s.equals(action.getName());
			if (!ok) return;
		}
		if (d instanceof ActionControl) ((ActionControl) d).processAction((SharedAction) action);
		else if (d instanceof ActionDelegate) ((ActionDelegate) d).processAction((WindowAction) action);
	}
}
