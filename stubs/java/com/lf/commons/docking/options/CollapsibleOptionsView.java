/*
 * Stand-in for the framework type com.lf.commons.docking.options.CollapsibleOptionsView, which is not available here.
 * A filter view shown in a MultiViewOptionsWindow: its OptionsPanel stacks the filter units in sections that fold
 * away, chooses how their conditions are combined (AND, OR, XOR) and has Apply, Reset and Refresh buttons. As a
 * unit the panel stores the operator and the state of each unit.
 */
package com.lf.commons.docking.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.NumericRangeUnit;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class CollapsibleOptionsView extends TabbedWindowTab {

	private final OptionsPanel optionsPanel = new OptionsPanel();

	public CollapsibleOptionsView(String title) {
		super(title, title, false, null);
		add(optionsPanel, BorderLayout.CENTER);
	}

	public OptionsPanel getOptionsPanel() {
		return optionsPanel;
	}

	public void addUnit(String name, ComboBoxUnit unit) {
		optionsPanel.add(name, unit.getTitle(), unit, unit::isActive, unit::reset, unit::refresh, unit);
	}

	public void addUnit(String name, DateRangeUnit unit) {
		optionsPanel.add(name, unit.getTitle(), unit, unit::isActive, unit::reset, null, unit);
	}

	public void addUnit(String name, NumericRangeUnit unit) {
		optionsPanel.add(name, unit.getTitle(), unit, unit::isActive, unit::reset, null, unit);
	}

	/** The units of a filter view, the operator that combines them and the Apply, Reset and Refresh buttons. */
	public static class OptionsPanel extends JPanel implements ConfigurableUnit {

		private final JComboBox<String> operator = new JComboBox<>(new String[] { "AND", "OR", "XOR" });
		private final JPanel units = new JPanel();
		private final JButton apply = new JButton("Apply");
		private final JButton reset = new JButton("Reset");
		private final JButton refresh = new JButton("Refresh");
		private final Map<String, ConfigurableUnit> configurables = new LinkedHashMap<>();
		private final Map<String, BooleanSupplier> activity = new LinkedHashMap<>();
		private final Map<String, Runnable> resets = new LinkedHashMap<>();
		private final Map<String, Runnable> refreshers = new LinkedHashMap<>();

		OptionsPanel() {
			super(new BorderLayout(4, 4));
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			top.add(new JLabel("Combine with"));
			top.add(operator);
			units.setLayout(new BoxLayout(units, BoxLayout.Y_AXIS));
			JPanel holder = new JPanel(new BorderLayout());
			holder.add(units, BorderLayout.NORTH);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
			apply.setActionCommand("Apply");
			reset.setActionCommand("Reset");
			refresh.setToolTipText("Read the choices of the lists again");
			buttons.add(refresh);
			buttons.add(reset);
			buttons.add(apply);
			reset.addActionListener(e -> {
				for (Runnable r : resets.values())
					r.run();
				apply.doClick(0);
			});
			refresh.addActionListener(e -> {
				for (Runnable r : refreshers.values())
					r.run();
			});
			add(top, BorderLayout.NORTH);
			add(new JScrollPane(holder), BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}

		void add(String name, String title, JComponent unit, BooleanSupplier active, Runnable reset, Runnable refresher,
				ConfigurableUnit configurable) {
			JPanel section = new JPanel(new BorderLayout());
			JToggleButton header = new JToggleButton(title, true);
			header.setHorizontalAlignment(JToggleButton.LEFT);
			header.setFocusable(false);
			header.addActionListener(e -> {
				unit.setVisible(header.isSelected());
				units.revalidate();
			});
			unit.setBorder(BorderFactory.createEmptyBorder(2, 8, 4, 2));
			section.add(header, BorderLayout.NORTH);
			section.add(unit, BorderLayout.CENTER);
			units.add(section);
			units.add(Box.createVerticalStrut(2));
			configurables.put(name, configurable);
			activity.put(name, active);
			resets.put(name, reset);
			if (refresher != null)
				refreshers.put(name, refresher);
			units.revalidate();
		}

		/** Applies the filter. */
		public JButton getApplyButton() {
			return apply;
		}

		/** Resets all units and then applies (an inactive filter). */
		public JButton getResetButton() {
			return reset;
		}

		/** True while at least one unit would add a condition. */
		public boolean isActive() {
			for (BooleanSupplier a : activity.values())
				if (a.getAsBoolean())
					return true;
			return false;
		}

		/** AND, OR or XOR. */
		public String getLogicOperator() {
			return (String) operator.getSelectedItem();
		}

		public void removeLogicOperator(String op) {
			operator.removeItem(op);
		}

		public void configureUnit(String path, Configuration config) {
			String op = (String) config.getObject(path + ":operator", String.class, null);
			if (op != null)
				operator.setSelectedItem(op);
			for (Map.Entry<String, ConfigurableUnit> e : configurables.entrySet())
				e.getValue().configureUnit(path + ":unit." + e.getKey(), config);
		}

		public void storeUnit(String path, Configuration config) {
			config.setObject(path + ":operator", getLogicOperator());
			for (Map.Entry<String, ConfigurableUnit> e : configurables.entrySet())
				e.getValue().storeUnit(path + ":unit." + e.getKey(), config);
		}

		public void unitRegistered(UnitRegistry registry, String path) {
		}

		public void unitUnregistered(UnitRegistry registry, String path) {
		}
	}
}
