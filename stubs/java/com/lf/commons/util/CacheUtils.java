/*
 * Stand-in for the framework type com.lf.commons.util.CacheUtils, which is not available here.
 */
package com.lf.commons.util;

public class CacheUtils {

	/** Releases the objects the registered factories hold and are not in use, then collects garbage. */
	public static void releaseCaches() {
		for (ObjectFactory f : FactoryRegistry.getFactories())
			f.releaseForced();
		System.gc();
	}
}
