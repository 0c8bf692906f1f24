/*
 * Stand-in for the framework type com.lf.commons.gui.ComponentHighlighter, which is not available here.
 * Search in a form: highlight() keeps in the list only the components whose text (label, button, text
 * field, selected combo item, tool tip) contains the search term (a regular expression, else plain
 * text; case is ignored) and highlights them; unhighlight() takes the highlight off again.
 * ComponentRegistry, ComponentLocalizer, ComponentSelector and SearchUtils are the same under other names.
 */
package com.lf.commons.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

public class ComponentHighlighter {

	private static final String BG = "ComponentHighlighter.background";
	private static final String OPAQUE = "ComponentHighlighter.opaque";

	protected ComponentHighlighter() {
	}

	private static String textOf(Component c) {
		String t = null;
		if (c instanceof JLabel) t = ((JLabel) c).getText();
		else if (c instanceof AbstractButton) t = ((AbstractButton) c).getText();
		else if (c instanceof JTextComponent) t = ((JTextComponent) c).getText();
		else if (c instanceof JComboBox && ((JComboBox) c).getSelectedItem() != null) t = String.valueOf(((JComboBox) c).getSelectedItem());
		if ((t == null || t.isEmpty()) && c instanceof JComponent) t = ((JComponent) c).getToolTipText();
		return t;
	}

	/**
	 * Removes the components that do not match from the list and highlights the others.
	 */
	public static void highlight(Vector components, String term) {
		if (components == null) return;
		if (term == null || term.isEmpty()) {
			components.clear();
			return;
		}
		Pattern p;
		try {
			p = Pattern.compile(term, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		} catch (PatternSyntaxException ex) {
			p = Pattern.compile(Pattern.quote(term), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}
		for (Iterator it = components.iterator(); it.hasNext();) {
			Component c = (Component) it.next();
			String t = textOf(c);
			if (!(c instanceof JComponent) || t == null || !p.matcher(t.replaceAll("<[^>]*>", "")).find()) {
				it.remove();
				continue;
			}
			JComponent j = (JComponent) c;
			if (j.getClientProperty(BG) == null) {
				j.putClientProperty(BG, j.isBackgroundSet() ? j.getBackground() : Boolean.FALSE);
				j.putClientProperty(OPAQUE, j.isOpaque());
			}
			j.setOpaque(true);
			j.setBackground(BalloonTips.HIGHLIGHT);
			j.repaint();
		}
	}

	/** Takes the highlight off the components of the list. */
	public static void unhighlight(Vector components, String term) {
		if (components == null) return;
		for (Object o : components) {
			if (!(o instanceof JComponent)) continue;
			JComponent j = (JComponent) o;
			Object bg = j.getClientProperty(BG);
			if (bg == null) continue;
			j.setBackground(bg instanceof Color ? (Color) bg : null);
			j.setOpaque(Boolean.TRUE.equals(j.getClientProperty(OPAQUE)));
			j.putClientProperty(BG, null);
			j.putClientProperty(OPAQUE, null);
			j.repaint();
		}
	}
}
