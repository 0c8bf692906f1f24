/*
 * Stand-in for the framework type com.lf.commons.util.ToolUtils, which is not available here.
 * Small tools of the support menu.
 */
package com.lf.commons.util;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.lf.commons.net.ConnectionManager;
import com.lf.vfslib.net.VFSFileSystemManager;

public class ToolUtils {

	/**
	 * A volume discount calculator: quantity, unit price and discount in percent give the total, shown as the
	 * values change.
	 */
	public static void showDiscountCalculator(Component owner) {
		JSpinner quantity = new JSpinner(new SpinnerNumberModel(1, 1, 100000, 1));
		JSpinner price = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 1.0e9, 1.0));
		JSpinner discount = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.5));
		JLabel total = new JLabel();
		Runnable update = () -> {
			double sum = ((Number) quantity.getValue()).intValue() * ((Number) price.getValue()).doubleValue()
					* (100.0 - ((Number) discount.getValue()).doubleValue()) / 100.0;
			total.setText(NumberFormat.getCurrencyInstance().format(sum));
		};
		for (JSpinner s : new JSpinner[] { quantity, price, discount })
			s.addChangeListener(e -> update.run());
		update.run();
		JPanel panel = new JPanel(new GridLayout(4, 2, 8, 4));
		panel.add(new JLabel("Quantity:"));
		panel.add(quantity);
		panel.add(new JLabel("Unit price:"));
		panel.add(price);
		panel.add(new JLabel("Discount (%):"));
		panel.add(discount);
		panel.add(new JLabel("Total:"));
		panel.add(total);
		JOptionPane.showMessageDialog(owner, panel, "Volume Discount", JOptionPane.PLAIN_MESSAGE);
	}

	/** Forgets the network connections known for the manager. */
	public static void resetConnections(VFSFileSystemManager manager) {
		ConnectionManager.forManager(manager).clear();
	}
}
