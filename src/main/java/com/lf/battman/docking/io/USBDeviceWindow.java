/*
 * Provides a dockable Swing panel that ties one system USB device handle to a database device
 * record and to a driver object built from a chosen device type, then shows that driver's
 * settings, figure and live-data panels. The static createNewWindow builds and docks the window,
 * restores its saved settings, attaches the database connector and the system USB device, then
 * reselects the saved device ID. Changes in the device and type combo boxes reach actionPerformed,
 * which defers its work to the Swing event queue and builds the driver in a BackgroundWorker,
 * laying out the driver's panels when that finishes. The field usbDevice holds the current driver
 * and is null when no type is selected. Static helpers scan every open window of this class
 * through the main docking manager to report used devices, used batteries and active logging.
 */
package com.lf.battman.docking.io;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceBase;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.device.Measurable;
import com.lf.battman.docking.io.other.USBParamsPanelRO;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.gui.ActionDelegate;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ProgressHandle;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.WindowAction;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.panel.CollapsiblePanel;
import com.lf.commons.gui.panel.CollapsiblePanelListener;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.usb.UsbDevice;

import lombok.SneakyThrows;

/**
 * Implements the docking, action-delegate, collapsible-panel, configurable-unit and
 * action-listener contracts itself, so the docking manager, the configuration store and its own
 * header controls all call back into this one instance.
 */
public class USBDeviceWindow extends JPanel 
				implements DockingWindow, ActionDelegate
                		   ,CollapsiblePanelListener 
                		   ,ConfigurableUnit 
                		   ,ActionListener
				{
	/**
	 * Holds every docking setting; nearly all DockingWindow getters and setters below read or
	 * write its fields. Its dockingManager is set by windowAdded and cleared by windowRemoved, and
	 * actionPerformed ignores events while it is null.
	 */
	protected WindowParamDef windowParams=null;
	/**
	 * The system-level USB handle given to the driver through bindUsbDevice; windowRemoved and
	 * reconnectUSBDevice release it together with uniqueId through DeviceDescriptorUtils.
	 */
	protected UsbDevice systemUsbDevice = null;
	/**
	 * Key used to look the system device up again, to match windows in findWindow, to find the
	 * main-menu check item, and as the docking title when the record has no name.
	 */
	protected String uniqueId = null;
	/**
	 * The current driver, replaced only in the type branch of actionPerformed; it is null after
	 * construction and whenever no type, or the type at index 0, is selected.
	 */
	protected DeviceBase usbDevice = null;
	/**
	 * Device record ID written by setSelectedDevice, -1 meaning none; storeUnit persists it under
	 * configID plus ":dvid".
	 */
	protected int dvid = -1;
	/**
	 * The driver settings panel last added to panelOptions, kept so resetLayout can remove it
	 * again.
	 */
	protected Component compOptions = null;
	/**
	 * Set by configureUnit; the refresh button stores the driver's settings under this ID and
	 * config, and the background worker configures a new driver under this ID.
	 */
	protected String configID = null;
	protected Configuration config = null;
	/**
	 * Last device-combo item the device branch handled; an event carrying the same object returns
	 * early, so repeated events do not rebind the driver.
	 */
	protected Object previousDeviceSelection = null;
	/**
	 * Created in the constructor and placed on this window's status bar; setConnectStatus switches
	 * its icon and tooltip.
	 */
	protected JLabel labelConnectStatus = null;
	/**
	 * Source of the device list; set only through setConnector, which rejects null.
	 * setSelectedDevice does nothing while it is null.
	 */
	protected DatabaseConnector connector = null;
		
	/**
	 * Constructor
	 */
	@Translations(entries={
			@I18nEntryAnnotation(key="TOOLTIP", text="Displays the data received from a device"),
			@I18nEntryAnnotation(key="BORDER_TITLE_MAIN", text="USB [%device%]"),
			@I18nEntryAnnotation(key="UNKNOWN", text="Unknown Device"),
			@I18nEntryAnnotation(key="DEV_RELOADED", text="Devices have been reloaded from the database"),
			@I18nEntryAnnotation(key="SETTING_DEVICE", text="Configuring %type%..."),
			@I18nEntryAnnotation(key="DEVICE_READY", text="Device ready"),
			@I18nEntryAnnotation(key="DEVICE_ERROR", text="Device error, check setup and retry"),
			@I18nEntryAnnotation(key="DEVICE_ALREADY_USED", text="Device %device% already in use"),
			@I18nEntryAnnotation(key="CONNECTED", text="Data connection OK, receiving data from device"),
			@I18nEntryAnnotation(key="DISCONNECTED", text="This device is not connected"),
			@I18nEntryAnnotation(key="TAB_TITLE_DEVICE", text="Device"),
			@I18nEntryAnnotation(key="TAB_TITLE_SETTINGS", text="Settings"),
			@I18nEntryAnnotation(key="BORDER_FIGURE", text="Figure"),
			@I18nEntryAnnotation(key="BORDER_LIVEDATA", text="Live Data")
			})
	public USBDeviceWindow() {
		// initComponents must run first because every later step in the constructor uses the
		// components it creates.
		super();
		
		//Call a generated method to initialize the form.
		initComponents();
		
		//If the component is used in a design mode, don't execute further.
		if ( Beans.isDesignTime() ) {
			return;
		}

		//We have to set texts because of NetBeans
		BattmanApplication.countTexts(this, USBDeviceWindow.class);
		
		// Indices 0 and 1 are the Device and Settings tabs in the order initComponents adds them;
		// reordering those addTab calls would put these titles on the wrong tabs.
		tabbedPane.setTitleAt(0, BattmanApplication.getText(this.getClass(), "TAB_TITLE_DEVICE"));
		tabbedPane.setTitleAt(1, BattmanApplication.getText(this.getClass(), "TAB_TITLE_SETTINGS"));
		
		collapsiblePanelFigure.setTitle(BattmanApplication.getText(this.getClass(), "BORDER_FIGURE"));
		collapsiblePanelLiveData.setTitle(BattmanApplication.getText(this.getClass(), "BORDER_LIVEDATA"));

		//Initialize the docking window parameters
		windowParams = new WindowParamDef();
		// Starts empty; getDeviceName fills it with the record name, or uniqueId when the record
		// has no name.
		windowParams.title = "";
		windowParams.tooltip = BattmanApplication.getText(USBDeviceWindow.class, "TOOLTIP");
		windowParams.icon = CoreConstants.ICON_MDA;
		// Defaults only; createNewWindow sets 350 for both before the saved settings are restored.
		windowParams.width = 400;
		windowParams.height = 400;
		windowParams.mode = 1;
		windowParams.automatic = true;
		windowParams.growing = false;
		windowParams.buttonVisible = true;
		windowParams.buttonPressed = false;
		windowParams.windowMode = false;
		windowParams.windowVisible = false;
		windowParams.windowLocationX = -1;
		windowParams.windowLocationY = -1;
		windowParams.windowWidth = -1;
		windowParams.windowHeight = -1;
		windowParams.windowState = -1;
		// Stays null until windowAdded, which keeps actionPerformed and the Hide Window action
		// inactive until then.
		windowParams.dockingManager = null;
		// These names must match the strings looked up in startControl and compared in
		// processAction exactly.
		windowParams.supportedActions = new String[] {
				"Hide Window",
				"Help",
		};
		windowParams.actions = null;
		// Default ID is the simple class name; createNewWindow replaces it with an ID built from
		// the database connection and uniqueId, so each window has its own ID.
		windowParams.windowID = USBDeviceWindow.class.getSimpleName();
		
		//Listen to the collapsible panels
		collapsiblePanelFigure.addPanelListener((CollapsiblePanelListener)this);
		// Both panels report expand and collapse back to panelExpanded, which recomputes the row
		// heights of the Device tab.
		collapsiblePanelLiveData.addPanelListener((CollapsiblePanelListener)this);
		
		//Setup the header's component data
		DeviceUtils.populateWithTypes(comboBoxType, null, false, false, true, false);
		// Starting with no type selected means no driver exists until a type is chosen directly or
		// through a device record.
		comboBoxType.setSelectedIndex(-1);
		
		//Setup the header's listeners
		comboBoxDevice.addActionListener(this);
		buttonRefresh_I18N.addActionListener(this);
		buttonReset_I18N.addActionListener(this);

		// The type listener is registered after the setSelectedIndex(-1) above, so that initial
		// reset never reaches actionPerformed.
		comboBoxType.addActionListener(this);
		
		//Initialize the device configuration panel
		usbParamsPanel.setParams(new Properties());
		
		//Detach the progress bar from its parent and resize it
		ProgressHandle progress = statusBar.getProgressHandle();
		progress.setMaximum(100);
		// The bar is taken out of its parent and given a 50x20 preferred size; the type branch of
		// actionPerformed still toggles its indeterminate mode through this handle.
		progress.getProgressBar().getParent().remove(progress.getProgressBar());
		progress.getProgressBar().setPreferredSize(new Dimension(50,20));
		
		//Add the connection status label to the status bar
		labelConnectStatus = new JLabel();
		// Null shows the neutral icon with no tooltip until a caller reports a connection state.
		setConnectStatus(null);
		statusBar.addComponent(labelConnectStatus);
		statusBar.setMessage(" ");
		
		//Stop the device when the cancel action of the main status bar is triggered
		BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().setCancelAction(() -> {
			// The lambda reads usbDevice when cancel fires, not when it is registered, so it stops
			// whichever driver is current at that moment; any exception from stop is logged
			// instead of propagating.
			if(usbDevice != null) {
				try {
					usbDevice.stop();
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
			}
		});
	}
	
	@Override
	@SneakyThrows
	protected void finalize() {
		super.finalize();
	}
    
	/**
	 * Return a list of all batteries which are used by the opened USB device windows
	 * @return A list of battery IDs
	 */
	public static int[] getAllUsedBatteries() {
		// Grows one ID at a time and skips IDs already present, so each battery appears once:
		// windows whose drivers report samples {3,5} and {5,7} give {3,5,7}.
		int[] batids = new int[0];
		MainWindow mainFrame;
		DockingManager dockingManager;
		
		// Any failure, including no main window yet, is swallowed and whatever IDs were collected
		// up to that point are returned.
		try {
			mainFrame = BattmanApplication.getInstance().getMainWindow();
			dockingManager = mainFrame.getDockingManager();

			DockingWindow[] windows = dockingManager.findWindows(USBDeviceWindow.class);
			for(DockingWindow window: windows){
				DeviceBase usbDevice = ((USBDeviceWindow)window).getUSBDevice();
				
				// Only drivers implementing Measurable contribute; instanceof is also false for a
				// window with no driver.
				if((usbDevice instanceof Measurable)){
					Measurable measurable = (Measurable)usbDevice;
					
					for(int batid2: measurable.getSamples()){
						if(!ArrayUtils.contains(batid2, batids)){
							batids = (int[])ArrayUtils.append(batids, batid2);
						}
					}
				}
			}
		} catch(Throwable ignored) {
		}

		return batids;
	}

	/**
	 * Return a list of all devices which are used by the opened USB device windows
	 * @return A list of device IDs
	 */
	public static int[] getAllUsedDevices(int exceptSerialDevid) {
		MainWindow mainFrame;
		DockingManager dockingManager;
		USBDeviceWindow serialWindow;
		// An exceptSerialDevid of -1 excludes nothing; any other value drops that ID. Windows with
		// device IDs 2, 4 and 2 and exceptSerialDevid 4 give {2}.
		int[] dvids = new int[0];
		int dvid;
		
		// Failures are swallowed and the IDs collected so far are returned.
		try {		
			mainFrame = BattmanApplication.getInstance().getMainWindow();
			dockingManager = mainFrame.getDockingManager();

			DockingWindow[] windows = dockingManager.findWindows(USBDeviceWindow.class);
			for(DockingWindow window: windows){
				serialWindow = (USBDeviceWindow)window;
					
				DeviceBase usbDevice = serialWindow.getUSBDevice(); 
				if(usbDevice != null){
					dvid = usbDevice.getDeviceId();
					if((exceptSerialDevid == -1) || (dvid != exceptSerialDevid)){
						// A device ID of -1 is never added, and an ID already in the result is
						// added only once.
						if((dvid != -1) && (!ArrayUtils.contains(dvid, dvids))){
							dvids = (int[])ArrayUtils.append(dvids, dvid);
						}
					}
				}
			}
		} catch(Throwable ignored) {
		}
		
		return dvids;
	}
	
	/**
	 * Returns true as soon as one open window's driver is Measurable and reports ready; false when
	 * none does or when the lookup throws.
	 */
	public static boolean isAnyLoggingActive() {
		MainWindow mainFrame;
		DockingManager dockingManager;
		
		try {
			mainFrame = BattmanApplication.getInstance().getMainWindow();
			dockingManager = mainFrame.getDockingManager();
			
			DockingWindow[] windows = dockingManager.findWindows(USBDeviceWindow.class);
			for(DockingWindow window: windows){
				USBDeviceWindow serialTRMWindow = (USBDeviceWindow)window;
				DeviceBase usbDevice = serialTRMWindow.getUSBDevice();
				
				if((usbDevice instanceof Measurable)){
					Measurable commonData = (Measurable)usbDevice;
					if(commonData.isReady()){
						return true;
					}
				}
			}
			
		} catch(Throwable ignored) {
		}
		
		return false;
	}
	
	/**
	 * Same test as isAnyLoggingActive, limited to this window's driver.
	 */
	public boolean isLoggingActive() {
		try {
			DeviceBase usbDevice = this.getUSBDevice();
			
			if((usbDevice instanceof Measurable)){
				Measurable commonData = (Measurable)usbDevice;
				if(commonData.isReady()){
					return true;
				}
			}

		} catch(Throwable ignored) {
		}
		
		return false;
	}
	
	/**
	 * Stores the handle and ID before updateTitles, which may use uniqueId as the title. An
	 * existing driver is rebound at once; otherwise the handle waits until the type branch of
	 * actionPerformed creates a driver and binds it. setEnabledDevice(true) then disables both
	 * combo boxes and the reset button, leaving only refresh enabled.
	 */
	public void setSystemUsbDevice(final UsbDevice systemUsbDevice, String uniqueId) {
		this.systemUsbDevice = systemUsbDevice;
		this.uniqueId = uniqueId;
		
		//Try to show a more user-friendly name for the port
		updateTitles();

		if(this.usbDevice != null) {
			boolean success = this.usbDevice.bindUsbDevice(this.systemUsbDevice);
			// The result of bindUsbDevice is only logged here; no status message is shown for a
			// failed bind.
			BattmanApplication.log2(Level.INFO, "New USB device has been set for window " + uniqueId + " (success=" + success + ")");
		}
		
		setEnabledDevice(true);
	}
	
	public UsbDevice getSystemUsbDevice() {
		return systemUsbDevice;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	
	public DeviceBase getUSBDevice() {
		return usbDevice;
	}
	
	/**
	 * Rebuilds the titled border of the main panel from getDeviceName, which also updates the
	 * docking title and button. Any failure is swallowed and the old border stays.
	 */
	private void updateTitles() {
		try {
			String deviceName = getDeviceName();

			String title = BattmanApplication.getTextReplaced(USBDeviceWindow.class, "BORDER_TITLE_MAIN", 
					new String[] { "(%device%)" }, 
					new String[] { deviceName });
			panelMainTitled.setBorder(new TitledBorder(title));
		} catch(Throwable ignored) {
		}
	}

	/**
	 * Reads DVNAME from the selected record. The docking title takes that name, or uniqueId when
	 * the name is empty, while the returned value falls back to the UNKNOWN text when the name is
	 * blank. A name of three spaces therefore becomes the title, yet "Unknown Device" is returned.
	 */
	public String getDeviceName() {
		String deviceName = "";
		Object selected = comboBoxDevice.getSelectedItem();
		JDBCConfiguration properties = selected != null ? (JDBCConfiguration) ((BatteryItem)selected).getValue() : null;

		if(properties != null){
			deviceName = (String)properties.getObject("DVNAME", String.class, "");
		}
		if(!deviceName.isEmpty()){
			windowParams.title = deviceName;
		} else {
			windowParams.title = uniqueId;
		}
		// The docking manager is null before windowAdded, so during createNewWindow's setup only
		// the title field changes and the button update is skipped.
		DockingManager dockingManager = this.getDockingManager();
		if(dockingManager != null){
			dockingManager.updateButton(this);
		}
		if(deviceName.trim().isEmpty()){
			deviceName = BattmanApplication.getText(USBDeviceWindow.class, "UNKNOWN");
		}
		return deviceName;
	}

	@Override
	public String getID() {
		return windowParams.windowID;
	}

	@Override
	public void setID(String newWindowID) {
		windowParams.windowID = newWindowID;
	}

	@Override
	public String getTitle() {
		return windowParams.title;
	}

	@Override
	public String getToolTip() {
		return windowParams.tooltip;
	}

	/**
	 * A driver icon chosen by its kind key comes first; with no driver, or when Device.getIcon
	 * gives null, the default icon from windowParams is loaded through the resource cache.
	 */
	@Override
	public ImageIcon getIcon() {
		ImageIcon icon;
		
		//Custom icon set based on the device?
		if(usbDevice != null) {
			icon = Device.getIcon(usbDevice.getKindKey());
			if(icon != null) {
				return icon;
			}
		}

		//Default icon
		icon = (ImageIcon)ResourceCache.getInstance().request(windowParams.icon.toString());

		return icon;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public int getPreferredWidth() {
		return windowParams.width;
	}

	@Override
	public void setPreferredWidth(int preferredWidth) {
		windowParams.width = preferredWidth;
	}

	@Override
	public int getPreferredHeight() {
		return windowParams.height;
	}

	@Override
	public void setPreferredHeight(int preferredHeight) {
		windowParams.height = preferredHeight;
	}

	@Override
	public int getMode() {
		return windowParams.mode;
	}

	@Override
	public void setMode(int newWindowMode) {
		windowParams.mode = newWindowMode;
	}

	@Override
	public boolean isAutomatic() {
		return windowParams.automatic;
	}

	@Override
	public void setAutomatic(boolean newAutomatic) {
		windowParams.automatic = newAutomatic;
	}

	@Override
	public boolean isGrowing() {
		return windowParams.growing;
	}

	@Override
	public void setGrowing(boolean grow) {
		windowParams.growing = grow;
	}

	@Override
	public boolean isButtonVisible() {
		return windowParams.buttonVisible;
	}

	@Override
	public void setButtonVisible(boolean visible) {
		windowParams.buttonVisible = visible;
	}

	@Override
	public boolean isButtonPressed() {
		return windowParams.buttonPressed;
	}

	@Override
	public void setButtonPressed(boolean pressed) {
		windowParams.buttonPressed = pressed;
	}

	@Override
	public boolean isWindowMode() {
		return windowParams.windowMode;
	}

	@Override
	public void setWindowMode(boolean windowMode) {
		windowParams.windowMode = windowMode;
	}

	@Override
	public boolean isWindowVisible() {
		return windowParams.windowVisible;
	}

	@Override
	public void setWindowVisible(boolean visible) {
		windowParams.windowVisible = visible;
	}

	@Override
	public int getWindowLocationX() {
		return windowParams.windowLocationX;
	}

	@Override
	public void setWindowLocationX(int windowLocationX) {
		windowParams.windowLocationX = windowLocationX;
	}

	@Override
	public int getWindowLocationY() {
		return windowParams.windowLocationY;
	}

	@Override
	public void setWindowLocationY(int windowLocationY) {
		windowParams.windowLocationY = windowLocationY;
	}

	@Override
	public int getWindowWidth() {
		return windowParams.windowWidth;
	}

	@Override
	public void setWindowWidth(int windowWidth) {
		windowParams.windowWidth = windowWidth;
	}

	@Override
	public int getWindowHeight() {
		return windowParams.windowHeight;
	}

	@Override
	public void setWindowHeight(int windowHeight) {
		windowParams.windowHeight = windowHeight;
	}

	@Override
	public int getWindowState() {
		return windowParams.windowState;
	}

	@Override
	public void setWindowState(int windowState) {
		windowParams.windowState = windowState;
	}

	/**
	 * Storing the manager here turns on getDockingManager, getWindowLocation, the Hide Window
	 * action and event handling in actionPerformed.
	 */
	@Override
	public void windowAdded(DockingManager dockingManager, int dockingRegion) {
		windowParams.dockingManager = dockingManager;
	}

	/**
	 * The manager is cleared first, so actionPerformed tasks still queued find it null and return.
	 * The system device and its ID are then released; a failure is logged, not rethrown.
	 */
	@Override
	public void windowRemoved(DockingManager dockingManager, int oldDockingRegion) {
		windowParams.dockingManager = null;

		try {
			if(systemUsbDevice != null){
				DeviceDescriptorUtils deviceIDUtils;

				deviceIDUtils = DeviceDescriptorUtils.getInstance();
				deviceIDUtils.releaseDevice(systemUsbDevice);
				deviceIDUtils.releaseId(uniqueId);
			}
		} catch(Exception e) {
			BattmanApplication.logException(e);
		}
	}

	@Override
	public void windowClosed(int oldDockingRegion) {
		// Unchecks the main-menu entry found by the "menuDevices_USB:" prefix and uniqueId;
		// windowIsShowing checks it again.
		MainWindow mainFrame = BattmanApplication.getInstance().getMainWindow();
		
		JCheckBoxMenuItem menuItem = mainFrame.findDeviceMenuItem("menuDevices_USB:", uniqueId);
		if(menuItem != null){
			menuItem.setSelected(false);
		}
	}

	@Override
	public void windowBecomesShown(int oldDockingRegion) {
	}

	@Override
	public void windowBecomesHidden(int oldDockingRegion) {
	}

	@Override
	public void windowIsShowing(int dockingRegion) {
		MainWindow mainFrame = BattmanApplication.getInstance().getMainWindow();

		// Focus in the first combo box to enable keyboard shortcuts
		comboBoxDevice.requestFocus(true);

		// Row heights are recomputed from the panel sizes at the moment the window is shown, with
		// each panel counted as visible only if it currently has content.
		adjustLayout(collapsiblePanelFigure.getContent() != null, collapsiblePanelLiveData.getContent() != null);
		
		// Marks the matching main-menu entry as checked while the window shows; windowClosed
		// clears it.
		JCheckBoxMenuItem menuItem = mainFrame.findDeviceMenuItem("menuDevices_USB:", uniqueId);
		if(menuItem != null){
			menuItem.setSelected(true);
		}
	}

	@Override
	public void windowIsHiding(int dockingRegion) {
	}

	@Override
	public void windowIsActive(int dockingRegion) {
	}

	@Override
	public void windowIsInactive(int dockingRegion) {
	}

	@Override
	public DockingManager getDockingManager() {
		// Null outside the span between windowAdded and windowRemoved.
		return windowParams.dockingManager;
	}

	@Override
	public void refresh() {
	}

	@Override
	public ActionDelegate getActionDelegate() {
		return this;
	}

	@Override
	public int getWindowLocation() {
		// Returns -1 while the window is not attached to a docking manager.
		if(windowParams.dockingManager != null){
			return windowParams.dockingManager.getWindowLocation(this);
		}
		return -1;
	}
	
	@Override
	public String[] getSupportedActions() {
		return windowParams.supportedActions;
	}

	@Override
	public void startControl(WindowAction[] actions) {
		WindowAction action;
		
		// The actions array is kept for later use; a null array only clears it, and otherwise each
		// of the two supported actions is enabled when present.
		windowParams.actions = actions;
		if(windowParams.actions == null) {
			return;
		}

		action = WindowAction.find(actions, "Hide Window");
		if(action != null) {
			action.setEnabled(true);
		}
		
		action = WindowAction.find(actions, "Help");
		if(action != null) {
			action.setEnabled(true);
		}
	}

	@Override
	public void stopControl() {
		windowParams.actions = null;
	}

	@Override
	public void processAction(WindowAction action) {
		// Dispatches by action name; Hide Window does nothing without a docking manager, and Help
		// opens the help ID held in the core value BATTMAN_HELP_ID_DEVICE_WINDOW.
		if(action.getName().equals("Hide Window")){
			if(windowParams.dockingManager != null){
				windowParams.dockingManager.hideWindow(this);
			}
		} else if(action.getName().equals("Help")){
			ArrayUtils.openHelp(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
		}
	}

	@Override
	public void configureUnit(String configID, Configuration config) {		
		// configID and config are kept for the refresh button and for storeUnit callers.
		// createNewWindow reads the saved device ID from config after restoring settings; if
		// config is still null there, the resulting exception is logged and no device is selected.
		this.configID = configID;
		this.config = config;

		//Restore the basic docking window params
		DockingUtils.configure(configID, config, this);

		//Restore the basic panel params
		ConfigurationBinder.restore(configID, config, tabbedPane, "tabbedPane");
		ConfigurationBinder.restore(configID, config, collapsiblePanelFigure, "collapsiblePanelFigure");
		ConfigurationBinder.restore(configID, config, collapsiblePanelLiveData, "collapsiblePanelLiveData");

		// Any existing driver is detached from its database record, and type selection is
		// disabled, before the driver restores its own settings from the same configuration.
		if((usbDevice != null)){
			usbDevice.bindToDatabase(-1, null);
		}
		comboBoxType.setEnabled(false);
		// Follows the type combo's enabled state, which was just set to false, so reset is
		// disabled too.
		buttonReset_I18N.setEnabled(comboBoxType.isEnabled());
		if(usbDevice != null){
			usbDevice.configureUnit(configID, config);			
		}
	}

	@Override
	public void storeUnit(String configID, Configuration config) {
		//Store the basic docking window params
		DockingUtils.store(configID, config, this);
		
		//Store the basic panel params
		ConfigurationBinder.store(configID, config, tabbedPane, "tabbedPane");
		ConfigurationBinder.store(configID, config, collapsiblePanelFigure, "collapsiblePanelFigure");
		ConfigurationBinder.store(configID, config, collapsiblePanelLiveData, "collapsiblePanelLiveData");
		// createNewWindow reads this value back with -1 as the default, using its window ID plus
		// ":dvid" as the key.
		config.setInt(configID + ":dvid", dvid);
		
		if(usbDevice != null){
			usbDevice.storeUnit(configID, config);			
		}
	}
	
	@Override
	public void unitRegistered(UnitRegistry component, String configID){
	}
	
	@Override
	public void unitUnregistered(UnitRegistry component, String configID) {
	}

	public static USBDeviceWindow[] findWindows(DockingManager dockingManager) {
		// Copies each window of this class into a typed array, one append per window; the result
		// is empty when none are docked.
		USBDeviceWindow[] serialDeviceWindows = new USBDeviceWindow[0];
		DockingWindow[] windows;
		
		windows = dockingManager.findWindows(USBDeviceWindow.class);
		if(windows.length>=1){
			for(DockingWindow existingWindow: windows){
				serialDeviceWindows = (USBDeviceWindow[])ArrayUtils.append(serialDeviceWindows, (USBDeviceWindow)existingWindow);
			}
		}
		
		return serialDeviceWindows;
	}
	
	/**
	 * Returns the first window whose uniqueId equals serialPortId, optionally only among visible
	 * windows. Windows with a null uniqueId are skipped, and a null serialPortId matches nothing,
	 * so both cases return null.
	 */
	public static USBDeviceWindow findWindow(DockingManager dockingManager, String serialPortId, boolean visibleOnly) {
		USBDeviceWindow serialTRMWindow;
		DockingWindow[] windows;
		String windowSerialPortId;
		
		windows = dockingManager.findWindows(USBDeviceWindow.class);
		if(windows.length>=1){
			for(DockingWindow existingWindow: windows){
				serialTRMWindow = (USBDeviceWindow)existingWindow;
				
				if((!visibleOnly) || (dockingManager.isWindowVisible(serialTRMWindow))){
					windowSerialPortId = serialTRMWindow.getUniqueId();
					if((windowSerialPortId != null) && (windowSerialPortId.equals(serialPortId))){
						return serialTRMWindow;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Clears the content of any panel reported as not visible, then rewrites both rows of the
	 * Device tab. The figure row gets the header height plus the content height when expanded,
	 * TableLayout.PREFERRED (-2) when collapsed, and 0 when not visible. The live-data row is
	 * TableLayout.FILL (-1) or 0.
	 */
	final void adjustLayout(boolean isFigureVisible, boolean isLiveDataVisible) {
		if(!isFigureVisible){
			collapsiblePanelFigure.setContent((Component)null);
		}
		if(!isLiveDataVisible){
			collapsiblePanelLiveData.setContent((Component)null);
		}

		boolean figureExpanded = collapsiblePanelFigure.isExpanded();
		BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": figurevisible=" + isFigureVisible + ", livedatavisible=" + isLiveDataVisible + ", figureexpanded=" + figureExpanded);

		Dimension dim = collapsiblePanelFigure.getSize();
		Component component = collapsiblePanelFigure.getContent();
		Dimension mapDim = component != null ? component.getPreferredSize() : null;
		if(mapDim != null){
			// The content's preferred size is rescaled by BalloonTips.scaleToWidth to the panel's
			// current width before its height is used.
			mapDim = BalloonTips.scaleToWidth(mapDim.width, mapDim.height, dim.width);
		}
		
		double collapsiblePanelHeight = collapsiblePanelFigure.getHeader().getSize().getHeight(); 
		// With no figure content, the expanded height falls back to the panel's current width
		// instead of a content height.
		double mapHeight = mapDim != null ? collapsiblePanelHeight + mapDim.height : dim.getWidth();
		
		((TableLayout)tabDevice.getLayout()).setRow(new double[] {isFigureVisible ? figureExpanded ? mapHeight : -2 : 0
			    														 				  ,isLiveDataVisible ? -1 : 0});
		// The container is laid out and repainted at once, so the new row sizes show without a
		// later revalidation.
		tabDevice.getLayout().layoutContainer(tabDevice);
		tabDevice.repaint();
		
		Frame frame = DialogUtils.getFrameParent(this);
		if(frame != null){
			// Setting the preferred size to the current size before pack makes the frame keep its
			// size; pack alone would resize it to the children's preferred sizes.
			frame.setPreferredSize(frame.getSize());
			frame.pack();
			frame.repaint();
		}		
	}
	
	/**
	 * Empties the parameter form, removes the driver settings panel and clears both collapsible
	 * panels; b also collapses them. Ending with adjustLayout(false, false) sets both rows to 0.
	 */
	final void resetLayout(boolean b) {
		usbParamsPanel.setParams(new Properties());
		
		if(compOptions != null) {
			panelOptions.remove(compOptions);
		}
		
		//Close the collapsible figures
		collapsiblePanelFigure.setContent((Component)null);
		if(b){
			collapsiblePanelFigure.collapse();
		}
		collapsiblePanelLiveData.setContent((Component)null);
		if(b){
			collapsiblePanelLiveData.collapse();			
		}
		
		//And adjust the tab device layout for resizing
		adjustLayout(false, false);
	}
	
	/**
	 * Both combo boxes and the reset button are disabled whatever b is; only the refresh button
	 * follows b, and updateButtons runs only when b is true.
	 */
	private void setEnabledDevice(boolean b){
		comboBoxDevice.setEnabled(false);
		buttonRefresh_I18N.setEnabled(b);
		comboBoxType.setEnabled(false);
		buttonReset_I18N.setEnabled(false);
		if(b) {
			updateButtons();
		}
	}
	
	/**
	 * Has no body in this class; setEnabledDevice and the device branch of actionPerformed call it
	 * after changes.
	 */
	public void updateButtons() { 
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Three states: null shows the neutral balloon icon and removes the tooltip, while true and
	 * false show the connected and disconnected icons from SerialPortWindow with the matching
	 * texts.
	 */
	public void setConnectStatus(Boolean connected) {
		if(connected == null) {
			URL url = BalloonTips.ICON_NONE;
			ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(icon);
			labelConnectStatus.setToolTipText(null);
		} else if(connected) {
			URL url = SerialPortWindow.ICON_CONNECTED;
			ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(icon);
			labelConnectStatus.setToolTipText(BattmanApplication.getText(USBDeviceWindow.class, "CONNECTED"));
		} else {
			URL url = SerialPortWindow.ICON_DISCONNECTED;
			ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(icon);
			labelConnectStatus.setToolTipText(BattmanApplication.getText(USBDeviceWindow.class, "DISCONNECTED"));
		}
	}

	/**
	 * This static helper method creates and adds a new USB device docking window 
	 * based on the last configuration of the window and the current settings 
	 * (e.g. docking mode and docking location).
	 * @return The newly created USB device docking window
	 */
	public static USBDeviceWindow createNewWindow(DatabaseConnector connector, UsbDevice systemUsbDevice, String uniqueId) {
		USBDeviceWindow serialDeviceWindow;
		String windowSerialPortId;
		String configID;
		final BattmanApplication application = BattmanApplication.getInstance();
		final MainWindow mainFrame = application.getMainWindow();
		final ApplicationSettings appSettings = application.getSettings();
		int dockingRegion;
		
		// This configID is the database connection's ID and only forms part of the window ID; the
		// field configID is set separately through configureUnit.
		configID = application.getDatabaseManager().getDatabaseConnection(connector).getID(null);
		// Joins the three parts with underscores, so connection ID "db1" and unique ID "dev7" give
		// "USBDeviceWindow_db1_dev7".
		windowSerialPortId = StringUtils.join(new String[] { "USBDeviceWindow"
		                                                 ,configID
		                                                 ,uniqueId}, "_");
		
		//Create the docking window and set the desired operational modes
		serialDeviceWindow = new USBDeviceWindow();
		serialDeviceWindow.setMode(1);
		serialDeviceWindow.setAutomatic(true);
		serialDeviceWindow.setPreferredWidth(350);
		serialDeviceWindow.setPreferredHeight(350);
		serialDeviceWindow.setButtonVisible(true);
		serialDeviceWindow.setID(windowSerialPortId);

		//Set the parameters to properly display the window the first time
		serialDeviceWindow.setWindowMode(true);
		serialDeviceWindow.setWindowState(204);
		serialDeviceWindow.setWindowWidth(350);
		serialDeviceWindow.setWindowHeight(768 - DialogUtils.getDecoHeight(mainFrame));
		dockingRegion = 4;

		//Adjust the layout
		serialDeviceWindow.resetLayout(true);

		//Restore the window settings if possible
		appSettings.restoreUnit(windowSerialPortId, serialDeviceWindow);

		//Bind the device list to the database connector
		serialDeviceWindow.setConnector(connector);
		
		//Set the system USB device
		serialDeviceWindow.setSystemUsbDevice(systemUsbDevice, uniqueId);

		//Add the docking window 
		DockingManager dockingManager = mainFrame.getDockingManager();
		dockingManager.addWindow(serialDeviceWindow, dockingRegion);

		//Select the desired device if specified
		try {
			// Selection happens after addWindow because the combo event it fires is dropped by
			// actionPerformed while no docking manager is stored.
			int dvid = serialDeviceWindow.config.getInt(windowSerialPortId + ":dvid", -1);
			serialDeviceWindow.setSelectedDevice(dvid);
		} catch(Exception e){
			BattmanApplication.logException(e);
		}
		
		return serialDeviceWindow;
	}

	public void setConnector(DatabaseConnector connector) {
		// Null is rejected explicitly before the device list is cleared and refilled from the new
		// connector.
		if(connector == null) {
			throw new NullPointerException();
		}
		this.connector = connector;
		comboBoxDevice.removeAllItems();
		DeviceUtils.populateWithDevices(this.connector, comboBoxDevice, null, false, false, true, false);
	}
	
	public void setSelectedDevice(int dvid) {
		// dvid is recorded even when nothing matches. The combo changes only when dvid is not -1,
		// a connector is set and an item's DVID equals it; the first such item wins, and selecting
		// it fires the device branch of actionPerformed.
		this.dvid = dvid;
		if((dvid != -1) && (connector != null)){
			int count = comboBoxDevice.getItemCount();
			for(int i=0; i<count; i++) {
				BatteryItem item = (BatteryItem)comboBoxDevice.getItemAt(i);
				JDBCConfiguration properties = (JDBCConfiguration)item.getValue();
				
				int dvid2 = properties != null ? properties.getInt("DVID", -1) : -1;
				if(dvid2 == dvid){
					comboBoxDevice.setSelectedItem(item);
					break;
				}
			}
		}		
	}
	
	/**
	 * Releases the current handle and ID and ignores errors, then rescans, looks the device up
	 * again by uniqueId and rebinds it through setSystemUsbDevice. Returns false when uniqueId is
	 * null or when the rescan, lookup or bind throws; otherwise true, whatever findDevice
	 * returned.
	 */
	public boolean reconnectUSBDevice() {
		DeviceDescriptorUtils deviceIDUtils;
		
		deviceIDUtils = DeviceDescriptorUtils.getInstance();
		try {
			deviceIDUtils.releaseDevice(systemUsbDevice);
			deviceIDUtils.releaseId(uniqueId);
		} catch(Exception ignored) {
		}
		
		if(uniqueId != null){
			try {
				deviceIDUtils.refreshDevices();
				systemUsbDevice = deviceIDUtils.findDevice(uniqueId);
				setSystemUsbDevice(systemUsbDevice, uniqueId);
			} catch(Exception e) {
				BattmanApplication.logException(e);				
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	public DatabaseConnector getConnector() {
		return connector;
	}

	public String getConfigID() {
		return configID;
	}
	
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
	public JLabel getLabelConnectStatus() {
		return labelConnectStatus;
	}
	
	public CollapsiblePanel getCollapsiblePanelFigure() {
		return collapsiblePanelFigure;
	}
	
	public CollapsiblePanel getCollapsiblePanelLiveData() {
		return collapsiblePanelLiveData;
	}
	
	public void selectDeviceTab() {
		tabbedPane.setSelectedComponent(tabDevice);
	}

	public void selectSettingsTab() {
		tabbedPane.setSelectedComponent(tabSettings);
	}
	
	/**
	 * Builds the component tree: an etched outer panel with a spacer at the top, a titled main
	 * panel holding the Device and Settings tabs, and a status bar at the bottom. The Device tab
	 * stacks the figure panel over the live-data panel in a two-row TableLayout that adjustLayout
	 * rewrites. The Settings tab scrolls panelOptions, whose header holds the device and type
	 * selectors above the parameter panel; the driver's own settings panel is added below that
	 * header at runtime.
	 */
	private void initComponents() {
		JPanel jPanel1 = new JPanel();
		panelMainTitled = new JPanel();
		tabbedPane = new JTabbedPane();
		tabDevice = new JPanel();
		collapsiblePanelFigure = new CollapsiblePanel();
		collapsiblePanelLiveData = new CollapsiblePanel();
		tabSettings = new JScrollPane();
		panelOptions = new JPanel();
		panelHeader = new JPanel();
		panelType = new JPanel();
		labelDevice_I18N = new JLabel();
		JPanel panel2 = new JPanel();
		comboBoxDevice = new JComboBox<>();
		toolBarDevice = new JToolBar();
		buttonRefresh_I18N = new JButton();
		labelType_I18N = new JLabel();
		panel3 = new JPanel();
		comboBoxType = new JComboBox<>();
		toolBarType = new JToolBar();
		buttonReset_I18N = new JButton();
		usbParamsPanel = new com.lf.battman.docking.io.other.USBParamsPanelRO();
		panelStatusBar = new JPanel();
		statusBar = new StatusBar();

		setBorder(new EtchedBorder());
		setName("this"); // NOI18N
		setLayout(new BorderLayout(0, 4));

		jPanel1.setBorder(BorderFactory.createEmptyBorder());
		jPanel1.setName("panelSpacer"); // NOI18N
		jPanel1.setLayout(new BorderLayout());
		add(jPanel1, BorderLayout.NORTH);

		panelMainTitled.setBorder(new TitledBorder("USB"));
		panelMainTitled.setName("panelMainTitled"); // NOI18N
		panelMainTitled.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.FILL}}));

		tabbedPane.setName("tabbedPane"); // NOI18N

		tabDevice.setName("tabDevice"); // NOI18N
		// Initial rows are preferred and fill; adjustLayout replaces them whenever contents or
		// expansion change.
		tabDevice.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED, TableLayout.FILL}}));
		((TableLayout)tabDevice.getLayout()).setHGap(5);

		collapsiblePanelFigure.setTitle("Figure");
		collapsiblePanelFigure.setName("collapsiblePanelFigure"); // NOI18N
		tabDevice.add(collapsiblePanelFigure, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		collapsiblePanelLiveData.setTitle("Live Data");
		collapsiblePanelLiveData.setName("collapsiblePanelLiveData"); // NOI18N
		tabDevice.add(collapsiblePanelLiveData, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		tabbedPane.addTab("Device", tabDevice);

		tabSettings.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tabSettings.setName("tabSettings"); // NOI18N

		panelOptions.setBorder(new EmptyBorder(10, 5, 15, 5));
		panelOptions.setName("panelOptions"); // NOI18N
		panelOptions.setLayout(new BorderLayout(0, 5));

		panelHeader.setName("panelHeader"); // NOI18N
		panelHeader.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)panelHeader.getLayout()).setVGap(5);

		panelType.setName("panelType"); // NOI18N
		panelType.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL},{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelType.getLayout()).setHGap(5);

		labelDevice_I18N.setText("Device:"); // NOI18N
		labelDevice_I18N.setName("labelDevice_I18N"); // NOI18N
		panelType.add(labelDevice_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		panel2.setBorder(new EmptyBorder(0, 0, 5, 0));
		panel2.setName("panel1"); // NOI18N
		panel2.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
		((TableLayout)panel2.getLayout()).setHGap(5);
		((TableLayout)panel2.getLayout()).setVGap(5);

		comboBoxDevice.setName("comboBoxDevice"); // NOI18N
		panel2.add(comboBoxDevice, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		toolBarDevice.setFloatable(false);
		toolBarDevice.setRollover(true);
		toolBarDevice.setName("toolBarDevice"); // NOI18N

		buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
		buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases"); // NOI18N
		// Action commands are set on both buttons, but actionPerformed tells the buttons apart by
		// event source, not by command.
		buttonRefresh_I18N.setActionCommand("reloadDevices"); // NOI18N
		buttonRefresh_I18N.setName("buttonRefresh_I18N"); // NOI18N
		toolBarDevice.add(buttonRefresh_I18N);

		panel2.add(toolBarDevice, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelType.add(panel2, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		labelType_I18N.setText("Type:"); // NOI18N
		labelType_I18N.setName("labelType_I18N"); // NOI18N
		panelType.add(labelType_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		panel3.setBorder(new EmptyBorder(0, 0, 5, 0));
		panel3.setName("panel3"); // NOI18N
		panel3.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL},{TableLayout.PREFERRED}}));
		((TableLayout)panel3.getLayout()).setHGap(8);

		comboBoxType.setName("comboBoxType"); // NOI18N
		panel3.add(comboBoxType, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

		toolBarType.setFloatable(false);
		toolBarType.setRollover(true);
		toolBarType.setName("toolBarType"); // NOI18N

		buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
		buttonReset_I18N.setToolTipText("Reset the current device e.g. if a new USB device has been plugged in"); // NOI18N
		buttonReset_I18N.setActionCommand("reset"); // NOI18N
		buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
		toolBarType.add(buttonReset_I18N);

		panel3.add(toolBarType, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelType.add(panel3, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelHeader.add(panelType, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		usbParamsPanel.setName("usbParamsPanel"); // NOI18N
		panelHeader.add(usbParamsPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panelOptions.add(panelHeader, BorderLayout.NORTH);

		tabSettings.setViewportView(panelOptions);

		tabbedPane.addTab("Settings", tabSettings);

		panelMainTitled.add(tabbedPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		add(panelMainTitled, BorderLayout.CENTER);

		panelStatusBar.setBorder(new EmptyBorder(0, 5, 0, 5));
		panelStatusBar.setName("panelStatusBar"); // NOI18N
		panelStatusBar.setLayout(new TableLayout(new double[][] {{TableLayout.FILL},{TableLayout.PREFERRED}}));
		((TableLayout)panelStatusBar.getLayout()).setHGap(5);
		((TableLayout)panelStatusBar.getLayout()).setVGap(5);

		// The progress bar is hidden here, and the constructor later takes it out of the status
		// bar entirely.
		statusBar.setProgressVisible(false);
		statusBar.setSeparatorVisible(false);
		statusBar.setBorder(null);
		statusBar.setName("statusBar"); // NOI18N
		panelStatusBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		add(panelStatusBar, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// All handling is queued on the event thread, so combo state is read when the task runs,
		// not when the event fired; a task that runs after windowRemoved returns at once.
		SwingUtilities.invokeLater(() -> {
			//If the docking manager is not defined the window has been removed from the screen
			if(windowParams.dockingManager == null){
				return;
			}

			Object source = e.getSource();
			final BattmanApplication application = BattmanApplication.getInstance();
			// This local refers to the main window's status bar; device messages below go to this
			// window's own bar through this.statusBar.
			final StatusBar statusBar = application.getMainWindow().getDockingManager().getStatusBar();
			
			if(source == comboBoxDevice){
				Object selected = comboBoxDevice.getSelectedItem();
				JDBCConfiguration deviceConfiguration = selected != null? (JDBCConfiguration) ((BatteryItem)selected).getValue() : null;
				
				// JComboBox fires on each setSelectedItem, even for the same item; comparing with
				// the last handled object stops repeated rebinding.
				if(selected == previousDeviceSelection) {
					return;
				}
				previousDeviceSelection = selected;
				
				boolean set = false;
				boolean changed = false;
				// A record with a DVTYPE selects the matching type entry, which fires the type
				// branch and creates a new driver. That branch runs in a later queued task, so the
				// bindToDatabase below applies to the driver that is current now.
				if(deviceConfiguration != null && !deviceConfiguration.isEmpty()){
					int dvid = deviceConfiguration.getInt("DVID", -1);
					String dvtype = (String)deviceConfiguration.getObject("DVTYPE", String.class, "");
					if(!dvtype.isEmpty()){
						BatteryItem item = ComboBoxUtils.findItem(comboBoxType, dvtype);
						if(item != null){
							comboBoxType.setSelectedItem(item);
							set = true;
						}
						
						//Apply the same settings as for the type changed event
						if(usbDevice != null){
							this.statusBar.setMessage(BattmanApplication.getTextReplaced(USBDeviceWindow.class, "SETTING_DEVICE", 
									new String[] { "(%type%)" }, 
									new String[] { dvtype }), StatusLevel.INFO);

							//Bind the device to the current database if any
							usbDevice.bindToDatabase(dvid, getConnector());
							changed = true;

							this.statusBar.setMessage("");
						}
					}
				}
				//If no new device has been chosen by default, force to none
				if(!set){
					// With no matching type the combo is set to -1, which fires the type branch
					// and drops the driver.
					comboBoxType.setSelectedIndex(-1);
				}
				
				//Unbind the device if it has not been bound above
				if(!changed){
					// A driver not bound above is detached from any database record, so it never
					// keeps the previous record's ID.
					if(usbDevice != null){
						usbDevice.bindToDatabase(-1, null);
					}
				}
				updateTitles();
				updateButtons();
			} else if(source == comboBoxType){
				// Index 0 is treated the same as no selection: the driver is unbound from its
				// handle and dropped, the layout is cleared and the Device tab is shown.
				if((comboBoxType.getSelectedIndex() == -1) || (comboBoxType.getSelectedIndex() == 0)){
					if(usbDevice != null){
						usbDevice.bindUsbDevice((UsbDevice)null);
					}
					usbDevice = null;
					// The manager is non-null here, checked at the top of the task.
					this
					.getDockingManager()
					.updateButton(this);
					resetLayout(false);
					this.statusBar.setMessage("");
					tabbedPane.setSelectedComponent(tabDevice);
				} else {
					// The bar stays indeterminate until finished turns it off.
					this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
					
					resetLayout(false);
					
					//Instantiate the device
					new BackgroundWorker(1){
						private boolean success = true;
						private BatteryItem cbitem = null;
						
						@Override
						public Object construct() {
							try {							
								// The old driver is unbound from the system handle before it is
								// replaced, so two drivers are never bound to it at once.
								if((usbDevice != null)){
									usbDevice.bindUsbDevice((UsbDevice)null);
								}								
								usbDevice = null;
								getDockingManager().updateButton(USBDeviceWindow.this);
								
								cbitem = (BatteryItem)comboBoxType.getSelectedItem();
								if(cbitem != null){
									String devtype = (String)cbitem.getValue();
									if(!devtype.isEmpty()) {
										USBDeviceWindow.this.statusBar.setMessage(BattmanApplication.getTextReplaced(USBDeviceWindow.class, "SETTING_DEVICE", 
										new String[] { "(%type%)" }, 
										new String[] { devtype }), StatusLevel.INFO);
									}
									
									//Determine the device ID 
									int dvid = -1;
									DatabaseConnector connector = getConnector();
									Object selected = comboBoxDevice.getSelectedItem();
									JDBCConfiguration deviceConfiguration = selected != null? (JDBCConfiguration) ((BatteryItem)selected).getValue() : null;
									if((deviceConfiguration != null) && (!deviceConfiguration.isEmpty())){
										dvid = deviceConfiguration.getInt("DVID", -1);
									}
									
									//Instantiate the device 
									usbDevice = DeviceBase.createDevice(devtype, dvid, connector);
									if(usbDevice != null){
										usbDevice.setOwnerWindow(USBDeviceWindow.this);
										
										// The new driver restores its settings from the
										// application's base configuration under this window's
										// configID.
										usbDevice.configureUnit(configID, application.getSettings().getBaseSettings().getConfiguration());
										
										//Associate the system USB device to the USB device instance
										success = usbDevice.bindUsbDevice(systemUsbDevice);
									}
								}
								
								//Set the device settings properties, or if the type is unknown, nothing
								{
									// The parameter panel shows the driver's settings, or an empty
									// Properties when the driver returns none or no driver exists.
									Properties properties = new Properties();

									if(usbDevice != null) {
										Properties dcp = usbDevice.getSettings();
										if(dcp == null) {
											dcp = properties;
										}
										
										usbParamsPanel.setParams(dcp);
									} else {
										usbParamsPanel.setParams(properties);
									}
								}
		
							} catch(Exception e) {
								// Exceptions are logged, and success keeps whatever value it had
								// when the exception was thrown.
								BattmanApplication.logException(e);
							}
		
							return null;
						}
						
						@Override
						public void finished() {
							try {
								USBDeviceWindow.this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);

								// Each flag turns true only when the driver supplies that panel,
								// so adjustLayout gives space only to panels with content.
								boolean isFigureVisible = false;
								boolean isLiveDataVisible = false;
								
								//Add the panels provided by the device to the docking window directly
								if(usbDevice != null){
									compOptions = usbDevice.getSettingsPanel();
									if(compOptions != null) {
										panelOptions.add(compOptions, BorderLayout.CENTER);
									}

									//Add the other panels into the two main tabs of the window
									Component figure = usbDevice.getStatusPanel();
									if(figure != null) {
										collapsiblePanelFigure.setContent(figure);
										isFigureVisible = true;
									}
						
									Component livedata = usbDevice.getControlPanel();
									if(livedata != null) {
										collapsiblePanelLiveData.setContent(livedata);
										isLiveDataVisible = true;
									}
								}
								
								//Adjust the layout
								if(success){
									adjustLayout(isFigureVisible, isLiveDataVisible);
								} else {
									// After a failed bind, resetLayout clears the panels just
									// added.
									resetLayout(false);
								}

								//Show a message if there is a problem
								boolean isRunning = (usbDevice != null) && (usbDevice.isRunning());
								
								if((success && isRunning)){
									USBDeviceWindow.this.statusBar.setMessage(BattmanApplication.getText(USBDeviceWindow.class, "DEVICE_READY"), StatusLevel.OK, 5000);
								} else if(((!success) && (cbitem != null)) || (!isRunning)){
									USBDeviceWindow.this.statusBar.setMessage(BattmanApplication.getText(USBDeviceWindow.class, "DEVICE_ERROR"), StatusLevel.ERROR);
								}

								//Start the device
								if((usbDevice != null)){
									// start2 is called on any driver present, even after a failed
									// bind or an error message.
									usbDevice.start2();
								}
							} catch(Exception e) {
								BattmanApplication.logException(e);
							}
						}
					}.start();
				}
			} else if(source == buttonRefresh_I18N){
				if((usbDevice != null)){
					// The driver's settings are saved under configID and config before the device
					// list is rebuilt.
					usbDevice.storeUnit(configID, config);
				}
				
				//Determine the device selection
				int dvid = -1;
				Object selected = comboBoxDevice.getSelectedItem();
				JDBCConfiguration deviceConfiguration = selected != null? (JDBCConfiguration) ((BatteryItem)selected).getValue() : null;
				DatabaseConnector connector = getConnector();
				if((deviceConfiguration != null) && (!deviceConfiguration.isEmpty())){
					dvid = deviceConfiguration.getInt("DVID", -1);
				}
				
				//Refresh the list of devices
				comboBoxDevice.removeActionListener(USBDeviceWindow.this);
				comboBoxDevice.removeAllItems();
				if((usbDevice != null)){
					// The driver is detached from its record; the device branch fired by
					// reselection below binds it again.
					usbDevice.bindToDatabase(-1, null);					
				}
				try {
					DeviceUtils.populateWithDevices(USBDeviceWindow.this.connector, comboBoxDevice, null, false, false, true, false);
					statusBar.setMessage(BattmanApplication.getText(USBDeviceWindow.class, "DEV_RELOADED"), StatusLevel.INFO, 5000);
				} catch(Exception ignored) {
				} finally {
					comboBoxDevice.addActionListener(USBDeviceWindow.this);
				}
				
				//Reselect the device if found
				if((dvid != -1) && (connector != null)){
					int count = comboBoxDevice.getItemCount();
					for(int i=0; i<count; i++) {
						BatteryItem item = (BatteryItem)comboBoxDevice.getItemAt(i);
						JDBCConfiguration properties = (JDBCConfiguration)item.getValue();
						
						int dvid2 = properties != null ? properties.getInt("DVID", -1) : -1;
						if(dvid2 == dvid){
							comboBoxDevice.setSelectedItem(item);
							break;
						}
					}
				}
			} else if(source == buttonReset_I18N){
				//Force the reloading of the device and its configuration from the database
				Object selected = comboBoxType.getSelectedItem();
				// JComboBox fires an action event even when the current item is selected again, so
				// this re-runs the type branch, which creates, configures and binds a fresh
				// driver.
				comboBoxType.setSelectedItem(selected);
			}
		});
	}
	
	@Override
	public void panelExpanded(CollapsiblePanel panel) {
		// The panel that changed counts as visible and the other counts as visible only if it has
		// content; panelCollapsed reuses this because adjustLayout reads the figure's expansion
		// state itself.
		if(panel == collapsiblePanelFigure){
			adjustLayout(true, collapsiblePanelLiveData.getContent() != null);
		} else if(panel == collapsiblePanelLiveData){
			adjustLayout(collapsiblePanelFigure.getContent() != null, true);
		}
	}

	@Override
	public void panelCollapsed(CollapsiblePanel panel) {
		panelExpanded(panel);
	}

	@Override
	public void panelClosed(CollapsiblePanel panel) {
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton buttonRefresh_I18N;
	private JButton buttonReset_I18N;
	CollapsiblePanel collapsiblePanelFigure;
	CollapsiblePanel collapsiblePanelLiveData;
	JComboBox<Object> comboBoxDevice;
	JComboBox<Object> comboBoxType;
	private JLabel labelDevice_I18N;
	private JLabel labelType_I18N;
	/**
	 * Holds panelHeader at the top and, when the driver supplies one, the driver's settings panel
	 * in the center.
	 */
	JPanel panelOptions;
	private JPanel panel3;
	private JPanel panelHeader;
	private JPanel panelMainTitled;
	private JPanel panelStatusBar;
	private JPanel panelType;
	private JScrollPane tabSettings;
	private JPanel tabDevice;
	private JTabbedPane tabbedPane;
	private JToolBar toolBarDevice;
	private JToolBar toolBarType;
	com.lf.battman.docking.io.other.USBParamsPanelRO usbParamsPanel;
	/**
	 * This window's own status bar, separate from the main window's bar that actionPerformed keeps
	 * in a local of the same name.
	 */
	protected StatusBar statusBar;
	// End of variables declaration//GEN-END:variables
}
