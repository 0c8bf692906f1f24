/*
 * Stand-in for the framework type com.lf.commons.db.DatabaseConnection, which is not available here.
 */
package com.lf.commons.db;

public class DatabaseConnection {
}
