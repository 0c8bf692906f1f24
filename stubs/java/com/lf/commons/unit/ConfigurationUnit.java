/*
 * Stand-in for the framework type com.lf.commons.unit.ConfigurationUnit, which is not available here.
 * Something whose state is kept in the configuration under a path: configureUnit reads it, storeUnit writes it. The registry a unit is registered with tells it through unitRegistered / unitUnregistered; the program's units take the registry under several type names, so each has its own overload (doing nothing unless overridden), and fireRegistered calls each that fits.
 */
package com.lf.commons.unit;

import com.lf.commons.config.Configuration;

public interface ConfigurationUnit {

	void configureUnit(String path, Configuration config);

	void storeUnit(String path, Configuration config);

	default void unitRegistered(UnitRegistry registry, String path) {
	}

	default void unitUnregistered(UnitRegistry registry, String path) {
	}

	default void unitRegistered(UnitManager registry, String path) {
	}

	default void unitUnregistered(UnitManager registry, String path) {
	}

	default void unitRegistered(ConfigUnitRegistry registry, String path) {
	}

	default void unitUnregistered(ConfigUnitRegistry registry, String path) {
	}

	default void unitRegistered(UnitParent registry, String path) {
	}

	default void unitUnregistered(UnitParent registry, String path) {
	}

	default void unitRegistered(UnitInfo registry, String path) {
	}

	default void unitUnregistered(UnitInfo registry, String path) {
	}

	default void unitRegistered(UnitComponent registry, String path) {
	}

	default void unitUnregistered(UnitComponent registry, String path) {
	}

	default void unitRegistered(UnitPool registry, String path) {
	}

	default void unitUnregistered(UnitPool registry, String path) {
	}

	/** Called with the unit itself, for the units that take it rather than the registry. */
	default void unitRegistered(Unit unit, String path) {
	}

	default void unitUnregistered(Unit unit, String path) {
	}

	default void unitRegistered(ConfigurationUnit unit, String path) {
	}

	default void unitUnregistered(ConfigurationUnit unit, String path) {
	}

	/** Tells the unit that the registry took it under the path (or gave it up). */
	static void fireRegistered(ConfigurationUnit unit, UnitRegistry registry, String path, boolean registered) {
		if (registered) {
			unit.unitRegistered(registry, path);
			if (registry instanceof UnitManager) unit.unitRegistered((UnitManager) registry, path);
			if (registry instanceof ConfigUnitRegistry) unit.unitRegistered((ConfigUnitRegistry) registry, path);
			if (registry instanceof UnitParent) unit.unitRegistered((UnitParent) registry, path);
			if (registry instanceof UnitInfo) unit.unitRegistered((UnitInfo) registry, path);
			if (registry instanceof UnitComponent) unit.unitRegistered((UnitComponent) registry, path);
			if (registry instanceof UnitPool) unit.unitRegistered((UnitPool) registry, path);
			if (unit instanceof Unit) unit.unitRegistered((Unit) unit, path);
			unit.unitRegistered((ConfigurationUnit) unit, path);
		} else {
			unit.unitUnregistered(registry, path);
			if (registry instanceof UnitManager) unit.unitUnregistered((UnitManager) registry, path);
			if (registry instanceof ConfigUnitRegistry) unit.unitUnregistered((ConfigUnitRegistry) registry, path);
			if (registry instanceof UnitParent) unit.unitUnregistered((UnitParent) registry, path);
			if (registry instanceof UnitInfo) unit.unitUnregistered((UnitInfo) registry, path);
			if (registry instanceof UnitComponent) unit.unitUnregistered((UnitComponent) registry, path);
			if (registry instanceof UnitPool) unit.unitUnregistered((UnitPool) registry, path);
			if (unit instanceof Unit) unit.unitUnregistered((Unit) unit, path);
			unit.unitUnregistered((ConfigurationUnit) unit, path);
		}
	}
}
