/*
 * Stand-in for the framework type com.lf.commons.gui.FindDialog, which is not available here.
 * Asks for the text to search (the Find action with an empty search field), puts it into the search field
 * and starts the search as Enter in the field does. SearchDialog and SearchPopup do the same.
 */
package com.lf.commons.gui;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.lf.commons.gui.search.SearchField;
import com.lf.commons.table.TablePanel;

public class FindDialog {

	public FindDialog(SearchField field) {
		if (field == null) return;
		String title = UIManager.getString("OptionPane.inputDialogTitle");
		Object text = JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(field), null, title, JOptionPane.QUESTION_MESSAGE,
				null, null, field.getText());
		if (text == null || text.toString().trim().isEmpty()) return;
		field.setText(text.toString().trim());
		field.postActionEvent();
	}

	public FindDialog(TablePanel panel) {
		this(panel != null ? panel.getSearchField() : null);
	}
}
