/*
 * Stand-in for the framework type com.lf.commons.license.DerivedLicenseKey, which is not available here.
 * A key derived from another key for one product (evaluation licences).
 */
package com.lf.commons.license;

import com.lf.commons.config.Configuration;

public class DerivedLicenseKey implements LicenseKey {

	private final LicenseKey base;
	private final String productId;
	private final Configuration configuration = new Configuration();
	private String licenseCode;
	private String serial;

	public DerivedLicenseKey(LicenseKey base, String productId) {
		if (base == null) {
			throw new IllegalArgumentException("No base key");
		}
		this.base = base;
		this.productId = productId;
	}

	public String getKeyID() {
		return base.getKeyID() + "/" + productId;
	}

	public LicenseKey getBaseKey() {
		return base;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public LicenseText[] getLicenseTexts() {
		return new LicenseText[0];
	}

	public void configure(String licenseCode, String serial) {
		this.licenseCode = licenseCode;
		this.serial = serial;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public String getSerial() {
		return serial;
	}
}
