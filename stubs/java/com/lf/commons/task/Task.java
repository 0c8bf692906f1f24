/*
 * Stand-in for the framework type com.lf.commons.task.Task, which is not available here.
 * A unit of work that can be asked whether the user has cancelled it.
 */
package com.lf.commons.task;

public interface Task {

	boolean isCancelled();
}
