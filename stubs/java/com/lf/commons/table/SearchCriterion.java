/*
 * Stand-in for the framework type com.lf.commons.table.SearchCriterion, which is not available here.
 * A Constraint under the name LifecyclePhaseRenderer uses.
 */
package com.lf.commons.table;

public class SearchCriterion extends Constraint {

	public SearchCriterion(int type, Object value) {
		super(type, value);
	}
}
