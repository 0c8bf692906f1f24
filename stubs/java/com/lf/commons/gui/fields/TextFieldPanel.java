/*
 * Stand-in for the framework type com.lf.commons.gui.fields.TextFieldPanel, which is not available here.
 * A panel holding a text field (with room for more beside it, such as a unit).
 */
package com.lf.commons.gui.fields;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextFieldPanel extends JPanel {

	private final JTextField field = new JTextField();

	public TextFieldPanel() {
		super(new BorderLayout(4, 0));
		setOpaque(false);
		add(field, BorderLayout.CENTER);
	}

	public JTextField getTextField() {
		return field;
	}

	public void setText(String text) {
		field.setText(text);
	}

	public String getText() {
		return field.getText();
	}
}
