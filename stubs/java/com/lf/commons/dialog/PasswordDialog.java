/*
 * Stand-in for the framework type com.lf.commons.dialog.PasswordDialog, which is not available here.
 * Sets or changes a password: (login,) old password when changing, new password and its repetition.
 * OK is enabled only when the old password passes the caller's check, both new entries are equal and
 * the new one passes the validators (or is empty where that is allowed). execute() returns 1 for OK.
 */
package com.lf.commons.dialog;

import com.lf.commons.gui.TextValidator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordDialog extends CustomDialog {

	private final JPanel fields = new JPanel(new GridBagLayout());
	private final JLabel loginLabel = new JLabel("Login:");
	private final JTextField loginField = new JTextField(20);
	private final JLabel oldLabel = new JLabel("Old password:");
	private final JPasswordField oldField = new JPasswordField(20);
	private final JPasswordField newField = new JPasswordField(20);
	private final JPasswordField repeatField = new JPasswordField(20);
	private final JLabel hintLabel = new JLabel();
	private final List<TextValidator> validators = new ArrayList<>();
	private Predicate<char[]> oldPasswordChecker;
	private boolean emptyAllowed;

	public PasswordDialog(Component parent, String title, String hint, Predicate<char[]> oldPasswordChecker) {
		super(DialogUtils.getWindowParent(parent), title);
		this.oldPasswordChecker = oldPasswordChecker;
		fields.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		int row = 0;
		row = addRow(row, loginLabel, loginField);
		row = addRow(row, oldLabel, oldField);
		row = addRow(row, new JLabel("New password:"), newField);
		row = addRow(row, new JLabel("Repeat password:"), repeatField);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(6, 3, 3, 3);
		fields.add(hintLabel, c);
		hintLabel.setText(hint);
		oldLabel.setVisible(oldPasswordChecker != null);
		oldField.setVisible(oldPasswordChecker != null);
		JPanel main = new JPanel(new BorderLayout());
		main.add(fields, BorderLayout.NORTH);
		setMainComponent(main);
		DocumentListener l = new DocumentListener() {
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
		oldField.getDocument().addDocumentListener(l);
		newField.getDocument().addDocumentListener(l);
		repeatField.getDocument().addDocumentListener(l);
		setSize(420, 300);
		updateOK();
	}

	private int addRow(int row, JComponent label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		fields.add(label, c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(field, c);
		return row + 1;
	}

	/** Changing: the old password must pass the checker. */
	public static PasswordDialog createChangePasswordDialog(Component parent, String title, String hint,
			Predicate<char[]> oldPasswordChecker) {
		return new PasswordDialog(parent, title, hint, oldPasswordChecker);
	}

	/** Setting a first password: no old password is asked. */
	public static PasswordDialog createSetPasswordDialog(Component parent, String title, String hint) {
		return new PasswordDialog(parent, title, hint, null);
	}

	/** A titled border around the fields. */
	public void setBorderTitle(String title) {
		fields.setBorder(BorderFactory.createTitledBorder(title));
	}

	public void hideLogin() {
		loginLabel.setVisible(false);
		loginField.setVisible(false);
	}

	public void setEmptyAllowed(boolean allowed) {
		emptyAllowed = allowed;
		updateOK();
	}

	/** The new password must pass every validator (an empty one only the empty rule). */
	public void addDocumentVerifier(TextValidator validator) {
		validators.add(validator);
		updateOK();
	}

	public String getNewPassword() {
		return new String(newField.getPassword());
	}

	private boolean isInputValid() {
		if (oldPasswordChecker != null && !oldPasswordChecker.test(oldField.getPassword()))
			return false;
		String pw = getNewPassword();
		if (!pw.equals(new String(repeatField.getPassword())))
			return false;
		if (pw.isEmpty())
			return emptyAllowed;
		for (TextValidator v : validators)
			if (!v.validate(newField))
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
