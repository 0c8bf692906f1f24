/*
 * Stand-in for the framework type com.lf.commons.task.TaskListener, which is not available here.
 * The same events as BackgroundTaskListener, under the name most callers use.
 */
package com.lf.commons.task;

public interface TaskListener extends BackgroundTaskListener {
}
