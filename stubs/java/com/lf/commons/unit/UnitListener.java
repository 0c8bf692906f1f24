/*
 * Stand-in for the framework type com.lf.commons.unit.UnitListener, which is not available here.
 * Another name the program gives a configurable unit (see ConfigurationUnit).
 */
package com.lf.commons.unit;

public interface UnitListener extends ConfigurableUnit {
}
