/*
 * Stand-in for the framework type com.lf.commons.io.LocalDataCache, which is not available here.
 * Another name the program uses for the DataCache (the same instance).
 */
package com.lf.commons.io;

public class LocalDataCache extends DataCache {

	public static LocalDataCache getInstance() {
		return (LocalDataCache) DataCache.getInstance();
	}

	public void setEnabled(boolean enabled) {
		setCaching(enabled);
	}
}
