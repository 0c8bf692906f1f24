/*
 * Stand-in for the framework type com.lf.commons.task.BackgroundTaskManager, which is not available here.
 */
package com.lf.commons.task;

public class BackgroundTaskManager {
}
