/*
 * Stand-in for the framework type com.lf.commons.task.SessionCreationTask, which is not available here.
 * The work of opening database sessions: for each connection and its connector, the program's creator
 * builds the session tab (on the event thread) and it is added to the session window, which becomes the active
 * window. getCreatedTabs() gives the tabs made.
 */
package com.lf.commons.task;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseSessionTabCreator;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class SessionCreationTask {

	private final Vector<?> connections;
	private final Vector<?> connectors;
	private final DatabaseSessionTabCreator creator;
	private final DatabaseSessionWindow window;
	private final boolean readWrite;
	private final int timeoutSeconds;
	private final Vector<DatabaseSessionTab> createdTabs = new Vector<>();
	private BackgroundTask task;

	private SessionCreationTask(Vector<?> connections, Vector<?> connectors, DatabaseSessionTabCreator creator,
			DatabaseSessionWindow window, boolean readWrite, int timeoutSeconds) {
		this.connections = connections;
		this.connectors = connectors;
		this.creator = creator;
		this.window = window;
		this.readWrite = readWrite;
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * @param connections the DatabaseConnection of each session
	 * @param connectors the DatabaseConnector of each session, at the same index
	 * @param readWrite the sessions may change data
	 * @param timeoutSeconds how long building one session tab may take
	 */
	public static BackgroundTask create(Vector<?> connections, Vector<?> connectors, DatabaseManager manager,
			DatabaseSessionTabCreator creator, boolean startTaskDialog, ImageIcon icon, DatabaseSessionWindow window, String helpID,
			boolean readWrite, int timeoutSeconds) {
		SessionCreationTask work = new SessionCreationTask(connections, connectors, creator, window, readWrite, timeoutSeconds);
		work.task = new BackgroundTask(work, "Session Creation", "Opening database sessions", null, icon, helpID) {
			@Override
			protected void execute() throws Exception {
				work.run();
			}
		};
		return work.task;
	}

	private void run() throws Exception {
		for (int i = 0; i < connections.size(); i++) {
			if (task.isCancelled())
				throw new InterruptedException();
			DatabaseConnection dbConn = (DatabaseConnection) connections.get(i);
			DatabaseConnector connector = (DatabaseConnector) connectors.get(i);
			task.addText(dbConn.getName("?") + System.lineSeparator());
			CompletableFuture<DatabaseSessionTab> made = new CompletableFuture<>();
			// made and added in one step on the event thread, so the tab is in the window once the task is done
			SwingUtilities.invokeLater(() -> {
				try {
					DatabaseSessionTab tab = creator.createSession(window, dbConn, connector, connector.getDatabaseUserName(),
							connector.getDatabaseUserPassword(), readWrite);
					if (tab instanceof TabbedWindowTab)
						window.addTab((TabbedWindowTab) tab);
					// the new session is the one the user works with: its window becomes the active one
					if (window.getDockingManager() != null)
						window.getDockingManager().showWindow(window, true);
					made.complete(tab);
				} catch (Throwable ex) {
					made.completeExceptionally(ex);
				}
			});
			DatabaseSessionTab tab;
			try {
				tab = made.get(timeoutSeconds, TimeUnit.SECONDS);
			} catch (TimeoutException ex) {
				task.setStatus(BackgroundTask.STATUS_TIMEOUT, "Timed out after " + timeoutSeconds + " s" + System.lineSeparator());
				return;
			}
			createdTabs.add(tab);
			task.setProgress(BackgroundTask.computeProgress(0, connections.size(), i + 1));
		}
	}

	/** The session tabs made so far. */
	public Vector<DatabaseSessionTab> getCreatedTabs() {
		return createdTabs;
	}
}
