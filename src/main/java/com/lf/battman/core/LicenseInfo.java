/*
 * Adds product-specific rules on top of the shared License base. It reads the edition, support
 * tier and support dates from the license key's configuration, falls back to the bundled license
 * document when the key carries no license texts, and rejects store-sold keys on non-store builds
 * through getValidationMessage. The edition checks go through getEditionType, which treats a
 * missing key as the community edition and anything unrecognised as null. Most lookups catch every
 * exception and return a fixed fallback instead of failing. The public no-argument constructor
 * only succeeds at bean design time; real instances come from the full constructor or from copy.
 */
package com.lf.battman.core;

import com.install4j.api.launcher.Variables;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.I18nLocale;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.CopyLimit;
import com.lf.commons.license.License;
import com.lf.commons.license.LicenseCounter;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseInfo extends License
{
	/**
	 * Edition names must match the key's product_type value exactly, because the edition methods
	 * compare with equals; any difference in case or spacing makes the edition unknown.
	 */
	public static final String COMMUNITY_EDITION = "Community Edition";
	public static final String ENTERPRISE_EDITION = "Enterprise Edition";
	public static final String DEVELOPMENT_EDITION = "Development Edition";
	public static final String STANDARD = "Standard";
	/**
	 * In isSupportActive, only this level can lead to a true result.
	 */
	public static final String PREMIUM = "Premium";
	public static final String LEISENFELS = "Leisenfels";
	public static final String FASTSPRING = "FastSpring";
	public static final String MICROSOFT_STORE = "Microsoft Store";
	/**
	 * Compared as text with the installer's sys.mediaId compiler variable in isStoreMediaId.
	 */
	public static final String STORE_MEDIA_ID = "1332";
	
	@Translations(value = {
		@I18nEntryAnnotation(key = "CONFIG_SUPPORT_LEVEL", text = "Support Level"),
		@I18nEntryAnnotation(key = "CONFIG_SUPPORT_FROM", text = "Support From"),
		@I18nEntryAnnotation(key = "CONFIG_SUPPORT_UNTIL", text = "Support Until"),
		@I18nEntryAnnotation(key = "NON_COMMERCIAL_HINT", text = "(non-commercial use only)"),
		@I18nEntryAnnotation(key = "INVALID_STORE_LICENSE", text = "Store license keys are limited to store software releases")
	})
	public LicenseInfo() {
		super();
		// Outside design time the constructor throws. super() has already run by then, and
		// sneakyThrow lets the checked InstantiationException leave a constructor that declares no
		// throws clause.
		try {
			if(!Beans.isDesignTime()) {
				throw new InstantiationException("Do not use this constructor!");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public LicenseInfo(final String product, final Date expiryDate, final String singleLicenseText, final String multiLicenseText, final LicenseCounter counter, final CopyLimit singleCopies, final CopyLimit multiCopies) {
		super(product, expiryDate, singleLicenseText, multiLicenseText, counter, singleCopies, multiCopies);
	}
	
	public boolean isCommunityEdition() {
		final String edition = getEditionType();
		return edition==null ? false : edition.equals(COMMUNITY_EDITION);
	}
	
	public boolean isEnterpriseEdition() {
		final String edition = getEditionType();
		return edition==null ? false : edition.equals(ENTERPRISE_EDITION);
	}
	
	public boolean isDevelopmentEdition() {
		final String edition = getEditionType();
		return edition==null ? false : edition.equals(DEVELOPMENT_EDITION);
	}
	
	public String getEditionType() {
		// license key absent means community edition
		if (licenseKey==null) return COMMUNITY_EDITION;
		// test real editions
		try {
			// The edition is returned only when it is one of the three known names. An empty or
			// other value, or any exception while reading it, gives null, and the is...Edition
			// checks treat null as false.
			final String edition = licenseKey.getConfiguration().getProperty("product_type","");
			// validate edition type
			if(edition.equals(COMMUNITY_EDITION)||edition.equals(ENTERPRISE_EDITION)||edition.equals(DEVELOPMENT_EDITION)) return edition;
		} catch (Exception e) {
		}
		// unknown edition, verification failed
		return null;
	}
	
	public String getEditionShortName() {
		// The community label is built first because both the missing-key case and a community key
		// return it. An empty or unknown product_type falls through the switch to null.
		final String nc = "CE "+BattmanApplication.getText(getClass(), "NON_COMMERCIAL_HINT");
		// no license verification means non-commercial use only
		if (licenseKey==null) return nc;
		// test real editions
		try {
			final String edition = licenseKey.getConfiguration().getProperty("product_type","");
			switch(edition) {
				case COMMUNITY_EDITION: return nc;
				case ENTERPRISE_EDITION: return "EE";
				case DEVELOPMENT_EDITION: return "DE";
				default:
					// unknown edition, verification failed - return null
			}
		} catch (Exception e) {
		}
		// license verification failed
		return null;
	}
	
	public Object copy() {
		// Copies the constructor fields. The channel is set separately, and a failure there is
		// ignored, which leaves the copy without a channel.
		LicenseInfo license = new LicenseInfo(product, expiryDate, singleLicenseText, multiLicenseText, counter, singleCopies, multiCopies);
		// copy channel
		try {
			license.setChannel(channel);
		} catch (Exception e) {
		}
		return license;
	}
	
	public boolean isAgreementRequired() {
		try {
			// A missing key reaches the catch as a NullPointerException. That failure, or any
			// other, makes the answer true, so agreement is required unless the key's
			// configuration returns false.
			return licenseKey.getConfiguration().getBoolean("AGREE_REQUIRED");
		} catch (Exception e) {
		}
		return true;
	}
	
	public Object[][] getSupportDetails(Configuration config) {
		try {
			// Starts empty and appends one {label, value} row per field, giving three rows.
			// Missing from or until values show the base class's unlimited text, while the level
			// goes through String.valueOf. Any exception is logged and the method returns null.
			Object[][] info = new Object[0][2];
			// get support level
			String level = (String)config.getObject("SUPPORT_LEVEL", String.class, null);
			info = (Object[][])ArrayUtils.append(info, new Object[] {BattmanApplication.getText(getClass(), "CONFIG_SUPPORT_LEVEL"), String.valueOf(level)});
			// get support from
			String from = (String)config.getObject("SUPPORT_FROM", String.class, null);
			info = (Object[][])ArrayUtils.append(info, new Object[] {BattmanApplication.getText(getClass(), "CONFIG_SUPPORT_FROM"), from!=null? from : CommonsCore.getText(License.class, "CONFIG_TEXT_UNLIMITED")});
			// get support until
			String until = (String)config.getObject("SUPPORT_UNTIL", String.class, null);
			info = (Object[][])ArrayUtils.append(info, new Object[] {BattmanApplication.getText(getClass(), "CONFIG_SUPPORT_UNTIL"), until!=null? until : CommonsCore.getText(License.class, "CONFIG_TEXT_UNLIMITED")});
			
			return info;
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
		return null;
	}
	
	public boolean isSupportActive() {
		try {
			// Three checks must pass: the level is exactly PREMIUM, now is not before the from
			// date, and now is not after the until date. An empty from or until removes that
			// bound. Dates must be yyyy-MM-dd, and a parse failure, like any other exception,
			// makes the answer false.
			Configuration config = getConfiguration();
			// get current date
			Date now = DateUtils.truncateTime(new Date());
			// ineligible if support tier is not premium type
			if (!((String)config.getObject("SUPPORT_LEVEL", String.class, "")).equals(PREMIUM)) return false;
			// get support dates
			String from = (String)config.getObject("SUPPORT_FROM", String.class, "");
			String until = (String)config.getObject("SUPPORT_UNTIL", String.class, "");
			// check from date if provided
			if(!from.isEmpty()) {
				// A new SimpleDateFormat is created for each parse, so no formatter instance is
				// shared between calls.
				Date support_from = new SimpleDateFormat("yyyy-MM-dd").parse(from);
				// ineligible if now < start of support period
				if (now.getTime() < support_from.getTime()) return false;
			}
			// support is valid if until not defined
			if(until.isEmpty()) return true;
			// check until date
			Date support_until = new SimpleDateFormat("yyyy-MM-dd").parse(until);
			// now <= end of support period
			return now.getTime() <= support_until.getTime();
		} catch (Exception e) {
		}
		// support has expired or errors while accessing configuration data
		return false;
	}

	@Override
	public com.lf.commons.license.LicenseText[] getLicenseTexts() {
		// Texts from the key take priority. Only a null or empty result triggers the fallback, and
		// if reading the bundled document fails, that null or empty value is returned.
		com.lf.commons.license.LicenseText[] data = licenseKey!=null ? licenseKey.getLicenseTexts() : null;
		if(data==null||data.length==0) {
			try {
				// fall back to the default license document
				final BattmanApplication app = BattmanApplication.getInstance();
				final I18nLocale locale = app.getLocale();
				// read default license
				byte[] binary = com.lf.commons.io.StreamUtils.readBytes(app.getLicenseDocument());
				// The bundled document is decoded as UTF-8 and wrapped as a single text tagged
				// with the application's current locale.
				return new com.lf.commons.license.LicenseText[]{new com.lf.commons.license.LicenseText("",locale,new String(binary, StandardCharsets.UTF_8))};
			} catch (Exception e) {
			}
		}
		return data;
	}
	
	public boolean isMicrosoftStore() {
		// Calling equals on the constant keeps a null reseller from throwing; the result is then
		// simply false.
		return MICROSOFT_STORE.equals(getReseller());
	}
	
	public static boolean isStoreMediaId() {
		try {
			// Reads the installer's compile-time media ID; any failure to read it counts as not
			// being a store build.
			return STORE_MEDIA_ID.equals(Variables.getCompilerVariable("sys.mediaId"));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The store error replaces the base message only when the reseller is the store, the build is
	 * not the store media, and development mode is off; in every other case the base check
	 * decides.
	 */
	@Override
	public String getValidationMessage() {
		// require a custom license key for store installations
		return (isMicrosoftStore() && !isStoreMediaId() && !ArrayUtils.isDevelopmentMode())? BattmanApplication.getText(getClass(), "INVALID_STORE_LICENSE") : super.getValidationMessage();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at runtime and the original
		// throwable propagates unchanged. The RuntimeException return type only lets callers write
		// throw sneakyThrow(t).
		throw (T) thrown;
	}
}
