/*
 * Stand-in for the framework type com.lf.commons.unit.ConfigUnitRegistry, which is not available here.
 * Another name the program gives the unit registry (see UnitRegistry).
 */
package com.lf.commons.unit;

public interface ConfigUnitRegistry extends UnitRegistry {
}
