/*
 * Stand-in for the framework type com.lf.commons.unit.Unit, which is not available here.
 */
package com.lf.commons.unit;

public interface Unit {
}
