/*
 * Stand-in for the framework type com.lf.commons.db.SQLProvider, which is not available here.
 */
package com.lf.commons.db;

public interface SQLProvider {
}
