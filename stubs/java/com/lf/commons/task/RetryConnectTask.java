/*
 * Stand-in for the framework type com.lf.commons.task.RetryConnectTask, which is not available here.
 * Tries again and again to connect the connectors of a database connection that are not connected,
 * until all are connected (status 2), the attempts are used up (5) or the time is over (7).
 */
package com.lf.commons.task;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;

import javax.swing.Icon;

public class RetryConnectTask {

	private final DatabaseConnection connection;
	private final int timeoutSeconds;
	private final int retryTimes;
	private BackgroundTask task;

	private RetryConnectTask(DatabaseConnection connection, int timeoutSeconds, int retryTimes) {
		this.connection = connection;
		this.timeoutSeconds = timeoutSeconds;
		this.retryTimes = Math.max(1, retryTimes);
	}

	/**
	 * @param timeoutSeconds the time all attempts may take together
	 * @param retryTimes the number of attempts
	 */
	public static BackgroundTask create(Icon icon, String helpID, DatabaseConnection connection, int timeoutSeconds,
			boolean indeterminate, int retryTimes, boolean autoRemove) {
		RetryConnectTask work = new RetryConnectTask(connection, timeoutSeconds, retryTimes);
		work.task = new BackgroundTask(work, "Reconnect " + connection.getName("?"), "Reconnecting " + connection.getName("?"),
				null, icon, helpID) {
			@Override
			protected void execute() throws Exception {
				work.run();
			}
		};
		work.task.setIndeterminate(indeterminate);
		work.task.setAutoRemove(autoRemove);
		return work.task;
	}

	private void run() throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
		long pause = Math.max(1000L, timeoutSeconds * 1000L / retryTimes);
		DatabaseConnector[] connectors = connection.getDatabaseManager().getConnectors(connection.getID(null));
		for (int attempt = 1; attempt <= retryTimes; attempt++) {
			boolean all = true;
			for (DatabaseConnector c : connectors)
				if (!c.isConnected() && c.connect() != 0)
					all = false;
			task.addText("Attempt " + attempt + ": " + (all ? "connected" : "not connected") + System.lineSeparator());
			task.setProgress(BackgroundTask.computeProgress(0, retryTimes, attempt));
			if (all) {
				task.setStatus(BackgroundTask.STATUS_DONE, null);
				return;
			}
			if (System.currentTimeMillis() + pause > end) {
				task.setStatus(BackgroundTask.STATUS_TIMEOUT, "No connection within " + timeoutSeconds + " s" + System.lineSeparator());
				return;
			}
			Thread.sleep(pause);
		}
		task.setStatus(BackgroundTask.STATUS_FAILED, "No connection after " + retryTimes + " attempts" + System.lineSeparator());
	}
}
