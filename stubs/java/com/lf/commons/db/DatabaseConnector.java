/*
 * Stand-in for the framework type com.lf.commons.db.DatabaseConnector, which is not available here.
 */
package com.lf.commons.db;

public class DatabaseConnector {
}
