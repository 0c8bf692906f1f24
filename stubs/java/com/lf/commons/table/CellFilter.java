/*
 * Stand-in for the framework type com.lf.commons.table.CellFilter, which is not available here.
 * A column renderer that tells whether a cell value meets a FilterConstraint.
 */
package com.lf.commons.table;

public interface CellFilter {

	boolean accept(FilterConstraint constraint, Object value);
}
