/*
 * Calls layoutSlots on the ChargeManager2024Usb whenever the watched component is resized or
 * shown, so its slots are rearranged for the new size; move and hide events change nothing.
 */
package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRefreshListenerE implements ComponentListener {

	final ChargeManager2024Usb target;
	
	ResizeRefreshListenerE(ChargeManager2024Usb target) {
		this.target = target;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		target.layoutSlots();
	}
	
	@Override
	public void componentMoved(ComponentEvent arg0) {
		// unused
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		target.layoutSlots();
	}
	
	@Override
	public void componentHidden(ComponentEvent arg0) {
		// unused
	}

}
