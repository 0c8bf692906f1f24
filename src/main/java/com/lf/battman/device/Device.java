/*
 * Abstract base for chargers, power switches and barcode scanners. It holds a mandatory model
 * string, an icon URL and a database binding, and declares the panels and start/stop lifecycle
 * that subclasses provide. Static tables supply serial options, mode and status lists, and
 * localized labels, with values and labels paired by array index. Device.createDevice and
 * getDeviceKind resolve a model string by asking SerialDevice, then DeviceBase, then CustomDevice,
 * and take the first non-null answer. getIcon and getDeviceLabel then turn the resulting kind key
 * into an icon or a label.
 */
package com.lf.battman.device;

import com.lf.battman.b.restore.ChargeManager2024Usb;
import com.lf.battman.b.restore.ChargeManagerDriver;
import com.lf.battman.b.restore.ChargeManagerSerial;
import com.lf.battman.b.restore.ChargeManagerSerialDevice;
import com.lf.battman.b.restore.ChargeManagerUsb;
import com.lf.battman.b.restore.SkyRCMC3000Device;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitListener;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.ImageIcon;

public abstract class Device implements UnitListener {

	/**
	 * These kind keys are what getIcon and getDeviceLabel switch on; any other string gets no icon
	 * and no label.
	 */
	public static final String CHARGER_KIND = "CHARGER";

	public static final String POWER_SWITCH_KIND = "POWER_SWITCH";

	public static final String BARCODE_SCANNER_KIND = "BARCODE_SCANNER";

	/**
	 * Property keys for serial parameters. SerialDevice.connectPort parses the baud, data-bit,
	 * stop-bit and parity entries as integers.
	 */
	public static final String INTERFACE_KEY = "INTERFACE";

	public static final String BAUDRATE_KEY = "BAUDRATE";

	public static final String DATABITS_KEY = "DATABITS";

	public static final String STOPBITS_KEY = "STOPBITS";

	public static final String PARITY_KEY = "PARITY";

	public static final String FLOWCONTROL_KEY = "FLOWCONTROL";

	/**
	 * Barcode format identifiers. They are listed in the same order as their labels, and
	 * getBarcodeRegex has a pattern only for the three text formats.
	 */
	public static final String BARCODE_GENERIC_FORMAT = "BARCODE_GENERIC";

	public static final String BARCODE_TEXTCRLF_FORMAT = "BARCODE_TEXTCRLF";

	public static final String BARCODE_TEXTCR_FORMAT = "BARCODE_TEXTCR";

	public static final String BARCODE_TEXTLF_FORMAT = "BARCODE_TEXTLF";

	public static final String BARCODE_SCANNER_FORMAT_KEY = "BARCODE_SCANNER_FORMAT";

	public static final String BARCODE_SCANNER_REGEX_KEY = "BARCODE_SCANNER_REGEX";

	public static final String BARCODE_SCANNER_REGEX_GROUP_KEY = "BARCODE_SCANNER_REGEX_GROUP";

	public static final String USB_VERSION_KEY = "USB_VERSION";

	public static final String USB_VENDOR_ID_KEY = "USB_VENDOR_ID";

	public static final String USB_VENDOR_KEY = "USB_VENDOR";

	public static final String USB_PRODUCT_ID_KEY = "USB_PRODUCT_ID";

	public static final String USB_PRODUCT_KEY = "USB_PRODUCT";

	public static final String USB_RELEASE_KEY = "USB_RELEASE";

	/**
	 * The model string, which is never null after the two-argument constructor.
	 */
	protected String type = null;

	protected URL url = null;

	/**
	 * Stays -1, with the database null, until bindToDatabase runs; both shown factories call it
	 * right after construction.
	 */
	protected int deviceId = -1;

	protected DatabaseConnector database = null;

	/**
	 * The keys declared here are the ones the label methods below look up through
	 * BattmanApplication.getText(Device.class, ...).
	 */
	@Translations(entries = {
			@I18nEntryAnnotation(key = "BARCODE_FORMAT_GENERIC", text = "Generic Format"),
			@I18nEntryAnnotation(key = "BARCODE_FORMAT_TEXTCRLF", text = "Default (TEXT/CRLF)"),
			@I18nEntryAnnotation(key = "BARCODE_FORMAT_TEXTCR", text = "Carriage Return only (TEXT/CR)"),
			@I18nEntryAnnotation(key = "BARCODE_FORMAT_TEXTLF", text = "Linefeed only (TEXT/LF)"),
			@I18nEntryAnnotation(key = "NONE", text = "None"),
			@I18nEntryAnnotation(key = "USB_LOW_FULL", text = "Low/Full Speed (1.5/12 Mbit/s)"),
			@I18nEntryAnnotation(key = "USB_HIGH", text = "Hi-Speed (480 Mbit/s)"),
			@I18nEntryAnnotation(key = "USB_SUPER", text = "SuperSpeed (4000 Mbit/s)"),
			@I18nEntryAnnotation(key = "USB_SUPERPLUS", text = "SuperSpeed+ (9697 Mbit/s)"),
			@I18nEntryAnnotation(key = "DEV_CHARGER", text = "Charger"),
			@I18nEntryAnnotation(key = "DEV_POWER", text = "Power switch"),
			@I18nEntryAnnotation(key = "DEV_BARCODE_SCANNER", text = "Barcode scanner") })
	public Device() throws InstantiationException {
		// Only bean design tools may use the no-argument form. At runtime it fails, so every real
		// device has a type.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public Device(String type, URL url) {
		if (type == null)
			throw new NullPointerException("Type must be specified");
		this.type = type;
		this.url = url;
	}

	/**
	 * The unit listener callbacks are empty here, so subclasses override only the ones they need.
	 */
	public void configureUnit(String type, Configuration config) {
	}

	public void storeUnit(String type, Configuration config) {
	}

	public void unitRegistered(Unit unit, String type) {
	}

	public void unitUnregistered(Unit unit, String type) {
	}

	/**
	 * For serial devices these settings must hold the serial keys above as integer strings, or
	 * connectPort cannot apply them.
	 */
	public abstract Properties getSettings();

	public abstract boolean isAvailable();

	public abstract String getKindKey();

	public abstract Component getSettingsPanel();

	public abstract Component getStatusPanel();

	public abstract Component getControlPanel();

	public abstract boolean isRunning();

	public abstract void start2();

	public abstract void stop();

	/**
	 * The same slot list that getPrograms returns for the ChargeManagerSerialDevice model.
	 */
	public static String[] getDefaultPrograms() {
		return ChargeManagerSerialDevice.SLOT_NAMES;
	}

	/**
	 * A null model throws NullPointerException in the switch. An unknown model yields an empty
	 * array rather than null, so callers can iterate without checks.
	 */
	public static String[] getPrograms(String model) {
		String[] programs = new String[0];
		switch (model) {
			case "Charge Manager 2010 (RS-232)":
				programs = ChargeManagerSerial.SLOT_NAMES;
				break;
			case "Charge Manager 2015 (RS-232)":
				programs = ChargeManagerDriver.SLOT_IDS;
				break;
			case "Charge Manager 2016 (USB)":
				programs = ChargeManagerUsb.SLOT_NAMES;
				break;
			case "Charge Manager 2020 (RS-232)":
				programs = ChargeManagerSerialDevice.SLOT_NAMES;
				break;
			case "Charge Manager 2024 (USB)":
				programs = ChargeManager2024Usb.SLOT_LABELS;
				break;
			case "SkyRC MC3000 (USB)":
				programs = SkyRCMC3000Device.SLOT_NAMES;
				break;
		}
		return programs;
	}

	/**
	 * getCycleModes returns a subset of these entries.
	 */
	public static String[] getChargeModes() {
		return new String[] { "CHA", "RCH", "DIS", "CHK", "PCH", "CYC", "ALV", "MAX",
				"Charge", "Refresh", "Break_in", "Discharge", "Cycle", "Storage" };
	}
	
	public static String[] getCycleModes() {
		return new String[] { "CHK", "PCH", "CYC", "ALV", "MAX",
				"Refresh", "Break_in", "Cycle"};
	}

	/**
	 * Same rules as getPrograms: NullPointerException for a null model, and an empty array for an
	 * unknown one.
	 */
	public static String[] getModes(String model) {
		String[] abbreviations = new String[0];
		switch (model) {
			case "Charge Manager 2010 (RS-232)":
				abbreviations = ChargeManagerSerial.MODE_NAMES;
				break;
			case "Charge Manager 2015 (RS-232)":
				abbreviations = ChargeManagerDriver.MODE_CODES;
				break;
			case "Charge Manager 2016 (USB)":
				abbreviations = ChargeManagerUsb.MODE_NAMES;
				break;
			case "Charge Manager 2020 (RS-232)":
				abbreviations = ChargeManagerSerialDevice.MODE_CODES;
				break;
			case "Charge Manager 2024 (USB)":
				abbreviations = ChargeManager2024Usb.MODE_CODES;
				break;
			case "SkyRC MC3000 (USB)":
				abbreviations = SkyRCMC3000Device.MODE_NAMES;
				break;
		}
		return abbreviations;
	}

	public static String[] getStatusNames() {
		return new String[] { "RDY", "ERR", "TRI", "Standby", "Resting", "Finish", "Error" };
	}

	/**
	 * A subset of getStatusNames.
	 */
	public static String[] getSimpleStatusNames() {
		return new String[] { "RDY", "TRI", "Finish" };
	}

	/**
	 * Returns each model's status code list, with the same null and unknown-model rules as
	 * getPrograms.
	 */
	public static String[] getChannels(String model) {
		String[] channels = new String[0];
		switch (model) {
			case "Charge Manager 2010 (RS-232)":
				channels = ChargeManagerSerial.STATUS_NAMES;
				break;
			case "Charge Manager 2015 (RS-232)":
				channels = ChargeManagerDriver.STATE_CODES;
				break;
			case "Charge Manager 2016 (USB)":
				channels = ChargeManagerUsb.STATUS_NAMES;
				break;
			case "Charge Manager 2020 (RS-232)":
				channels = ChargeManagerSerialDevice.RESULT_CODES;
				break;
			case "Charge Manager 2024 (USB)":
				channels = ChargeManager2024Usb.STATUS_CODES;
				break;
			case "SkyRC MC3000 (USB)":
				channels = SkyRCMC3000Device.STATUS_NAMES;
				break;
		}
		return channels;
	}

	public static String[] getPortTypes() {
		return new String[] {
				"RS-232"
		};
	}

	public static Integer[] getBaudRates() {
		return new Integer[] {
				Integer.valueOf(110),
				Integer.valueOf(300),
				Integer.valueOf(600),
				Integer.valueOf(1200),
				Integer.valueOf(4800),
				Integer.valueOf(9600),
				Integer.valueOf(14400),
				Integer.valueOf(19200),
				Integer.valueOf(38400),
				Integer.valueOf(57600),
				Integer.valueOf(128000),
				Integer.valueOf(115200),
				Integer.valueOf(256000) };
	}

	public static Integer[] getDataBits() {
		return new Integer[] {
				Integer.valueOf(5),
				Integer.valueOf(6),
				Integer.valueOf(7),
				Integer.valueOf(8) };
	}

	/**
	 * Stop-bit values pair with labels by index, so value 2 means 1.5 stop bits and 3 means two.
	 * Both arrays must keep the same length and order.
	 */
	public static Integer[] getStopBitValues() {
		return new Integer[] {
				Integer.valueOf(1),
				Integer.valueOf(2),
				Integer.valueOf(3) };
	}

	public static String[] getStopBitLabels() {
		return new String[] {
				"1",
				"1.5",
				"2" };
	}

	/**
	 * Compares the decimal string of each value with the stored setting. For "2", index 1 matches
	 * and "1.5" is returned; null or unknown input gives null.
	 */
	public static String getStopBitLabel(String value) {
		Integer[] values = getStopBitValues();
		if (value != null) {
			String[] labels = getStopBitLabels();
			for (int i = 0; i < values.length; i++)
				if (String.valueOf(values[i]).equals(value))
					return labels[i];
		}
		return null;
	}

	public static Integer[] getParityValues() {
		return new Integer[] { 0, 1, 2, 3, 4 };
	}

	/**
	 * Index 0 is the localized NONE text, matching parity value 0; the rest are fixed names.
	 */
	public static String[] getParityLabels() {
		return new String[] {
				BattmanApplication.getText(Device.class, "NONE"),
				"Odd",
				"Even",
				"Mark",
				"Space" };
	}

	public static String getParityLabel(String value) {
		Integer[] values = getParityValues();
		if (value != null) {
			String[] labels = getParityLabels();
			for (int i = 0; i < values.length; i++)
				if (String.valueOf(values[i]).equals(value))
					return labels[i];
		}
		return null;
	}

	/**
	 * Pairs with the labels below by index. For example, value 1 << 4 = 16 sits at index 2, so a
	 * stored "16" reads as "CTS".
	 */
	public static Integer[] getFlowControlValues() {
		return new Integer[] { 0, 1, 1 << 4, 1 << 8, 1 << 12, 1 << 16, 1 << 20 };
	}

	public static String[] getFlowControlLabels() {
		return new String[] {
				BattmanApplication.getText(Device.class, "NONE"),
				"RTS",
				"CTS",
				"DSR",
				"DTR",
				"XON/XOFF In",
				"XON/XOFF Out" };
	}

	/**
	 * Only exact single values match, so a stored combination such as "17" returns null.
	 */
	public static String getFlowControlLabel(String value) {
		Integer[] values = getFlowControlValues();
		if (value != null) {
			String[] labels = getFlowControlLabels();
			for (int i = 0; i < values.length; i++)
				if (String.valueOf(values[i]).equals(value))
					return labels[i];
		}
		return null;
	}

	public static String[] getBarcodeFormatValues() {
		return new String[] {
				BARCODE_GENERIC_FORMAT,
				BARCODE_TEXTCRLF_FORMAT,
				BARCODE_TEXTCR_FORMAT,
				BARCODE_TEXTLF_FORMAT
		};
	}

	public static String[] getBarcodeFormatLabels() {
		return new String[] {
				BattmanApplication.getText(Device.class, "BARCODE_FORMAT_GENERIC"),
				BattmanApplication.getText(Device.class, "BARCODE_FORMAT_TEXTCRLF"),
				BattmanApplication.getText(Device.class, "BARCODE_FORMAT_TEXTCR"),
				BattmanApplication.getText(Device.class, "BARCODE_FORMAT_TEXTLF")
		};
	}

	/**
	 * Exact string match against the format identifiers; null or unknown input gives null.
	 */
	public static String getBarcodeFormatLabel(String value) {
		String[] values = getBarcodeFormatValues();
		if (value != null) {
			String[] labels = getBarcodeFormatLabels();
			for (int i = 0; i < values.length; i++)
				if (values[i].equals(value))
					return labels[i];
		}
		return null;
	}

	/**
	 * Returns the pattern and, as a string, the number of the group holding the scanned text. For
	 * example, "ABC\r\n" under the TEXTCRLF format gives group 1 = "ABC". The text must be
	 * non-empty and free of terminator characters. The generic format, null or an unknown format
	 * gives null.
	 */
	public static String[] getBarcodeRegex(String format) {
		if (format != null)
			switch (format) {
				case BARCODE_TEXTCRLF_FORMAT:
					return new String[] { "^([^\\r\\n]+)([\\r][\\n])$", "1" };
				case BARCODE_TEXTCR_FORMAT:
					return new String[] { "^([^\\r]+)([\\r])$", "1" };
				case BARCODE_TEXTLF_FORMAT:
					return new String[] { "^([^\\n]+)([\\n])$", "1" };
			}
		return null;
	}

	/**
	 * version must not be null. Versions 1.x and 2.x match by prefix, while 3.0 and 3.1 must match
	 * exactly, so "3.2" only logs a warning and returns null.
	 */
	public static String getUsbSpeedLabel(String version) {
		if (version.startsWith("1."))
			return BattmanApplication.getText(Device.class, "USB_LOW_FULL");
		else if (version.startsWith("2."))
			return BattmanApplication.getText(Device.class, "USB_HIGH");
		else if (version.equals("3.0"))
			return BattmanApplication.getText(Device.class, "USB_SUPER");
		else if (version.equals("3.1"))
			return BattmanApplication.getText(Device.class, "USB_SUPERPLUS");
		else
			BattmanApplication.log2(Level.WARNING, "Found unsupported USB version " + version);
		return null;
	}

	public String getType() {
		return type;
	}

	/**
	 * Overwrites any earlier binding.
	 */
	public void bindToDatabase(int deviceId, DatabaseConnector database) {
		BattmanApplication.log2(Level.CONFIG, "Setting device to database device DVID=" + deviceId);
		this.deviceId = deviceId;
		this.database = database;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public DatabaseConnector getDatabase() {
		return database;
	}

	/**
	 * A type known to an earlier factory never reaches a later one. The result is null if no
	 * factory knows the type, and a null type throws NullPointerException in the first switch.
	 */
	public static Device createDevice(String type, int deviceId, DatabaseConnector database) {
		Device device = SerialDevice.createDevice(type, deviceId, database);
		if (device == null)
			device = DeviceBase.createDevice(type, deviceId, database);
		if (device == null)
			device = CustomDevice.createDevice(type, deviceId, database);
		return device;
	}

	/**
	 * A null or unrecognized kind gives null. CustomDevice and SerialDevice treat null as a reason
	 * to skip the docking button update.
	 */
	public static ImageIcon getIcon(String deviceType) {
		ImageIcon icon = null;
		if (deviceType != null)
			switch (deviceType) {
				case CHARGER_KIND:
					icon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_BATTERY);
					break;
				case POWER_SWITCH_KIND:
					icon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_PLUG);
					break;
				case BARCODE_SCANNER_KIND:
					icon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_BARCODE);
					break;
			}
		return icon;
	}

	/**
	 * Localized counterpart of getIcon; returns null for a null or unknown kind.
	 */
	public static String getDeviceLabel(String deviceType) {
		String icon = null;
		if (deviceType != null)
			switch (deviceType) {
				case CHARGER_KIND:
					icon = BattmanApplication.getText(Device.class, "DEV_CHARGER");
					break;
				case POWER_SWITCH_KIND:
					icon = BattmanApplication.getText(Device.class, "DEV_POWER");
					break;
				case BARCODE_SCANNER_KIND:
					icon = BattmanApplication.getText(Device.class, "DEV_BARCODE_SCANNER");
					break;
			}
		return icon;
	}

	/**
	 * The same fallback order as createDevice, so a model's kind comes from the factory family
	 * that builds it.
	 */
	public static String getDeviceKind(String type) {
		String kind = SerialDevice.getSerialKind(type);
		if (kind == null)
			kind = DeviceBase.getKind(type);
		if (kind == null)
			kind = CustomDevice.getNetworkKind(type);
		return kind;
	}

}
