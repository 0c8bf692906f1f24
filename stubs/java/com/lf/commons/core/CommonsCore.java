/*
 * Stand-in for the framework type com.lf.commons.core.CommonsCore, which is not available here.
 * The framework's view of the running application: its logger, locale, help, file systems, texts and option values.
 */
package com.lf.commons.core;

import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.TextDefaults;
import com.lf.commons.settings.AbstractSettings;
import com.lf.commons.settings.SettingsProvider;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.util.logging.Logger;

import javax.swing.JMenuItem;

public class CommonsCore {

	private static final CommonsCore INSTANCE = new CommonsCore();

	private volatile Logger logger = Logger.getLogger("");
	private volatile HelpProvider helpProvider;
	private volatile JMenuItem[] helpMenuItems = new JMenuItem[0];
	private volatile AppLocale locale = new AppLocale("eng", "US");

	public static CommonsCore getInstance() {
		return INSTANCE;
	}

	public static VFSFileSystemManager getFileSystemManager() {
		return VFSLibSettings.getManagerAllProtocols();
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public HelpProvider getHelpProvider() {
		return helpProvider;
	}

	public void setHelpProvider(HelpProvider helpProvider) {
		this.helpProvider = helpProvider;
	}

	public JMenuItem[] getHelpMenuItems() {
		return helpMenuItems;
	}

	public void setHelpMenuItems(JMenuItem[] helpMenuItems) {
		this.helpMenuItems = helpMenuItems != null ? helpMenuItems : new JMenuItem[0];
	}

	public AppLocale getLocale() {
		return locale;
	}

	public void setLocale(AppLocale locale) {
		this.locale = locale;
	}

	/** The text of a framework class in the current locale: its default text, or the key if it has none. */
	public static String getText(Class clazz, String key) {
		String text = TextDefaults.getText(clazz, key);
		return text != null ? text : key;
	}

	/** The help URL of a help id, or null if there is none. */
	public static String getHelpId(String helpId) {
		HelpProvider provider = INSTANCE.helpProvider;
		return provider != null ? provider.getHelpUrl(helpId) : null;
	}

	/** An option value of the application settings, or the default. */
	public static Object getSetting(String name, Object defaultValue) {
		AbstractSettings settings = CoreApplication.getInstance().getSettings();
		return settings instanceof SettingsProvider ? ((SettingsProvider) settings).getOptionValue(name, defaultValue) : defaultValue;
	}

	/** Stores the state of the unit registered under the name and removes it from the settings. */
	public static void unregisterUnit(String name) {
		AbstractSettings settings = CoreApplication.getInstance().getSettings();
		if (settings != null) {
			settings.unregisterComponent(name);
		}
	}

	// The other names the program asks by

	public static String getClassConfigValue(Class clazz, String key) {
		return getText(clazz, key);
	}

	public static String getCoreValue(String helpId) {
		return getHelpId(helpId);
	}

	public static String getValue(String helpId) {
		return getHelpId(helpId);
	}

	public static Object getValue(String name, Object defaultValue) {
		return getSetting(name, defaultValue);
	}

	public static Object getConfigValue(String name, Object defaultValue) {
		return getSetting(name, defaultValue);
	}

	public static Object getUnitValue(String name, Object defaultValue) {
		return getSetting(name, defaultValue);
	}
}
