/*
 * Stand-in for the framework type com.lf.commons.docking.DockingUtils, which is not available here.
 * Stores and restores the docking state of a window (region, preferred size, window mode and the bounds of its own
 * window) under "<unit id>:docking.*" keys of a Configuration.
 */
package com.lf.commons.docking;

import com.lf.commons.config.Configuration;

public class DockingUtils {

	private static final String PREFIX = ":docking.";

	/** The region stored for the unit, or the default. */
	public static int getWindowLocation(String id, Configuration config, int defaultLocation) {
		return config.getInt(id + PREFIX + "location", defaultLocation);
	}

	public static void configure(String id, Configuration config, DockingWindow window) {
		String k = id + PREFIX;
		if (!config.contains(k + "location"))
			return;
		window.setPreferredWidth(config.getInt(k + "width", window.getPreferredWidth()));
		window.setPreferredHeight(config.getInt(k + "height", window.getPreferredHeight()));
		window.setWindowMode(config.getBoolean(k + "windowMode", window.isWindowMode()));
		window.setWindowLocationX(config.getInt(k + "windowX", window.getWindowLocationX()));
		window.setWindowLocationY(config.getInt(k + "windowY", window.getWindowLocationY()));
		window.setWindowWidth(config.getInt(k + "windowWidth", window.getWindowWidth()));
		window.setWindowHeight(config.getInt(k + "windowHeight", window.getWindowHeight()));
		window.setWindowState(config.getInt(k + "windowState", window.getWindowState()));
		DockingManager dm = window.getDockingManager();
		if (dm != null)
			dm.setWindowLocation(window, config.getInt(k + "location", dm.getWindowLocation(window)));
	}

	public static void store(String id, Configuration config, DockingWindow window) {
		String k = id + PREFIX;
		int location = window.getWindowLocation();
		if (location > 0 || !config.contains(k + "location"))
			config.setInt(k + "location", location > 0 ? location : 2);
		config.setInt(k + "width", window.getPreferredWidth());
		config.setInt(k + "height", window.getPreferredHeight());
		config.setBoolean(k + "windowMode", window.isWindowMode());
		config.setInt(k + "windowX", window.getWindowLocationX());
		config.setInt(k + "windowY", window.getWindowLocationY());
		config.setInt(k + "windowWidth", window.getWindowWidth());
		config.setInt(k + "windowHeight", window.getWindowHeight());
		config.setInt(k + "windowState", window.getWindowState());
	}
}
