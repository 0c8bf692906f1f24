package com.lf.battman.resource;

/**
 * Anchor of the program's resources (deploy.properties, admin.random, the database scripts,
 * release notes and images): they are loaded relative to this class, and their folder is the
 * application's resource directory.
 */
public final class ResourceLocator {

	/**
	 * No instances: the class exists only to anchor resource lookup.
	 */
	private ResourceLocator() {
	}

}
