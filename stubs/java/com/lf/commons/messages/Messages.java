/*
 * Stand-in for the framework type com.lf.commons.messages.Messages, which is not available here.
 * A catalogue of numbered messages ("BATTMAN-0002"). Each locale folder may hold a file
 * "messages.conf" (Configuration format) with translated messages; its entry "DEFAULTS" names the
 * class whose Translations annotations hold the default texts.
 */
package com.lf.commons.messages;

import com.lf.commons.config.Configuration;
import com.lf.commons.i18n.I18nLocale;
import com.lf.commons.i18n.TextDefaults;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;

import org.apache.commons.vfs2.FileObject;

public class Messages {

	public static final String CATALOGUE_FILE = "messages.conf";
	public static final String DEFAULTS_KEY = "DEFAULTS";

	private final String prefix;
	private final Function<I18nLocale, FileObject> locator;
	private final Map<String, Configuration> catalogues = new ConcurrentHashMap<>();
	private volatile Class defaults;

	Messages(String prefix, Function<I18nLocale, FileObject> locator) {
		this.prefix = prefix;
		this.locator = locator;
	}


	/**
	 * The text of the message in the locale (its translation, else its default); with withKey it
	 * starts with the message key, as in "BATTMAN-0015: Valid license key could not be found".
	 */
	public String getMessage(String key, I18nLocale locale, boolean withKey) {
		String text = lookup(key, locale);
		if (text == null) {
			String unknown = lookup(prefix + "-0000", locale);
			text = (unknown != null ? unknown : "Unknown message identifier") + " " + key;
		}
		return withKey ? key + ": " + text : text;
	}

	/** As above, with every match of the parameter pattern, such as "(%file%)", replaced by the value. */
	public String getMessage(String key, I18nLocale locale, boolean withKey, String parmKey, String parmValue) {
		return getMessage(key, locale, withKey, new String[] {parmKey}, new String[] {parmValue});
	}

	public String getMessage(String key, I18nLocale locale, boolean withKey, String[] parmKeys, String[] parmValues) {
		String text = getMessage(key, locale, withKey);
		for (int i = 0; i < parmKeys.length; i++) {
			text = text.replaceAll(parmKeys[i], Matcher.quoteReplacement(String.valueOf(parmValues[i])));
		}
		return text;
	}

	private String lookup(String key, I18nLocale locale) {
		Configuration catalogue = locale != null ? getCatalogue(locale) : null;
		if (catalogue != null) {
			String text = (String) catalogue.getObject(key, String.class, null);
			if (text != null) {
				return text;
			}
		}
		return defaults != null ? TextDefaults.getText(defaults, key) : null;
	}

	private Configuration getCatalogue(I18nLocale locale) {
		return catalogues.computeIfAbsent(locale.toString(), code -> {
			Configuration catalogue = new Configuration();
			try {
				FileObject dir = locator.apply(locale);
				if (dir != null) {
					try (InputStream in = dir.getChild(CATALOGUE_FILE).getContent().getInputStream()) {
						catalogue.read(in);
					}
				}
				String name = (String) catalogue.getObject(DEFAULTS_KEY, String.class, null);
				if (name != null && defaults == null) {
					defaults = Class.forName(name);
				}
			} catch (Exception e) {
				// a locale without a readable catalogue has the default texts only
			}
			return catalogue;
		});
	}
}
