package com.lf.battman.docking.io;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.CustomDeviceRegistry;
import com.lf.battman.device.Device;
import com.lf.battman.device.Measurable;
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
import com.lf.commons.gui.WindowAction;
import com.lf.commons.gui.ProgressHandle;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.panel.CollapsiblePanel;
import com.lf.commons.gui.panel.CollapsiblePanelListener;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.UnitPool;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;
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
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A docking window for a {@link CustomDevice}.
 */
public class CustomDeviceWindow extends javax.swing.JPanel
		implements DockingWindow, ActionDelegate, CollapsiblePanelListener, ConfigurableUnit,
		java.awt.event.ActionListener {
	/**
	 * The window parameters structure used by this window.
	 */
	protected WindowParamDef windowParams;

	/**
	 * The custom device to be used, can be null.
	 */
	protected CustomDevice customDevice = null;

	/**
	 * The selected device ID.
	 */
	protected int dvid = -1;

	/**
	 * The device options component, can be null.
	 */
	protected Component compOptions = null;

	/**
	 * The ID used for loading and storing configuration items.
	 */
	protected String configID = null;

	/**
	 * The configuration fields.
	 */
	protected Configuration config = null;

	/**
	 * The previous device selection.
	 */
	protected Object previousDeviceSelection = null;

	/**
	 * The label showing the connection status
	 */
	protected JLabel labelConnectStatus = null;

	/**
	 * The window ID.
	 */
	protected String windowID = null;

	/**
	 * The database connector.
	 */
	protected DatabaseConnector connector = null;

	/**
	 * Initializes a new custom device window.
	 */
	@Translations({ @I18nEntryAnnotation(key = "TOOLTIP", text = "Displays the data received from a device"),
			@I18nEntryAnnotation(key = "BORDER_TITLE_MAIN", text = "Custom [%device%]"),
			@I18nEntryAnnotation(key = "UNKNOWN", text = "Unknown Device"),
			@I18nEntryAnnotation(key = "DEV_RELOADED", text = "Devices have been reloaded from the database"),
			@I18nEntryAnnotation(key = "SETTING_DEVICE", text = "Configuring %type%..."),
			@I18nEntryAnnotation(key = "DEVICE_READY", text = "Device ready"),
			@I18nEntryAnnotation(key = "DEVICE_ERROR", text = "Device not ready, please check setup"),
			@I18nEntryAnnotation(key = "DEVICE_ALREADY_USED", text = "Device %device% already in use"),
			@I18nEntryAnnotation(key = "CONNECTED", text = "Data connection OK, receiving data from device"),
			@I18nEntryAnnotation(key = "DISCONNECTED", text = "This device is not connected"),
			@I18nEntryAnnotation(key = "EXIT_TOOLTIP", text = "Click here to exit this window completely (cannot be restored)"),
			@I18nEntryAnnotation(key = "TAB_TITLE_DEVICE", text = "Device"),
			@I18nEntryAnnotation(key = "TAB_TITLE_SETTINGS", text = "Settings"),
			@I18nEntryAnnotation(key = "BORDER_FIGURE", text = "Figure"),
			@I18nEntryAnnotation(key = "BORDER_LIVEDATA", text = "Live Data") })
	public CustomDeviceWindow() {
		initComponents();
		if (java.beans.Beans.isDesignTime())
			return;

		BattmanApplication.countTexts(this, CustomDeviceWindow.class);

		tabbedPane.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_TITLE_DEVICE"));
		tabbedPane.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_TITLE_SETTINGS"));
		collapsiblePanelFigure.setTitle(BattmanApplication.getText(getClass(), "BORDER_FIGURE"));
		collapsiblePanelLiveData.setTitle(BattmanApplication.getText(getClass(), "BORDER_LIVEDATA"));

		windowParams = new WindowParamDef();

		windowParams.title = "";
		windowParams.tooltip = BattmanApplication.getText(CustomDeviceWindow.class, "TOOLTIP");
		windowParams.icon = CoreConstants.ICON_MDA;

		// window defaults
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
		windowParams.dockingManager = null;

		windowParams.supportedActions = new String[] { "Hide Window", "Help" };
		windowParams.actions = null;
		windowParams.windowID = CustomDeviceWindow.class.getSimpleName();

		collapsiblePanelFigure.addCollapsiblePanelListener(this);
		collapsiblePanelLiveData.addCollapsiblePanelListener(this);

		// Starts with no type selected, so no device initialization runs until a type is chosen.
		DeviceUtils.populateWithTypes(comboBoxType, null, false, false, false, true);
		comboBoxType.setSelectedIndex(-1);

		comboBoxDevice.addActionListener(this);
		buttonRefresh_I18N.addActionListener(this);
		buttonReset_I18N.addActionListener(this);
		comboBoxType.addActionListener(this);

		ProgressHandle progress = statusBar.getProgress();
		progress.setMaximum(100);
		// The progress bar is detached from its parent and resized, but it is not added anywhere
		// else here.
		progress.getProgressBar().getParent().remove(progress.getProgressBar());
		progress.getProgressBar().setPreferredSize(new java.awt.Dimension(50, 20));
		labelConnectStatus = new JLabel();
		// Must come after labelConnectStatus is created, since setConnectStatus writes to the
		// label.
		setConnectStatus(null);
		statusBar.addComponent(labelConnectStatus);
		statusBar.setMessage(" ");

		// The cancel action on the main status bar stops this window's device; it is registered
		// once per window and never removed here.
		BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar()
				.addCancelAction(new Runnable() {
					public void run() {
						// customDevice is read when the action runs, so it stops whichever device
						// is set at that moment.
						if (customDevice != null) {
							try {
								customDevice.stop();
							} catch (Exception ex) {
								BattmanApplication.logException(ex);
							}
						}
					}
				});
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable t) {
			// Rethrows whatever super.finalize throws without wrapping it or declaring it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Gets the list of all used batteries.
	 * 
	 * @return An array containing the list of used batteries.
	 */
	public static int[] getAllUsedBatteries() {
		int[] used = new int[] {};
		try {
			DockingWindow[] dws = BattmanApplication.getInstance().getMainWindow().getDockingManager()
					.findWindows(CustomDeviceWindow.class);
			for (DockingWindow dt : dws) {
				CustomDevice dtdv = ((CustomDeviceWindow) dt).getCustomDevice();
				if (!(dtdv instanceof Measurable))
					continue;
				int[] epds = ((Measurable) dtdv).getSamples();
				// Sample IDs are merged without duplicates across all windows, keeping first-seen
				// order.
				for (int e : epds)
					if (!ArrayUtils.contains(e, used))
						used = (int[]) ArrayUtils.add(used, e);
			}
		} catch (Throwable e) {

		}
		return used;
	}

	/**
	 * Gets the list of all devices which are currently displayed.
	 *
	 * @param dvid The device ID which will be excluded from the list.
	 * @return An array containing the list of used devices.
	 */
	public static int[] getAllUsedDevices(int dvid) {
		int[] used = new int[] {};
		try {
			DockingWindow[] dws = BattmanApplication.getInstance().getMainWindow().getDockingManager()
					.findWindows(CustomDeviceWindow.class);
			for (DockingWindow dt : dws) {
				CustomDevice dtdv = ((CustomDeviceWindow) dt).getCustomDevice();
				if (dtdv == null)
					continue;

				int dvdv = dtdv.getDeviceId();
				// With dvid set to -1 nothing is excluded; devices whose own ID is -1 are never
				// reported.
				if ((dvid != -1 && dvdv == dvid) || dvdv == -1)
					continue;
				if (!ArrayUtils.contains(dvdv, used))
					used = (int[]) ArrayUtils.add(used, dvdv);
			}
		} catch (Throwable e) {

		}
		return used;
	}

	/**
	 * Checks if any of the custom device windows have logging active or not.
	 * 
	 * @return A boolean indicating if any device is actively logging or not.
	 */
	public static boolean isAnyLoggingActive() {
		try {
			DockingWindow[] dws = BattmanApplication.getInstance().getMainWindow().getDockingManager()
					.findWindows(CustomDeviceWindow.class);
			for (DockingWindow dt : dws) {
				CustomDevice dtdv = ((CustomDeviceWindow) dt).getCustomDevice();
				if (!(dtdv instanceof Measurable))
					continue;
				Measurable maed = (Measurable) dtdv;
				if (maed.isReady())
					return true;
			}
		} catch (Throwable t) {
		}
		return false;
	}

	/**
	 * Checks if the device of this window has logging active or not.
	 * 
	 * @return A boolean indicating if the device is actively logging or not.
	 */
	public boolean isLoggingActive() {
		try {
			CustomDevice cdv = getCustomDevice();
			// A device that does not implement Measurable never counts as logging.
			if (!(cdv instanceof Measurable))
				return false;
			else if (!((Measurable) cdv).isReady())
				return false;
		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	/**
	 * Sets the custom device associated with this window.
	 * 
	 * @param dv The custom device to set, cannot be null.
	 */
	public void setCustomDevice(CustomDevice dv) {
		// Null is rejected here, yet customDevice starts as null and other methods still check for
		// it until this is called.
		if (dv == null)
			throw new NullPointerException();
		customDevice = dv;
		updateTitles();
		BattmanApplication.log2(Level.INFO, "New custom device has been set for window " + dv);
		// Once a device is set both selection combos are locked and the refresh button disabled.
		setEnabledDevice(false);
	}

	/**
	 * Gets the custom device associated with this window if any.
	 * 
	 * @return The custom device or null if none has been set so far.
	 */
	public CustomDevice getCustomDevice() {
		return customDevice;
	}

	/**
	 * Updates the titles of this window, including the title border, the dialog
	 * title and the button title (in the dock strip).
	 */
	private void updateTitles() {
		try {
			String nm = getDeviceName();
			// The placeholder is replaced in the text "Custom [%device%]"; failures leave the
			// previous border title in place.
			String ttl = BattmanApplication.getTextReplaced(CustomDeviceWindow.class, "BORDER_TITLE_MAIN",
					new String[] { "(%device%)" }, new String[] { nm });
			panelMainTitled.setBorder(new TitledBorder(ttl));
		} catch (Throwable t) {
		}
	}

	/**
	 * Gets the device name.
	 * 
	 * @return The device name or the text for an unknown device.
	 */
	public String getDeviceName() {
		JDBCConfiguration jcfg = null;
		Object selection = comboBoxDevice.getSelectedItem();
		String devName = "";

		if (selection != null)
			jcfg = (JDBCConfiguration) ((BatteryItem) selection).getValue();
		if (jcfg != null)
			devName = (String) jcfg.getObject("DVNAME", String.class, "");

		// The dock button title prefers the database device name and falls back to the custom ID;
		// with neither, the previous title is kept.
		if (!devName.isEmpty())
			windowParams.title = devName;
		else if (customDevice != null)
			windowParams.title = customDevice.getCustomId();

		DockingManager dm = getDockingManager();
		if (dm != null)
			dm.updateButton(this);

		// A name made only of blanks is also reported as unknown, although a blank name may
		// already have become the title above.
		if (devName.trim().isEmpty())
			devName = BattmanApplication.getText(CustomDeviceWindow.class, "UNKNOWN");
		return devName;
	}

	/**
	 * Returns the ID of this dockable window.
	 * 
	 * @return A string value.
	 */
	@Override
	public String getID() {
		return windowParams.windowID;
	}

	/**
	 * Sets the ID of this dockable window.
	 * 
	 * @param id String value.
	 */
	@Override
	public void setID(String id) {
		windowParams.windowID = id;
	}

	/**
	 * Returns the title of this dockable window.
	 * 
	 * @return A string value.
	 */
	@Override
	public String getTitle() {
		return windowParams.title;
	}

	/**
	 * Returns the tooltip of this dockable window.
	 * 
	 * @return A string value.
	 */
	@Override
	public String getToolTip() {
		return windowParams.tooltip;
	}

	/**
	 * Returns the icon of this dockable window.
	 * 
	 * @return An ImageIcon object.
	 */
	@Override
	public ImageIcon getIcon() {
		if (customDevice != null) {
			// A device type specific icon takes priority, and the default window icon is used when
			// none exists.
			ImageIcon ii = Device.getIcon(customDevice.getKindKey());
			if (ii != null)
				return ii;
		}
		return (ImageIcon) ResourceCache.getInstance().request(windowParams.icon.toString());
	}

	/**
	 * Returns the component in the docking window.
	 * 
	 * @return A Component object.
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Gets the preferred width of this window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getPreferredWidth() {
		return windowParams.width;
	}

	/**
	 * Sets the preferred width of this window.
	 * 
	 * @param width An integer value.
	 */
	@Override
	public void setPreferredWidth(int width) {
		windowParams.width = width;
	}

	/**
	 * Gets the preferred height of this window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getPreferredHeight() {
		return windowParams.height;
	}

	/**
	 * Sets the preferred height of this window.
	 * 
	 * @param height An integer value.
	 */
	@Override
	public void setPreferredHeight(int height) {
		windowParams.height = height;
	}

	/**
	 * Returns the docking mode of this window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getMode() {
		return windowParams.mode;
	}

	/**
	 * Sets the docking mode of this window.
	 * 
	 * @param mode An integer value.
	 */
	@Override
	public void setMode(int mode) {
		windowParams.mode = mode;
	}

	/**
	 * Returns whether this window will try to compute its own width automatically.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isAutomatic() {
		return windowParams.automatic;
	}

	/**
	 * Sets whether this window will automatically compute its own width.
	 * 
	 * @param automatic A boolean value.
	 */
	@Override
	public void setAutomatic(boolean automatic) {
		windowParams.automatic = automatic;
	}

	/**
	 * Returns whether when floating, the docking window will grow or not.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isGrowing() {
		return windowParams.growing;
	}

	/**
	 * Sets whether this window's dailog will grow or not.
	 * 
	 * @param growing A boolean value.
	 */
	@Override
	public void setGrowing(boolean growing) {
		windowParams.growing = growing;
	}

	/**
	 * Returns whether the docking button is visible or not.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isButtonVisible() {
		return windowParams.buttonVisible;
	}

	/**
	 * Sets whether the docking button is visible or not.
	 * 
	 * @param visible A boolean value.
	 */
	@Override
	public void setButtonVisible(boolean visible) {
		windowParams.buttonVisible = visible;
	}

	/**
	 * Returns whether the docking button is pressed or not.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isButtonPressed() {
		return windowParams.buttonPressed;
	}

	/**
	 * Presses or unpresses the docking button.
	 * 
	 * @param pressed A boolean value.
	 */
	@Override
	public void setButtonPressed(boolean pressed) {
		windowParams.buttonPressed = pressed;
	}

	/**
	 * Returns whether the window is visible.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isWindowVisible() {
		return windowParams.windowVisible;
	}

	/**
	 * Sets whether the window is visible.
	 * 
	 * @param visible A boolean value.
	 */
	@Override
	public void setWindowVisible(boolean visible) {
		windowParams.windowVisible = visible;
	}

	/**
	 * Returns whether the window is in window mode.
	 * 
	 * @return A boolean value.
	 */
	@Override
	public boolean isWindowMode() {
		return windowParams.windowMode;
	}

	/**
	 * Sets whether the window is in window mode.
	 * 
	 * @param mode A boolean value.
	 */
	@Override
	public void setWindowMode(boolean mode) {
		windowParams.windowMode = mode;
	}

	/**
	 * Returns the X position of the window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getWindowLocationX() {
		return windowParams.windowLocationX;
	}

	/**
	 * Sets the X position of the window.
	 * 
	 * @param locationX An integer value.
	 */
	@Override
	public void setWindowLocationX(int locationX) {
		windowParams.windowLocationX = locationX;
	}

	/**
	 * Returns the Y position of the window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getWindowLocationY() {
		return windowParams.windowLocationY;
	}

	/**
	 * Sets the Y position of the window.
	 * 
	 * @param locationY An integer value.
	 */
	@Override
	public void setWindowLocationY(int locationY) {
		windowParams.windowLocationY = locationY;
	}

	/**
	 * Gets the width of the window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getWindowWidth() {
		return windowParams.windowWidth;
	}

	/**
	 * Sets the width of the window.
	 * 
	 * @param windowWidth An integer value.
	 */
	@Override
	public void setWindowWidth(int windowWidth) {
		windowParams.windowWidth = windowWidth;
	}

	/**
	 * Gets the height of the window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getWindowHeight() {
		return windowParams.windowHeight;
	}

	/**
	 * Sets the height of the window.
	 * 
	 * @param windowHeight An integer value.
	 */
	@Override
	public void setWindowHeight(int windowHeight) {
		windowParams.windowHeight = windowHeight;
	}

	/**
	 * Gets the window state of the window.
	 * 
	 * @return An integer value.
	 */
	@Override
	public int getWindowState() {
		return windowParams.windowState;
	}

	/**
	 * Sets the window state of the window.
	 * 
	 * @param windowState An integer value.
	 */
	@Override
	public void setWindowState(int windowState) {
		windowParams.windowState = windowState;
	}

	/**
	 * Called when the window is added to the docking manager.
	 * 
	 * @param dm      The docking manager.
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowAdded(DockingManager dm, int layerID) {
		windowParams.dockingManager = dm;
	}

	/**
	 * Called when the window is removed from the docking manager.
	 * 
	 * @param dm      The docking manager.
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowRemoved(DockingManager dm, int layerID) {
		windowParams.dockingManager = null;

		try {
			// The device is unregistered on every removal; its connection is not stopped here.
			CustomDeviceRegistry.getInstance().unregister(customDevice);
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}
	}

	/**
	 * Called when the window is closed, after being removed from the layer.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowClosed(int layerID) {
		MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		if (customDevice != null) {
			// Keeps the device menu check box in sync with the window; it is unchecked on close
			// and checked again in windowIsShowing.
			JCheckBoxMenuItem jc = mw.findDeviceMenuItem("menuDevices_Custom:", customDevice.getCustomId());
			if (jc != null)
				jc.setSelected(false);
		}
	}

	/**
	 * Called when the window becomes shown.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowBecomesShown(int layerID) {
	}

	/**
	 * Called when the window becomes hidden.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowBecomesHidden(int layerID) {
	}

	/**
	 * Called when the window is showing in the layer.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowIsShowing(int layerID) {
		MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		comboBoxDevice.requestFocus(true);
		adjustLayout(collapsiblePanelFigure.getContent() != null, collapsiblePanelLiveData.getContent() != null);

		if (customDevice != null) {
			JCheckBoxMenuItem jc = mw.findDeviceMenuItem("menuDevices_Custom:", customDevice.getCustomId());
			if (jc != null)
				jc.setSelected(true);
		}
	}

	/**
	 * Called when the window is hiding from the layer.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowIsHiding(int layerID) {
	}

	/**
	 * Called when the window becomes active in the layer.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowIsActive(int layerID) {
	}

	/**
	 * Called when the window becomes inactive in the layer.
	 * 
	 * @param layerID The layer ID, can be positive or negative number.
	 */
	@Override
	public void windowIsInactive(int layerID) {
	}

	/**
	 * Returns the associated docking manager.
	 * 
	 * @return A DockingManager object.
	 */
	@Override
	public DockingManager getDockingManager() {
		return windowParams.dockingManager;
	}

	/**
	 * Refresh a docking window (or part of it).
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Gets the action delegate if such exists.
	 * 
	 * @return An action delegate or null if no such object.
	 */
	@Override
	public ActionDelegate getActionDelegate() {
		return this;
	}

	/**
	 * Gets the window location.
	 * 
	 * @return The window location, -1 if unknown.
	 */
	@Override
	public int getWindowLocation() {
		if (windowParams.dockingManager != null)
			return windowParams.dockingManager.getWindowLocation(this);
		else
			return -1;
	}

	/**
	 * Gets the supported actions.
	 * 
	 * @return A non-empty array with supported actions.
	 */
	@Override
	public String[] getSupportedActions() {
		return windowParams.supportedActions;
	}

	/**
	 * Called when the control begins. Stores the actions and enables the supported
	 * ones.
	 * 
	 * @param actions An array of controls, can be null.
	 */
	@Override
	public void startControl(WindowAction[] actions) {
		windowParams.actions = actions;
		if (windowParams.actions == null)
			return;

		WindowAction ac = WindowAction.find(actions, "Hide Window");
		if (ac != null)
			ac.setEnabled(true);

		ac = WindowAction.find(actions, "Help");
		if (ac != null)
			ac.setEnabled(true);
	}

	/**
	 * Called when the control is stopped, object will be removed.
	 */
	@Override
	public void stopControl() {
		windowParams.actions = null;
	}

	/**
	 * Called when the control must notify its delegate when an action was
	 * performed. Will only be invoked when the item is enabled.
	 * 
	 * @param action A non-null action.
	 */
	@Override
	public void processAction(WindowAction action) {
		if (action.getName().equals("Hide Window")) {
			if (windowParams.dockingManager != null)
				windowParams.dockingManager.hideWindow(this);
		} else if (action.getName().equals("Help"))
			ArrayUtils.showHelp(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
	}

	/**
	 * Associates this docking window with an unit ID.
	 * 
	 * @param configID The unique object ID.
	 * @param cfg      The configuration object.
	 */
	@Override
	public void configureUnit(String configID, Configuration cfg) {
		this.configID = configID;
		config = cfg;
		DockingUtils.configure(configID, cfg, this);

		ConfigurationBinder.configure(configID, cfg, tabbedPane, "tabbedPane");
		ConfigurationBinder.configure(configID, cfg, collapsiblePanelFigure, "collapsiblePanelFigure");
		ConfigurationBinder.configure(configID, cfg, collapsiblePanelLiveData, "collapsiblePanelLiveData");

		// Any earlier database binding is cleared before the stored settings are applied; the type
		// combo stays disabled, so reset is disabled too.
		if (customDevice != null)
			customDevice.bindToDatabase(-1, null);
		comboBoxType.setEnabled(false);
		buttonReset_I18N.setEnabled(comboBoxType.isEnabled());

		if (customDevice != null)
			customDevice.configureUnit(configID, cfg);
	}

	/**
	 * Stores all settings of the object into the provided configuration object.
	 * 
	 * @param cfg The configuration where to store the settings.
	 */
	@Override
	public void storeUnit(String configID, Configuration cfg) {
		DockingUtils.store(configID, cfg, this);

		ConfigurationBinder.store(configID, cfg, tabbedPane, "tabbedPane");
		ConfigurationBinder.store(configID, cfg, collapsiblePanelFigure, "collapsiblePanelFigure");
		ConfigurationBinder.store(configID, cfg, collapsiblePanelLiveData, "collapsiblePanelLiveData");
		// The DVID is persisted so createNewWindow can select the same device again.
		cfg.setInt(configID + ":dvid", dvid);

		if (customDevice != null)
			customDevice.storeUnit(configID, cfg);
	}

	/**
	 * Called when the component has been registered to the pool.
	 *
	 * @param c  The object reference.
	 * @param id The object ID.
	 */
	@Override
	public void unitRegistered(UnitPool c, String id) {
	}

	/**
	 * Called when the component has been unregistered from the pool.
	 *
	 * @param c  The object reference.
	 * @param id The object ID.
	 */
	@Override
	public void unitUnregistered(UnitPool c, String id) {
	}

	/**
	 * Finds a window with the given custom ID.
	 * 
	 * @param dm       The docking manager, cannot be null.
	 * @param comPort  The custom ID string.
	 * @param activeAndVisibleOnly Whether to search only for active and visible
	 *                             windows or not.
	 * @return The found window or null if no such window.
	 */
	public static CustomDeviceWindow findWindow(DockingManager dm, String comPort, boolean activeAndVisibleOnly) {
		// The comPort parameter is compared with the registry's custom ID, not with a serial port
		// name.
		DockingWindow[] wins = dm.findWindows(CustomDeviceWindow.class);
		if (wins.length >= 1) {
			for (DockingWindow w : wins) {
				CustomDeviceWindow cw = (CustomDeviceWindow) w;
				// Hidden windows are skipped only when active and visible windows are requested.
				if (activeAndVisibleOnly == true && !dm.isWindowVisible(cw))
					continue;
				CustomDevice d = cw.getCustomDevice();
				if (d == null)
					continue;
				String customId = CustomDeviceRegistry.getInstance().getId(d);
				if (customId != null && customId.equals(comPort))
					return cw;
			}
		}
		return null;
	}

	/**
	 * Finds windows for the given docking manager.
	 * 
	 * @param dm       The docking manager, cannot be null.
	 * @return A non-null, possibly empty array of windows.
	 */
	public static CustomDeviceWindow[] findWindows(DockingManager dm) {
		CustomDeviceWindow[] cws = new CustomDeviceWindow[] {};
		DockingWindow[] wins = dm.findWindows(CustomDeviceWindow.class);
		if (wins.length >= 1) {
			for (DockingWindow w : wins)
				cws = (CustomDeviceWindow[]) ArrayUtils.add(cws, (CustomDeviceWindow) w);
		}
		return cws;
	}

	/**
	 * Adjusts table layout to be more readable.
	 * 
	 * @param figureVisible   A boolean indicating if the figure is visible.
	 * @param liveDataVisible A boolean indicating if the live data is visible.
	 */
	final void adjustLayout(boolean figureVisible, boolean liveDataVisible) {
		// Clearing the content keeps the getContent() != null checks elsewhere consistent with the
		// visibility that is passed in.
		if (figureVisible == false)
			collapsiblePanelFigure.setContent((Component) null);
		if (liveDataVisible == false)
			collapsiblePanelLiveData.setContent((Component) null);

		// Only the figure panel's expanded state affects row sizes; the live data row always fills
		// the remaining space when visible.
		boolean expanded = collapsiblePanelFigure.isExpanded();

		BattmanApplication.log2(Level.CONFIG,
				ArrayUtils.getMethodName(false) + ": figurevisible=" + figureVisible + ", livedatavisible="
						+ liveDataVisible + ", figureexpanded=" + expanded);

		// The figure's preferred size is scaled to the panel width while keeping its aspect ratio,
		// e.g. 400x300 in a 200-wide panel gives 200x150, and the header height is added to get
		// the row height.
		Dimension panelSize = collapsiblePanelFigure.getSize();
		Dimension figureSize = collapsiblePanelFigure
				.getContent() != null ? collapsiblePanelFigure.getContent().getPreferredSize() : null;
		if (figureSize != null)
			figureSize = BalloonTips.scaleToWidth(figureSize.width, figureSize.height,
					panelSize.width);
		double figureCalculatedSize = collapsiblePanelFigure.getHeader().getSize()
				.getHeight();
		// Without a figure content the row height falls back to the panel width, giving a square
		// row.
		double figureHeight = figureSize != null
				? figureCalculatedSize + figureSize.height
				: panelSize.getWidth();
		((info.clearthought.layout.TableLayout) tabDevice.getLayout()).setRow(
				new double[] {
						figureVisible ? expanded ? figureHeight : TableLayout.PREFERRED : 0, // figure prefsize
						liveDataVisible ? TableLayout.FILL : 0 });
		tabDevice.getLayout().layoutContainer(tabDevice);
		tabDevice.repaint();
		Frame frb = DialogUtils.getFrameParent(this);
		if (frb != null) {
			// Pinning the preferred size to the current size before pack makes the floating frame
			// re-layout without resizing.
			frb.setPreferredSize(frb.getSize());
			frb.pack();
			frb.repaint();
		}
	}

	/**
	 * Resets the layout.
	 * 
	 * @param resetExpandedState A boolean indicating if the expanded state of the
	 *                           panel tabs should be reset.
	 */
	final void resetLayout(boolean resetExpandedState) {
		// Removes the settings panel added by the last type initialization so a new initialization
		// does not stack a second one into panelOptions.
		if (compOptions != null)
			panelOptions.remove(compOptions);
		collapsiblePanelFigure.setContent((Component) null);
		if (resetExpandedState)
			collapsiblePanelFigure.expand();
		collapsiblePanelLiveData.setContent((Component) null);
		if (resetExpandedState)
			collapsiblePanelLiveData.expand();
		// Both panels have just been emptied, so layout is recalculated with both rows hidden.
		adjustLayout(false, false);
	}

	/**
	 * Controls the device selection related GUI items: disables the selection
	 * combo boxes and updates the refresh button.
	 * 
	 * @param ready A boolean indicating if we are ready now.
	 */
	private void setEnabledDevice(boolean ready) {
		// Both combos are disabled whatever the value of ready; only the refresh button follows
		// it.
		comboBoxDevice.setEnabled(false);
		buttonRefresh_I18N.setEnabled(ready);
		comboBoxType.setEnabled(false);

		// Reset follows the type combo state, so after this it is always disabled.
		buttonReset_I18N.setEnabled(comboBoxType.isEnabled());

		if (ready)
			updateButtons();
	}

	/**
	 * Updates the toolbar buttons state according to the current state of the
	 * connection/selected device.
	 */
	public void updateButtons() {
		// does nothing for the moment
	}

	/**
	 * Gets the status bar used by this tab object.
	 * 
	 * @return A status bar object.
	 */
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Sets the connection status.
	 * 
	 * @param connected If null, will unset the connection icon, otherwise a
	 *                  boolean.
	 */
	public void setConnectStatus(Boolean connected) {
		// Null clears the icon and tooltip; true and false show the connected or disconnected
		// state.
		if (connected == null) {
			URL url = BalloonTips.ICON_NONE;
			ImageIcon ii = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(ii);
			labelConnectStatus.setToolTipText(null);
		} else if (connected) {
			URL url = SerialPortWindow.ICON_CONNECTED;
			ImageIcon ii = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(ii);
			labelConnectStatus.setToolTipText(BattmanApplication.getText(CustomDeviceWindow.class, "CONNECTED"));
		} else {
			URL url = SerialPortWindow.ICON_DISCONNECTED;
			ImageIcon ii = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			labelConnectStatus.setIcon(ii);
			labelConnectStatus.setToolTipText(BattmanApplication.getText(CustomDeviceWindow.class, "DISCONNECTED"));
		}
	}

	/**
	 * Creates a <b>NEW</b> device window from the parameters. The window can be
	 * immediately used to start logging by setting the appropriate values. The
	 * visibility is undefined.
	 * 
	 * @param connector    The database connector, cannot be null.
	 * @param comPort      The COM port string, can be null.
	 * @param customDevice The custom device, cannot be null.
	 * @return The newly created device window.
	 */
	public static CustomDeviceWindow createNewWindow(DatabaseConnector connector, String comPort, CustomDevice customDevice) {
		final BattmanApplication app = BattmanApplication.getInstance();
		MainWindow mw = app.getMainWindow();
		ApplicationSettings as = app.getSettings();

		// The window ID combines the database ID and the port string, e.g.
		// "CustomDeviceWindow_db1_COM3", so each database and port pair gets its own stored
		// settings.
		String dbid = app.getDatabaseManager().getDatabaseConnection(connector).getID(null);
		String windowID = StringUtils.join(
				new String[] { "CustomDeviceWindow", dbid, comPort }, "_");
		CustomDeviceWindow cdw = new CustomDeviceWindow();
		cdw.setMode(1);
		cdw.setAutomatic(true);
		cdw.setPreferredWidth(350);
		cdw.setPreferredHeight(350);
		cdw.setButtonVisible(true);
		cdw.setID(windowID);
		cdw.setWindowMode(true);
		// Window geometry defaults are set before registerUnit, which can overwrite them with
		// stored values through configureUnit.
		cdw.setWindowState(204);
		cdw.setWindowWidth(350);
		cdw.setWindowHeight(768 - DialogUtils.getDecoHeight(mw));
		int windowLocation = 4;
		cdw.resetLayout(true);

		// Registering calls configureUnit and fills config and configID; the stored DVID read
		// below needs config to be set, otherwise the access throws and is only logged.
		as.registerUnit(windowID, cdw);

		// final steps:
		cdw.setConnector(connector);
		// Setting the device disables the device and type combos, so afterwards the selection only
		// changes through code.
		cdw.setCustomDevice(customDevice);
		mw.getDockingManager().addWindow(cdw, windowLocation);

		try {
			// The DVID is read under the same key that storeUnit writes, "<windowID>:dvid", with
			// -1 meaning no device.
			int id = cdw.config.getInt(windowID + ":dvid", -1);
			cdw.setSelectedDevice(id);
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}

		return cdw;
	}

	/**
	 * Sets the database connector.
	 * 
	 * @param connector The database connector, cannot be null.
	 */
	public void setConnector(DatabaseConnector connector) {
		if (connector == null)
			throw new NullPointerException();
		this.connector = connector;
		comboBoxDevice.removeAllItems();
		DeviceUtils.populateWithDevices(this.connector, comboBoxDevice,
				null, false, false, false, true);
	}

	/**
	 * Sets the selected device.
	 * 
	 * @param dvid The device ID to select.
	 */
	public void setSelectedDevice(int dvid) {
		// The ID is kept even if it is not found in the list, so storeUnit writes it back
		// unchanged.
		this.dvid = dvid;
		if (dvid != -1 && connector != null) {
			int max = comboBoxDevice.getItemCount();
			for (int i = 0; i < max; i++) {
				BatteryItem bi = (BatteryItem) comboBoxDevice.getItemAt(i);
				JDBCConfiguration jcfg = (JDBCConfiguration) bi.getValue();
				// Items without a configuration get -1 and can therefore never match, because -1
				// is excluded above.
				int id = jcfg != null ? jcfg.getInt("DVID", -1) : -1;
				if (id == dvid) {
					comboBoxDevice.setSelectedItem(bi);
					break;
				}
			}
		}
	}

	/**
	 * Gets the database connector.
	 * 
	 * @return The database connector, null if not set.
	 */
	public DatabaseConnector getConnector() {
		return connector;
	}

	/**
	 * Gets the configuration ID of this device window.
	 * 
	 * @return A string value.
	 */
	public String getConfigID() {
		return configID;
	}

	/**
	 * Gets the ID of this device window.
	 * 
	 * @return A string value.
	 */
	public String getWindowID() {
		return windowID;
	}

	/**
	 * @return the collapsiblePanelFigure
	 */
	public CollapsiblePanel getCollapsiblePanelFigure() {
		return collapsiblePanelFigure;
	}

	/**
	 * @return the collapsiblePanelLiveData
	 */
	public CollapsiblePanel getCollapsiblePanelLiveData() {
		return collapsiblePanelLiveData;
	}

	/**
	 * @return the labelConnectStatus
	 */
	public JLabel getLabelConnectStatus() {
		return labelConnectStatus;
	}

	/**
	 * Selects the device tab (for locating of issues with an item).
	 */
	public void selectDeviceTab() {
		tabbedPane.setSelectedComponent(tabDevice);
	}

	/**
	 * Selects the settings tab (for locating of issues with an item).
	 */
	public void selectSettingsTab() {
		tabbedPane.setSelectedComponent(tabSettings);
	}

	private void initComponents() {
		JPanel jPanel1 = new JPanel();
		panelMainTitled = new JPanel();
		tabbedPane = new JTabbedPane();
		tabDevice = new JPanel();
		collapsiblePanelFigure = new CollapsiblePanel();
		collapsiblePanelLiveData = new CollapsiblePanel();
		tabSettings = new JScrollPane();
		panelOptions = new JPanel();
		panelType = new JPanel();
		labelDevice_I18N = new JLabel();
		JPanel panelDeviceAndToolbar = new JPanel();
		comboBoxDevice = new JComboBox<BatteryItem>();
		toolBarDevice = new JToolBar();
		buttonRefresh_I18N = new JButton();
		labelType_I18N = new JLabel();
		panel3 = new JPanel();
		comboBoxType = new JComboBox<BatteryItem>();
		toolBarType = new JToolBar();
		buttonReset_I18N = new JButton();
		panelStatus = new JPanel();
		statusBar = new StatusBar();

		setBorder(new EtchedBorder());
		setName("this"); // NOI18N
		setLayout(new BorderLayout(0, 4));

		jPanel1.setBorder(BorderFactory.createEmptyBorder());
		jPanel1.setName("panelSpacer"); // NOI18N
		jPanel1.setLayout(new BorderLayout());
		add(jPanel1, BorderLayout.NORTH);

		panelMainTitled.setBorder(new TitledBorder("Custom")); // NOI18N
		panelMainTitled.setName("panelMainTitled"); // NOI18N
		panelMainTitled.setLayout(new info.clearthought.layout.TableLayout(new double[][] { { info.clearthought.layout.TableLayout.FILL },
				{ info.clearthought.layout.TableLayout.FILL } }));

		tabbedPane.setName("tabbedPane"); // NOI18N

		tabDevice.setName("tabDevice"); // NOI18N
		tabDevice.setLayout(new info.clearthought.layout.TableLayout(new double[][] { { info.clearthought.layout.TableLayout.FILL }, { info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL } }));

		collapsiblePanelFigure.setTitle("Figure"); // NOI18N
		collapsiblePanelFigure.setName("collapsiblePanelFigure"); // NOI18N
		tabDevice.add(collapsiblePanelFigure,
				new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		collapsiblePanelLiveData.setTitle("Live Data"); // NOI18N
		collapsiblePanelLiveData.setName("collapsiblePanelLiveData"); // NOI18N
		tabDevice.add(collapsiblePanelLiveData,
				new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		tabbedPane.addTab("Device", tabDevice); // NOI18N

		tabSettings.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tabSettings.setName("tabSettings"); // NOI18N

		panelOptions.setBorder(new EmptyBorder(10, 5, 15, 5));
		panelOptions.setName("panelOptions"); // NOI18N
		panelOptions.setLayout(new BorderLayout(0, 5));

		panelType.setName("panelType"); // NOI18N
		panelType.setLayout(new info.clearthought.layout.TableLayout(
				new double[][] {
						{ info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL },
						{ info.clearthought.layout.TableLayout.PREFERRED,
								info.clearthought.layout.TableLayout.PREFERRED } }));
		((info.clearthought.layout.TableLayout) panelType.getLayout()).setHGap(5);

		labelDevice_I18N.setText("Device:"); // NOI18N
		labelDevice_I18N.setName("labelDevice_I18N"); // NOI18N
		panelType.add(labelDevice_I18N,
				new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		panelDeviceAndToolbar.setBorder(new EmptyBorder(0, 0, 5, 0));
		panelDeviceAndToolbar.setName("panel1"); // NOI18N
		panelDeviceAndToolbar.setLayout(
				new info.clearthought.layout.TableLayout(new double[][] {
						{ info.clearthought.layout.TableLayout.PREFERRED,
								info.clearthought.layout.TableLayout.PREFERRED,
								info.clearthought.layout.TableLayout.PREFERRED },
						{ info.clearthought.layout.TableLayout.PREFERRED } }));
		((info.clearthought.layout.TableLayout) panelDeviceAndToolbar.getLayout()).setHGap(5);
		((info.clearthought.layout.TableLayout) panelDeviceAndToolbar.getLayout()).setVGap(5);

		comboBoxDevice.setName("comboBoxDevice"); // NOI18N
		panelDeviceAndToolbar.add(comboBoxDevice,
				new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

		toolBarDevice.setFloatable(false);
		toolBarDevice.setRollover(true);
		toolBarDevice.setName("toolBarDevice"); // NOI18N

		buttonRefresh_I18N.setIcon(
				new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
		buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases"); // NOI18N
		buttonRefresh_I18N.setActionCommand("reloadDevices"); // NOI18N
		buttonRefresh_I18N.setName("buttonRefresh_I18N"); // NOI18N
		toolBarDevice.add(buttonRefresh_I18N);

		panelDeviceAndToolbar.add(toolBarDevice,
				new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		panelType.add(panelDeviceAndToolbar,
				new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		labelType_I18N.setText("Type:"); // NOI18N
		labelType_I18N.setName("labelType_I18N"); // NOI18N
		panelType.add(labelType_I18N,
				new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));

		panel3.setBorder(new EmptyBorder(0, 0, 5, 0));
		panel3.setName("panel3"); // NOI18N
		panel3.setLayout(new info.clearthought.layout.TableLayout(new double[][] { { info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL },
				{ info.clearthought.layout.TableLayout.PREFERRED } }));
		((info.clearthought.layout.TableLayout) panel3.getLayout()).setHGap(8);

		comboBoxType.setName("comboBoxType"); // NOI18N
		panel3.add(comboBoxType, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

		toolBarType.setFloatable(false);
		toolBarType.setRollover(true);
		toolBarType.setName("toolBarType"); // NOI18N

		buttonReset_I18N.setIcon(
				new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
		buttonReset_I18N
				.setToolTipText("Reset the current device e.g. if an USB COM port has been plugged in"); // NOI18N
		buttonReset_I18N.setActionCommand("reset"); // NOI18N
		buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
		toolBarType.add(buttonReset_I18N);

		panel3.add(toolBarType,
				new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		panelType.add(panel3,
				new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		panelOptions.add(panelType, BorderLayout.NORTH);

		tabSettings.setViewportView(panelOptions);

		tabbedPane.addTab("Settings", tabSettings); // NOI18N

		panelMainTitled.add(tabbedPane,
				new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		add(panelMainTitled, BorderLayout.CENTER);

		panelStatus.setBorder(new EmptyBorder(0, 5, 0, 5));
		panelStatus.setName("panelStatus"); // NOI18N
		panelStatus.setLayout(new info.clearthought.layout.TableLayout(
				new double[][] { { info.clearthought.layout.TableLayout.FILL }, { info.clearthought.layout.TableLayout.PREFERRED } }));
		((info.clearthought.layout.TableLayout) panelStatus.getLayout()).setHGap(5);
		((info.clearthought.layout.TableLayout) panelStatus.getLayout()).setVGap(5);

		statusBar.setGripVisible(false);
		statusBar.setSeparatorVisible(false);
		statusBar.setBorder(null);
		statusBar.setName("statusBar"); // NOI18N
		panelStatus.add(statusBar,
				new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

		add(panelStatus, BorderLayout.SOUTH);
	}

	/**
	 * Handles the device and type selection changes and the refresh and reset
	 * buttons, later on the event dispatch thread.
	 *
	 * @param event The event instance, cannot be null.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Work is deferred to the event dispatch thread and skipped once the window has left its
		// docking manager (dockingManager is cleared in windowRemoved), so late events after
		// removal do nothing.
		SwingUtilities.invokeLater((Runnable) () -> {
			if (windowParams.dockingManager == null)
				return;

			Object source = event.getSource();
			final BattmanApplication app = BattmanApplication.getInstance();
			StatusBar sb = app.getMainWindow().getDockingManager().getStatusBar();

			if (source == comboBoxDevice) {
				// device selection has changed
				Object selection = comboBoxDevice.getSelectedItem();
				JDBCConfiguration jcfg = selection != null ? (JDBCConfiguration) ((BatteryItem) selection).getValue() : null;
				// The combo fires action events even when the same item is re-selected; comparing
				// by identity with the last handled item stops the device from being rebound for a
				// repeat event.
				if (selection == previousDeviceSelection) {
					// same selection as before
					return;
				}

				previousDeviceSelection = selection;

				// select the type of the device
				boolean setSelectedIndex = false;
				boolean cdReceived = false;
				// An empty configuration is treated like no selection and leads to unbinding the
				// device below.
				if (jcfg != null && !jcfg.isEmpty()) {
					final int dvid = jcfg.getInt("DVID", -1);
					final String dvType = (String) jcfg.getObject("DVTYPE", String.class, "");

					// found the configuration for selected device
					if (!dvType.isEmpty()) {
						BatteryItem item = ComboBoxUtils.findItem(comboBoxType, dvType);
						// if there is a type entry
						if (item != null) {
							comboBoxType.setSelectedItem(item);
							setSelectedIndex = true;
						}
						// bind the device even if there is no such type entry
						if (customDevice != null) {
							statusBar.showMessage(
									BattmanApplication.getTextReplaced(CustomDeviceWindow.class,
											"SETTING_DEVICE", new String[] { "(%type%)" },
											new String[] { dvType }),
									StatusLevel.INFO);

							customDevice.bindToDatabase(dvid, getConnector());
							cdReceived = true;
							statusBar.setMessage("");
						}
					}
				}

				if (setSelectedIndex == false)
					comboBoxType.setSelectedIndex(-1);
				// Every selection that did not bind a device, including a null selection,
				// explicitly unbinds it so it never keeps the previous device's ID.
				if (cdReceived == false && customDevice != null)
					customDevice.bindToDatabase(-1, null);

				updateTitles();
				updateButtons();
			} else if (source == comboBoxType) {
				// type selection has changed
				int index = comboBoxType.getSelectedIndex();
				// Index 0 is treated the same as no selection, so the first entry of the type list
				// never starts device initialization.
				if (index == -1 || index == 0) {
					// no type selected
					getDockingManager().updateButton(this);
					resetLayout(false);
					statusBar.setMessage("");
					tabbedPane.setSelectedComponent(tabDevice);
					return;
				}

				// a type has been selected, init the device
				statusBar.getProgress().getProgressBar().setIndeterminate(true);
				resetLayout(false);
				// Device setup in construct runs off the event dispatch thread; all panel changes
				// are left to finished so Swing components are only touched there.
				new BackgroundWorker(1) {
					// Starts as true and is never set to false, so the layout branch below always
					// takes adjustLayout and the error message only depends on whether the device
					// is running.
					boolean success = true;
					BatteryItem cbitem = null;

					@Override
					public Object construct() {
						try {
							getDockingManager().updateButton(CustomDeviceWindow.this);
							cbitem = (BatteryItem) comboBoxType.getSelectedItem();
							if (cbitem != null) {
								String type = (String) cbitem.getValue();
								if (!type.isEmpty())
									statusBar.showMessage(
											BattmanApplication.getTextReplaced(CustomDeviceWindow.class,
													"SETTING_DEVICE", new String[] { "(%type%)" },
													new String[] { type }),
											StatusLevel.INFO);
								if (customDevice != null) {
									customDevice.attachWindow(CustomDeviceWindow.this);
									customDevice.configureUnit(configID,
											app.getSettings().getBaseSettings().getConfiguration());
									success = true;
								}
							}
						} catch (Exception ex) {
							BattmanApplication.logException(ex);
						}
						return null;
					}

					@Override
					public void finished() {
						try {
							statusBar.getProgress().getProgressBar().setIndeterminate(false);
							boolean figureVisible = false, liveDataVisible = false;
							Component comp;
							if (customDevice != null) {
								// Assigned here so resetLayout can later remove exactly this
								// component from panelOptions before a new one is added.
								if ((compOptions = customDevice.getSettingsPanel()) != null)
									panelOptions.add(compOptions, BorderLayout.CENTER);
								if ((comp = customDevice.getStatusPanel()) != null) {
									collapsiblePanelFigure.setContent(comp);
									figureVisible = true;
								}
								if ((comp = customDevice.getControlPanel()) != null) {
									collapsiblePanelLiveData.setContent(comp);
									liveDataVisible = true;
								}
							}
							if (success)
								adjustLayout(figureVisible, liveDataVisible);
							else
								resetLayout(false);
							boolean ready = customDevice != null && customDevice.isRunning();
							if ((success && ready)) {
								statusBar.showTimedMessage(BattmanApplication.getText(CustomDeviceWindow.class, "DEVICE_READY"),
										StatusLevel.SUCCESS, 5000);
							} else if (!(success) && cbitem != null || !ready) {
								statusBar.showMessage(BattmanApplication.getText(CustomDeviceWindow.class, "DEVICE_ERROR"),
										StatusLevel.ERROR);
							}
							// Called after the status has been shown; it is outside the null
							// checks above, so a null customDevice ends in the catch block and is
							// only logged.
							customDevice.start2();
						} catch (Exception ex) {
							BattmanApplication.logException(ex);
						}
					}
				}.start();
			} else if (source == buttonRefresh_I18N) {
				if (customDevice != null)
					customDevice.storeUnit(configID, config);

				Object selection = comboBoxDevice.getSelectedItem();
				JDBCConfiguration jcfg = selection != null ? (JDBCConfiguration) ((BatteryItem) selection).getValue() : null;
				int dvid = -1;
				DatabaseConnector connector = getConnector();
				if (jcfg != null && !jcfg.isEmpty())
					dvid = jcfg.getInt("DVID", -1);

				// The listener is detached while the list is rebuilt so that removeAllItems and
				// repopulation do not fire device-selection events for every intermediate item;
				// the finally block reattaches it even if populating throws.
				comboBoxDevice.removeActionListener(this);
				comboBoxDevice.removeAllItems();
				if (customDevice != null)
					customDevice.bindToDatabase(-1, null);
				try {
					// might be null connector
					DeviceUtils.populateWithDevices(connector, comboBoxDevice, null, false, false,
							false, true);
					sb.showTimedMessage(BattmanApplication.getText(CustomDeviceWindow.class, "DEV_RELOADED"),
							StatusLevel.INFO, 5000);
				} catch (Exception ex) {
				} finally {
					// Reattached before the reselection loop below, so selecting the previous
					// device again goes through the normal selection path and rebinds the device.
					comboBoxDevice.addActionListener(this);
				}

				// The previous DVID is looked up again in the freshly loaded list; if it no longer
				// exists nothing is selected and the device stays unbound from the earlier
				// bindToDatabase(-1, null).
				if (dvid != -1 && connector != null) {
					int max = comboBoxDevice.getItemCount();
					for (int i = 0; i < max; i++) {
						BatteryItem bi = (BatteryItem) comboBoxDevice.getItemAt(i);
						jcfg = (JDBCConfiguration) bi.getValue();
						int id = jcfg != null ? jcfg.getInt("DVID", -1) : -1;
						if (id == dvid) {
							comboBoxDevice.setSelectedItem(bi);
							break;
						}
					}
				}

			} else if (source == buttonReset_I18N) {
				// Selecting the current item again fires an action event on the type combo, which
				// reruns the type branch above and so reinitializes the device.
				Object selection = comboBoxType.getSelectedItem();
				comboBoxType.setSelectedItem(selection);
			}
		});
	}

	/**
	 * Called from the collapsible panel associated parent, when a panel is expanded
	 * or collapsed.
	 *
	 * @param panel The panel that has been expanded.
	 */
	@Override
	public void panelExpanded(CollapsiblePanel panel) {
		// Collapse calls this method too; it relies on the current expanded state that
		// adjustLayout reads rather than on the event kind.
		if (panel == collapsiblePanelFigure)
			adjustLayout(true, collapsiblePanelLiveData.getContent() != null);
		else if (panel == collapsiblePanelLiveData)
			adjustLayout(collapsiblePanelFigure.getContent() != null, true);
	}

	/**
	 * Called from the collapsible panel associated parent, when a panel is expanded
	 * or collapsed.
	 *
	 * @param panel The panel that has been collapsed.
	 */
	@Override
	public void panelCollapsed(CollapsiblePanel panel) {
		panelExpanded(panel);
	}

	@Override
	public void panelClosed(CollapsiblePanel panel) {
	}

	/**
	 * Gets the main tabbed pane.
	 * 
	 * @return The tabbed pane.
	 */
	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable pass a method without a throws clause; the
		// return type only allows writing "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	private JPanel panelMainTitled;
	private JTabbedPane tabbedPane;
	private JPanel tabDevice;
	CollapsiblePanel collapsiblePanelFigure;
	CollapsiblePanel collapsiblePanelLiveData;
	private JScrollPane tabSettings;
	JPanel panelOptions;
	private JPanel panelType;
	private JLabel labelDevice_I18N;
	private JComboBox comboBoxDevice;
	private JToolBar toolBarDevice;
	private JButton buttonRefresh_I18N;
	private JLabel labelType_I18N;
	private JPanel panel3;
	JComboBox comboBoxType;
	private JToolBar toolBarType;
	private JButton buttonReset_I18N;
	private JPanel panelStatus;
	protected StatusBar statusBar;
}
