package com.lf.battman.core;

import com.lf.battman.i18n.spi.BattManLocalization;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.I18nLocale;
import com.lf.commons.i18n.LocaleFallbacks;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.beans.Beans;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

public class LocalizationLocator 
{
	
	/**
	 * Only bean design tools may create an instance; all real use goes through the static methods.
	 */
	public LocalizationLocator() throws InstantiationException {
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Returns the classpath folder holding the matching localization class, or null when no
	 * service matches or any step fails. Example: basename "a.b" with locale "de" searches
	 * "/a/b/de/BattManLocalization_de.class" and resolves "/a/b/de".
	 */
	public static FileObject findLocalizationFile(final String basename, final I18nLocale locale, final Object referent) {
		if(basename==null||locale==null||referent==null) throw new NullPointerException();
		// the path of the localization file(s) corresponding to basename
		String fspath = new StringBuilder().append("/").append(basename.replaceAll("([\\.])", "/")).append("/").append(locale).append("/").toString();
		// Failures in loading, lookup or resolution are swallowed and end in the null return
		// below.
		try {
			// iterate over BattManLocalization services, find any matching the locale
			for(BattManLocalization loc : ServiceLoader.load(BattManLocalization.class, referent.getClass().getClassLoader())) {
				// match basename
				if(loc.getClass().getName().startsWith(basename)) {
					// test locale
					if(locale.toString().equals(loc.getLocaleCode())) {
						// resolve file system and return it
						VFSFileSystemManager fsm = CommonsCore.getFileSystemManager();
						// get classpath resource of the localization class
						String fname = new StringBuilder().append("BattManLocalization_").append(locale).append(".class").toString();
						// The extra -1 also drops the "/" before the class name, leaving the
						// folder path without a trailing slash.
						String cpspath = Objects.requireNonNull(loc.getClass().getResource(fspath+fname)).toString();
						// strip fname from cpspath
						return fsm.resolveFile(cpspath.substring(0, cpspath.length()-fname.length()-1));
					}
				}
			}
		} catch (Exception e) {
		}
		// localization file was not found
		return null;
	}
	
	/**
	 * Lists distinct locales of matching services in service-loader order; when fallbacks is set
	 * their fallbacks are appended after them, each added at most once.
	 */
	public static Vector findLocales(final String basename, final Object referent, final boolean fallbacks) {
		if(basename==null||referent==null) throw new NullPointerException();
		Vector locales = new Vector(0);
		try {
			// iterate over BattManLocalization services, find any matching the locale
			for(BattManLocalization loc : ServiceLoader.load(BattManLocalization.class, referent.getClass().getClassLoader())) {
				// match basename
				if(loc.getClass().getName().startsWith(basename)) {
					// create locale
					I18nLocale locale = I18nLocale.valueOf(loc.getLocaleCode());
					// avoid duplicates
					if(!locales.contains(locale)) {
						locales.addElement(locale);
					}
				}
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
		// add fallback locales
		if(fallbacks) {
			try {
				// only the locales found above are expanded
				int count = locales.size();
				// Count is fixed first so fallbacks appended in this loop are not expanded again.
				for(int n = 0; n<count; n++) {
					Vector fbs = LocaleFallbacks.getFallbacks((I18nLocale)locales.elementAt(n));
					int fbCount = fbs.size();
					for(int k = 0; k<fbCount; k++) {
						I18nLocale fb = (I18nLocale)fbs.elementAt(k);
						if(!locales.contains(fb)) {
							locales.addElement(fb);
						}
					}
				}
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
		}
		return locales;
	}

}
