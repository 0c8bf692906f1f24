/*
 * Stand-in for the framework type com.lf.commons.table.Constraint, which is not available here.
 * A condition on a column value, as the column renderers that accept one read it: type 1 is an exact
 * match with a String criterion, type 2 membership in a String[] criterion.
 */
package com.lf.commons.table;

public class Constraint {

	public static final int EXACT = 1;
	public static final int ONE_OF = 2;

	private final int type;
	private final Object criteria;

	public Constraint(int type, Object criteria) {
		this.type = type;
		this.criteria = criteria;
	}

	public int getType() {
		return type;
	}

	public Object getCriteria() {
		return criteria;
	}

	public Object getValue() {
		return criteria;
	}

	public static String typeName(int type) {
		switch (type) {
		case EXACT:
			return "EXACT";
		case ONE_OF:
			return "ONE_OF";
		default:
			return "TYPE_" + type;
		}
	}

	public static String getTypeName(int type) {
		return typeName(type);
	}
}
