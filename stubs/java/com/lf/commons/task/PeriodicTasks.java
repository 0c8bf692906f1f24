/*
 * Stand-in for the framework type com.lf.commons.task.PeriodicTasks, which is not available here.
 * The application's scheduler of periodic tasks (auto-save, keep-alive).
 */
package com.lf.commons.task;

public interface PeriodicTasks extends Scheduler {
}
