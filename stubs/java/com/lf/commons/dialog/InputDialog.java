/*
 * Stand-in for the framework type com.lf.commons.dialog.InputDialog, which is not available here.
 * A dialog asking for one text value: a message, an editable field (a combo box when items are offered),
 * a hint, and validators; OK is enabled only while the value passes them. execute() returns 1 for OK.
 */
package com.lf.commons.dialog;

import com.lf.commons.gui.TextValidator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class InputDialog extends CustomDialog {

	private final JLabel messageLabel = new JLabel();
	private final JLabel hintLabel = new JLabel();
	private final JComboBox<String> combo = new JComboBox<>();
	private final JPanel fieldHolder = new JPanel(new BorderLayout());
	private JTextField field = new JTextField();
	private final List<TextValidator> validators = new ArrayList<>();
	private boolean emptyAllowed = true;
	private final DocumentListener check = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			updateOK();
		}

		public void removeUpdate(DocumentEvent e) {
			updateOK();
		}

		public void changedUpdate(DocumentEvent e) {
			updateOK();
		}
	};

	public InputDialog(Component parent, String title) {
		super(DialogUtils.getWindowParent(parent), title);
		JPanel p = new JPanel(new GridLayout(3, 1, 0, 6));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(messageLabel);
		fieldHolder.add(field, BorderLayout.CENTER);
		p.add(fieldHolder);
		p.add(hintLabel);
		JPanel main = new JPanel(new BorderLayout());
		main.add(p, BorderLayout.NORTH);
		setMainComponent(main);
		field.getDocument().addDocumentListener(check);
		combo.setEditable(true);
		updateOK();
	}

	/**
	 * @param title window title, or null
	 * @param message the question above the field
	 * @param hint the hint below the field
	 */
	public static InputDialog createDefaultDialog(Component parent, String title, String message, String hint) {
		InputDialog d = new InputDialog(parent, title);
		d.messageLabel.setText(message);
		d.hintLabel.setText(hint);
		return d;
	}

	/** Offers the items in a drop-down list; the value may still be typed. */
	public void setItems(String[] items) {
		String current = getInput();
		combo.removeAllItems();
		for (String item : items)
			combo.addItem(item);
		JTextComponent editor = (JTextComponent) combo.getEditor().getEditorComponent();
		editor.setText(current);
		editor.getDocument().addDocumentListener(check);
		fieldHolder.removeAll();
		fieldHolder.add(combo, BorderLayout.CENTER);
		fieldHolder.revalidate();
		updateOK();
	}

	private JTextComponent textComponent() {
		return combo.getParent() != null ? (JTextComponent) combo.getEditor().getEditorComponent() : field;
	}

	public String getInput() {
		return textComponent().getText();
	}

	public void setEmptyAllowed(boolean allowed) {
		emptyAllowed = allowed;
		updateOK();
	}

	public void addDocumentVerifier(TextValidator validator) {
		validators.add(validator);
		updateOK();
	}

	private boolean isInputValid() {
		JTextComponent c = textComponent();
		if (c.getText().isEmpty())
			return emptyAllowed;
		for (TextValidator v : validators)
			if (!v.validate(c))
				return false;
		return true;
	}

	private void updateOK() {
		getButtonOK().setEnabled(isInputValid());
	}

	@Override
	protected boolean confirm() {
		return isInputValid();
	}
}
