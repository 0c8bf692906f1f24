package com.lf.battman.docking.db;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
	 * This action changes the state of the selected rows to 'D'.
	 */
	class MyBatteryTab$1 extends AbstractAction {
		/**
		 * The containing tab panel.
		 */
		final MyBatteryTab batteryTab;
		
		/**
		 * Create a new row state action.
		 * 
		 * @param name The action name.
		 */
		MyBatteryTab$1(final MyBatteryTab paramMyBatteryTab, final String name) {
			super(name);
			batteryTab = paramMyBatteryTab;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Row state 'D' is passed as a single character; the tab applies it to every row that
			// is currently selected.
			batteryTab.changeSelectionRowState('D');
		}
	}
