/*
 * Stand-in for the framework type com.lf.commons.dialog.status.AboutTab, which is not available here.
 * The About page: splash picture, icon, product title, build and an information text (HTML allowed).
 */
package com.lf.commons.dialog.status;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Lays out the About panel with the splash on top, a bold title at 1.5 times the font size and the
 * build below it, and a read-only HTML pane; setInfoText wraps plain text in html with line
 * breaks, and toText strips the tags back to lines.
 */
public class AboutTab extends JPanel {

	private final JLabel splash = new JLabel();
	private final JLabel title = new JLabel();
	private final JLabel build = new JLabel();
	private final JEditorPane info = new JEditorPane("text/html", "");

	public AboutTab() {
		super(new BorderLayout(10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		splash.setHorizontalAlignment(SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() * 1.5f));
		JPanel head = new JPanel(new GridLayout(2, 1));
		head.add(title);
		head.add(build);
		JPanel top = new JPanel(new BorderLayout(10, 10));
		top.add(splash, BorderLayout.NORTH);
		top.add(head, BorderLayout.CENTER);
		info.setEditable(false);
		info.setOpaque(false);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(info), BorderLayout.CENTER);
		setName(getTitle());
	}

	public String getTitle() {
		return "About";
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public void setBuildText(String text) {
		build.setText(text);
	}

	public void setIcon(ImageIcon icon) {
		title.setIcon(icon);
	}

	public void setSplashIcon(ImageIcon icon) {
		splash.setIcon(icon);
	}

	public void setInfoText(String text) {
		info.setText(text != null && !text.regionMatches(true, 0, "<html>", 0, 6) ? "<html>" + text.replace("\n", "<br>") + "</html>" : text);
		info.setCaretPosition(0);
	}

	/** Title, build and the information text without markup. */
	public String toText() {
		String plain = info.getText().replaceAll("(?s)<head>.*</head>", "").replaceAll("<br\\s*/?>|</p>", System.lineSeparator())
				.replaceAll("<[^>]*>", "").replaceAll("(?m)^\\s+$", "").trim();
		return title.getText() + System.lineSeparator() + build.getText() + System.lineSeparator() + plain + System.lineSeparator();
	}
}
