/*
 * Stand-in for the framework type com.lf.commons.db.update.ConditionTarget, which is not available here.
 */
package com.lf.commons.db.update;

public class ConditionTarget {
}
