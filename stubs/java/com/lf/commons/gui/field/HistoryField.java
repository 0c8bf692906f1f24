/*
 * Stand-in for the framework type com.lf.commons.gui.field.HistoryField, which is not available here.
 * A text field with a drop-down list of earlier values (an editable combo box): the text is what is
 * typed or chosen, the history the list offered.
 */
package com.lf.commons.gui.field;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class HistoryField extends JComboBox<String> {

	public HistoryField() {
		setEditable(true);
	}

	/** The text field the text is typed into. */
	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	public String getText() {
		Object item = getEditor().getItem();
		return item != null ? item.toString() : "";
	}

	/** Sets the text (null: empty); the history stays. */
	public void setText(String text) {
		String t = text != null ? text : "";
		setSelectedItem(t);
		getEditor().setItem(t);
	}

	public void setCurrentText(String text) {
		setText(text);
	}

	public String getValue() {
		return getText();
	}

	public void setValue(String value) {
		setText(value);
	}

	public void setHistory(String[] history) {
		String text = getText();
		setModel(new DefaultComboBoxModel<>(history != null ? history : new String[0]));
		setText(text);
	}

	public String[] getHistory() {
		String[] h = new String[getItemCount()];
		for (int i = 0; i < h.length; i++)
			h[i] = getItemAt(i);
		return h;
	}
}
