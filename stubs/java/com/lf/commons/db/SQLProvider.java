/*
 * Stand-in for the framework type com.lf.commons.db.SQLProvider, which is not available here.
 * Supplies the SQL text of a loader at the moment it is run.
 */
package com.lf.commons.db;

@FunctionalInterface
public interface SQLProvider {

	String getSQL();
}
