/*
 * Stand-in for the framework type com.lf.commons.table.TableComponent, which is not available here.
 * The JTable inside a TablePanel (TablePanel.getTable()/getTableComponent()). It shows the panel's rows,
 * and passes the calls the program makes on it for the whole panel (actions, buttons, paging, search,
 * listeners) on to the panel. It is the SearchableTable the search dialog works on.
 */
package com.lf.commons.table;

import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.search.SearchableTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TableComponent extends JTable implements SearchableTable {

	private final TablePanel panel;
	private int visibleRowCount;

	TableComponent(TablePanel panel, javax.swing.table.TableModel model) {
		super(model);
		this.panel = panel;
		setFillsViewportHeight(true);
	}

	public TablePanel getTablePanel() {
		return panel;
	}

	/** The row state (A, I, D) of a view row, null when the table has no row state column. */
	public String getRowStateAt(int row) {
		return panel.getRowStateAt(row);
	}

	public void setActions(TableAction[] actions) {
		panel.getActionBar().setActions(actions);
	}

	public JButton getButton(String name) {
		return panel.getActionBar().getButton(name);
	}

	public void setButtonSize(int size) {
		panel.getActionBar().setIconSize(size);
	}

	public void addActionListener(ActionListener listener) {
		panel.addListener(listener, this);
	}

	/** The owner gets the table's action events, as a listener added here does. */
	public void setOwner(Object owner) {
		if (owner instanceof ActionListener)
			addActionListener((ActionListener) owner);
	}

	public void setPageSize(int size) {
		panel.getActionBar().setPageSize(size);
	}

	public int getTotalCount() {
		return panel.getActionBar().getTotalCount();
	}

	public int getFirstIndex() {
		return panel.getActionBar().getFirstIndex();
	}

	public int getFromIndex() {
		return getFirstIndex();
	}

	public int getLastIndex() {
		return panel.getActionBar().getLastIndex();
	}

	public int getToIndex() {
		return getLastIndex();
	}

	@Override
	public String getSearchText() {
		return panel.getSearchText();
	}

	public SearchField getSearchField() {
		return panel.getSearchField();
	}

	/**
	 * Rows the scroll pane shows without scrolling: n > 0 that many, -1 all rows, 0 as the layout gives.
	 */
	public void setVisibleRowCount(int rows) {
		visibleRowCount = rows;
		revalidate();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		Dimension size = super.getPreferredScrollableViewportSize();
		if (visibleRowCount > 0)
			return new Dimension(size.width, visibleRowCount * getRowHeight());
		if (visibleRowCount < 0)
			return new Dimension(size.width, Math.max(3, getRowCount()) * getRowHeight());
		return size;
	}

	/**
	 * Sizes the columns to their titles and the shown values, except those with stored widths.
	 */
	public void initialize() {
		for (int column = 0; column < getColumnCount(); column++) {
			if (panel.hasStoredWidth(String.valueOf(getColumnModel().getColumn(column).getIdentifier())))
				continue;
			TableCellRenderer header = getTableHeader() != null ? getTableHeader().getDefaultRenderer() : null;
			int width = 30;
			if (header != null) {
				Component c = header.getTableCellRendererComponent(this, getColumnName(column), false, false, -1, column);
				width = Math.max(width, c.getPreferredSize().width + 8);
			}
			for (int row = 0; row < Math.min(getRowCount(), 50); row++) {
				Component c = prepareRenderer(getCellRenderer(row, column), row, column);
				width = Math.max(width, c.getPreferredSize().width + 8);
			}
			getColumnModel().getColumn(column).setPreferredWidth(Math.min(width, 400));
		}
	}
}
