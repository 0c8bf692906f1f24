/*
 * Stand-in for the framework type com.lf.commons.license.License, which is not available here.
 * The licence state of the product. A licence file is valid only if it verifies against the
 * product keys; no verification scheme for licence files is known here, so none is accepted: every
 * licence file, and every key entered, is refused, and the product runs unlicensed.
 */
package com.lf.commons.license;

import com.lf.commons.config.Configuration;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

public class License extends LicenseManager {

	public static final String STATUS_OK = "OK";
	public static final String STATUS_NONE = "NONE";
	public static final String STATUS_INVALID = "INVALID";

	protected String product;
	protected Date expiryDate;
	protected String singleLicenseText;
	protected String multiLicenseText;
	protected LicenseCounter counter;
	protected CopyLimit singleCopies;
	protected CopyLimit multiCopies;
	/** The key the current licence was verified with; null while no licence is valid. */
	protected LicenseKey licenseKey;
	protected String channel;

	private String status = STATUS_NONE;
	private String lastError;

	@Translations(entries = {
			@I18nEntryAnnotation(key = "CONFIG_TEXT_UNLIMITED", text = "unlimited"),
			@I18nEntryAnnotation(key = "NO_PRODUCT_KEY", text = "No product key is available to verify the license"),
			@I18nEntryAnnotation(key = "NOT_VERIFIED", text = "The license could not be verified")
	})
	public License() {
	}

	public License(String product, Date expiryDate, String singleLicenseText, String multiLicenseText, LicenseCounter counter,
			CopyLimit singleCopies, CopyLimit multiCopies) {
		this.product = product;
		this.expiryDate = expiryDate;
		this.singleLicenseText = singleLicenseText;
		this.multiLicenseText = multiLicenseText;
		this.counter = counter;
		this.singleCopies = singleCopies;
		this.multiCopies = multiCopies;
	}

	/** Reads and verifies the licence file; a missing file leaves the product unlicensed. */
	public boolean validate(File file) throws IOException {
		return validate(file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
	}

	/**
	 * Verifies licence data against the product keys. The data is kept (see getLicenseData), but
	 * it never verifies: the result is always false and the licence stays invalid.
	 */
	public boolean validate(byte[] data) {
		licenseData = data;
		licenseKey = null;
		properties = null;
		if (data == null) {
			status = STATUS_NONE;
			lastError = null;
		} else {
			status = STATUS_INVALID;
			lastError = text(singleCopies instanceof LicenseKey ? "NOT_VERIFIED" : "NO_PRODUCT_KEY");
		}
		return false;
	}

	private static String text(String key) {
		return com.lf.commons.i18n.TextDefaults.getText(License.class, key);
	}

	public String getStatus() {
		return status;
	}

	public String getDisplayName() {
		return status;
	}

	public String getLastError() {
		return lastError;
	}

	public String getValidationMessage() {
		return lastError;
	}

	public boolean isLicensed() {
		return STATUS_OK.equals(status) && licenseKey != null;
	}

	/** The data of the verified licence; empty while none is. */
	public Configuration getConfiguration() {
		return licenseKey != null ? licenseKey.getConfiguration() : new Configuration();
	}

	public String getEditionName() {
		return isLicensed() ? getConfiguration().getProperty("product_type", null) : null;
	}

	public boolean isEvaluation() {
		return isLicensed() && getConfiguration().getBoolean("EVALUATION", false);
	}

	public boolean isEnterprise() {
		return isLicensed() && "Enterprise Edition".equals(getEditionName());
	}

	public boolean isUpdateRestricted() {
		return isLicensed() && getConfiguration().getBoolean("UPDATE_RESTRICTED", false);
	}

	/** Whether an evaluation marker file belongs to this licence. */
	public boolean hasMarker() {
		return isEvaluation();
	}

	public String getReseller() {
		return isLicensed() ? getConfiguration().getProperty("reseller", null) : null;
	}

	public LicenseText[] getLicenseTexts() {
		return licenseKey != null ? licenseKey.getLicenseTexts() : new LicenseText[0];
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
