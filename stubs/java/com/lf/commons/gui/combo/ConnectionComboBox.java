/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ConnectionComboBox, which is not available here.
 * The combo box of the database connections of a DatabaseManager (entries: BatteryItem with the
 * DatabaseConnection as key and its name as label). Choosing one makes it the manager's active
 * connection, unless an event handler vetoes the change (event EVENT_SELECT, the connection).
 */
package com.lf.commons.gui.combo;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.event.EventHandler;

public class ConnectionComboBox extends JComboBox<Object> {

	/** The event handlers get when another connection is to be chosen. */
	public static final int EVENT_SELECT = 1;

	private DatabaseManager manager;
	private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
	private boolean refreshing;
	private Object lastSelected;

	public ConnectionComboBox() {
		addActionListener(e -> selectionChanged());
	}

	private void selectionChanged() {
		if (refreshing) return;
		Object item = getSelectedItem();
		if (item == lastSelected) return;
		DatabaseConnection c = connectionOf(item);
		for (EventHandler h : handlers)
			if (!h.handleEvent(EVENT_SELECT, c)) {
				refreshing = true;
				try {
					setSelectedItem(lastSelected);
				} finally {
					refreshing = false;
				}
				return;
			}
		lastSelected = item;
		if (manager != null) manager.setActiveConnection(c);
	}

	private static DatabaseConnection connectionOf(Object item) {
		return item instanceof ComboItem && ((ComboItem) item).getValue() instanceof DatabaseConnection
				? (DatabaseConnection) ((ComboItem) item).getValue() : null;
	}

	/** The entries are built on the next refreshItems(), which the owner calls with its listeners detached. */
	public void setDatabaseManager(DatabaseManager manager) {
		this.manager = manager;
	}

	public void addEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	/** Rebuilds the entries from the manager's connections; the selected connection stays selected. */
	public void refreshItems() {
		String selected = getSelectedName();
		refreshing = true;
		try {
			removeAllItems();
			if (manager != null) {
				Vector all = manager.getAllDatabaseConnectionsVector();
				for (Object o : all) {
					DatabaseConnection c = (DatabaseConnection) o;
					addItem(new BatteryItem(c, c.getName("?")));
				}
			}
			if (selected == null && manager != null && manager.getActiveConnection() != null)
				selected = manager.getActiveConnection().getName(null);
			Object item = itemByName(selected);
			setSelectedItem(item != null ? item : getItemCount() > 0 ? getItemAt(0) : null);
		} finally {
			refreshing = false;
		}
		selectionChanged();
	}

	/**
	 * Rebuilds the entries (after new connections) keeping the selection.
	 * @return the id of the chosen connection, null if none
	 */
	public String refreshSelection() {
		refreshItems();
		DatabaseConnection c = connectionOf(getSelectedItem());
		return c != null ? c.getID(null) : null;
	}

	private Object itemByName(String name) {
		if (name == null) return null;
		for (int i = 0; i < getItemCount(); i++) {
			DatabaseConnection c = connectionOf(getItemAt(i));
			if (c != null && name.equals(c.getName(null))) return getItemAt(i);
		}
		return null;
	}

	/** Chooses the connection with that id. */
	public void selectConnection(String id) {
		if (id == null) return;
		for (int i = 0; i < getItemCount(); i++) {
			DatabaseConnection c = connectionOf(getItemAt(i));
			if (c != null && id.equals(c.getID(null))) {
				setSelectedIndex(i);
				return;
			}
		}
	}

	/** @return the name of the chosen connection, null if none */
	public String getSelectedName() {
		DatabaseConnection c = connectionOf(getSelectedItem());
		return c != null ? c.getName(null) : null;
	}

	public void setSelectedName(String name) {
		Object item = itemByName(name);
		if (item != null) setSelectedItem(item);
	}
}
