/*
 * Stand-in for the framework type com.lf.commons.table.TableColumn, which is not available here.
 * A ColumnDefinition under the name DeviceCustom uses.
 */
package com.lf.commons.table;

public class TableColumn extends ColumnDefinition {

	public TableColumn(String title, String name, boolean visible) {
		super(title, name, visible);
	}
}
