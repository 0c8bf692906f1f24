/*
 * Stand-in for the framework type com.lf.commons.util.ReleaseStrategy, which is not available here.
 * Decides when a pool releases objects it holds (a database manager asks it for its connection pool).
 */
package com.lf.commons.util;

public interface ReleaseStrategy {

	/** Whether a pool holding idle unused objects should release one. */
	boolean shouldRelease(int idle);
}
