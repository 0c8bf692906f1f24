/*
 * Stand-in for the framework type com.lf.commons.dialog.options.EnergyUnit, which is not available here.
 * Options page "Energy": energy saving after a time without user input.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class EnergyUnit extends AbstractOptionsUnit {

	public EnergyUnit() {
		super("Energy", "Energy saving");
		addCheckBox("energySaving", "Save energy when the application is idle");
		addSpinner("idleMinutes", "Idle time (minutes):", 30, 1, 1440, 1);
	}

	public static void storeDefaultValues(String path, Configuration config, int idleMinutes, boolean energySaving) {
		setInt(path, config, "idleMinutes", idleMinutes);
		setBoolean(path, config, "energySaving", energySaving);
	}
}
