/*
 * Stand-in for the framework type com.lf.commons.core.Commons, which is not available here.
 * The framework facade the program uses for file systems, the language, options and logging.
 */
package com.lf.commons.core;

import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Language;
import com.lf.commons.i18n.TextDefaults;
import com.lf.commons.i18n.Translations;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.util.logging.Level;

public class Commons {

	private static final Commons INSTANCE = new Commons();

	@Translations(entries = {
			@I18nEntryAnnotation(key = "COMMONS-0006", text = "Owner frame or dialog could not be detected")
	})
	private Commons() {
	}

	public static Commons getInstance() {
		return INSTANCE;
	}

	public static VFSFileSystemManager getFileSystemManager() {
		return CommonsCore.getFileSystemManager();
	}

	/** The language of the current locale. */
	public Language getLanguage() {
		return CommonsCore.getInstance().getLocale();
	}

	/** The release notes of the framework itself; this replacement has none. */
	public ReleaseNotes getReleaseNotes() {
		return null;
	}

	public static String getText(String helpId) {
		return CommonsCore.getHelpId(helpId);
	}

	public static Object getOption(String name, Object defaultValue) {
		return CommonsCore.getSetting(name, defaultValue);
	}

	public static void log(Level level, String message) {
		CommonsCore.getInstance().getLogger().log(level, message);
	}

	/** Logs a framework message ("COMMONS-nnnn") with its key. */
	public static void log(String messageKey, Level level) {
		String text = TextDefaults.getText(Commons.class, messageKey);
		log(level, messageKey + ": " + (text != null ? text : "Unknown message identifier"));
	}
}
