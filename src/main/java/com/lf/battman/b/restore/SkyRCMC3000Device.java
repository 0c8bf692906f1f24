/*
 * Drives a four-slot USB charger: it recognises the device by its descriptor, reads its settings
 * and then polls every slot about once per second on a background thread. Each poll reads a parsed
 * reading and a raw packet per slot. Only when both succeed are the slot panels updated, records
 * queued for slots that are logging, and saved slot assignments offered for restore; otherwise
 * invalidData is set. Per-slot arrays indexed by slot number minus one are shared between the poll
 * thread and the Swing handlers. getOptionsPanel must run before connectDevice, which fills the
 * settings panel it creates.
 */
package com.lf.battman.b.restore;

import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.device.DeviceBase;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.device.DeviceUsbUtils;
import com.lf.battman.device.Measurable;
import com.lf.battman.device.SlotStatus;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.docking.io.barcode.BarcodePanel;
import com.lf.battman.docking.io.charger.ChargingOptionsPanel;
import com.lf.battman.docking.io.charger.SkyRCPanel;
import com.lf.battman.docking.io.other.DeviceSettingsPanelRO;
import com.lf.battman.docking.io.other.LoggingOptionsPanel;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.image.ImagePanel;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.s.DeviceLogger;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbInterface;

import net.java.balloontip.BalloonTip;

/**
 * The instance is itself the listener for the controls it creates. Slot buttons, slot panel
 * buttons, the settings refresh button and the reconnect link all route to actionPerformed. Button
 * enabled-state changes route to propertyChange, which starts or stops logging.
 */
public class SkyRCMC3000Device extends DeviceBase implements Measurable, ActionListener, PropertyChangeListener {

    public static final String DEVICE_NAME = "SkyRC MC3000 (USB)";

    /**
     * Slot numbers as text. showNextScheduled picks a name from here by index, and syncSlotStatus
     * uses the length, 4, as the expected slot count.
     */
    public static final String[] SLOT_NAMES = new String[] {
            "1", "2", "3", "4"
    };
    
    public static final String[] MODE_NAMES = new String[] {
            "Charge", "Refresh", "Break_in", "Discharge", "Cycle", "Storage"
    };

    public static final String[] STATUS_NAMES = new String[] {
            "Standby", "Resting", "Finish", "Error"
    };

    public static final short SHORT_OFF = 0x00;
    public static final short SHORT_ON = 0x01;

    /**
     * Endpoint addresses for requests and replies. 0x81 has the direction bit set, so by the USB
     * standard it is the IN endpoint. matchesDevice requires exactly one endpoint at each address.
     */
    public static final byte OUT_ENDPOINT_ADDRESS = (byte) 0x01;
    public static final byte IN_ENDPOINT_ADDRESS = (byte) 0x81;
    
    /**
     * Pause between polls of the reader thread. The real period is this plus the time spent on the
     * USB transfers and the panel updates.
     */
    public static final int POLL_INTERVAL_MS = 1000;
    /**
     * Size of every reply buffer, and the length each request is padded to before sending.
     */
    public static final int PACKET_SIZE = 64;

    /**
     * Fixed request packets sent as they are through sendRequest. readDeviceSettings uses the
     * settings request, readSlotData the four data requests and readSlotMtu the four MTU requests,
     * one per slot in slot order.
     */
    public static final byte[] SETTINGS_REQUEST = new byte[] { 0x0f, 0x04, 0x5a, 0x00, 0x00, 0x5a, (byte) 0xff, (byte) 0xff };

    public static final byte[] SLOT1_DATA_REQUEST = new byte[] { 0x0f, 0x04, 0x5f, 0x00, 0x00, 0x5f, (byte) 0xff, (byte) 0xff };

    public static final byte[] SLOT2_DATA_REQUEST = new byte[] { 0x0f, 0x04, 0x5f, 0x00, 0x01, 0x60, (byte) 0xff, (byte) 0xff };

    public static final byte[] SLOT3_DATA_REQUEST = new byte[] { 0x0f, 0x04, 0x5f, 0x00, 0x02, 0x61, (byte) 0xff, (byte) 0xff };

    public static final byte[] SLOT4_DATA_REQUEST = new byte[] { 0x0f, 0x04, 0x5f, 0x00, 0x03, 0x62, (byte) 0xff, (byte) 0xff };

    public static final byte[] SLOT1_MTU_REQUEST = new byte[] { 0x0f, 0x04, 0x55, 0x00, 0x00, 0x55, (byte) 0xff, (byte) 0xff };
    
    public static final byte[] SLOT2_MTU_REQUEST = new byte[] { 0x0f, 0x04, 0x55, 0x00, 0x01, 0x56, (byte) 0xff, (byte) 0xff };
    
    public static final byte[] SLOT3_MTU_REQUEST = new byte[] { 0x0f, 0x04, 0x55, 0x00, 0x02, 0x57, (byte) 0xff, (byte) 0xff };
    
    public static final byte[] SLOT4_MTU_REQUEST = new byte[] { 0x0f, 0x04, 0x55, 0x00, 0x03, 0x58, (byte) 0xff, (byte) 0xff };

    /**
     * Background poll thread started by connectDevice. It runs until interrupted, which
     * connectDevice(null) and finalize do.
     */
    protected Thread readerThread = null;
    /**
     * Raw reply packet per slot, keyed by the slot number text "1" to "4". readSlotMtu writes it
     * and updateSlot reads it; updateSlot treats a missing entry as no data.
     */
    protected final Map slotMtuData = new HashMap();
    protected Component scrollPane = null;
    /**
     * Logging state per slot. A value of 0 or more means logging is on and counts the records
     * queued since startLogging; a negative value means off. stopLogging stores the negated count
     * (7 becomes -7), or Integer.MIN_VALUE when nothing was logged. That keeps >= 0 as the only
     * test, which isReady, showNextScheduled and updateSlotPanel rely on.
     */
    protected int slotLogCounts[] = new int[] {
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE
    };
        
    protected SkyRCPanel[] slotPanels = null;
    protected ColorToggleButton[] slotLabels = null;
    
    protected Component diagramPanel = null;
    protected Component optionsPanel = null;
    protected DeviceSettingsPanelRO deviceSettingsPanel = null;
    protected ChargingOptionsPanel chargingOptionsPanel = null;
    protected LoggingOptionsPanel loggingOptionsPanel = null;
 
    /**
     * Battery configuration assigned to each slot, or null. The logging paths dereference it, so a
     * slot needs one before logging is started.
     */
    protected JDBCConfiguration[] slotConfigurations = new JDBCConfiguration[4];
    /**
     * Measurement session id per slot. startLogging creates a random UUID only when none is set,
     * so stopping and restarting keeps the same session until the battery is unassigned.
     */
    protected String[] slotSessionIds = new String[] {
            null, null, null, null
    };
    /**
     * Mode text of the last reading per slot, cleared to null while the slot is free. Together
     * with the configurations and session ids it builds the slot status that storeUnit saves and
     * syncSlotStatus compares.
     */
    protected String[] slotModes = new String[] {
            null, null, null, null
    };
    /**
     * Time of the last logged reading per slot. It throttles logging to the chosen interval and
     * gives the next scheduled log time.
     */
    protected Date[] lastLogTimes = new Date[] {
            null, null, null, null
    };
    /**
     * Written by the reader thread after each poll and on disconnect. updateConnectStatus turns it
     * into the connect indicator and the reconnect balloon.
     */
    protected boolean invalidData = false;
    /**
     * Slot assignments loaded by configureUnit. syncSlotStatus offers them for restore and clears
     * this field after checking them against slots that hold no battery.
     */
    protected SlotStatus[] savedSlotStatus = null;
    protected Properties deviceProperties = null;
    /**
     * Parsed settings reply. It is null until readDeviceSettings succeeds, and both slot readers
     * do nothing while it is null.
     */
    protected BatteryRawInfo deviceSettings = null;
    /**
     * Parsed reading per slot from the last readSlotData. It is reset to all nulls on each connect
     * and disconnect, so allSlotsPresent and updateSlot never see readings from an earlier device.
     */
    protected Mc300Slot[] slotReadings = new Mc300Slot[] {
        null, null, null, null
    };
    /**
     * Open reconnect balloon. It stays non-null while shown so updateConnectStatus opens only one.
     * It is reset by the balloon's second callback or after a successful reconnect.
     */
    protected BalloonTip reconnectBalloon = null;
    
	/**
	 * Default texts for the keys looked up with this class: the run postfix used by
	 * updateSlotPanel, and the names and values used by getLiveParameters.
	 */
	@Translations(
		entries = {
			@I18nEntryAnnotation(key="POSTFIX_RUN", text="Run %count%/%total%"),

			@I18nEntryAnnotation(key="LIVE_PARAM_UI_MODE", text="UI Mode"),
			@I18nEntryAnnotation(key="LIVE_PARAM_TEMP_UNIT", text="Temp Unit"),
			@I18nEntryAnnotation(key="LIVE_PARAM_BEEP_TONE", text="Key Beep"),
			@I18nEntryAnnotation(key="LIVE_PARAM_HIDE_NIZN", text="Hide NiZn"),
			@I18nEntryAnnotation(key="LIVE_PARAM_HIDE_ENELOOP", text="Hide Eneloop"),
			@I18nEntryAnnotation(key="LIVE_PARAM_HIDE_LIFE", text="Hide LiFe"),
			@I18nEntryAnnotation(key="LIVE_PARAM_HIDE_LIION435", text="Hide LiIon435"),
			@I18nEntryAnnotation(key="LIVE_PARAM_DISPLAY", text="Display"),
			@I18nEntryAnnotation(key="LIVE_PARAM_HARDWARE", text="Hardware Version"),
			@I18nEntryAnnotation(key="LIVE_PARAM_FIRMWARE", text="Firmware Version"),
			@I18nEntryAnnotation(key="LIVE_PARAM_TRUE", text="Yes"),
			@I18nEntryAnnotation(key="LIVE_PARAM_FALSE", text="No"),
			@I18nEntryAnnotation(key="LIVE_PARAM_ON", text="On"),
			@I18nEntryAnnotation(key="LIVE_PARAM_OFF", text="Off"),
			@I18nEntryAnnotation(key="LIVE_PARAM_AUTO", text="Auto"),
			@I18nEntryAnnotation(key="LIVE_PARAM_1MIN", text="1 minute"),
			@I18nEntryAnnotation(key="LIVE_PARAM_3MIN", text="3 minutes"),
			@I18nEntryAnnotation(key="LIVE_PARAM_5MIN", text="5 minutes"),
			@I18nEntryAnnotation(key="LIVE_PARAM_ALWAYS_ON", text="Always on")
	})
    public SkyRCMC3000Device() {
        // Passes the display name and the bundled image resource to the base class.
        super(
                DEVICE_NAME,
                SkyRCMC3000Device.class.getResource("/com/lf/battman/resource/SkyRC_MC3000_SVG1600.png"));        
    }
    
    /**
     * Stops the poll thread and drops the raw packets when the object is collected. This override
     * declares no exceptions, so any Throwable from super.finalize is rethrown unchanged through
     * sneakyThrow.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            if (this.readerThread != null) {
                try {
                    this.readerThread.interrupt();
                } catch (Exception ex) {
                    // ignore
                }
            }
            this.slotMtuData.clear();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts a USB device only when its descriptor has vendor id 0 and product id 1 and it has
     * exactly one interface, one endpoint at IN_ENDPOINT_ADDRESS and one at OUT_ENDPOINT_ADDRESS.
     * A null device gives false. An exception while reading the descriptor or endpoints is logged
     * and also gives false.
     */
    @Override
    public boolean matchesDevice(final UsbDevice device) {
        if (device != null) {
            try {
                UsbDeviceDescriptor deviceDescriptor = device.getUsbDeviceDescriptor();
                // only one interface
                List interfaces = DeviceUsbUtils.getInterfaces(device, null);
                // only one in endpoint
                List endpointsIn = DeviceUsbUtils.getDeviceEndpoints(device, null, IN_ENDPOINT_ADDRESS);
                // only one out endpoint
                List endpointsOut = DeviceUsbUtils.getDeviceEndpoints(device, null, OUT_ENDPOINT_ADDRESS);
                return deviceDescriptor.idVendor() == 0 && deviceDescriptor.idProduct() == 1 && interfaces.size() == 1
                        && endpointsIn.size() == 1 && endpointsOut.size() == 1;
            } catch (Exception ex) {
                BattmanApplication.logException(ex);
                return false;
            }
        } else
            return false;
    }
        
    /**
     * Shows three balloon tips in a chain, each started from the callback passed to the one
     * before: moving the window, using the collapsibles, then using the charger. The last tip is
     * anchored on the first slot button when that is on screen, otherwise on the first slot
     * panel's battery button. Nothing is shown before getSlotsPanel has created the panels, or
     * when tips are off or not allowed.
     */
    @Override
    public void showBalloonTips() {
        ApplicationSettings appSettings = BattmanApplication.getInstance().getSettings();
        boolean showBalloonTips = GUIUnit.getShowBalloonTips("OptionsGUI", appSettings.getConfiguration(), true);
        if (showBalloonTips && appSettings.isBalloonTipsAllowed() && this.slotPanels != null) {
            BalloonTips.showBalloon(
                   "BALLOON_MOVE_WINDOW",
                   this.window.getCollapsiblePanelFigure().getComponent(),
                   BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MOVE_WINDOW"),
                   180,
                   true, null,
                   (tip) -> BalloonTips.showBalloon(
                           "BALLOON_USE_COLLAPSIBLES",
                           this.window.getCollapsiblePanelFigure().getComponent(),
                           BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_COLLAPSIBLES"),
                           180,
                           true, null,
                           (tip2) -> 
                           BalloonTips.showBalloon(
                                   "BALLOON_USE_CHARGER",
                                   this.slotLabels[0].isShowing() ? this.slotLabels[0] : this.slotPanels[0].getButtonBattery(),
                                   BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_CHARGER"),
                                   180,
                                   true, null,
                                   null)));
        }
    }

    /**
     * Builds the USB descriptor properties once and caches them, so later calls return the same
     * object. If the first call comes with no port, the empty set is cached and hasProperties
     * stays false.
     */
    @Override
    public Properties getProperties() {
        if (this.deviceProperties != null)
            return this.deviceProperties;

        this.deviceProperties = new Properties();

        if (this.port != null) {
            UsbDeviceDescriptor usbDeviceDescriptor = this.port.getUsbDeviceDescriptor();
            if (usbDeviceDescriptor != null)
                DeviceDescriptorUtils.getInstance().addProperties(this.deviceProperties, usbDeviceDescriptor);
        }

        return this.deviceProperties;
    }
    
    /**
     * Builds the name/value map shown in the settings panel, keyed by translated names. With
     * reload true the settings are first read again over USB. If that read fails, or no settings
     * were ever read, every entry is "n/a".
     */
    private ParameterMap getLiveParameters(boolean reload) {
        ParameterMap map = new ParameterMap();
        
        if (reload)
            this.readDeviceSettings();

        if (this.deviceSettings != null) {
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_UI_MODE"),
                    this.deviceSettings.mode);
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_TEMP_UNIT"),
                    this.deviceSettings.tempUnit);
            // Key Beep reads Off for statusCode 0 and otherwise the raw number, so 3 shows as "3".
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_BEEP_TONE"),
                    this.deviceSettings.statusCode == 0 ? BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_OFF") : String.valueOf(this.deviceSettings.statusCode));
            // Each hide entry shows a boolean field of the settings as the translated Yes or No.
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_NIZN"),
                    BattmanApplication.getText(SkyRCMC3000Device.class, this.deviceSettings.locked ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_ENELOOP"),
                    BattmanApplication.getText(SkyRCMC3000Device.class, this.deviceSettings.connected ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_LIFE"),
                    BattmanApplication.getText(SkyRCMC3000Device.class, this.deviceSettings.enabled ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_LIION435"),
                    BattmanApplication.getText(SkyRCMC3000Device.class, this.deviceSettings.charging ? "LIVE_PARAM_TRUE" : "LIVE_PARAM_FALSE"));
            String displayStr = null;
            // Display levels 0 to 5 map to Off, Auto, 1, 3 and 5 minutes, and Always on. Any other
            // level leaves the value null.
            switch (this.deviceSettings.level) {
            case 0:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_OFF");
                break;
            case 1:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_AUTO");
                break;
            case 2:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_1MIN");
                break;
            case 3:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_3MIN");
                break;
            case 4:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_5MIN");
                break;
            case 5:
                displayStr = BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_ALWAYS_ON");
                break;
            }
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_DISPLAY"),
                    displayStr);
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_FIRMWARE"),
                    this.deviceSettings.firmwareVersion);
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HARDWARE"),
                    this.deviceSettings.hardwareVersion);
        } else {
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_UI_MODE"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_TEMP_UNIT"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_BEEP_TONE"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_NIZN"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_ENELOOP"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_LIFE"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HIDE_LIION435"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_DISPLAY"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_FIRMWARE"),
                    "n/a");
            map.put(BattmanApplication.getText(SkyRCMC3000Device.class, "LIVE_PARAM_HARDWARE"),
                    "n/a");
        }
        return map;
    }
    
    @Override
    public boolean isStatusOnly() {
        return false;
    }

    @Override
    public String getDeviceType() {
        return "CHARGER";
    }

    /**
     * Connects through the base class and, when that succeeds for a real device, logs its USB
     * description at CONFIG level. Unlike connectDevice it starts no polling.
     */
    private boolean checkDevice(UsbDevice usbDevice) {
        boolean result = super.connectDevice(usbDevice);
        if (usbDevice != null && result)
            BattmanApplication.log2(Level.CONFIG, DeviceUsbUtils.describeDevice(this.port));
        return result;
    }
    
    /**
     * Reads the settings packet over the first interface. The field is cleared first, so any
     * failure leaves it null. A null field makes readSlotData and readSlotMtu return false, and
     * the next poll then marks the data invalid. Like the other readers this method is
     * synchronized on this, so a refresh from the Swing thread cannot interleave its claim and
     * release with a poll.
     */
    private synchronized void readDeviceSettings() {
        this.deviceSettings = null;
        
        if (this.port != null) {
            // Only the first interface is used; matchesDevice accepts only devices with exactly
            // one.
            UsbInterface usbInterface = (UsbInterface) DeviceUsbUtils.getInterfaces(this.port, null).stream().findFirst().orElse(null);
            if (usbInterface != null) {
                try {
                    // The interface is claimed for one request batch and released in finally.
                    // Release errors are ignored so they cannot replace the result.
                    usbInterface.claim();
                    this.deviceSettings = new BatteryRawInfo(this.sendRequest(usbInterface, SETTINGS_REQUEST, "REQUEST_GET_DEVICE_SETTINGS"));
                } catch (Exception ex) {
                    BattmanApplication.logException(ex);
                } finally {
                    try {
                        usbInterface.release();
                    } catch (Exception ex) {
                        // no op
                    }
                }
            }
        }
    }
    
    /**
     * Pads the request to PACKET_SIZE, sends it on the OUT endpoint and reads the reply from the
     * IN endpoint into a fresh 64-byte buffer, logging both in hex at FINE level. Errors are only
     * logged and the buffer is returned as it stands, so the caller cannot tell a failed transfer
     * from a real reply. The received count is logged but not checked.
     */
    public byte[] sendRequest(final UsbInterface usbInterface, byte[] requestData, String logName) {
        byte[] responseData = new byte[PACKET_SIZE];
        
        try {
            // Endpoints are looked up on every request. Any exception from the lookup or the
            // transfer is caught below.
            final UsbEndpoint endpointOut = (UsbEndpoint) DeviceUsbUtils.getEndpoints(usbInterface, OUT_ENDPOINT_ADDRESS).stream().findFirst().orElse(null);
            final UsbEndpoint endPointIn = (UsbEndpoint) DeviceUsbUtils.getEndpoints(usbInterface, IN_ENDPOINT_ADDRESS).stream().findFirst().orElse(null);
            byte[] requestPacket = DeviceUsbUtils.padPacket(
                    requestData,
                    PACKET_SIZE);
            BattmanApplication.log2(Level.FINE, logName + "=["  + ArrayUtils.toHexString(requestPacket, true, true) + "]");
            int received = DeviceUsbUtils.transfer(
                    requestPacket,
                    endpointOut,
                    responseData,
                    endPointIn,
                    10);
            BattmanApplication.log2(Level.FINE, "received=" + received);
            BattmanApplication.log2(Level.FINE, "response=[" + ArrayUtils.toHexString(responseData, true, true) + "]");
        } catch (Exception ex) {
            BattmanApplication.logException(ex);
        }
        return responseData;
    }

	/**
	 * Requests one reading per slot in slot order and parses each together with the firmware code
	 * from the settings. It needs a port and parsed settings. It returns true once all four
	 * requests and parses complete. An exception leaves the earlier slots updated and the later
	 * ones as they were.
	 */
	private synchronized boolean readSlotData() {
		if (this.port != null && this.deviceSettings != null) {
			UsbInterface usbInterface = (UsbInterface) DeviceUsbUtils.getInterfaces(this.port, null).stream()
					.findFirst().orElse(null);
			if (usbInterface != null) {
				try {
					usbInterface.claim();
					// The firmware code is read once per batch and passed to every slot parser.
					int v = this.deviceSettings.getFirmwareCode();
					this.slotReadings[0] = new Mc300Slot(sendRequest(usbInterface, SLOT1_DATA_REQUEST, "REQUEST_GET_SLOT1_DATA"), v);
					this.slotReadings[1] = new Mc300Slot(sendRequest(usbInterface, SLOT2_DATA_REQUEST, "REQUEST_GET_SLOT2_DATA"), v);
					this.slotReadings[2] = new Mc300Slot(sendRequest(usbInterface, SLOT3_DATA_REQUEST, "REQUEST_GET_SLOT3_DATA"), v);
					this.slotReadings[3] = new Mc300Slot(sendRequest(usbInterface, SLOT4_DATA_REQUEST, "REQUEST_GET_SLOT4_DATA"), v);
					return true;
				} catch (Exception ex) {
					BattmanApplication.logException(ex);
				} finally {
					try {
						usbInterface.release();
					} catch (Exception ex) {
						// no op
					}
				}
			}
		}
		return false;
	}
    
    /**
     * Stores each slot's raw MTU reply under its slot number while holding the map's monitor for
     * all four puts. Without a port or settings it returns false, like readSlotData. Because
     * sendRequest catches transfer errors itself, true here and in readSlotData means every
     * request ran, not that every reply was valid.
     */
    private synchronized boolean readSlotMtu() {
        if (this.port != null && this.deviceSettings != null) {
            UsbInterface usbInterface = (UsbInterface) DeviceUsbUtils.getInterfaces(this.port, null).stream().findFirst().orElse(null);
            if (usbInterface != null) {
                try {
                    usbInterface.claim();
                    this.deviceSettings.getFirmwareCode();
                    synchronized (this.slotMtuData) {
                        this.slotMtuData.put("1",
                                this.sendRequest(usbInterface, SLOT1_MTU_REQUEST, "REQUEST_GET_SLOT1_MTU"));
                        this.slotMtuData.put("2",
                                this.sendRequest(usbInterface, SLOT2_MTU_REQUEST, "REQUEST_GET_SLOT2_MTU"));
                        this.slotMtuData.put("3",
                                this.sendRequest(usbInterface, SLOT3_MTU_REQUEST, "REQUEST_GET_SLOT3_MTU"));
                        this.slotMtuData.put("4",
                                this.sendRequest(usbInterface, SLOT4_MTU_REQUEST, "REQUEST_GET_SLOT4_MTU"));
                        return true;
                    }
                } catch (Exception ex) {
                    BattmanApplication.logException(ex);
                } finally {
                    try {
                        usbInterface.release();
                    } catch (Exception ex) {
                        // no op
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * A non-null device resets the per-connection data, reads the settings, shows them in the
     * settings panel and starts the poll thread. A null device interrupts the poll thread, resets
     * the same data and marks it invalid. The non-null path needs getOptionsPanel to have run
     * first, since it writes to deviceSettingsPanel. The result is that of the base class connect.
     */
    @Override
    public boolean connectDevice(UsbDevice usbDevice) {
        if (usbDevice == null && this.readerThread != null) {
            try {
                this.readerThread.interrupt();
            } catch (Exception ex) {
                // ignore
            }
        }

        boolean result;

        if (usbDevice != null) {
            result = super.connectDevice(usbDevice);
            if (result) {
                // New containers, so the first poll cannot show readings from a previous device.
                this.slotMtuData.clear();
                this.slotReadings = new Mc300Slot[] {
                    null, null, null, null
                };
                 this.readDeviceSettings();
                ParameterMap map = this.getLiveParameters(false);
                this.deviceSettingsPanel.setSettings(map);
                this.readerThread = new Thread(() -> {
                    try {
                        // Failure counter that only caps warnings. It is never reset and warnings
                        // are written while it is <= 10, so at most 11 are written for the life of
                        // the thread.
                        int errors = 0;
                        while (true) {
                            // Slot data is read first, and readSlotMtu is skipped when that fails.
                            // Only when both succeed are the four slots updated, with one shared
                            // timestamp so the records of one poll carry the same time.
                            boolean slotDataWritten = this.readSlotData();
                            if (slotDataWritten && this.readSlotMtu()) {
                                Date now = new Date();
                                this.updateSlot(1, now);
                                this.updateSlot(2, now);
                                this.updateSlot(3, now);
                                this.updateSlot(4, now);
                                // Restoring saved slot assignments runs after the updates, so it
                                // compares against the current modes and configurations.
                                this.syncSlotStatus();
                                this.invalidData = false;
                            } else {
                                this.invalidData = true;
                                if (errors <= 10) {
                                    BattmanApplication.log2(Level.WARNING, "USB device " + usbDevice + " unplugged?");
                                    ++errors;
                                }
                            }
                            // wait for the next poll
                            Thread.sleep(POLL_INTERVAL_MS);
                        }
                    } catch (Throwable th) {
                        // An interrupt from connectDevice(null) or finalize usually lands in the
                        // sleep and ends the loop here, as does any other error. The window is
                        // then told the device is disconnected.
                        BattmanApplication.logException(th);
                        BattmanApplication.log2(Level.INFO, "Reading from USB device " + usbDevice + " interrupted");
                        if (this.window != null)
                            this.window.setConnectStatus(false);
                    }
                }, "[battman] " + this.getClass().getSimpleName());
                this.readerThread.setPriority(Thread.NORM_PRIORITY);
                this.readerThread.start();
            }
        } else {
            this.slotMtuData.clear();
            this.slotReadings = new Mc300Slot[] {
                null, null, null, null
            };
            result = super.connectDevice(usbDevice);
            // Marked invalid so the next updateConnectStatus reports the loss.
            this.invalidData = true;
        }

        return result;
    }

        /**
         * Refreshes one slot panel for slot numbers 1 to 4. The panel getters run first so the
         * panels exist even when polling starts before the UI asked for them. When either the
         * parsed reading or the raw packet is missing, the panel gets -1 and null placeholders and
         * is shown as available.
         */
        protected void updateSlot(int slotNumber, Date timeStamp) {
            getSlotsPanel();
            getDiagramPanel();
            Mc300Slot battery = this.slotReadings[slotNumber - 1];
            String slotKey = String.valueOf(slotNumber);
            byte[] data = (byte[]) this.slotMtuData.get(slotKey);

            if (battery != null && data != null) {
                this.updateSlotPanel(
                        this.slotPanels[slotNumber - 1],
                        this.slotLabels[slotNumber - 1],
                        this.deviceSettings,
                        battery,
                        data,
                        String.valueOf(slotNumber),
                        timeStamp);
            } else {
                this.slotPanels[slotNumber - 1].setDeviceData(
                        -1, -1, -1, null, null, null, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, -1.0, null, -1.0, true,
                        Integer.MIN_VALUE,
                        false, false, -1, false, null, -1, null);
            }
        }

        /**
         * Turns one slot's parsed reading and raw packet into display values, optional measurement
         * records and panel state. The reading supplies chemistry, mode, cycle data, version and
         * busy state. The packet supplies time, status, voltage, current, capacity, temperature,
         * resistance and, for newer versions, power and energy, each as an unsigned 16-bit value
         * with the high byte first. Any exception is logged and leaves the slot unchanged for this
         * poll.
         */
        protected void updateSlotPanel(SkyRCPanel panel, ColorToggleButton slotLabel, BatteryRawInfo device,
                Mc300Slot battery, byte[] data, String slotKey, Date timeStamp) {
            if (battery == null)
                return;
            BattmanApplication app = BattmanApplication.getInstance();
            // Slots 2 and 4 are the even panels; the flag goes into every setPanelColor call for
            // this slot.
            boolean isEvenPanel = (ArrayUtils.indexOf(panel, this.slotPanels) + 1) % 2 == 0;
            DatabaseConnector connector;
            BattManDatabaseManager dbManager;
            int indexAll = Integer.parseInt(slotKey) - 1;

            try {
                int hours, minutes, seconds;
                // Elapsed time in seconds from bytes 6 and 7, high byte first. 0x01 0x2C gives 300
                // seconds, which is 0 h 5 min 0 s.
                long totalSecs = (data[6] & 0xFF) * 0x100 + (data[7] & 0xFF);

                hours = (int) (totalSecs / 3600);
                minutes = (int) ((totalSecs / 60) % 60);
                seconds = (int) (totalSecs % 60);
                
                String batteryType = null;
                // Chemistry codes run from 0 to 7. Any other code leaves batteryType null, so no
                // mode branch below applies and the mode stays null.
                int batteryTypeInt = battery.batteryType & 0xFF;
                if (batteryTypeInt == 0)
                    batteryType = "LiIon";
                else if (batteryTypeInt == 1)
                    batteryType = "LiFePO4";
                else if (batteryTypeInt == 2)
                    batteryType = "LiHV";
                else if (batteryTypeInt == 3)
                    batteryType = "NiMH";
                else if (batteryTypeInt == 4)
                    batteryType = "NiCd";
                else if (batteryTypeInt == 5)
                    batteryType = "NiZn";
                else if (batteryTypeInt == 6)
                    batteryType = "Eneloop";
                else if (batteryTypeInt == 7)
                    batteryType = "RAM";

                String modeString = null;

                String cyclePatternActive[] = null;
                String mode;
                int numOfRuns = 1;
                
                // Mode codes depend on the chemistry group. Code 2 is Storage for lithium types,
                // Break_in for nickel types and Discharge for NiZn and RAM, where Cycle moves to
                // 3. A code without a branch leaves modeString and the cycle pattern null.
                int batteryModeInt = battery.mode & 0xFF;
                if ("LiIon".equals(batteryType) || "LiFePO4".equals(batteryType) || "LiHV".equals(batteryType)) {
                    if (batteryModeInt == 0) {
                        mode = "Charge"; 
                        modeString = mode;
                        cyclePatternActive = new String[] { "C" };
                    } else if (batteryModeInt == 1) {
                        mode = "Refresh";
                        modeString = mode;
                        cyclePatternActive = new String[] {"C", "D", "C" };
                    } else if (batteryModeInt == 2){
                        mode = "Storage";
                        modeString = mode;
                        // Storage shows a single C phase when cycleMode is 1 or 2, otherwise a
                        // single D phase.
                        if (battery.cycleMode == 1 || battery.cycleMode == 2)
                            cyclePatternActive = new String[] { "C" };
                        else
                            cyclePatternActive = new String[] { "D" };
                    }
                    else if (batteryModeInt == 3){
                        mode = "Discharge";
                        modeString = mode;
                        cyclePatternActive = new String[] { "D" };
                    }
                    else if (batteryModeInt == 4){
                        mode = "Cycle";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C", "D", "C" };
                        // Cycle mode allows up to 99 runs, which turns on the run postfix below.
                        numOfRuns = 99;
                    }

                } else if ("NiMH".equals(batteryType) || "NiCd".equals(batteryType)
                        || "Eneloop".equals(batteryType)) {
                    if (batteryModeInt == 0) {
                        mode = "Charge";
                        modeString = mode;
                              cyclePatternActive = new String[] { "C" };
                    } else if (batteryModeInt == 1) {
                        mode = "Refresh";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C", "D", "C" };
                    } else if (batteryModeInt == 2) {
                        String temp;
                        // Both Break_in variants use the same name. cycleMode 2 or 3 selects the
                        // D-C-D pattern and any other value C-D-C; both allow 5 runs.
                        if ((battery.cycleMode == 2 || battery.cycleMode == 3)) {
                            temp = "Break_in";
                            modeString = temp;
                            cyclePatternActive = new String[] { "D", "C", "D" };
                        }
                        else {
                            temp = "Break_in";
                            modeString = temp;
                            cyclePatternActive = new String[] { "C", "D", "C" };
                        }
                        numOfRuns = 5;
                    } else if (batteryModeInt == 3) {
                        mode = "Discharge";
                        modeString = mode;
                        cyclePatternActive = new String[] { "D" };
                    } else if (batteryModeInt == 4) {
                        mode = "Cycle";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C", "D", "C" };
                        numOfRuns = 99;
                    }
                }
                else if ("NiZn".equals(batteryType) || "RAM".equals(batteryType) ) {
                    if (batteryModeInt == 0) {
                        mode = "Charge";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C" };
                    } else if (batteryModeInt == 1) {
                        mode = "Refresh";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C", "D", "C" };
                    } else if (batteryModeInt == 2) {
                        mode = "Discharge";
                        modeString = mode;
                        cyclePatternActive = new String[] { "D" };
                    }  else if (batteryModeInt == 3) {
                        mode = "Cycle";
                        modeString = mode;
                        cyclePatternActive = new String[] { "C", "D", "C" };
                        numOfRuns = 99;
                    }
                }
                
 
                // Stored before the availability check so a busy slot keeps its mode for the slot
                // status. It is cleared again below when the slot is free.
                this.slotModes[indexAll] = modeString; 
                      
                int currentRun = -1;
                String runInfo = null;

                // Only multi-run modes get a run postfix. The reading's cycle count and the run
                // total go into the count and total placeholders; cycle count 3 in Cycle mode
                // passes 3 and 99.
                if (numOfRuns > 1) {
                   int currentCyclecount = battery.cycleCount & 0xFF;
                   runInfo = BattmanApplication.getTextReplaced(
                           SkyRCMC3000Device.class,
                           "POSTFIX_RUN",
                           new String[] { "(%count%)", "(%total%)" },
                           new String[] { String.valueOf(currentCyclecount), String.valueOf(numOfRuns) });
                }
               
                // Byte 3 is kept as error and byte 5 as status. Status 0, 3, 4 and anything from
                // 128 up get a name; every other value leaves the status null.
                int error = data[3] & 0xFF;
                int status = data[5] & 0xFF;
                
                String status_string = null;
                if (status == 0)
                    status_string = "Standby";
                else if (status == 3)
                    status_string = "Resting";
                else if (status == 4)
                    status_string = "Finish";
                else if (status >= 128)
                    status_string = "Error";
                else
                    status_string = null;

                
                // Discharging needs status 2 together with an error byte from 1 to 4. Every other
                // reading counts as charging, so exactly one of the two capacity values below is
                // filled and the other stays -1.
                boolean isDischarging = status == 2 && (error == 1 || error == 2 || error == 3 || error ==4);
                boolean isCharging = !isDischarging;
                
                // voltage in mV, converted to V
                double voltage = ((((data[8] & 0xFF) * 0x100) + (data[9] & 0xFF)) / 1000.0);
                // battery current (charge and discharge), mA
                double current = ((data[10] & 0xFF) * 0x100) + (data[11] & 0xFF);
                // capacity charged into or discharged from the battery, mAh
                double capacityCharging = -1;
                double capacityDischarging = -1;
                // Both capacities come from bytes 12 and 13, so 0x07 0xD0 is 2000 mAh. It is
                // stored as charged or discharged capacity by the direction found above.
                if (isCharging) {
                    capacityCharging = ((data[12] & 0xFF) * 0x100) + (data[13] & 0xFF);
                }
                else if (isDischarging) {
                    capacityDischarging = ((data[12] & 0xFF) * 0x100) + (data[13] & 0xFF);
                }

                // power (mW) and energy (mWh), converted to W and Wh; read only for version > 105
                double power = -1;
                double energy = -1;
                // A version of 105 or lower leaves power and energy at -1, which skips their
                // records below. Otherwise power comes from bytes 22 and 23: 0x13 0x88 gives 5000
                // mW, shown as 5.0 W.
                if (battery.version > 105) {
                    power = ((((data[22] & 0xFF) * 0x100) + (data[23] & 0xFF))) / 1000.0;
                    energy = ((data[20] & 0xFF) * 0x100 + (data[21] & 0xFF)) / 1000.0;

                } 
                
                // temperature in tenths of a degree
                double temperature = (((data[14] & 0xFF) * 0x100) + (data[15] & 0xFF)) / 10.0;
                // The unit text comes from the device settings and is empty when none were read.
                String temperatureUnit = device != null ? device.tempUnit : "";
                // internal resistance, mOhm
                double resistance = ((data[16] & 0xFF) * 0x100) + (data[17] & 0xFF);

                // A slot that is not busy counts as available, and its mode is dropped so a free
                // slot is never saved with one.
                boolean isAvailable = !battery.isBusy();
                if (isAvailable)
                    this.slotModes[indexAll] = null;
                boolean readOnly = false;
                // The slot is read-only when the session on its battery's connection has the
                // USER_RO access level. Without a configuration or connector it stays writable.
                if (this.slotConfigurations[indexAll] != null) {
                    connector = this.slotConfigurations[indexAll].getConnector();
                    if (connector != null) {
                        dbManager = (BattManDatabaseManager) connector.getDatabaseManager();
                        readOnly = "USER_RO".equals(dbManager.getSessionAccessLevel(connector));
                    }
                }

                int loggingState = -1;
                // This block runs only while logging is on for the slot. It can dereference the
                // slot's configuration because startLogging requires one.
                if ((this.slotLogCounts[indexAll] >= 0)) {
                    String slotAlpha = slotKey;
                    // slots 9 and 10 are shown as A and B
                    if (slotKey.equals("9"))
                        slotAlpha = "A";
                    else if (slotKey.equals("10"))
                        slotAlpha = "B";
                    connector = this.slotConfigurations[indexAll].getConnector();
                    dbManager = BattmanApplication.getInstance().getDatabaseManager();
                    // The logger state is only passed on to the panel; -1 means there is no
                    // logger.
                    DeviceLogger logger = dbManager.getLogger(connector);
                    if (logger != null)
                        loggingState = logger.getState();
                    String userLogin = dbManager.getSessionUserLogin(connector);
                    String sessionId = this.slotSessionIds[indexAll];
                    int myId = this.slotConfigurations[indexAll].getInt("MYID");
                    // Elapsed time formatted as h:m:s with the panel's number format and attached
                    // to every record.
                    String timeString = SkyRCPanel.FORMAT_HHMM.format(hours) + ":"
                            + SkyRCPanel.FORMAT_HHMM.format(minutes) + ":" + SkyRCPanel.FORMAT_HHMM.format(seconds);
                    boolean stopWhenFinished = this.loggingOptionsPanel.getCheckBoxStopLog().isSelected();
                    // When stop-on-finish is set, a finished or failed reading is logged at once
                    // regardless of the interval, and logging stops after it.
                    boolean stopped = status_string != null
                            && (status_string.equals("Finish") || status_string.equals("Error"))
                            && stopWhenFinished;
                    // The device id is attached only when this device's own database connection,
                    // read through getID("2"), has the same ID as the slot's connection, read
                    // through getID("1"). Otherwise -1 is stored.
                    int currentundId = -1;
                    String currentDbName = dbManager.getDatabaseConnection(connector).getID("1");
                    if (this.database != null && this.database.getDatabaseManager()
                            .getDatabaseConnection(this.database).getID("2").equals(currentDbName))
                    		currentundId = this.deviceId;
                    
                    // Interval in seconds from the options combo box. It defaults to 1 when the
                    // selection is not a number.
                    int interval = 1;
                    try {
                        interval = Integer.parseInt((String) this.loggingOptionsPanel.getComboBoxInterval().getSelectedItem());
                    } catch (Exception ex) {
                        // ignore
                    }
                    Long millis = null;
                    if (this.lastLogTimes[indexAll] != null)
                        millis = this.lastLogTimes[indexAll].getTime() + interval * 1000L;
                    // A reading is skipped while less than the interval has passed since the
                    // slot's last log. With interval 60 and a last log at 10:00:00, the polls are
                    // skipped until 10:01:00. Interval 2, a slot never logged before and a stop
                    // reading all bypass this check.
                    if (interval != 2 && this.lastLogTimes[indexAll] != null
                            && timeStamp.getTime() < millis.longValue() && !stopped) {
                        if (this.window != null)
                            this.showNextScheduled(timeStamp, interval);
                    } else {
                        // From here the reading is logged. Its time is recorded first, and
                        // oldCount lets the status message report how many records this poll
                        // added.
                        this.lastLogTimes[indexAll] = timeStamp;
                        int oldCount = this.slotLogCounts[indexAll];
                        String charging = "I"; //Idle
                        if (isCharging)
                            charging = "C";
                        if (isDischarging)
                            charging = "D";
                        // Raw logging queues the whole packet as one extra record tagged with the
                        // slot.
                        if (this.loggingOptionsPanel.getCheckBoxRawData().isSelected()) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXRAWDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            data,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        // Each measurement becomes one record on the slot's queue and raises the
                        // slot's count. The -1 guards drop only values left at -1 above: the
                        // capacity of the other direction, and power and energy on old versions. A
                        // charging reading on a newer version therefore adds 7 records, or 8 with
                        // raw data.
                        if (voltage != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "VOLTAGE",
                                            voltage,
                                            "V",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (current != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "CURRENT",
                                            current,
                                            "mA",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (capacityCharging != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "CCAP",
                                            capacityCharging,
                                            "mAh",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (capacityDischarging != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "DCAP",
                                            capacityDischarging,
                                            "mAh",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (power != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "POWER",
                                            power,
                                            "W",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (energy != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "ENERGY",
                                            energy,
                                            "Wh",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        if (temperature != -1) {
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "TEMP",
                                            temperature,
                                            temperatureUnit,
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }

                        if (resistance != -1) {
                        	double resistanceMilliOhm = resistance;
                            dbManager.offerLastQueueElement(
                                    connector,
                                    MeasurementUtils.createDatasetMXDATA(
                                            connector,
                                            sessionId,
                                            myId,
                                            currentundId,
                                            DEVICE_NAME,
                                            slotAlpha,
                                            "IR",
                                            resistanceMilliOhm,
                                            "m\u2126",
                                            modeString,
                                            charging,
                                            status_string,
                                            timeString,
                                            null,
                                            'A',
                                            timeStamp,
                                            userLogin));
                            ++this.slotLogCounts[indexAll];
                        }
                        
                        // Reports this poll's record count and the total over all logging slots,
                        // such as 7 and 35, for five seconds.
                        if (this.window != null) {
                            String messsage = BattmanApplication.getTextReplaced(
                                    ChargeManagerSerial.class,
                                    "MSG_LOGGED",
                                    new String[] { "(%count%)", "(%total%)" },
                                    new String[] {
                                            String.valueOf(this.slotLogCounts[indexAll] - oldCount),
                                            String.valueOf(this.getTotalLogCount())
                                    });
                            this.window.getStatusBar().showTimedMessage(messsage, StatusLevel.INFO,
                                    5000);
                        }
                    }

                    // Stops only after the final reading has been queued, so the finish or error
                    // state is part of the log.
                    if (status_string != null && (status_string.equals("Finish") || status_string.equals("Error"))
                            && stopWhenFinished)
                        this.stopLogging(slotKey);
                }
                // Taken before setDeviceData. A non-empty panel whose slot is now free means the
                // battery was taken out; an empty panel whose slot is now busy means one was put
                // in.
                boolean batteryChanged = !panel.isEmpty();
                int offset = 5; 
                // Tells whether a battery record was assigned before this update; it picks the
                // known or unknown success colour.
                boolean readable = panel.hasBatteryData();
                panel.setDeviceData(hours, minutes, seconds, batteryType, modeString, status_string,
                        voltage, current, capacityCharging, capacityDischarging,
                        power, energy, temperature, temperatureUnit, resistance, isAvailable,
                        this.slotLogCounts[indexAll], isCharging, isDischarging, loggingState, readOnly, cyclePatternActive, currentRun, runInfo);
                if (batteryChanged && isAvailable) { //Battery removed
                    panel.resetBattery();
                    // Removing a battery drops its assignment and session, so the next battery
                    // starts a new session, and the button shows the slot number again.
                    this.slotConfigurations[indexAll] = null;
                    this.slotSessionIds[indexAll] = null;
                    slotLabel.setIcon(null);
                    slotLabel.setText(slotKey);
                    panel.setPanelColor("NOOP", isEvenPanel);
                } else if (!batteryChanged && !isAvailable) { //Battery inserted
                    // An inserted battery is taken over from the recognized battery only when
                    // auto-load is on, a recognized battery exists, and the window has no
                    // connector or the same one as that battery. Otherwise the slot shows a
                    // generic battery icon and waits for a manual choice.
                    JDBCConfiguration recognizedBattery = app.getRecognizedBatteryConfig();
                    boolean autoload = this.chargingOptionsPanel != null
                            && this.chargingOptionsPanel.getCheckBoxClipboard().isSelected();
                    connector = this.window.getConnector();
                    DatabaseConnector recognizedBatteryConnector = recognizedBattery != null
                            ? recognizedBattery.getConnector()
                            : null;
                    if (recognizedBattery == null || !autoload
                            || (connector != null && connector != recognizedBatteryConnector)) {
                        // A helper thread waits in 50 ms steps until the diagram is showing, then
                        // reads the button size and sets the icon on the Swing thread. The wait
                        // stays off the poll thread.
                        Runnable runnable = () -> {
                            try {
                                while (!this.diagramPanel.isShowing())
                                    Thread.sleep(50);
                            } catch (Exception ex) {
                                // ignore
                            }
                            SwingUtilities.invokeLater(() -> {
                                Dimension size = this.slotLabels[indexAll].getSize();
                                Image swingFG = CoreConstants.loadIcon(CoreConstants.ICON_BATTERY_LARGE)
                                        .getImage();
                                swingFG = BalloonTips.scaleImage(swingFG, this.scrollPane, size.width - offset,
                                        size.height - offset);
                                slotLabel.setIcon(!isAvailable ? new ImageIcon(swingFG) : null);
                                slotLabel.setText((!isAvailable) ? null : slotKey);
                                slotLabel.setToolTipText(BattmanApplication.getTextReplaced(ChargeManagerSerial.class,
                                        "TIP_IMAGE", new String[] {
                                                "(%slot%)"
                                        }, new String[] {
                                                slotKey
                                        }));
                            });
                        };
                        (new Thread(runnable)).start();
                        panel.setPanelColor("CHARGING_UNKNOWN", isEvenPanel);
                    } else {
                        // Auto-load assigns the recognized battery the same way a manual choice
                        // does. With the reset option on and the barcode scanner as its source,
                        // the global barcode is reset as well.
                        this.setSlotConfiguration(slotKey, recognizedBattery);
                        this.slotPanels[indexAll].setBatteryData(recognizedBattery);
                        if (this.chargingOptionsPanel != null
                                && this.chargingOptionsPanel.getCheckBoxReset().isSelected()
                                && app.getRecognizedBatteryKey().equals("BARCODE_SCANNER"))
                            BarcodePanel.resetGlobalBarcode(recognizedBattery);
                        panel.setPanelColor("CHARGING", isEvenPanel);
                    }
                } else if (status_string != null && status_string.equals("Finish")) { 
                    // A finished slot gets the known success colour only when a battery record is
                    // assigned.
                    panel.setPanelColor(readable ? "SUCCESS" : "SUCCESS_UNKNOWN",
                     isEvenPanel);
                } else if (status_string != null && status_string.equals("Error")) { 
                    panel.setPanelColor("ERROR", isEvenPanel);
                }

            } catch (Exception ex) {
                BattmanApplication.logException(ex);
                return;
            }
        }

    /**
     * Shows in the status bar when the next log is due. It leaves a logged message that is still
     * shown alone, then finds the earliest next log time over the logging slots. With interval 60
     * and last logs at 10:00:00 and 10:00:20, a call at 10:00:30 reports 30 seconds for slot 1. If
     * no logging slot has a last log time, nothing is shown.
     */
    private void showNextScheduled(Date currentTime, int interval) {
        if (this.window == null)
            return;
        String currentMessage = this.window.getStatusBar().getMessage();
        if (currentMessage != null && StringUtils.matches(currentMessage,
                BattmanApplication.getText(ChargeManagerSerial.class, "MSG_LOGGED_REGEX")))
            return;
        long minNext = Long.MAX_VALUE;
        String slotNumber = null;
        for (int i = 0; i < this.lastLogTimes.length; ++i) {
            Date lastLogTime = this.lastLogTimes[i];
            if (lastLogTime != null) {
                long nextTime = lastLogTime.getTime() + interval * 1000L;
                if (this.slotLogCounts[i] >= 0) {
                    minNext = Math.min(minNext, nextTime);
                    // On equal times the later slot wins, since the name is replaced whenever the
                    // new time matches the minimum.
                    if (minNext == nextTime)
                        slotNumber = SLOT_NAMES[i];
                }
            }
        }
        long secondsLeft = (minNext - currentTime.getTime()) / 1000L;
        if (minNext != Long.MAX_VALUE) {
            String messsage = BattmanApplication.getTextReplaced(
                    ChargeManagerSerial.class,
                    "MSG_SCHEDULED",
                    new String[] { "(%seconds%)", "(%slot%)" },
                    new String[] { String.valueOf(secondsLeft),
                            slotNumber });
            this.window.getStatusBar().setMessage(messsage);
        }
    }

    /**
     * Builds the options panel once: read-only device settings at the top with the refresh button
     * wired to actionPerformed, charging options in the middle and logging options below. Interval
     * choices are seconds, since updateSlotPanel multiplies them by 1000, and 60 is preselected.
     * configureUnit and storeUnit call this first because they need these panels.
     */
    @Override
    public Component getOptionsPanel() {
        if (this.optionsPanel == null) {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout(0, 2));
            this.deviceSettingsPanel = new DeviceSettingsPanelRO();
            this.deviceSettingsPanel.getButtonRefresh().addActionListener(this);
            panel.add(this.deviceSettingsPanel, BorderLayout.NORTH);
            this.chargingOptionsPanel = new ChargingOptionsPanel();
            panel.add(this.chargingOptionsPanel, BorderLayout.CENTER);
            this.loggingOptionsPanel = new LoggingOptionsPanel();
            String[] intervals = new String[] {
                    "1", "2", "10", "30", "60", "300", "600", "900"
            };
            this.loggingOptionsPanel.setIntervals(intervals, "60");
            panel.add(this.loggingOptionsPanel, BorderLayout.SOUTH);
            this.optionsPanel = panel;
        }
        return this.optionsPanel;
    }

    /**
     * Builds the diagram once: the device image as background, the slot buttons on a null layout
     * positioned by layoutSlotLabels, and a RefreshListener for component events. The slot panels
     * are created first so both views exist together, which updateSlot relies on.
     */
    @Override
    public synchronized Component getDiagramPanel() {
        if (this.diagramPanel == null) {
            ImagePanel panel = new ImagePanel();
            panel.setDoubleBuffered(true);
            panel.setLayout(null);
            ImageIcon background = (ImageIcon) ResourceCache.getInstance()
                    .request(this.url.toString());
            panel.setImage(background.getImage());
            panel.setPreferredSize(new Dimension(background.getIconWidth(), background.getIconHeight()));
            this.getSlotsPanel();
            // Buttons are created with slot numbers 1 to 4 and this as listener; actionPerformed
            // handles the slot commands "1" to "4".
            this.slotLabels = new ColorToggleButton[4];
            Font font = new Font("Tahoma", Font.BOLD, 36);
            this.slotLabels[0] = ChargeManagerSerial.createSlotButton("1", "1", this, font);
            panel.add(this.slotLabels[0]);
            this.slotLabels[1] = ChargeManagerSerial.createSlotButton("2", "2", this, font);
            panel.add(this.slotLabels[1]);
            this.slotLabels[2] = ChargeManagerSerial.createSlotButton("3", "3", this, font);
            panel.add(this.slotLabels[2]);
            this.slotLabels[3] = ChargeManagerSerial.createSlotButton("4", "4", this, font);
            panel.add(this.slotLabels[3]);
            this.diagramPanel = panel;
            panel.addComponentListener(new RefreshListener(this));
        }
        return this.diagramPanel;
    }
    
    /**
     * Places the four slot buttons over the background, using positions measured on a 1600 x 1600
     * image scaled to the shown image size. For an 800 x 800 image, slot 1 lands at x 199, y 178
     * with width 95 and height 294. Slots 2 to 4 share that y and height, use width 100 and sit at
     * x 300, 408 and 514. Exceptions, such as before the buttons exist, are ignored.
     */
    protected void layoutSlotLabels() {
        if (this.diagramPanel != null) {
            try {
                ImagePanel panel = (ImagePanel) this.diagramPanel;
                Dimension actualSize = panel.getImageSize();
                Insets insets = panel.getInsets();
                double width, height, x, y;
                // positions are given for a 1600 x 1600 background image
                width = (1600. - 1409.) * actualSize.getWidth() / 1600.;
                height = ((1022 - 433. ) * actualSize.getHeight() / 1600.);
                x = 398. * actualSize.getWidth() / 1600.;
                y = 356. * actualSize.getHeight() / 1600.;
                
                this.slotLabels[0].setBounds((int)x + insets.left, (int)y + insets.top, (int)width, (int)height);
                width = (1600 - 1399.) * actualSize.getWidth() / 1600.;
                x = 600. * actualSize.getWidth() / 1600.;
                this.slotLabels[1].setBounds((int)x + insets.left, (int)y + insets.top, (int)width, (int)height);
                x = 816. * actualSize.getWidth() / 1600.;
                
                this.slotLabels[2].setBounds((int)x + insets.left, (int)y + insets.top, (int)width, (int)height);
                x = 1029. * actualSize.getWidth() / 1600.;

                this.slotLabels[3].setBounds((int)x + insets.left, (int)y + insets.top, (int)width, (int)height);
                
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Builds the scrolling list of slot panels once: one full-width column and four rows of
     * preferred height, 2 pixels apart, with a vertical scroll bar only when needed. Each panel
     * gets its slot number and this as both listeners; the last argument alternates false and true
     * from slot 1 to 4.
     */
    @Override
    public synchronized Component getSlotsPanel() {
        if (this.scrollPane == null) {

            JPanel panel = new JPanel();
            panel.setLayout(new TableLayout(new double[][] {
                    {
                            TableLayoutConstraints.FILL
                    },
                    {
                            TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED,
                            TableLayoutConstraints.PREFERRED
                    }
            }));
            ((TableLayout) panel.getLayout()).setHGap(0);
            ((TableLayout) panel.getLayout()).setVGap(2);

            this.slotPanels = new SkyRCPanel[4];
            this.slotPanels[0] = SkyRCPanel.createPanel("1", "1", this, this, false);
            this.slotPanels[1] = SkyRCPanel.createPanel("2", "2", this, this, true);
            this.slotPanels[2] = SkyRCPanel.createPanel("3", "3", this, this, false);
            this.slotPanels[3] = SkyRCPanel.createPanel("4", "4", this, this, true);

            panel.add(this.slotPanels[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
                    TableLayoutConstraints.FULL));
            panel.add(this.slotPanels[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL,
                    TableLayoutConstraints.FULL));
            panel.add(this.slotPanels[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL,
                    TableLayoutConstraints.FULL));
            panel.add(this.slotPanels[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL,
                    TableLayoutConstraints.FULL));

            JScrollPane scrollPane = new JScrollPane(panel);
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            this.scrollPane = scrollPane;
        }
        return this.scrollPane;
    }

    /**
     * True once getProperties has found at least one descriptor property.
     */
    @Override
    public boolean hasProperties() {
        return this.deviceProperties != null && !this.deviceProperties.isEmpty();
    }

    /**
     * Mirrors invalidData into the window. On invalid data it shows an error message and, if none
     * is open, a reconnect balloon whose link calls actionPerformed. The balloon is given
     * !invalidData as its first callback and clears the field through its second. With valid data
     * and no slot logging, the status bar shows the OK message.
     */
    @Override
    public void updateConnectStatus() {
        if (this.window != null) {
            this.window.setConnectStatus(!this.invalidData);
            if (this.invalidData) {
                String message = BattmanApplication.getText(ChargeManagerSerial.class, "MSG_INVALID_DATA");
                this.window.getStatusBar().showMessage(message,
                        StatusLevel.ERROR);
                if (this.reconnectBalloon == null) {
                    LinkButton linkButton = LinkButton
                            .create(BattmanApplication.getText(MainWindowHandler.class, "LINK_RECONNECT"));
                    linkButton.addActionListener(this);
                    this.reconnectBalloon = BalloonTips.showLinkBalloon("BALLOON_RECONNECT", this.window.getLabelConnectStatus(),
                            BattmanApplication.getText(MainWindowHandler.class, "BALLOON_RECONNECT"), 3600, false,
                            (tip) -> !this.invalidData, (tip) -> this.reconnectBalloon = null,
                            linkButton);
                }
            } else if (!this.isReady())
                this.window.getStatusBar().setMessage(
                        BattmanApplication.getText(ChargeManagerSerial.class, "MSG_OK"));
        }
    }

    /**
     * Collects the distinct non-negative MYID values of the assigned batteries in slot order, so
     * slots holding 7, 7 and 3 give [7, 3].
     */
    @Override
    public int[] getSamples() {
        int[] samples = new int[] {};
        for (JDBCConfiguration config : this.slotConfigurations)
            if (config != null) {
                int set = config.getInt("MYID", -1);
                if (set >= 0 && !ArrayUtils.contains(Integer.valueOf(set), samples))
                    samples = (int[]) ArrayUtils.append(samples, Integer.valueOf(set));
            }
        return samples;
    }

    /**
     * Ready means at least one slot is logging.
     */
    @Override
    public boolean isReady() {
        for (int count : this.slotLogCounts)
            if (count >= 0)
                return true;
        return false;
    }
    
    /**
     * Offers to restore the slot assignments saved by storeUnit. It needs saved entries with both
     * a battery and a session, all four raw packets present, and a window connector. The check
     * runs only when the status built from the current slots has no battery id. The saved keys
     * must then match slot by slot and the user must confirm before each battery is loaded with
     * its old session. The saved status is cleared after that check, whatever the outcome.
     */
    private void syncSlotStatus() {
        try {
            if (this.savedSlotStatus != null && this.slotMtuData.size() == SLOT_NAMES.length && this.window != null && this.window.getConnector() != null) {
                List<SlotStatus> availabeSlotsSaved = Arrays.stream(this.savedSlotStatus).filter(e -> e != null && e.batteryId != null && e.sessionId != null).collect(Collectors.toList());
                if (!availabeSlotsSaved.isEmpty()) {
                    SlotStatus[] newStatus = RestoreBatteriesDialogs.createSlotStatusDefs(this.slotModes, this.slotConfigurations, this.slotSessionIds);
                    if (newStatus.length == SLOT_NAMES.length && this.savedSlotStatus.length == newStatus.length && Arrays.stream(newStatus).filter(e -> e != null && e.batteryId != null).collect(Collectors.toList()).isEmpty()) {
                        boolean isEqual = true;
                        for (int i = 0; i < newStatus.length; ++i) {
                            SlotStatus d1 = newStatus[i];
                            SlotStatus d2 = this.savedSlotStatus[i];
                            // Only the keys are compared, slot by slot, stopping at the first
                            // difference.
                            isEqual = ArrayUtils.isEqual(d1.key, d2.key);
                            if (!isEqual)
                                break;
                        }
                        if (isEqual && RestoreBatteriesDialogs.confirmRestore(this.savedSlotStatus)) 
                            availabeSlotsSaved.forEach(e -> {
                                SkyRCPanel panel = this.getSlotPanel(String.valueOf(e.slot));
                                if (panel != null) {
                                    JDBCConfiguration config = RestoreBatteriesDialogs.loadBatteryConfig(e.batteryId.intValue(), this.window.getConnector());
                                    if (config != null) {
                                        // The session id is set before the configuration, so later
                                        // logging continues the saved session instead of creating
                                        // a new one.
                                        this.slotSessionIds[e.slot - 1] = e.sessionId;
                                        this.setSlotConfiguration(String.valueOf(e.slot), config);
                                        panel.setBatteryData(config);
                                    }
                                }
                            });
                        this.savedSlotStatus = null;
                    }
                }
            }
        } catch (Exception ex) {
            BattmanApplication.logException(ex);
        }
    }
          
    
    /**
     * Sums the counts of logging slots only; stopped slots hold negative values and are skipped.
     */
    public int getTotalLogCount() {
        int count = 0;
        for (int i = 0; i < this.slotLogCounts.length; i++) {
            if (this.slotLogCounts[i] >= 0)
                count += this.slotLogCounts[i];
        }
        return count;
    }

    /**
     * Assigns a battery configuration to slot "1" to "4" and updates its button. A non-null
     * configuration first gets a queue added on its connection. When the battery record has a
     * usable photo, it becomes the button icon with name and connection as tooltip. Otherwise, or
     * for null, a generic battery icon is shown while the panel holds data, and the slot number
     * while it is empty.
     */
    public void setSlotConfiguration(String slotNumber, JDBCConfiguration config) {
        int indexAll = Integer.parseInt(slotNumber) - 1;
        if (config != null) {
            DatabaseConnector connector = config.getConnector();
            connector.getDatabaseManager().addQueue(connector);
        }
        this.slotConfigurations[indexAll] = config;
        SkyRCPanel panel = this.slotPanels[indexAll];
        boolean isEvenPanel = (ArrayUtils.indexOf(panel, this.slotPanels) + 1) % 2 == 0;
        if (config != null) {
            try {
                int offset = 5;
                byte[] rawImage = (byte[]) config.getObject("MYPHOTO", byte[].class);
                // The photo path ends with return, so the generic icon below is used only when no
                // photo could be shown. Decoding errors are logged and fall through to it.
                if (rawImage != null && rawImage.length >= 1) {
                    ImageIcon scaledImage = BalloonTips.createIcon(rawImage);
                    if (scaledImage != null && scaledImage.getIconWidth() != -1 && scaledImage.getIconHeight() != -1) {
                        Dimension size = this.slotLabels[indexAll].getSize();
                        Image swingFG = scaledImage.getImage();
                        swingFG = BalloonTips.scaleImage(swingFG, this.scrollPane, size.width - offset, size.height - offset);
                        this.slotLabels[indexAll].setIcon(new ImageIcon(swingFG));
                        this.slotLabels[indexAll].setText(null);
                        DatabaseConnector connector = config.getConnector();
                        String connectionName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
                        String recognizedName = (String) config.getObject("MYNAME", String.class);
                        this.slotLabels[indexAll].setToolTipText(recognizedName + " [" + connectionName + "]");
                        panel.setPanelColor("CHARGING", isEvenPanel);
                        return;
                    }
                }
            } catch (Exception ex) {
                BattmanApplication.logException(ex);
            }
        }
        int offset = 5;
        // changed is true for an empty panel. The button then shows the slot text (A or B for 9
        // and 10) and the panel the unknown colour. A panel with data shows the battery icon and
        // the charging colour.
        boolean changed = this.slotPanels[indexAll].isEmpty();
        String slotAlpha = slotNumber;
        // slots 9 and 10 are shown as A and B
        if (slotNumber.equals("9"))
            slotAlpha = "A";
        else if (slotNumber.equals("10"))
            slotAlpha = "B";
        Dimension size = this.slotLabels[indexAll].getSize();
        Image swingFG = CoreConstants.loadIcon(CoreConstants.ICON_BATTERY_LARGE).getImage();
        swingFG = BalloonTips.scaleImage(swingFG, this.scrollPane, size.width - offset, size.height - offset);
        this.slotLabels[indexAll].setIcon(!changed ? new ImageIcon(swingFG) : null);
        this.slotLabels[indexAll].setText(changed ? slotAlpha : null);
        this.slotLabels[indexAll].setToolTipText(BattmanApplication.getTextReplaced(ChargeManagerSerial.class,
                "TIP_IMAGE", new String[] { "(%slot%)" }, new String[] { slotNumber }));

        if (!changed)
            panel.setPanelColor("CHARGING", isEvenPanel);
        else
            panel.setPanelColor("CHARGING_UNKNOWN", isEvenPanel);
    }

    /**
     * Turns logging on for a slot by resetting its count to 0 and creating a session id if there
     * is none. It then registers the slot panel as producer on the battery's connection, with the
     * manager's logInsert as processor. The slot must already have a configuration. It always
     * returns true.
     */
    public boolean startLogging(String slotNumber) {
        int indexAll = Integer.parseInt(slotNumber) - 1;
        this.slotLogCounts[indexAll] = 0;
        if (this.slotSessionIds[indexAll] == null)
            this.slotSessionIds[indexAll] = UUID.randomUUID().toString();
        DatabaseConnector connector = this.slotConfigurations[indexAll].getConnector();
        BattManDatabaseManager dbManager = (BattManDatabaseManager) connector.getDatabaseManager();
        ChangelogInsertProcessor processor = dbManager::logInsert;
        dbManager.registerProducer(this.slotPanels[indexAll], connector, processor);
        return true;
    }

    /**
     * Turns logging off for a slot and returns at once if it was not logging. The count is kept
     * negated as described for slotLogCounts and the panel is unregistered as producer. When the
     * battery has an id, the prognosis runs with mode 5, and the waste analysis gets mode 0 if the
     * prognosis returned true, else 5. The status bar is cleared once no slot is logging.
     */
    public boolean stopLogging(String slotNumber) {
        int indexAll = Integer.parseInt(slotNumber) - 1;
        int count = this.slotLogCounts[indexAll];
        if (count < 0)
            return true;
        BattmanApplication.log2(Level.CONFIG, "Stopped logging for slot " + slotNumber);
        this.slotLogCounts[indexAll] = count >= 1 ? count * -1 : Integer.MIN_VALUE;
        DatabaseConnector connector = null;
        int iD = -1;
        JDBCConfiguration config = this.slotConfigurations[indexAll];
        if (config != null) {
            connector = config.getConnector();
            connector.getDatabaseManager().unregisterProducer(this.slotPanels[indexAll], connector);
            iD = config.getInt("MYID", -1);
        }
        if (this.window != null && !this.isReady())
            this.window.getStatusBar().setMessage("");
        if (connector != null && iD != -1) {
            String key2 = "CustomDialogPrognosis";
            String key3 = "CustomDialogWaste";
            Configuration config2 = BattmanApplication.getInstance().getSettings().getConfiguration();
            String[] ids = new String[] {
                    String.valueOf(iD)
            };
            boolean force = true;
            int mode = 5;
            WastePreventionCustom.analyzeNewMXDATA(ids, connector, key3, config2, force,
                    PrognosisCustom.analyzeNewMXDATA(ids, connector, key2, config2, mode, false) ? 0 : mode, false);
        }
        return true;
    }

    /**
     * Raw count for a slot: 0 or more while logging, negative when stopped.
     */
    public int getSlotLogCount(String slotNumber) {
        return this.slotLogCounts[Integer.parseInt(slotNumber) - 1];
    }

    /**
     * True only when the last poll parsed a reading for every slot.
     */
    public boolean allSlotsPresent() {
        return Arrays.stream(this.slotReadings)
        .filter(Objects::nonNull)
        .count() == this.slotReadings.length;
    }

    /**
     * Restores the option controls and the saved slot status from the unit configuration. Options
     * are read under their control names. The slot status is read under "slotstatus", prefixed
     * with deviceConfigurationKey and a colon when a key is given. A missing or unreadable status
     * is ignored, and syncSlotStatus later decides whether to offer it.
     */
    @Override
    public void configureUnit(String deviceConfigurationKey, Configuration config) {
        this.getOptionsPanel();
        ConfigurationBinder.loadCheckBox(deviceConfigurationKey, config,
                this.chargingOptionsPanel.getCheckBoxClipboard(), "checkBoxClipboard");
        ConfigurationBinder.loadCheckBox(deviceConfigurationKey, config,
                this.chargingOptionsPanel.getCheckBoxReset(), "checkBoxReset");
        ConfigurationBinder.loadCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxAutoLog(), "checkBoxAutoLog");
        ConfigurationBinder.loadCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxStopLog(), "checkBoxStopLog");
        ConfigurationBinder.loadCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxRawData(), "checkBoxRawData");
        ConfigurationBinder.loadComboBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getComboBoxInterval(), "comboBoxInterval");
        try {
            this.savedSlotStatus = (SlotStatus[]) config
                    .getObject((deviceConfigurationKey != null ? deviceConfigurationKey + ":" : "") + "slotstatus",
                            SlotStatus[].class);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Counterpart of configureUnit with the same keys, so a stored unit loads back. The saved slot
     * status is built from the current modes, configurations and session ids.
     */
    @Override
    public void storeUnit(String deviceConfigurationKey, Configuration config) {
        this.getOptionsPanel();
        ConfigurationBinder.storeCheckBox(deviceConfigurationKey, config,
                this.chargingOptionsPanel.getCheckBoxClipboard(), "checkBoxClipboard");
        ConfigurationBinder.storeCheckBox(deviceConfigurationKey, config,
                this.chargingOptionsPanel.getCheckBoxReset(), "checkBoxReset");
        ConfigurationBinder.storeCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxAutoLog(), "checkBoxAutoLog");
        ConfigurationBinder.storeCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxStopLog(), "checkBoxStopLog");
        ConfigurationBinder.storeCheckBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getCheckBoxRawData(), "checkBoxRawData");
        ConfigurationBinder.storeComboBox(deviceConfigurationKey, config,
                this.loggingOptionsPanel.getComboBoxInterval(), "comboBoxInterval");
        try {
            SlotStatus[] slotStatus = RestoreBatteriesDialogs.createSlotStatusDefs(this.slotModes, this.slotConfigurations, this.slotSessionIds);
            config.setObject(
                    (deviceConfigurationKey != null ? deviceConfigurationKey + ":" : "") + "slotstatus", slotStatus);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Handles all button actions on the Swing thread. Logging buttons toggle logging, chart
     * buttons open the session in the chart tab, slot commands "1" to "4" unassign or choose a
     * battery, refresh rereads the settings, and the link reconnects on its own thread. The
     * logging and chart branches come first, so a slot number command from those buttons is not
     * taken as a slot assignment.
     */
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        SwingUtilities.invokeLater(() -> {
            Object sourceObject = actionEvent.getSource();
            String command = actionEvent.getActionCommand();

            if (sourceObject == this.slotPanels[0].getButtonLogging()
                    || sourceObject == this.slotPanels[1].getButtonLogging()
                    || sourceObject == this.slotPanels[2].getButtonLogging()
                    || sourceObject == this.slotPanels[3].getButtonLogging()) {
                // The count is read before toggling and passed to updateLogging, so the panel gets
                // the state from before the click. This branch also expects a configuration for
                // the slot.
                int slotLogCount = this.getSlotLogCount(command);
                if (slotLogCount >= 0)
                    this.stopLogging(command);
                else
                    this.startLogging(command);
                SkyRCPanel panel = null;
                DatabaseConnector connector = this.slotConfigurations[Integer.parseInt(command) - 1].getConnector();
                BattManDatabaseManager dbManager = (BattManDatabaseManager) connector.getDatabaseManager();
                boolean readOnly = "USER_RO".equals(dbManager.getSessionAccessLevel(connector));
                DeviceLogger logger = dbManager.getLogger(connector);
                int logState = logger != null ? logger.getState() : -1;
                if (sourceObject == this.slotPanels[0].getButtonLogging())
                    panel = this.slotPanels[0];
                else if (sourceObject == this.slotPanels[1].getButtonLogging())
                    panel = this.slotPanels[1];
                else if (sourceObject == this.slotPanels[2].getButtonLogging())
                    panel = this.slotPanels[2];
                else if (sourceObject == this.slotPanels[3].getButtonLogging())
                    panel = this.slotPanels[3];

                panel.updateLogging(slotLogCount, logState, readOnly);

            } else if (sourceObject == this.slotPanels[0].getButtonCharts()
                    || sourceObject == this.slotPanels[1].getButtonCharts()
                    || sourceObject == this.slotPanels[2].getButtonCharts()
                    || sourceObject == this.slotPanels[3].getButtonCharts()) {
                int indexAll = Integer.parseInt(command) - 1;
                String sessionId = this.slotSessionIds[indexAll];
                // Charts open only when the slot has a session, which startLogging or a restore
                // sets.
                if (sessionId != null)
                    MeasurementUtils.editMeasurementDatasets(new String[] { sessionId },
                            4, null, true, "TAB_CHARTS");

            } else if (command.equals("1") || command.equals("2") || command.equals("3") || command.equals("4")) {

                int slot = Integer.parseInt(command) - 1;
                SkyRCPanel panel = this.getSlotPanel(command);
                if (panel != null) {
                    // Clicking a slot that holds a battery record stops its logging and clears its
                    // assignment and session. Clicking an empty slot opens the battery chooser,
                    // and a real choice is loaded and assigned.
                    if (panel.hasBatteryData()) {
                        this.stopLogging(command);
                        panel.resetBattery();
                        this.slotConfigurations[slot] = null;
                        this.slotSessionIds[slot] = null;
                        this.slotLabels[slot].setIcon(null);
                        this.slotLabels[slot].setText(command);
                    } else {
                        BatteryItem[] batteryItem = new BatteryItem[1];
                        batteryItem[0] = RestoreBatteriesDialogs.showCustomBatteryChooser(panel,
                                this.window.getConnector());
                        if (batteryItem[0] != null && batteryItem[0] != DeviceUtils.ITEM_NONE) {
                            JDBCConfiguration selectedConfig = RestoreBatteriesDialogs.loadBatteryConfig(((Integer) batteryItem[0].getFirst()).intValue(), ((DatabaseConnector) batteryItem[0].getSecond()));
                            if (selectedConfig != null) {
                                this.setSlotConfiguration(command, selectedConfig);
                                this.slotPanels[slot].setBatteryData(selectedConfig);
                            }
                        }

                    }
                }
            } else if (actionEvent.getSource() == this.deviceSettingsPanel.getButtonRefresh()) {
                // Rereads the settings on the Swing thread. readDeviceSettings is synchronized, so
                // this waits for any running poll batch.
                ParameterMap map = this.getLiveParameters(true);
                this.deviceSettingsPanel.setSettings(map);
            } else if (actionEvent.getSource() instanceof LinkButton) {
                // Reconnecting runs off the Swing thread, and the balloon is closed only when it
                // succeeds.
                Thread thread = new Thread(() -> {
                    if (this.window.reconnectUSBDevice()) {
                        this.reconnectBalloon.closeBalloon();
                        this.reconnectBalloon = null;
                    }
                }, "[battman] " + this.getClass().getSimpleName());
                thread.setPriority(Thread.NORM_PRIORITY);
                thread.start();
            }
        });
    }

    /**
     * Reacts to enabled-state changes of buttons, taking the slot from the button's action
     * command. Becoming enabled starts logging when auto-log is on; becoming disabled stops it.
     * Other property names and sources are ignored.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        Object sourceObject = propertyChangeEvent.getSource();
        if (!(sourceObject instanceof JButton))
            return;
        else if (propertyChangeEvent.getPropertyName().equals("enabled")) {
            if (String.valueOf(propertyChangeEvent.getNewValue()).equals("true")
                    && this.loggingOptionsPanel.getCheckBoxAutoLog().isSelected()) {
                String slotNumber = ((JButton) sourceObject).getActionCommand();
                BattmanApplication.log2(Level.CONFIG, "Started automatic logging for slot " + slotNumber);
                this.startLogging(slotNumber);
            } else if (String.valueOf(propertyChangeEvent.getNewValue()).equals("false")) {
                String slotNumber = ((JButton) sourceObject).getActionCommand();
                this.stopLogging(slotNumber);
            }
        }
    }

    /**
     * Maps a slot command to its panel; any other text gives null.
     */
    private SkyRCPanel getSlotPanel(String command) {
        switch (command) {
            case "1": return this.slotPanels[0];
            case "2": return this.slotPanels[1];
            case "3": return this.slotPanels[2];
            case "4": return this.slotPanels[3];
        }
        return null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
