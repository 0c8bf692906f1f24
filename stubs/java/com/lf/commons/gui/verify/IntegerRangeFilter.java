/*
 * Stand-in for the framework type com.lf.commons.gui.verify.IntegerRangeFilter, which is not available here.
 */
package com.lf.commons.gui.verify;

public class IntegerRangeFilter {
}
