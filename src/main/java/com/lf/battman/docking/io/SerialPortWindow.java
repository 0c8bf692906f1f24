package com.lf.battman.docking.io;

import com.fazecast.jSerialComm.SerialPort;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.device.Device;
import com.lf.battman.device.Measurable;
import com.lf.battman.device.PortScanner;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.docking.io.other.SerialParamsPanelRO;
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
import com.lf.commons.gui.combo.BatteryItemUtils;
import com.lf.commons.gui.panel.CollapsiblePanel;
import com.lf.commons.gui.panel.CollapsiblePanelListener;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.ConfigUnitListener;
import com.lf.commons.unit.ConfigUnitRegistry;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;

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
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Docking window showing a device that delivers data over a serial port.
 */
public class SerialPortWindow extends JPanel implements
  DockingWindow,
  ActionDelegate,
  CollapsiblePanelListener,
  ConfigUnitListener,
  ActionListener
{

  public static final URL ICON_CONNECTED = MainWindow.class.getResource("/com/lf/battman/resource/plug_16.png");
  public static final URL ICON_DISCONNECTED = MainWindow.class.getResource("/com/lf/battman/resource/plug_delete_16.png");
  
  protected WindowParamDef windowParams;

  protected SerialPort systemSerialPort = null;
  protected String portName = null;
  protected SerialDevice serialDevice = null;
  protected int dvid = -1; // selected device
  protected Component compOptions = null;

  protected String configID = null;
  protected Configuration config = null;

  protected Object previousDeviceSelection = null;
  
  protected JLabel labelConnectStatus = null;
  
  protected DatabaseConnector connector = null;
  
  @Translations({
      @I18nEntryAnnotation(key = "TOOLTIP", value = "Displays the data received from a device"),
      @I18nEntryAnnotation(key = "BORDER_TITLE_MAIN", value = "Port %port%  [%device%]"),
      @I18nEntryAnnotation(key = "UNKNOWN", value = "Unknown Device"),
      @I18nEntryAnnotation(key = "DEV_RELOADED", value = "Devices have been reloaded from the database"),
      @I18nEntryAnnotation(key = "SETTING_DEVICE", value = "Configuring %type%..."),
      @I18nEntryAnnotation(key = "DEVICE_READY", value = "Device ready"),
      @I18nEntryAnnotation(key = "DEVICE_ERROR", value = "Device error, check setup and retry"),
      @I18nEntryAnnotation(key = "DEVICE_ALREADY_USED", value = "Device %device% already in use"),
      @I18nEntryAnnotation(key = "CONNECTED", value = "Data connection OK, receiving data from device"),
      @I18nEntryAnnotation(key = "DISCONNECTED", value = "This device is not connected"),
      @I18nEntryAnnotation(key = "TAB_TITLE_DEVICE", value = "Device"),
      @I18nEntryAnnotation(key = "TAB_TITLE_SETTINGS", value = "Settings"),
      @I18nEntryAnnotation(key = "BORDER_FIGURE", value = "Figure"),
      @I18nEntryAnnotation(key = "BORDER_LIVEDATA", value = "Live Data")
  })
  public SerialPortWindow()
  {
    initComponents();
    
    // In a GUI designer only the components are built, with no application lookups.
    if (Beans.isDesignTime()) return;
    
    BattmanApplication.countTexts(this, SerialPortWindow.class);

    // set the titles of the 2 tabs
    tabbedPane.setTitleAt(0, BattmanApplication.getText(getClass(), "TAB_TITLE_DEVICE"));
    tabbedPane.setTitleAt(1, BattmanApplication.getText(getClass(), "TAB_TITLE_SETTINGS"));

    // set the names of the panels
    collapsiblePanelFigure.setTitle(BattmanApplication.getText(getClass(), "BORDER_FIGURE"));
    collapsiblePanelLiveData.setTitle(BattmanApplication.getText(getClass(), "BORDER_LIVEDATA"));
    
    // create and initialize window params
    windowParams = new WindowParamDef();
    windowParams.title = "";
    windowParams.tooltip = BattmanApplication.getText(SerialPortWindow.class, "TOOLTIP");
    windowParams.icon = CoreConstants.ICON_MDA;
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
    windowParams.windowID = SerialPortWindow.class.getSimpleName();

    // setup listeners
    collapsiblePanelFigure.addListener(this);
    collapsiblePanelLiveData.addListener(this);

    // populate the types
    DeviceUtils.populateWithTypes(comboBoxType, null, false, true, false, false);
    
    // don't select a device type at startup!
    comboBoxType.setSelectedIndex(-1);
    
    // add action listeners
    comboBoxDevice.addActionListener(this);
    buttonRefresh_I18N.addActionListener(this);
    buttonReset_I18N.addActionListener(this);
    comboBoxType.addActionListener(this);

    // start with empty serial params
    serialParamsPanel.setParams(new Properties());

    // setup the progress bar
    ProgressHandle handle = statusBar.getProgressHandle();
    handle.setMaximum(100);
    // remove the progress bar from its panel
    JProgressBar progressBar = handle.getProgressBar();
    // The progress bar is taken out of the status bar so it can be placed elsewhere.
    progressBar.getParent().remove(progressBar);
    progressBar.setPreferredSize(new Dimension(50, 20));

    // create and add a label for showing the connection status
    labelConnectStatus = new JLabel();
    // labelConnectStatus must exist before this call, which sets its icon.
    setConnectStatus(null);
    statusBar.addComponent(labelConnectStatus);
    statusBar.setMessage(" ");
    
    // add cancel handler
    BattmanApplication  app = BattmanApplication.getInstance();
    MainWindow mainFrame = app.getMainWindow();
    DockingManager  manager = mainFrame.getDockingManager();
    StatusBar statusBar = manager.getStatusBar();
    
    // cancel: stop the serial device of this window
    statusBar.setCancelAction(() -> {
      if (serialDevice != null) {
        try {
          serialDevice.stop();
        } catch (Exception  ex) {
          // ignored
        }
      }
    });
  }

  @Override
  protected void finalize()
  {
    try
    {
      super.finalize();
    }
    catch (Throwable  t)
    {
      throw rethrow(t);
    }
  }
  
  /**
   * Get integer array of all batteries in all measuring devices.
   * @return  Integer array of batteries.
   */
  public static int[]  getAllUsedBatteries()
  {
    // the array with used items
    int[] used = new int[0];
    
    try
    {
      BattmanApplication  app = BattmanApplication.getInstance();
      MainWindow mainFrame = app.getMainWindow();
      DockingManager  manager = mainFrame.getDockingManager();
      
      // find all serial port windows
      DockingWindow[] windows = manager.findWindows(SerialPortWindow.class);
      for (DockingWindow  wnd : windows)
      {
        SerialPortWindow  serialPortWindow = (SerialPortWindow)wnd;
        // check the device of this window if it's a measuring device
        SerialDevice  openedDevice = serialPortWindow.getSerialDevice();
        if (openedDevice instanceof Measurable)
        {
          Measurable  mDevice = (Measurable)openedDevice;
          // get the battery array of this device and add the entries to the resulting array
          // without adding doubles
          int[]  deviceBatteries = mDevice.getSamples();
          for (int  slot : deviceBatteries)
          {
            if (!ArrayUtils.contains(slot, used))
              used = (int[])ArrayUtils.append(used, slot);
          }
        }
      }
    }
    catch (Throwable  t)
    {
      // cannot be handled here
    }
    return  used;
  }

  /**
   * Get integer array of all used sources (database devices) in all measuring devices.
   * @param   excludeId device ID to exclude from the returned list or -1 if no device
   *            shall be excluded
   * @return  Integer array of data source IDs.
   */
  public static int[]  getAllUsedDevices(int  excludeId)
  {
    // the array with used items
    int[] used = new int[0];
    
    try
    {
      BattmanApplication  app = BattmanApplication.getInstance();
      MainWindow mainFrame = app.getMainWindow();
      DockingManager  manager = mainFrame.getDockingManager();
      // find all serial port windows
      DockingWindow[] windows = manager.findWindows(SerialPortWindow.class);
      for (DockingWindow  wnd : windows)
      {
        SerialPortWindow  serialPortWindow = (SerialPortWindow)wnd;
        SerialDevice  openedDevice = serialPortWindow.getSerialDevice();
        if (openedDevice != null)
        {
          int  deviceId = openedDevice.getDeviceId();
          if (
            ((excludeId == -1) || (deviceId != excludeId)) &&
            (deviceId != -1) &&
            (!ArrayUtils.contains(deviceId, used))
          )
            used = (int[])ArrayUtils.append(used, deviceId);
        }
      }
    }
    catch (Throwable  t)
    {
      // cannot be handled here
    }
    return  used;
  }

  /**
   * Checks all windows of this type if any of them is measuring right now.
   * @return  true if there is at least one window logging data points, false otherwise.
   */
  public static boolean  isAnyLoggingActive()
  {
    try
    {
      BattmanApplication  app = BattmanApplication.getInstance();
      MainWindow mainFrame = app.getMainWindow();
      DockingManager  manager = mainFrame.getDockingManager();
      // find all serial port windows
      DockingWindow[] windows = manager.findWindows(SerialPortWindow.class);
      for (DockingWindow  wnd : windows)
      {
        SerialPortWindow  serialPortWindow = (SerialPortWindow)wnd;
        // check the device of this window if it's a measuring device
        SerialDevice  openedDevice = serialPortWindow.getSerialDevice();
        if (openedDevice instanceof Measurable)
        {
          Measurable  mDevice = (Measurable)openedDevice;
          // is it currently logging data points
          if (mDevice.isReady())
            return  true;
        }
      }
    }
    catch (Throwable  t)
    {
      // cannot be handled here
    }
    // not active
    return  false;
  }

  /**
   * If the device of this window is measurable, checks if it is
   * measuring right now.
   * @return  true if this windows is measuring.
   */
  public boolean isLoggingActive() {
    try {
      SerialDevice  openedDevice = getSerialDevice();
      if (openedDevice instanceof Measurable)
      {
        Measurable  mDevice = (Measurable)openedDevice;
        // is it currently logging data points
        if (mDevice.isReady())
          return  true;
      }
    }
    catch (Throwable  t)
    {
      // cannot be handled here
    }
    // not active
    return  false;    
  }
  
  /**
   * Assigns the port, renames the window and, when a device exists, reconnects it to the new port;
   * afterwards the device and type controls are always disabled.
   */
  public void setSystemSerialPort(SerialPort port, String portName)
  {
    this.systemSerialPort = port;
    this.portName = portName;
    updateTitles();
    // if the serial device already exists, it has to be notified of the new port
    if (this.serialDevice != null)
    {
      // The result is only logged; a failed connect leaves the device in place.
      boolean  success = this.serialDevice.connectPort(this.systemSerialPort);
      BattmanApplication.log2(Level.CONFIG, "New serial port has been set for window " + portName +
        " (success=" + success + ")");
    }
    // adjust gui
    setEnabledDevice(false);
  }
  
  public SerialPort getSystemSerialPort()
  {
    return  this.systemSerialPort;
  }
  
  public SerialDevice getSerialDevice()
  {
    return  this.serialDevice;
  }
  
  /**
   * Update the title of the main panel according to the selected device.
   */
  private void  updateTitles()
  {
    try
    {
      String  deviceName = getDeviceName();
      // The pattern strings are in parentheses, so the placeholders are assumed to be matched as
      // regular expression groups.
      String  strMainTitleFormat = BattmanApplication.getTextReplaced(
        SerialPortWindow.class, "BORDER_TITLE_MAIN", new String[] { "(%port%)", "(%device%)"}, new String[] { this.portName, deviceName });
      // set this as the title
      panelMainTitled.setBorder(new TitledBorder(strMainTitleFormat));
    }
    catch (Throwable  t)
    {
      // ignored
    }
  }

  /**
   * Besides returning the name, this sets the window title to the device name or, when blank, the
   * port name, and refreshes the docking button.
   */
  public String getDeviceName()
  {
    // extract the selected name, if any
    Object selection = comboBoxDevice.getSelectedItem();
    JDBCConfiguration config = (selection != null) ?
                    (JDBCConfiguration)((BatteryItem)selection).getValue() : null;
    String name = (config != null) ? (String)config.getObject("DVNAME", String.class, "") : "";
    // set the name
    if (!name.isEmpty())
      windowParams.title = name;
    else
      windowParams.title = this.portName;
    // update the button in the docking manager
    DockingManager dockingManager = getDockingManager();
    if (dockingManager != null)
      dockingManager.updateButton(this);
    // A blank or whitespace-only name is shown as the translated "unknown device" text.
    return name.trim().isEmpty() ? BattmanApplication.getText(SerialPortWindow.class, "UNKNOWN") : name;
  }
  
  @Override
  public String getID()
  {
    return  windowParams.windowID;
  }

  @Override
  public void setID(String id)
  {
    windowParams.windowID = id;
  }

  @Override
  public String getTitle()
  {
    return  windowParams.title;
  }
 
  @Override
  public String getToolTip()
  {
    return  windowParams.tooltip;
  }
  
  @Override
  public ImageIcon getIcon()
  {
    ImageIcon  icon;
    // if there is a device, use its icon
    if (serialDevice != null)
    {
      // use device specific icon
      icon = Device.getIcon(serialDevice.getKindKey());
      // if not null, return it
      if (icon != null)
        return  icon;
    }
    // otherwise return the default icon
    icon = (ImageIcon)ResourceCache.getInstance().request(windowParams.icon.toString());
    return  icon;
  }
  
  @Override
  public Component getComponent()
  {
    return  this;
  }

  @Override
  public int getPreferredWidth()
  {
    return  windowParams.width;
  }

  @Override
  public void setPreferredWidth(int width)
  {
    windowParams.width = width;
  }

  @Override
  public int getPreferredHeight()
  {
    return  windowParams.height;
  }

  @Override
  public void setPreferredHeight(int height)
  {
    windowParams.height = height;
  }

  @Override
  public int getMode()
  {
    return  windowParams.mode;
  }

  @Override
  public void setMode(int mode)
  {
    windowParams.mode = mode;
  }

  @Override
  public boolean isAutomatic()
  {
    return  windowParams.automatic;
  }

  @Override
  public void setAutomatic(boolean automatic)
  {
    windowParams.automatic = automatic;
  }

  @Override
  public boolean isGrowing()
  {
    return  windowParams.growing;
  }

  @Override
  public void setGrowing(boolean growing)
  {
    windowParams.growing = growing;
  }

  @Override
  public boolean isButtonVisible()
  {
    return  windowParams.buttonVisible;
  }

  @Override
  public void setButtonVisible(boolean visible)
  {
    windowParams.buttonVisible = visible;
  }

  @Override
  public boolean isButtonPressed()
  {
    return  windowParams.buttonPressed;
  }

  @Override
  public void setButtonPressed(boolean pressed)
  {
    windowParams.buttonPressed = pressed;
  }

  @Override
  public boolean isWindowMode()
  {
    return  windowParams.windowMode;
  }

  @Override
  public void setWindowMode(boolean windowMode)
  {
    windowParams.windowMode = windowMode;
  }

  // used by docking implementation to store window's visibility
  @Override
  public boolean isWindowVisible()
  {
    return  windowParams.windowVisible;
  }
  
  // used by docking implementation to save window's visibility
  @Override
  public void setWindowVisible(boolean visible)
  {
    windowParams.windowVisible = visible;
  }
  
  @Override
  public int getWindowLocationX()
  {
    return  windowParams.windowLocationX;
  }

  @Override
  public void setWindowLocationX(int x)
  {
    windowParams.windowLocationX = x;
  }

  @Override
  public int getWindowLocationY()
  {
    return  windowParams.windowLocationY;
  }

  @Override
  public void setWindowLocationY(int y)
  {
    windowParams.windowLocationY = y;
  }

  @Override
  public int getWindowWidth()
  {
    return  windowParams.windowWidth;
  }

  @Override
  public void setWindowWidth(int width)
  {
    windowParams.windowWidth = width;
  }

  @Override
  public int getWindowHeight()
  {
    return  windowParams.windowHeight;
  }

  @Override
  public void setWindowHeight(int height)
  {
    windowParams.windowHeight = height;
  }

  @Override
  public int getWindowState()
  {
    return  windowParams.windowState;
  }

  @Override
  public void setWindowState(int state)
  {
    windowParams.windowState = state;
  }

  @Override
  public void windowAdded(DockingManager manager, int location)
  {
    windowParams.dockingManager = manager;
  }
  
  /**
   * The port is closed and then released in the scanner; each step has its own try so a failed
   * close still releases the port.
   */
  @Override
  public void windowRemoved(DockingManager manager, int location)
  {
    windowParams.dockingManager = null;
    // get rid of the serial port
    try
    {
      if (this.systemSerialPort != null)
        this.systemSerialPort.closePort();
    }
    catch (Throwable  t)
    {
      // cannot be handled here
    }
    try
    {
      // release the port in the port scanner
      PortScanner.getInstance().releasePort(this.portName);
    }
    catch (Exception  ex)
    {
      BattmanApplication.logException(ex);
    }
  }

  /**
   * Unticks the menu entry of this port; a missing entry is silently skipped.
   */
  @Override
  public void windowClosed(int location)
  {
    // find the MDA
    BattmanApplication  app = BattmanApplication.getInstance();
    MainWindow mainMDA = app.getMainWindow();

    // try to find the menu item to make sure it gets unselected
    JCheckBoxMenuItem menuItem = mainMDA.findDeviceMenuItem("menuDevices_Serial:", portName);
    // in case it doesn't find anything stop quietly
    if (menuItem != null)
    {
      // unselect the menu item
      menuItem.setSelected(false);
    }
  }

  @Override
  public void windowBecomesShown(int location)
  {
  }

  @Override
  public void windowBecomesHidden(int location)
  {
  }

  /**
   * The panels are shown only if they hold content, and the port's menu entry is ticked.
   */
  @Override
  public void windowIsShowing(int location)
  {
    // find the MDA
    BattmanApplication  app = BattmanApplication.getInstance();
    MainWindow mainMDA = app.getMainWindow();

    // move the focus to the device combo box
    comboBoxDevice.requestFocus(true);
    // show the figure panel and the live data panel according to whether
    // they contain any component or not
    boolean  figureContentAvailable = collapsiblePanelFigure.getContent() != null;
    boolean  liveDataContentAvailable = collapsiblePanelLiveData.getContent() != null;
    adjustLayout(figureContentAvailable, liveDataContentAvailable);

    // try to find the menu item which needs to be selected
    JCheckBoxMenuItem menuItem = mainMDA.findDeviceMenuItem("menuDevices_Serial:", portName);
    // in case it doesn't find anything stop quietly
    if (menuItem != null)
    {
      // select the menu item
      menuItem.setSelected(true);
    }
  }

  @Override
  public void windowIsHiding(int location)
  {

  }

  @Override
  public void windowIsActive(int location)
  {
  }

  @Override
  public void windowIsInactive(int location)
  {
  }

  @Override
  public void refresh()
  {
  }

  @Override
  public DockingManager getDockingManager()
  {
    return  windowParams.dockingManager;
  }

  @Override
  public ActionDelegate getActionDelegate()
  {
    return  this;
  }
  
  @Override
  public int getWindowLocation()
  {
    return  (windowParams.dockingManager != null) ? windowParams.dockingManager.getWindowLocation(SerialPortWindow.this) : -1;
  }
  
  @Override
  public String[] getSupportedActions()
  {
    return  windowParams.supportedActions;
  }

  @Override
  public void startControl(WindowAction[] actions)
  {
    windowParams.actions = actions;
    // enable the actions available in here
    if (windowParams.actions == null) return;
    
    // try to enable 'hide' action
    WindowAction  action = WindowAction.findAction(actions, "Hide Window");
    if (action != null)
      action.setEnabled(true);
    
    // try to enable 'help' action
    action = WindowAction.findAction(actions, "Help");
    if (action != null)
      action.setEnabled(true);
  }

  @Override
  public void stopControl()
  {
    windowParams.actions = null;
  }

  @Override
  public void processAction(WindowAction action)
  {
    if (action.getName().equals("Hide Window"))
    {
      // delegate the call to the docking manager
      if (windowParams.dockingManager != null)
        windowParams.dockingManager.hideWindow(this);
    }
    else if (action.getName().equals("Help"))
    {
      // open the help topic of this window
      ArrayUtils.openHelp(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVICE_WINDOW"));
    }
  }

  //### implementation of configuration unit listener ##################################
  @Override
  public void configureUnit(final String configID, final Configuration config)
  {
    this.configID = configID;
    this.config = config;
    // delegate the call to the utility method to do the work
    DockingUtils.configure(configID, config, this);
    // bind the tabbed pane
    ConfigurationBinder.load(configID, config, this.tabbedPane, "tabbedPane");
    // bind the 2 panels (figure and live data)
    ConfigurationBinder.load(configID, config, collapsiblePanelFigure, "collapsiblePanelFigure");
    ConfigurationBinder.load(configID, config, collapsiblePanelLiveData, "collapsiblePanelLiveData");
    // An existing device is unbound from the database and the type selection is locked until a
    // device entry is chosen.
    if (serialDevice != null)
      serialDevice.bindToDatabase(-1, null);
    comboBoxType.setEnabled(false);
    buttonReset_I18N.setEnabled(comboBoxType.isEnabled());
    if (serialDevice != null)
    {
      serialDevice.configureUnit(configID, config);
    }
  }

  @Override
  public void storeUnit(String configID, Configuration config)
  {
    // delegate the call to the utility method to do the work
    DockingUtils.store(configID, config, SerialPortWindow.this);
    // save the tabbed pane
    ConfigurationBinder.save(configID, config, this.tabbedPane, "tabbedPane");
    // save figure and live data panels
    ConfigurationBinder.save(configID, config, this.collapsiblePanelFigure, "collapsiblePanelFigure");
    ConfigurationBinder.save(configID, config, this.collapsiblePanelLiveData, "collapsiblePanelLiveData");
    // Saves the last requested device ID so createNewWindow can reselect it.
    config.setInt(configID + ":dvid", this.dvid);
    if (serialDevice != null)
      serialDevice.storeUnit(configID, config);
  }

  @Override
  public void unitRegistered(ConfigUnitRegistry registry, String configID)
  {
  }

  @Override
  public void unitUnregistered(ConfigUnitRegistry registry, String configID)
  {
  }

  /**
   * Find all windows of this type.
   * @param  manager  Docking manager where to look for the windows.
   * @return Array of all found windows.
   */
  public static SerialPortWindow[]  findWindows(DockingManager manager)
  {
    SerialPortWindow[]  result = new SerialPortWindow[] {};
    
    // find all windows of this type and if any, process them
    DockingWindow[] windows = manager.findWindows(SerialPortWindow.class);
    if (windows.length >= 1)
      // add the found ones
      for (DockingWindow  win : windows)
        result = (SerialPortWindow[])ArrayUtils.append(result, (SerialPortWindow)win);
    return  result;
  }

  /**
   * Find a window of this type with given serial port name.
   * @param  manager  Docking manager where to look for the windows.
   * @param  serialPortName   Name of the serial port.
   * @param    visibleOnly   true = look for visible windows only (non-hidden), false = all windows without any exceptions
   * @return The found window or null.
   */
  public static SerialPortWindow  findWindow(DockingManager manager, String serialPortName, boolean visibleOnly)
  {
    DockingWindow[] windows = manager.findWindows(SerialPortWindow.class);
    if (windows.length >= 1)
    {
      for (DockingWindow  wnd : windows)
      {
        SerialPortWindow  spw = (SerialPortWindow)wnd;
        if (visibleOnly && !manager.isWindowVisible(spw))
          continue;
        
        SerialPort  serialPort = spw.getSystemSerialPort();
        // the window may have no port
        if ((serialPort != null) && serialPort.getSystemPortName().equals(serialPortName))
          return  spw;
      }
    }
    // not found
    return  null;
  }
  
  final void adjustLayout(boolean figureVisible, boolean liveDataVisible)
  {
    // Hiding a panel also drops its content, so a later check for content reports it as absent.
    if (!figureVisible)
      collapsiblePanelFigure.setContent(null);
    if (!liveDataVisible)
      collapsiblePanelLiveData.setContent(null);
    boolean  figureExpanded = collapsiblePanelFigure.isExpanded();
    BattmanApplication.log2(Level.CONFIG,
        ArrayUtils.describe(false) + ": " +
        "figurevisible=" + figureVisible + ", livedatavisible=" + liveDataVisible + ", " +
        "figureexpanded=" + figureExpanded);
    // The row height for an expanded figure is its preferred size scaled to the current panel
    // width plus the title bar height; without a figure component it falls back to the panel
    // width, so the row becomes square.
    Dimension dimMax = collapsiblePanelFigure.getSize();
    Component compFigure = collapsiblePanelFigure.getContent();
    Dimension dimFigurePerfered = (compFigure != null) ? compFigure.getPreferredSize() : null;
    if (dimFigurePerfered != null)
      dimFigurePerfered = BalloonTips.fitSize(dimFigurePerfered.width, dimFigurePerfered.height, dimMax.width);
    double heightTitle = collapsiblePanelFigure.getTitleComponent().getSize().getHeight();
    double rowHeight = (dimFigurePerfered != null) ? (dimFigurePerfered.height + heightTitle) : dimMax.getWidth();
    // adjust the rows
    ((TableLayout)tabDevice.getLayout()).setRow(new double[] {
        !figureVisible ? 0.0 : !figureExpanded ? TableLayout.PREFERRED : rowHeight,
            !liveDataVisible ? 0.0 : TableLayout.FILL });
    tabDevice.getLayout().layoutContainer(tabDevice);
    tabDevice.repaint();

    // let the parent frame take the new layout
    Frame frameParent = DialogUtils.getFrameParent(this);
    if (frameParent != null)
    {
      // Pinning the preferred size to the current size before pack keeps the frame from resizing
      // while still forcing a relayout.
      frameParent.setPreferredSize(frameParent.getSize());
      frameParent.pack();
      frameParent.repaint();
    }
  }
  
  /**
   * Resets the layout of the window.
   * @param  keepPanels When false, this will hide the panels of the current device even if they exist.
   */
  final void resetLayout(boolean keepPanels)
  {
    // clear the serial port settings
    serialParamsPanel.setParams(new Properties());
    // at first remove all components from the layout
    if (compOptions != null)
    {
      panelOptions.remove(compOptions);
    }
    // Both panels are always emptied regardless of keepPanels.
    collapsiblePanelFigure.setContent(null);
    if (keepPanels)
      collapsiblePanelFigure.getContent();
    collapsiblePanelLiveData.setContent(null);
    if (keepPanels)
      collapsiblePanelLiveData.getContent();
    // adjust the layout according to visible panels
    adjustLayout(false, false);
  }

  private void setEnabledDevice(boolean isReloaded)
  {
    comboBoxDevice.setEnabled(false);
    buttonRefresh_I18N.setEnabled(isReloaded);
    comboBoxType.setEnabled(false);
    buttonReset_I18N.setEnabled(false);
    if (isReloaded)
      updateButtons();
  }

  public void updateButtons()
  {
  }
  
  public StatusBar getStatusBar()
  {
    return  statusBar;
  }
  
  /**
   * Sets a connection state icon for this window. The icon is a plug which
   * is plugged in when connected or unplugged when disconnected.
   * @param connected True for connected, false for disconnected or null for neither.
   */
  public void setConnectStatus(Boolean connected)
  {
    // null shows the neutral icon with no tooltip.
    if (connected == null)
    {
      URL  url = BalloonTips.ICON_NEUTRAL;
      ImageIcon  imageIcon = (ImageIcon)ResourceCache.getInstance().request(url.toString());
      labelConnectStatus.setIcon(imageIcon);
      labelConnectStatus.setToolTipText(null);
    }
    else if (connected)
    {
      ImageIcon  imageIcon = (ImageIcon)ResourceCache.getInstance().request(ICON_CONNECTED.toString());
      labelConnectStatus.setIcon(imageIcon);
      labelConnectStatus.setToolTipText(BattmanApplication.getText(SerialPortWindow.class, "CONNECTED"));
    }
    else
    {
      ImageIcon  imageIcon = (ImageIcon)ResourceCache.getInstance().request(ICON_DISCONNECTED.toString());
      labelConnectStatus.setIcon(imageIcon);
      labelConnectStatus.setToolTipText(BattmanApplication.getText(SerialPortWindow.class, "DISCONNECTED"));
    }
  }

  /**
   * Builds a detached window for one port of one database; the ID joins "SerialPortWindow", the
   * database ID and the port name with "_", for example SerialPortWindow_db1_COM3.
   */
  public static SerialPortWindow  createNewWindow(DatabaseConnector connector, SerialPort  serialPort, String portName)
  {
    // get the MDA
    BattmanApplication  app = BattmanApplication.getInstance();
    MainWindow  mainWindow = app.getMainWindow();
    ApplicationSettings  appSettings = app.getSettings();
    
    // get the database name to create the window id
    String  databaseName = app.getDatabaseManager().getDatabaseConnection(connector).getID(null);
    // create a new ID with the database name and the port name
    String  windowID = StringUtils.join(new String[] { "SerialPortWindow", databaseName, portName }, "_");
    // create the window and initialize it
    SerialPortWindow  serialPortWindow = new SerialPortWindow();
    // prepare the window
    serialPortWindow.setMode(1);
    serialPortWindow.setAutomatic(true);
    serialPortWindow.setPreferredWidth(350);
    serialPortWindow.setPreferredHeight(350);
    serialPortWindow.setButtonVisible(true);
    serialPortWindow.setID(windowID);
    serialPortWindow.setWindowMode(true);
    serialPortWindow.setWindowState(204);
    serialPortWindow.setWindowWidth(350);
    serialPortWindow.setWindowHeight(768 - DialogUtils.getDecoHeight(mainWindow));
    int  dockingPosition = 4;
    
    // reset the layout
    serialPortWindow.resetLayout(true);
    // register the serial port window under the unique identifier
    appSettings.registerWindow(windowID, serialPortWindow);
    
    // bind the serial device window to the database
    serialPortWindow.setConnector(connector);
    // assign the serial port to the window
    serialPortWindow.setSystemSerialPort(serialPort, portName);
    // use this window in the application
    mainWindow.getDockingManager().addWindow(serialPortWindow, dockingPosition);
    // select the previously stored device
    try
    {
      // Key written by storeUnit as configID + ":dvid"; -1 means no stored device.
      serialPortWindow.setSelectedDevice(serialPortWindow.config.getInt(windowID + ":dvid", -1));
    }
    catch (Exception  ex)
    {
      BattmanApplication.logException(ex);
    }
    return  serialPortWindow;
  }

  /**
   * Set the connector this serial device window is bound to.
   * @param connector   The connector to use, null is not allowed.
   */
  public void setConnector(DatabaseConnector  connector)
  {
    // Rejected up front because the device list is loaded from this connector right away.
    if (connector == null)
      throw  new NullPointerException();
    this.connector = connector;
    // the old items need to be removed
    this.comboBoxDevice.removeAllItems();
    // repopulate the combo box
    DeviceUtils.populateWithDevices(this.connector, comboBoxDevice, null, false, true, false, false);
  }
  
  /**
   * Select the device matching the provided database ID.
   * @param  id Database ID of the device to select.
   *            If no such ID could be found, no device will be selected.
   */
  public void  setSelectedDevice(int  id)
  {
    // dvid is recorded even when no combo entry matches, so storeUnit saves the requested ID.
    this.dvid = id;
    if ((id != -1) && (this.connector != null))
    {
      for (int  i = 0, count = this.comboBoxDevice.getItemCount(); i < count; i++)
      {
        BatteryItem  item = (BatteryItem)this.comboBoxDevice.getItemAt(i);
        JDBCConfiguration  config = (JDBCConfiguration)item.getValue();
        int  itemId = (config != null) ? config.getInt("DVID", -1) : -1;
        if (itemId == id)
        {
          this.comboBoxDevice.setSelectedItem(item);
          // we are done here
          break;
        }
      }
    }
  }
  
  /**
   * Helper to release and reopen the serial port of this window.
   * @return  true when the operation worked, false otherwise.
   */
  public boolean reconnectSerialPort()
  {
    // The old port is released before reopening; failures there are ignored so a port that was
    // never held does not block the reopen.
    boolean  success = false;
    PortScanner  scanner = PortScanner.getInstance();
    // try to close the port since it will be opened again soon
    try{ scanner.releasePort(this.portName); } catch (Exception  ignore) {}
    // now check if the port is available
    if (this.portName != null) try
    {
      // refresh the port list
      scanner.refreshPorts();
      // open the port again
      this.systemSerialPort = scanner.openPort(this.portName);
      // Reconnects any existing device to the new port and disables the device controls.
      this.setSystemSerialPort(this.systemSerialPort, this.portName);
      success = true;
    }
    catch (Exception  ex)
    {
      BattmanApplication.logException(ex);
    }
    return  success;
  }

  /**
   * Get the assigned database connector.
   * @return Connector for the database.
   */
  public DatabaseConnector getConnector() {
    return connector;
  }

  /**
   * Get the configuration ID of this window.
   * @return Configuration ID.
   */
  public String getConfigID() {
    return configID;
  }

  public JTabbedPane getTabbedPane() {
    return tabbedPane;
  }

  public CollapsiblePanel getCollapsiblePanelFigure() {
    return collapsiblePanelFigure;
  }

  public CollapsiblePanel getCollapsiblePanelLiveData() {
    return collapsiblePanelLiveData;
  }

  public JLabel getLabelConnectStatus() {
    return labelConnectStatus;
  }

  public void selectDeviceTab()
  {
    tabbedPane.setSelectedComponent(tabDevice);
  }
  
  public void selectSettingsTab()
  {
    tabbedPane.setSelectedComponent(tabSettings);
  }

  private void initComponents() {
    JPanel panelSpacer = new JPanel();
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
    JPanel panel1 = new JPanel();
    comboBoxDevice = new JComboBox();
    toolBarDevice = new JToolBar();
    buttonRefresh_I18N = new JButton();
    labelType_I18N = new JLabel();
    panel3 = new JPanel();
    comboBoxType = new JComboBox();
    toolBarType = new JToolBar();
    buttonReset_I18N = new JButton();
    serialParamsPanel = new SerialParamsPanelRO();
    panel2 = new JPanel();
    statusBar = new StatusBar();

    //======== this ========
    setBorder(new EtchedBorder());
    setName("this");
    setLayout(new BorderLayout(0, 4));

    //======== panelSpacer ========
    {
      panelSpacer.setBorder(BorderFactory.createEmptyBorder());
      panelSpacer.setName("panelSpacer");
      panelSpacer.setLayout(new BorderLayout());
    }
    add(panelSpacer, BorderLayout.NORTH);

    //======== panelMainTitled ========
    {
      panelMainTitled.setBorder(new TitledBorder("Port"));
      panelMainTitled.setName("panelMainTitled");
      panelMainTitled.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {TableLayout.FILL}}));

      //======== tabbedPane ========
      {
        tabbedPane.setName("tabbedPane");

        //======== tabDevice ========
        {
          tabDevice.setName("tabDevice");
          tabDevice.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.FILL}}));
          ((TableLayout)tabDevice.getLayout()).setHGap(5);

          //---- collapsiblePanelFigure ----
          collapsiblePanelFigure.setTitle("Figure");
          collapsiblePanelFigure.setName("collapsiblePanelFigure");
          tabDevice.add(collapsiblePanelFigure, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

          //---- collapsiblePanelLiveData ----
          collapsiblePanelLiveData.setTitle("Live Data");
          collapsiblePanelLiveData.setName("collapsiblePanelLiveData");
          tabDevice.add(collapsiblePanelLiveData, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
        }
        tabbedPane.addTab("Device", tabDevice);

        //======== tabSettings ========
        {
          tabSettings.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
          tabSettings.setName("tabSettings");

          //======== panelOptions ========
          {
            panelOptions.setBorder(new EmptyBorder(10, 5, 15, 5));
            panelOptions.setName("panelOptions");
            panelOptions.setLayout(new BorderLayout(0, 5));

            //======== panelHeader ========
            {
              panelHeader.setName("panelHeader");
              panelHeader.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
              ((TableLayout)panelHeader.getLayout()).setVGap(5);

              //======== panelType ========
              {
                panelType.setName("panelType");
                panelType.setLayout(new TableLayout(new double[][] {
                  {TableLayout.PREFERRED, TableLayout.FILL},
                  {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                ((TableLayout)panelType.getLayout()).setHGap(5);

                //---- labelDevice_I18N ----
                labelDevice_I18N.setText("Device:");
                labelDevice_I18N.setName("labelDevice_I18N");
                panelType.add(labelDevice_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                //======== panel1 ========
                {
                  panel1.setBorder(new EmptyBorder(0, 0, 5, 0));
                  panel1.setName("panel1");
                  panel1.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                    {TableLayout.PREFERRED}}));
                  ((TableLayout)panel1.getLayout()).setHGap(5);
                  ((TableLayout)panel1.getLayout()).setVGap(5);

                  //---- comboBoxDevice ----
                  comboBoxDevice.setName("comboBoxDevice");
                  panel1.add(comboBoxDevice, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

                  //======== toolBarDevice ========
                  {
                    toolBarDevice.setFloatable(false);
                    toolBarDevice.setRollover(true);
                    toolBarDevice.setName("toolBarDevice");

                    //---- buttonRefresh_I18N ----
                    buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
                    buttonRefresh_I18N.setToolTipText("Reload the devices from the connected databases");
                    buttonRefresh_I18N.setActionCommand("reloadDevices");
                    buttonRefresh_I18N.setName("buttonRefresh_I18N");
                    toolBarDevice.add(buttonRefresh_I18N);
                  }
                  panel1.add(toolBarDevice, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                }
                panelType.add(panel1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                //---- labelType_I18N ----
                labelType_I18N.setText("Type:");
                labelType_I18N.setName("labelType_I18N");
                panelType.add(labelType_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.CENTER));

                //======== panel3 ========
                {
                  panel3.setBorder(new EmptyBorder(0, 0, 5, 0));
                  panel3.setName("panel3");
                  panel3.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, TableLayout.FILL},
                    {TableLayout.PREFERRED}}));
                  ((TableLayout)panel3.getLayout()).setHGap(8);

                  //---- comboBoxType ----
                  comboBoxType.setName("comboBoxType");
                  panel3.add(comboBoxType, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

                  //======== toolBarType ========
                  {
                    toolBarType.setFloatable(false);
                    toolBarType.setRollover(true);
                    toolBarType.setName("toolBarType");

                    //---- buttonReset_I18N ----
                    buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
                    buttonReset_I18N.setToolTipText("Reset the current device e.g. if an USB COM port has been plugged in");
                    buttonReset_I18N.setActionCommand("reset");
                    buttonReset_I18N.setName("buttonReset_I18N");
                    toolBarType.add(buttonReset_I18N);
                  }
                  panel3.add(toolBarType, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                }
                panelType.add(panel3, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));
              }
              panelHeader.add(panelType, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

              //---- serialParamsPanel ----
              serialParamsPanel.setName("serialParamsPanel");
              panelHeader.add(serialParamsPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
            }
            panelOptions.add(panelHeader, BorderLayout.NORTH);
          }
          tabSettings.setViewportView(panelOptions);
        }
        tabbedPane.addTab("Settings", tabSettings);
      }
      panelMainTitled.add(tabbedPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
    }
    add(panelMainTitled, BorderLayout.CENTER);

    //======== panel2 ========
    {
      panel2.setBorder(new EmptyBorder(0, 5, 0, 5));
      panel2.setName("panel2");
      panel2.setLayout(new TableLayout(new double[][] {
        {TableLayout.FILL},
        {TableLayout.PREFERRED}}));
      ((TableLayout)panel2.getLayout()).setHGap(5);
      ((TableLayout)panel2.getLayout()).setVGap(5);

      //---- statusBar ----
      statusBar.setProgressShown(false);
      statusBar.setMessageShown(false);
      statusBar.setBorder(null);
      statusBar.setName("statusBar");
      panel2.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
    }
    add(panel2, BorderLayout.SOUTH);
  }

  private JPanel panelMainTitled;
  private JTabbedPane tabbedPane;
  private JPanel tabDevice;
  CollapsiblePanel collapsiblePanelFigure;
  CollapsiblePanel collapsiblePanelLiveData;
  private JScrollPane tabSettings;
  JPanel panelOptions;
  private JPanel panelHeader;
  private JPanel panelType;
  private JLabel labelDevice_I18N;
  JComboBox comboBoxDevice;
  private JToolBar toolBarDevice;
  private JButton buttonRefresh_I18N;
  private JLabel labelType_I18N;
  private JPanel panel3;
  JComboBox comboBoxType;
  private JToolBar toolBarType;
  private JButton buttonReset_I18N;
  SerialParamsPanelRO serialParamsPanel;
  private JPanel panel2;
  protected StatusBar statusBar;

  @Override
  public void actionPerformed(final ActionEvent event)
  {
    // perform all actions from the swing event dispatcher thread
    SwingUtilities.invokeLater(() -> {
      if (windowParams.dockingManager == null)
        // no need to do anything here
        return;
      
      Object  source = event.getSource();
      BattmanApplication  app = BattmanApplication.getInstance();
      MainWindow mainFrame = app.getMainWindow();
      DockingManager  manager = mainFrame.getDockingManager();
      StatusBar statusBar = manager.getStatusBar();
      
      // process by source
      if ((source == comboBoxDevice))
      {
        // remember the old selection
        Object  oldSelection = previousDeviceSelection;
        
        // get the selected item and its database configuration
        Object selection = comboBoxDevice.getSelectedItem();
        JDBCConfiguration config = (selection != null) ?
                        (JDBCConfiguration)((BatteryItem)selection).getValue() : null;

        // check if the item has not really changed
        // this avoids reloading the device if the user just clicks on the same entry again
        if (selection == oldSelection)
          return;
        // store the current item
        previousDeviceSelection = selection;
        
        // check if there is a config
        boolean     success1 = false;
        boolean     success2 = false;
        // success1 stays false unless a device exists and the entry has a non-empty DVTYPE, so an
        // entry without a type always unbinds the device below even when it has a DVID.
        if ((config != null) && !config.isEmpty())
        {
          // get the selected device
          dvid = config.getInt("DVID", -1);
          
          // get the currently configured type and feed it to the type combo box
          String  type = (String)config.getObject("DVTYPE", String.class, "");
          // if the type isn't empty, try to set it in the list
          if (!type.isEmpty())
          {
            BatteryItem  selectedItem = BatteryItemUtils.findItem(comboBoxType, type);
            // check if the device type could be found and set it in the combo box
            if (selectedItem != null)
            {
              comboBoxType.setSelectedItem(selectedItem);
              success2 = true;
            }
            
            // if there is a device, let it bind to the database
            if (serialDevice != null)
            {
              // show a short 'bind' message on the status line
              this.statusBar.setMessage(
                BattmanApplication.getTextReplaced(SerialPortWindow.class, "SETTING_DEVICE", new String[] { "(%type%)"}, new String[] { type }),
                StatusLevel.LEVEL_INFO);
              
              // bind the device to the database entry
              serialDevice.bindToDatabase(dvid, getConnector());
              success1 = true;
              
              // reset the message
              this.statusBar.setMessage("");
            }
          }
        }
        
        // type could not be found
        // make sure to reset combobox
        if (!success2)
          comboBoxType.setSelectedIndex(-1);
        // unbind the device if it has not been bound to the selected entry
        if ((!success1) && (serialDevice != null))
          serialDevice.bindToDatabase(-1, null);
        
        // show the new device name as title
        updateTitles();
        // show the buttons depending on the capabilities of the device
        updateButtons();
      }
      else if ((source == comboBoxType))
      {
        // if no valid type is selected, reset the serial device to null as we
        // have no longer a valid device
        if ((comboBoxType.getSelectedIndex() == -1) || (comboBoxType.getSelectedIndex() == 0))
        {
          // Index 0 is handled like "no selection": the device is disconnected from its port and
          // dropped, and the layout reset hides its panels.
          if (this.serialDevice != null)
          {
            // force the previous port (if any) to close
            this.serialDevice.connectPort((SerialPort)null);
          }
          this.serialDevice = null;
          // update the button in the docking manager
          getDockingManager().updateButton((SerialPortWindow)this);
          // reset layout
          resetLayout(false);
          // make sure the status bar gets back to normal
          this.statusBar.setMessage("");
          // finally go to the device panel
          this.tabbedPane.setSelectedComponent(this.tabDevice);
        }
        // normal case: the user selected a valid type and now we have to create the device
        else
        {
          // show the indeterminate progressbar so the user knows we are working
          this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(true);
          // 
          this.resetLayout(false);
          // now start the background worker thread
          BackgroundWorker  btnSwingWorker = new BackgroundWorker(1)
          {
            private boolean  success = true;
            private BatteryItem  cbitem = null;
            
            @Override
            public Object construct()
            {
              // construct runs on the worker thread; it replaces serialDevice and touches combo
              // boxes and the params panel from there, while finished() later installs the panels.
              try
              {
                // release the port from the previous device
                if (serialDevice != null)
                  serialDevice.connectPort((SerialPort)null);
                // Cleared before creation so that, if creation throws, the window is left with no
                // device and not with one whose port was already released.
                serialDevice = null;
                // update the button in the docking manager
                getDockingManager().updateButton((SerialPortWindow)SerialPortWindow.this);
                
                // extract the selected type from the combo box
                cbitem = (BatteryItem)comboBoxType.getSelectedItem();
                if (cbitem != null)
                {
                  // get the type key
                  String  typeKey = (String)cbitem.getValue();
                  if (!typeKey.isEmpty())
                  {
                    // show a short 'bind' message on the status line
                    SerialPortWindow.this.statusBar.setMessage(BattmanApplication.getTextReplaced(SerialPortWindow.class, "SETTING_DEVICE", new String[] { "(%type%)" }, new String[] { typeKey }),
                      StatusLevel.LEVEL_INFO);
                  }
                    
                  // extract the dvid, if any, to pass it to the device
                  int  dvid = -1;
                  // get the connector for the creation of the device
                  DatabaseConnector  connector = getConnector();
                  // extract the database config to read dvid
                  Object selection = (comboBoxDevice.getSelectedItem());
                  JDBCConfiguration config = (selection != null) ?
                                  (JDBCConfiguration)((BatteryItem)selection).getValue() : null;
                  // The DVID is read from the device combo at this moment; with no usable entry
                  // the device is created with dvid -1.
                  if (config != null && !config.isEmpty())
                    dvid = config.getInt("DVID", dvid);
                  // now create the device for the selected type
                  serialDevice = SerialDevice.createDevice(typeKey, dvid, connector);
                  if (serialDevice != null)
                  {
                    serialDevice.attachSerialWindow((SerialPortWindow)SerialPortWindow.this);
                    // configure the serial device with its stored values
                    serialDevice.configureUnit(configID, app.getSettings().getBaseSettings().getConfiguration());
                    // connect the device to the serial port
                    success = serialDevice.connectPort(systemSerialPort);
                  }
                }
                // provide an empty config to the params panel if there is no value set
                Properties  initialSettings = new Properties();
                if (serialDevice != null)
                {
                  Properties  settings = serialDevice.getSettings();
                  serialParamsPanel.setParams((settings != null) ? settings : initialSettings);
                }
                else
                  // no serial device config found
                  serialParamsPanel.setParams(initialSettings);
              }
              catch (Exception  ex)
              {
                BattmanApplication.logException(ex);
              }
  
              // no result to return
              return  null;
            }
  
            @Override
            public void finished()
            {
              try
              {
                // always end the progress bar indeterminate mode when the worker thread ends
                SerialPortWindow.this.statusBar.getProgressHandle().getProgressBar().setIndeterminate(false);
                
                // check if there is a device, its options panel, status panel and control panel
                boolean  statusVisible = false;
                boolean  controlVisible = false;
                if (serialDevice != null)
                {
                  // put the options panel of the device into our layout
                  compOptions = serialDevice.getSettingsPanel();
                  if (compOptions != null)
                    panelOptions.add(compOptions, BorderLayout.CENTER);
                  
                  // put the status panel of the device into the figure panel
                  Component  comp = serialDevice.getStatusPanel();
                  if (comp != null)
                  {
                    collapsiblePanelFigure.setContent(comp);
                    statusVisible = true;
                  }
                  // put the control panel of the device into the live data panel
                  comp = serialDevice.getControlPanel();
                  if (comp != null)
                  {
                    collapsiblePanelLiveData.setContent(comp);
                    controlVisible = true;
                  }
                }

                // adjust the layout if it worked, otherwise reset it
                if (success)
                  adjustLayout(statusVisible, controlVisible);
                else
                  resetLayout(false);
                
                // display a status information
                boolean  started = ((serialDevice != null) && serialDevice.isRunning());
                if (success && started)
                {
                  // show a short flash message on the status line
                  SerialPortWindow.this.statusBar.setMessage(BattmanApplication.getText(
                    SerialPortWindow.class, "DEVICE_READY"), StatusLevel.LEVEL_SUCCESS, 5*1000);
                }
                else if (((!success) && (cbitem != null)) || (!started))
                {
                  // show a short error message on the status line
                  SerialPortWindow.this.statusBar.setMessage(((BattmanApplication.getText(SerialPortWindow.class, "DEVICE_ERROR"))),
                    StatusLevel.LEVEL_ERROR);
                }
                // start2 is called whenever a device exists, even after a failed connect.
                if (serialDevice != null)
                  serialDevice.start2();
              }
              catch (Exception  ex)
              {
                BattmanApplication.logException(ex);
              }
            }
          };
          
          // start the worker thread
          btnSwingWorker.start();
          // indicate in the log that worker thread has been started
          BattmanApplication.getInstance().getLogger().log(Level.CONFIG,
              "Started SwingWorker for " + portName);
        }
      }
      else if ((source == buttonRefresh_I18N))
      {
        // store the settings of the current device
        if (serialDevice != null)
        {
          // Stores under the fields configID and config; the local config declared below shadows
          // the field only from that point on.
          serialDevice.storeUnit(configID, config);
        }
        Object selection = (comboBoxDevice.getSelectedItem());
        JDBCConfiguration config = (selection != null) ?
            (JDBCConfiguration)((BatteryItem)selection).getValue() : null;
  
        // if previous item was valid then store the dvid
        int  previousDevice = -1;
        DatabaseConnector  connector = getConnector();
        if ((config != null) && !config.isEmpty())
        {
          previousDevice = config.getInt("DVID", previousDevice);
        }
      
        // populate the devices again
        comboBoxDevice.removeActionListener(this);
        
        comboBoxDevice.removeAllItems();
        // let the device un-bind from the database configuration
        if (serialDevice != null)
          serialDevice.bindToDatabase(-1, null);
        try
        {
          DeviceUtils.populateWithDevices(this.connector, comboBoxDevice, null, false, true, false, false);
          
          statusBar.setMessage(BattmanApplication.getText(
            SerialPortWindow.class, "DEV_RELOADED"), StatusLevel.LEVEL_INFO, 5*1000);
        }
        catch (Exception  ignore)
        {
        }
        finally
        {
          comboBoxDevice.addActionListener(this);
        }
        
        // restore previous selection
        if ((previousDevice != -1) && (connector != null))
        {
          // reselect the previous item if it is still available
          for (int  i = 0, count = comboBoxDevice.getItemCount(); i < count; i++)
          {
            BatteryItem  item = (BatteryItem)comboBoxDevice.getItemAt(i);
            JDBCConfiguration  deviceConfig = (JDBCConfiguration)item.getValue();
            int  deviceId = (deviceConfig != null) ? deviceConfig.getInt("DVID", -1) : -1;
            if (deviceId == previousDevice)
            {
              comboBoxDevice.setSelectedItem(item);
              // we are done here
              break;
            }
          }
        }
      }
      else if ((source == buttonReset_I18N))
      {
        // reset the current device by re-selecting its type
        Object  currentItem = comboBoxType.getSelectedItem();
        // Setting the same item again fires an action event on the combo box, so the type branch
        // rebuilds the device and reconnects the port.
        comboBoxType.setSelectedItem(currentItem);
      }
    });
  }

  @Override
  public void panelExpanded(CollapsiblePanel panel) {
    if (panel == collapsiblePanelFigure)
    {
      adjustLayout(true, collapsiblePanelLiveData.getContent() != null);
    }
    else if (panel == collapsiblePanelLiveData)
    {
      adjustLayout(collapsiblePanelFigure.getContent() != null, true);
    }
  }

  @Override
  public void panelCollapsed(CollapsiblePanel panel) {
    // Collapsing uses the same recalculation as expanding; adjustLayout reads the expanded state
    // itself.
    panelExpanded(panel);
  }

  @Override
  public void panelClosed(CollapsiblePanel panel) {
    
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
