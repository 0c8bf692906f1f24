/*
 * Stand-in for the framework type com.lf.commons.dialog.EvaluationDialog, which is not available here.
 * Asks for the edition, name and e-mail address of an evaluation licence request. Such a request goes to
 * the vendor's licence service, which is not part of this program: every request is refused.
 */
package com.lf.commons.dialog;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EvaluationDialog extends CustomDialog {

	private final JPanel editions = new JPanel(new GridLayout(0, 1));
	private final ButtonGroup group = new ButtonGroup();
	private final JTextField name = new JTextField(25);
	private final JTextField email = new JTextField(25);
	private String product;
	private String webServiceURL;

	public EvaluationDialog(RegisterDialog parent, String title) {
		super(parent, title);
		JPanel p = new JPanel(new GridLayout(0, 1, 0, 4));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		editions.setBorder(BorderFactory.createTitledBorder("Edition"));
		p.add(editions);
		p.add(new JLabel("Name:"));
		p.add(name);
		p.add(new JLabel("E-mail:"));
		p.add(email);
		setMainComponent(p);
		getButtonOK().setText("Request");
		setSize(460, 420);
	}

	public static EvaluationDialog createDefaultDialog(RegisterDialog parent, String title, String header) {
		EvaluationDialog d = new EvaluationDialog(parent, title);
		d.setHeaderText(header);
		return d;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	/** Where requests would be sent. */
	public void setWebServiceURL(String url) {
		webServiceURL = url;
	}

	public void addEdition(String id, String text, boolean selected) {
		JRadioButton b = new JRadioButton(text, selected);
		b.setActionCommand(id);
		group.add(b);
		editions.add(b);
	}

	@Override
	protected boolean confirm() {
		String edition = group.getSelection() != null ? group.getSelection().getActionCommand() : null;
		JOptionPane.showMessageDialog(this, "The evaluation license request (" + product + ", " + edition + ") was refused: no license service ("
				+ webServiceURL + ") is available to this program.", getTitle(), JOptionPane.WARNING_MESSAGE);
		return false;
	}
}
