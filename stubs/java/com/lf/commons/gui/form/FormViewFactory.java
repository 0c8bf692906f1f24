/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormViewFactory, which is not available here.
 * The printable content of a form: for each tab (title -> panel) the labelled components of the panel
 * as label text -> value text. A formatter given for a component (ValueFormatter, ValueProvider or
 * FieldFormatter) supplies its text; components in the leave-out list are skipped.
 * FormStateBuilder, FormDisplay, FormContentBuilder, PrintSupport, ContentFormatter, DockingStates and
 * EditorUtils do the same under other names.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import com.lf.commons.format.ValueFormatter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.ParameterMap;

public class FormViewFactory {

	protected FormViewFactory() {
	}

	/**
	 * @param tabs tab title -> panel
	 * @param formatters component -> formatter of its text (may be null)
	 * @param leaveOut components not to list (may be null)
	 * @return tab title -> (label -> text)
	 */
	public static ParameterMap create(ParameterMap tabs, Hashtable formatters, Vector leaveOut) {
		ParameterMap result = new ParameterMap(tabs != null ? tabs.size() : 0);
		if (tabs == null) return result;
		for (String title : tabs.keys()) {
			Object panel = tabs.get(title);
			ParameterMap fields = new ParameterMap(0);
			if (panel instanceof Container) collect((Container) panel, (Container) panel, formatters, leaveOut, fields);
			result.put(title, fields);
		}
		return result;
	}

	private static void collect(Container root, Container c, Hashtable formatters, Vector leaveOut, ParameterMap fields) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getLabelFor() != null) {
				Component target = ((JLabel) child).getLabelFor();
				if (leaveOut == null || !leaveOut.contains(target) && !leaveOut.contains(child)) {
					String label = ((JLabel) child).getText();
					label = label == null ? "" : label.replaceAll("<[^>]*>", "").replaceAll("[:\\s]+$", "").trim();
					fields.put(label, textOf(root, target, formatters));
				}
			}
			if (child instanceof Container) collect(root, (Container) child, formatters, leaveOut, fields);
		}
	}

	static String textOf(Container root, Component c, Hashtable formatters) {
		Object f = formatters != null ? formatters.get(c) : null;
		String plain = plainText(c);
		try {
			if (f instanceof ValueFormatter) return ((ValueFormatter) f).format(root, 0, 0, c);
			if (f instanceof PrintTextProvider) return ((PrintTextProvider) f).getPrintText(plain, 0, 0, c);
		} catch (RuntimeException ex) {
			// the plain text then
		}
		return plain;
	}

	private static String plainText(Component c) {
		if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
		if (c instanceof JComboBox) {
			Object o = ((JComboBox) c).getSelectedItem();
			return o != null ? o.toString() : "";
		}
		if (c instanceof AbstractButton && ((AbstractButton) c).getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel)
			return UIManager.getString(((AbstractButton) c).isSelected() ? "OptionPane.yesButtonText" : "OptionPane.noButtonText");
		if (c instanceof JLabel) return ((JLabel) c).getText();
		if (c instanceof JList) return String.valueOf(((JList) c).getSelectedValuesList());
		if (c instanceof Container) {
			StringBuilder sb = new StringBuilder();
			for (Component child : ((Container) c).getComponents()) {
				String t = plainText(child);
				if (t != null && !t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
			}
			return sb.toString();
		}
		return "";
	}
}
