/*
 * Stand-in for the framework type com.lf.commons.table.source.DatabaseDataSource, which is not available here.
 */
package com.lf.commons.table.source;

public class DatabaseDataSource {
}
