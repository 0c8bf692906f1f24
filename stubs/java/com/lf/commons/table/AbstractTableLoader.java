/*
 * Stand-in for the framework type com.lf.commons.table.AbstractTableLoader, which is not available here.
 */
package com.lf.commons.table;

public class AbstractTableLoader {
}
