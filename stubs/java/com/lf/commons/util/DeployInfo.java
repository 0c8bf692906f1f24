/*
 * Stand-in for the framework type com.lf.commons.util.DeployInfo, which is not available here.
 * The deployment facts of the program, read from its deploy.properties: names, version, build, dates, ids,
 * URLs and the texts its reports print. The reports ask for their header name and footer text under many
 * names; each group answers with one property (PRODUCT_NAME, PRODUCT_URL).
 */
package com.lf.commons.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;

public class DeployInfo extends ProductInfo {

	protected DeployInfo(Properties properties) {
		super(properties);
	}

	/** Two version texts are equal if both are null or equal after trimming. */
	public static boolean equalsVersion(String a, String b) {
		return Objects.equals(a != null ? a.trim() : null, b != null ? b.trim() : null);
	}

	protected URL getURL(String key) {
		String value = get(key);
		try {
			return value != null && !value.trim().isEmpty() ? new URL(value.trim()) : null;
		} catch (MalformedURLException ex) {
			throw new IllegalStateException("Bad URL in " + key + ": " + value, ex);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public String getProductName() {
		return get("PRODUCT_NAME");
	}

	/** Short lower-case name used for directories and files. */
	public String getCode() {
		return get("CODE");
	}

	public String getBuild() {
		return get("BUILD");
	}

	/** BUILD_DATE as yyyy-MM-dd. */
	public Date getBuildDate() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(get("BUILD_DATE"));
		} catch (ParseException | NullPointerException ex) {
			throw new IllegalStateException("Bad BUILD_DATE: " + get("BUILD_DATE"), ex);
		}
	}

	public String getEdition() {
		return get("EDITION");
	}

	public URL getHomepageUrl() {
		return getURL("HOMEPAGE_URL");
	}

	public URL getPurchaseUrl() {
		return getURL("PURCHASE_URL");
	}

	public URL getUninstallUrl() {
		return getURL("UNINSTALL_URL");
	}

	public String getWebServiceURL() {
		return get("WEB_SERVICE_URL");
	}

	/** The support mail address status reports go to. */
	public String getSupportEmail() {
		return get("SUPPORT_EMAIL");
	}

	// The name a report prints in its header (and as the PDF's application)

	public String getApplicationName() {
		return getProductName();
	}

	public String getTitle() {
		return getProductName();
	}

	public String getAuthor() {
		return getProductName();
	}

	public String getCompany() {
		return getProductName();
	}

	public String getPrintFont() {
		return getProductName();
	}

	public String getLogoText() {
		return getProductName();
	}

	public String getProductLabel() {
		return getProductName();
	}

	// The text a report prints in its footer: the product's web address

	public String getUrl() {
		return get("PRODUCT_URL");
	}

	public String getFooter() {
		return getUrl();
	}

	public String getKeywords() {
		return getUrl();
	}

	public String getLicense() {
		return getUrl();
	}

	public String getSignature() {
		return getUrl();
	}

	public String getPrintNote() {
		return getUrl();
	}

	public String getConfigFileName() {
		return getUrl();
	}
}
