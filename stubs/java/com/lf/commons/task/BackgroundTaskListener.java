/*
 * Stand-in for the framework type com.lf.commons.task.BackgroundTaskListener, which is not available here.
 */
package com.lf.commons.task;

public interface BackgroundTaskListener {
}
