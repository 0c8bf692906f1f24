/*
 * Stand-in for the framework type com.lf.commons.util.ProductInfo, which is not available here.
 * Product facts read from a properties resource (the program's deploy.properties); DeployInfo and
 * DeploymentInfo add the rest of that file.
 */
package com.lf.commons.util;

import java.util.Properties;

public class ProductInfo {

	protected final Properties properties;

	protected ProductInfo(Properties properties) {
		this.properties = properties;
	}

	protected String get(String key) {
		return properties.getProperty(key);
	}

	public String getName() {
		return get("PRODUCT_NAME");
	}

	public String getVersion() {
		return get("VERSION");
	}

	public String getCopyright() {
		return get("COPYRIGHT");
	}
}
