/*
 * Re-lays out the ChargeManagerSerial slot buttons whenever the watched component is resized or
 * shown, so the buttons follow its current size; move and hide events change nothing.
 */
package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRefreshListenerA implements ComponentListener {

	final ChargeManagerSerial target;
	
	ResizeRefreshListenerA(ChargeManagerSerial target) {
		this.target = target;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		target.layoutSlotButtons();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		// unused
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		target.layoutSlotButtons();
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		// unused
	}

}
