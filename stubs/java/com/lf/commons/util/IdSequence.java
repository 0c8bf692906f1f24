/*
 * Stand-in for the framework type com.lf.commons.util.IdSequence, which is not available here.
 */
package com.lf.commons.util;

public class IdSequence {

	public static int next() {
		return IdGenerator.nextId();
	}
}
