/*
 * Static helpers for restoring batteries into device slots: loading a battery's full dataset,
 * pairing slot keys, battery data and value strings into SlotStatus entries, asking the user to
 * confirm the restore, and choosing a battery for a custom device. Each database helper takes a
 * pooled connection and returns it in finally. Both dialogs are registered as a named unit only
 * while they execute.
 */
package com.lf.battman.b.restore;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.device.SlotStatus;
import com.lf.battman.dialog.DeviceChooserCustom;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RestoreBatteriesDialogs {
	
	/**
	 * The public constructor is for bean tools only; outside design time it throws, so the class
	 * is used through its static methods.
	 */
	@Translations({
		@I18nEntryAnnotation(key = "RESTORE_DIALOG_TITLE", value = "Restore Previous Batteries Dialog"),
		@I18nEntryAnnotation(key = "RESTORE_DIALOG_MSG", value = "<html>Previous batteries were detected to be restored now.<br>" + 
				"The previous measurements are also continued if logging is active.<br>" + 
				"&nbsp;<br>" + 
				"%batteries%</html>"),
		@I18nEntryAnnotation(key = "BUTTON_RESTORE", value = "Restore Batteries Now")
	})
	public RestoreBatteriesDialogs() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Opens a modal chooser listing the user's batteries not already used by any serial, USB or
	 * custom device window, with the none item first. Returns the chosen item only when the dialog
	 * returns 1 and a value is selected; otherwise, or on any exception, returns null.
	 */
	public static BatteryItem showCustomBatteryChooser(Component parent, DatabaseConnector database) {
		ResultSet rs = null;
		Connection con = null;
		DatabaseConnector jdbc = null;
		
		BatteryItem result = null;
		try {
			String title = BattmanApplication.getText(DeviceUtils.class, "CUSTOM_TITLE");
			String subtitle = BattmanApplication.getText(DeviceUtils.class, "CUSTOM_SUBTITLE");
			String info = BattmanApplication.getText(DeviceUtils.class, "CUSTOM_HINT");

			DeviceChooserCustom custom = new DeviceChooserCustom();
			CustomDialog d = CustomDialog.createDialog((JFrame) DialogUtils.getWindowParent(parent),
					title, subtitle, info, 
					custom);
			d.setSize(500, 330);
			Dimension size = d.getSize();
			Window owner = DialogUtils.getWindowParent(parent);
			if (owner != null)
				d.setLocation(DialogUtils.centerForWindow(owner, size.width, size.height));
			
			// battery chooser does not use the status label
			d.getStatusBar().getParent().remove(d.getStatusBar());
			
			d.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication battmanInstance = BattmanApplication.getInstance();
			battmanInstance.attachMenu((JDialog) d);

			// jdbc is assigned only after a connection was obtained, so when getConnectionFromPool
			// fails, finally passes null for both database and connection.
			con = database.getConnectionFromPool();
			jdbc = database;
			rs = BatteryUtils.getMyBatteryDatasets(database, con, null, 1);
			
			int[] cdBats = SerialPortWindow.getAllUsedBatteries();
			int[] usbBats = USBDeviceWindow.getAllUsedBatteries();
			int[] customBats = CustomDeviceWindow.getAllUsedBatteries();
			// Joins the used ids of the three window kinds in order, so {3}, {5, 8} and {} give
			// {3, 5, 8}; the AtomicReference lets the lambdas replace the array as it grows.
			AtomicReference<int[]> usedBats = new AtomicReference<>(cdBats);
			Arrays.stream(usbBats)
				.forEach(id -> usedBats.set((int[]) ArrayUtils.append(usedBats.get(), Integer.valueOf(id))));
			Arrays.stream(customBats)
				.forEach(id -> usedBats.set((int[]) ArrayUtils.append(usedBats.get(), Integer.valueOf(id))));
			
			Vector<BatteryItem> vItems = new Vector<>(0);
			vItems.addElement(DeviceUtils.ITEM_NONE);
			while (rs.next()) {
				int itmId = rs.getInt("MYID");
				if (ArrayUtils.contains(Integer.valueOf(itmId), usedBats.get()))
					// leave out batteries already used by a device window
					continue;
				
				BatteryItem item = new BatteryItem(itmId, rs.getString("MYNAME"));
				item.setConnector(database);
				vItems.addElement(item);
			}
			custom.addDatabaseTab(database, d.getButtonOK(), vItems);
			
			// Released before the modal dialog blocks; con is cleared so that finally does not
			// hand the same connection to the pool a second time.
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(database, con); 
			con = null;
			
			String UNIT_NAME = "CustomDialogBatteryChooser";
			BattmanApplication.registerUnit(UNIT_NAME, d);
			int ret = d.execute();
			BattmanApplication.removeUnit(UNIT_NAME);
			
			BatteryItem batt = custom.getSelectedValue();
			if (ret == 1 &&
					batt != null) {
				result = batt;
			}
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		} finally {
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(jdbc, con);
		}
		
		return result;
	}
	
	/**
	 * The three arrays are parallel and must be non-null with equal lengths; otherwise a warning
	 * is logged and an empty array returned. Slot numbers start at 1, and a missing config or a
	 * MYID of -1 gives a null battery id: keys {"A","B"}, configs {MYID 12, null} and values
	 * {"x","y"} give slot 1 with battery 12 and slot 2 with none.
	 */
	public static SlotStatus[] createSlotStatusDefs(String[] devKeys, JDBCConfiguration[] batteryData, String[] valueStrings) {
		if (devKeys == null ||
				batteryData == null ||
				valueStrings == null ||
				devKeys.length != batteryData.length ||
				batteryData.length != valueStrings.length) {
			BattmanApplication.log2(Level.WARNING, "Invalid params passed, could not create SlotStatusDef[]");
			return new SlotStatus[0];
		}
		
		SlotStatus[] results = new SlotStatus[devKeys.length];
		for (int i = 0; i < batteryData.length; i++) {
			String key = devKeys[i];
			int batId = -1;
			String batName = null;
			if (batteryData[i] != null) {
				batId = batteryData[i].getInt("MYID", -1);
				batName = (String) batteryData[i].getObject("MYNAME", String.class);
			}
			String value = valueStrings[i];
			
			results[i] = new SlotStatus(i + 1, key, batId == -1 ? null : Integer.valueOf(batId), batName, value);
		}
		
		return results;
	}
	
	/**
	 * Returns the first row of the battery's full dataset as a configuration, or null when no row
	 * exists or the query fails; finally releases the connection even after the early returns.
	 */
	public static JDBCConfiguration loadBatteryConfig(int id, DatabaseConnector database) {
		ResultSet rs = null;
		Connection con = null;
		
		try {
			con = database.getConnectionFromPool();
			rs = BatteryUtils.getFullMyBatteryDatasets(database, con, 
					7, 1007, 
					new String[] { String.valueOf(id) });
			
			if (rs.next()) {
				return DBUtils.convertTupleData(rs, database);
			} else
				return null;
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
			return null;
		} finally {
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(database, con);
		}
	}
	
	/**
	 * Lists each slot that has a key and a battery id, by battery name or else by key, one per
	 * HTML line, and returns true only when the dialog result equals JOptionPane.YES_OPTION.
	 */
	public static boolean confirmRestore(SlotStatus[] slotDefs) {
		BattmanApplication application = BattmanApplication.getInstance();
		
		ChoiceDialog d = ChoiceDialog.createAskingDialog(DialogUtils.getActiveWindow(application.getMainWindow()));
		StringBuilder batteries = new StringBuilder();
		Arrays.stream(slotDefs)
			.filter(s -> s != null && s.key != null && s.batteryId != null)
			.forEach(s -> batteries.append((s.batteryName != null ? s.batteryName : s.key) + "<br>"));

		d.setTitle(BattmanApplication.getText(RestoreBatteriesDialogs.class, "RESTORE_DIALOG_TITLE"));
		String text = BattmanApplication.getTextReplaced(RestoreBatteriesDialogs.class, "RESTORE_DIALOG_MSG", 
				new String[]{ "%batteries%" }, new String[]{ batteries.toString() });
		d.setMessageText(text);
		
		d.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		application.attachMenu((JDialog) d);
		
		d.addButton(BattmanApplication.getText(RestoreBatteriesDialogs.class, "BUTTON_RESTORE")).setName("BUTTON_RESTORE");
		d.addButton(JOptionPane.CANCEL_OPTION).setName("BUTTON_CANCEL");
		d.setDefaultButton(1);
		
		final String UNIT_NAME = "RestoreBatteriesChoiceDialog";
		BattmanApplication.registerUnit(UNIT_NAME, d);
		int result = d.execute();
		BattmanApplication.removeUnit(UNIT_NAME);

		// answer was yes?
		return result == JOptionPane.YES_OPTION;
	}
}
