/*
 * Stand-in for the framework type com.lf.commons.util.TaskIdGenerator, which is not available here.
 */
package com.lf.commons.util;

public class TaskIdGenerator {

	public static int nextId() {
		return IdGenerator.nextId();
	}
}
