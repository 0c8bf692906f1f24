/*
 * Keeps the ChargeManagerUsb slot labels arranged for the current size by calling layoutSlotLabels
 * on every resize and show event of the watched component; move and hide events are ignored.
 */
package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRefreshListenerC implements ComponentListener {

	final ChargeManagerUsb target;
	
	ResizeRefreshListenerC(ChargeManagerUsb target) {
		this.target = target;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		target.layoutSlotLabels();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		// unused
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		target.layoutSlotLabels();
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		// unused
	}

}
