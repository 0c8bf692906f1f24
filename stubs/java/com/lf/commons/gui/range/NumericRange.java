/*
 * Stand-in for the framework type com.lf.commons.gui.range.NumericRange, which is not available here.
 */
package com.lf.commons.gui.range;

public class NumericRange {
}
