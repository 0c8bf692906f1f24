/*
 * Stand-in for the framework type com.lf.commons.dialog.SupportDataViewer, which is not available here.
 * Shows one entry of a support report: its text (messages, status, licence, log files), its picture
 * (screen shots) or its file (attachments). For licence entries the register dialog can be opened.
 */
package com.lf.commons.dialog;

import com.lf.commons.io.DataEntry;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class SupportDataViewer extends JPanel {

	/** At most this much of a file is shown. */
	private static final int MAX_SHOWN = 256 * 1024;

	private final CardLayout cards = new CardLayout();
	private final JPanel content = new JPanel(cards);
	private final JTextArea text = new JTextArea();
	private final JLabel image = new JLabel();
	private final JButton license = new JButton("License...");
	private RegisterDialog registerDialog;

	public SupportDataViewer() {
		super(new BorderLayout());
		text.setEditable(false);
		image.setHorizontalAlignment(SwingConstants.CENTER);
		content.add(new JScrollPane(text), "text");
		content.add(new JScrollPane(image), "image");
		add(content, BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(license);
		add(south, BorderLayout.SOUTH);
		license.setVisible(false);
		license.addActionListener(e -> {
			if (registerDialog != null)
				registerDialog.execute();
		});
	}

	/** The dialog offered for licence entries. */
	public void setRegisterDialog(RegisterDialog dialog) {
		registerDialog = dialog;
	}

	/** Shows the entry; licence entries offer the register dialog. */
	void show(DataEntry entry, boolean isLicense) {
		license.setVisible(isLicense && registerDialog != null);
		if (entry instanceof ImageDataSource) {
			image.setIcon(new ImageIcon(((ImageDataSource) entry).getImage()));
			cards.show(content, "image");
			return;
		}
		String s;
		if (entry == null)
			s = "";
		else if (entry instanceof FileDataSource) {
			File f = ((FileDataSource) entry).getFile();
			try {
				byte[] b = entry.getBytes();
				s = f + " (" + b.length + " bytes)" + System.lineSeparator() + System.lineSeparator()
						+ new String(Arrays.copyOf(b, Math.min(b.length, MAX_SHOWN)), StandardCharsets.UTF_8);
			} catch (Exception ex) {
				s = f + ": " + ex.getMessage();
			}
		} else
			s = entry.getText();
		text.setText(s);
		text.setCaretPosition(0);
		cards.show(content, "text");
	}
}
