/*
 * Stand-in for the framework type com.lf.commons.task.BackgroundTaskManager, which is not available here.
 * Runs background tasks, each on its own thread, keeps the list of tasks started and not yet removed, and
 * tells its listeners when a task starts, stops and is removed. A finished task is removed at once if it
 * is auto-remove, else when removeTask is called (its task dialog closes).
 */
package com.lf.commons.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackgroundTaskManager {

	private final List<BackgroundTask> tasks = new CopyOnWriteArrayList<>();
	private final List<BackgroundTaskListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Starts the task on a new thread. The task counts as running from the moment this returns.
	 */
	public void startTask(final BackgroundTask task) {
		if (task == null || tasks.contains(task))
			return;
		tasks.add(task);
		Thread t = new Thread(() -> {
			for (BackgroundTaskListener l : listeners)
				l.taskStarted(task);
			try {
				task.run();
			} finally {
				for (BackgroundTaskListener l : listeners)
					l.taskStopped(task);
				if (task.isAutoRemove())
					removeTask(task);
			}
		}, "[task] " + task.getName());
		t.setDaemon(true);
		t.start();
	}

	/** Forgets the task (cancelling it first if it still runs) and tells the listeners. */
	public void removeTask(BackgroundTask task) {
		if (task.isRunning())
			task.cancel();
		if (tasks.remove(task)) {
			for (BackgroundTaskListener l : listeners)
				l.taskRemoved(task);
		}
	}

	public BackgroundTask[] getTasks() {
		return tasks.toArray(new BackgroundTask[0]);
	}

	/** True while the task has been started here and has not finished. */
	public boolean isRunning(BackgroundTask task) {
		return tasks.contains(task) && !task.isFinished();
	}

	public boolean isActive(BackgroundTask task) {
		return isRunning(task);
	}

	public boolean hasRunningTasks() {
		for (BackgroundTask t : tasks)
			if (!t.isFinished())
				return true;
		return false;
	}

	public boolean hasActiveTasks() {
		return hasRunningTasks();
	}

	public void cancelAll() {
		for (BackgroundTask t : tasks)
			if (!t.isFinished())
				t.cancel();
	}

	public void addTaskListener(BackgroundTaskListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeTaskListener(BackgroundTaskListener listener) {
		listeners.remove(listener);
	}

	public void addListener(BackgroundTaskListener listener) {
		addTaskListener(listener);
	}

	public void removeListener(BackgroundTaskListener listener) {
		removeTaskListener(listener);
	}
}
