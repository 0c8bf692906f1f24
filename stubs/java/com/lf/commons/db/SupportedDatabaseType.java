/*
 * Stand-in for the framework type com.lf.commons.db.SupportedDatabaseType, which is not available here.
 */
package com.lf.commons.db;

public class SupportedDatabaseType {
}
