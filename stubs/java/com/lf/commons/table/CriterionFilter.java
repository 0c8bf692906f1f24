/*
 * Stand-in for the framework type com.lf.commons.table.CriterionFilter, which is not available here.
 */
package com.lf.commons.table;

public interface CriterionFilter {
}
