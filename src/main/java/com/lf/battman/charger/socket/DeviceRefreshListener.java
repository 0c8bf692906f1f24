/*
 * Keeps the socket buttons of the owning EnerGeniePowerSwitch laid out. It calls
 * layoutSocketButtons whenever the watched component is resized or shown, and ignores move and
 * hide events.
 */
package com.lf.battman.charger.socket;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class DeviceRefreshListener implements ComponentListener {
	
	final EnerGeniePowerSwitch owner;
	
	DeviceRefreshListener(EnerGeniePowerSwitch owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		owner.layoutSocketButtons();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	@Override
	public void componentShown(ComponentEvent e) {
		owner.layoutSocketButtons();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		
	}
}
