package com.lf.battman.device;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.util.ParameterMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

/**
 * Registry of custom devices keyed by ids of the form "Custom_<n>".
 */
public class CustomDeviceRegistry {

	protected static CustomDeviceRegistry instance;

	protected ParameterMap devices;

	/**
	 * Default constructor for derived classes; call from constructor to make
	 * this class the default instance via {@link #getInstance()}
	 */
	public CustomDeviceRegistry() {
		// The first instance constructed becomes the shared one; later instances keep their own
		// map but do not replace it.
		if (instance == null)
			instance = this;
		devices = new ParameterMap(0);
	}

	/**
	 * @throws Throwable
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (devices != null)
			devices.clear();
	}

	/**
	 * Gets the singleton instance
	 * 
	 * @return instance
	 */
	public static synchronized CustomDeviceRegistry getInstance() {
		if (instance == null)
			instance = new CustomDeviceRegistry();
		return instance;
	}

	/**
	 * Clears all devices
	 */
	public void clear() {
		devices.clear();
	}

	/**
	 * Adds a device with a unique id
	 * 
	 * @param dev
	 */
	public String register(CustomDevice dev) {
		return this.register(dev, nextId());
	}

	/**
	 * Adds a device with the provided id
	 * 
	 * @param dev
	 * @param id
	 */
	public String register(CustomDevice dev, String id) {
		// The device keeps its first id even if registered again under another one, since
		// setCustomId ignores later ids.
		dev.setCustomId(id);
		devices.put(id, dev);
		BattmanApplication.log2(Level.CONFIG, "Added new custom device with unique ID " + id);
		return id;
	}

	/**
	 * Removes a device (no-op if not in the list)
	 * 
	 * @param dev
	 */
	public String unregister(CustomDevice dev) {
		// Matches by identity, not equals, and removes only the first key that refers to this
		// device.
		String id = (String) devices.getKeys().stream().filter(key -> devices.get(key) == dev).findFirst().orElse(null);
		if (id != null)
			devices.remove(id);
		return id;
	}

	/**
	 * Checks if a device id is registered
	 * 
	 * @param id
	 * @return
	 */
	public boolean containsId(String id) {
		return devices.containsKey(id);
	}

	/**
	 * Returns the device id if the device is registered
	 * 
	 * @param dev
	 * @return
	 */
	public String getId(CustomDevice dev) {
		if(devices.contains(dev))
			return (String) devices.keySet().stream().filter(key -> devices.get(key) == dev).findFirst().orElse(null);
		else
			return null;
	}

	/**
	 * Gets the corresponding custom device for the given id
	 * 
	 * @param id
	 *               device id
	 * @return
	 */
	public CustomDevice getDevice(String id) {
		return (CustomDevice) devices.get(id);
	}

	/**
	 * Gets the list of added devices
	 * 
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List getDevices() {
		return new ArrayList(devices.getValues());
	}

	public List getDeviceIds() {
		return new ArrayList(devices.getKeys());
	}

	/**
	 * Synchronized access to unique ids
	 * 
	 * @return
	 */
	private synchronized String nextId() {
		// Next id is one above the highest number in use, e.g. Custom_1 and Custom_4 give
		// Custom_5; an empty registry gives Custom_1.
		int id = -1;
		String last = (String) getDeviceIds().stream().max(Comparator.comparing((String s) -> parseIdNumber(s))).orElse(null);
		if (last != null)
			id = parseIdNumber(last) + 1;
		else
			id = 1;
		return "Custom_" + id;
	}

	private int parseIdNumber(String id) {
		int index = id.lastIndexOf('_');
		// Parses the text after the last underscore; an id whose suffix is not a number throws
		// NumberFormatException.
		if (index != -1)
			return Integer.parseInt(id.substring(index + 1));
		else
			return 1; // "Custom" has always id 1
	}

}
