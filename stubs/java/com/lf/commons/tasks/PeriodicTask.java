/*
 * Stand-in for the framework type com.lf.commons.tasks.PeriodicTask, which is not available here.
 */
package com.lf.commons.tasks;

public class PeriodicTask {
}
