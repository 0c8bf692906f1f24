/*
 * Stand-in for the framework type com.lf.commons.table.provider.SQLTableDataSource, which is not available here.
 */
package com.lf.commons.table.provider;

public class SQLTableDataSource {
}
