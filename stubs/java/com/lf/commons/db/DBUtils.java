/*
 * Stand-in for the framework type com.lf.commons.db.DBUtils, which is not available here.
 */
package com.lf.commons.db;

public class DBUtils {
}
