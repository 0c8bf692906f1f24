package com.lf.battman.b.restore;

import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static com.lf.battman.device.Devices.query;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.device.Devices;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.util.ParameterMap;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SkyRC MC3000 window on the MC3000 stand-in behind the stand-in USB host (the tests' class path
 * selects it, see pom.xml), opened through the Device Wizard at "USB 1": the USB and device settings (Refresh
 * reads them again), live slots, a NiMH battery assigned to the LiIon slot is warned about and logs into MXDATA;
 * when the charger is unplugged the window asks to reconnect, and after plugging it in again Reconnect brings the
 * data back.
 */
class SkyRCMC3000Test {

	private static File dir;
	private static int port;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 picks a free port; the socket is closed again so the charger process can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Set before the application starts, so the USB host it uses sees the address.
		System.setProperty("standin.usb.mc3000", "127.0.0.1:" + port);
		TestApp.start();
		dir = new File(TestApp.home(), "standins");
		dir.mkdirs();
	}

	@AfterAll
	static void stop() throws Exception {
		Devices.stopAll();
		TestApp.stop();
	}

	private static Process plugIn() throws Exception {
		File out = new File(dir, "mc3000.out");
		// Every plug-in starts a new process on the same port, so after unplugging the charger
		// comes back at the same address.
		Process charger = Devices.standIn(out, "standin.usb.SkyRCMC3000", "-port", String.valueOf(port), "-speed", "5");
		await("the MC3000 stand-in", () -> out.exists() && Files.readString(out.toPath()).contains("stand-in on"));
		return charger;
	}

	@Test
	void settingsSlotsBatteryCheckLoggingAndReconnect() throws Exception {
		Process charger = plugIn();
		int cell = Devices.insertBattery("Cell A");
		int id = Devices.insertDevice("MC3000", "SkyRC MC3000 (USB)", null);
		USBDeviceWindow window = Devices.runWizard("USB 1", id, USBDeviceWindow.class);
		await("the device", () -> window.getUSBDevice() instanceof SkyRCMC3000Device);
		SkyRCMC3000Device device = (SkyRCMC3000Device) window.getUSBDevice();
		await("the charger connected", () -> device.isRunning() && device.deviceSettings != null);

		// settings: the USB descriptor with the vendor's and product's names, and the charger's own (Refresh)
		await("the USB settings", () -> "SkyRC|MC3000|2.0".equals(device.getProperties().getProperty("USB_VENDOR") + "|"
				+ device.getProperties().getProperty("USB_PRODUCT") + "|" + device.getProperties().getProperty("USB_VERSION")));
		onEdt(() -> {
			// Settings cleared and the panel given a map with no real settings, so "1.15" can only
			// show again once Refresh reads them anew.
			device.deviceSettings = null;
			ParameterMap none = new ParameterMap();
			none.put("-", "-");
			device.deviceSettingsPanel.setSettings(none);
			return null;
		});
		click(device.deviceSettingsPanel.getButtonRefresh());
		await("the settings read again", () -> onEdt(() -> text(device.deviceSettingsPanel).contains("1.15")));

		// live slots: 1-3 run NiMH charge, LiIon cycle, Eneloop discharge; 4 is empty
		await("live slots", () -> "Charge|Cycle|Discharge|null".equals(String.join("|", String.valueOf(device.slotModes[0]),
				String.valueOf(device.slotModes[1]), String.valueOf(device.slotModes[2]), String.valueOf(device.slotModes[3]))));

		// a NiMH battery on the LiIon slot: warned about, and logged
		click(device.slotLabels[1]);
		CustomDialog chooser = TestApp.waitForDialog(CustomDialog.class);
		onEdt(() -> {
			Devices.find(chooser, JList.class).setSelectedIndex(1);
			return null;
		});
		click(chooser.getButtonOK());
		await("the cell type warning", () -> onEdt(() -> warning(device.slotPanels[1]) != null));
		assertTrue(warning(device.slotPanels[1]).contains("LiIon"));
		// MXDVID too, so only rows logged by this device count.
		await("rows of Cell A", () -> Integer.parseInt(query("select count(*) from BATTMANDATA.MXDATA where MXMYID = ? and MXDVID = ?", cell, id)) >= 1);

		// unplugged: invalid data and a Reconnect link; plugged in again, Reconnect brings the slots back
		charger.destroy();
		// The process must be gone before the reconnect link is awaited.
		charger.waitFor();
		await("the reconnect link", () -> onEdt(() -> device.reconnectBalloon != null && window.getStatusBar().getMessage().contains("reconnect")));
		// Plugged in before the link is clicked, so Reconnect finds the charger.
		plugIn();
		click(onEdt(() -> Devices.find(device.reconnectBalloon, LinkButton.class)));
		await("data again", () -> onEdt(() -> device.reconnectBalloon == null && !device.invalidData));
	}

	/** The tool tip of the shown cell type warning of the slot panel, null if none shows. */
	private static String warning(Container panel) {
		for (Component c : panel.getComponents()) {
			// Only visible labels count, so a hidden warning label reads as none.
			if (c instanceof JLabel && c.isVisible() && ((JLabel) c).getToolTipText() != null
					&& ((JLabel) c).getToolTipText().startsWith("The program for"))
				return ((JLabel) c).getToolTipText();
			if (c instanceof Container) {
				String found = warning((Container) c);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Every label's text in the container's tree, depth first, each followed by '|'; a label
	 * without text adds "null".
	 */
	private static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel)
				text.append(((JLabel) c).getText()).append('|');
			if (c instanceof Container)
				text.append(text((Container) c));
		}
		return text.toString();
	}
}
