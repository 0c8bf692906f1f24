package com.lf.battman.docking.db;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
	 * This action creates an editor for copying a database entry.
	 */
	class MyBatteryTab$2 extends AbstractAction {
		/**
		 * The containing tab panel.
		 */
		final MyBatteryTab batteryTab;

		/**
		 * Create a new copy action.
		 * 
		 * @param name The action name.
		 */
		MyBatteryTab$2(final MyBatteryTab paramMyBatteryTab, final String name) {
			super(name);
			batteryTab = paramMyBatteryTab;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// The editor mode is selected by the string key "Copy", which has to match a mode that
			// startEditor recognises.
			batteryTab.startEditor("Copy");
		}
	}
