/*
 * Stand-in for the framework type com.lf.commons.util.IdGenerator, which is not available here.
 * Ids unique in this JVM (for tasks and progress entries); IdSequence and TaskIdGenerator use the same sequence.
 */
package com.lf.commons.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

	private static final AtomicInteger NEXT = new AtomicInteger(1);

	public static int nextId() {
		return NEXT.getAndIncrement();
	}
}
