/*
 * Stand-in for the framework type com.lf.commons.util.TaskTimeouts, which is not available here.
 */
package com.lf.commons.util;

public class TaskTimeouts {

	/** Seconds a task may run before it times out; 0 means no limit. */
	public static final int DEFAULT_TIMEOUT = 0;

	public static int getDefaultTimeout() {
		return DEFAULT_TIMEOUT;
	}
}
