/*
 * Stand-in for the framework type com.lf.commons.db.update.UpdateCondition, which is not available here.
 */
package com.lf.commons.db.update;

public interface UpdateCondition {
}
