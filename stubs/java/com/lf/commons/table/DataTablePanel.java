/*
 * Stand-in for the framework type com.lf.commons.table.DataTablePanel, which is not available here.
 */
package com.lf.commons.table;

public class DataTablePanel {
}
