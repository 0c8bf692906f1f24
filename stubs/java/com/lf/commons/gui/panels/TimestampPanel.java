/*
 * Stand-in for the framework type com.lf.commons.gui.panels.TimestampPanel, which is not available here.
 * Shows when and by whom a dataset was created or changed: "yyyy-MM-dd HH:mm:ss (user)".
 */
package com.lf.commons.gui.panels;

import java.awt.BorderLayout;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimestampPanel extends JPanel {

	private final JLabel label = new JLabel(" ");
	private Timestamp timestamp;
	private String user;

	public TimestampPanel() {
		super(new BorderLayout());
		setOpaque(false);
		add(label, BorderLayout.CENTER);
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
		update();
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setUser(String user) {
		this.user = user;
		update();
	}

	public String getUser() {
		return user;
	}

	public void clear() {
		timestamp = null;
		user = null;
		update();
	}

	public String getText() {
		return label.getText().trim();
	}

	private void update() {
		String t = timestamp != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timestamp) : "";
		if (user != null && !user.isEmpty()) t = t.isEmpty() ? user : t + " (" + user + ")";
		label.setText(t.isEmpty() ? " " : t);
	}
}
