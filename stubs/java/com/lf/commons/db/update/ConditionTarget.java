/*
 * Stand-in for the framework type com.lf.commons.db.update.ConditionTarget, which is not available here.
 * The part of an update script an UpdateCondition decides on (a version).
 */
package com.lf.commons.db.update;

public interface ConditionTarget {

	int getNumber();

	String getDescription();
}
