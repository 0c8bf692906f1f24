/*
 * Stand-in for the framework type com.lf.commons.table.TableRows, which is not available here.
 */
package com.lf.commons.table;

public class TableRows {
}
