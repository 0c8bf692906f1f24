/*
 * Stand-in for the framework type com.lf.commons.license.DerivedLicenseKey, which is not available here.
 * A key derived from another key for one product (evaluation licences).
 */
package com.lf.commons.license;

import java.util.Objects;

public class DerivedLicenseKey extends BasicLicenseKey {

	public DerivedLicenseKey(LicenseKey base, String productId) {
		super(Objects.requireNonNull(base, "No base key").getKeyID() + "/" + productId);
	}
}
