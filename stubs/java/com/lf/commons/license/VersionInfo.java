/*
 * Stand-in for the framework type com.lf.commons.license.VersionInfo, which is not available here.
 * What a licence knows of the installed version: the licence data it was read from.
 */
package com.lf.commons.license;

public interface VersionInfo {

	/** The bytes of the licence file, or null if there is none. */
	byte[] getLicenseData();
}
