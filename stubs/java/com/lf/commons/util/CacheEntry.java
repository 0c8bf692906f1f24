/*
 * Stand-in for the framework type com.lf.commons.util.CacheEntry, which is not available here.
 * One slot of an ObjectFactory: the object held, and its use.
 */
package com.lf.commons.util;

import java.util.Date;

import com.lf.commons.util.cache.CachePolicy;

public class CacheEntry {

	public Object cachedObject;
	public final Object key;
	public final String className;
	public final CachePolicy policy;
	public Date lastAccess;
	public int accessCount;
	public int size;

	public CacheEntry(Object cachedObject, Object key, String className, CachePolicy policy, Date lastAccess, int accessCount, int size) {
		this.cachedObject = cachedObject;
		this.key = key;
		this.className = className;
		this.policy = policy;
		this.lastAccess = lastAccess;
		this.accessCount = accessCount;
		this.size = size;
	}
}
