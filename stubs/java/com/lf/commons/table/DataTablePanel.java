/*
 * Stand-in for the framework type com.lf.commons.table.DataTablePanel, which is not available here.
 * The panel base of TablePanel, as the component a SelectionCondition gets.
 */
package com.lf.commons.table;

import javax.swing.JPanel;

public abstract class DataTablePanel extends JPanel implements SelectableTable {

	protected DataTablePanel() {
		super(new java.awt.BorderLayout());
	}
}
