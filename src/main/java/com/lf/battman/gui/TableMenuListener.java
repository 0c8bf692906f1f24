package com.lf.battman.gui;

import java.awt.Component;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Keeps the "Table" menu honest when it opens: the session tab shown fills it with its table
 * actions; with none there, only the disabled "not available" entry is shown.
 */
class TableMenuListener implements MenuListener {

	final MainWindow owner;

	TableMenuListener(MainWindow owner) {
		this.owner = owner;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		boolean tableActions = false;
		// Any visible item besides the "not available" entry counts as a table action.
		for (Component item : owner.menuTable_I18N.getMenuComponents())
			tableActions |= item != owner.menuItemNotAvailable_I18N && item.isVisible();
		// Added only when detached, so an entry already in the menu keeps its place.
		if (owner.menuItemNotAvailable_I18N.getParent() == null)
			owner.menuTable_I18N.add(owner.menuItemNotAvailable_I18N);
		owner.menuItemNotAvailable_I18N.setVisible(!tableActions);
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		// nothing to do
	}

	@Override
	public void menuCanceled(MenuEvent e) {
		// nothing to do
	}

}
