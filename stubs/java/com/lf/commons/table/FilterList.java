/*
 * Stand-in for the framework type com.lf.commons.table.FilterList, which is not available here.
 * The table a column renderer belongs to (LifecyclePhaseRenderer keeps it); TablePanel is one.
 */
package com.lf.commons.table;

public interface FilterList {
}
