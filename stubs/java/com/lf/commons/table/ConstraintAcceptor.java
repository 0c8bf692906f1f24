/*
 * Stand-in for the framework type com.lf.commons.table.ConstraintAcceptor, which is not available here.
 * A column renderer that tells whether a cell value meets a Constraint.
 */
package com.lf.commons.table;

public interface ConstraintAcceptor {

	boolean accept(Constraint constraint, Object value);
}
