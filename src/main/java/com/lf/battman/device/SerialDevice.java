/*
 * Base for devices reached over a jSerialComm serial port. Its static methods list the serial
 * models, build and database-bind the right subclass for a model string, and map models to the
 * charger or barcode-scanner kind. At runtime connectPort holds one SerialPort, closing any
 * previous port first. It then opens the new port and applies the baud, data-bit, stop-bit and
 * parity values from the subclass's getSettings. A docked window can be attached, and the docking
 * button is refreshed when the device's kind has an icon.
 */
package com.lf.battman.device;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.battman.b.barcode.SerialBarcodeScanner;
import com.lf.battman.b.restore.ChargeManager2024Usb;
import com.lf.battman.b.restore.ChargeManagerDriver;
import com.lf.battman.b.restore.ChargeManagerSerial;
import com.lf.battman.b.restore.ChargeManagerSerialDevice;
import com.lf.battman.b.restore.ChargeManagerUsb;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public abstract class SerialDevice extends Device {

	/**
	 * The port currently held, or null. connectPort closes it before replacing or clearing it.
	 */
	protected SerialPort port = null;

	protected SerialPortWindow window = null;

	@Translations(entries = {})
	public SerialDevice() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public SerialDevice(String name, URL icon) {
		super(name, icon);
	}

	/**
	 * With externalDev set, the barcode scanner model is left out and only chargers are offered.
	 */
	public static String[] getSerialModels(boolean externalDev) {
		if (externalDev)
			return new String[] {
					"Charge Manager 2010 (RS-232)",
					"Charge Manager 2015 (RS-232)",
					"Charge Manager 2016 (USB)",
					"Charge Manager 2020 (RS-232)",
					"Charge Manager 2024 (USB)"
			};
		else
			return new String[] {
					"Charge Manager 2010 (RS-232)",
					"Charge Manager 2015 (RS-232)",
					"Charge Manager 2016 (USB)",
					"Charge Manager 2020 (RS-232)",
					"Charge Manager 2024 (USB)",
					"Barcode Scanner (RS-232)"
			};
	}

	/**
	 * An unknown type returns null without binding, which lets Device.createDevice fall through to
	 * the next factory. A null type throws NullPointerException.
	 */
	public static SerialDevice createDevice(String type, int deviceId, DatabaseConnector database) {
		SerialDevice device = null;
		switch (type) {
			case "Charge Manager 2010 (RS-232)":
				device = new ChargeManagerSerial();
				break;
			case "Charge Manager 2015 (RS-232)":
				device = new ChargeManagerDriver();
				break;
			case "Charge Manager 2016 (USB)":
				device = new ChargeManagerUsb();
				break;
			case "Charge Manager 2020 (RS-232)":
				device = new ChargeManagerSerialDevice();
				break;
			case "Charge Manager 2024 (USB)":
				device = new ChargeManager2024Usb();
				break;
			case "Barcode Scanner (RS-232)":
				device = new SerialBarcodeScanner();
				break;
		}
		if (device != null)
			device.bindToDatabase(deviceId, database);
		return device;
	}

	/**
	 * Returns null for any model outside this list, which tells Device.getDeviceKind to try the
	 * next lookup.
	 */
	public static String getSerialKind(String model) {
		String kind = null;
		switch (model) {
			case "Charge Manager 2010 (RS-232)":
				kind = CHARGER_KIND;
				break;
			case "Charge Manager 2015 (RS-232)":
				kind = CHARGER_KIND;
				break;
			case "Charge Manager 2016 (USB)":
				kind = CHARGER_KIND;
				break;
			case "Charge Manager 2020 (RS-232)":
				kind = CHARGER_KIND;
				break;
			case "Charge Manager 2024 (USB)":
				kind = CHARGER_KIND;
				break;
			case "Barcode Scanner (RS-232)":
				kind = BARCODE_SCANNER_KIND;
				break;
		}
		return kind;
	}

	/**
	 * A non-null port replaces and closes any previous one; null just closes and clears the
	 * current port. Returns false only when opening fails.
	 */
	public boolean connectPort(SerialPort port) {
		boolean success = true;
		if (port != null) {
			if (this.port != null)
				try {
					this.port.closePort();
				} catch (Throwable t) { // NOSONAR
					// NOOP
				}
			this.port = port;
			try {
				// The new port is closed first so openPort starts from a closed state; any error
				// while closing is ignored.
				try {
					this.port.closePort();
				} catch (Throwable t) { // NOSONAR
					// NOOP
				}
				BattmanApplication.log2(Level.INFO, "Opening serial port " + port.getSystemPortName());
				try {
					// Either a false result or an exception marks failure, but the parameters
					// below are still applied.
					if (!this.port.openPort())
						success = false;
				} catch (Throwable t) {
					BattmanApplication.logException(t);
					success = false;
				}
				// Parameters are applied after opening. A missing or non-numeric entry makes
				// parseInt throw, the outer catch swallows it and success is unchanged, so the
				// port can stay open with its previous settings.
				Properties props = getSettings();
				int baudrate = Integer.parseInt(props.getProperty(Device.BAUDRATE_KEY));
				int databits = Integer.parseInt(props.getProperty(Device.DATABITS_KEY));
				int stopbits = Integer.parseInt(props.getProperty(Device.STOPBITS_KEY));
				int parity = Integer.parseInt(props.getProperty(Device.PARITY_KEY));
				// Stop-bit and parity integers go to the port unchanged, so stored settings must
				// already be the codes listed by Device.getStopBitValues and getParityValues.
				port.setBaudRate(baudrate);
				port.setNumDataBits(databits);
				port.setNumStopBits(stopbits);
				port.setParity(parity);
			} catch (Throwable t) { // NOSONAR
				// NOOP
			}
			BattmanApplication.log2(Level.INFO, "Port " + port.getSystemPortName() + " open? " + port.isOpen());
		} else {
			if (this.port != null) {
				BattmanApplication.log2(Level.INFO, "Closing serial port " + this.port.getSystemPortName());
				try {
					this.port.closePort();
				} catch (Throwable t) { // NOSONAR
					// NOOP
				}
			}
			// Cleared even when no port was held, so a null argument always leaves the device
			// disconnected and returns true.
			this.port = null;
		}
		return success;
	}

	/**
	 * A null window detaches. The docking button is refreshed only when a window is set and
	 * getKindKey maps to an icon.
	 */
	public void attachSerialWindow(SerialPortWindow window) {
		this.window = window;
		ImageIcon icon = Device.getIcon(getKindKey());
		if (this.window != null && icon != null)
			this.window.getDockingManager().updateButton(this.window);
	}

}
