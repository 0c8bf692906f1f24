/*
 * Stand-in for the framework type com.lf.commons.docking.options.unit.NumericRangeUnit, which is not available here.
 * A filter unit for a range of whole numbers within the given bounds (DBUtils.addFilterConstraint makes the SQL
 * condition). It is active while the chosen range is narrower than the bounds.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.gui.range.NumericRange;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class NumericRangeUnit extends JPanel implements ConfigurableUnit {

	private final String title;
	private final int min, max;
	private final JSpinner from, to;

	public NumericRangeUnit(String title, NumericRange range) {
		super(new GridLayout(2, 1, 0, 2));
		this.title = title;
		this.min = range.getMinimum().intValue();
		this.max = range.getMaximum().intValue();
		from = new JSpinner(new SpinnerNumberModel(min, min, max, 1));
		to = new JSpinner(new SpinnerNumberModel(max, min, max, 1));
		add(DateRangeUnit.DateRangePanel.row("\u2265", from));
		add(DateRangeUnit.DateRangePanel.row("\u2264", to));
	}

	public String getTitle() {
		return title;
	}

	/** The lower bound chosen, null while it is the lowest possible one. */
	public Integer getFrom() {
		int v = value(from);
		return v > min ? v : null;
	}

	/** The upper bound chosen, null while it is the highest possible one. */
	public Integer getTo() {
		int v = value(to);
		return v < max ? v : null;
	}

	private static int value(JSpinner spinner) {
		return ((Number) spinner.getValue()).intValue();
	}

	public boolean isActive() {
		return getFrom() != null || getTo() != null;
	}

	public void reset() {
		from.setValue(min);
		to.setValue(max);
	}

	public void configureUnit(String path, Configuration config) {
		from.setValue(Math.max(min, Math.min(max, config.getInt(path + ".from", min))));
		to.setValue(Math.max(min, Math.min(max, config.getInt(path + ".to", max))));
	}

	public void storeUnit(String path, Configuration config) {
		config.setInt(path + ".from", value(from));
		config.setInt(path + ".to", value(to));
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
