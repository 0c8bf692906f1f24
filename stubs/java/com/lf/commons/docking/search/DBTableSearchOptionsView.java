/*
 * Stand-in for the framework type com.lf.commons.docking.search.DBTableSearchOptionsView, which is not available
 * here. The search view of a session tab: the columns to search (a DBTableSearchOptionsPanel) and a Search button
 * that runs the search with the text of the tab's search field.
 */
package com.lf.commons.docking.search;

import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DBTableSearchOptionsView extends TabbedWindowTab {

	private final DBTableSearchOptionsPanel panel = new DBTableSearchOptionsPanel();
	private final JButton search = new JButton("Search");

	public DBTableSearchOptionsView(String title) {
		super(title, title, false, null);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		search.setActionCommand("Search");
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(panel, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		buttons.add(search);
		add(new JScrollPane(holder), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public DBTableSearchOptionsPanel getDBTableSearchOptionsPanel() {
		return panel;
	}

	public JButton getSearchButton() {
		return search;
	}
}
