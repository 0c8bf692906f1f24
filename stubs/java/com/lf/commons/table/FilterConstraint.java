/*
 * Stand-in for the framework type com.lf.commons.table.FilterConstraint, which is not available here.
 * A Constraint under the name PortCellRenderer uses.
 */
package com.lf.commons.table;

public class FilterConstraint extends Constraint {

	public FilterConstraint(int type, Object value) {
		super(type, value);
	}
}
