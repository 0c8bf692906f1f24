/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseTablePanelSessionTab, which is not available here.
 * A tab of a DatabaseTabbedSession that shows one TablePanel. The session calls the tab* methods as the tab is
 * added, shown, hidden and removed; refresh reloads the table. While the tab is shown, the menu given to it (the
 * program's Table menu) holds one item per button of the table's tool bar, enabled as the button is.
 */
package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.ActionControl;
import com.lf.commons.gui.ActionDelegate;
import com.lf.commons.table.TablePanel;
import com.lf.commons.unit.ConfigurableUnit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class DatabaseTablePanelSessionTab extends JPanel implements DatabaseSessionTab, ConfigurableUnit {

	protected TablePanel tablePanel;
	protected String helpID;
	protected DatabaseTabbedSession tabbedSession;
	/** True once the table has been loaded. */
	protected boolean initialized;

	final String title;
	final String tooltip;
	final Icon icon;
	final boolean closeable;
	private final JMenu menu;
	private final List<JMenuItem> menuItems = new ArrayList<>();
	String sessionTabID;

	public DatabaseTablePanelSessionTab() {
		this(null, null, false, null, null);
	}

	/** @param menu the menu that holds the table's actions while the tab is shown, may be null */
	public DatabaseTablePanelSessionTab(String title, String tooltip, boolean closeable, Icon icon, JMenu menu) {
		super(new BorderLayout());
		this.title = title;
		this.tooltip = tooltip;
		this.closeable = closeable;
		this.icon = icon;
		this.menu = menu;
		tablePanel = new TablePanel();
		add(tablePanel, BorderLayout.CENTER);
	}

	public TablePanel getTablePanel() {
		return tablePanel;
	}

	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}

	public DatabaseTabbedSession getTabbedSession() {
		return tabbedSession;
	}

	public DatabaseConnector getConnector() {
		return tabbedSession != null ? tabbedSession.getConnector() : null;
	}

	/** The action control of this tab while it is shown, or null. */
	public Object getActiveControl() {
		return this instanceof ActionControl || this instanceof ActionDelegate ? this : null;
	}

	public void tabAdded(DatabaseTabbedSession session) {
		this.tabbedSession = session;
	}

	public void tabRemoved() {
		clearMenu();
	}

	/** Loads the table the first time the tab is about to be shown. */
	public void tabIsShowing() {
		if (!initialized)
			refresh();
	}

	public void tabBecomesShown() {
		clearMenu();
		if (menu == null)
			return;
		for (Component c : tablePanel.getToolBar().getComponents()) {
			if (!(c instanceof AbstractButton) || !c.isVisible())
				continue;
			AbstractButton b = (AbstractButton) c;
			String text = b.getText() != null && !b.getText().isEmpty() ? b.getText()
					: b.getToolTipText() != null ? b.getToolTipText() : b.getActionCommand();
			if (text == null || text.isEmpty())
				continue;
			JMenuItem item = new JMenuItem(text, b.getIcon());
			item.setEnabled(b.isEnabled());
			PropertyChangeListener enabled = e -> item.setEnabled(b.isEnabled());
			b.addPropertyChangeListener("enabled", enabled);
			item.putClientProperty(PropertyChangeListener.class, enabled);
			item.putClientProperty(AbstractButton.class, b);
			item.addActionListener(e -> b.doClick());
			menu.add(item);
			menuItems.add(item);
		}
	}

	public void tabIsHiding() {
	}

	public void tabBecomesHidden() {
		clearMenu();
	}

	private void clearMenu() {
		for (JMenuItem item : menuItems) {
			((AbstractButton) item.getClientProperty(AbstractButton.class)).removePropertyChangeListener("enabled",
					(PropertyChangeListener) item.getClientProperty(PropertyChangeListener.class));
			menu.remove(item);
		}
		menuItems.clear();
	}

	/** Reloads the table. */
	public void refresh() {
		initialized = true;
		tablePanel.reload(true);
	}
}
