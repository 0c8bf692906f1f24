/*
 * Stand-in for the framework type com.lf.commons.task.Scheduler, which is not available here.
 * A scheduler of named periodic tasks, as the status report lists them.
 */
package com.lf.commons.task;

import com.lf.commons.tasks.PeriodicTask;

import java.util.Map;

public interface Scheduler {

	/** The scheduled tasks by id, in the order they were scheduled. */
	Map<String, PeriodicTask> getScheduledTasks();
}
