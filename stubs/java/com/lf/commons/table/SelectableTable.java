/*
 * Stand-in for the framework type com.lf.commons.table.SelectableTable, which is not available here.
 */
package com.lf.commons.table;

public class SelectableTable {
}
