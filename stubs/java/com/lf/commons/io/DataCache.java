/*
 * Stand-in for the framework type com.lf.commons.io.DataCache, which is not available here.
 * The settings of the program's local data cache (a directory, and whether caching is on), kept for the
 * framework parts that cache downloaded data.
 */
package com.lf.commons.io;

import java.io.File;

public class DataCache {

	private static final LocalDataCache INSTANCE = new LocalDataCache();

	private volatile File directory;
	private volatile boolean caching;

	public static DataCache getInstance() {
		return INSTANCE;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}

	public void setCaching(boolean caching) {
		this.caching = caching;
	}

}
