/*
 * Stand-in for the framework type com.lf.commons.db.postgresql.PostgreSQLConnector, which is not available here.
 */
package com.lf.commons.db.postgresql;

public class PostgreSQLConnector {
}
