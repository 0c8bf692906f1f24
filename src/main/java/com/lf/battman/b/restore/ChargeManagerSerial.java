/*
 * Drives a four-slot battery charger on an RS-232 port. A reader thread started by connectPort
 * reads one byte at a time into rawBuffer. parseFrames looks there for four 34-byte frames that
 * begin with 0x01 to 0x04 and follow each other directly, and updatePanel decodes each frame into
 * mode, voltage, current and capacities for its slot panel, queuing database rows while that slot
 * is logging. Per-slot state lives in parallel four-element arrays indexed by slot name minus one,
 * and loggedCounts doubles as the logging on/off flag. The views are built lazily by
 * getControlPanel, getStatusPanel and getSettingsPanel, and updatePanels does nothing until the
 * first two exist. configureUnit loads the saved slot assignments, syncSlotStatus offers them for
 * restore after a successful parse, and storeUnit writes them back.
 */
package com.lf.battman.b.restore;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.device.Measurable;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.device.SlotStatus;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.docking.io.barcode.BarcodePanel;
import com.lf.battman.docking.io.charger.ChargeManagerPanel;
import com.lf.battman.docking.io.charger.ChargingOptionsPanel;
import com.lf.battman.docking.io.other.LoggingOptionsPanel;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.image.ImagePanel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.BufferSearch;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.s.DeviceLogger;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.java.balloontip.BalloonTip;

/**
 * Registration and representation of the Conrad Charge Manager 2010 (RS-232).
 */
public class ChargeManagerSerial extends SerialDevice implements SerialPortDataListener, Measurable,
		ActionListener, PropertyChangeListener {

	/**
	 * Passed to the base class by the public constructor; the protected constructor passes its own
	 * type name instead.
	 */
	public static final String DEVICE_NAME = "Charge Manager 2010 (RS-232)";
	/**
	 * Slot names also serve as button action commands, and the code turns them into array indices
	 * with Integer.parseInt(slot) - 1, so "1" maps to index 0 and "4" to index 3.
	 */
	public static final String[] SLOT_NAMES = new String[] { "1", "2", "3", "4" };
	/**
	 * Program modes for the values 0x08 to 0x0C in the low nibble of frame byte 1, in that order;
	 * updatePanel stores them in mode.
	 */
	public static final String[] MODE_NAMES = new String[] { "CHA", "DIS", "CHK", "CYC", "ALV" };
	/**
	 * End states for the values 0x0D to 0x0F in the low nibble of frame byte 1; these go into
	 * device_mode, and mode stays null.
	 */
	public static final String[] STATUS_NAMES = new String[] { "RDY", "ERR", "TRI" };
	/**
	 * Created on each successful connectPort; its loop runs while the port is open and non-null.
	 */
	protected java.lang.Thread readerThread = null;
	/**
	 * Filled by the reader thread. parseFrames drops everything up to the end of a matched frame
	 * set and keeps the remainder, and the reader clears it once 8 * 34 bytes have gathered
	 * without a match.
	 */
	protected ByteArrayOutputStream rawBuffer;
	/**
	 * Latest frame set, four 34-byte arrays in slot order 1 to 4. It is null until the first
	 * connect and replaced on each connect, and writers lock on it.
	 */
	protected Vector frames = null;

	/**
	 * Scroll pane from getControlPanel; it also serves as the image observer when battery images
	 * are scaled.
	 */
	protected java.awt.Component tablePane = null;
	/**
	 * A value of zero or more means the slot is logging and counts the rows queued so far. A
	 * negative value means it is not logging: MIN_VALUE at start or after stopping with no rows,
	 * otherwise the negated count, so 12 rows become -12.
	 */
	protected int[] loggedCounts = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
	protected ChargeManagerPanel[] slotPanels = null;
	protected ColorToggleButton[] slotButtons = null;
	protected java.awt.Component slotsView = null;
	protected java.awt.Component optionsView = null;
	protected ChargingOptionsPanel chargingOptions = null;
	/**
	 * Battery assigned to each slot, or null. Its connector chooses the database for logging, and
	 * its MYID is written into each measurement row.
	 */
	protected JDBCConfiguration[] slotConfigs = new JDBCConfiguration[4];
	/**
	 * Measurement session per slot. startLogging creates a random UUID only when none is set, so
	 * stopping and starting again keeps the same session until the battery is removed.
	 */
	protected String[] slotSessionIds = new String[] { null, null, null, null };
	protected LoggingOptionsPanel loggingOptions = null;
	/**
	 * Last decoded program mode per slot. It is null for end states, unknown codes or a removed
	 * battery, and it is saved with the slot status in storeUnit.
	 */
	protected String[] slotModes = new String[] { null, null, null, null };
	/**
	 * Refresh time of the last logged frame per slot; it drives the logging interval and the
	 * countdown message.
	 */
	protected Date[] lastLogTimes = new Date[] { null, null, null, null };
	/**
	 * Set just before each blocking read and cleared after it. stop() reports a blocked device
	 * when this value is 2000 ms or more old.
	 */
	protected Date lastDataTime = null;
	/**
	 * Set by disconnect events, by connectPort(null) and by 8 * 34 unparseable bytes; cleared by
	 * the next successful parse.
	 */
	protected boolean connectionLost = false;
	/**
	 * Loaded by configureUnit and consumed by syncSlotStatus once the slots are empty.
	 */
	private SlotStatus[] savedSlotStatus = null;
	/**
	 * At most one reconnect balloon exists at a time. stop() creates it, and its close callback or
	 * a successful reconnect clears it.
	 */
	protected BalloonTip reconnectBalloon = null;

	/**
	 * These texts are read through getText and getTextReplaced. MSG_LOGGED_REGEX lets
	 * scheduleNextLog recognise a MSG_LOGGED message still on the status bar.
	 */
	@Translations({ @I18nEntryAnnotation(key = "TIP_IMAGE", text = "Click here to choose a battery for this slot (%slot%) or cancel current selection"),
			@I18nEntryAnnotation(key = "MSG_LOGGED", text = "Logged %count% datasets (%total% totally)"),
			@I18nEntryAnnotation(key = "MSG_LOGGED_REGEX", text = "(Logged[ ][0-9]+[ ]datasets[ ][\\(][0-9]+[ ]totally[\\)])"),
			@I18nEntryAnnotation(key = "MSG_SCHEDULED", text = "Next logging in %seconds% s (slot %slot%)"),
			@I18nEntryAnnotation(key = "MSG_OK", text = "Receiving data..."),
			@I18nEntryAnnotation(key = "MSG_BLOCKED", text = "Device is blocked (no data)"),
			@I18nEntryAnnotation(key = "MSG_INVALID_DATA", text = "Invalid data, please reconnect"),
			@I18nEntryAnnotation(key = "MSG_PORT_CLOSED", text = "Port is closed (no data)") })
	public ChargeManagerSerial() {
		super(DEVICE_NAME, ChargeManagerSerial.class.getResource("/com/lf/battman/resource/CONRAD_CM2010_SVG1600.png"));
		// The buffer must exist before connectPort starts the reader thread, which writes to it
		// without a null check.
		rawBuffer = new ByteArrayOutputStream();
	}

	/**
	 * For the later Charge Manager models, which send the same frames under their own model name.
	 */
	protected ChargeManagerSerial(String type) {
		super(type, ChargeManagerSerial.class.getResource("/com/lf/battman/resource/CONRAD_CM2010_SVG1600.png"));
		rawBuffer = new ByteArrayOutputStream();
	}

	@Override
	protected void finalize() throws Throwable {
		// Interrupting only asks the reader to end, and failures of the interrupt call are
		// swallowed; frames is then emptied and released.
		super.finalize();
		if (readerThread != null) {
			try {
				readerThread.interrupt();
			} catch (Exception ex) {
				// ignore interrupted
			}
		}
		if (frames != null) {
			frames.removeAllElements();
			frames = null;
		}
	}

	@Override
	public void start2() {
		// Shows three balloons in a chain, each opened from the close callback of the one before.
		// This happens only when tips are enabled in the options and the control panel has already
		// built slotPanels.
		ApplicationSettings settings = BattmanApplication.getInstance().getSettings();
		if (GUIUnit.getShowBalloonTips("OptionsGUI", settings.getConfiguration(), true)) {
			if (settings.isBalloonTipsAllowed() && slotPanels != null) {
				BalloonTips.showBalloon(
					"BALLOON_MOVE_WINDOW",
					window.getCollapsiblePanelFigure().getComponent(),
					BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MOVE_WINDOW"),
					180,
					true,
					null,
					tip1 -> {
						BalloonTips.showBalloon(
							"BALLOON_USE_COLLAPSIBLES",
							window.getCollapsiblePanelFigure().getComponent(),
							BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_COLLAPSIBLES"),
							180,
							true,
							null,
							(tip3) -> {
								// The last balloon points at slot button 1 when the status view is
								// on screen, otherwise at the battery button of the first slot
								// panel.
								BalloonTips.showBalloon(
									"BALLOON_USE_CHARGER",
									slotButtons[0].isShowing() ? slotButtons[0] : slotPanels[0].getButtonBattery(),
									BattmanApplication
										.getText(MainWindowHandler.class, "BALLOON_USE_CHARGER"),
									180,
									true,
									null,
									null);
							});
					});
			}
		}
	}

	@Override
	public Properties getSettings() {
		// Fixed line settings: 9600 baud, 8 data bits and 1 stop bit. The 0 for parity and for
		// flow control match jSerialComm's NO_PARITY and FLOW_CONTROL_DISABLED values.
		Properties props = new Properties();
		props.setProperty("INTERFACE", "RS-232");
		props.setProperty("BAUDRATE", String.valueOf(9600));
		props.setProperty("DATABITS", String.valueOf(8));
		props.setProperty("STOPBITS", String.valueOf(1));
		props.setProperty("PARITY", String.valueOf(0));
		props.setProperty("FLOWCONTROL", String.valueOf(0));
		return props;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getKindKey() {
		return "CHARGER";
	}

	@Override
	public boolean connectPort(SerialPort port) {
		// A null port means disconnect, so the reader is asked to stop before the base class
		// detaches.
		if (port == null && readerThread != null) {
			try {
				readerThread.interrupt();
			} catch (Exception ex) {
				// ignore interrupted
			}
		}
		boolean result;
		if (port != null) {
			result = super.connectPort(port);
			if (result) {
				// Semi-blocking reads with a zero timeout make readBytes wait until at least one
				// byte arrives, so the loop waits on the device instead of spinning.
				this.port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
				// A fresh frame list for each connection; parseFrames locks on it, so it must
				// exist before the reader starts.
				frames = new Vector(0);
				// Subscribes this object to the events named by getListeningEvents, which is only
				// port disconnect.
				this.port.addDataListener(this);
				// start reader thread
				readerThread = new java.lang.Thread(() -> {
					try {
						int unknownCount = 0;
						byte[] buf = new byte[1];
						int len = buf.length;
						while (this.port != null && this.port.isOpen()) {
							// Bracketing the read with lastDataTime lets stop() spot a read that
							// has been waiting more than 2 s.
							lastDataTime = new Date();
							if (this.port.readBytes(buf, len) == buf.length) {
								rawBuffer.write(buf);
							}
							lastDataTime = null;
							// Parsing starts only at 4 * 34 = 136 bytes, the size of one full
							// frame set; parseFrames actually needs at least one byte more than
							// the set.
							if (rawBuffer.size() >= 4 * 34) {
								boolean parsed = parseFrames();
								if (parsed) {
									syncSlotStatus();
									connectionLost = false;
								}
								// After 8 * 34 = 272 bytes with no match, the stream counts as
								// invalid. The connection is flagged as lost, the raw bytes are
								// dumped for the first 11 occurrences only (unknownCount 0 to 10),
								// and the buffer is discarded so parsing can resync.
								if (!parsed && rawBuffer.size() >= 8 * 34) {
									connectionLost = true;
									String portName = this.port != null ? this.port.getSystemPortName() : "";
									BattmanApplication.log2(Level.WARNING, "Port " + portName + " unplugged?");
									if (unknownCount <= 10) {
										BattmanApplication.log2(
											Level.WARNING,
											"Received [" + ArrayUtils.toDebugString(rawBuffer.toByteArray(), true, true) + "]");
										unknownCount++;
									}
									rawBuffer.reset();
								}
							}
						}
					} catch (Throwable th) {
						BattmanApplication.logException(th);
					}
					// Reached when the port closes or is detached, or after a logged throwable.
					BattmanApplication.log2(Level.INFO, "Reading from device on serial port "
						+ (this.port != null ? this.port.getSystemPortName() + " " : "") + "interrupted");
				}, "[battman] " + getClass().getSimpleName());
				readerThread.setPriority(Thread.NORM_PRIORITY);
				readerThread.start();
			}
		} else {
			if (frames != null) {
				frames.removeAllElements();
			}
			// On detach the old frames are emptied and connectionLost is set, so stop() shows the
			// invalid-data warning until new data parses.
			result = super.connectPort(port);
			connectionLost = true;
		}
		return result;
	}

	/**
	 * Tries every start byte 0x01 with a 0x02 exactly 34 bytes later, then 0x03 and 0x04 at the
	 * same spacing, and takes the first such chain in buffer order. For example, 0x01 at index 5
	 * needs 0x02 at 39, 0x03 at 73, 0x04 at 107 and a buffer longer than 141 bytes. On a match it
	 * stores the frames, trims the buffer and updates the panels.
	 */
	protected boolean parseFrames() {
		try {
			byte[] b = rawBuffer.toByteArray();
			// get sequence indices
			int[] i1 = BufferSearch.indicesOf(b, (byte) 0x01);
			int[] i2 = BufferSearch.indicesOf(b, (byte) 0x02);
			int[] i3 = BufferSearch.indicesOf(b, (byte) 0x03);
			int[] i4 = BufferSearch.indicesOf(b, (byte) 0x04);
			// find sequences
			for (int i = 0; i < i1.length; i++) {
				for (int j = 0; j < i2.length; j++) {
					if (i2[j] == i1[i] + 34) {
						for (int k = 0; k < i3.length; k++) {
							if (i3[k] == i2[j] + 34) {
								for (int l = 0; l < i4.length; l++) {
									// The strict less-than needs one byte after the fourth frame,
									// so a set that ends exactly at the buffer end waits for the
									// next byte.
									if (i4[l] == i3[k] + 34 && i4[l] + 34 < b.length) {
										// store measurements from frames
										synchronized (frames) {
											frames.removeAllElements();
											frames.addElement(ArrayUtils.subArray(b, i1[i], i1[i] + 34));
											frames.addElement(ArrayUtils.subArray(b, i2[j], i2[j] + 34));
											frames.addElement(ArrayUtils.subArray(b, i3[k], i3[k] + 34));
											frames.addElement(ArrayUtils.subArray(b, i4[l], i4[l] + 34));
											BattmanApplication.log2(Level.FINE, "");
											BattmanApplication.log2(Level.FINE, "frame1="
												+ ArrayUtils.toDebugString((byte[]) frames.elementAt(0), true, true));
											BattmanApplication.log2(Level.FINE, "frame2="
												+ ArrayUtils.toDebugString((byte[]) frames.elementAt(1), true, true));
											BattmanApplication.log2(Level.FINE, "frame3="
												+ ArrayUtils.toDebugString((byte[]) frames.elementAt(2), true, true));
											BattmanApplication.log2(Level.FINE, "frame4="
												+ ArrayUtils.toDebugString((byte[]) frames.elementAt(3), true, true));
										}
										// remember remaining bytes
										rawBuffer.reset();
										final int nextI = i4[l] + 34;
										if (nextI < b.length) {
											rawBuffer.write(b, nextI, b.length - nextI);
										}
										// update user interface
										updatePanels(new Date());
										return true;
									}
								}
							}
						}
					}
				}
			}
			return false;
		} catch (Throwable th) {
			BattmanApplication.logException(th);
			return false;
		}
	}

	/**
	 * With no frames, every panel gets placeholder data (-1 values, MIN_VALUE count, removed set);
	 * otherwise each frame is decoded into the panel and button of its slot.
	 */
	protected void updatePanels(Date refresh) {
		if (tablePane == null || slotsView == null) {
			// nothing to do (if there is no view yet)
			return;
		}
		if (frames.isEmpty()) {
			slotPanels[0].setDeviceData(-1, -1, null, null, -1.0d, -1.0d, -1.0d, -1.0d, true, Integer.MIN_VALUE, false, false,
				-1, false, null, -1, null);
			slotPanels[1].setDeviceData(-1, -1, null, null, -1.0d, -1.0d, -1.0d, -1.0d, true, Integer.MIN_VALUE, false, false,
				-1, false, null, -1, null);
			slotPanels[2].setDeviceData(-1, -1, null, null, -1.0d, -1.0d, -1.0d, -1.0d, true, Integer.MIN_VALUE, false, false,
				-1, false, null, -1, null);
			slotPanels[3].setDeviceData(-1, -1, null, null, -1.0d, -1.0d, -1.0d, -1.0d, true, Integer.MIN_VALUE, false, false,
				-1, false, null, -1, null);
		} else {
			updatePanel(slotPanels[0], slotButtons[0], (byte[]) frames.elementAt(0), SLOT_NAMES[0], refresh);
			updatePanel(slotPanels[1], slotButtons[1], (byte[]) frames.elementAt(1), SLOT_NAMES[1], refresh);
			updatePanel(slotPanels[2], slotButtons[2], (byte[]) frames.elementAt(2), SLOT_NAMES[2], refresh);
			updatePanel(slotPanels[3], slotButtons[3], (byte[]) frames.elementAt(3), SLOT_NAMES[3], refresh);
		}
	}

	/**
	 * Decodes one 34-byte frame, optionally queues it for the database, updates the panel, and
	 * handles a battery being inserted, removed or finished. Exceptions are logged, so a bad frame
	 * only skips this slot.
	 */
	protected void updatePanel(ChargeManagerPanel panel, ColorToggleButton button, byte[] data, final String slot,
			Date refresh) {
		BattmanApplication app = BattmanApplication.getInstance();
		// Panels in the even 1-based positions are right-hand panels. For slotPanels[1], index 1 +
		// 1 = 2 is even, so the result is true, matching the flags given to createPanel.
		final boolean rightPanel = (ArrayUtils.indexOf(panel, slotPanels) + 1) % 2 == 0;
		final int slotIndex = Integer.parseInt(slot) - 1;
		try {
			// Bytes 5 and 6 are the elapsed time, which is later formatted into timeWindow as
			// HH:MM.
			int hours = data[5] & 0xFF;
			int minutes = data[6] & 0xFF;
			String[] device_modes = null;
			int current_device_mode = -1;
			String mode = null;
			String device_mode = null;
			// Low nibble of byte 1. The values 0x08 to 0x0C set a program mode and its list of
			// steps, 0x0D to 0x0F set an end state, and any other value leaves both mode and
			// device_mode null.
			int slotMode = data[1] & 0x0F;
			// mode CHA
			if (slotMode == 0x08) {
				mode = ChargeManagerSerial.MODE_NAMES[0];
				device_modes = new String[] { "CHA" };
				current_device_mode = 0;
			} else if (slotMode == 0x09) {
				// mode DIS
				mode = ChargeManagerSerial.MODE_NAMES[1];
				device_modes = new String[] { "DIS" };
				current_device_mode = 0;
			} else if (slotMode == 0x0A) {
				// mode CHK
				mode = ChargeManagerSerial.MODE_NAMES[2];
				// CHK and the later modes leave current_device_mode at -1 here; only CHK gets a
				// step index below, from the phase flags.
				device_modes = new String[] { "DIS", "CHA" };
			} else if (slotMode == 0x0B) {
				// mode CYC
				mode = ChargeManagerSerial.MODE_NAMES[3];
				device_modes = new String[] { "CHA", "DIS", "CHA" };
			} else if (slotMode == 0x0C) {
				// mode ALV
				mode = ChargeManagerSerial.MODE_NAMES[4];
				device_modes = new String[] { "CHA", "DIS", "CHA", "DIS", "CHA" };
			} else if (slotMode == 0x0D) {
				// mode RDY
				device_mode = ChargeManagerSerial.STATUS_NAMES[0];
			} else if (slotMode == 0x0E) {
				// mode ERR
				device_mode = ChargeManagerSerial.STATUS_NAMES[1];
			} else if (slotMode == 0x0F) {
				// mode TRI
				device_mode = ChargeManagerSerial.STATUS_NAMES[2];
			}
			slotModes[slotIndex] = mode;
			// charge phase flags of the current step
			int aviationSchema = data[2] & 0x0F;
			boolean isCC = (aviationSchema == 1 || aviationSchema == 3 || aviationSchema == 5 || aviationSchema == 7);
			boolean isCV = (aviationSchema == 2 || aviationSchema == 4 || aviationSchema == 6);
			// For CHK the phase picks the step in device_modes: CV selects index 0 ("DIS") and CC
			// selects index 1 ("CHA").
			if (slotMode == 0x0A) {
				if (isCV) {
					current_device_mode = 0;
				} else if (isCC) {
					current_device_mode = 1;
				}
			}
			// Big-endian unsigned fields. Bytes 15-16 divided by 1000 give volts, so 0x04 0xB0 =
			// 1200 gives 1.2. Bytes 13-14 are taken as mA unscaled. Three-byte capacities are
			// divided by 100, so 0x00 0x27 0x10 = 10000 gives 100.0 mAh.
			double volt = ((data[15] & 0xFF) * 256 + (data[16] & 0xFF)) / 1000.0;
			int ampere = (data[13] & 0xFF) * 256 + (data[14] & 0xFF);
			double ccap = ((data[17] & 0xFF) * 65536 + (data[18] & 0xFF) * 256 + (data[19] & 0xFF)) / 100.0;
			double dcap = ((data[20] & 0xFF) * 65536 + (data[21] & 0xFF) * 256 + (data[22] & 0xFF)) / 100.0;
			// Both trailing bytes at 0xFF mark an empty slot; its mode is cleared so the saved
			// slot status records none.
			boolean removed = (((data[32] & 0xFF) == 0xFF) && ((data[33] & 0xFF) == 0xFF)) ? true : false;
			if (removed) {
				slotModes[slotIndex] = null;
			}
			/* update UI */
			boolean is_ro = false;
			// is_ro is true only when the battery's database session reports access level USER_RO;
			// it is only passed on to the panel.
			if (slotConfigs[slotIndex] != null) {
				DatabaseConnector connector = slotConfigs[slotIndex].getConnector();
				if (connector != null) {
					is_ro = "USER_RO".equals(((BattManDatabaseManager) connector.getDatabaseManager())
						.getSessionAccessLevel(connector));
				}
			}			
			int loggerId = -1;
			// Logging path, active only while the slot's count is zero or more; it reads
			// slotConfigs and loggingOptions for this slot.
			if (loggedCounts[slotIndex] >= 0) {
				DatabaseConnector connector = slotConfigs[slotIndex].getConnector();
				BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
				DeviceLogger logger = dbm.getLogger(connector);
				if (logger != null) {
					loggerId = logger.getLoggerId();
				}				
				/* logging to database */
				String userName = dbm.getSessionUserLogin(connector);
				String sessionId = slotSessionIds[slotIndex];
				int batteryId = slotConfigs[slotIndex].getInt("MYID");
				String timeWindow = ChargeManagerPanel.FORMAT_HHMM.format(hours) + ":"
					+ ChargeManagerPanel.FORMAT_HHMM.format(minutes);
				final boolean stopLog = loggingOptions.getCheckBoxStopLog().isSelected();
				// An RDY or ERR end state with the stop-log option set forces one last log,
				// whatever the timer, before logging stops below.
				final boolean stopLogging = (device_mode != null && (device_mode.equals("RDY")
					|| device_mode.equals("ERR")) && stopLog);
				// get deviceId
				int deviceId = -1;
				// deviceId is filled in only when the battery's database connection ID matches
				// that of this device's own database; otherwise rows carry -1.
				String connectionId = dbm.getDatabaseConnection(connector).getID("1");
				if (database != null
					&& database.getDatabaseManager().getDatabaseConnection(database).getID("2")
						.equals(connectionId)) {
					deviceId = this.deviceId;
				}
				// check timer
				int logDbInterval = 1;
				try {
					logDbInterval = Integer.parseInt((String) loggingOptions.getComboBoxInterval().getSelectedItem());
				} catch (Exception ex) {
					// not important
				}
				Long nextLog = null;
				if (lastLogTimes[slotIndex] != null) {
					nextLog = lastLogTimes[slotIndex].getTime() + logDbInterval * 1000L;
				}
				// Example with interval 60 and last log at t = 0 ms: the next log is due at 60000.
				// A frame at 59000 is skipped and shows the countdown, and a frame at 60000 is
				// logged. The null check before nextLog avoids unboxing a null.
				final boolean timerElapsed = (logDbInterval == 1 || lastLogTimes[slotIndex] == null
					|| refresh.getTime() >= nextLog || stopLogging);
				if (timerElapsed) {
					lastLogTimes[slotIndex] = refresh;
					int oldLoggedCount = loggedCounts[slotIndex];
					// The direction stays "I" when neither phase flag is set; the two flags never
					// both hold, so at most one assignment applies.
					String currentDirection = "I";
					if (isCC) {
						currentDirection = "C";
					}
					if (isCV) {
						currentDirection = "D";
					}
					// Each logged frame set adds four value rows, plus one raw row when that
					// option is set, so the message reports 4 or 5 new rows.
					if (loggingOptions.getCheckBoxRawData().isSelected()) {
						dbm.offerLastQueueElement(connector, MeasurementUtils.createDatasetMXRAWDATA(connector, sessionId, batteryId,
							deviceId, type, slot, data, 'A', refresh, userName));
						loggedCounts[slotIndex]++;
					}
					dbm.offerLastQueueElement(connector, MeasurementUtils.createDatasetMXDATA(connector, sessionId,
						batteryId, deviceId, type, slot, "VOLTAGE", volt,
						"V", mode, currentDirection, device_mode, timeWindow, null, 'A', refresh,
						userName));
					dbm.offerLastQueueElement(connector, MeasurementUtils.createDatasetMXDATA(connector, sessionId,
						batteryId, deviceId, type, slot, "CURRENT", ampere,
						"mA", mode, currentDirection, device_mode, timeWindow, null, 'A', refresh,
						userName));
					dbm.offerLastQueueElement(connector, MeasurementUtils.createDatasetMXDATA(connector, sessionId,
						batteryId, deviceId, type, slot, "CCAP", ccap,
						"mAh", mode, currentDirection, device_mode, timeWindow, null, 'A', refresh,
						userName));
					dbm.offerLastQueueElement(connector, MeasurementUtils.createDatasetMXDATA(connector, sessionId,
						batteryId, deviceId, type, slot, "DCAP", dcap,
						"mAh", mode, currentDirection, device_mode, timeWindow, null, 'A', refresh,
						userName));
					loggedCounts[slotIndex] += 4;
					// message
					if (window != null) {
						String message = BattmanApplication.getTextReplaced(ChargeManagerSerial.class, "MSG_LOGGED",
							new String[] { "(%count%)", "(%total%)" },
							new String[] { String.valueOf(loggedCounts[slotIndex] - oldLoggedCount),
									String.valueOf(getTotalLoggedCount()) });
						window.getStatusBar().setMessage(message, StatusLevel.NORMAL, 5000);
					}
				} else if (window != null) {
					scheduleNextLog(refresh, logDbInterval);
				}
				// After the final log, an end state with the stop-log option switches the slot's
				// logging off.
				if (device_mode != null && (device_mode.equals("RDY") || device_mode.equals("ERR")) && stopLog) {
					stopLogging(slot);
				}
			}
			/* update panels */
			final boolean lasaver_panel_was_empty = panel.isEmpty();
			final boolean internal_was_set = panel.hasBatteryData();
			panel.setDeviceData(
				hours,
				minutes,
				mode,
				device_mode,
				volt,
				ampere,
				ccap,
				dcap,
				removed,
				loggedCounts[slotIndex],
				isCC,
				isCV,
				loggerId,
				is_ro,
				device_modes,
				current_device_mode,
				null);
			// A filled panel that now reports removal loses its battery, session and button image,
			// and turns neutral.
			if (!lasaver_panel_was_empty && removed) {
				// disabled ("removed")
				panel.resetBattery();
				slotConfigs[slotIndex] = null;
				slotSessionIds[slotIndex] = null;
				button.setIcon(null);
				button.setText(slot);
				panel.setPanelColor("NOOP", rightPanel);
			} else if (lasaver_panel_was_empty && !removed) {
				// new battery inserted (was not "removed" before)
				JDBCConfiguration inBatteries = app.getRecognizedBatteryConfig();
				final boolean clip_was_set = chargingOptions != null
					&& chargingOptions.getCheckBoxClipboard().isSelected();
				DatabaseConnector windowConnector = window.getConnector();
				DatabaseConnector foundConnector = inBatteries != null ? inBatteries.getConnector() : null;
				if ((inBatteries != null) && clip_was_set && (windowConnector == null || windowConnector == foundConnector)) {
					/* assign battery from scanner input */
					assignBattery(slot, inBatteries);
					slotPanels[slotIndex].setBatteryData(inBatteries);
					// reset if wanted and barcode scanning is active currently
					if (chargingOptions != null
						&& chargingOptions.getCheckBoxReset().isSelected()
						&& app.getRecognizedBatteryKey().equals("BARCODE_SCANNER")) {
						BarcodePanel.resetGlobalBarcode(inBatteries);
					}
					panel.setPanelColor("CHARGING", rightPanel);
				} else {
					/*
					 * assign image from battery recognition only within a future
					 * thread (this device panel could be inactive)
					 */
					Runnable r = () -> {
						// wait until loaded
						try {
							while (!slotsView.isShowing()) {
								Thread.sleep(50L);
							}
						} catch (Exception ex) {
							// ignore
						}
						SwingUtilities.invokeLater(() -> {
							/* battery image */
							Dimension d = slotButtons[slotIndex].getSize();
							Image image = BalloonTips.scaleImage(
								CoreConstants.loadIcon(CoreConstants.ICON_BATTERY_LARGE).getImage(),
								tablePane,
								d.width - 5,
								d.height - 5);
							button.setIcon(removed ? null : new ImageIcon(image));
							button.setText(removed ? slot : null);
							button.setToolTipText(BattmanApplication.getTextReplaced(ChargeManagerSerial.class, "TIP_IMAGE", new String[] { "(%slot%)" }, new String[] { slot }));
						});
					};
					new Thread(r).start();
					panel.setPanelColor("CHARGING_UNKNOWN", rightPanel);
				}
			} else if ("RDY".equals(device_mode) || "TRI".equals(device_mode)) {
				panel.setPanelColor(internal_was_set ? "SUCCESS" : "SUCCESS_UNKNOWN",
					rightPanel);
			} else if ("ERR".equals(device_mode)) {
				// battery error
				panel.setPanelColor("ERROR", rightPanel);
			}
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}
	}

	/**
	 * Shows a countdown to the next due log across all logging slots, but leaves a MSG_LOGGED
	 * message alone while it is still on the status bar. Example with interval 60: slot 1 last
	 * logged at 0 and slot 3 at 20000, refresh at 30000. The next log is at 60000 for slot 1, so
	 * the wait shown is 30 s.
	 */
	private void scheduleNextLog(Date refresh, int interval) {
		if (window == null) {
			return;
		}
		String currentMessage = window.getStatusBar().getMessage();
		// don't suppress primary log message
		if (currentMessage != null
			&& StringUtils.matches(currentMessage, BattmanApplication.getText(ChargeManagerSerial.class, "MSG_LOGGED_REGEX"))) {
			return;
		}
		/* scheduled log message */
		long nextTime = Long.MAX_VALUE;
		String nextSlot = null;
		for (int i = 0; i < lastLogTimes.length; i++) {
			Date lastTime = lastLogTimes[i];
			if (lastTime != null) {
				long localMinimum = lastTime.getTime() + interval * 1000L;
				if (loggedCounts[i] >= 0) {
					nextTime = Math.min(nextTime, localMinimum);
					// After Math.min, a tie between slots lets the later slot overwrite nextSlot.
					if (nextTime == localMinimum) {
						nextSlot = SLOT_NAMES[i];
					}
				}
			}
		}
		// Integer division cuts the wait down to whole seconds, and the value can be negative when
		// a log is already overdue.
		long wait = (nextTime - refresh.getTime()) / 1000;
		if (nextTime != Long.MAX_VALUE) {
			String message = BattmanApplication.getTextReplaced(ChargeManagerSerial.class, "MSG_SCHEDULED",
				new String[] { "(%seconds%)", "(%slot%)" }, new String[] { String.valueOf(wait), nextSlot });
			window.getStatusBar().setMessage(message);
		}
	}

	/**
	 * Configuration frame: options elements
	 */
	@Override
	public java.awt.Component getSettingsPanel() {
		// Built once. The interval choices are seconds with 60 preselected; updatePanel parses the
		// selected string.
		if (optionsView == null) {
			/* initialize */
			JPanel container = new JPanel();
			container.setLayout(new java.awt.BorderLayout(0, 2));
			// ChargingOptionsPanel
			chargingOptions = new ChargingOptionsPanel();
			container.add(chargingOptions, java.awt.BorderLayout.NORTH);
			// LoggingOptionsPanel
			loggingOptions = new LoggingOptionsPanel();
			final String[] intervals = new String[] { "1", "2", "5", "10", "30", "60", "300", "600", "900" };
			loggingOptions.setIntervals(intervals, "60");
			container.add(loggingOptions, java.awt.BorderLayout.CENTER);
			// add view
			optionsView = container;
		}
		return optionsView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public java.awt.Component getStatusPanel() {
		// Built once. getControlPanel is called first so tablePane and slotPanels exist alongside
		// the buttons, since updatePanels needs both views.
		if (slotsView == null) {
			/* initialize */
			ImagePanel viewPanel = new ImagePanel();
			viewPanel.setDoubleBuffered(true);
			// constraint layout
			viewPanel.setLayout(null);
			ImageIcon image = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			viewPanel.setImage(image.getImage());
			viewPanel.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			// slot buttons with battery image overlay
			getControlPanel();
			slotButtons = new ColorToggleButton[4];
			java.awt.Font font = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 36);
			slotButtons[0] = createSlotButton(SLOT_NAMES[0], SLOT_NAMES[0], this, font);
			viewPanel.add(slotButtons[0]);
			slotButtons[1] = createSlotButton(SLOT_NAMES[1], SLOT_NAMES[1], this, font);
			viewPanel.add(slotButtons[1]);
			slotButtons[2] = createSlotButton(SLOT_NAMES[2], SLOT_NAMES[2], this, font);
			viewPanel.add(slotButtons[2]);
			slotButtons[3] = createSlotButton(SLOT_NAMES[3], SLOT_NAMES[3], this, font);
			viewPanel.add(slotButtons[3]);
			// add view
			slotsView = viewPanel;
			// add resize support
			viewPanel.addComponentListener(createResizeListener());
		}
		return slotsView;
	}

	/**
	 * Lays the slot buttons out again whenever the status panel is resized or shown.
	 */
	protected java.awt.event.ComponentListener createResizeListener() {
		return new ResizeRefreshListenerA(this);
	}

	/**
	 * The action command is the slot name, which sends clicks into the slot-button branch of
	 * actionPerformed.
	 */
	protected static ColorToggleButton createSlotButton(String text, String name, ActionListener listener, java.awt.Font font) {
		java.awt.Color backgroundColor = Color.WHITE;
		java.awt.Color rolloverColor = (BalloonTips.baseColor.brighter());
		java.awt.Color pressedColor = (BalloonTips.baseColor);
		java.awt.Color disabledColor = Color.LIGHT_GRAY;
		java.awt.Color focusedColor = Color.BLACK;
		java.awt.Color borderColor = Color.BLACK;
		java.awt.Color foregroundColor = Color.BLACK;
		java.awt.Color shadowColor = Color.BLACK;
		ColorToggleButton result = new ColorToggleButton(backgroundColor, rolloverColor, pressedColor,
			disabledColor, focusedColor, borderColor, foregroundColor, shadowColor);
		result.setFont(font);
		result.setText(text);
		result.setMargin(new Insets(0, 0, 0, 0));
		result.setBorder(null);
		result.setToolTipText(BattmanApplication.getTextReplaced(ChargeManagerSerial.class, "TIP_IMAGE", new String[] { "(%slot%)" }, new String[] { text }));
		// set action
		result.setActionCommand(name);
		result.addActionListener(listener);
		return result;
	}

	/**
	 * Scales fixed button positions, given for a 313 x 332 reference image, to the image size
	 * actually drawn, then adds the insets. For an image drawn 626 wide, slot 1's left is 10.5 *
	 * 626 / 313 = 21 plus the left inset, and its width is 102. Exceptions, such as a missing
	 * image, are ignored.
	 */
	protected void layoutSlotButtons() {
		if (slotsView != null) {
			try {
				ImagePanel viewPanel = (ImagePanel) slotsView;
				java.awt.Dimension i = viewPanel.getImageSize();
				Insets insets = viewPanel.getInsets();
				double imageWidth = 313.0d;
				double imageHeight = 332.0d;
				double buttonWidth = 51.0d;
				double buttonHeight = 121.0d;
				double buttonLeft1 = 10.5d;
				double buttonTop1 = 42.0d;
				slotButtons[0]
					.setBounds(
						(int) (buttonLeft1 * i.getWidth() / imageWidth) + insets.left,
						(int) (buttonTop1 * i.getHeight() / imageHeight) + insets.top,
						(int) (buttonWidth * i.getWidth() / imageWidth),
						(int) (buttonHeight * i.getHeight() / imageHeight));
				double buttonLeft2 = 10.5d;
				double buttonTop2 = 197.0d;
				slotButtons[1]
					.setBounds(
						(int) (buttonLeft2 * i.getWidth() / imageWidth) + insets.left,
						(int) (buttonTop2 * i.getHeight() / imageHeight) + insets.top,
						(int) (buttonWidth * i.getWidth() / imageWidth),
						(int) (buttonHeight * i.getHeight() / imageHeight));
				double buttonLeft3 = 252.0d;
				double buttonTop3 = 43.0d;
				slotButtons[2]
					.setBounds(
						(int) (buttonLeft3 * i.getWidth() / imageWidth) + insets.left,
						(int) (buttonTop3 * i.getHeight() / imageHeight) + insets.top,
						(int) (buttonWidth * i.getWidth() / imageWidth),
						(int) (buttonHeight * i.getHeight() / imageHeight));
				double buttonLeft4 = 251.0d;
				double buttonTop4 = 197.0d;
				slotButtons[3]
					.setBounds(
						(int) (buttonLeft4 * i.getWidth() / imageWidth) + insets.left,
						(int) (buttonTop4 * i.getHeight() / imageHeight) + insets.top,
						(int) (buttonWidth * i.getWidth() / imageWidth),
						(int) (buttonHeight * i.getHeight() / imageHeight));
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public java.awt.Component getControlPanel() {
		// Built once: one column with four preferred-height rows. Panels 2 and 4 get the
		// right-hand flag, matching the rightPanel calculation.
		if (tablePane == null) {
			// panel containing slot panels
			JPanel panel = new JPanel();
			panel.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED,
					TableLayout.PREFERRED, TableLayout.PREFERRED } }));
			((TableLayout) panel.getLayout()).setHGap(0);
			((TableLayout) panel.getLayout()).setVGap(2);
			// initialize slot panels
			slotPanels = new ChargeManagerPanel[4];
			slotPanels[0] = ChargeManagerPanel.createPanel(
				SLOT_NAMES[0],
				SLOT_NAMES[0],
				this,
				this,
				false);
			slotPanels[1] = ChargeManagerPanel.createPanel(
				SLOT_NAMES[1],
				SLOT_NAMES[1],
				this,
				this,
				true);
			slotPanels[2] = ChargeManagerPanel.createPanel(
				SLOT_NAMES[2],
				SLOT_NAMES[2],
				this,
				this,
				false);
			slotPanels[3] = ChargeManagerPanel.createPanel(
				SLOT_NAMES[3],
				SLOT_NAMES[3],
				this,
				this,
				true);
			panel.add(slotPanels[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(slotPanels[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(slotPanels[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			panel.add(slotPanels[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			// wrap in scrollbar
			JScrollPane scrollPane = new JScrollPane(panel);
			scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			tablePane = scrollPane;
		}
		return tablePane;
	}

	@Override
	public boolean isRunning() {
		// True whenever a port is attached, even if it is closed.
		return (port != null);
	}

	@Override
	public void stop() {
		// Updates the connect indicator and status bar. A blocked read takes precedence, then
		// invalid data, then a closed port; "receiving" is shown only when no slot is logging, so
		// logging messages are not overwritten.
		if (window != null) {
			boolean blocked = lastDataTime != null && new Date().getTime() - lastDataTime.getTime() >= 2000;
			boolean portWorking = port != null && port.isOpen();
			window.setConnectStatus(!blocked && !connectionLost && portWorking);
			boolean problem = false;
			if (blocked) {
				String msg = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_BLOCKED");
				window.getStatusBar().setMessage(msg, StatusLevel.WARNING);
				problem = true;
			} else if (connectionLost) {
				String msg = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_INVALID_DATA");
				window.getStatusBar().setMessage(msg, StatusLevel.WARNING);
				problem = true;
			} else if (!portWorking) {
				String msg = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_PORT_CLOSED");
				window.getStatusBar().setMessage(msg, StatusLevel.WARNING);
				problem = true;
			} else if (!isReady()) {
				String msg = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_OK");
				window.getStatusBar().setMessage(msg);
			}
			// The reconnect balloon opens only when none is showing. Its hide condition captures
			// blocked and portWorking as they are now but reads connectionLost live.
			if (problem && reconnectBalloon == null) {
				LinkButton reconnectButton = LinkButton.create(BattmanApplication.getText(MainWindowHandler.class, "LINK_RECONNECT"));
				reconnectButton.addActionListener(this);
				reconnectBalloon = BalloonTips.showBalloon("BALLOON_RECONNECT",
					window.getLabelConnectStatus(),
					BattmanApplication.getText(MainWindowHandler.class, "BALLOON_RECONNECT"),
					3600,
					false,
					(tip) -> (!blocked && !connectionLost && portWorking),
					(tip) -> {
						reconnectBalloon = null;
					},
					reconnectButton);
			}
		}
	}

	@Override
	public int[] getSamples() {
		// Distinct non-negative battery IDs of the assigned slots, in slot order.
		int[] samples = new int[0];
		for (int s = 0; s < slotConfigs.length; s++) {
			if (slotConfigs[s] != null) {
				int batteryId = slotConfigs[s].getInt("MYID", -1);
				if (batteryId >= 0) {
					if (!ArrayUtils.contains(batteryId, samples)) {
						samples = (int[]) ArrayUtils.append(samples, batteryId);
					}
				}
			}
		}
		return samples;
	}

	@Override
	public boolean isReady() {
		for (int loggedCount : loggedCounts) {
			if (loggedCount >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs after each successful parse. A restore is offered only when all four frames are present
	 * and the window has a connector. The saved status must also contain entries with a battery
	 * and session, the current slots must have no battery, and the slot keys must match one by
	 * one.
	 */
	private void syncSlotStatus() {
		try {
			if (savedSlotStatus != null) {
				if (frames.size() == SLOT_NAMES.length && window != null && window.getConnector() != null) {
					final List status = Arrays.stream(savedSlotStatus).filter(g -> g != null && g.batteryId != null && g.sessionId != null).collect(
						Collectors.toList());
					// need not-null battery and measurement ids
					if (!status.isEmpty()) {
						final SlotStatus[] loaded = RestoreBatteriesDialogs.createSlotStatusDefs(
							slotModes,
							slotConfigs,
							slotSessionIds);
						// avoid multiple restore prompts
						if (loaded.length == SLOT_NAMES.length
							&& savedSlotStatus.length == loaded.length
							&& Arrays.stream(loaded).filter(g -> g != null && g.batteryId != null).collect(
								Collectors.toList()).isEmpty()) {
							// verify permanent slot names (our sanity check)
							boolean permanent = true;
							for (int i = 0; i < loaded.length; i++) {
								SlotStatus s1 = loaded[i], s2 = savedSlotStatus[i];
								// Checks each slot's key against the saved one and stops at the
								// first mismatch, which cancels the restore.
								permanent = ArrayUtils.areEqual(s1.key, s2.key);
								if (!permanent) {
									break;
								}
							}
							if (permanent) {
								if (RestoreBatteriesDialogs.confirmRestore(savedSlotStatus)) {
									status.forEach((Consumer<SlotStatus>) g -> {
										ChargeManagerPanel panel = getSlotPanel(String.valueOf(g.slot));
										if (panel != null) {
											JDBCConfiguration battery = RestoreBatteriesDialogs.loadBatteryConfig(g.batteryId.intValue(),
												window.getConnector());
											if (battery != null) {
												// The saved session ID is set before assignment, so
												// a later startLogging continues that session
												// instead of creating a new UUID.
												slotSessionIds[g.slot - 1] = g.sessionId;
												assignBattery(String.valueOf(g.slot), battery);
												panel.setBatteryData(battery);
											}
										}
									});
								}
							}
							savedSlotStatus = null;
						}
					}
				}
			}
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}
	}

	/**
	 * Sums only active counts; stopped slots hold negative values and are left out.
	 */
	public int getTotalLoggedCount() {
		int total = 0;
		for (int loggedCount : loggedCounts) {
			if (loggedCount >= 0) {
				total += loggedCount;
			}
		}
		return total;
	}

	/**
	 * Registers the battery database's queue, stores the battery and shows its photo when one
	 * decodes to a valid image. Otherwise it falls back to the placeholder, or to the plain slot
	 * number when the panel has no device data. A null battery clears the slot's entry and shows
	 * the fallback.
	 */
	public void assignBattery(final String slot, JDBCConfiguration battery) {
		int index = Integer.parseInt(slot) - 1;
		if (battery != null) {
			DatabaseConnector connector = battery.getConnector();
			connector.getDatabaseManager().addQueue(connector);
		}
		slotConfigs[index] = battery;
		final ChargeManagerPanel panel = slotPanels[index];
		final boolean rightPanel = (ArrayUtils.indexOf(panel, slotPanels) + 1) % 2 == 0;
		if (battery != null) {
			try {
				byte[] imageBytes = (byte[]) battery.getObject("MYPHOTO", byte[].class);
				// show image (if available)
				if (imageBytes != null && imageBytes.length >= 1) {
					ImageIcon icon = BalloonTips.toImageIcon(imageBytes);
					if (icon != null) {
						// ImageIcon reports -1 for width or height when the image could not be
						// loaded, so such photos fall through to the placeholder.
						if (icon.getIconWidth() != -1 && icon.getIconHeight() != -1) {
							/* show image */
							Dimension d = slotButtons[index].getSize();
							Image image = BalloonTips.scaleImage(
								icon.getImage(),
								tablePane,
								d.width - 5,
								d.height - 5);
							slotButtons[index].setIcon(new ImageIcon(image));
							slotButtons[index].setText(null);
							// add battery database as suffix
							DatabaseConnector connector = battery.getConnector();
							String name = connector.getDatabaseManager().getDatabaseConnectionName(connector);
							String batteryName = (String) battery.getObject("MYNAME", String.class);
							// The tooltip reads "battery name [database connection name]".
							slotButtons[index].setToolTipText(batteryName + " [" + name + "]");
							panel.setPanelColor("CHARGING", rightPanel);
							return;
						}
					}
				}
			} catch (Exception ex) {
				BattmanApplication.logException(ex);
			}
		}
		// show placeholder
		boolean disabled = panel.isEmpty();
		Dimension d = slotButtons[index].getSize();
		Image image = BalloonTips.scaleImage(
			CoreConstants.loadIcon(CoreConstants.ICON_BATTERY_LARGE).getImage(),
			tablePane,
			d.width - 5,
			d.height - 5);
		slotButtons[index].setIcon(disabled ? null : new ImageIcon(image));
		slotButtons[index].setText(disabled ? slot : null);
		slotButtons[index].setToolTipText(BattmanApplication.getTextReplaced(ChargeManagerSerial.class, "TIP_IMAGE", new String[] { "(%slot%)" }, new String[] { slot }));
		if (!disabled) {
			panel.setPanelColor("CHARGING", rightPanel);
		} else {
			panel.setPanelColor("CHARGING_UNKNOWN", rightPanel);
		}
	}

	/**
	 * Marks the slot as logging with count 0 and creates a session ID only when none is set. It
	 * then registers the slot panel as a producer, with logInsert as the changelog processor. It
	 * expects a battery to be assigned to the slot.
	 */
	public boolean startLogging(final String slot) {
		int index = Integer.parseInt(slot) - 1;
		loggedCounts[index] = 0;
		if (slotSessionIds[index] == null) {
			slotSessionIds[index] = UUID.randomUUID().toString();
		}
		DatabaseConnector connector = slotConfigs[index].getConnector();
		BattManDatabaseManager dbm = (BattManDatabaseManager) connector.getDatabaseManager();
		ChangelogInsertProcessor processor = dbm::logInsert;
		dbm.registerProducer(slotPanels[index], connector, processor);
		return true;
	}

	/**
	 * Force logging end.
	 * 
	 * @param slot id, see {@link #getLoggedCount(String)}
	 * @return <code>true</code>
	 */
	public boolean stopLogging(final String slot) {
		BattmanApplication.log2(Level.CONFIG, "Stopped logging for slot " + slot);
		int index = Integer.parseInt(slot) - 1;
		int oldLoggedCount = loggedCounts[index];
		if (oldLoggedCount < 0) {
			// nothing to do
			return true;
		}
		// Negating keeps the count for display, so 12 becomes -12. A count of 0 becomes MIN_VALUE
		// instead, because -0 would still read as logging.
		loggedCounts[index] = (oldLoggedCount >= 1) ? (oldLoggedCount * -1) : Integer.MIN_VALUE;
		DatabaseConnector connector = null;
		int batteryId = -1;
		JDBCConfiguration battery = slotConfigs[index];
		if (battery != null) {
			connector = battery.getConnector();
			connector.getDatabaseManager().unregisterProducer(slotPanels[index], connector);
			batteryId = battery.getInt("MYID", -1);
		}
		// empty label?
		if (window != null && !isReady()) {
			window.getStatusBar().setMessage("");
		}
		// For a slot with a battery, the new measurements are analysed by the prognosis dialog
		// first. The waste-prevention call then gets 0 when prognosis returned true, otherwise 5.
		if (connector != null && batteryId != -1) {
			// analyze the new measurements of the battery
			String prognosisDialogKey = "CustomDialogPrognosis";
			Configuration settings = BattmanApplication.getInstance().getSettings().getConfiguration();
			String[] batteryIds = new String[] { String.valueOf(batteryId) };
			WastePreventionCustom.analyzeNewMXDATA(
				batteryIds,
				connector,
				"CustomDialogWaste",
				settings,
				true,
				PrognosisCustom.analyzeNewMXDATA(batteryIds, connector, prognosisDialogKey, settings, 5, false)
					? 0
					: 5,
				false);
		}
		return true;
	}

	/**
	 * Returns the raw value; a negative result means the slot is not logging.
	 */
	public int getLoggedCount(final String slot) {
		int index = Integer.parseInt(slot) - 1;
		return loggedCounts[index];
	}

	@Override
	public void configureUnit(String unit, Configuration settings) {
		getSettingsPanel();
		// 1) ChargingOptionsPanel
		ConfigurationBinder.restoreBinding(unit, settings, chargingOptions.getCheckBoxClipboard(),
			"checkBoxClipboard");
		ConfigurationBinder.restoreBinding(unit, settings, chargingOptions.getCheckBoxReset(), "checkBoxReset");
		// 2) LoggingOptionsPanel
		ConfigurationBinder.restoreBinding(unit, settings, loggingOptions.getCheckBoxAutoLog(),
			"checkBoxAutoLog");
		ConfigurationBinder.restoreBinding(unit, settings, loggingOptions.getCheckBoxStopLog(),
			"checkBoxStopLog");
		ConfigurationBinder.restoreBinding(unit, settings, loggingOptions.getCheckBoxRawData(),
			"checkBoxRawData");
		ConfigurationBinder.restoreBinding(unit, settings, loggingOptions.getComboBoxInterval(),
			"comboBoxInterval");
		// 3) battery sessions
		try {
			savedSlotStatus = (SlotStatus[]) settings.getObject((unit != null ? unit + ":" : "") + "slotstatus",
				SlotStatus[].class);
		} catch (Exception ex) {
			// ignore
		}
	}

	@Override
	public void storeUnit(String unit, Configuration settings) {
		getSettingsPanel();
		// 1) ChargingOptionsPanel
		ConfigurationBinder.saveBinding(unit, settings, chargingOptions.getCheckBoxClipboard(),
			"checkBoxClipboard");
		ConfigurationBinder.saveBinding(unit, settings, chargingOptions.getCheckBoxReset(),
			"checkBoxReset");
		// 2) LoggingOptionsPanel
		ConfigurationBinder.saveBinding(unit, settings, loggingOptions.getCheckBoxAutoLog(),
			"checkBoxAutoLog");
		ConfigurationBinder.saveBinding(unit, settings, loggingOptions.getCheckBoxStopLog(),
			"checkBoxStopLog");
		ConfigurationBinder.saveBinding(unit, settings, loggingOptions.getCheckBoxRawData(),
			"checkBoxRawData");
		ConfigurationBinder.saveSelection(unit, settings, loggingOptions.getComboBoxInterval(),
			"comboBoxInterval");
		// 3) battery sessions
		try {
			SlotStatus[] status = RestoreBatteriesDialogs.createSlotStatusDefs(
				slotModes,
				slotConfigs,
				slotSessionIds);
			settings.setObject((unit != null ? unit + ":" : "") + "slotstatus", status);
		} catch (Exception ex) {
			// ignore
		}
	}

	@Override
	public int getListeningEvents() {
		// Only disconnect events reach serialEvent; data is read by the reader thread.
		return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
	}

	public void serialEvent(SerialPortEvent evt) {
		// Runs on jSerialComm's event thread; stop() picks up the flag on its next call.
		if (evt.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
			connectionLost = true;
		}
	}

	/**
	 * Handling of loggin start/stop and chart button action (including dis/charging).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// All handling is deferred to the Swing event thread. The source picks the branch: logging
		// button, charts button, slot button (matched by action command) or reconnect link.
		javax.swing.SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			String actionCommand = e.getActionCommand();
			int index;
			if (source == slotPanels[0].getButtonLogging() || source == slotPanels[1].getButtonLogging()
					|| source == slotPanels[2].getButtonLogging() || source == slotPanels[3].getButtonLogging()) {
				/* start/stop logging (clicked in subcomponent) */
				int loggedCount = getLoggedCount(actionCommand);
				boolean isLogging = (loggedCount >= 0);
				if (isLogging) {
					// was logging, stop
					stopLogging(actionCommand);
				} else {
					// not logging, start
					startLogging(actionCommand);
				}
				/* toggle button rollover colors */
				DatabaseConnector connector = slotConfigs[Integer.parseInt(actionCommand) - 1].getConnector();
				boolean is_ro = "USER_RO".equals(((BattManDatabaseManager) connector.getDatabaseManager())
					.getSessionAccessLevel(connector));
				DeviceLogger logger = ((BattManDatabaseManager) connector.getDatabaseManager()).getLogger(connector);
				int loggerId = logger != null ? logger.getLoggerId() : -1;
				ChargeManagerPanel slotPanel = null;
				if (source == slotPanels[0].getButtonLogging()) {
					slotPanel = slotPanels[0];
				} else if (source == slotPanels[1].getButtonLogging()) {
					slotPanel = slotPanels[1];
				} else if (source == slotPanels[2].getButtonLogging()) {
					slotPanel = slotPanels[2];
				} else if (source == slotPanels[3].getButtonLogging()) {
					slotPanel = slotPanels[3];
				}
				if (slotPanel != null) {
					slotPanel.updateLogging(loggedCount, loggerId, is_ro);
				}
			} else if (source == slotPanels[0].getButtonCharts() || source == slotPanels[1].getButtonCharts()
					|| source == slotPanels[2].getButtonCharts() || source == slotPanels[3].getButtonCharts()) {
				/* (clicked on a button in subcomponent) */
				index = Integer.parseInt(actionCommand) - 1;
				String sessionId = slotSessionIds[index];
				if (sessionId != null) {
					MeasurementUtils.editMeasurementDatasets(new String[]{sessionId}, 4, null, true, "TAB_CHARTS");
				}
			} else if (actionCommand.equals(SLOT_NAMES[0]) || actionCommand.equals(SLOT_NAMES[1])
					|| actionCommand.equals(SLOT_NAMES[2]) || actionCommand.equals(SLOT_NAMES[3])) {
				/* (clicked on a slot button) */
				index = Integer.parseInt(actionCommand) - 1;
				ChargeManagerPanel p = getSlotPanel(actionCommand);
				if (p != null) {
					// A slot button toggles the assignment: with no battery it opens the chooser,
					// otherwise it stops logging and clears battery, session and button.
					if (!p.hasBatteryData()) {
						// assign battery
						BatteryItem item = RestoreBatteriesDialogs.showCustomBatteryChooser(p,
							window.getConnector());
						// ITEM_NONE stands for an explicit "no battery" choice and leaves the slot
						// unchanged.
						if (item != null && item != DeviceUtils.ITEM_NONE) {
							JDBCConfiguration battery = RestoreBatteriesDialogs.loadBatteryConfig(
								((Integer) item.getId()).intValue(),
								(DatabaseConnector) item.getConnector());
							if (battery != null) {
								assignBattery(actionCommand, battery);
								p.setBatteryData(battery);
							}
						}
					} else {
						// remove battery
						stopLogging(actionCommand);
						p.resetBattery();
						slotConfigs[index] = null;
						slotSessionIds[index] = null;
						slotButtons[index].setIcon(null);
						slotButtons[index].setText(actionCommand);
					}
				}
			} else if (source instanceof LinkButton) {
				// Reconnecting runs on its own thread so the event thread stays free; the balloon
				// is closed only when reconnecting succeeds.
				Thread t = new Thread(() -> {
					if (window.reconnectSerialPort()) {
						// hide balloon
						reconnectBalloon.closeBalloon();
						reconnectBalloon = null;
					}
				}, "[battman] " + this.getClass().getSimpleName());
				t.setPriority(Thread.NORM_PRIORITY);
				t.start();
			}
		});
	}

	/**
	 * Handling of charging enbleed property
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getSource();
		if (!(source instanceof JButton)) {
			// foreign event
			return;
		}
		// Only "enabled" changes of a JButton count, and the slot comes from the button's action
		// command. Enabling starts logging only with the auto-log option on, while disabling
		// always stops it.
		if (evt.getPropertyName().equals("enabled")) {
			if (String.valueOf(evt.getNewValue()).equals("true") && loggingOptions.getCheckBoxAutoLog().isSelected()) {
				// enabled
				final String slot = ((JButton) source).getActionCommand();
				BattmanApplication.log2(Level.CONFIG, "Started automatic logging for slot " + slot);
				startLogging(slot);
			} else if (String.valueOf(evt.getNewValue()).equals("false")) {
				// disabled
				final String slot = ((JButton) source).getActionCommand();
				stopLogging(slot);
			}
		}
	}

	/**
	 * Resolves the panel of a slot name.
	 */
	private ChargeManagerPanel getSlotPanel(final String slot) {
		// Any name other than "1" to "4" gives null, which callers check before use.
		switch (slot) {
			case "1":
				return slotPanels[0];
			case "2":
				return slotPanels[1];
			case "3":
				return slotPanels[2];
			case "4":
				return slotPanels[3];
		}
		return null;
	}
}
