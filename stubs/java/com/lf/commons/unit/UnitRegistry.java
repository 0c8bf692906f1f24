/*
 * Stand-in for the framework type com.lf.commons.unit.UnitRegistry, which is not available here.
 */
package com.lf.commons.unit;

public class UnitRegistry {
}
