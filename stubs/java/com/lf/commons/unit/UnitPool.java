/*
 * Stand-in for the framework type com.lf.commons.unit.UnitPool, which is not available here.
 */
package com.lf.commons.unit;

public class UnitPool {
}
