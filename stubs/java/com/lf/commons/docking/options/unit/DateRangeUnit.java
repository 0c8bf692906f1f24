/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.DateRangeUnit, which is not available here.
 * A filter unit for a range of days ("from" and "to", each may be left empty; DBUtils.addFilterConstraint makes the
 * SQL condition). It is active while a valid day is entered.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DateRangeUnit extends JPanel implements ConfigurableUnit {

	private final String title;
	private final DateRangePanel panel;

	public DateRangeUnit(String title, String format, String regex) {
		super(new java.awt.BorderLayout());
		this.title = title;
		this.panel = new DateRangePanel(format != null ? format : DateUnit.DAY_FORMAT, regex != null ? regex : DateUnit.DAY_REGEX);
		add(panel, java.awt.BorderLayout.CENTER);
	}

	public String getTitle() {
		return title;
	}

	public DateRangePanel getDateRangePanel() {
		return panel;
	}

	public boolean isActive() {
		return panel.getFrom() != null || panel.getTo() != null;
	}

	public void reset() {
		panel.from.setText("");
		panel.to.setText("");
	}

	/** The first day of the range, null if none (or no valid day) is entered. */
	public Date getFrom() {
		return panel.getFrom();
	}

	/** The last day of the range (included), null if none (or no valid day) is entered. */
	public Date getTo() {
		return panel.getTo();
	}

	public void configureUnit(String path, Configuration config) {
		panel.from.setText((String) config.getObject(path + ".from", String.class, ""));
		panel.to.setText((String) config.getObject(path + ".to", String.class, ""));
	}

	public void storeUnit(String path, Configuration config) {
		config.setObject(path + ".from", panel.from.getText().trim());
		config.setObject(path + ".to", panel.to.getText().trim());
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}

	/** The two day fields; an entry that is not a valid day is shown in red and ignored. */
	public static class DateRangePanel extends JPanel {
		private final String format;
		private final String regex;
		private String quickFormat;
		final JTextField from = new JTextField(10);
		final JTextField to = new JTextField(10);

		DateRangePanel(String format, String regex) {
			super(new GridLayout(2, 1, 0, 2));
			this.format = format;
			this.regex = regex;
			add(row("\u2265", from));
			add(row("\u2264", to));
			for (JTextField f : new JTextField[] { from, to }) {
				f.setToolTipText(format);
				f.getDocument().addDocumentListener(new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
						check(f);
					}

					public void removeUpdate(DocumentEvent e) {
						check(f);
					}

					public void changedUpdate(DocumentEvent e) {
						check(f);
					}
				});
			}
		}

		static JPanel row(String label, java.awt.Component field) {
			JPanel row = new JPanel(new java.awt.BorderLayout(4, 0));
			JLabel l = new JLabel(label);
			l.setPreferredSize(new java.awt.Dimension(20, l.getPreferredSize().height));
			row.add(l, java.awt.BorderLayout.WEST);
			row.add(field, java.awt.BorderLayout.CENTER);
			return row;
		}

		/** A second, shorter format a day may also be entered in. */
		public void setQuickFormat(String quickFormat) {
			this.quickFormat = quickFormat;
			from.setToolTipText(quickFormat != null ? format + " / " + quickFormat : format);
			to.setToolTipText(from.getToolTipText());
		}

		public Date getFrom() {
			return parse(from.getText());
		}

		public Date getTo() {
			return parse(to.getText());
		}

		private void check(JTextField f) {
			boolean bad = !f.getText().trim().isEmpty() && parse(f.getText()) == null;
			f.setForeground(bad ? Color.RED : UIManager.getColor("TextField.foreground"));
		}

		private Date parse(String text) {
			String t = text.trim();
			if (t.isEmpty() || !t.matches(regex))
				return null;
			for (String f : new String[] { format, quickFormat }) {
				if (f == null)
					continue;
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				try {
					return sdf.parse(t);
				} catch (ParseException e) {
					// try the next format
				}
			}
			return null;
		}
	}
}
