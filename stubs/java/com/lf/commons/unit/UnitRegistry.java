/*
 * Stand-in for the framework type com.lf.commons.unit.UnitRegistry, which is not available here.
 * Keeps units under paths; the application settings are the registry of the program.
 */
package com.lf.commons.unit;

public interface UnitRegistry {

	/** Registers the unit under the path; a configurable unit reads its state at once. */
	void registerUnit(String path, Object unit);

	/** The configurable unit under the path, or null. */
	ConfigurableUnit getUnit(String path);

	/** Stores the state of the unit under the path and removes it. */
	void removeUnit(String path);
}
