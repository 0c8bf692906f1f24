/*
 * Edits one device record in a tabbed Swing form with Device, Photo and Comment tabs, acting as a
 * dataset editor that an outside caller drives step by step. The caller passes a Hashtable holding
 * a device id and a connector to createEditor, which checks it and builds the form once.
 * prepareData then opens a pooled connection and a result set on the device row, loadFields and
 * loadComponents fill the controls, validateInput checks the name, and saveData writes the row and
 * logs the change. The connection and result set are shared state, held from prepareData until
 * release or finalize. Button and type-combo actions are deferred to OrganizationButtonTask on the
 * event thread.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.Device;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.LocationUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.docking.io.barcode.BarcodeSettingsPanel;
import com.lf.battman.docking.io.other.SerialParamsPanel;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.FocusRequester;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.commons.gui.form.DatasetEditor;
import com.lf.commons.gui.editor.EditorUtils;
import com.lf.commons.gui.fields.TextFieldPanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitListener;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Combines the editor lifecycle with unit and action callbacks in one object. Every mode-dependent
 * branch below reads editMode, and prepareData relies on the connector, so createEditor must run
 * before the other lifecycle methods.
 */
public class DevicePanel extends JPanel implements DatasetEditor, UnitListener, ActionListener {
   /**
    * Resolved once when the class loads; getIcon passes its string form to ResourceCache as the
    * lookup key.
    */
   protected static final URL DEVICE_ICON_URL = DevicePanel.class.getResource("/com/lf/battman/resource/mda_24.png");
   /**
    * Key under which createParams3 stores each device id and createEditor reads it back. Both use
    * the literal text, so this value must stay equal to it.
    */
   protected static final String PARAM_DEVICE_ID = "PARAM_DVID";
   /**
    * Key for the database connector in the parameter table. Like the id key, it is spelled out
    * literally in createParams3 and createEditor and must match them.
    */
   protected static final String PARAM_CONNECTOR = "PARAM_CONNECTOR";
   // 1 = new, 2 = edit, 3 = copy, 4 = read-only view
   protected int editMode = -1;
   /**
    * Id of the record being edited. createEditor allows it to be null only in new mode (1).
    */
   protected String deviceId = null;
   protected DatabaseConnector connector = null;
   /**
    * Pooled connection taken in prepareData and returned by release or finalize. The result set
    * below lives on it, so the connection must stay open while the form is in use.
    */
   protected Connection connection = null;
   /**
    * Cursor over the edited device row. In new and copy modes, saveData moves it to the insert
    * row.
    */
   protected ResultSet resultSet = null;
   /**
    * Status bar for progress and messages. validateInput and the failure path of setPhoto call it
    * without a null check, so it must be set before they run.
    */
   protected StatusBar progressHandler = null;
   protected JButton helpButton = null;
   protected JButton okButton = null;
   protected JButton cancelButton = null;
   protected JButton resetButton = null;
   protected JButton closeButton = null;
   /**
    * Set once the form is built in createEditor. It prevents a second build and decides whether
    * configureUnit applies now or is replayed later.
    */
   protected boolean initialized = false;
   /**
    * Filled by collectComponents and emptied by releaseComponents; it is null outside that span.
    */
   protected Vector components = null;
   /**
    * Links result set columns to controls inside the Device, Photo and Comment panels. It is
    * created in prepareData.
    */
   protected ResultSetBinding dataBinding = null;
   /**
    * Last unit settings given to configureUnit, kept so that createEditor can replay them once the
    * form exists.
    */
   protected String unitId = null;
   protected Configuration unitConfiguration = null;
   /**
    * Bytes and file name of the photo shown in the preview. saveData writes them when photoChanged
    * is set, or when a new or copied row is saved.
    */
   protected byte[] photoData = null;
   protected String photoName = null;
   /**
    * True when the preview no longer matches the loaded photo. setPhoto sets it and clearFields
    * resets it.
    */
   protected boolean photoChanged = false;
   /**
    * Read by saveData: only when it is non-null and available are serial and barcode parameters
    * serialized into the row. Otherwise the parameter column is saved as null.
    */
   protected Device deviceDefinition = null;
   /**
    * Photo bytes as loaded from the row. saveData writes them back before taking the
    * before-snapshot, so the change log sees the stored photo.
    */
   protected byte[] storedPhoto = null;
   /**
    * Parameter bytes that saveData writes into the row for the before-snapshot; when null, the
    * column is set to null instead.
    */
   protected byte[] storedParams = null;
   private JTabbedPane tabbedPane;
   private JScrollPane deviceScrollPane;
   private JPanel devicePanel;
   private JPanel commonPanel;
   private JLabel labelDVID_I18N;
   private JLabel idValueLabel;
   private JLabel labelDVLOID_I18N;
   JComboBox locationCombo;
   private JToolBar locationToolBar;
   JButton buttonAddLoc_I18N;
   JButton buttonEditLoc_I18N;
   JButton buttonViewLoc_I18N;
   JButton buttonCopyLoc_I18N;
   private JLabel labelDVOGID_I18N;
   JComboBox manufacturerCombo;
   private JToolBar manufacturerToolBar;
   JButton buttonAddOrg_I18N;
   JButton buttonEditOrg_I18N;
   JButton buttonViewOrg_I18N;
   JButton buttonCopyOrg_I18N;
   private JLabel labelDVTYPE_I18N;
   JComboBox typeCombo;
   private JLabel labelDVNAME_I18N;
   private JTextField nameField;
   private JLabel labelDVROWSTATE_I18N;
   private JComboBox rowStateCombo;
   private JLabel labelDVCHANGED_I18N;
   private JLabel labelDVCREATED_I18N;
   private TimestampPanel changedPanel;
   private TimestampPanel createdPanel;
   SerialParamsPanel serialPanel;
   /**
    * Holds the charger, barcode scanner and empty cards in a CardLayout.
    */
   JPanel settingsPanel;
   private JPanel chargerPanel;
   private JLabel labelDVBAYS_I18N;
   /**
    * The three charger text fields are read and written directly by loadFields and saveData, not
    * only through the data binding.
    */
   JTextField textFieldDVBAYS_I18N;
   private JLabel labelDVPROGRAMS_I18N;
   JTextField textFieldDVPROGRAMS_I18N;
   private JLabel labelDVSTATUS_I18N;
   JTextField textFieldDVSTATUS_I18N;
   BarcodeSettingsPanel barcodePanel;
   private JPanel emptyPanel;
   private JScrollPane photoScrollPane;
   private JPanel photoPanel;
   private JLabel labelDVPHOTO_I18N;
   private JPanel photoInnerPanel;
   /**
    * Shows the scaled photo. Its current size sets the scaling target in setPhoto.
    */
   JLabel labelPreview_I18N;
   private JToolBar photoToolBar;
   JButton buttonOpenFile_I18N;
   JButton buttonClearPreview_I18N;
   private JScrollPane commentScrollPane;
   private JPanel commentPanel;
   private JLabel labelDVCOMMENT_I18N;
   private JScrollPane commentTextScroll;
   private JTextArea commentArea;

   /**
    * Translation defaults sit on the constructor. At run time the constructor builds nothing, so
    * the form is created on the first createEditor call; only at design time, in a GUI builder,
    * are the components created at once.
    */
   @Translations(
      entries = {@I18nEntryAnnotation(
   key = "TITLE",
   value = "Devices"
), @I18nEntryAnnotation(
   key = "LOADING",
   value = "Loading device data..."
), @I18nEntryAnnotation(
   key = "SAVING",
   value = "Saving device data..."
), @I18nEntryAnnotation(
   key = "ERROR_SAVE",
   value = "Error: The dataset could not be stored!"
), @I18nEntryAnnotation(
   key = "AUTO_INCREMENT",
   value = "<Automatic>"
), @I18nEntryAnnotation(
   key = "OPEN_DIALOG_TITLE",
   value = "Please choose photo file to open"
), @I18nEntryAnnotation(
   key = "OPEN_FAILED",
   value = "Error: photo file cannot be imported"
), @I18nEntryAnnotation(
   key = "TOOLTIP_PREVIEW",
   value = "Photo %name% (%width% x %height% pixels)"
), @I18nEntryAnnotation(
   key = "NAME_EMPTY",
   value = "The device name cannot be empty"
), @I18nEntryAnnotation(
   key = "NAME_NOT_UNIQUE",
   value = "The device name already exists"
), @I18nEntryAnnotation(
   key = "TAB_DEVICE",
   value = "Device"
), @I18nEntryAnnotation(
   key = "TAB_PHOTO",
   value = "Photo"
), @I18nEntryAnnotation(
   key = "TAB_COMMENT",
   value = "Comment"
), @I18nEntryAnnotation(
   key = "BORDER_CHARGER",
   value = "Charger Settings"
)}
   )
   public DevicePanel() {
      if (Beans.isDesignTime()) {
         this.initComponents();
      }

   }

   /**
    * Last-resort cleanup when the panel is collected. It empties the registered component list and
    * frees the same result set and pooled connection that release frees.
    */
   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      if (this.components != null) {
         this.components.removeAllElements();
      }

      DBUtils.closeRSAndStatement(this.resultSet);
      DBUtils.releaseConnectionFromPool(this.connector, this.connection);
   }

   /**
    * Builds one parameter Hashtable per device id, each holding that id and the shared connector
    * under the keys createEditor reads. The result has the same length and order as deviceIds, and
    * an empty array gives an empty array. Example: ids {"5","9"} give two tables that share one
    * connector. A null id or connector makes Hashtable.put throw NullPointerException.
    */
   public static Object[] createParams3(String[] deviceIds, DatabaseConnector connector) {
      Object[] params = new Object[deviceIds.length];

      for(int i = 0; i < deviceIds.length; ++i) {
         Hashtable h = new Hashtable(2);
         h.put("PARAM_DVID", deviceIds[i]);
         h.put("PARAM_CONNECTOR", connector);
         params[i] = h;
      }

      return params;
   }

   /**
    * Appends the connection's display name in parentheses, for example "Devices (local)". If the
    * lookup fails or gives null, the plain translated title is returned.
    */
   public String getTitle() {
      String str = null;
      if (this.connector != null) {
         try {
            str = this.connector.getDatabaseManager().getDatabaseConnectionName(this.connector);
         } catch (Exception e) {
         }
      }

      return BattmanApplication.getText(DevicePanel.class, "TITLE") + (str != null ? " (" + str + ")" : "");
   }

   public ImageIcon getIcon() {
      return (ImageIcon)ResourceCache.getInstance().request(DEVICE_ICON_URL.toString());
   }

   public void setProgressHandler(StatusBar handler) {
      this.progressHandler = handler;
   }

   /**
    * Stores the button under the matching function code. Unknown codes are ignored, and a second
    * button for the same code replaces the first. Only helpButton is used later, in createEditor.
    */
   public void registerButton(int function, JButton button) {
      if (function == 17) {
         this.helpButton = button;
      } else if (function == 23) {
         this.okButton = button;
      } else if (function == 47) {
         this.cancelButton = button;
      } else if (function == 103) {
         this.resetButton = button;
      } else if (function == 111) {
         this.closeButton = button;
      }

   }

   /**
    * Applies the flag to every component in the three content panels, then recomputes the
    * manufacturer and location toolbar buttons from the selections and the mode. Any exception is
    * swallowed.
    */
   @Override
   public void setEnabled(boolean b) {
      try {
         BalloonTips.setEnabledRecursive(this.devicePanel, b);
         BalloonTips.setEnabledRecursive(this.photoPanel, b);
         BalloonTips.setEnabledRecursive(this.commentPanel, b);
         this.updateButtonStates();
      } catch (Exception e) {
      }

   }

   /**
    * Gathers every component under this panel into a fresh list, registers the list under the
    * given name and returns the count. releaseComponents must later be called with the same name.
    */
   public int collectComponents(String name) {
      this.components = new Vector(0);
      BalloonTips.collectComponents(this, this.components, null);
      ComponentRegistry.register(this.components, name);
      return this.components.size();
   }

   /**
    * Needs an earlier collectComponents call: without a list, removeAllElements throws
    * NullPointerException. Afterwards the field is null again.
    */
   public void releaseComponents(String name) {
      ComponentRegistry.unregister(this.components, name);
      this.components.removeAllElements();
      this.components = null;
   }

   /**
    * Lists the panels to present, with their titles, in this order: the common device fields under
    * the first tab title, then the serial, charger and barcode panels. Those three appear only
    * while on screen, and serial also needs data. The comment panel comes last under the third tab
    * title. The photo tab is left out, and its label is passed as a label list instead. Titles are
    * read by index, so the tab order from initComponents must stay Device, Photo, Comment.
    */
   public ParameterMap getTabPanels() {
      ParameterMap panels = new ParameterMap(3);
      panels.put(this.tabbedPane.getTitleAt(0), this.commonPanel);
      if (this.serialPanel.isShowing() && this.serialPanel.hasData()) {
         panels.put(BattmanApplication.getText(SerialParamsPanel.class, "BORDER_TITLE"), this.serialPanel);
      }

      if (this.chargerPanel.isShowing()) {
         panels.put(BattmanApplication.getText(DevicePanel.class, "BORDER_CHARGER"), this.chargerPanel);
      }

      if (this.barcodePanel.isShowing()) {
         panels.put(BattmanApplication.getText(BarcodeSettingsPanel.class, "BORDER_TITLE"), this.barcodePanel);
      }

      panels.put(this.tabbedPane.getTitleAt(2), this.commentPanel);
      Hashtable components = new Hashtable(1);
      Vector labels = new Vector(0);
      labels.addElement(this.labelDVPHOTO_I18N);
      return EditorUtils.collectPanels(panels, components, labels);
   }

   /**
    * Checks params, builds the form on first use and starts the loading indicator that
    * loadComponents later stops. Params must be a Hashtable with a device id (optional in new mode
    * 1) and a connector that is available and connected. Anything else, including non-Hashtable
    * params or a failed cast, throws IllegalArgumentException. editMode is stored before the check
    * finishes, so a rejected call still changes it. Returns this panel as the editor component.
    */
   public Component createEditor(Object params, int mode) {
      boolean ok = false;
      if (params instanceof Hashtable) {
         try {
            this.editMode = mode;
            Hashtable h = (Hashtable)params;
            this.deviceId = (String)h.get("PARAM_DVID");
            // New mode needs no id because the row does not exist yet; every other mode needs one.
            ok = this.deviceId != null || this.editMode == 1;
            this.connector = (DatabaseConnector)h.get("PARAM_CONNECTOR");
            if (this.connector == null || !this.connector.isAvailable() || !this.connector.isConnected()) {
               ok = false;
            }
         } catch (Exception e) {
            BattmanApplication.logException(e);
            ok = false;
         }
      }

      if (!ok) {
         throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
      } else {
         Vector controls;
         // The one-time setup below runs only on the first successful call. Later calls with new
         // params reuse the controls and listeners already built.
         if (!this.initialized) {
            this.initComponents();
            // Replaces the designer titles with translations. Indexes 0 to 2 follow the order in
            // which initComponents adds the tabs.
            this.tabbedPane.setTitleAt(0, BattmanApplication.getText(this.getClass(), "TAB_DEVICE"));
            this.tabbedPane.setTitleAt(1, BattmanApplication.getText(this.getClass(), "TAB_PHOTO"));
            this.tabbedPane.setTitleAt(2, BattmanApplication.getText(this.getClass(), "TAB_COMMENT"));
            this.chargerPanel.setBorder(new TitledBorder(BattmanApplication.getText(this.getClass(), "BORDER_CHARGER")));
            this.labelDVID_I18N.setLabelFor(this.idValueLabel);
            this.labelDVPHOTO_I18N.setLabelFor(this.labelPreview_I18N);
            // Shown until loadFields puts in the real id. Copy mode keeps this text because the
            // copy gets a new id on save.
            this.idValueLabel.setText(BattmanApplication.getText(DevicePanel.class, "AUTO_INCREMENT"));
            BattmanApplication.countTexts(this, DevicePanel.class);
            // Fills the row-state choices. The combo is disabled in initComponents, so the state
            // is shown but cannot be picked here.
            ComboBoxUtils.populateRowStates(this.rowStateCombo, null, 7);
            // Collects the text fields and text field panels of all three tabs; the comment tab
            // adds plain text fields only.
            controls = new Vector(0);
            BalloonTips.collectComponents(this.devicePanel, controls, JTextField.class.getName());
            BalloonTips.collectComponents(this.devicePanel, controls, TextFieldPanel.class.getName());
            BalloonTips.collectComponents(this.photoPanel, controls, JTextField.class.getName());
            BalloonTips.collectComponents(this.photoPanel, controls, TextFieldPanel.class.getName());
            BalloonTips.collectComponents(this.commentPanel, controls, JTextField.class.getName());

            // Elements that are not JTextField are treated as TextFieldPanel, which matches the
            // two class names used to collect them.
            for (Component component : (Vector<Component>) controls) {
               if (component instanceof JTextField) {
                  BalloonTips.decorateTextField((JTextField)component);
                  continue;
               }
               BalloonTips.decorateTextField(((TextFieldPanel)component).getTextField());
            }

            // Help is bound only if a help button was registered before the first createEditor
            // call. The array matches controls index by index, with each TextFieldPanel unwrapped
            // to its inner field.
            if (this.helpButton != null) {
               int size = controls.size();
               JTextField[] array = new JTextField[size];

               for(int i = 0; i < size; ++i) {
                  if (controls.elementAt(i) instanceof JTextField) {
                     array[i] = (JTextField)controls.elementAt(i);
                  } else {
                     array[i] = ((TextFieldPanel)controls.elementAt(i)).getTextField();
                  }
               }

               BalloonTips.bindHelpButton(this.helpButton, array);
            }

            BalloonTips.styleLabels(new Component[]{this.labelDVOGID_I18N, this.labelDVPHOTO_I18N, this.labelDVCOMMENT_I18N});
            // Every toolbar button, the photo buttons and the type combo send their events to
            // actionPerformed, which hands the work to OrganizationButtonTask.
            this.buttonAddOrg_I18N.addActionListener(this);
            this.buttonEditOrg_I18N.addActionListener(this);
            this.buttonViewOrg_I18N.addActionListener(this);
            this.buttonCopyOrg_I18N.addActionListener(this);
            this.buttonAddLoc_I18N.addActionListener(this);
            this.buttonEditLoc_I18N.addActionListener(this);
            this.buttonViewLoc_I18N.addActionListener(this);
            this.buttonCopyLoc_I18N.addActionListener(this);
            this.buttonOpenFile_I18N.addActionListener(this);
            this.buttonClearPreview_I18N.addActionListener(this);
            this.typeCombo.addActionListener(this);
            // Tab switches move keyboard focus through onTabChanged.
            this.tabbedPane.addChangeListener(event -> this.onTabChanged());
            // A change of manufacturer re-evaluates which toolbar buttons apply; the location
            // combo gets no listener of its own here.
            this.manufacturerCombo.addActionListener(event -> this.updateButtonStates());
            // Set before the unit settings are replayed so that configureUnit does not return
            // early.
            this.initialized = true;
            // Replays settings that came through configureUnit while the form did not exist yet.
            if (this.unitConfiguration != null) {
               this.configureUnit(this.unitId, this.unitConfiguration);
            }
         }

         // The indeterminate bar keeps running until loadComponents switches it off in its finally
         // block.
         if (this.progressHandler != null) {
            this.progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
            this.progressHandler.showMessage(BattmanApplication.getText(DevicePanel.class, "LOADING"), StatusLevel.INFO);
         }

         return this;
      }
   }

   /**
    * Loads the lookup combos and opens the device row. The pooled connection stays in its field
    * until release because the result set and the binding work on it. In new mode the id "-1" is
    * queried as a placeholder, since a new device has no id, and saveData later uses the cursor's
    * insert row. Read-only mode passes a different final argument to the query than the editable
    * modes. Errors are only logged, which can leave resultSet or dataBinding null for the later
    * steps.
    */
   public void prepareData(Object params, Properties stats) {
      try {
         // -1 means neither combo has a preselected entry.
         this.loadManufacturers(-1);
         this.loadLocations(-1);
         DeviceUtils.populateWithTypes(this.typeCombo, null, false, true, true, true);
         this.connection = this.connector.getConnectionFromPool();
         this.resultSet = DeviceUtils.getDeviceDatasets(this.connector, this.connection, this.editMode == 1 ? new String[]{"-1"} : new String[]{this.deviceId}, 7, this.editMode == 4 ? 1007 : 1008);
         // Reads the first row only to copy its values into stats, then rewinds so that next() in
         // loadFields lands on the same row again.
         this.resultSet.beforeFirst();
         if (this.resultSet.next()) {
            DBUtils.convertTupleDataProperties(this.resultSet, stats, this.connector);
            this.resultSet.beforeFirst();
         }

         this.dataBinding = new ResultSetBinding(this.getClass().getSimpleName());
         // The binding covers all three tab panels, so controls on every tab are loaded and saved
         // with the row.
         this.dataBinding.addBinding(this.connector, this.resultSet, new Container[]{this.devicePanel, this.photoPanel, this.commentPanel});
      } catch (Exception e) {
         BattmanApplication.logException(e);
      }

   }

   /**
    * Moves the cursor onto the device row and fills what this method handles itself: the charger
    * fields, the id label, the changed and created stamps, and the photo. In new mode, or when the
    * query found no row, it returns true without touching the controls. A failure outside the
    * photo step makes it return false.
    */
   public boolean loadFields(Object params) {
      boolean ok;
      try {
         // This next() is the call that moves onto the row; prepareData left the cursor before it.
         if (this.editMode != 1 && this.resultSet.next()) {
            this.textFieldDVBAYS_I18N.setText(this.resultSet.getString("DVBAYS"));
            this.textFieldDVPROGRAMS_I18N.setText(this.resultSet.getString("DVPROGRAMS"));
            this.textFieldDVSTATUS_I18N.setText(this.resultSet.getString("DVSTATUS"));
            ok = this.dataBinding.loadComponentsThr(this.resultSet);
            // Copy mode keeps the automatic-id text because the copy is saved under a new id.
            if (this.editMode != 3) {
               this.idValueLabel.setText(this.resultSet.getString("DVID").trim());
            }

            // The changed stamp is shown only when both timestamp and user are present, so a row
            // that was never edited leaves the panel empty.
            if (this.resultSet.getObject("DVCHANGED") != null && this.resultSet.getString("DVCHUSER") != null) {
               this.changedPanel.setTimestamp(this.resultSet.getTimestamp("DVCHANGED"));
               this.changedPanel.setUser(this.resultSet.getString("DVCHUSER").trim());
            }

            this.createdPanel.setTimestamp(this.resultSet.getTimestamp("DVCREATED"));
            this.createdPanel.setUser(this.resultSet.getString("DVCRUSER").trim());

            // Photo loading has its own try block, so a broken picture does not fail the whole
            // load.
            try {
               this.storedPhoto = this.connector.getBytes(this.resultSet, "DVPHOTO");
               // Missing or empty bytes skip the preview. photoChanged is passed as false, so
               // saveData does not rewrite an unchanged photo.
               if (this.storedPhoto != null && this.storedPhoto.length >= 1) {
                  String eName = this.resultSet.getString("DVPHOTONAME");
                  this.setPhoto(new ByteArrayInputStream(this.storedPhoto), eName, false);
               }
            } catch (Exception e) {
               BattmanApplication.logException(e);
            }
         } else {
            ok = true;
         }
      } catch (Exception e) {
         BattmanApplication.logException(e);
         ok = false;
      }

      return ok;
   }

   /**
    * Fills the bound controls from the current row, except in new mode, where the form stays
    * empty. The finally block clears the status text and stops the indeterminate bar started in
    * createEditor, whether or not loading worked.
    */
   public boolean loadComponents(Object params) {
      boolean ok;
      try {
         if (this.editMode != 1) {
            ok = this.dataBinding.loadComponentsEDT(this.resultSet);
            this.dataBinding.debugPrintLoadLosers();
         } else {
            ok = true;
         }
      } catch (Exception e) {
         BattmanApplication.logException(e);
         return false;
      } finally {
         if (this.progressHandler != null) {
            this.progressHandler.showMessage("", StatusLevel.NONE);
            this.progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
         }

      }

      return ok;
   }

   /**
    * New and copy modes open on the Device tab so the name can be typed at once. onTabChanged then
    * asks for focus on the tab being shown.
    */
   public void activate(Object params) {
      if (this.editMode == 1 || this.editMode == 3) {
         this.tabbedPane.setSelectedComponent(this.deviceScrollPane);
      }

      this.onTabChanged();
   }

   /**
    * Checks the device name in new, edit and copy modes; read-only mode always passes. An empty or
    * all-blank name fails first: for example "   " trims to "" and shows NAME_EMPTY. Otherwise the
    * untrimmed text is checked for uniqueness against the database. On failure the message goes to
    * the status bar and false is returned.
    */
   public boolean validateInput(Object params) {
      if (this.editMode == 1 || this.editMode == 3 || this.editMode == 2) {
         String message;
         if (this.nameField.getText().trim().isEmpty()) {
            message = BattmanApplication.getText(this.getClass(), "NAME_EMPTY");
            this.progressHandler.showMessage(message, StatusLevel.ERROR);
            return false;
         }

         if (!this.isNameUnique(this.nameField.getText())) {
            message = BattmanApplication.getText(this.getClass(), "NAME_NOT_UNIQUE");
            this.progressHandler.showMessage(message, StatusLevel.ERROR);
            return false;
         }
      }

      return true;
   }

   /**
    * Writes the edited row and records the change log. Every mode except new and copy takes a
    * before-snapshot, applies the controls to the current row and calls updateRow. New and copy
    * fill the insert row, assign a sequence key and call insertRow. The photo and parameter byte
    * columns enter both snapshots as checksum placeholders instead of raw bytes. stats receives
    * the row values and is cleared on an exception. The status bar ends with no message on success
    * and with ERROR_SAVE otherwise.
    */
   public boolean saveData(Object params, Properties stats) {
      if (this.progressHandler != null) {
         this.progressHandler.getProgressPanel().getProgressBar().setIndeterminate(true);
         this.progressHandler.showMessage(BattmanApplication.getText(DevicePanel.class, "SAVING"), StatusLevel.INFO);
      }

      boolean ok = false;
      JDBCConfiguration trackingConfig1 = null;
      Integer recordKey = null;

      try {
         // The before-snapshot comes from the row as loaded, with the stored photo and parameter
         // bytes written back so their placeholders describe the stored values.
         if (this.editMode != 1 && this.editMode != 3) {
            List exceptColumns = new ArrayList();
            if (this.storedPhoto != null) {
               exceptColumns.add(new ImmutablePair("DVPHOTO", ChangelogUtils.calculateChecksumPlaceholder(this.storedPhoto)));
               this.connector.updateBytes(this.resultSet, "DVPHOTO", this.storedPhoto);
            } else {
               exceptColumns.add(new ImmutablePair("DVPHOTO", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
               this.resultSet.updateObject("DVPHOTO", null);
            }

            if (this.storedParams != null) {
               exceptColumns.add(new ImmutablePair("DVPARAMS", ChangelogUtils.calculateChecksumPlaceholder(this.storedParams)));
               this.connector.updateBytes(this.resultSet, "DVPARAMS", this.storedParams);
            } else {
               exceptColumns.add(new ImmutablePair("DVPARAMS", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
               this.resultSet.updateObject("DVPARAMS", null);
            }

            // The snapshot skips large objects, and the pairs in exceptColumns stand in for the
            // two byte columns. recordKey is taken from the same row for logUpdate.
            trackingConfig1 = ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, exceptColumns);
            recordKey = this.resultSet.getInt("DVID");
         } else {
            // New and copied rows start on the insert row, so the values the binding writes go
            // into a new record.
            this.resultSet.moveToInsertRow();
         }

         // If the binding reports failure, nothing more is written and the finally block shows
         // ERROR_SAVE.
         ok = this.dataBinding.writeComponentsThr(this.resultSet);
         this.dataBinding.debugPrintWriteLosers();
         if (ok) {
            List changedColumns = new ArrayList();
            int devicePk = -1;
            // Only new and copied rows need a key. A result of -1 from the sequence leaves DVID
            // unset here, and logInsert still receives -1.
            if (this.editMode == 1 || this.editMode == 3) {
               devicePk = this.connector.getSequenceNextValue(this.connector.getTableSchema("DEVICE"), "DEVICE");
               if (devicePk != -1) {
                  this.resultSet.updateInt("DVID", devicePk);
               }
            }

            String kind = null;

            // No selection, or an item that is not a BatteryItem, leaves kind null, which keeps
            // the charger fields.
            try {
               kind = String.valueOf((Object)((BatteryItem)this.typeCombo.getSelectedItem()).getKey());
            } catch (Exception e) {
            }

            // typed devices carry no charger settings
            if (kind != null && !kind.trim().isEmpty()) {
               this.resultSet.updateObject("DVBAYS", null);
               this.resultSet.updateObject("DVPROGRAMS", null);
               this.resultSet.updateObject("DVSTATUS", null);
            } else {
               // Reached when the type key is blank or missing, for example "  ". The three
               // charger texts are then stored as typed, empty strings included.
               this.resultSet.updateString("DVBAYS", this.textFieldDVBAYS_I18N.getText());
               this.resultSet.updateString("DVPROGRAMS", this.textFieldDVPROGRAMS_I18N.getText());
               this.resultSet.updateString("DVSTATUS", this.textFieldDVSTATUS_I18N.getText());
            }

            // New and copied rows always get the photo columns set; edits set them only when the
            // preview changed.
            if (this.photoChanged || this.editMode == 1 || this.editMode == 3) {
               // A photo needs both bytes and a name. If either is missing, the photo is cleared
               // and an empty name is stored.
               if (this.photoData != null && this.photoName != null) {
                  this.connector.updateBytes(this.resultSet, "DVPHOTO", this.photoData);
                  changedColumns.add(new ImmutablePair("DVPHOTO", ChangelogUtils.calculateChecksumPlaceholder(this.photoData)));
                  this.resultSet.updateString("DVPHOTONAME", this.photoName);
               } else {
                  this.resultSet.updateObject("DVPHOTO", null);
                  changedColumns.add(new ImmutablePair("DVPHOTO", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
                  this.resultSet.updateString("DVPHOTONAME", "");
               }
            }

            byte[] rawParams = null;
            // Parameters are built only for an available device definition: serial settings
            // always, barcode settings only for the BARCODE_SCANNER kind. Properties.store
            // serializes them, so the column holds properties-file text that starts with a date
            // comment line.
            if (this.deviceDefinition != null && this.deviceDefinition.isAvailable()) {
               try {
                  Properties deviceParams = new Properties();
                  this.serialPanel.updateParams(deviceParams);
                  String deviceKind = this.deviceDefinition.getKindKey();
                  if (deviceKind != null && deviceKind.equals("BARCODE_SCANNER")) {
                     this.barcodePanel.updateParams(deviceParams);
                  }

                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  deviceParams.store(out, null);
                  out.flush();
                  out.close();
                  rawParams = out.toByteArray();
               } catch (Exception e) {
                  BattmanApplication.logException(e);
               }
            }

            if (rawParams != null) {
               this.connector.updateBytes(this.resultSet, "DVPARAMS", rawParams);
               changedColumns.add(new ImmutablePair("DVPARAMS", ChangelogUtils.calculateChecksumPlaceholder(rawParams)));
            } else {
               this.resultSet.updateObject("DVPARAMS", null);
               changedColumns.add(new ImmutablePair("DVPARAMS", ChangelogUtils.calculateChecksumPlaceholder((byte[])null)));
            }

            BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
            // Edits stamp the changed time and user. New and copied rows stamp the created pair
            // and set the changed pair to null, so a new record starts with no change stamp.
            if (this.editMode != 1 && this.editMode != 3) {
               this.resultSet.updateTimestamp("DVCHANGED", new Timestamp((new Date()).getTime()));
               this.resultSet.updateString("DVCHUSER", dbm.getSessionUserLogin(this.connector));
            } else {
               this.resultSet.updateTimestamp("DVCREATED", new Timestamp((new Date()).getTime()));
               this.resultSet.updateString("DVCRUSER", dbm.getSessionUserLogin(this.connector));
               this.resultSet.updateObject("DVCHANGED", null);
               this.resultSet.updateObject("DVCHUSER", null);
            }

            // stats is filled from the final row values before the row is written.
            DBUtils.convertTupleDataProperties(this.resultSet, stats, this.connector);
            JDBCConfiguration trackingConfig2;
            // For updates, the after-snapshot follows updateRow. For inserts it is taken before
            // insertRow, while the values are still on the insert row, and the sequence key is
            // logged with it.
            if (this.editMode != 1 && this.editMode != 3) {
               this.connector.updateRow(this.resultSet);
               trackingConfig2 = ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, changedColumns);
               dbm.logUpdate(this.connector, "DEVICE", trackingConfig1, trackingConfig2, recordKey);
            } else {
               trackingConfig2 = ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, changedColumns);
               this.connector.insertRow(this.resultSet);
               dbm.logInsert(this.connector, "DEVICE", trackingConfig2, Integer.valueOf(devicePk));
            }
         }
      } catch (Exception e) {
         // Any failure, including one from the database write, is logged, empties stats and makes
         // the method return false.
         BattmanApplication.logException(e);
         stats.clear();
         ok = false;
      } finally {
         if (this.progressHandler != null) {
            this.progressHandler.getProgressPanel().getProgressBar().setIndeterminate(false);
            if (ok) {
               this.progressHandler.showMessage("", StatusLevel.NONE);
            } else {
               String message = BattmanApplication.getText(DevicePanel.class, "ERROR_SAVE");
               this.progressHandler.showMessage(message, StatusLevel.ERROR);
            }
         }

      }

      return ok;
   }

   /**
    * Resets the four combos to their first entry and frees the result set and pooled connection
    * taken in prepareData. Each combo must hold at least one item, because JComboBox rejects index
    * 0 on an empty list with IllegalArgumentException.
    */
   public void release(Object params) {
      this.locationCombo.setSelectedIndex(0);
      this.manufacturerCombo.setSelectedIndex(0);
      this.typeCombo.setSelectedIndex(0);
      this.rowStateCombo.setSelectedIndex(0);
      DBUtils.closeRSAndStatement(this.resultSet);
      DBUtils.releaseConnectionFromPool(this.connector, this.connection);
   }

   /**
    * Blanks the form so it can be reused: every text field and text field panel on the three tabs,
    * the comment, the id label, both stamps, and the photo preview and state. Combo selections are
    * left alone here; release resets them.
    */
   public void clearFields(Object params) {
      Vector controls = new Vector(0);
      BalloonTips.collectComponents(this.devicePanel, controls, JTextField.class.getName());
      BalloonTips.collectComponents(this.devicePanel, controls, TextFieldPanel.class.getName());
      BalloonTips.collectComponents(this.photoPanel, controls, JTextField.class.getName());
      BalloonTips.collectComponents(this.photoPanel, controls, TextFieldPanel.class.getName());
      BalloonTips.collectComponents(this.commentPanel, controls, JTextField.class.getName());

      for (Component component : (Vector<Component>) controls) {
         if (component instanceof JTextField) {
            ((JTextField)component).setText("");
            continue;
         }
         ((TextFieldPanel)component).setText("");
      }

      this.commentArea.setText("");
      this.idValueLabel.setText(BattmanApplication.getText(DevicePanel.class, "AUTO_INCREMENT"));
      this.changedPanel.clear();
      this.createdPanel.clear();
      this.labelPreview_I18N.setIcon(null);
      this.labelPreview_I18N.setToolTipText(null);
      this.photoData = null;
      this.photoName = null;
      this.photoChanged = false;
   }

   /**
    * Only stores the settings; createEditor replays this call once the form is built. After
    * initialization the call does nothing further.
    */
   public void configureUnit(String unitId, Configuration unitConfiguration) {
      this.unitId = unitId;
      this.unitConfiguration = unitConfiguration;
      if (!this.initialized) {
         return;
      }

   }

   /**
    * No unit settings are written back from this panel.
    */
   public void storeUnit(String unitId, Configuration unitConfiguration) {
   }

   /**
    * Unit registration events need no handling here.
    */
   public void unitRegistered(Unit unit, String id) {
   }

   public void unitUnregistered(Unit unit, String id) {
   }

   /**
    * Moves focus to the main input of the selected tab: the name field on Device and the comment
    * area on Comment. The Photo tab gets no focus request.
    */
   protected void onTabChanged() {
      if (this.tabbedPane.getSelectedComponent() == this.deviceScrollPane) {
         new FocusRequester(this.nameField);
      } else if (this.tabbedPane.getSelectedComponent() != this.photoScrollPane && this.tabbedPane.getSelectedComponent() == this.commentScrollPane) {
         new FocusRequester(this.commentArea);
      }

   }

   /**
    * Reloads the manufacturer combo from the organization query stored for this connector's
    * database. Every %rowstates% placeholder in the text is replaced by the row-state constraint
    * for mask 3. A selectedID of -1 means no preselection; any other value is preselected as text,
    * so 12 becomes "12". The query runs on the connector's default connection, not on the pooled
    * one from prepareData.
    */
   protected void loadManufacturers(int selectedID) {
      this.manufacturerCombo.removeAllItems();
      String sql = BattmanApplication.getDatabaseValue(OrganizationUtils.class, "QUERY_ORGANIZATION_ALL", this.connector, true);
      sql = sql.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
      ComboBoxUtils.populateFromQuery(this.manufacturerCombo, this.connector, this.connector.getDefaultConnection(), sql, selectedID != -1 ? String.valueOf(selectedID) : null, true, false, false);
   }

   /**
    * Follows the same steps as loadManufacturers, using the location query and the location combo.
    */
   protected void loadLocations(int selectedID) {
      this.locationCombo.removeAllItems();
      String sql = BattmanApplication.getDatabaseValue(LocationUtils.class, "QUERY_LOCATION_ALL", this.connector, true);
      sql = sql.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
      ComboBoxUtils.populateFromQuery(this.locationCombo, this.connector, this.connector.getDefaultConnection(), sql, selectedID != -1 ? String.valueOf(selectedID) : null, true, false, false);
   }

   /**
    * Reads the whole stream into photoData in 1 KB chunks, closing it on every path through
    * try-with-resources, then decodes the bytes. A decodable image is scaled to the preview
    * label's current size minus 5 pixels each way, so a 300 x 200 label gives a 295 x 195 target,
    * and the name, tooltip and change flag are stored. Any failure, or an image that ImageIcon
    * cannot load, clears the photo state and shows OPEN_FAILED for 15 seconds.
    */
   protected void setPhoto(InputStream source, String photoName, boolean photoChanged) {
      try (InputStream input = source) {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         byte[] bytes = new byte[1024];

         int count;
         while((count = input.read(bytes)) != -1) {
            baos.write(bytes, 0, count);
         }

         baos.flush();
         this.photoData = baos.toByteArray();
         ImageIcon ii = BalloonTips.createImageIcon(this.photoData);
         // ImageIcon reports -1 for width or height when the data could not be loaded as an image.
         if (ii != null && ii.getIconWidth() != -1 && ii.getIconHeight() != -1) {
            Dimension prefSize = this.labelPreview_I18N.getSize();
            Image img = BalloonTips.scaleImage(ii.getImage(), this, prefSize.width - 5, prefSize.height - 5);
            this.labelPreview_I18N.setIcon(new ImageIcon(img));
            this.photoName = photoName;
            this.photoChanged = photoChanged;
            // Fills the tooltip template; for example, a 640 by 480 image named a.png gives "Photo
            // a.png (640 x 480 pixels)".
            String name = BattmanApplication.getTextReplaced(DevicePanel.class, "TOOLTIP_PREVIEW", new String[]{"(%width%)", "(%height%)", "(%name%)"}, new String[]{String.valueOf(ii.getIconWidth()), String.valueOf(ii.getIconHeight()), String.valueOf(this.photoName)});
            this.labelPreview_I18N.setToolTipText(name);
            // Removing the label text leaves only the image in the preview.
            this.labelPreview_I18N.setText(null);
            return;
         }
      } catch (Exception e) {
         BattmanApplication.logException(e);
      }

      // photoData holds the bytes just read, or the previous photo if reading failed, so the flag
      // is true whenever bytes existed. Clearing them below then makes saveData store an empty
      // photo.
      this.photoChanged = this.photoData != null;
      this.photoData = null;
      this.photoName = null;
      this.labelPreview_I18N.setIcon(null);
      this.labelPreview_I18N.setToolTipText(null);
      String msg = BattmanApplication.getText(DevicePanel.class, "OPEN_FAILED");
      // Needs a progressHandler, because this path has no null check.
      this.progressHandler.showTimedMessage(msg, StatusLevel.ERROR, 15000);
   }

   /**
    * Enables the manufacturer and location toolbar buttons from the current selections and the
    * read-only mode. No selection, or a key that does not parse as an integer, counts as -1. Add
    * needs only an editable mode, View needs only a selection, and Edit and Copy need both.
    * Example: in read-only mode with manufacturer 12 selected, only View is enabled in that
    * toolbar.
    */
   protected void updateButtonStates() {
      int manufacturerID = -1;

      try {
         manufacturerID = Integer.parseInt(String.valueOf((Object)((BatteryItem)this.manufacturerCombo.getSelectedItem()).getKey()));
      } catch (Exception e) {
      }

      boolean readOnly = this.editMode == 4;
      this.buttonAddOrg_I18N.setEnabled(!readOnly);
      this.buttonEditOrg_I18N.setEnabled(manufacturerID != -1 && !readOnly);
      this.buttonViewOrg_I18N.setEnabled(manufacturerID != -1);
      this.buttonCopyOrg_I18N.setEnabled(manufacturerID != -1 && !readOnly);
      int locationID = -1;

      try {
         locationID = Integer.parseInt(String.valueOf((Object)((BatteryItem)this.locationCombo.getSelectedItem()).getKey()));
      } catch (Exception e) {
      }

      this.buttonAddLoc_I18N.setEnabled(!readOnly);
      this.buttonEditLoc_I18N.setEnabled(locationID != -1 && !readOnly);
      this.buttonViewLoc_I18N.setEnabled(locationID != -1);
      this.buttonCopyLoc_I18N.setEnabled(locationID != -1 && !readOnly);
   }

   /**
    * Looks up an existing device with this name on a short-lived pooled connection that is
    * released in finally. New and copy modes accept the name only when no device has it. Edit mode
    * also accepts it when ArrayUtils.differs finds the match to be the device being edited. Other
    * modes and lookup failures return true, so a database error does not block validation.
    */
   private boolean isNameUnique(String name) {
      Connection con = null;

      try {
         con = this.connector.getConnectionFromPool();
         Integer devId = DeviceUtils.checkDeviceDatasetExists(this.connector, con, name);
         if (this.editMode == 1 || this.editMode == 3) {
            return devId == null;
         }

         if (this.editMode == 2) {
            // the name may belong to the device being edited
            return devId == null || !ArrayUtils.differs(devId, this.deviceId);
         }

         return true;
      } catch (Exception e) {
         BattmanApplication.logException(e);
         return true;
      } finally {
         DBUtils.releaseConnectionFromPool(this.connector, con);
      }
   }

   /**
    * Builds the whole widget tree with designer texts that createEditor later replaces with
    * translations. Tabs are added in the order Device, Photo, Comment, and other methods read
    * titles at indexes 0 and 2. In the TableLayout size arrays, -1 means FILL and -2 means
    * PREFERRED.
    */
   private void initComponents() {
      this.tabbedPane = new JTabbedPane();
      this.deviceScrollPane = new JScrollPane();
      this.devicePanel = new JPanel();
      this.commonPanel = new JPanel();
      this.labelDVID_I18N = new JLabel();
      this.idValueLabel = new JLabel();
      this.labelDVLOID_I18N = new JLabel();
      this.locationCombo = new JComboBox();
      this.locationToolBar = new JToolBar();
      this.buttonAddLoc_I18N = new JButton();
      this.buttonEditLoc_I18N = new JButton();
      this.buttonViewLoc_I18N = new JButton();
      this.buttonCopyLoc_I18N = new JButton();
      this.labelDVOGID_I18N = new JLabel();
      this.manufacturerCombo = new JComboBox();
      this.manufacturerToolBar = new JToolBar();
      this.buttonAddOrg_I18N = new JButton();
      this.buttonEditOrg_I18N = new JButton();
      this.buttonViewOrg_I18N = new JButton();
      this.buttonCopyOrg_I18N = new JButton();
      this.labelDVTYPE_I18N = new JLabel();
      this.typeCombo = new JComboBox();
      this.labelDVNAME_I18N = new JLabel();
      this.nameField = new JTextField();
      this.labelDVROWSTATE_I18N = new JLabel();
      this.rowStateCombo = new JComboBox();
      this.labelDVCHANGED_I18N = new JLabel();
      this.labelDVCREATED_I18N = new JLabel();
      this.changedPanel = new TimestampPanel();
      this.createdPanel = new TimestampPanel();
      this.serialPanel = new SerialParamsPanel();
      this.settingsPanel = new JPanel();
      this.chargerPanel = new JPanel();
      this.labelDVBAYS_I18N = new JLabel();
      this.textFieldDVBAYS_I18N = new JTextField();
      this.labelDVPROGRAMS_I18N = new JLabel();
      this.textFieldDVPROGRAMS_I18N = new JTextField();
      this.labelDVSTATUS_I18N = new JLabel();
      this.textFieldDVSTATUS_I18N = new JTextField();
      this.barcodePanel = new BarcodeSettingsPanel();
      this.emptyPanel = new JPanel();
      this.photoScrollPane = new JScrollPane();
      this.photoPanel = new JPanel();
      this.labelDVPHOTO_I18N = new JLabel();
      this.photoInnerPanel = new JPanel();
      this.labelPreview_I18N = new JLabel();
      this.photoToolBar = new JToolBar();
      this.buttonOpenFile_I18N = new JButton();
      this.buttonClearPreview_I18N = new JButton();
      this.commentScrollPane = new JScrollPane();
      this.commentPanel = new JPanel();
      this.labelDVCOMMENT_I18N = new JLabel();
      this.commentTextScroll = new JScrollPane();
      this.commentArea = new JTextArea();
      this.setBorder(null);
      this.setName("this");
      this.setLayout(new BorderLayout());
      this.tabbedPane.setName("tabbedPane");
      this.deviceScrollPane.setViewportBorder(null);
      this.deviceScrollPane.setBorder(null);
      this.deviceScrollPane.setName("scrollPaneDevice");
      this.devicePanel.setBorder(new EmptyBorder(10, 10, 10, 20));
      this.devicePanel.setAutoscrolls(true);
      this.devicePanel.setName("panelDevice");
      // Two columns and two rows: the common fields span the top row, the serial panel sits bottom
      // left and the settings cards bottom right.
      this.devicePanel.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-1.0, -2.0}}));
      ((TableLayout)this.devicePanel.getLayout()).setHGap(5);
      ((TableLayout)this.devicePanel.getLayout()).setVGap(5);
      this.commonPanel.setName("panelCommon");
      // Three columns (label, control, toolbar) and eight rows. The last two rows, for the change
      // and creation stamps, are fixed at 20 pixels.
      this.commonPanel.setLayout(new TableLayout(new double[][]{{-2.0, -2.0, -1.0}, {-2.0, -2.0, -2.0, -2.0, -2.0, -2.0, 20.0, 20.0}}));
      ((TableLayout)this.commonPanel.getLayout()).setHGap(5);
      ((TableLayout)this.commonPanel.getLayout()).setVGap(5);
      this.labelDVID_I18N.setText("Device:");
      this.labelDVID_I18N.setName("labelDVID_I18N");
      this.commonPanel.add(this.labelDVID_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 3));
      // Style 1 is bold, so the id value stands out from the labels.
      this.idValueLabel.setFont(new Font("Tahoma", 1, 13));
      this.idValueLabel.setName("labelDVID");
      this.commonPanel.add(this.idValueLabel, new TableLayoutConstraints(1, 0, 2, 0, 0, 2));
      this.labelDVLOID_I18N.setText("Location:");
      this.labelDVLOID_I18N.setLabelFor(this.locationCombo);
      this.labelDVLOID_I18N.setName("labelDVLOID_I18N");
      this.commonPanel.add(this.labelDVLOID_I18N, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));
      this.locationCombo.setName("comboBox_DVLOID");
      this.commonPanel.add(this.locationCombo, new TableLayoutConstraints(1, 1, 1, 1, 0, 1));
      this.locationToolBar.setFloatable(false);
      this.locationToolBar.setName("toolBar4");
      this.buttonAddLoc_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/add2_16.png")));
      this.buttonAddLoc_I18N.setToolTipText("Add new Location");
      this.buttonAddLoc_I18N.setName("buttonAddLoc_I18N");
      this.locationToolBar.add(this.buttonAddLoc_I18N);
      this.buttonEditLoc_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
      this.buttonEditLoc_I18N.setToolTipText("Edit the selected location");
      this.buttonEditLoc_I18N.setName("buttonEditLoc_I18N");
      this.locationToolBar.add(this.buttonEditLoc_I18N);
      this.buttonViewLoc_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
      this.buttonViewLoc_I18N.setToolTipText("View the selected location (read-only)");
      this.buttonViewLoc_I18N.setName("buttonViewLoc_I18N");
      this.locationToolBar.add(this.buttonViewLoc_I18N);
      this.buttonCopyLoc_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/copy_16.png")));
      this.buttonCopyLoc_I18N.setToolTipText("Copy the selected location");
      this.buttonCopyLoc_I18N.setName("buttonCopyLoc_I18N");
      this.locationToolBar.add(this.buttonCopyLoc_I18N);
      this.commonPanel.add(this.locationToolBar, new TableLayoutConstraints(2, 1, 2, 1, 0, 2));
      this.labelDVOGID_I18N.setText("Manufacturer:");
      this.labelDVOGID_I18N.setLabelFor(this.manufacturerCombo);
      this.labelDVOGID_I18N.setName("labelDVOGID_I18N");
      this.commonPanel.add(this.labelDVOGID_I18N, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));
      this.manufacturerCombo.setName("comboBox_DVOGID");
      this.commonPanel.add(this.manufacturerCombo, new TableLayoutConstraints(1, 2, 1, 2, 0, 1));
      this.manufacturerToolBar.setFloatable(false);
      this.manufacturerToolBar.setName("toolBar2");
      this.buttonAddOrg_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/add2_16.png")));
      this.buttonAddOrg_I18N.setToolTipText("Add new manufacturer");
      this.buttonAddOrg_I18N.setName("buttonAddOrg_I18N");
      this.manufacturerToolBar.add(this.buttonAddOrg_I18N);
      this.buttonEditOrg_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
      this.buttonEditOrg_I18N.setToolTipText("Edit the selected manufacturer");
      this.buttonEditOrg_I18N.setName("buttonEditOrg_I18N");
      this.manufacturerToolBar.add(this.buttonEditOrg_I18N);
      this.buttonViewOrg_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
      this.buttonViewOrg_I18N.setToolTipText("View the selected manufacturer (read-only)");
      this.buttonViewOrg_I18N.setName("buttonViewOrg_I18N");
      this.manufacturerToolBar.add(this.buttonViewOrg_I18N);
      this.buttonCopyOrg_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/copy_16.png")));
      this.buttonCopyOrg_I18N.setToolTipText("Copy the selected manufacturer");
      this.buttonCopyOrg_I18N.setName("buttonCopyOrg_I18N");
      this.manufacturerToolBar.add(this.buttonCopyOrg_I18N);
      this.commonPanel.add(this.manufacturerToolBar, new TableLayoutConstraints(2, 2, 2, 2, 0, 2));
      this.labelDVTYPE_I18N.setText("Type:");
      this.labelDVTYPE_I18N.setLabelFor(this.typeCombo);
      this.labelDVTYPE_I18N.setName("labelDVTYPE_I18N");
      this.commonPanel.add(this.labelDVTYPE_I18N, new TableLayoutConstraints(0, 3, 0, 3, 2, 2));
      this.typeCombo.setName("comboBox_DVTYPE");
      this.commonPanel.add(this.typeCombo, new TableLayoutConstraints(1, 3, 1, 3, 0, 1));
      this.labelDVNAME_I18N.setText("Name:");
      this.labelDVNAME_I18N.setLabelFor(this.nameField);
      this.labelDVNAME_I18N.setName("labelDVNAME_I18N");
      this.commonPanel.add(this.labelDVNAME_I18N, new TableLayoutConstraints(0, 4, 0, 4, 2, 2));
      this.nameField.setColumns(50);
      this.nameField.setName("textField_DVNAME");
      this.commonPanel.add(this.nameField, new TableLayoutConstraints(1, 4, 2, 4, 2, 2));
      this.labelDVROWSTATE_I18N.setText("Status:");
      this.labelDVROWSTATE_I18N.setLabelFor(this.rowStateCombo);
      this.labelDVROWSTATE_I18N.setName("labelDVROWSTATE_I18N");
      this.commonPanel.add(this.labelDVROWSTATE_I18N, new TableLayoutConstraints(0, 5, 0, 5, 2, 2));
      // Disabled so that the row state is only displayed, not edited, in this form.
      this.rowStateCombo.setEnabled(false);
      this.rowStateCombo.setName("comboBox_DVROWSTATE");
      this.commonPanel.add(this.rowStateCombo, new TableLayoutConstraints(1, 5, 2, 5, 0, 2));
      this.labelDVCHANGED_I18N.setText("Changed:");
      this.labelDVCHANGED_I18N.setLabelFor(this.changedPanel);
      this.labelDVCHANGED_I18N.setName("labelDVCHANGED_I18N");
      this.commonPanel.add(this.labelDVCHANGED_I18N, new TableLayoutConstraints(0, 6, 0, 6, 2, 2));
      this.labelDVCREATED_I18N.setText("Created:");
      this.labelDVCREATED_I18N.setLabelFor(this.createdPanel);
      this.labelDVCREATED_I18N.setName("labelDVCREATED_I18N");
      this.commonPanel.add(this.labelDVCREATED_I18N, new TableLayoutConstraints(0, 7, 0, 7, 2, 2));
      this.changedPanel.setName("timestampPanelChanged");
      this.commonPanel.add(this.changedPanel, new TableLayoutConstraints(1, 6, 2, 6, 0, 1));
      this.createdPanel.setName("timestampPanelCreated");
      this.commonPanel.add(this.createdPanel, new TableLayoutConstraints(1, 7, 2, 7, 0, 1));
      this.devicePanel.add(this.commonPanel, new TableLayoutConstraints(0, 0, 1, 0, 2, 2));
      this.serialPanel.setName("panelSerial");
      this.devicePanel.add(this.serialPanel, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));
      this.settingsPanel.setName("panelSettings");
      // CardLayout shows one card at a time; until another card is chosen, it shows the first one
      // added, the charger card.
      this.settingsPanel.setLayout(new CardLayout());
      this.chargerPanel.setBorder(new TitledBorder("Charger Settings"));
      this.chargerPanel.setName("panelChargerSettings");
      this.chargerPanel.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -2.0, -2.0}}));
      ((TableLayout)this.chargerPanel.getLayout()).setHGap(5);
      ((TableLayout)this.chargerPanel.getLayout()).setVGap(5);
      this.labelDVBAYS_I18N.setText("Slots:");
      this.labelDVBAYS_I18N.setLabelFor(this.textFieldDVBAYS_I18N);
      this.labelDVBAYS_I18N.setName("labelDVBAYS_I18N");
      this.chargerPanel.add(this.labelDVBAYS_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
      this.textFieldDVBAYS_I18N.setColumns(20);
      this.textFieldDVBAYS_I18N.setToolTipText("<html>\nHere you can set the slots supported by this charger device (max. 100 characters).<br>\nSeparate the slot names by SPACE characters, each name may have max. 10 characters<br>\n</html>\n");
      this.textFieldDVBAYS_I18N.setName("textFieldDVBAYS_I18N");
      this.chargerPanel.add(this.textFieldDVBAYS_I18N, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));
      this.labelDVPROGRAMS_I18N.setText("Programs:");
      this.labelDVPROGRAMS_I18N.setLabelFor(this.textFieldDVPROGRAMS_I18N);
      this.labelDVPROGRAMS_I18N.setName("labelDVPROGRAMS_I18N");
      this.chargerPanel.add(this.labelDVPROGRAMS_I18N, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));
      this.textFieldDVPROGRAMS_I18N.setColumns(20);
      this.textFieldDVPROGRAMS_I18N.setToolTipText("<html>\nHere you can set the programs supported by this charger device (max. 100 characters).<br>\nSeparate the program names by SPACE characters, each name may have max. 10 characters<br>\n</html>\n");
      this.textFieldDVPROGRAMS_I18N.setName("textFieldDVPROGRAMS_I18N");
      this.chargerPanel.add(this.textFieldDVPROGRAMS_I18N, new TableLayoutConstraints(1, 1, 1, 1, 2, 2));
      this.labelDVSTATUS_I18N.setText("Status:");
      this.labelDVSTATUS_I18N.setLabelFor(this.textFieldDVSTATUS_I18N);
      this.labelDVSTATUS_I18N.setName("labelDVSTATUS_I18N");
      this.chargerPanel.add(this.labelDVSTATUS_I18N, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));
      this.textFieldDVSTATUS_I18N.setColumns(20);
      this.textFieldDVSTATUS_I18N.setToolTipText("<html>\nHere you can set the status values supported by this charger device (max. 100 characters).<br>\nSeparate the status value by SPACE characters, each value may have max. 10 characters<br>\n</html>\n");
      this.textFieldDVSTATUS_I18N.setName("textFieldDVSTATUS_I18N");
      this.chargerPanel.add(this.textFieldDVSTATUS_I18N, new TableLayoutConstraints(1, 2, 1, 2, 2, 2));
      this.settingsPanel.add(this.chargerPanel, "charger");
      this.barcodePanel.setName("panelBarcodeSettings");
      this.settingsPanel.add(this.barcodePanel, "barcodescanner");
      this.emptyPanel.setName("panelEmpty");
      this.emptyPanel.setLayout(new FlowLayout());
      this.settingsPanel.add(this.emptyPanel, "empty");
      this.devicePanel.add(this.settingsPanel, new TableLayoutConstraints(1, 1, 1, 1, 2, 2));
      this.deviceScrollPane.setViewportView(this.devicePanel);
      this.tabbedPane.addTab("Device", this.deviceScrollPane);
      this.photoScrollPane.setViewportBorder(null);
      this.photoScrollPane.setBorder(null);
      this.photoScrollPane.setName("scrollPanePhoto");
      this.photoPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
      this.photoPanel.setAutoscrolls(true);
      this.photoPanel.setName("panelPhoto");
      this.photoPanel.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-1.0}}));
      ((TableLayout)this.photoPanel.getLayout()).setHGap(5);
      ((TableLayout)this.photoPanel.getLayout()).setVGap(5);
      this.labelDVPHOTO_I18N.setText("Photo:");
      this.labelDVPHOTO_I18N.setName("labelDVPHOTO_I18N");
      this.photoPanel.add(this.labelDVPHOTO_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 0));
      this.photoInnerPanel.setName("panelPhotoInner");
      // The preview fills the space above, and the toolbar takes its preferred height below.
      this.photoInnerPanel.setLayout(new TableLayout(new double[][]{{-1.0}, {-1.0, -2.0}}));
      ((TableLayout)this.photoInnerPanel.getLayout()).setHGap(5);
      ((TableLayout)this.photoInnerPanel.getLayout()).setVGap(5);
      this.labelPreview_I18N.setBorder(new EtchedBorder());
      // Alignment 0 centres the scaled photo horizontally in the label.
      this.labelPreview_I18N.setHorizontalAlignment(0);
      this.labelPreview_I18N.setName("labelPreview_I18N");
      this.photoInnerPanel.add(this.labelPreview_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
      this.photoToolBar.setFloatable(false);
      this.photoToolBar.setName("toolBar3");
      this.buttonOpenFile_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/commons/resource/folder_16.png")));
      this.buttonOpenFile_I18N.setToolTipText("Open photo file...");
      this.buttonOpenFile_I18N.setName("buttonOpenFile_I18N");
      this.photoToolBar.add(this.buttonOpenFile_I18N);
      this.buttonClearPreview_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
      this.buttonClearPreview_I18N.setToolTipText("Clear preview");
      this.buttonClearPreview_I18N.setName("buttonClearPreview_I18N");
      this.photoToolBar.add(this.buttonClearPreview_I18N);
      this.photoInnerPanel.add(this.photoToolBar, new TableLayoutConstraints(0, 1, 0, 1, 3, 2));
      this.photoPanel.add(this.photoInnerPanel, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));
      this.photoScrollPane.setViewportView(this.photoPanel);
      this.tabbedPane.addTab("Photo", this.photoScrollPane);
      this.commentScrollPane.setViewportBorder(null);
      this.commentScrollPane.setBorder(null);
      this.commentScrollPane.setName("scrollPaneComment");
      this.commentPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
      this.commentPanel.setAutoscrolls(true);
      this.commentPanel.setName("panelComment");
      this.commentPanel.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-2.0}}));
      ((TableLayout)this.commentPanel.getLayout()).setHGap(5);
      ((TableLayout)this.commentPanel.getLayout()).setVGap(5);
      this.labelDVCOMMENT_I18N.setText("Comment:");
      this.labelDVCOMMENT_I18N.setLabelFor(this.commentArea);
      this.labelDVCOMMENT_I18N.setName("labelDVCOMMENT_I18N");
      this.commentPanel.add(this.labelDVCOMMENT_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 0));
      this.commentTextScroll.setName("scrollPane");
      this.commentArea.setRows(20);
      this.commentArea.setColumns(50);
      this.commentArea.setName("textArea_DVCOMMENT");
      this.commentTextScroll.setViewportView(this.commentArea);
      this.commentPanel.add(this.commentTextScroll, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));
      this.commentScrollPane.setViewportView(this.commentPanel);
      this.tabbedPane.addTab("Comment", this.commentScrollPane);
      // Placing the tabbed pane in the North area of the BorderLayout keeps it at its preferred
      // height.
      this.add(this.tabbedPane, "North");
   }

   /**
    * Receives events from every button listened to above and from the type combo. The event and
    * this panel go to OrganizationButtonTask, queued with invokeLater so it runs on the event
    * dispatch thread after the current event finishes.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      SwingUtilities.invokeLater(new OrganizationButtonTask(this, event));
   }
}
