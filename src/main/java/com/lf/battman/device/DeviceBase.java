package com.lf.battman.device;

import com.lf.battman.b.restore.SkyRCMC3000Device;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.commons.db.DatabaseConnector;

import java.awt.Component;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.usb.UsbDevice;

/**
 * Base for devices reached directly over USB (javax.usb), bound to a system USB device and shown
 * in a USB device window. The device API of Device is answered by the USB hooks below.
 */
public abstract class DeviceBase extends Device {

	/**
	 * Null while no system device is bound; isRunning reports exactly this.
	 */
	protected UsbDevice port = null;

	protected USBDeviceWindow window = null;

	public DeviceBase(String name, URL image) {
		super(name, image);
	}

	/**
	 * Both lists hold every USB model; there is no USB barcode scanner to leave out.
	 */
	public static String[] getUsbModels(boolean externalDev) {
		return new String[] { SkyRCMC3000Device.DEVICE_NAME };
	}

	/**
	 * Unknown types return null without binding, so Device.createDevice falls through to the other
	 * factories.
	 */
	public static DeviceBase createDevice(String type, int deviceId, DatabaseConnector database) {
		DeviceBase device = null;
		// A null type throws NullPointerException from the string switch.
		switch (type) {
			case SkyRCMC3000Device.DEVICE_NAME:
				device = new SkyRCMC3000Device();
				break;
		}
		if (device != null)
			device.bindToDatabase(deviceId, database);
		return device;
	}

	/**
	 * Null for types not handled here, as in createDevice.
	 */
	public static String getKind(String type) {
		String kind = null;
		switch (type) {
			case SkyRCMC3000Device.DEVICE_NAME:
				kind = CHARGER_KIND;
				break;
		}
		return kind;
	}

	/**
	 * Returns an unbound device of the first model that accepts the system device, or null.
	 */
	public static DeviceBase forUsbDevice(UsbDevice usbDevice) {
		// Models are tried in list order, so an earlier model wins when several match the same
		// system device.
		for (String model : getUsbModels(false)) {
			// Each probe is a new device, which createDevice binds with id -1 and a null database;
			// probes that do not match are dropped.
			DeviceBase device = createDevice(model, -1, null);
			if (device != null && device.matchesDevice(usbDevice))
				return device;
		}
		return null;
	}

	public String getDisplayName() {
		return type;
	}

	/**
	 * A null device releases the current one. A device of another model is refused.
	 */
	public boolean connectDevice(UsbDevice usbDevice) {
		// A null device skips the model check and clears the port, so isRunning turns false.
		if (usbDevice != null && !matchesDevice(usbDevice)) {
			BattmanApplication.log2(Level.WARNING, "USB device " + usbDevice + " is no " + type);
			return false;
		}
		this.port = usbDevice;
		return true;
	}

	public boolean bindUsbDevice(UsbDevice usbDevice) {
		return connectDevice(usbDevice);
	}

	/**
	 * As with serial devices, the docking button is refreshed only if a window is attached and the
	 * kind has an icon.
	 */
	public void setOwnerWindow(USBDeviceWindow window) {
		this.window = window;
		// Without an icon for the kind, or without a window, the docking button keeps its state.
		ImageIcon icon = Device.getIcon(getKindKey());
		if (this.window != null && icon != null)
			this.window.getDockingManager().updateButton(this.window);
	}

	public abstract boolean matchesDevice(UsbDevice device);

	public abstract void showBalloonTips();

	public abstract Properties getProperties();

	public abstract boolean hasProperties();

	public abstract boolean isStatusOnly();

	public abstract String getDeviceType();

	public abstract Component getOptionsPanel();

	public abstract Component getDiagramPanel();

	public abstract Component getSlotsPanel();

	public abstract void updateConnectStatus();

	@Override
	public Properties getSettings() {
		return getProperties();
	}

	@Override
	public boolean isAvailable() {
		return hasProperties();
	}

	@Override
	public String getKindKey() {
		return getDeviceType();
	}

	@Override
	public Component getSettingsPanel() {
		return getOptionsPanel();
	}

	@Override
	public Component getStatusPanel() {
		return getDiagramPanel();
	}

	@Override
	public Component getControlPanel() {
		return getSlotsPanel();
	}

	@Override
	public boolean isRunning() {
		// Running only means a system device is bound; nothing here checks that it was opened.
		return port != null;
	}

	@Override
	public void start2() {
		// Starting only shows the balloon tips; the port is bound by connectDevice, not here.
		showBalloonTips();
	}

	@Override
	public void stop() {
		// Stopping only refreshes the connect status; the port stays bound.
		updateConnectStatus();
	}

}
