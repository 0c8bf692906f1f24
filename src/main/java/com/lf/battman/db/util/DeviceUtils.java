package com.lf.battman.db.util;

import com.lf.battman.battery.DevicePanel;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.Device;
import com.lf.battman.device.DeviceBase;
import com.lf.battman.device.PortScanner;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.dialog.DeviceCustom;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.dialog.EditDialog;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DelimitedList;

import java.awt.Component;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.JComboBox;

/**
 * Utility methods for querying the DEVICE table and filling device related combo boxes.
 */
@SQL(
{
  // The rpatterns and rvalues pairs give example replacements for each placeholder; at runtime
  // only the placeholders replaced in code are filled with real values.
  @Statement(
    id =           "QUERY_DEVICE_DVID",
    concurrency =  "CONCUR_UPDATABLE",
    replace =      true,
    rpatterns =    "%DEVICE%,%rowstates%,%dvids%",
    rvalues =      "BATTMANDATA.DEVICE,\"('A', 'I', 'D')\",\"42,43\"",
    value =        "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates% and DVID in (%dvids%)"
  ),
  @Statement(
    id =           "QUERY_DEVICE_TYPE",
    replace =      true,
    rpatterns =    "%DEVICE%,%rowstates%,%types%",
    rvalues =      "BATTMANDATA.DEVICE,\"('A')\",\"'Charge Manager 2010 (RS-232)','SkyRC MC3000 (USB)'\"",
    value =        "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates% and DVTYPE in (%types%)"
  ),
  @Statement(
    id =           "QUERY_DEVICE_ALL_FULL",
    replace =      true,
    rpatterns =    "%DEVICE%,%rowstates%",
    rvalues =      "BATTMANDATA.DEVICE,\"('A')\"",
    value =        "select %DEVICE%.* from %DEVICE% where DVROWSTATE in %rowstates%"
  ),
  @Statement(
    id =           "QUERY_DEVICE_ALL",
    replace =      true,
    rpatterns =    "%DEVICE%,%rowstates%",
    rvalues =      "BATTMANDATA.DEVICE,\"('A','I')\"",
    value =        "select %DEVICE%.DVID as OBJECT, %DEVICE%.DVNAME as TEXT, %DEVICE%.DVROWSTATE as ROWSTATE from %DEVICE% where DVROWSTATE in %rowstates% order by DVNAME"
  ),
  @Statement(
    id =           "SELECT_FOR_UPDATE_DEVICE_DVLOID",
    concurrency =  "CONCUR_UPDATABLE",
    replace =      true,
    rpatterns =    "%DEVICE%,%loids%",
    rvalues =      "BATTMANDATA.DEVICE,42",
    value =        "select %DEVICE%.* from %DEVICE% where DVLOID in (%loids%)"
  ),
  @Statement(
    id =           "SELECT_FOR_UPDATE_DEVICE_DVOGID",
    concurrency =  "CONCUR_UPDATABLE",
    replace =      true,
    rpatterns =    "%DEVICE%,%ogids%",
    rvalues =      "BATTMANDATA.DEVICE,1",
    value =        "select %DEVICE%.* from %DEVICE% where DVOGID in (%ogids%)"
  ),
  @Statement(
    id =           "QUERY_DEVICE_UNIQUE_DVNAME",
    rpatterns =    "%DEVICE%,%dvname%",
    rvalues =      "BATTMANDATA.DEVICE,MY_DEV",
    replace =      true,
    value =        "select DVNAME,DVID from %DEVICE% where DVNAME='%dvname%'"
  )
})
public class DeviceUtils
{
  /** empty entry */
  public static final BatteryItem ITEM_NONE = new BatteryItem(" ", BattmanApplication.getText(DeviceUtils.class, "ITEM_NONE"));

  /**
   * Basic ctor carrying the i18n entries.
   * 
   * @throws InstantiationException if used outside of design time
   */
  @Translations(
    entries = {
      @I18nEntryAnnotation(key = "DEVICE_EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
      @I18nEntryAnnotation(key = "DEVICE_EDITOR_CANCEL", text = "Device data remains unchanged"),
      @I18nEntryAnnotation(key = "DEVICE_EDITOR_SAVED", text = "Successfully updated device data"),
      @I18nEntryAnnotation(key = "DEVICE_EDITOR_ERROR", text = "Error: Device data could not be opened!"),
      @I18nEntryAnnotation(key = "CUSTOM_TITLE", text = "Battery Chooser Dialog"),
      @I18nEntryAnnotation(key = "CUSTOM_SUBTITLE", text = "Please select a battery from the list"),
      @I18nEntryAnnotation(key = "CUSTOM_HINT", text = "Note: You must be connected to a database."),
      @I18nEntryAnnotation(key = "ITEM_NONE", text = "<None>")
    })
  public DeviceUtils() throws InstantiationException
  {
    // Creating an instance outside design time always fails; all methods are static.
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Get explicit viewdefinition data for devices.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param connection the {@link Connection} instance
   * @param dvids the identifiers for whose data is read
   * @param rowstates the rowstates of rows to query
   * @param convcurrency the result set concurrency
   * @return the resultset for the selected rows, or null on error; pass it to {@link DBUtils#closeRSAndStatement(ResultSet)} when done
   */
  public static ResultSet getDeviceDatasets(final DatabaseConnector connector,
                                            final Connection connection, 
                                            final String[] dvids, 
                                            final int rowstates, 
                                            final int convcurrency)
  {
    ResultSet retval = null;
    
    // An empty id list is rejected up front because it would produce an empty "in ()" clause.
    if (connection == null || dvids == null || dvids.length == 0) throw new NullPointerException();
    
    try
    {
      final String query = BattmanApplication.getDatabaseValue(DeviceUtils.class, "QUERY_DEVICE_DVID", connector, true);

      // The ids are joined unquoted with commas, so each entry must already be a valid SQL number
      // literal.
      retval = DBUtils.executeQuery(connection, query.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowstates)).replaceAll("(%dvids%)", new DelimitedList(",", dvids).toString()), convcurrency);
    }
    catch (final Exception e)
    {
      BattmanApplication.logMessageKeyWithValues("BATTMAN-0037", 
                                                 Level.WARNING,
                                                 new String[]{"(%caller%)",             "%message%"},
                                                 new String[]{ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())}
      );
    }

    return (retval);
  }

  /**
   * Get explicit viewdefinition data for specific device types.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param connection the {@link Connection} instance
   * @param rowstates the rowstates of rows to query
   * @param convcurrency the result set concurrency
   * @param types the device types whose data is read
   * @return the resultset for the selected rows, or null on error; pass it to {@link DBUtils#closeRSAndStatement(ResultSet)} when done
   */
  public static ResultSet getDeviceDatasetsType(final DatabaseConnector connector,
                                                final Connection connection, 
                                                final int rowstates, 
                                                final int convcurrency,
                                                final Vector types)
  {
    ResultSet retval = null;
    
    // Types may be null or empty here; no check guards the resulting type list.
    if (connection == null) throw new NullPointerException();
    
    try
    {
      final String query = BattmanApplication.getDatabaseValue(DeviceUtils.class, "QUERY_DEVICE_TYPE", connector, true);
      final String rowStates = DBUtils.getRowStateMaskConstraint(rowstates);
      final DelimitedList queryTypes = new DelimitedList(",", new String[0]);

      // Each type is wrapped in single quotes before being joined, as in 'A','B'.
      queryTypes.appendAll(types, true, "'", "'");
      retval = DBUtils.executeQuery(connection, query.replaceAll("(%rowstates%)", rowStates).replaceAll("(%types%)", queryTypes.toString()), convcurrency);
    }
    catch (final Exception e)
    {
      BattmanApplication.logMessageKeyWithValues("BATTMAN-0038", 
                                                 Level.WARNING,
                                                 new String[]{"(%caller%)",             "%message%"},
                                                 new String[]{ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())}
      );
    }

    return (retval);
  }

  /**
   * Get explicit viewdefinition data.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param connection the {@link Connection} instance
   * @param rowstates the rowstates of rows to query
   * @param convcurrency the result set concurrency
   * @return the resultset for the selected rows, or null on error; pass it to {@link DBUtils#closeRSAndStatement(ResultSet)} when done
   */
  public static ResultSet getDeviceDatasets(final DatabaseConnector connector,
                                            final Connection connection, 
                                            final int rowstates, 
                                            final int convcurrency)
  {
    ResultSet retval = null;
    
    // Only the connection is checked; a null connector reaches getDatabaseValue.
    if (connection == null) throw new NullPointerException();
    
    try
    {
      retval = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(DeviceUtils.class, "QUERY_DEVICE_ALL_FULL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowstates)), convcurrency);
    }
    catch (final Exception e)
    {
      BattmanApplication.logMessageKeyWithValues("BATTMAN-0039", 
                                                 Level.WARNING,
                                                 new String[]{"(%caller%)",             "%message%"},
                                                 new String[]{ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())}
      );
    }

    return (retval);
  }
  
  /**
   * Edit a set of devices data using the {@link DeviceCustom}.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param parent the {@link Component} parent
   * @param filterTypes filter settings passed to the dialog
   */
  public static void editDevices(final DatabaseConnector connector, final Component parent, final Vector filterTypes)
  {
      DeviceCustom.showDeviceDialog(parent, connector, filterTypes);
  }

  /**
   * Choose a device data using the {@link DeviceCustom}.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param parent the {@link Component} parent
   * @param filterTypes filter settings passed to the dialog
   * @param hints hints passed to the dialog
   * @return the result of the chooser dialog
   */
  public static String[] chooseDevice(final DatabaseConnector connector, final Component parent, final Vector filterTypes, final Hashtable hints)
  {
    return (DeviceCustom.showDeviceChooser(parent, connector, filterTypes, hints)); 
  }  
  
  /**
   * Edit a set of given devices data.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param dvids the primary keys for those data sets
   * @param editMode the edit mode passed to the dialog
   * @param forcedDevType if not null or empty then the given DevType is preselected
   * @return the edited data as returned by the dialog, or null without connector
   */
  public static Vector editDeviceDatasets(final DatabaseConnector connector, final String[] dvids, final int editMode, final String forcedDevType)
  {
    final DialogFactory factory = DialogFactory.getInstance();
    final MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
    
    // Without a connector the user sees an error in the status bar for 15 seconds and nothing is
    // edited.
    if (connector == null)
    {
      final String connectorRequiredText = BattmanApplication.getText(DeviceUtils.class, "DEVICE_EDITOR_NO_CONNECTOR");
      
      mainWindow.getDockingManager().getStatusBar().showMessage(connectorRequiredText, StatusLevel.ERROR, 15000);
      
      return (null);
    }
    final EditDialog dlgRef = (EditDialog)factory.request(DialogFactory.DEVICE_FORM_KEY);
    
    dlgRef.setEditMode(editMode);
    dlgRef.setParameters(DevicePanel.createParams3(dvids, connector));
    // An empty forced type is treated like null and leaves the dialog's type choice alone.
    if (null != forcedDevType && !forcedDevType.isEmpty()) dlgRef.setForcedType(forcedDevType);
    final int retval = dlgRef.showDialog();
    // 1 = saved, 2 = cancelled, anything else is an error
    if (retval == 1)
    {
      final String successfullySavedText = BattmanApplication.getText(DeviceUtils.class, "DEVICE_EDITOR_SAVED");

      mainWindow.getDockingManager().getStatusBar().showMessage(successfullySavedText, StatusLevel.INFO, 5000); 
    }
    else if (retval == 2)
    {
      final String cancelText = BattmanApplication.getText(DeviceUtils.class, "DEVICE_EDITOR_CANCEL");
      
      mainWindow.getDockingManager().getStatusBar().showMessage(cancelText, StatusLevel.INFO, 5000); 
    }
    else
    {
      final String deviceEditorError = BattmanApplication.getText(DeviceUtils.class, "DEVICE_EDITOR_ERROR");
        
      mainWindow.getDockingManager().getStatusBar().showMessage(deviceEditorError, StatusLevel.ERROR, 30000);       
    }
    
    // The dialog result is returned for every outcome, including cancel and error.
    return (dlgRef.getResult());
  }

  /**
   * Fill a combo box model with known serial or usb devices.
   *
   * @param cbox the combo box model to watch
   * @param selectedSubtype a subtype that shall be selected (if any)
   * @param include flag passed to the model lists
   * @param serial fill serial devices
   * @param usb fill USB devices
   * @param custom fill custom devices
   */
  public static void populateWithTypes(final JComboBox cbox, final String selectedSubtype, final boolean include, final boolean serial, final boolean usb, final boolean custom)
  {
    // At least one source must be chosen, otherwise the list would hold only the blank entry.
    if (!serial && !usb && !custom)
    {
      throw new IllegalArgumentException("Either serial/usb/custom parameter must be active");
    }
    BatteryItem selectedItem = null;
   
    // The blank first entry keeps a no-selection choice at the top, above the sorted names.
    cbox.addItem(new BatteryItem("", ""));
    
    final String[] serialModels = SerialDevice.getSerialModels(include);
    final String[] usbModels = DeviceBase.getUsbModels(include);
    final String[] customModels = CustomDevice.getNetworkModels(include);
    final Vector<String> devices = new Vector<>(0);

    if (serial)
    {
      for (String s : serialModels) devices.addElement(s);
    }
    if (usb)
    {
      for (String s : usbModels) devices.addElement(s);
    }
    if (custom)
    {
      for (String s : customModels) devices.addElement(s);
    }

    // Names from all chosen sources are merged before sorting, so the list order does not follow
    // the source.
    Collections.sort(devices);
    
    for (final String s : devices)
    {
      final BatteryItem i = new BatteryItem(s, s);
      
      cbox.addItem(i);
      
      // If several entries equal the wanted subtype, the last one is selected.
      if (selectedSubtype != null && selectedSubtype.equals(s))
      {
        selectedItem = i;
      }
    }

    // With no match the combo box keeps its default selection.
    if (selectedItem != null)
    {
      cbox.setSelectedItem(selectedItem);
    }
  }

  /**
   * Fill a combo box model with known ports.
   *
   * @param cbox the combo box model to watch
   * @param selectedPort a port that shall be selected (if any)
   */
  public static void populateWithPorts(final JComboBox cbox, final String selectedPort)
  {
    BatteryItem selectedItem = null;
   
    cbox.addItem(new BatteryItem("", ""));
    
    List<String> ports = null;
    
    // Any failure, including Errors, is swallowed so the box still gets its blank entry.
    try
    {
      ports = PortScanner.getInstance().getPortNames();
    }
    catch (final Throwable t)
    {
      // no ports are listed if scanning fails
    }

    if (ports != null && !ports.isEmpty())
    {
      for (final String portName : ports)
      {
        final BatteryItem i = new BatteryItem(portName, portName);
        
        cbox.addItem(i);
        
        if (selectedPort != null && selectedPort.equals(portName))
        {
          selectedItem = i;
        }
      }
    }

    if (selectedItem != null)
    {
      cbox.setSelectedItem(selectedItem);
    }
  }
  
  /**
   * Fill a combo box model with the JDBCConfiguration entries of the stored devices of the wanted types.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param cbox the combo box model to watch
   * @param selectedDevName a device name that shall be selected (if any)
   * @param include flag passed to the model lists
   * @param serial fill serial devices
   * @param usb fill USB devices
   * @param custom fill custom devices
   */  
  public static void populateWithDevices(
    final DatabaseConnector connector, 
    final JComboBox cbox, 
    final String selectedDevName, 
    final boolean include,
    final boolean serial, 
    final boolean usb, 
    final boolean custom)
  {
    if (!serial && !usb && !custom)
    {
      throw new IllegalArgumentException("Either serial/usb/custom parameter must be active");
    }
    
    BatteryItem selectedItem = null;
    final String[] serialModels = SerialDevice.getSerialModels(include);
    final String[] usbModels = DeviceBase.getUsbModels(include);
    final String[] customModels = CustomDevice.getNetworkModels(include);
    // Raw Vector because getDeviceDatasetsType takes an untyped Vector.
    final Vector types = new Vector<>(0);
    
    if (serial)
    {
      for (String s : serialModels) types.addElement(s);
    }
    if (usb)
    {
      for (String s : usbModels) types.addElement(s);
    }
    if (custom)
    {
      for (String s : customModels) types.addElement(s);
    }
    
    Collections.sort(types);
    // The blank entry holds an empty configuration rather than a string, matching the device items
    // below it.
    cbox.addItem(new BatteryItem(new JDBCConfiguration(), ""));
    ResultSet rs = null;
    Connection con = null;
    final Vector<BatteryItem> idevices = new Vector<>(0);
    
    try
    {
      // The return value is ignored here.
      connector.getDatabaseManager().getDatabaseConnectionName(connector);
      con = connector.getConnectionFromPool();
      // Rowstate mask 1 is passed with read-only concurrency, since the rows are only read to
      // build items.
      rs = getDeviceDatasetsType(connector, con, 1, ResultSet.CONCUR_READ_ONLY, types);

      if (rs != null)
      {
        JDBCConfiguration cfg = null;
        String devName = null;

        while (rs.next())
        {
          devName = rs.getString("DVNAME");
          cfg = DBUtils.convertTupleData(rs, connector);
          
          final BatteryItem i = new BatteryItem(cfg, devName);     
          
          idevices.addElement(i);
          
          if (selectedDevName != null && selectedDevName.equals(devName))
          {
            selectedItem = i;
          }
        }
        
        // Items are sorted by display text before adding, so the order does not depend on the
        // database.
        Collections.sort(idevices, Comparator.comparing(BatteryItem::getText));
        for (final BatteryItem i : idevices) cbox.addItem(i);
      }
    }
    catch (final Exception e)
    {
      // be silent here
    }
    finally
    {
      DBUtils.closeRSAndStatement(rs);
      DBUtils.releaseConnectionFromPool(connector, con);
      // Clearing the temporary list does not affect the items already added to the box.
      idevices.removeAllElements();
    }

    if (selectedItem != null)
    {
      cbox.setSelectedItem(selectedItem);
    }
  }  

  /**
   * Fill a combo box model with the JDBCConfiguration entries of all active devices.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param cbox the combo box model to watch
   * @param selectedDevName a device name that shall be selected (if any)
   */
  public static void populateWithDevices(
    final DatabaseConnector connector, 
    final JComboBox cbox, 
    final String selectedDevName)
  {
    BatteryItem selectedItem = null;
    
    cbox.addItem(new BatteryItem(new JDBCConfiguration(), ""));
    ResultSet rs = null;
    Connection con = null;
    
    try
    {
      con = connector.getConnectionFromPool();  
      // Unlike the typed variant, rows are added in the order the database returns them, without
      // sorting.
      rs = getDeviceDatasets(connector, con, 1, ResultSet.CONCUR_READ_ONLY);

      if (rs != null)
      {
        JDBCConfiguration cfg = null;
        String devName = null;

        while (rs.next())
        {
          devName = rs.getString("DVNAME");
          cfg = DBUtils.convertTupleData(rs, connector);
          
          final BatteryItem i = new BatteryItem(cfg, devName);     
          
          cbox.addItem(i);
          
          if (selectedDevName != null && selectedDevName.equals(devName))
          {
            selectedItem = i;
          }
        }
      }
    }
    catch (final Exception e)
    {
      // be silent here
    }
    finally
    {
      DBUtils.closeRSAndStatement(rs);
      DBUtils.releaseConnectionFromPool(connector, con);
    }

    if (selectedItem != null)
    {
      cbox.setSelectedItem(selectedItem);
    }
  }  

  /**
   * Fill a combo box model with known slots.
   *
   * @param cbox the combo box model to watch
   * @param selectedSlot a slot that shall be selected (if any)
   */
  public static void populateWithSlots(final JComboBox cbox, final String selectedSlot)
  {
    BatteryItem selectedItem = null;
   
    cbox.addItem(new BatteryItem("", ""));
 
    for (final String s : Device.getDefaultPrograms())
    {
      final BatteryItem i = new BatteryItem(s, s);
      
      cbox.addItem(i);
      
      if (selectedSlot != null && selectedSlot.equals(s))
      {
        selectedItem = i;
      }
    }
    
    if (selectedItem != null)
    {
      cbox.setSelectedItem(selectedItem);
    } 
  }

  /**
   * Fill a combo box model with known programs.
   *
   * @param box the combo box model to watch
   * @param selectedProgram a program that shall be selected (if any)
   */
  public static void populateWithPrograms(final JComboBox box, final String selectedProgram)
  {
    BatteryItem selectedItem = null;
   
    box.addItem(new BatteryItem("", ""));
    
    for (final String s : Device.getChargeModes())
    {
      final BatteryItem cm = new BatteryItem(s, s);
      
      box.addItem(cm);
      
      if (selectedProgram != null && selectedProgram.equals(s))
      {
        selectedItem = cm;
      }
    }

    if (selectedItem != null)
    {
      box.setSelectedItem(selectedItem);
    }
  }  

  /**
   * Fill a combo box model with known status settings.
   *
   * @param box the combo box model to watch
   * @param selectedStatus a value that shall be selected (if any)
   */
  public static void populateWithStatus(final JComboBox box, final String selectedStatus)
  {
    BatteryItem selectedItem = null;
   
    box.addItem(new BatteryItem("", ""));
    
    for (final String s : Device.getStatusNames())
    {
      final BatteryItem cm = new BatteryItem(s, s);
      
      box.addItem(cm);
      
      if (selectedStatus != null && selectedStatus.equals(s))
      {
        selectedItem = cm;
      }
    }

    if (selectedItem != null)
    {
      box.setSelectedItem(selectedItem);
    }
  } 

  /**
   * Fill a combo box model with given values.
   *
   * @param box the combo box model to watch
   * @param values the value list
   * @param labels the labels associated to the value list, if not null
   * @param selectedValue a value that shall be selected (if any)
   * @param addEmpty add an empty field
   */  
  public static void populateWithValues(final JComboBox box, final Object[] values, final String[] labels, final String selectedValue, final boolean addEmpty)
  {
    BatteryItem selectedItem = null;

    if (addEmpty)
    {
      box.addItem(new BatteryItem("", ""));
    }
    
    // A null values array throws; missing or short labels fall back to the value's string form.
    for (int i = 0; i < values.length; i++)
    {
      // With values {1,2} and labels {"one"} the labels become "one" and "2".
      final BatteryItem cm = new BatteryItem(values[i], labels != null && i < labels.length ? labels[i] : String.valueOf(values[i]));
      
      box.addItem(cm);
      
      // The selected string is compared with the raw value, so non-String values never match.
      if (selectedValue != null && selectedValue.equals(values[i]))
      {
        selectedItem = cm;
      }
    }

    if (selectedItem != null)
    {
      box.setSelectedItem(selectedItem);
    }
  }  
  
  /**
   * Fill a combo box model with known interfaces.
   *
   * @param box the combo box model to watch
   * @param selectedInterface a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithInterfaces(final JComboBox box, final String selectedInterface, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getPortTypes(), null, selectedInterface, addEmpty);
  }  

  /**
   * Fill a combo box model with known baudrates.
   *
   * @param box the combo box model to watch
   * @param selectedBaud a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithBaudrates(final JComboBox box, final String selectedBaud, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getBaudRates(), null, selectedBaud, addEmpty);
  } 

  /**
   * Fill a combo box model with known databits.
   *
   * @param box the combo box model to watch
   * @param selectedDatabit a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithDatabits(final JComboBox box, final String selectedDatabit, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getDataBits(), null, selectedDatabit, addEmpty);
  }  
  
  /**
   * Fill a combo box model with known stopbits.
   *
   * @param box the combo box model to watch
   * @param selectedStopbit a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithStopbits(final JComboBox box, final String selectedStopbit, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getStopBitValues(), Device.getStopBitLabels(), selectedStopbit, addEmpty);
  } 

  /**
   * Fill a combo box model with known parities.
   *
   * @param box the combo box model to watch
   * @param selectedParity a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithParities(final JComboBox box, final String selectedParity, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getParityValues(), Device.getParityLabels(), selectedParity, addEmpty);
  }

  /**
   * Fill a combo box model with known flow controls.
   *
   * @param box the combo box model to watch
   * @param selectedFlowControl a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithFlowControls(final JComboBox box, final String selectedFlowControl, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getFlowControlValues(), Device.getFlowControlLabels(), selectedFlowControl, addEmpty);
  }  
  
  /**
   * Fill a combo box model with known barcode formats.
   *
   * @param box the combo box model to watch
   * @param selectedBcFormat a value that shall be selected (if any)
   * @param addEmpty an empty field shall be added (if true)
   */  
  public static void populateWithBarcodeFormats(final JComboBox box, final String selectedBcFormat, final boolean addEmpty)
  {
    DeviceUtils.populateWithValues(box, Device.getBarcodeFormatValues(), Device.getBarcodeFormatLabels(), selectedBcFormat, addEmpty);
  }   

  /**
   * Check whether a DEVICE dataset with the given name already exists.
   *
   * @param connector the {@link DatabaseConnector} instance
   * @param connection the {@link Connection} instance
   * @param dvname the name
   * @return the DVID of the found entry, or null
   */
  public static Integer checkDeviceDatasetExists(final DatabaseConnector connector, final Connection connection, final String dvname)
  {
    Integer retval = null;
    
    if (connection == null || dvname == null) throw new NullPointerException();
    
    ResultSet rs = null;
    
    try 
    {
      final String query = BattmanApplication.getDatabaseValue(DeviceUtils.class, "QUERY_DEVICE_UNIQUE_DVNAME", connector, true);
    
      // the name is placed inside a quoted SQL literal
      rs = DBUtils.executeQuery(connection, query.replaceAll("(%dvname%)", Matcher.quoteReplacement(dvname.replace("'", "''"))), ResultSet.CONCUR_READ_ONLY);
      
      // Only the first match is used; duplicates by name are not reported.
      if (rs != null && rs.next())
        retval = Integer.valueOf(rs.getInt("DVID"));
    }
    catch (final Exception e)
    {
      // An error is logged and yields null, the same as not found.
      BattmanApplication.logException(e);
    }
    
    // Closed outside a finally block, so a non-Exception throwable would skip this.
    DBUtils.closeRSAndStatement(rs);
    
    return (retval);
  }  
}
