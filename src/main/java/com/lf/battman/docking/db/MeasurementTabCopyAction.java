package com.lf.battman.docking.db;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MeasurementTabCopyAction extends AbstractAction {
	
	MeasurementTabCopyAction(MeasurementTab t1, String title) {
		// Title is the menu text shown for this action.
		super(title);
		this.measurementTab=t1;
	}
	
	final MeasurementTab measurementTab;

   /**
    * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e) {
       // Opens the measurement editor in "Copy" mode.
       measurementTab.startEditor("Copy"); // $NON-NLS-1$
   }
}
