/*
 * Stand-in for the framework type com.lf.commons.table.TableActionBar, which is not available here.
 * The tool bar of a TablePanel (see ActionMenu), which is also its pager: page size, the numbers of the
 * shown rows and the total; the listeners added here get the panel's action events.
 */
package com.lf.commons.table;

public class TableActionBar extends ActionMenu {

	TableActionBar(TablePanel panel) {
		super(panel);
	}

	/** Rows per page; 0 or less loads all rows. */
	public void setPageSize(int size) {
		panel.setPageSize(size);
	}

	public void setEntriesPerPage(int size) {
		setPageSize(size);
	}

	public void setLimit(int size) {
		setPageSize(size);
	}

	public int getTotalCount() {
		AbstractTableLoader loader = panel.getLoader();
		return loader != null ? loader.getTotalCount() : 0;
	}

	public int getTotalRows() {
		return getTotalCount();
	}

	public int getFirstIndex() {
		AbstractTableLoader loader = panel.getLoader();
		return loader != null ? loader.getFirstIndex() : 0;
	}

	public int getFirstRow() {
		return getFirstIndex();
	}

	public int getLastIndex() {
		AbstractTableLoader loader = panel.getLoader();
		return loader != null ? loader.getLastIndex() : 0;
	}

	public int getLastRow() {
		return getLastIndex();
	}
}
