/*
 * Stand-in for the framework type com.lf.commons.table.ColumnInfo, which is not available here.
 * The description of one database column as DBUtils.extractTableColumns reads it from the JDBC meta data.
 */
package com.lf.commons.table;

public class ColumnInfo {

	public final String name;
	public final String typeName;
	public final int sqlType;
	public final int size;
	public final boolean nullable;

	public ColumnInfo(String name, String typeName, int sqlType, int size, boolean nullable) {
		this.name = name;
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.size = size;
		this.nullable = nullable;
	}

	@Override
	public String toString() {
		return name + " " + typeName + "(" + size + ")" + (nullable ? "" : " NOT NULL");
	}
}
