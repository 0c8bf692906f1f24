/*
 * Stand-in for the framework type com.lf.commons.gui.GuiAction, which is not available here.
 * An application action with a name (its command) and the buttons that trigger it (a menu item and its
 * tool bar button); the buttons follow its enabled state. perform() does what a click does.
 */
package com.lf.commons.gui;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

public class GuiAction {

	private final String name;
	private final AbstractButton[] buttons;
	// a click comes from an enabled button: tabs also enable the buttons themselves (MyBatteryTab.updateActions)
	private final ActionListener clickListener = e -> {
		ActionManager m = this.manager;
		if (m != null) m.dispatch(this);
	};
	private volatile boolean enabled;
	ActionManager manager;

	protected GuiAction(String name, AbstractButton[] buttons) {
		this.name = name;
		int n = 0;
		for (AbstractButton b : buttons != null ? buttons : new AbstractButton[0])
			if (b != null) n++;
		this.buttons = new AbstractButton[n];
		n = 0;
		for (AbstractButton b : buttons != null ? buttons : new AbstractButton[0])
			if (b != null) this.buttons[n++] = b;
		setEnabled(false);
	}

	public String getName() {
		return name;
	}

	public AbstractButton[] getButtonArray() {
		return buttons.clone();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		StatusBar.edt(() -> {
			for (AbstractButton b : buttons)
				b.setEnabled(enabled);
		});
	}

	/** Does what a click on one of its buttons does: hands the action to the window that controls it. */
	public void perform() {
		ActionManager m = manager;
		if (m != null && enabled) m.dispatch(this);
	}

	void bind() {
		for (AbstractButton b : buttons) {
			b.removeActionListener(clickListener);
			b.addActionListener(clickListener);
		}
	}

	void unbind() {
		for (AbstractButton b : buttons)
			b.removeActionListener(clickListener);
	}

	@Override
	public String toString() {
		return name;
	}
}
