/*
 * Stand-in for the framework type com.lf.commons.table.TableUtils, which is not available here.
 */
package com.lf.commons.table;

public class TableUtils {
}
