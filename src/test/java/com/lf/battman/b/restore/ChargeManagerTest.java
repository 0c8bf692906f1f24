package com.lf.battman.b.restore;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static com.lf.battman.device.Devices.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.Devices;
import com.lf.battman.dialog.options.DeviceUnit;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.gui.combo.BatteryItemUtils;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Charge Manager window on the Charge Manager 2010 stand-in behind a fresh socat pty pair, opened
 * through the Device Wizard: live slots from the frames; a battery assigned to a slot by the user logs into MXDATA
 * and its series shows in Charts;
 * a battery put into the empty slot takes the last recognized battery and logs too; while the database can't keep
 * up rows go to the device-data directory; a slot's battery is unassigned; the device shows "blocked" while the
 * charger is silent; the saved slot batteries are offered again when the device starts anew (as the 2024 model).
 */
class ChargeManagerTest {

	private static File dir;
	private static Process charger;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		// the start's check for device data files (10 s on) is not to ask about the rows this test puts there
		SuppressedDialogUnit.setShowDialog("OptionsSuppressed", BattmanApplication.getInstance().getSettings().getConfiguration(), "SUPPRESSED_FILE_LOGS", false);
		dir = new File(TestApp.home(), "standins");
		dir.mkdirs();
	}

	@AfterAll
	static void stop() throws Exception {
		Devices.stopAll();
		TestApp.stop();
	}

	@Test
	void batteryChooserHandsItsConnectionBackOnce() throws Exception {
		// the slot's chooser lists the batteries over a pool connection; once closed, the pool lends it to one user only
		CompletableFuture<Object> closed = new CompletableFuture<>();
		// The chooser is modal, so it is shown later on the EDT, and this thread is left free to
		// press Cancel.
		SwingUtilities.invokeLater(() -> closed.complete(
				RestoreBatteriesDialogs.showCustomBatteryChooser(BattmanApplication.getInstance().getMainWindow(), TestApp.connector())));
		click(TestApp.waitForDialog(CustomDialog.class).getButtonCancel());
		// Waits until the chooser has returned, so its connection is back in the pool before the
		// pool is checked.
		closed.get();
		onEdt(() -> {
			// Both are borrowed before either is released, so a connection handed back twice would
			// come out as first and second alike.
			Connection first = TestApp.connector().getConnectionFromPool(), second = TestApp.connector().getConnectionFromPool();
			TestApp.connector().releaseConnectionToPool(first);
			TestApp.connector().releaseConnectionToPool(second);
			// Asserted only after both releases, so a failure doesn't keep connections out of the
			// pool.
			assertNotSame(first, second);
			return null;
		});
	}

	@Test
	void liveSlotsAssignLogUnassignBlockedAndRestore() throws Exception {
		// Gives 50 to 89, e.g. pid 1234 gives 50 + 34 = 84; BarcodeScannerTest takes 10 to 49.
		String port = Devices.socat(dir, 50 + (int) (ProcessHandle.current().pid() % 40));
		File far = new File(dir, new File(port).getName() + ".far");
		charger = Devices.standIn(new File(dir, "cm.out"), "standin.chargemanager.ChargeManager2010", far.getPath(), "-speed", "5");
		int cellA = Devices.insertBattery("Cell A"), cellB = Devices.insertBattery("Cell B");
		int cm = Devices.insertDevice("CM", "Charge Manager 2010 (RS-232)", null);
		SerialPortWindow window = Devices.runWizard(port, cm, SerialPortWindow.class);
		await("the device", () -> window.getSerialDevice() instanceof ChargeManagerSerial);
		ChargeManagerSerial device = (ChargeManagerSerial) window.getSerialDevice();

		// live slots: 1-3 charge, discharge, check; 4 is empty
		await("live slots", () -> onEdt(() -> "CHA|DIS|CHK|null".equals(String.join("|", String.valueOf(device.slotModes[0]),
				String.valueOf(device.slotModes[1]), String.valueOf(device.slotModes[2]), String.valueOf(device.slotModes[3])))
				&& device.slotPanels[3].isEmpty() && !device.slotPanels[0].isEmpty()));

		// the user assigns Cell A to slot 1: logging starts by itself
		click(device.slotButtons[0]);
		CustomDialog chooser = TestApp.waitForDialog(CustomDialog.class);
		onEdt(() -> {
			JList<?> list = Devices.find(chooser, JList.class);
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (String.valueOf(list.getModel().getElementAt(i)).contains("Cell A"))
					list.setSelectedIndex(i);
			return null;
		});
		click(chooser.getButtonOK());
		// At least four rows, so the distinct-type check below can see all four types.
		await("rows of Cell A", () -> Integer.parseInt(query("select count(*) from BATTMANDATA.MXDATA where MXMYID = ?", cellA)) >= 4);
		assertEquals("CCAP,CURRENT,DCAP,VOLTAGE", query("select distinct MXTYPE from BATTMANDATA.MXDATA where MXMYID = ? order by 1", cellA));
		// Charts: the slot's series in the measurement charts
		await("Charts", () -> onEdt(() -> device.slotPanels[0].getButtonCharts().isEnabled()));
		click(device.slotPanels[0].getButtonCharts());
		FormDialog charts = TestApp.waitForDialog(FormDialog.class);
		// the form's own Close button (the charts have Close buttons of their own), once the series are loaded
		await("the charts closed", () -> onEdt(() -> {
			// The click is repeated on each poll until the dialog is gone; component 1 of the
			// content pane holds the form's own buttons.
			button((java.awt.Container) charts.getContentPane().getComponent(1), "Close").doClick();
			return !charts.isShowing();
		}));

		// while more rows are pending than the threshold, they go to the device-data directory
		DeviceUnit.setFileLogThreshold("OptionsDevices", BattmanApplication.getInstance().getSettings().getConfiguration(), 1);
		// a battery put into slot 4 takes the last recognized one (Cell B) and logs as well
		BattmanApplication.getInstance().setRecognizedBattery(RestoreBatteriesDialogs.loadBatteryConfig(cellB, TestApp.connector()), "BARCODE_SCANNER");
		// The recognized battery must be set before the insert command, or slot 4 has nothing to
		// take.
		OutputStream commands = charger.getOutputStream();
		commands.write("insert 4 CHA\n".getBytes(StandardCharsets.US_ASCII));
		commands.flush();
		await("Cell B in slot 4", () -> device.slotConfigs[3] != null && device.slotConfigs[3].getInt("MYID") == cellB);
		// Once taken, the recognized battery is cleared, so it goes to one slot only.
		await("the recognized battery reset once taken", () -> BattmanApplication.getInstance().getRecognizedBatteryConfig() == null);
		File devdata = BattmanApplication.getInstance().getSettings().getDevDataDir();
		// list() is null while the directory doesn't exist yet.
		await("rows in the device-data directory", () -> devdata.list() != null && devdata.list().length > 0);
		// Back to a high threshold so pending rows go to the database and Cell B's rows reach
		// MXDATA.
		DeviceUnit.setFileLogThreshold("OptionsDevices", BattmanApplication.getInstance().getSettings().getConfiguration(), 2500);
		await("rows of Cell B", () -> Integer.parseInt(query("select count(*) from BATTMANDATA.MXDATA where MXMYID = ?", cellB)) >= 1);

		// the user unassigns slot 1: its logging stops
		click(device.slotButtons[0]);
		await("slot 1 free", () -> onEdt(() -> !device.slotPanels[0].hasBatteryData() && device.getLoggedCount("1") < 0));

		// the charger falls silent: blocked
		File pause = new File(far.getPath() + ".pause");
		// While this file exists the charger sends nothing; it must be deleted again or the
		// restore below gets no frames.
		Files.createFile(pause.toPath());
		await("blocked", () -> onEdt(() -> window.getStatusBar().getMessage().contains("blocked")));
		Files.delete(pause.toPath());
		await("receiving again", () -> onEdt(() -> !window.getStatusBar().getMessage().contains("blocked")));

		// the slot batteries are saved with the window; the device started anew (as a later model, which reads the
		// same frames) offers them again
		BattmanApplication.getInstance().getSettings().saveUnit(window);
		JComboBox<?> type = (JComboBox<?>) Devices.named(window, "comboBoxType");
		onEdt(() -> {
			// Index 0 selects no device; the old one has to be gone before the new type starts.
			type.setSelectedIndex(0);
			return null;
		});
		await("no device", () -> window.getSerialDevice() == null);
		onEdt(() -> {
			type.setSelectedItem(BatteryItemUtils.findItem(type, ChargeManager2024Usb.DEVICE_NAME));
			return null;
		});
		ChoiceDialog restore = TestApp.waitForDialog(ChoiceDialog.class);
		click(button(restore, "BUTTON_RESTORE"));
		// The && order runs the casts only once the new device is in the window.
		await("Cell B restored", () -> window.getSerialDevice() instanceof ChargeManager2024Usb
				&& ((ChargeManagerSerial) window.getSerialDevice()).slotConfigs[3] != null
				&& ((ChargeManagerSerial) window.getSerialDevice()).slotConfigs[3].getInt("MYID") == cellB);
	}
}
