/*
 * Stand-in for the framework type com.lf.commons.util.DeploymentInfo, which is not available here.
 * DeployInfo read from a properties stream (the program passes its deploy.properties resource), with the
 * program-level facts: code, ids, licence product name and code, log base name, schema version.
 */
package com.lf.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DeploymentInfo extends DeployInfo {

	public DeploymentInfo(InputStream in) {
		super(load(in));
	}

	private static Properties load(InputStream in) {
		if (in == null)
			throw new IllegalArgumentException("No deployment properties");
		Properties p = new Properties();
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(reader);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return p;
	}

	public String getProduct() {
		return get("PRODUCT");
	}

	public String getDescription() {
		return get("DESCRIPTION");
	}

	public String getLogBaseName() {
		return get("LOG_BASE_NAME");
	}

	public String getProductId() {
		return get("PRODUCT_ID");
	}

	public String getLicenseCode() {
		return get("LICENSE_CODE");
	}

	public String getLicenseProductName() {
		return get("LICENSE_PRODUCT_NAME");
	}

	/** The database schema version this build needs. */
	public String getSchemaVersion() {
		return get("SCHEMA_VERSION");
	}

	public String getPGPHeaderVersion() {
		return get("PGP_HEADER_VERSION");
	}

	public String getOldPGPHeaderVersion() {
		return get("OLD_PGP_HEADER_VERSION");
	}

	public URL getProductUrl() {
		return getURL("PRODUCT_URL");
	}
}
