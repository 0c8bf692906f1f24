/*
 * Stand-in for the framework type com.lf.commons.table.CriterionFilter, which is not available here.
 * A column renderer that tells whether a cell value meets a SearchCriterion.
 */
package com.lf.commons.table;

public interface CriterionFilter {

	boolean accept(SearchCriterion criterion, Object value);
}
