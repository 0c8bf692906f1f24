/*
 * Stand-in for the framework type com.lf.commons.core.CoreApplication, which is not available here.
 * Holds the settings of the running application for the framework.
 */
package com.lf.commons.core;

import com.lf.commons.settings.AbstractSettings;

public class CoreApplication {

	private static final CoreApplication INSTANCE = new CoreApplication();

	private volatile AbstractSettings settings;

	public static CoreApplication getInstance() {
		return INSTANCE;
	}

	public void setSettings(AbstractSettings settings) {
		this.settings = settings;
	}

	public AbstractSettings getSettings() {
		return settings;
	}
}
