/*
 * Calls layoutOverview on the ChargeManagerDriver each time the watched component is resized or
 * becomes visible, keeping the overview fitted to the current size; moving or hiding it is
 * ignored.
 */
package com.lf.battman.b.restore;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeRefreshListenerB implements ComponentListener {

	final ChargeManagerDriver target;
	
	ResizeRefreshListenerB(ChargeManagerDriver target) {
		this.target = target;
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		target.layoutOverview();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		// unused
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		target.layoutOverview();
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		// unused
	}

}
