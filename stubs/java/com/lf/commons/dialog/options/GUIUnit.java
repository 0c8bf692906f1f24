/*
 * Stand-in for the framework type com.lf.commons.dialog.options.GUIUnit, which is not available here.
 * Options page "GUI": memory warning threshold, font scale, log level, EDT freeze monitor, balloon tips,
 * scroll position restore and auto-save of the settings.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

import java.util.logging.Level;

public class GUIUnit extends AbstractOptionsUnit {

	private static final String[] LEVELS = { "OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL" };

	public GUIUnit() {
		super("GUI", "Settings of the user interface");
		addSpinner("mcThreshold", "Memory warning threshold (%):", 75, 10, 100, 5);
		addSpinner("fontSizeScale", "Font size (%):", 100, 50, 300, 10);
		addStringChoice("logLevel", "Log level:", LEVELS, false).setSelectedItem(Level.INFO.getName());
		addCheckBox("edtMonitored", "Watch the user interface for freezes");
		addSpinner("edtMonitorSeconds", "Freeze time (seconds):", 15, 1, 600, 1);
		addCheckBox("showBalloonTips", "Show balloon tips");
		addCheckBox("scrollRestore", "Restore scroll positions");
		addCheckBox("autoSave", "Save the settings automatically");
		addSpinner("autoSaveMinutes", "Every (minutes):", 60, 1, 1440, 1);
	}

	public static void storeDefaultValues(String path, Configuration config, int mcThreshold, boolean scrollRestore,
			int edtMonitorSeconds, int fontSizeScale, boolean edtMonitored, Level logLevel, boolean showBalloonTips,
			boolean autoSave, int autoSaveMinutes) {
		setInt(path, config, "mcThreshold", mcThreshold);
		setScrollRestore(path, config, scrollRestore);
		setInt(path, config, "edtMonitorSeconds", edtMonitorSeconds);
		setFontSizeScale(path, config, fontSizeScale);
		setBoolean(path, config, "edtMonitored", edtMonitored);
		setLogLevel(path, config, logLevel);
		setBoolean(path, config, "showBalloonTips", showBalloonTips);
		setBoolean(path, config, "autoSave", autoSave);
		setInt(path, config, "autoSaveMinutes", autoSaveMinutes);
	}

	public static int getMCThreshold(String path, Configuration config, int def) {
		return getInt(path, config, "mcThreshold", def);
	}

	public static int getFontSizeScale(String path, Configuration config, int def) {
		return getInt(path, config, "fontSizeScale", def);
	}

	public static void setFontSizeScale(String path, Configuration config, int scale) {
		setInt(path, config, "fontSizeScale", scale);
	}

	/** The log level stored, or def if there is none or it is not a level name. */
	public static Level getLogLevel(String path, Configuration config, Level def) {
		String name = getString(path, config, "logLevel", null);
		try {
			return name != null && !name.isEmpty() ? Level.parse(name) : def;
		} catch (IllegalArgumentException ex) {
			return def;
		}
	}

	public static void setLogLevel(String path, Configuration config, Level level) {
		setString(path, config, "logLevel", level != null ? level.getName() : "");
	}

	public static boolean getEDTMonitored(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "edtMonitored", def);
	}

	public static int getEDTMonitorSeconds(String path, Configuration config, int def) {
		return getInt(path, config, "edtMonitorSeconds", def);
	}

	public static boolean getShowBalloonTips(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "showBalloonTips", def);
	}

	public static boolean getScrollRestore(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "scrollRestore", def);
	}

	public static void setScrollRestore(String path, Configuration config, boolean restore) {
		setBoolean(path, config, "scrollRestore", restore);
	}

	public static boolean getAutoSave(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "autoSave", def);
	}

	public static int getAutoSaveMinutes(String path, Configuration config, int def) {
		return getInt(path, config, "autoSaveMinutes", def);
	}
}
