package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Listener to layout slot labels when the component is resized or shown
 *
 */
class RefreshListener implements ComponentListener {
	
	/**
	 * The device whose slot labels are laid out again.
	 */
	final SkyRCMC3000Device owner;
	
	RefreshListener(SkyRCMC3000Device owner) {
		this.owner = owner;
	}

	/**
	 * Labels depend on the current size, so they are placed again after every resize.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		owner.layoutSlotLabels();
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	/**
	 * Also lays out on show, because the size may have changed while hidden.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		owner.layoutSlotLabels();
	}

	@Override
	public void componentHidden(ComponentEvent e) {}
}
