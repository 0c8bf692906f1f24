/*
 * Stand-in for the framework type com.lf.commons.table.model.DatabaseTableModel, which is not available here.
 */
package com.lf.commons.table.model;

public class DatabaseTableModel {
}
