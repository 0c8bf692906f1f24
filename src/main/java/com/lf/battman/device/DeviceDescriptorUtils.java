package com.lf.battman.device;

import com.lf.battman.core.BattmanApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbPort;

/**
 * Lists the USB devices of this machine (javax.usb) under paths such as "USB 1-4", built from the
 * hub port numbers on the way to the device, so a device keeps its path while it stays plugged
 * into the same port.
 */
public class DeviceDescriptorUtils {

	/**
	 * Created lazily; getInstance is synchronized, so only one instance is ever made.
	 */
	private static DeviceDescriptorUtils instance = null;

	/** Devices of the last scan by path; null before the first scan. */
	private Map<String, UsbDevice> devices = null;

	public static synchronized DeviceDescriptorUtils getInstance() {
		if (instance == null)
			instance = new DeviceDescriptorUtils();
		return instance;
	}

	/**
	 * True when javax.usb services can be loaded on this machine.
	 */
	public boolean isUsbEnabled() {
		try {
			// Any Throwable, including a failure to load the native USB library, counts as no USB.
			return UsbHostManager.getUsbServices() != null;
		} catch (Throwable t) {
			BattmanApplication.log2(Level.CONFIG, "USB not available: " + t);
			return false;
		}
	}

	public synchronized void scanDevices() {
		// The new map replaces the old one even when the scan fails, so it then holds only the
		// devices found before the error. Insertion order keeps discovery order for
		// getDevicePaths.
		Map<String, UsbDevice> found = new LinkedHashMap<>();
		try {
			addDevices(UsbHostManager.getUsbServices().getRootUsbHub(), found);
		} catch (Throwable t) {
			BattmanApplication.logException(t);
		}
		devices = found;
		BattmanApplication.log2(Level.CONFIG, "Found USB devices " + found.keySet());
	}

	private static void addDevices(UsbHub hub, Map<String, UsbDevice> found) {
		for (Object attached : hub.getAttachedUsbDevices()) {
			UsbDevice device = (UsbDevice) attached;
			// Hubs are descended into but never listed themselves. A later device with the same
			// path replaces an earlier one.
			if (device.isUsbHub())
				addDevices((UsbHub) device, found);
			else
				found.put(getPath(device), device);
		}
	}

	private static String getPath(UsbDevice device) {
		StringBuilder path = new StringBuilder();
		// Walks up from the device, prepending each port number: port 4 of a hub on root port 1
		// gives "USB 1-4". The dash is added only once the path is not empty, so none trails, and
		// & 0xFF reads the port byte as unsigned.
		for (UsbPort port = device.getParentUsbPort(); port != null; port = port.getUsbHub().getParentUsbPort())
			path.insert(0, (port.getPortNumber() & 0xFF) + (path.length() > 0 ? "-" : ""));
		return "USB " + path;
	}

	public void refreshDevices() {
		scanDevices();
	}

	public synchronized List<String> getDevicePaths() {
		if (devices == null)
			scanDevices();
		return new ArrayList<>(devices.keySet());
	}

	/**
	 * Returns the device under that path as found by the last scan (scanning again if none was
	 * done or the path was released), or null.
	 */
	public synchronized UsbDevice findDevice(String path) {
		if (path == null)
			return null;
		// An unknown path rescans on every lookup, so a stale path costs a full scan each time.
		if (devices == null || !devices.containsKey(path))
			scanDevices();
		return devices.get(path);
	}

	public UsbDevice getDevice(String path) {
		return findDevice(path);
	}

	/**
	 * Drops the device from the list, so the next lookup gets it fresh from a new scan.
	 */
	public synchronized void releaseDevice(UsbDevice device) {
		// Compared by identity, so only that very object is dropped.
		if (devices != null && device != null)
			devices.values().removeIf(d -> d == device);
	}

	public synchronized void releaseId(String path) {
		if (devices != null && path != null)
			devices.remove(path);
	}

	public String getProductName(UsbDevice device) {
		try {
			return device.getProductString();
		} catch (Throwable t) {
			return null;
		}
	}

	public String getDeviceInfo(UsbDevice device) {
		UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();
		String manufacturer;
		try {
			manufacturer = device.getManufacturerString();
		} catch (Throwable t) {
			manufacturer = null;
		}
		String product = getProductName(device);
		// Masking with 0xFFFF keeps ids above 0x7fff from printing as negative.
		return "<html>" + getPath(device)
			+ (manufacturer != null ? "<br>" + manufacturer : "")
			+ (product != null ? "<br>" + product : "")
			+ String.format("<br>ID %04x:%04x", descriptor.idVendor() & 0xFFFF, descriptor.idProduct() & 0xFFFF)
			+ "</html>";
	}

	/**
	 * Adds the USB version, vendor and product ids and the device release as Device's USB_* keys,
	 * and the vendor and product names of the scanned device with that descriptor, if it has them.
	 */
	public void addProperties(Properties properties, UsbDeviceDescriptor descriptor) {
		properties.setProperty(Device.USB_VERSION_KEY, formatBcd(descriptor.bcdUSB(), "%x.%x", 4));
		properties.setProperty(Device.USB_VENDOR_ID_KEY, String.format("0x%04x", descriptor.idVendor() & 0xFFFF));
		properties.setProperty(Device.USB_PRODUCT_ID_KEY, String.format("0x%04x", descriptor.idProduct() & 0xFFFF));
		properties.setProperty(Device.USB_RELEASE_KEY, formatBcd(descriptor.bcdDevice(), "%x.%02x", 0));
		UsbDevice device = null;
		// Only the last scan is searched, by descriptor equality, and the first match wins; with
		// no scan yet, only the id keys are set.
		synchronized (this) {
			if (devices != null)
				device = devices.values().stream().filter(d -> descriptor.equals(d.getUsbDeviceDescriptor())).findFirst().orElse(null);
		}
		if (device != null) {
			String vendor = null;
			try {
				vendor = device.getManufacturerString();
			} catch (Throwable t) {
				// no name
			}
			String product = getProductName(device);
			if (vendor != null)
				properties.setProperty(Device.USB_VENDOR_KEY, vendor);
			if (product != null)
				properties.setProperty(Device.USB_PRODUCT_KEY, product);
		}
	}

	/**
	 * Binary coded decimal 0x0210 gives "2.1" with shift 4, "2.10" with shift 0.
	 */
	private static String formatBcd(short bcd, String format, int shift) {
		// Masking stops sign extension of the short; the high byte is the major number, the low
		// byte is shown whole or only its high nibble.
		return String.format(format, (bcd >> 8) & 0xFF, (bcd & 0xFF) >> shift);
	}

	/**
	 * Forgets the last scan, so that the next lookup scans again.
	 */
	public synchronized void reset() {
		devices = null;
	}

	public void stop() {
		reset();
	}

}
