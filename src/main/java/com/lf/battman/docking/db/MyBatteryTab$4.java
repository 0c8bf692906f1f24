package com.lf.battman.docking.db;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.commons.db.DBUtils;
import com.lf.commons.docking.options.unit.ComboBoxPanel;

import java.sql.Connection;

/**
	 * Utility class for deferred update of the category filter contents.
	 */
	class MyBatteryTab$4 implements Runnable {
		final MyBatteryTab batteryTab;
		
		MyBatteryTab$4(final MyBatteryTab paramMyBatteryTab) {
			batteryTab = paramMyBatteryTab;
		}

		/**
		 * Run this utility object.
		 */
		@Override
		public void run() {
			try {
				// The selected text is captured and trimmed before the items are cleared. A null
				// text would throw here and end up in the catch below.
				String currentSelectedText =
					batteryTab.filterCategory.getEditableComboBoxPanel().getSelectedText().trim();
	
				// Clear contents
				batteryTab.filterCategory.getEditableComboBoxPanel().getComboBox().removeAllItems();
	
				// Insert the ALL entry
				batteryTab.filterCategory.getEditableComboBoxPanel().addItem(
					ComboBoxPanel.ITEM_NONE);
	
				// Without a connection only the ALL entry remains, and the earlier selection is
				// not restored.
				if (batteryTab.connector.isConnected()) {
					// Retrieve list of existing categories from database
					final String queryText = BattmanApplication.getDatabaseValue(
						BatteryUtils.class, 
						"QUERY_CATEGORY_ALL",
						batteryTab.connector,
						true).
						replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
		
					// Insert the result list into the category filter combobox
					final Connection conn = batteryTab.connector.getConnectionFromPool();
					// The query comes from the QUERY_CATEGORY_ALL database value, with %rowstates%
					// replaced by the constraint that DBUtils.getRowStateMaskConstraint(3) builds.
					BatteryUtils.populateWithMyBatteryCategories(
						batteryTab.filterCategory.getEditableComboBoxPanel().getComboBox(), 
						batteryTab.connector,
						conn,
						queryText, 
						null, 
						false);
		
					// Re-set the selection
					batteryTab.filterCategory.getEditableComboBoxPanel().setSelectedText(ComboBoxPanel.ITEM_NONE.getValue());
					// The order matters: select ALL, store it as the reset state, then restore the
					// user's earlier text. This way ALL is the reset target while the previous
					// choice stays visible.
					batteryTab.filterCategory.getEditableComboBoxPanel().setResetState();
					batteryTab.filterCategory.getEditableComboBoxPanel().setSelectedText(currentSelectedText);
					
					// The pooled connection is released only when population completes without an
					// exception.
					DBUtils.releaseConnectionFromPool(batteryTab.connector, conn);
				}
			}
	
			catch (final Exception e) {
				// Failures are logged and swallowed, so run() never propagates an exception.
				BattmanApplication.logException(e);
			}
		}
	}
