/*
 * Stand-in for the framework type com.lf.commons.db.JDBCConfiguration, which is not available here.
 */
package com.lf.commons.db;

public class JDBCConfiguration {
}
