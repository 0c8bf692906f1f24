/*
 * Stand-in for the framework type com.lf.commons.db.mysql.MySQLConnector, which is not available here.
 */
package com.lf.commons.db.mysql;

public class MySQLConnector {
}
