/*
 * Stand-in for the framework type com.lf.commons.util.release.DefaultReleaseStrategy, which is not available here.
 * Keeps at most a given number of idle objects.
 */
package com.lf.commons.util.release;

import com.lf.commons.util.ReleaseStrategy;

public class DefaultReleaseStrategy implements ReleaseStrategy {

	private final int maxIdle;

	public DefaultReleaseStrategy(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	@Override
	public boolean shouldRelease(int idle) {
		return idle > maxIdle;
	}
}
