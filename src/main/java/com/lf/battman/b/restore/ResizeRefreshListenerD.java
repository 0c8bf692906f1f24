/*
 * Forwards resize and show events of the watched component to layoutSlotButtons of the
 * ChargeManagerSerialDevice, so its slot buttons are laid out again whenever the available size
 * may differ; move and hide do nothing.
 */
package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRefreshListenerD implements ComponentListener {

	final ChargeManagerSerialDevice target;
	
	ResizeRefreshListenerD(ChargeManagerSerialDevice target) {
		this.target = target;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		this.target.layoutSlotButtons();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		// unused
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		this.target.layoutSlotButtons();
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		// unused
	}

}
