/*
 * Stand-in for the framework type com.lf.commons.db.SQL, which is not available here.
 */
package com.lf.commons.db;

public @interface SQL {

	public @interface Statement {
	}
}
