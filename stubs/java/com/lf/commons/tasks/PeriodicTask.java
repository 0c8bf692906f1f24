/*
 * Stand-in for the framework type com.lf.commons.tasks.PeriodicTask, which is not available here.
 * A command run every intervalSeconds by a TaskScheduler, with what the status tabs show about it.
 */
package com.lf.commons.tasks;

import java.util.Date;

public class PeriodicTask {

	private final Runnable command;
	private final String description;
	private final String name;
	private final int intervalSeconds;
	private final int firstRunIntervals;
	private final boolean onEventThread;

	private volatile Date lastRun;
	private volatile long runCount;
	private volatile String lastError;

	/**
	 * @param intervalSeconds seconds between two runs
	 * @param firstRunIntervals the first run comes after this many intervals (0: at once)
	 * @param onEventThread run the command on the Swing event thread
	 */
	public PeriodicTask(Runnable command, String description, String name, int intervalSeconds, int firstRunIntervals,
			boolean onEventThread) {
		if (intervalSeconds <= 0)
			throw new IllegalArgumentException("interval must be positive: " + intervalSeconds);
		this.command = command;
		this.description = description;
		this.name = name;
		this.intervalSeconds = intervalSeconds;
		this.firstRunIntervals = Math.max(0, firstRunIntervals);
		this.onEventThread = onEventThread;
	}

	void execute() {
		lastRun = new Date();
		runCount++;
		try {
			if (onEventThread)
				javax.swing.SwingUtilities.invokeAndWait(command);
			else
				command.run();
			lastError = null;
		} catch (Exception ex) {
			lastError = ex.toString();
		}
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	long getFirstDelaySeconds() {
		return (long) firstRunIntervals * intervalSeconds;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Date getLastRun() {
		return lastRun;
	}

	public long getRunCount() {
		return runCount;
	}

	public String getLastError() {
		return lastError;
	}
}
