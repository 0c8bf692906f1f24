package com.lf.battman.docking.db;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.gui.combo.BatteryItem;

	/**
	 * Utility class for deferred update of the lifecycle filter contents.
	 */
	class MyBatteryTab$3 implements Runnable {
		final MyBatteryTab batteryTab;
		
		MyBatteryTab$3(final MyBatteryTab paramMyBatteryTab) {
			batteryTab = paramMyBatteryTab;
		}

		/**
		 * Run this utility object.
		 */
		@Override
		public void run() {
			// The previous selection is read before the items are cleared, because removeAllItems
			// drops it. It is handed to populateWithPhases as a string value rather than being
			// reselected here.
			try {
				// Get the current selection of the lifecycle field (if any)
				final BatteryItem currentSelectedBatteryItem =
					(BatteryItem) batteryTab.filterLifecycle.getComboBoxPanel().getComboBox().getSelectedItem();

				// Clear contents
				batteryTab.filterLifecycle.getComboBoxPanel().getComboBox().removeAllItems();
	
				// Insert the ALL entry
				batteryTab.filterLifecycle.getComboBoxPanel().addItem(
					ComboBoxPanel.ITEM_NONE);
	
				// Insert the phases
				LifecycleUtils.populateWithPhases(
					batteryTab.filterLifecycle.getComboBoxPanel().getComboBox(), 
					(currentSelectedBatteryItem != null) ? String.valueOf((Object) currentSelectedBatteryItem.getValue()) : null);
	
				// Reset the selection
				batteryTab.filterLifecycle.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
				// The ALL entry is selected and recorded as the reset state, so the lifecycle
				// filter is unfiltered after every rebuild.
				batteryTab.filterLifecycle.getComboBoxPanel().setResetState();
			}
	
			catch (final Exception e) {
				// Any failure is logged and swallowed, so run() never lets an exception escape;
				// the combobox may then be left partly filled.
				BattmanApplication.logException(e);
			}
		}
	}
