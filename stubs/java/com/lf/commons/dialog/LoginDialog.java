/*
 * Stand-in for the framework type com.lf.commons.dialog.LoginDialog, which is not available here.
 * Asks for a user name and a password, with an optional flag (e.g. "new session"). execute() returns 1
 * for OK, 2 for Cancel; OK needs a non-empty password unless empty passwords are allowed.
 */
package com.lf.commons.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LoginDialog extends CustomDialog {

	private final JLabel userLabel = new JLabel("User:");
	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JLabel messageLabel = new JLabel();
	private boolean emptyAllowed;

	public LoginDialog(Component parent, String title) {
		super(DialogUtils.getWindowParent(parent), title);
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(messageLabel, c);
		c.gridwidth = 1;
		c.gridy = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		p.add(userLabel, c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(userField, c);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		p.add(new JLabel("Password:"), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(passwordField, c);
		JPanel main = new JPanel(new BorderLayout());
		main.add(p, BorderLayout.NORTH);
		setMainComponent(main);
		setFlagText("New session", false);
		passwordField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateOK();
			}

			public void removeUpdate(DocumentEvent e) {
				updateOK();
			}

			public void changedUpdate(DocumentEvent e) {
				updateOK();
			}
		});
		updateOK();
	}

	/** A login dialog with a header line (e.g. which connection asks for authentication) above the fields. */
	public static LoginDialog createDefaultDialog(Component parent, String title, String header) {
		LoginDialog d = new LoginDialog(parent, title != null ? title : UIManager.getString("OptionPane.inputDialogTitle"));
		d.setMessage(header);
		return d;
	}

	/** A line of text above the fields. */
	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public void setUser(String user) {
		userField.setText(user);
	}

	public String getUser() {
		return userField.getText();
	}

	public String getPassword() {
		return new String(passwordField.getPassword());
	}

	/** Hides the user field; the user given stays as it is. */
	public void hideUser() {
		userLabel.setVisible(false);
		userField.setVisible(false);
	}

	public void setUserEditable(boolean editable) {
		userField.setEditable(editable);
	}

	public void setEmptyAllowed(boolean allowed) {
		emptyAllowed = allowed;
		updateOK();
	}

	private void updateOK() {
		getButtonOK().setEnabled(emptyAllowed || passwordField.getDocument().getLength() > 0);
	}

	/** Cancel, Escape and closing the window end the dialog with 2 (the callers' cancel), OK with 1. */
	@Override
	protected int getCloseButton() {
		return 2;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == getButtonCancel())
			close(getCloseButton());
		else
			super.actionPerformed(e);
	}

	@Override
	public int execute() {
		if (userField.isVisible() && userField.getText().isEmpty())
			userField.requestFocusInWindow();
		else
			passwordField.requestFocusInWindow();
		return super.execute();
	}
}
