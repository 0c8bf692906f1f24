/*
 * Stand-in for the framework type com.lf.commons.gui.field.DateField, which is not available here.
 * A date input (yyyy-MM-dd); empty means no date.
 */
package com.lf.commons.gui.field;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class DateField extends JPanel {

	private static final String FORMAT = "yyyy-MM-dd";
	private final JTextField field = new JTextField(10);

	public DateField() {
		super(new BorderLayout());
		add(field, BorderLayout.CENTER);
	}

	public JTextField getTextField() {
		return field;
	}

	/** @return the date typed in, null when the field is empty or holds no date */
	public Date getDate() {
		String t = field.getText().trim();
		if (t.isEmpty()) return null;
		SimpleDateFormat f = new SimpleDateFormat(FORMAT);
		f.setLenient(false);
		try {
			return f.parse(t);
		} catch (ParseException ex) {
			return null;
		}
	}

	public void setDate(Date date) {
		field.setText(date != null ? new SimpleDateFormat(FORMAT).format(date) : "");
	}

	/** Focus listeners are told of the focus of the text field. */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		if (field != null) field.addFocusListener(l);
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		field.setToolTipText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
	}
}
