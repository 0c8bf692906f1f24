/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseTabbedSession, which is not available here.
 * The tab of one database session in a DatabaseSessionWindow: it holds the session's DatabaseTablePanelSessionTabs in
 * a JTabbedPane and tells them when they are added, shown, hidden and removed. With its change listener active it
 * checks the connector's connection every few seconds and tells its ConnectionStateChangeListeners when it is lost.
 */
package com.lf.commons.docking.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

public class DatabaseTabbedSession extends TabbedWindowTab implements DatabaseSessionTab {

	private static final ScheduledExecutorService MONITOR = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "[docking] connection monitor");
		t.setDaemon(true);
		return t;
	});

	private final DatabaseConnector connector;
	private final JTabbedPane sessionTabs = new JTabbedPane(JTabbedPane.BOTTOM);
	private final List<DatabaseTablePanelSessionTab> tabs = new CopyOnWriteArrayList<>();
	private final List<ConnectionStateChangeListener> stateListeners = new CopyOnWriteArrayList<>();
	private DatabaseTablePanelSessionTab shownTab;
	private boolean sessionShown;
	private ScheduledFuture<?> monitor;
	private boolean lost;

	/**
	 * The user, password and read-write flag are not kept: the tabs take the access level of the session from the
	 * database manager.
	 */
	public DatabaseTabbedSession(DatabaseConnector connector, String user, String password, boolean readWrite) {
		super(sessionTitle(connector), DBUtils.getConnectorDetails(connector), true,
				icon("/com/lf/commons/resource/data_16.png"));
		this.connector = connector;
		sessionTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		sessionTabs.addChangeListener(e -> selectionChanged());
		add(sessionTabs, BorderLayout.CENTER);
	}

	private static String sessionTitle(DatabaseConnector connector) {
		try {
			return connector.getDatabaseManager().getDatabaseConnection(connector).getName("?");
		} catch (RuntimeException e) {
			return "?";
		}
	}

	private static ImageIcon icon(String resource) {
		java.net.URL url = DatabaseTabbedSession.class.getResource(resource);
		return url != null ? new ImageIcon(url) : null;
	}

	public DatabaseConnector getConnector() {
		return connector;
	}

	/** The window the session belongs to, also before the window has added it. */
	public void setTabbedWindow(DatabaseSessionWindow window) {
		this.tabbedWindow = window;
	}

	// session tabs

	/** Adds the tab to the session; returns its ID (the simple class name, numbered when it repeats). */
	public String addTab(DatabaseTablePanelSessionTab tab) {
		if (tabs.contains(tab))
			return tab.sessionTabID;
		String id = tab.getClass().getSimpleName();
		for (int n = 2; findTab(id) != null; n++)
			id = tab.getClass().getSimpleName() + "#" + n;
		tab.sessionTabID = id;
		tabs.add(tab);
		tab.tabAdded(this);
		DockingManager.edt(() -> {
			sessionTabs.addTab(tab.title, tab.icon, tab, tab.tooltip);
			selectionChanged();
		});
		return id;
	}

	public DatabaseTablePanelSessionTab findTab(Class type) {
		for (DatabaseTablePanelSessionTab t : tabs)
			if (type.isInstance(t))
				return t;
		return null;
	}

	private DatabaseTablePanelSessionTab findTab(String id) {
		for (DatabaseTablePanelSessionTab t : tabs)
			if (t.sessionTabID.equals(id))
				return t;
		return null;
	}

	public String getTabId(Class type) {
		DatabaseTablePanelSessionTab t = findTab(type);
		return t != null ? t.sessionTabID : null;
	}

	public DatabaseTablePanelSessionTab getSelectedTab() {
		Component c = sessionTabs.getSelectedComponent();
		return c instanceof DatabaseTablePanelSessionTab ? (DatabaseTablePanelSessionTab) c : null;
	}

	public void setSelectedTab(String tabID) {
		DatabaseTablePanelSessionTab t = findTab(tabID);
		if (t != null)
			DockingManager.edt(() -> sessionTabs.setSelectedComponent(t));
	}

	/** Reloads the tabs of the given classes (all tabs for null) that have been loaded before. */
	public void refresh(Class[] types) {
		DockingManager.edt(() -> {
			for (DatabaseTablePanelSessionTab t : tabs) {
				boolean match = types == null;
				for (int i = 0; !match && i < types.length; i++)
					match = types[i].isInstance(t);
				if (match && (t.initialized || t == shownTab))
					t.refresh();
			}
		});
	}

	@Override
	public void refresh() {
		DatabaseTablePanelSessionTab t = getSelectedTab();
		if (t != null)
			t.refresh();
	}

	@Override
	public Object getActiveControl() {
		DatabaseTablePanelSessionTab t = getSelectedTab();
		return t != null ? t.getActiveControl() : null;
	}

	private void selectionChanged() {
		DatabaseTablePanelSessionTab selected = sessionShown ? getSelectedTab() : null;
		if (selected == shownTab)
			return;
		if (shownTab != null) {
			shownTab.tabIsHiding();
			shownTab.tabBecomesHidden();
		}
		shownTab = selected;
		if (selected != null) {
			selected.tabIsShowing();
			selected.tabBecomesShown();
		}
		TabbedWindow w = tabbedWindow;
		DockingManager dm = w != null ? w.getDockingManager() : null;
		if (dm != null && dm.getActiveWindow() == w)
			dm.updateControl();
	}

	@Override
	public void tabIsShowing() {
		sessionShown = true;
		selectionChanged();
	}

	@Override
	public void tabBecomesHidden() {
		sessionShown = false;
		selectionChanged();
	}

	@Override
	public void tabRemoved() {
		activateChangeListener(false);
		for (DatabaseTablePanelSessionTab t : tabs)
			t.tabRemoved();
	}

	// connection monitoring

	public void addConnectionStateChangeListener(ConnectionStateChangeListener listener) {
		if (!stateListeners.contains(listener))
			stateListeners.add(listener);
	}

	/** Starts or stops checking the connection of the connector every 5 seconds. */
	public synchronized void activateChangeListener(boolean active) {
		if (monitor != null) {
			monitor.cancel(false);
			monitor = null;
		}
		if (active)
			monitor = MONITOR.scheduleWithFixedDelay(this::checkConnection, 5, 5, TimeUnit.SECONDS);
	}

	private void checkConnection() {
		if (!connector.isConnected()) {
			lost = false;
			return;
		}
		boolean valid;
		try {
			Connection c = connector.getDefaultConnection();
			valid = c == null || !c.isClosed() && c.isValid(5);
		} catch (Exception e) {
			valid = false;
		}
		if (valid) {
			lost = false;
		} else if (!lost) {
			lost = true;
			for (ConnectionStateChangeListener l : stateListeners)
				l.connectionLost(connector);
		}
	}

	// unit: the selected tab and the settings of each tab

	@Override
	public void configureUnit(String path, Configuration config) {
		for (DatabaseTablePanelSessionTab t : tabs)
			t.configureUnit(path + "." + t.sessionTabID, config);
		String selected = (String) config.getObject(path + ":selectedTab", String.class, null);
		if (selected != null)
			setSelectedTab(selected);
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		for (DatabaseTablePanelSessionTab t : tabs)
			t.storeUnit(path + "." + t.sessionTabID, config);
		DatabaseTablePanelSessionTab selected = getSelectedTab();
		if (selected != null)
			config.setObject(path + ":selectedTab", selected.sessionTabID);
	}
}
