/*
 * Stand-in for the framework type com.lf.commons.table.TableDataModel, which is not available here.
 */
package com.lf.commons.table;

public class TableDataModel {
}
