/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.NumericRangeUnit, which is not available here.
 */
package com.lf.commons.docking.options.unit;

public class NumericRangeUnit {
}
