/*
 * Stand-in for the framework type com.lf.commons.util.cache.CachePolicy, which is not available here.
 * How long (minutes) a cached object may stay unused.
 */
package com.lf.commons.util.cache;

public class CachePolicy {

	public final int maxIdleMinutes;

	public CachePolicy(int maxIdleMinutes) {
		this.maxIdleMinutes = maxIdleMinutes;
	}
}
