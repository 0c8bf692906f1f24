/*
 * Drives an RS-232 barcode scanner as a device: connectPort opens the port and starts a reader
 * thread that collects bytes one at a time into receiveBuffer and tests the text against the
 * configured regular expression. A match puts the chosen capture group into the barcode panel and
 * may schedule a ScannerResetTask that clears it later. Port settings come from getSettings, which
 * fills defaults, overlays the stored device parameters and caches the result. The disconnect
 * listener only raises portClosed, and stop later turns that flag into a status-bar error and a
 * reconnect balloon whose link button leads back into actionPerformed.
 */
package com.lf.battman.b.barcode;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.b.restore.ChargeManagerSerial;
import com.lf.battman.docking.io.barcode.BarcodeOptionsPanel;
import com.lf.battman.docking.io.barcode.BarcodePanel;
import com.lf.battman.docking.io.barcode.BarcodeSettingsPanel;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import net.java.balloontip.BalloonTip;

public class SerialBarcodeScanner extends SerialDevice implements SerialPortDataListener, ActionListener {

	public static final String DEVICE_NAME = "Barcode Scanner (RS-232)";
	
	protected Component scrollPane = null;
	
	/**
	 * Created only by getControlPanel; the reader thread and ScannerResetTask call into it, so the
	 * control panel has to exist before a barcode is matched or a reset fires.
	 */
	protected BarcodePanel barcodePanel = null;
	
	/**
	 * Started by each successful connectPort; interrupted when connectPort receives null and when
	 * the object is finalized.
	 */
	protected Thread readerThread = null;
	
	/**
	 * Holds the bytes received since the last match or overflow reset; written only by the reader
	 * thread and decoded as ISO-8859-1 for matching.
	 */
	protected ByteArrayOutputStream receiveBuffer;
	
	protected Component settingsContainer = null;
	
	protected BarcodeSettingsPanel settingsPanel = null;

	protected BarcodeOptionsPanel optionsPanel = null;
	
	/**
	 * Set by connectPort(null) and by a disconnect event, cleared by a successful connect; stop
	 * reads it to choose between the waiting prompt and the port-closed error.
	 */
	protected boolean portClosed = false;
	
	/**
	 * Cache filled by the first getSettings call; isRunning treats a null or empty cache as not
	 * running.
	 */
	protected Properties properties = null;

	/**
	 * Reconnect tip currently shown, or null; stop shows a new one only while this is null.
	 */
	protected BalloonTip reconnectBalloon = null;
	
	@Translations({
		@I18nEntryAnnotation(key = "RECOGNIZED", value = "[%text%]"),
		@I18nEntryAnnotation(key = "MSG_WAITING", value = "Please scan barcode")
	})
	public SerialBarcodeScanner() {
		super(DEVICE_NAME, null);
		receiveBuffer = new ByteArrayOutputStream();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.readerThread != null)
			try {this.readerThread.interrupt();} catch (Exception ex) {}
	}

	@Override
	public void start2() {
		ApplicationSettings appSettings = BattmanApplication.getInstance().getSettings();
		// The move-window tip appears only when the options unit enables balloon tips, the
		// application allows them and a window is attached.
		if (GUIUnit.getShowBalloonTips("OptionsGUI", appSettings.getConfiguration(), true)) {
			if (appSettings.isBalloonTipsAllowed() &&
					this.window != null)
				BalloonTips.showBalloonTip(
					"BALLOON_MOVE_WINDOW",
					this.window.getTabbedPane(),
					BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MOVE_WINDOW"),
					180, true, null, null, null);
		}
	}
	
	/**
	 * Returns the cached properties once built. The first call starts from 9600 baud, 8 data bits,
	 * one stop bit, no parity and no flow control, then, with a database set, loads this device's
	 * stored DVPARAMS over those defaults and passes the result to the settings panel. A failure
	 * is logged, and the properties built so far are still cached and returned.
	 */
	@Override
	public Properties getSettings() {
		if (this.properties != null)
			return this.properties;
		
		this.properties = new Properties();
		this.properties.setProperty("INTERFACE", "RS-232");
		this.properties.setProperty("BAUDRATE", String.valueOf(9600));
		this.properties.setProperty("DATABITS", String.valueOf(8));
		this.properties.setProperty("STOPBITS", String.valueOf(SerialPort.ONE_STOP_BIT));
		this.properties.setProperty("PARITY", String.valueOf(SerialPort.NO_PARITY));
		this.properties.setProperty("FLOWCONTROL", String.valueOf(SerialPort.FLOW_CONTROL_DISABLED));
		
		if (this.database != null) {
			ResultSet rs = null;
			Connection con = null;
			try {
				con = this.database.getConnectionFromPool();
				rs = DeviceUtils.getDeviceDatasets(this.database, con, 
						new String[] {String.valueOf(deviceId)}, 
						7, 1007);
				
				rs.next();
				byte[] datas = this.database.getBytes(rs, "DVPARAMS");
				if (datas != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(datas);
					this.properties.load(bais);
					bais.close();

					this.settingsPanel.setParams(this.properties);
				}

			} catch (Exception ex) {
				BattmanApplication.logException(ex);
			} finally {
				// Done in finally so a failed query or load still returns the connection to the
				// pool.
				DBUtils.closeRSAndStatement(rs);
				DBUtils.releaseConnectionFromPool(this.database, con);
			}
		}
		
		return this.properties;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public String getKindKey() {
		return "BARCODE_SCANNER";
	}

	/**
	 * A non-null port is opened through the superclass and, on success, gets a reader thread; null
	 * means disconnecting, which interrupts the old reader thread, clears the shown barcode and
	 * marks the port closed. The superclass result is returned in both cases.
	 */
	@Override
	public boolean connectPort(SerialPort comPort) {
		if (comPort == null &&
				this.readerThread != null)
			try {this.readerThread.interrupt();} catch (Exception ex) {}
		
		if (comPort != null) {
			boolean result = super.connectPort(comPort);
			if (result) {
				this.portClosed = false;
				// Semi-blocking reads with a zero timeout make readBytes wait until at least one
				// byte arrives, so the loop below does not spin on an idle port.
				this.port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
				// Builds the options panel if needed, because the reader thread reads the beep,
				// clipboard and reset fields from it.
				this.getSettingsPanel();
				
					// Registers for the disconnect event declared in getListeningEvents.
					this.port.addDataListener(this);
					
					this.readerThread = new Thread(() -> {
						try {
							Timer timer = null;
							byte[] buffer = new byte[1];
							// Runs until the port is closed or released; leaving the loop logs
							// that reading was interrupted.
							while (this.port != null && this.port.isOpen()) {
								if (this.port.readBytes(buffer, buffer.length) == 1)
									this.receiveBuffer.write(buffer);
								
								// The size test follows the write, so the 100th byte empties the
								// buffer without being matched; 99 unmatched bytes plus one more
								// start the next attempt from an empty buffer.
								if (this.receiveBuffer.size() >= 100) {
									// enough received and still no match found -> reset
									this.receiveBuffer.reset();
								} else {
									// check for a regex match
									Properties currentProperties = this.getSettings();
									// getSettings returns the cached object here, so the database
									// is read only on the first call and each byte re-reads
									// format, regex and group from that same object.
									String format = currentProperties.getProperty("BARCODE_SCANNER_FORMAT", "");
									String regex = currentProperties.getProperty("BARCODE_SCANNER_REGEX", "");
									String grp = currentProperties.getProperty("BARCODE_SCANNER_REGEX_GROUP", "");
									
									// ISO-8859-1 maps every byte to exactly one character, so any
									// byte sequence decodes without error and character positions
									// equal byte positions.
									String bufContents = this.receiveBuffer.toString(StandardCharsets.ISO_8859_1);

									if (this.window != null) {
										// update status bar
										String status = " " + BattmanApplication.getTextReplaced(SerialBarcodeScanner.class, "RECOGNIZED", 
												new String[] {"(%text%)"}, 
												new String[] {ArrayUtils.bytesToString(this.receiveBuffer.toByteArray(), true, true)});
										this.window.getStatusBar().showMessage(status, 10000);
									}
									
									String capturedValue = null;
									try {
										// With a regex spanning the whole buffer, replaceFirst
										// leaves only the chosen group: regex ^(\d+)\r$ with group
										// 1 turns "4711\r" into "4711".
										if (StringUtils.matches(bufContents, regex))
											capturedValue = bufContents.replaceFirst(regex, "$" + grp);
									} catch (Exception ex) {
										// could occur for an invalid regex
										BattmanApplication.logException(ex);
									}
									
									if (capturedValue != null) {
										// found regex capture group
										BattmanApplication.log2(Level.CONFIG, "Barcode scanner RS-232 recognized data [" + capturedValue + "]");
										boolean beep = this.optionsPanel.getCheckBoxBeep().isSelected();
										boolean clipboard = this.optionsPanel.getCheckBoxClipboard().isSelected();
										this.barcodePanel.setBarcode(capturedValue, beep, clipboard);
										
										// setup reset task
										int ms = -1;
										// The reset field counts in seconds: "5" schedules the
										// clear 5000 ms from now, "0" right away, and a negative
										// or non-numeric entry leaves the barcode shown.
										try {
											ms = Integer.parseInt(this.optionsPanel.getTextFieldReset().getText());
										} catch (Exception ex) {/* ignore */}
										if (ms >= 0) {
											Date startDate = new Date(new Date().getTime() + ms * 1000L);
											// Cancelling the previous timer means only the latest
											// scan's reset runs, so an older timer cannot clear a
											// newer barcode early.
											if (timer != null)
												timer.cancel();
											timer = new Timer();
											timer.schedule(new ScannerResetTask(this), startDate);
										}
										
										// Cleared after a match so the next barcode is matched on
										// its own bytes only.
										this.receiveBuffer.reset();
									}
								}
							}
						} catch (Throwable t) {
							// Any error ends the reader thread after logging; reading resumes only
							// with a later connectPort.
							BattmanApplication.logException(t);
						}
						BattmanApplication.log2(Level.INFO, "Reading from device on serial port " + 
								(this.port != null ? this.port.getSystemPortName() + " " : "") +
								"interrupted");
					}, "[battman] " + this.getClass().getSimpleName());
					this.readerThread.setPriority(Thread.NORM_PRIORITY);
					this.readerThread.start();
				
			}
			
			return result;
		} else {
			// reset barcode
			if (this.barcodePanel != null)
				this.barcodePanel.resetBarcode(null);
			
			boolean result = super.connectPort(comPort);
			// Set after the superclass call so stop reports the port as closed.
			this.portClosed = true;

			return result;
		}
	}
	
	/**
	 * Builds the read-only port settings view above the options panel once and reuses it;
	 * configureUnit, storeUnit and connectPort call it so that optionsPanel exists before they
	 * touch it.
	 */
	@Override
	public Component getSettingsPanel() {
		if (this.settingsContainer == null) {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 5));
			
			this.settingsPanel = new BarcodeSettingsPanel();
			this.settingsPanel.setReadOnly(true);
			panel.add(this.settingsPanel, BorderLayout.NORTH);
			
			this.optionsPanel = new BarcodeOptionsPanel();
			panel.add(this.optionsPanel, BorderLayout.CENTER);
			
			this.settingsContainer = panel;
		}

		return this.settingsContainer;
	}

	@Override
	public Component getStatusPanel() {
		return null;
	}

	/**
	 * Creates the barcode panel inside a vertically scrolling pane on first use and returns the
	 * same pane afterwards.
	 */
	@Override
	public Component getControlPanel() {
		if (this.scrollPane == null) {
			this.barcodePanel = new BarcodePanel(this);
			JScrollPane pane = new JScrollPane(this.barcodePanel);
			pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.scrollPane = pane;
		}
		
		return this.scrollPane;
	}

	/**
	 * True only with a port set and after getSettings has run; the defaults alone already make the
	 * cache non-empty.
	 */
	@Override
	public boolean isRunning() {
		return this.port != null &&
				this.properties != null &&
				!this.properties.isEmpty();
	}
	
	/**
	 * On a closed port shows an error and, one at a time, a balloon with a reconnect link whose
	 * clicks come back to actionPerformed; otherwise shows the scan prompt.
	 */
	@Override
	public void stop() {
		if (this.window != null) {
			this.window.setConnectStatus(!this.portClosed);
			
			if (this.portClosed) {
				String text = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_PORT_CLOSED");
				this.window.getStatusBar().showMessage(text, StatusLevel.ERROR);

				// offer quick connect link
				if (this.reconnectBalloon == null) {
					LinkButton butReconnect = LinkButton.create(BattmanApplication.getText(MainWindowHandler.class, "LINK_RECONNECT"));
					butReconnect.addActionListener(this);
					// The first callback reports whether the port is open again and the second
					// clears reconnectBalloon, so a later stop can show a fresh tip.
					this.reconnectBalloon = BalloonTips.showBalloonTip(
						"BALLOON_RECONNECT",
						this.window.getLabelConnectStatus(),
						BattmanApplication.getText(MainWindowHandler.class, "BALLOON_RECONNECT"),
						3600, false, tip -> !this.portClosed, tip -> this.reconnectBalloon = null, butReconnect);
				}
			} else {
				String text = BattmanApplication.getText(SerialBarcodeScanner.class, "MSG_WAITING");
				this.window.getStatusBar().showMessage(text);
			}
		}
	}

	/**
	 * Returns no ids, as this device holds no batteries.
	 */
	public int[] getBatteryIds() {
		return new int[0];
	}

	/**
	 * Loads beep, clipboard and reset settings from the section into the options panel; storeUnit
	 * writes the same three keys back, so the key names must stay identical in both.
	 */
	@Override
	public void configureUnit(String iniSection, Configuration config) {
		this.getSettingsPanel();
		ConfigurationBinder.load(iniSection, config, this.optionsPanel.getCheckBoxBeep(), "checkBoxBeep");
		ConfigurationBinder.load(iniSection, config, this.optionsPanel.getCheckBoxClipboard(), "checkBoxClipboard");
		ConfigurationBinder.load(iniSection, config, this.optionsPanel.getTextFieldReset(), "textFieldReset");
	}

	@Override
	public void storeUnit(String iniSection, Configuration config) {
		this.getSettingsPanel();
		ConfigurationBinder.store(iniSection, config, this.optionsPanel.getCheckBoxBeep(), "checkBoxBeep");
		ConfigurationBinder.store(iniSection, config, this.optionsPanel.getCheckBoxClipboard(), "checkBoxClipboard");
		ConfigurationBinder.store(iniSection, config, this.optionsPanel.getTextFieldReset(), "textFieldReset");
	}

	/* -- listener -- */
	
	@Override
	public int getListeningEvents() {
		// Only disconnection reaches serialEvent; incoming data is read by the reader thread
		// instead.
		return SerialPort.LISTENING_EVENT_PORT_DISCONNECTED;
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPort.LISTENING_EVENT_PORT_DISCONNECTED) {
			// remember the disconnection for the status display
			this.portClosed = true;
		}
	}
	
	/* -- listener ActionListener -- */

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Checks the source on the event dispatch thread, then reconnects on a separate thread so
		// reopening the port does not block the GUI; the tip closes only when reconnectSerialPort
		// returns true.
		SwingUtilities.invokeLater(() -> {
			if (arg0.getSource() instanceof LinkButton) {
				Thread t = new Thread(() -> {
					if (this.window.reconnectSerialPort()) {
						this.reconnectBalloon.closeBalloon();
						this.reconnectBalloon = null;
					}
				}, "[battman] " + this.getClass().getSimpleName());
				t.setPriority(Thread.NORM_PRIORITY);
				t.start();
			}
		});
	}

}
