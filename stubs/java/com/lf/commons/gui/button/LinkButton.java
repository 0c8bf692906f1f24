/*
 * Stand-in for the framework type com.lf.commons.gui.button.LinkButton, which is not available here.
 * A button drawn as a hyperlink (link colour, hand cursor, underlined always or under the mouse). A
 * click fires its action; with auto open on it also opens its link target in the browser.
 */
package com.lf.commons.gui.button;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Map;

import javax.swing.JButton;

import com.lf.vfslib.net.VFSURI;

public class LinkButton extends JButton {

	private static final Color LINK = new Color(0, 70, 200);
	private static final Color VISITED = new Color(110, 40, 150);

	private boolean underlined;
	private boolean hoverUnderline = true;
	private boolean visitedStyle = true;
	private boolean visited;
	private boolean autoOpen;
	private boolean hover;
	private VFSURI uri;
	private String markup;

	public LinkButton() {
		this(null);
	}

	public LinkButton(String text) {
		super(text);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setForeground(LINK);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				updateStyle();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				updateStyle();
			}
		});
		addActionListener(e -> {
			visited = true;
			updateStyle();
			if (autoOpen && uri != null) open();
		});
	}

	public static LinkButton create(String text) {
		return new LinkButton(text);
	}

	private void open() {
		try {
			Desktop.getDesktop().browse(new URI(uri.toString()));
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(LinkButton.class.getName()).warning("Cannot open " + uri + ": " + ex);
		}
	}

	private void updateStyle() {
		Font f = getFont();
		if (f == null) return;
		setFont(f.deriveFont(Map.of(TextAttribute.UNDERLINE, underline() ? TextAttribute.UNDERLINE_ON : -1)));
		setForeground(visited && visitedStyle ? VISITED : LINK);
		if (markup != null) setText(markup);
	}

	private boolean underline() {
		return underlined || hover && hoverUnderline && isEnabled();
	}

	/** A text with markup (e.g. {@code <font size="4">...</font>}) is shown as HTML, underlined as a plain text is. */
	@Override
	public void setText(String text) {
		markup = text != null && text.startsWith("<") && !text.startsWith("<html>") ? text : null;
		super.setText(markup == null ? text : "<html>" + (underline() ? "<u>" + markup + "</u>" : markup) + "</html>");
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
		updateStyle();
	}

	/** Link style on: always underlined. */
	public void setLinkStyle(boolean linkStyle) {
		setUnderlined(linkStyle);
	}

	public void setHoverUnderline(boolean hoverUnderline) {
		this.hoverUnderline = hoverUnderline;
		updateStyle();
	}

	/** Whether a clicked link is drawn in the visited colour. */
	public void setVisitedStyle(boolean visitedStyle) {
		this.visitedStyle = visitedStyle;
		updateStyle();
	}

	/** Whether a click opens the link target in the browser (off by default). */
	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setURI(VFSURI uri) {
		this.uri = uri;
	}

	public void setLinkURI(VFSURI uri) {
		setURI(uri);
	}

	public void setLinkTarget(VFSURI uri) {
		setURI(uri);
	}

	public VFSURI getURI() {
		return uri;
	}
}
