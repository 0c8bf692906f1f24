/*
 * Stand-in for the framework type com.lf.commons.tasks.TaskScheduler, which is not available here.
 */
package com.lf.commons.tasks;

public class TaskScheduler {
}
