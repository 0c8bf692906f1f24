/*
 * Stand-in for the framework type com.lf.commons.docking.db.DatabaseTablePanelSessionTab, which is not available here.
 */
package com.lf.commons.docking.db;

public class DatabaseTablePanelSessionTab {
}
