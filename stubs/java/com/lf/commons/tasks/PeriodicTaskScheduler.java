/*
 * Stand-in for the framework type com.lf.commons.tasks.PeriodicTaskScheduler, which is not available here.
 * The application's scheduler for its periodic tasks (auto-save of the settings, database keep-alive).
 */
package com.lf.commons.tasks;

import com.lf.commons.task.PeriodicTasks;

public class PeriodicTaskScheduler extends TaskScheduler implements PeriodicTasks {

	public PeriodicTaskScheduler(String name) {
		super(name);
	}
}
