/*
 * Stand-in for the framework type com.lf.commons.db.update.UpdateCondition, which is not available here.
 * Decides whether the statements of an update script version run (see DatabaseUpdate).
 */
package com.lf.commons.db.update;

public interface UpdateCondition {

	boolean allow(ConditionTarget target, DatabaseUpdater updater);
}
