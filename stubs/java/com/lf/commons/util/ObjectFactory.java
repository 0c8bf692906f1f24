/*
 * Stand-in for the framework type com.lf.commons.util.ObjectFactory, which is not available here.
 * A factory that builds shared objects on request and keeps them in CacheEntry slots by key; a subclass
 * fills the slots, builds (request), checks (canRelease) and disposes (cleanup) the objects.
 */
package com.lf.commons.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public abstract class ObjectFactory {

	protected final Hashtable<Object, CacheEntry> cacheObjectByID = new Hashtable<>();

	/** The shared object of the key, built if needed; null if the key is unknown or building failed. */
	public abstract Object request(Object key);

	/** Whether the object of the key is not in use and may be released. */
	public abstract boolean canRelease(Object key);

	/** Disposes the object of the key before it is released. */
	public abstract void cleanup(Object key);

	public abstract String getUniqueFactoryId();

	/** Whether an object of the key is built and held. */
	public boolean hasSharedInstance(Object key) {
		CacheEntry e = cacheObjectByID.get(key);
		return e != null && e.cachedObject != null;
	}

	/** Holds object as the shared object of the key (the key must be known). */
	public void set(Object key, Object object) {
		CacheEntry e = cacheObjectByID.get(key);
		if (e == null)
			throw new IllegalArgumentException("Unknown key " + key);
		e.cachedObject = object;
		e.lastAccess = new Date();
		e.accessCount = 1;
	}

	/** Cleans up and drops the object of the key, so the next request builds a new one. */
	public void release(Object key) {
		CacheEntry e = cacheObjectByID.get(key);
		if (e == null || e.cachedObject == null)
			return;
		try {
			cleanup(key);
		} finally {
			e.cachedObject = null;
		}
	}

	/** Releases every held object that canRelease allows. */
	public void releaseForced() {
		for (Object key : new ArrayList<>(cacheObjectByID.keySet())) {
			if (hasSharedInstance(key) && canRelease(key))
				release(key);
		}
	}
}
