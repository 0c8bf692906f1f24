/*
 * Stand-in for the framework type com.lf.commons.unit.ConfigurableUnit, which is not available here.
 * A unit whose state is kept in the configuration (see ConfigurationUnit).
 */
package com.lf.commons.unit;

public interface ConfigurableUnit extends ConfigurationUnit {
}
