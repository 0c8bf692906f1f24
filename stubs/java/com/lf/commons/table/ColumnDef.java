/*
 * Stand-in for the framework type com.lf.commons.table.ColumnDef, which is not available here.
 * A ColumnDefinition under the name most callers use.
 */
package com.lf.commons.table;

public class ColumnDef extends ColumnDefinition {

	public ColumnDef(String title, String name, boolean visible) {
		super(title, name, visible);
	}
}
