package com.lf.battman.battery;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Checks the measurement input again, and with it the buttons, after every edit of a watched field.
 */
class MeasurementFieldListener implements DocumentListener {

	final MeasurementEditPanel owner;

	MeasurementFieldListener(MeasurementEditPanel owner) {
		this.owner = owner;
	}

	/**
	 * All three kinds of document change, attribute changes included, trigger the same recheck. No
	 * edit can leave the buttons stale.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.updateButtons();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.updateButtons();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.updateButtons();
	}

}
