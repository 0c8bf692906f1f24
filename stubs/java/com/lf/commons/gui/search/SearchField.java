/*
 * Stand-in for the framework type com.lf.commons.gui.search.SearchField, which is not available here.
 * The search text field of a table panel; Enter fires its action (the search).
 */
package com.lf.commons.gui.search;

import javax.swing.JTextField;

public class SearchField extends JTextField {

	public SearchField() {
		super(15);
	}

	public JTextField getTextField() {
		return this;
	}

	public JTextField getTextComponent() {
		return this;
	}

	public JTextField getEditor() {
		return this;
	}

	public String getSearchText() {
		return getText();
	}

	public void setSearchText(String text) {
		setText(text);
	}
}
