/*
 * Stand-in for the framework type com.lf.commons.task.PeriodicTasks, which is not available here.
 */
package com.lf.commons.task;

public class PeriodicTasks {
}
