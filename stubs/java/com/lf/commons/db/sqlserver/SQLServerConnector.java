/*
 * Stand-in for the framework type com.lf.commons.db.sqlserver.SQLServerConnector, which is not available here.
 */
package com.lf.commons.db.sqlserver;

public class SQLServerConnector {
}
