/*
 * Stand-in for the framework type com.lf.commons.task.BackgroundTaskListener, which is not available here.
 * Told by the BackgroundTaskManager when one of its tasks starts, stops and is removed.
 */
package com.lf.commons.task;

public interface BackgroundTaskListener {

	void taskStarted(BackgroundTask task);

	void taskStopped(BackgroundTask task);

	void taskRemoved(BackgroundTask task);
}
