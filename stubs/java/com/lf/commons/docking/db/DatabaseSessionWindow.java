/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseSessionWindow, which is not available here.
 * The docking window that holds one DatabaseTabbedSession per open database session, and runs periodic tasks (such
 * as keeping the tab tool tips up to date) on the event thread while it exists.
 */
package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class DatabaseSessionWindow extends TabbedWindow {

	private final List<Timer> tasks = new ArrayList<>();

	public DatabaseSessionWindow() {
		super("Database Sessions", DatabaseSessionWindow.class.getResource("/com/lf/commons/resource/data_16.png"));
		helpKey = "COMMONS_HELP_ID_DATABASE_SESSION_WINDOW";
	}

	/** The connectors of all sessions, in tab order. */
	public DatabaseConnector[] getAllConnectors() {
		List<DatabaseConnector> list = new ArrayList<>();
		for (TabbedWindowTab t : getAllTabs())
			if (t instanceof DatabaseSessionTab && ((DatabaseSessionTab) t).getConnector() != null)
				list.add(((DatabaseSessionTab) t).getConnector());
		return list.toArray(new DatabaseConnector[0]);
	}

	/** The connector of the session shown, null if there is none. */
	public DatabaseConnector getSelectedConnector() {
		TabbedWindowTab t = getSelectedTab();
		return t instanceof DatabaseSessionTab ? ((DatabaseSessionTab) t).getConnector() : null;
	}

	/** The connected connectors of the sessions, each once, in tab order. */
	public DatabaseConnector[] getAllConnectedUniqueConnectors() {
		List<DatabaseConnector> list = new ArrayList<>();
		for (DatabaseConnector c : getAllConnectors())
			if (c.isConnected() && !list.contains(c))
				list.add(c);
		return list.toArray(new DatabaseConnector[0]);
	}

	/** The first session of the connector, or null. */
	public DatabaseTabbedSession findFirstTab(DatabaseConnector connector) {
		for (TabbedWindowTab t : getAllTabs())
			if (t instanceof DatabaseTabbedSession && ((DatabaseTabbedSession) t).getConnector() == connector)
				return (DatabaseTabbedSession) t;
		return null;
	}

	/** The last session of the connector, or null. */
	public DatabaseSessionTab findLastTab(DatabaseConnector connector) {
		DatabaseSessionTab found = null;
		for (TabbedWindowTab t : getAllTabs())
			if (t instanceof DatabaseSessionTab && ((DatabaseSessionTab) t).getConnector() == connector)
				found = (DatabaseSessionTab) t;
		return found;
	}

	/** Runs the task on the event thread every 5 seconds. */
	public void addTask(Runnable task) {
		Timer timer = new Timer(5000, e -> task.run());
		timer.start();
		tasks.add(timer);
	}

	@Override
	protected void finalize() {
		for (Timer t : tasks)
			t.stop();
	}
}
