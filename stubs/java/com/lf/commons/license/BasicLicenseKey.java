/*
 * Stand-in for the framework type com.lf.commons.license.BasicLicenseKey, which is not available here.
 * Key material under an id, as read from the product's key data.
 */
package com.lf.commons.license;

import com.lf.commons.config.Configuration;

import java.util.Arrays;

public class BasicLicenseKey implements LicenseKey {

	private final String keyId;
	private final byte[] key;
	private final Configuration configuration = new Configuration();
	private String licenseCode;
	private String serial;

	/** Keeps the first size bytes of the key material; throws if there are fewer. */
	public BasicLicenseKey(String keyId, byte[] key, int size) {
		if (keyId == null || key == null || key.length < size) {
			throw new IllegalArgumentException("Key material of " + size + " bytes needed");
		}
		this.keyId = keyId;
		this.key = Arrays.copyOf(key, size);
	}

	/** A key with no key material of its own (DerivedLicenseKey). */
	protected BasicLicenseKey(String keyId) {
		this.keyId = keyId;
		this.key = new byte[0];
	}

	public String getKeyID() {
		return keyId;
	}

	public int getKeySize() {
		return key.length;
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
