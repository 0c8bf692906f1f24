/*
 * Stand-in for the framework type com.lf.commons.table.EnableCondition, which is not available here.
 */
package com.lf.commons.table;

public interface EnableCondition {
}
