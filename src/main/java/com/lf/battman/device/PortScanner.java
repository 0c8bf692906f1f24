package com.lf.battman.device;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.battman.core.BattmanApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Lists the serial ports of this machine (jSerialComm) and keeps track of the ports that device
 * windows have opened. Ports are named by their device path on Unix (e.g. /dev/ttyUSB0) and by
 * their system name elsewhere (e.g. COM3).
 */
public class PortScanner {

	private static PortScanner instance = null;

	/** Ports of the last scan by name; null before the first scan. */
	private Map<String, SerialPort> ports = null;

	/** Ports handed out by openPort, by name, until released. */
	private final Map<String, SerialPort> openedPorts = new HashMap<>();

	public static synchronized PortScanner getInstance() {
		if (instance == null)
			instance = new PortScanner();
		return instance;
	}

	private static String nameOf(SerialPort port) {
		String path = port.getSystemPortPath();
		// A leading slash picks the absolute Unix path; otherwise the system name, such as COM3.
		return path != null && path.startsWith("/") ? path : port.getSystemPortName();
	}

	public synchronized void scanPorts() {
		Map<String, SerialPort> found = new LinkedHashMap<>();
		// Ports with the same name: the later one replaces the earlier.
		for (SerialPort port : SerialPort.getCommPorts())
			found.put(nameOf(port), port);
		ports = found;
		BattmanApplication.log2(Level.CONFIG, "Found serial ports " + found.keySet());
	}

	public void refreshPorts() {
		scanPorts();
	}

	public synchronized List<String> getPortNames() {
		if (ports == null)
			scanPorts();
		return new ArrayList<>(ports.keySet());
	}

	/**
	 * Returns the port of that name as found by the last scan (scanning once if none was done),
	 * or null.
	 */
	public synchronized SerialPort findPort(String name) {
		if (name == null)
			return null;
		// An unknown name does not rescan, unlike DeviceDescriptorUtils; new ports appear only
		// after refreshPorts or reset.
		if (ports == null)
			scanPorts();
		return ports.get(name);
	}

	public SerialPort getPort(String name) {
		return findPort(name);
	}

	/**
	 * Returns the port for a device window, which opens and configures it; it stays marked as
	 * opened until released.
	 */
	public synchronized SerialPort openPort(String name) {
		SerialPort port = findPort(name);
		if (port == null)
			throw new IllegalStateException("Serial port " + name + " not found");
		// The port is not opened here; a second call for the same name replaces the entry.
		openedPorts.put(name, port);
		return port;
	}

	public synchronized void releasePort(String name) {
		SerialPort port = name != null ? openedPorts.remove(name) : null;
		// Closes only if still open; an unknown or already released name is ignored.
		if (port != null && port.isOpen())
			port.closePort();
	}

	public synchronized String getPortInfo(SerialPort port) {
		return "<html>" + nameOf(port) + "<br>" + port.getDescriptivePortName()
			+ (port.getPortLocation() != null ? "<br>" + port.getPortLocation() : "")
			+ (openedPorts.containsKey(nameOf(port)) ? "<br>(open)" : "") + "</html>";
	}

	/**
	 * Forgets the last scan, so that the next lookup scans again.
	 */
	public synchronized void reset() {
		ports = null;
	}

	/**
	 * Closes the ports still open and forgets everything.
	 */
	public synchronized void stop() {
		// Iterates a copy because releasePort removes entries from openedPorts.
		for (String name : new ArrayList<>(openedPorts.keySet()))
			releasePort(name);
		reset();
	}

}
