/*
 * Stand-in for the framework type com.lf.commons.docking.task.TaskWindow, which is not available here.
 */
package com.lf.commons.docking.task;

public class TaskWindow {
}
