/*
 * Stand-in for the framework type com.lf.commons.license.LicenseKey, which is not available here.
 * A product key: key material that licence files are verified with.
 */
package com.lf.commons.license;

import com.lf.commons.config.Configuration;

public interface LicenseKey extends CopyLimit {

	String getKeyID();

	/** The data of the licence verified with this key; empty while none is. */
	Configuration getConfiguration();

	LicenseText[] getLicenseTexts();

	/** Sets the licence code and serial the key is bound to. */
	void configure(String licenseCode, String serial);
}
