/*
 * Stand-in for the framework type com.lf.commons.gui.menu.PopupSubMenu, which is not available here.
 * A sub menu entry holding further entries.
 */
package com.lf.commons.gui.menu;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PopupSubMenu extends PopupMenuItem {

	private PopupMenuItem[] items = new PopupMenuItem[0];

	public PopupSubMenu(String text) {
		super(text, null, null, null, null);
	}

	public void setItems(PopupMenuItem[] items) {
		this.items = items != null ? items.clone() : new PopupMenuItem[0];
	}

	public PopupMenuItem[] getItems() {
		return items.clone();
	}

	@Override
	public JMenuItem toMenuItem(ActionListener listener) {
		JMenu menu = new JMenu(getText());
		for (PopupMenuItem item : items)
			if (item != null) menu.add(item.toMenuItem(listener));
		menu.setEnabled(menu.getItemCount() > 0);
		return menu;
	}
}
