/*
 * Stand-in for the framework type com.lf.commons.docking.WindowConfigurator, which is not available here.
 * A configurable unit that stores which windows of a DockingManager are shown, in which region, and which one is
 * active, and restores that for the windows present when configureUnit runs.
 */
package com.lf.commons.docking;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

public class WindowConfigurator implements ConfigurableUnit {

	private final DockingManager manager;

	public WindowConfigurator(DockingManager manager) {
		this.manager = manager;
	}

	public void configureUnit(String path, Configuration config) {
		String active = (String) config.getObject(path + ":active", String.class, null);
		DockingWindow activate = null;
		for (DockingWindow w : manager.getAllWindows()) {
			String k = path + ":" + w.getID();
			if (w.getID() == null || !config.contains(k + ".visible"))
				continue;
			manager.setWindowLocation(w, config.getInt(k + ".location", manager.getWindowLocation(w)));
			if (config.getBoolean(k + ".visible", false))
				manager.showWindow(w, false);
			else
				manager.hideWindow(w);
			if (w.getID().equals(active))
				activate = w;
		}
		if (activate != null && activate.isButtonPressed())
			manager.showWindow(activate, true);
	}

	public void storeUnit(String path, Configuration config) {
		for (DockingWindow w : manager.getAllWindows()) {
			if (w.getID() == null)
				continue;
			String k = path + ":" + w.getID();
			config.setBoolean(k + ".visible", manager.isWindowVisible(w));
			config.setInt(k + ".location", manager.getWindowLocation(w));
		}
		DockingWindow active = manager.getActiveWindow();
		if (active != null && active.getID() != null)
			config.setObject(path + ":active", active.getID());
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
