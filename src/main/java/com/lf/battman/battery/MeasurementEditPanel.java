/*
 * Provides a Swing form that creates, edits, copies or views one manually entered measurement
 * series, where each MXDATA row holds a single value (charge, discharge, voltage or current) and
 * the rows of a series share one series key. The dialog framework drives it through the
 * DialogComponent callbacks. createComponent checks the parameters and builds the UI once, and
 * loadData opens the result set and binds it. populateFields and finishLoad move the rows into
 * fields and combos, and saveData writes the rows back. The result set, pooled connection and
 * binding are shared state that onClose releases. Button and combo events all pass through
 * actionPerformed, which defers its work to the event thread.
 */
package com.lf.battman.battery;

import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.ResultSetBinding;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.gui.ComponentHighlighter;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.panels.TimestampPanel;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.ObjectUtils;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.SerialDevice;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.FieldFilter;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboUtils;
import com.lf.commons.gui.field.TextFieldWrapper;
import com.lf.commons.gui.form.DialogComponent;
import com.lf.commons.gui.form.PrintSupport;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.validation.RangeValidator;
import com.lf.commons.gui.validation.RegexValidator;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.report.CellFormatter;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;

import lombok.SneakyThrows;

/**
 * Panel for manually editing a measurement series.
 */
public class MeasurementEditPanel extends JPanel implements DialogComponent, ConfigurableUnit, ActionListener {

    /**
     * Location of panel icon.
     */
    protected static final URL ICON = MeasurementEditPanel.class.getResource("/com/lf/battman/resource/oszillograph_24.png");

    /**
     * Parameter key for the measurement series.
     */
    protected static final String PARAM_SERIES_KEY = "PARAM_MXSERIES";

    /**
     * Parameter key for the database connector.
     */
    protected static final String PARAM_CONNECTOR_KEY = "PARAM_CONNECTOR";

    /** Edit mode of the dialog (1 = create, 2 = edit, 3 = copy, 4 = view). */
    protected int editMode = -1;
    /** Unique series name. */
    protected String seriesName = null;
    /** The database connector. */
    protected DatabaseConnector connector = null;
    /** Database connection taken from connection pool. */
    protected Connection connection = null;
    /** Measurement data. */
    protected ResultSet resultSet = null;
    /** Reference to progress bar in form's status bar. */
    protected StatusBar progressDisplay = null;
    /** Reference to "save" button. */
    protected JButton saveButton = null;
    /** Reference to "reset" button. */
    protected JButton resetButton = null;
    /** Reference to "cancel" button. */
    protected JButton cancelButton = null;
    /** Reference to "apply" button. */
    protected JButton applyButton = null;
    /** Reference to "extra" button. */
    protected JButton extraButton = null;
    /** Flag indicating whether UI has been created. */
    protected boolean initialized = false;
    /** List of components. */
    protected Vector componentList = null;
    /** The table-component binding. */
    protected ResultSetBinding binding = null;

    /** The current unit name. */
    protected String unitName = null;
    /** Unit configuration. */
    protected Configuration unitConfiguration = null;

    /** The charge validator. */
    protected RangeValidator chargeValidator = null;
    /** The discharge validator. */
    protected RangeValidator dischargeValidator = null;
    /** The voltage validator. */
    protected RangeValidator voltageValidator = null;
    /** The current validator. */
    protected RangeValidator currentValidator = null;
    /** The time validator. */
    protected RegexValidator timeValidator = null;
    /** The created date validator. */
    protected RegexValidator dateValidator = null;
    /** The created time validator. */
    protected RegexValidator createdTimeValidator = null;

    /**
     * These components are created only in buildUi. They stay null until createComponent runs, or
     * a design tool triggers the constructor path, so any method that touches them must run after
     * createComponent.
     */
    private JScrollPane scrollPane;
    private JPanel mainPanel;
    private JLabel labelMXSERIES_I18N;
    private JTextField seriesField;
    private JLabel labelMXMYID_I18N;
    private JPanel batteryPanel;
    private JComboBox batteryCombo;
    private JToolBar batteryToolBar;
    private JButton buttonAddBatt_I18N;
    private JButton buttonEditBatt_I18N;
    private JButton buttonViewBatt_I18N;
    private JButton buttonCopyBatt_I18N;
    private JLabel labelDevice_I18N;
    private JComboBox deviceCombo;
    private LinkButton hyperlinkDevice_I18N;
    private JLabel labelMXDVTYPE_I18N;
    private JPanel typePanel;
    private JComboBox typeCombo;
    private JLabel labeldata_I18N;
    private JLabel labelTime_I18N;
    private JTextField fieldTime_I18N;
    private JLabel labelSlot_I18N;
    protected JComboBox slotCombo;
    private JLabel labelCharge_I18N;
    private JTextField chargeField;
    private JLabel chargeUnitLabel;
    private JLabel labelVoltage_I18N;
    private JTextField voltageField;
    private JLabel voltageUnitLabel;
    private JLabel labelProgram_I18N;
    JComboBox programCombo;
    private JLabel labelDischarge_I18N;
    private JTextField dischargeField;
    private JLabel dischargeUnitLabel;
    private JLabel labelCurrent_I18N;
    private JTextField currentField;
    private JLabel currentUnitLabel;
    private JLabel labelStatus_I18N;
    JComboBox statusCombo;
    private JLabel labelStep_I18N;
    private JComboBox stepCombo;
    private JLabel labelMXROWSTATE_I18N;
    private JComboBox rowStateCombo;
    private JLabel labelMXCHANGED_I18N;
    private TimestampPanel changedPanel;
    private JLabel labelMXCREATED_I18N;
    /**
     * Card panel that holds two cards, "noneditable" with createdPanel and "editable" with
     * createdEditPanel. createComponent picks the card by edit mode, and the keys must match the
     * strings used there.
     */
    private JPanel createdCardPanel;
    private TimestampPanel createdPanel;
    private JPanel createdEditPanel;
    private JTextField fieldCreatedDate_I18N;
    private JTextField fieldCreatedTime_I18N;
    private JLabel userLabel;
    private JLabel labelNotice_I18N;

    /**
     * Default constructor.
     */
    @Translations({
        // These are the default texts for every key this class looks up via
        // BattmanApplication.getText with its own class. BAY, PROGRAM and STATUS become the
        // index-0 placeholder items of the slot, program and status combos. AUTO_INCREMENT fills
        // the series field until real data is loaded.
        @I18nEntryAnnotation(key = "TITLE", value = "Measurement (manual edit)"),
        @I18nEntryAnnotation(key = "PRINT_TITLE", value = "Measurement"),
        @I18nEntryAnnotation(key = "AUTO_INCREMENT", value = "<Automatic>"),
        @I18nEntryAnnotation(key = "LOADING", value = "Loading measurement data..."),
        @I18nEntryAnnotation(key = "SAVING", value = "Saving measurement data..."),
        @I18nEntryAnnotation(key = "ERROR_SAVE", value = "Error: The dataset could not be stored!"),
        @I18nEntryAnnotation(key = "BAY", value = "<Slot>"),
        @I18nEntryAnnotation(key = "PROGRAM", value = "<Program>"),
        @I18nEntryAnnotation(key = "STATUS", value = "<Status>")
    })
    public MeasurementEditPanel() {
        super();

        // Outside a design tool the UI is not built here. createComponent builds it on its first
        // call, guarded by the initialized flag. Building it at design time lets a GUI builder
        // render the layout without a database connector.
        if (Beans.isDesignTime()) {
            this.buildUi();
        }
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    @SneakyThrows
    protected void finalize() {
        // Runs the same cleanup as onClose: it empties the highlight list, closes the result set
        // and its statement, and returns the connection to the connector's pool.
        super.finalize();

        // Clean up
        if (this.componentList != null) {
            this.componentList.removeAllElements();
        }

        // And close recordset
        DBUtils.closeRSAndStatement(this.resultSet);
        // Release connection
        DBUtils.releaseConnectionFromPool(this.connector, this.connection);
    }

    /**
     * Method to create params entry for the dialog framework in proper format
     * to be used later on as argument to the createComponent() method (parameter params).
     * @param names The array of series names.
     * @param connector The respective connector from which to load datasets.
     * @return The array of parameters (Object[] type).
     */
    public static Object[] createParams(String[] names, DatabaseConnector connector) {
        // Builds one Hashtable per series name, each holding that name under PARAM_SERIES_KEY and
        // the shared connector under PARAM_CONNECTOR_KEY. For example, names {"A", "B"} yield two
        // maps, and each map is a valid params argument for createComponent. An empty array yields
        // an empty result.
        Object[] params = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            Hashtable hastable = new Hashtable(2);
            hastable.put(PARAM_SERIES_KEY, names[i]);
            hastable.put(PARAM_CONNECTOR_KEY, connector);
            params[i] = hastable;
        }
        return params;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#getTitle()
     */
    @Override
    public String getTitle() {
        // Tries to append the connection's display name in parentheses. Any failure in the lookup
        // is swallowed and leaves connName null, so the title falls back to the plain translated
        // TITLE text.
        String connName = null;
        if (connector != null) {
            try {
                connName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
            } catch (Exception ignore) {
                // Ignore it
            }
        }
        return BattmanApplication.getText(MeasurementEditPanel.class, "TITLE")
                + (connName != null ? " (" + connName + ")" : "");
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#loadIcon()
     */
    @Override
    public ImageIcon loadIcon() {
        // Looks the icon up in the shared ResourceCache, keyed by the resource URL string, so
        // every panel instance reuses the same cached icon.
        return (ImageIcon) ResourceCache.getInstance().request(ICON.toString());
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#setProgressDisplay(com.lf.commons.gui.StatusBar)
     */
    @Override
    public void setProgressDisplay(StatusBar display) {
        // The status bar is optional. createComponent, finishLoad and saveData all skip their
        // progress and status output when it is null.
        this.progressDisplay = display;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#setButton(int, javax.swing.JButton)
     */
    @Override
    public void setButton(int buttonUse, JButton button) {
        // Maps the framework's button codes to fields: 17 to save, 23 to reset, 47 to cancel, 103
        // to apply and 111 to extra. Other codes are ignored. This has to run before
        // createComponent, because that method binds saveButton to the text fields only if it is
        // already set, and updateButtons reads saveButton too.
        if (buttonUse == 17) {
            this.saveButton = button;
        } else if (buttonUse == 23) {
            this.resetButton = button;
        } else if (buttonUse == 47) {
            this.cancelButton = button;
        } else if (buttonUse == 103) {
            this.applyButton = button;
        } else if (buttonUse == 111) {
            this.extraButton = button;
        }
    }

    /**
     * (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The whole body is wrapped so that any exception is swallowed. One example is components
        // that are still null before buildUi has run. This lets the framework toggle enablement at
        // any point in the lifecycle.
        try {
          // Enable/disable the form panel
          BalloonTips.setEnabledRecursively(this.mainPanel, enabled);
          // Update dependent controls unless in view mode
          if (this.editMode != 4) {
              // In view mode (4) only the recursive disable above applies, so nothing gets
              // re-enabled by the checks below.
              this.updateButtons();
              // Enable combo boxes only if items > 1
              this.slotCombo.setEnabled(this.slotCombo.getItemCount() >= 2);
              this.programCombo.setEnabled(this.programCombo.getItemCount() >= 2);
              this.statusCombo.setEnabled(this.statusCombo.getItemCount() >= 2);
              this.stepCombo.setEnabled(this.programCombo.getItemCount() >= 2);
              // Type combo is only enabled if device id == -1
              Object selectedDeviceObj = this.deviceCombo.getSelectedItem();
              // The selected device item's value is its JDBCConfiguration row. A null selection
              // yields null, and the device ID then stays -1.
              JDBCConfiguration deviceConf = selectedDeviceObj != null ?
                  (JDBCConfiguration) ((BatteryItem) selectedDeviceObj).getValue()
                  : null;
              int deviceID = -1;
              if (deviceConf != null && !deviceConf.isEmpty()){
                  try {
                      // Reads DVID as a string with "" as the default. An empty or non-numeric
                      // value fails to parse, gets logged, and leaves deviceID at -1.
                      deviceID = Integer.parseInt((String) deviceConf.getObject("DVID", String.class, ""));
                  } catch (Exception ignore) {
                      BattmanApplication.logException(ignore);
                  }
              }
              // The type can be chosen by hand only while no real device is selected. This matches
              // actionPerformed, where selecting a device forces its DVTYPE into the type combo
              // and locks it.
              this.typeCombo.setEnabled(deviceID == -1);
          }
      } catch (Exception ignored) {
          // Ignore
      }
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#countMatchingComponents(java.lang.String)
     */
    @Override
    public int countMatchingComponents(String filter) {
        // Collects every component of the panel into a fresh list, highlights those that match the
        // filter, and returns the list size. The list is kept in componentList for
        // clearComponents.
        this.componentList = new Vector(0);
        BalloonTips.collectComponents(this, this.componentList, null);
        ComponentHighlighter.highlight(this.componentList, filter);
        return this.componentList.size();
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#clearComponents(java.lang.String)
     */
    @Override
    public void clearComponents(String filter) {
        // Must follow countMatchingComponents, because that call creates componentList. Calling
        // this first, or twice in a row, dereferences a null list and throws NullPointerException.
        ComponentHighlighter.unhighlight(this.componentList, filter);
        this.componentList.removeAllElements();
        this.componentList = null;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#createPrintSettings()
     */
    @Override
    public ParameterMap createPrintSettings() {
        // Prints mainPanel under the translated PRINT_TITLE. The formatter table below replaces
        // the printed value of the four measurement fields with their text plus a unit.
        ParameterMap params = new ParameterMap(1);

        // Add component and title to parameters map
        params.put(BattmanApplication.getText(MeasurementEditPanel.class, "PRINT_TITLE"), this.mainPanel);

        // Add custom formatters for the measurement fields
        Hashtable formatterTable = new Hashtable(1);
        // Each formatter reads the live field text rather than the passed value. It appends the
        // unit (for example "1250.0" prints as "1250.0 mAh") and prints an empty string for blank
        // text or on any exception. The other three formatters follow the same pattern with mAh,
        // mA and V.
        formatterTable.put(this.chargeField, (CellFormatter) (value, row, column, component) -> {
            try {
                String data = MeasurementEditPanel.this.chargeField.getText();
                if (data.trim().isEmpty()) {
                    return "";
                } else {
                    return data + " mAh";
                }
            } catch (Exception ignore) {
                // Ignore
            }
            return "";
        });
        formatterTable.put(this.dischargeField, (CellFormatter) (value, row, column, component) -> {
            try {
                String data = MeasurementEditPanel.this.dischargeField.getText();
                if (data.trim().isEmpty()) {
                    return "";
                } else {
                    return data + " mAh";
                }
            } catch (Exception ignore) {
                // Ignore
            }
            return "";
        });
        formatterTable.put(this.currentField, (CellFormatter) (value, row, column, component) -> {
            try {
                String data = MeasurementEditPanel.this.currentField.getText();
                if (data.trim().isEmpty()) {
                    return "";
                } else {
                    return data + " mA";
                }
            } catch (Exception ignore) {
                // Ignore
            }
            return "";
        });
        formatterTable.put(this.voltageField, (CellFormatter) (value, row, column, component) -> {
            try {
                String data = MeasurementEditPanel.this.voltageField.getText();
                if (data.trim().isEmpty()) {
                    return "";
                } else {
                    return data + " V";
                }
            } catch (Exception ignore) {
                // Ignore
            }
            return "";
        });

        // Set them to final function
        params = PrintSupport.applyFormatters(params, formatterTable, null);

        // Return the result
        return params;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#createComponent(java.lang.Object, int)
     */
    @Override
    public Component createComponent(Object params, int editMode) {
        // Check parameters
        boolean parametersValid = true;
        // Only a Hashtable as built by createParams is accepted. Any other type, a cast failure or
        // a missing entry marks the parameters invalid, and the method throws below before
        // touching the UI.
        if (params instanceof Hashtable) {
            try {
                this.editMode = editMode;
                // And save dialog parameters somewhere
                Hashtable paramHashtable = (Hashtable) params;
                this.seriesName = (String) paramHashtable.get(PARAM_SERIES_KEY);
                // A series name is required in every mode except create (1). Create mode loads the
                // placeholder series "-1" in loadData instead.
                if (this.seriesName == null && this.editMode != 1) {
                    parametersValid = false;
                }
                this.connector = (DatabaseConnector) paramHashtable.get(PARAM_CONNECTOR_KEY);
                // The connector must be present, available and connected, because loadData takes a
                // pooled connection from it right away.
                if (this.connector == null || !this.connector.isAvailable() || !this.connector.isConnected()) {
                    parametersValid = false;
                }
            } catch (Exception e) {
                BattmanApplication.logException(e);
                parametersValid = false;
            }
        } else {
            parametersValid = false;
        }

        if (!parametersValid) {
            throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
        }

        // Initialize UI if not yet done
        if (!this.initialized) {
            // Build actual UI
            this.buildUi();
            // Set up labels and combo box placeholders
            this.labelMXSERIES_I18N.setLabelFor(this.seriesField);
            // The series field shows this placeholder until populateFields sets the real key. In
            // create and copy modes it keeps the placeholder, because saveData generates a new
            // UUID for those modes.
            this.seriesField.setText(BattmanApplication.getText(MeasurementEditPanel.class, "AUTO_INCREMENT"));
            // These index-0 placeholders are what setEnabled and actionPerformed count when they
            // require at least two items before enabling a combo.
            this.slotCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "BAY")));
            this.programCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "PROGRAM")));
            this.statusCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "STATUS")));
            // All four measurement fields accept numbers from 0 to 100000. updateButtons needs
            // these validators to exist, so they are created before any listener that could call
            // it is registered.
            this.chargeValidator = RangeValidator.create(0d, 100000d);
            BalloonTips.installValidator(this.chargeField, this.chargeValidator);
            this.dischargeValidator = RangeValidator.create(0d, 100000d);
            BalloonTips.installValidator(this.dischargeField, this.dischargeValidator);
            this.voltageValidator = RangeValidator.create(0d, 100000d);
            BalloonTips.installValidator(this.voltageField, this.voltageValidator);
            this.currentValidator = RangeValidator.create(0d, 100000d);
            BalloonTips.installValidator(this.currentField, this.currentValidator);
            // The measurement time needs one or more hour digits, a colon and at least two minute
            // digits. For example "1:30" and "125:07" match, while "1:3" does not.
            this.timeValidator = new RegexValidator("([0-9]+[:][0-9]{2,})", true);
            BalloonTips.installValidator(this.fieldTime_I18N, this.timeValidator);
            // The created date has the form yyyy-MM-dd with a four-digit year, matching the
            // pattern saveData parses and populateFields writes.
            this.dateValidator = new RegexValidator("([0-9]{4}[\\-][0-9]{2}[\\-][0-9]{2})", true);
            BalloonTips.installValidator(this.fieldCreatedDate_I18N, this.dateValidator);
            // The created time has the form HH:mm:ss with exactly two digits per part, again
            // matching the format that saveData parses.
            this.createdTimeValidator = new RegexValidator("([0-9]{2}[:][0-9]{2}[:][0-9]{2})", true);
            BalloonTips.installValidator(this.fieldCreatedTime_I18N, this.createdTimeValidator);

            // Localize text
            BattmanApplication.countTexts(this, MeasurementEditPanel.class);

            // Manually populate combo with row states
            ComboUtils.populateWithRowStates(this.rowStateCombo, null, 7);
            // Create steps
            MeasurementUtils.populateWithSteps(this.stepCombo, "C");

            // Collect all text fields of the form
            Vector formComponents = new Vector(0);
            // The form is scanned twice, once for plain JTextFields and once for TextFieldWrapper
            // components. Every editable field, including any wrapped one, is prepared the same
            // way.
            BalloonTips.collectComponents(this.mainPanel, formComponents, JTextField.class.getName());
            BalloonTips.collectComponents(this.mainPanel, formComponents, TextFieldWrapper.class.getName());
            // Prepare each text field
            for (Component nextComp : (Vector<Component>) formComponents) {
                if (nextComp instanceof JTextField) {
                    BalloonTips.prepareTextField((JTextField) nextComp);
                } else {
                    BalloonTips.prepareTextField(((TextFieldWrapper) nextComp).getTextField());
                }
            }

            // Bind save button to enabler for all components
            if (this.saveButton != null) {
                // Build the array of text fields
                int componentCount = formComponents.size();
                // Builds a uniform JTextField array that unwraps TextFieldWrapper entries to their
                // inner field, so the save button's enabler watches the actual text components.
                JTextField[] fieldArray = new JTextField[componentCount];
                for (int i = 0; i < componentCount; i++) {
                    if (formComponents.elementAt(i) instanceof JTextField) {
                        fieldArray[i] = (JTextField) formComponents.elementAt(i);
                    } else {
                        fieldArray[i] = ((TextFieldWrapper) formComponents.elementAt(i)).getTextField();
                    }
                }
                BalloonTips.bindButtonToFields(this.saveButton, fieldArray);
            }

            // Register item listeners
            this.buttonAddBatt_I18N.addActionListener(this);
            this.buttonEditBatt_I18N.addActionListener(this);
            this.buttonViewBatt_I18N.addActionListener(this);
            this.buttonCopyBatt_I18N.addActionListener(this);
            this.hyperlinkDevice_I18N.addActionListener(this);
            // The link target is set only to give the hyperlink its link appearance. The exception
            // this can raise is expected and ignored, and clicks are handled in actionPerformed,
            // not through the target.
            try {
                try {
                    // Handle the hyperlink appearance
                    this.hyperlinkDevice_I18N.setLinkTarget(new VFSURI("dummy://test"));
                } catch (Exception e) {
                    // Dummy does not exist, this is normal behavior
                }
            } catch (Exception e) {
                // We don't get here
            }
            // Update buttons when the battery selection changes
            this.batteryCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Changing the selected battery re-evaluates the save and battery toolbar
                    // buttons, because updateButtons requires a parsable battery ID.
                    MeasurementEditPanel.this.updateButtons();
                }
            });
            // Register document listener on the input fields
            MeasurementFieldListener fieldChangeListener = new MeasurementFieldListener(this);
            // One shared listener watches every field that updateButtons validates, so typing in
            // any of them can refresh the save button state.
            this.chargeField.getDocument().addDocumentListener(fieldChangeListener);
            this.dischargeField.getDocument().addDocumentListener(fieldChangeListener);
            this.voltageField.getDocument().addDocumentListener(fieldChangeListener);
            this.currentField.getDocument().addDocumentListener(fieldChangeListener);
            this.fieldTime_I18N.getDocument().addDocumentListener(fieldChangeListener);

            this.fieldCreatedDate_I18N.getDocument().addDocumentListener(fieldChangeListener);
            this.fieldCreatedTime_I18N.getDocument().addDocumentListener(fieldChangeListener);

            // The flag is set before configureUnit is replayed. configureUnit stops early while
            // the flag is false, so the order matters.
            this.initialized = true;

            // Re-configure our interface
            if (this.unitConfiguration != null) {
                // configureUnit may have been called by the form loader before the UI existed. Its
                // stored arguments are applied again now that the components exist.
                this.configureUnit(this.unitName, this.unitConfiguration);
            }

        }

        // Special creation mode
        if (this.editMode == 1 || this.editMode == 2 || this.editMode == 3) {
            // Replace panel
            ((CardLayout) this.createdCardPanel.getLayout()).show(this.createdCardPanel, "editable");
            // In create, edit and copy modes the created date and time are editable and start
            // empty. In edit mode populateFields refills them from MXCREATED, and if they stay
            // empty saveData uses the current date and time.
            this.fieldCreatedDate_I18N.setText(null);
            this.fieldCreatedTime_I18N.setText(null);
            // Determine username
            BattManDatabaseManager dmgr = BattmanApplication.getInstance().getDatabaseManager();
            // Shows the session user's login next to the editable created fields. saveData writes
            // the same login to MXCRUSER.
            this.userLabel.setText(dmgr.getSessionUserLogin(this.connector));
        } else {
            ((CardLayout) this.createdCardPanel.getLayout()).show(this.createdCardPanel, "noneditable");
        }

        // Show progress
        if (this.progressDisplay != null) {
            // The progress bar stays indeterminate until finishLoad clears it in its finally
            // block.
            this.progressDisplay.getProgressPanel().getProgressBar().setIndeterminate(true);
            this.progressDisplay.setStatus(BattmanApplication.getText(MeasurementEditPanel.class, "LOADING"), StatusLevel.INFO);
        }

        // Return ourselves as a Component
        return this;

    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#loadData(java.lang.Object, java.util.Properties)
     */
    @Override
    public void loadData(Object params, Properties loadData) {
        // Any failure here is only logged, which leaves resultSet or binding null. The later
        // callbacks then fail inside their own try blocks and report failure.
        try {
            // Remove all action listeners because we will softly set properties
            this.deviceCombo.removeActionListener(this);
            // The device and type combos are filled with their listeners detached, so filling them
            // does not trigger the cascading refills in actionPerformed. The listeners are
            // attached again once the lists are complete.
            this.typeCombo.removeActionListener(this);
            // Populate the battery combo with my batteries
            BatteryUtils.populateWithMyBatteries(this.connector, this.batteryCombo, null, true);
            // Populate the device combo
            DeviceUtils.populateWithDevices(this.connector, this.deviceCombo, null);
            // Populate the device type combo
            DeviceUtils.populateWithTypes(this.typeCombo, null, true, true, true, true);
            // Re-add action listeners
            this.deviceCombo.addActionListener(this);
            this.typeCombo.addActionListener(this);
            // Obtain connection from pool
            this.connection = this.connector.getConnectionFromPool();
            // Create statement and result set
            this.resultSet = MeasurementUtils.getMeasurementDatasets(
                    this.connector,
                    this.connection,
                    this.editMode == 1 ? new String[]{"-1"} : new String[] { this.seriesName },
                    7,
                    this.editMode == 4 ? ResultSet.CONCUR_READ_ONLY : ResultSet.CONCUR_UPDATABLE
            );
            // Create mode queries series "-1" to get an insert row and column layout. View mode
            // opens the result set read-only, and the other modes open it updatable, because
            // saveData needs deleteRow and moveToInsertRow.
            this.resultSet.beforeFirst();
            // The first row is copied into loadData for the framework, then the cursor is rewound
            // so populateFields starts reading from the first row.
            if (this.resultSet.next()) {
                // Store the tuple data in the properties
                DBUtils.convertTupleDataProperties(this.resultSet, loadData, this.connector);
                // Reset to first position
                this.resultSet.beforeFirst();
            }
            // Initialize binder WITH NAME
            this.binding = new ResultSetBinding(getClass().getSimpleName());
            // Register components and columns where not just default required
            this.binding.addBinding(
                    this.connector,
                    this.resultSet,
                    new Container[]{this.mainPanel}
            );
        } catch (Exception e) {
            BattmanApplication.logException(e);
        }

    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#populateFields(java.lang.Object)
     */
    @Override
    public boolean populateFields(Object dataObject) {
        // Assume failure
        boolean transferSuccess = false;

        // Transfer data
        try {
            // Main data that is general to all entries of the series
            if (this.editMode != 1) {
                // Every row of the series is read. The loop finishes with the cursor past the last
                // row, which is why the cursor is rewound below.
                boolean anySet = false;
                while (this.resultSet.next()) {
                    // Determine the series
                    String series = this.resultSet.getString("MXSERIES").trim();
                    // Add series-wide properties
                    if (!anySet) {
                        // Only the first row feeds the binder and the series field. Its success
                        // value becomes the result, so a failed binder load makes this method
                        // return false even when the per-row values below are set.
                        transferSuccess = this.binding.loadComponentsThr(this.resultSet);
                        // Copy mode (3) leaves the series field at its placeholder, because
                        // saveData gives the copy a fresh UUID.
                        if (this.editMode != 3) {
                            // Set series field
                            this.seriesField.setText(series);
                            // But copy entry is unique
                        }
                        anySet = true;
                    }
                    // Start that data set
                    double data = this.resultSet.getDouble("MXDATA");
                    // Each row holds one value, and MXTYPE picks its field. For example, a row
                    // with MXTYPE VOLTAGE and MXDATA 4.2 puts "4.2" into the voltage field.
                    // Unrecognised types fill no field. The type strings match the types array in
                    // saveData.
                    String type = this.resultSet.getString("MXTYPE");
                    if (type.equals("CCAP")) {
                        this.chargeField.setText(String.valueOf(data));
                    } else if (type.equals("DCAP")) {
                        this.dischargeField.setText(String.valueOf(data));
                    } else if (type.equals("VOLTAGE")) {
                        this.voltageField.setText(String.valueOf(data));
                    } else if (type.equals("CURRENT")) {
                        this.currentField.setText(String.valueOf(data));
                    }
                    // The time, changed and created values are overwritten on every row, so the
                    // values from the last row are the ones left showing.
                    this.fieldTime_I18N.setText(this.resultSet.getString("MXVALUE1"));
                    // The changed information is shown only when both the timestamp and the user
                    // are non-null. Otherwise the panel keeps whatever it showed before.
                    if (this.resultSet.getObject("MXCHANGED") != null && this.resultSet.getString("MXCHUSER") != null) {
                        this.changedPanel.setTimestamp(this.resultSet.getTimestamp("MXCHANGED"));
                        this.changedPanel.setUser(this.resultSet.getString("MXCHUSER").trim());
                    }
                    Timestamp ts = this.resultSet.getTimestamp("MXCREATED");
                    this.createdPanel.setTimestamp(ts);
                    this.createdPanel.setUser(this.resultSet.getString("MXCRUSER").trim());
                    // The created timestamp is split into the same yyyy-MM-dd and HH:mm:ss formats
                    // that the validators accept and saveData parses back. This lets an unchanged
                    // edit store the same creation time.
                    this.fieldCreatedDate_I18N.setText(new SimpleDateFormat("yyyy-MM-dd").format(ts.getTime()));
                    this.fieldCreatedTime_I18N.setText(new SimpleDateFormat("HH:mm:ss").format(ts.getTime()));
                }
                // Reset our position
                this.resultSet.beforeFirst();
                // And move the cursor to the home position where the first entity starts with data
                this.resultSet.next();
            } else {
                // Create mode has no rows to show. The fields keep what createComponent and
                // clearFields set, and success is reported.
                transferSuccess = true;
            }
        } catch (Exception e) {
            BattmanApplication.logException(e);
            transferSuccess = false;
        }
        return transferSuccess;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#finishLoad(java.lang.Object)
     */
    @Override
    public boolean finishLoad(Object dataObject) {
        // Perform any work on the EDT
        boolean success = false;
        try {
            // Main data that is general to all entries of the series
            if (this.editMode != 1) {
                // Do work necessary to cope with non-thread-safe classes like combo boxes
                int deviceID = this.resultSet.getInt("MXDVID");
                // Try to set device combo to appropriate device ID
                int itemCount = this.deviceCombo.getItemCount();
                // Selects the device item whose DVID equals MXDVID. MXDVID is read from the
                // current row, which is the first row because populateFields left the cursor
                // there, and a SQL NULL reads as 0. Items without a JDBCConfiguration value or
                // with an unparsable DVID are skipped. If nothing matches, the current selection
                // stays.
                for (int i = 0; i < itemCount; i++) {
                    if (this.deviceCombo.getItemAt(i) instanceof BatteryItem) {
                        BatteryItem testItem = (BatteryItem) this.deviceCombo.getItemAt(i);
                        if (testItem.getValue() != null && testItem.getValue() instanceof JDBCConfiguration) {
                            JDBCConfiguration testValue = (JDBCConfiguration) testItem.getValue();
                            try {
                                int testDeviceID = Integer.parseInt((String) testValue.getObject("DVID", String.class, ""));
                                // Selecting the device fires the action listener attached in
                                // loadData. That queues the deviceCombo branch of actionPerformed,
                                // which sets the type and in turn queues the slot, program and
                                // status refill.
                                if (deviceID == testDeviceID) {
                                    // Yes, found proper object
                                    this.deviceCombo.setSelectedIndex(i);
                                    break;
                                }
                            } catch (Exception ignore) {
                                // Ignore
                            }
                        }
                    }
                }
                // Let the binder do the deeds
                success = this.binding.loadComponentsEDT(this.resultSet);
                // Writes diagnostic output from the binder about components it could not load.
                this.binding.debugPrintLoadLosers();
                // Restore the combo selections later on the EDT
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // invokeLater runs tasks in the order they were queued, so nesting two
                        // calls places RestoreSelectionsTask behind the runnables that the device
                        // and type listeners queue in the meantime. The combos have therefore been
                        // refilled by the time it runs.
                        SwingUtilities.invokeLater(new RestoreSelectionsTask(MeasurementEditPanel.this));
                    }
                });
            } else {
                // Create mode loads nothing, but the finally block below still clears the progress
                // display and runs updateButtons.
                success = true;
            }
        } catch (Exception e) {
            BattmanApplication.logException(e);
            success = false;
        } finally {
            // Hide progress
            if (this.progressDisplay != null) {
                // The status is cleared whether or not loading succeeded. Load errors are only
                // logged, not shown in the status bar.
                this.progressDisplay.setStatus("", StatusLevel.NORMAL);
                this.progressDisplay.getProgressPanel().getProgressBar().setIndeterminate(false);

            }
            // Update buttons now
            this.updateButtons();
        }
        return success;
    }

    /**
      * @see com.lf.commons.gui.form.DialogComponent#onOpen(java.lang.Object)
      */
    @Override
    public void onOpen(Object dataObject) {
        // Apply filter once
        this.applyChargeFilter();
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#canProceed(java.lang.Object)
     */
    @Override
    public boolean canProceed(Object dataObject) {
        // No extra check blocks the dialog from proceeding. Input checks happen through the
        // validators, and updateButtons uses them to control the save button.
        return true;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#saveData(java.lang.Object, java.util.Properties)
     */
    @Override
    public boolean saveData(Object params, Properties saveProperties) {
        // Show progress
        if (this.progressDisplay != null) {
            // The progress display is always reset in the outer finally block, on success and on
            // any exception alike.
            this.progressDisplay.getProgressPanel().getProgressBar().setIndeterminate(true);
            this.progressDisplay.setStatus(BattmanApplication.getText(MeasurementEditPanel.class, "SAVING"), StatusLevel.INFO);
        }

        // Do it in a gigantic try-finally block so we can close that progress
        boolean success = false;
        // The session login from this manager is written to MXCRUSER and MXCHUSER, and deletions
        // and inserts are logged to the changelog through it.
        BattManDatabaseManager dmgr = BattmanApplication.getInstance().getDatabaseManager();
        try {
            try {
                // Get series
                String series = UUID.randomUUID().toString();
                // Write data field wise
                int[] ids = new int[0];
                // Delete old data if necessary
                if (this.editMode == 2) {
                    // In edit mode the existing rows are deleted first, and their series key is
                    // kept so the rewritten rows rejoin the same series. Create and copy keep the
                    // fresh random UUID, which makes a copy a separate series.
                    this.resultSet.beforeFirst();
                    while (this.resultSet.next()) {
                        series = this.resultSet.getString("MXSERIES");
                        int id = this.resultSet.getInt("MXID");
                        // And add ID for delete record
                        ids = (int[]) ArrayUtils.append(ids, id);
                        // Get old properties
                        JDBCConfiguration oldProps = ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, null);
                        // The old properties are captured before deleteRow, while the cursor still
                        // points at the row. Each deletion is then logged with its own MXID.
                        this.resultSet.deleteRow();
                        // Record the deletion in the changelog
                        dmgr.logDelete(this.connector, "MXDATA", oldProps, id);
                    }
                }
                // Transfer single table fields
                String[] values = new String[]{
                    this.chargeField.getText().trim(),
                    this.dischargeField.getText().trim(),
                    this.voltageField.getText().trim(),
                    this.currentField.getText().trim()
                };
                // The values, types and units arrays are parallel and indexed together. Index 0 is
                // charge as CCAP in mAh, 1 is discharge as DCAP in mAh, 2 is voltage as VOLTAGE in
                // V, and 3 is current as CURRENT in mA.
                String[] types = new String[]{
                    "CCAP",
                    "DCAP",
                    "VOLTAGE",
                    "CURRENT"
                };
                String[] units = new String[]{
                    "mAh",
                    "mAh",
                    "V",
                    "mA"
                };
                // Determine device ID
                Object selectedObject = this.deviceCombo.getSelectedItem();
                // No selection, or a device without a parsable DVID, leaves deviceID at -1. The
                // row then gets NULL in MXDVID.
                JDBCConfiguration selectedConf = selectedObject != null ?
                    (JDBCConfiguration) ((BatteryItem) selectedObject).getValue()
                    : null;
                int deviceID = -1;
                try {
                    deviceID = Integer.parseInt((String) selectedConf.getObject("DVID", String.class, ""));
                } catch (Exception ignore) {
                    // Ignore
                }
                // Create date
                java.util.Date now = new java.util.Date();

                // Datasets and other points
                for (int i = 0; i < values.length; i++) {
                    // Only non-empty trimmed values create a row. For example, charge "1200" and
                    // voltage "4.2" with the rest blank insert two rows, CCAP and VOLTAGE, under
                    // one series. If all four are blank no row is written and success stays false,
                    // so the error status is shown.
                    if (!values[i].isEmpty()) {
                        // And start inserting
                        this.resultSet.moveToInsertRow();
                        // success is reassigned for every row. A failed binder write skips that
                        // row's insert, but later values are still tried, and the last attempted
                        // write decides the result.
                        success = this.binding.writeComponentsThr(this.resultSet);
                        this.binding.debugPrintWriteLosers();
                        if (success) {
                            // Get a dataset id
                            int id = -1;
                            // The deleted IDs are reused from the front. If an edit deleted rows
                            // 12 and 15 and the form now holds charge, voltage and current, then
                            // charge gets 12, voltage gets 15, and current gets a new sequence
                            // value.
                            if (ids.length >= 1) {
                                // Reuse the old ID
                                id = ids[0];
                                this.resultSet.updateInt("MXID", id);
                                // Shift entries
                                int[] idsOld = ids;
                                ids = new int[0];
                                for (int j = 1; j < idsOld.length; j++) {
                                    ids = (int[]) ArrayUtils.append(ids, idsOld[j]);
                                }
                            } else {
                                // A new ID comes from the MXDATA sequence. If the connector
                                // returns -1, MXID is left to the database, and -1 is what gets
                                // logged to the changelog.
                                id = this.connector.getSequenceNextValue(this.connector.getTableSchema("MXDATA"), "MXDATA");
                                if (id != -1) {
                                    this.resultSet.updateInt("MXID", id);
                                }
                            }
                            // Set some more fields not set by the binder
                            this.resultSet.updateString("MXSERIES", series);
                            if (deviceID != -1) {
                                this.resultSet.updateInt("MXDVID", deviceID);
                            } else {
                                this.resultSet.updateObject("MXDVID", null);
                            }
                            this.resultSet.updateString("MXTYPE", types[i]);
                            // A value that does not parse as a double is stored as -1. The
                            // validators usually keep such text from enabling the save button.
                            double data = -1d;
                            try {
                                data = Double.parseDouble(values[i]);
                            } catch (Exception ignore2) {
                                // Ignore
                            }
                            this.resultSet.updateDouble("MXDATA", data);
                            this.resultSet.updateString("MXUNIT", units[i]);
                            String timeValue = this.fieldTime_I18N.getText();
                            // An empty time field stores SQL NULL in MXVALUE1, and any other text
                            // is stored as typed. MXVALUE2 is always cleared, and MXSOURCE marks
                            // the row as manual.
                            if (!ObjectUtils.isEmpty(timeValue)) {
                                this.resultSet.updateString("MXVALUE1", timeValue);
                            } else {
                                this.resultSet.updateObject("MXVALUE1", null);
                            }
                            this.resultSet.updateObject("MXVALUE2", null);
                            this.resultSet.updateString("MXSOURCE", "MAN");
                            // Date and author
                            if (this.editMode == 1 || this.editMode == 3 || this.editMode == 2) {
                                // Merge date and time
                                Timestamp ts = null;
                                // The date and time are parsed together with yyyy-MM-dd HH:mm:ss.
                                // A blank part takes its value from now, and a parse failure falls
                                // back to now entirely. For example, a blank date with time
                                // "08:30:00" gives today at 08:30:00.
                                try {
                                    String date = this.fieldCreatedDate_I18N.getText().trim();
                                    if (date.isEmpty()) {
                                        date = new SimpleDateFormat("yyyy-MM-dd").format(now);
                                    }
                                    String time = this.fieldCreatedTime_I18N.getText().trim();
                                    if (time.isEmpty()) {
                                        time = new SimpleDateFormat("HH:mm:ss").format(now);
                                    }
                                    java.util.Date dateobj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time);
                                    ts = new Timestamp(dateobj.getTime());
                                } catch (Exception ignore2) {
                                    // Ignore
                                }
                                if (ts == null) {
                                    ts = new Timestamp(now.getTime());
                                }
                                this.resultSet.updateTimestamp("MXCREATED", ts);
                                // The creator is always the current session user, even in edit
                                // mode where the original row may have named someone else.
                                this.resultSet.updateString("MXCRUSER", dmgr.getSessionUserLogin(this.connector));
                            }
                            // Every row of one save shares the same now, so all rewritten rows
                            // carry an identical MXCHANGED timestamp and user.
                            this.resultSet.updateTimestamp("MXCHANGED", new Timestamp(now.getTime()));
                            this.resultSet.updateString("MXCHUSER", dmgr.getSessionUserLogin(this.connector));

                            // Request the tuple changes from driver
                            if (saveProperties.isEmpty()) {
                                // saveProperties is filled only from the first inserted row. Later
                                // rows find it non-empty and skip this step.
                                DBUtils.convertTupleDataProperties(this.resultSet, saveProperties, this.connector);
                            }
                            // Get set properties, but only for the main table. No LOBs
                            JDBCConfiguration newProps = ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, null);
                            // Insert row into result set to assign properly
                            this.connector.insertRow(this.resultSet);
                            // Write new record to changelog
                            dmgr.logInsert(this.connector, "MXDATA", newProps, Integer.valueOf(id));
                        }
                    }
                }
            } catch (Exception e) {
                BattmanApplication.logException(e);
                // Clear old properties
                saveProperties.clear();
                // Clearing saveProperties ensures that a failed save hands the caller no partial
                // tuple data from rows that were already inserted.
                success = false;
            }
        } finally {
            // Hide progress
            if (this.progressDisplay != null) {
                this.progressDisplay.getProgressPanel().getProgressBar().setIndeterminate(false);
                // On failure the translated ERROR_SAVE text is shown at error level, so the user
                // sees the failure even though the exception is only logged.
                if (success) {
                    this.progressDisplay.setStatus("", StatusLevel.NORMAL);
                } else {
                    String message = BattmanApplication.getText(MeasurementEditPanel.class, "ERROR_SAVE");
                    this.progressDisplay.setStatus(message, StatusLevel.ERROR);
                }
            }
        }
        // The result is false when nothing was inserted, when the last binder write failed, or
        // when any exception occurred.
        return success;
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#onClose(java.lang.Object)
     */
    @Override
    public void onClose(Object dataObject) {
        // Reset the row state selection
        this.rowStateCombo.setSelectedIndex(0);
        // Close recordset and release connection
        DBUtils.closeRSAndStatement(this.resultSet);
        // Returns the connection that loadData took, so the pool gets it back however the dialog
        // was closed.
        DBUtils.releaseConnectionFromPool(this.connector, this.connection);
    }

    /**
     * @see com.lf.commons.gui.form.DialogComponent#clearFields(java.lang.Object)
     */
    @Override
    public void clearFields(Object dataObject) {
        // Clear all normal text fields
        Vector formComponents = new Vector(0);
        // Empties every plain and wrapped text field found in mainPanel, the same set that
        // createComponent prepared.
        BalloonTips.collectComponents(this.mainPanel, formComponents, JTextField.class.getName());
        BalloonTips.collectComponents(this.mainPanel, formComponents, TextFieldWrapper.class.getName());
        // Do it for all components
        for (Component nextComp : (Vector<Component>) formComponents) {
            if (nextComp instanceof JTextField) {
                ((JTextField) nextComp).setText("");
            } else {
                ((TextFieldWrapper) nextComp).setFieldText("");
            }
        }
        // The series placeholder returns, and the battery, device and type combos are emptied.
        // loadData fills them again before the next use.
        this.seriesField.setText(BattmanApplication.getText(MeasurementEditPanel.class, "AUTO_INCREMENT"));
        this.batteryCombo.removeAllItems();
        this.deviceCombo.removeAllItems();
        this.typeCombo.removeAllItems();
        // These three combos are reset to their placeholder at index 0 rather than emptied, so
        // they keep their entries. They are refilled only when a type is selected in
        // actionPerformed.
        this.slotCombo.setSelectedIndex(0);
        this.programCombo.setSelectedIndex(0);
        this.statusCombo.setSelectedIndex(0);
        this.changedPanel.clear();
        this.createdPanel.clear();
        this.fieldCreatedDate_I18N.setText(null);
        this.fieldCreatedTime_I18N.setText(null);
        this.userLabel.setText(null);
    }

    /**
     * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.config.Configuration)
     */
    public void configureUnit(String unitName, Configuration configuration) {
        // This normally should be called only once and only by the form loader,
        // in which case the initialized flag still should be false
        this.unitName = unitName;
        // The arguments are stored so that createComponent can replay this call once the UI
        // exists. Before that point the method returns right after storing them.
        this.unitConfiguration = configuration;
        // Skip configuration of varying GUI properties if we didn't
        // create our children yet
        if (!this.initialized) {
            // After initialization nothing else runs here, so a later call only updates the stored
            // unit name and configuration.
            return;
        }
    }

    /**
     * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.config.Configuration)
     */
    public void storeUnit(String unitName, Configuration configuration) {
    }

    /**
     * @see com.lf.commons.unit.ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitRegistry, java.lang.String)
     */
    public void unitRegistered(UnitRegistry registry, String unitName) {
    }

    /**
     * @see com.lf.commons.unit.ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitRegistry, java.lang.String)
     */
    public void unitUnregistered(UnitRegistry registry, String unitName) {
    }

    /**
     * Applies the charge filter to the charge field.
     */
    protected void applyChargeFilter() {
        // Create charge filter on field
        new FieldFilter(this.chargeField);
    }

    /**
     * Update logical interface depending on field contents.
     */
    protected void updateButtons() {
        // Determine the battery ID
        int myID = -1;
        // The selected battery's key must parse as an integer. No selection, the placeholder item
        // or a non-numeric key leaves myID at -1, which disables edit, copy and save.
        try {
            myID = Integer.parseInt(String.valueOf(((BatteryItem) this.batteryCombo.getSelectedItem()).getKey()));
        } catch (Exception ignore) {
            // Ignore
        }
        // Skip for uneditable data
        boolean viewOnly = this.editMode == 4;
        // Enable/disable action buttons
        this.buttonAddBatt_I18N.setEnabled(!viewOnly);
        // Adding a battery needs only a non-view mode, and viewing needs only a selection. Edit
        // and copy need both a selection and a non-view mode.
        this.buttonEditBatt_I18N.setEnabled(myID != -1 && !viewOnly);
        this.buttonViewBatt_I18N.setEnabled(myID != -1);
        this.buttonCopyBatt_I18N.setEnabled(myID != -1 && !viewOnly);
        // Evaluate if any field is valid
        boolean anyValid =
                (!this.chargeField.getText().trim().isEmpty() && this.chargeValidator.validate(this.chargeField))
                || (!this.dischargeField.getText().trim().isEmpty() && this.dischargeValidator.validate(this.dischargeField))
                || (!this.voltageField.getText().trim().isEmpty() && this.voltageValidator.validate(this.voltageField))
                || (!this.currentField.getText().trim().isEmpty() && this.currentValidator.validate(this.currentField));
        // At least one measurement must be non-blank and in range, for example charge "1200" with
        // everything else blank. In addition, the time, created date and created time fields must
        // each satisfy their pattern validator.
        boolean timeValid = this.timeValidator.validate(this.fieldTime_I18N);
        boolean dateValid = this.dateValidator.validate(this.fieldCreatedDate_I18N);
        boolean timeCreatedValid = this.createdTimeValidator.validate(this.fieldCreatedTime_I18N);
        // Save is enabled only outside view mode, with a battery selected, and when all the input
        // checks above pass. This method assumes setButton has already supplied saveButton.
        this.saveButton.setEnabled(!viewOnly && myID != -1 && anyValid && timeValid && dateValid && timeCreatedValid);
    }

    /**
     * Method to build the actual interface.
     */
    private void buildUi() {
        // Creates every component first, then configures them and nests them as scroll pane,
        // mainPanel, then sub-panels. It must run only once per panel, because createComponent
        // registers listeners and validators only on the components that exist at that time.
        this.scrollPane = new JScrollPane();
        this.mainPanel = new JPanel();
        this.labelMXSERIES_I18N = new JLabel();
        this.seriesField = new JTextField();
        this.labelMXMYID_I18N = new JLabel();
        this.batteryPanel = new JPanel();
        this.batteryCombo = new JComboBox();
        this.batteryToolBar = new JToolBar();
        this.buttonAddBatt_I18N = new JButton();
        this.buttonEditBatt_I18N = new JButton();
        this.buttonViewBatt_I18N = new JButton();
        this.buttonCopyBatt_I18N = new JButton();
        this.labelDevice_I18N = new JLabel();
        JPanel panel1 = new JPanel();
        this.deviceCombo = new JComboBox();
        this.hyperlinkDevice_I18N = new LinkButton();
        this.labelMXDVTYPE_I18N = new JLabel();
        this.typePanel = new JPanel();
        this.typeCombo = new JComboBox();
        this.labeldata_I18N = new JLabel();
        JPanel panel3 = new JPanel();
        this.labelTime_I18N = new JLabel();
        this.fieldTime_I18N = new JTextField();
        this.labelSlot_I18N = new JLabel();
        this.slotCombo = new JComboBox();
        this.labelCharge_I18N = new JLabel();
        this.chargeField = new JTextField();
        this.chargeUnitLabel = new JLabel();
        this.labelVoltage_I18N = new JLabel();
        this.voltageField = new JTextField();
        this.voltageUnitLabel = new JLabel();
        this.labelProgram_I18N = new JLabel();
        this.programCombo = new JComboBox();
        this.labelDischarge_I18N = new JLabel();
        this.dischargeField = new JTextField();
        this.dischargeUnitLabel = new JLabel();
        this.labelCurrent_I18N = new JLabel();
        this.currentField = new JTextField();
        this.currentUnitLabel = new JLabel();
        this.labelStatus_I18N = new JLabel();
        this.statusCombo = new JComboBox();
        this.labelStep_I18N = new JLabel();
        this.stepCombo = new JComboBox();
        this.labelMXROWSTATE_I18N = new JLabel();
        this.rowStateCombo = new JComboBox();
        this.labelMXCHANGED_I18N = new JLabel();
        this.changedPanel = new TimestampPanel();
        this.labelMXCREATED_I18N = new JLabel();
        this.createdCardPanel = new JPanel();
        this.createdPanel = new TimestampPanel();
        this.createdEditPanel = new JPanel();
        this.fieldCreatedDate_I18N = new JTextField();
        this.fieldCreatedTime_I18N = new JTextField();
        this.userLabel = new JLabel();
        this.labelNotice_I18N = new JLabel();
        //======== this ========
        this.setBorder(null);
        this.setName("this");
        this.setLayout(new BorderLayout());
        //======== scrollPane ========
        {
            this.scrollPane.setViewportBorder(null);
            this.scrollPane.setBorder(null);
            this.scrollPane.setName("scrollPaneMeasurement");
            //======== mainPanel ========
            {
                // mainPanel, not the scroll pane, is the container that gets printed, enabled
                // recursively and handed to the binder, so new form fields belong inside it.
                this.mainPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
                this.mainPanel.setAutoscrolls(true);
                this.mainPanel.setName("panelMeasurement");
                // Two columns hold the labels at preferred width and the fields filling the rest.
                // Row 0 (series) and row 9 (changed) are fixed at 20 pixels, and rows 1, 5 and 7
                // are 5- and 10-pixel gaps. The other rows size to their content: 2 battery, 3
                // device, 4 type, 6 data, 8 row state and 10 created.
                this.mainPanel.setLayout(new TableLayout(new double[][] {
                    //Columns
                    {TableLayout.PREFERRED, TableLayout.FILL},
                    //Rows
                    {20.0, 5.0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 20.0, TableLayout.PREFERRED}}));
                ((TableLayout)this.mainPanel.getLayout()).setHGap(5);
                ((TableLayout)this.mainPanel.getLayout()).setVGap(5);

                //---- labelMXSERIES_I18N ----
                this.labelMXSERIES_I18N.setText("Series:");
                this.labelMXSERIES_I18N.setName("labelMXSERIES_I18N");
                this.mainPanel.add(this.labelMXSERIES_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.BOTTOM));

                //---- seriesField ----
                this.seriesField.setFont(new Font("Tahoma", Font.BOLD, 13));
                this.seriesField.setColumns(28);
                this.seriesField.setEditable(false);
                // The series field is display only. saveData never reads it and takes the series
                // key from the result set or a new UUID instead.
                this.seriesField.setEnabled(false);
                this.seriesField.setName("fieldMXSERIES");
                this.mainPanel.add(this.seriesField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

                //---- labelMXMYID_I18N ----
                this.labelMXMYID_I18N.setText("My Battery:");
                this.labelMXMYID_I18N.setLabelFor(this.batteryCombo);
                this.labelMXMYID_I18N.setName("labelMXMYID_I18N");
                this.mainPanel.add(this.labelMXMYID_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

                //======== batteryPanel ========
                {
                    this.batteryPanel.setName("panel2");
                    this.batteryPanel.setLayout(new TableLayout(new double[][] {
                        //Columns
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                        //Rows
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)this.batteryPanel.getLayout()).setHGap(5);
                    ((TableLayout)this.batteryPanel.getLayout()).setVGap(5);

                    //---- batteryCombo ----
                    this.batteryCombo.setName("comboBox_MXMYID");
                    // The battery combo sits in column 0 and the toolbar in column 1, and the
                    // filling column 2 keeps both left-aligned.
                    this.batteryPanel.add(this.batteryCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.CENTER));

                    //======== batteryToolBar ========
                    {
                        this.batteryToolBar.setFloatable(false);
                        this.batteryToolBar.setName("toolBar");

                        //---- buttonAddBatt_I18N ----
                        this.buttonAddBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
                        this.buttonAddBatt_I18N.setToolTipText("Add new battery");
                        this.buttonAddBatt_I18N.setName("buttonAddBatt_I18N");
                        this.batteryToolBar.add(this.buttonAddBatt_I18N);

                        //---- buttonEditBatt_I18N ----
                        this.buttonEditBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
                        this.buttonEditBatt_I18N.setToolTipText("Edit the selected battery");
                        this.buttonEditBatt_I18N.setName("buttonEditBatt_I18N");
                        this.batteryToolBar.add(this.buttonEditBatt_I18N);

                        //---- buttonViewBatt_I18N ----
                        this.buttonViewBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png")));
                        this.buttonViewBatt_I18N.setToolTipText("View the selected battery (read-only)");
                        this.buttonViewBatt_I18N.setName("buttonViewBatt_I18N");
                        this.batteryToolBar.add(this.buttonViewBatt_I18N);

                        //---- buttonCopyBatt_I18N ----
                        this.buttonCopyBatt_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
                        this.buttonCopyBatt_I18N.setToolTipText("Copy the selected battery");
                        this.buttonCopyBatt_I18N.setName("buttonCopyBatt_I18N");
                        this.batteryToolBar.add(this.buttonCopyBatt_I18N);
                    }
                    this.batteryPanel.add(this.batteryToolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                }
                this.mainPanel.add(this.batteryPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

                //---- labelDevice_I18N ----
                this.labelDevice_I18N.setText("Device:");
                this.labelDevice_I18N.setLabelFor(this.deviceCombo);
                this.labelDevice_I18N.setName("labelDevice_I18N");
                this.mainPanel.add(this.labelDevice_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

                //======== panel1 ========
                {
                    panel1.setName("panel1");
                    // Device combo and Edit link side by side at preferred widths with a 10-pixel
                    // gap.
                    panel1.setLayout(new TableLayout(new double[][] {
                        //Columns
                        {TableLayout.PREFERRED, TableLayout.PREFERRED},
                        //Rows
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)panel1.getLayout()).setHGap(10);
                    ((TableLayout)panel1.getLayout()).setVGap(5);

                    //---- deviceCombo ----
                    this.deviceCombo.setName("comboBoxMXDVID");
                    panel1.add(this.deviceCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

                    //---- hyperlinkDevice_I18N ----
                    this.hyperlinkDevice_I18N.setText("Edit...");
                    this.hyperlinkDevice_I18N.setLinkStyle(true);
                    this.hyperlinkDevice_I18N.setVisitedStyle(false);
                    this.hyperlinkDevice_I18N.setVerticalAlignment(SwingConstants.BOTTOM);
                    this.hyperlinkDevice_I18N.setToolTipText("Click here to manage your devices for this database");
                    this.hyperlinkDevice_I18N.setName("hyperlinkDevice_I18N");
                    panel1.add(this.hyperlinkDevice_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.BOTTOM));
                }
                this.mainPanel.add(panel1, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

                //---- labelMXDVTYPE_I18N ----
                this.labelMXDVTYPE_I18N.setText("Type:");
                this.labelMXDVTYPE_I18N.setLabelFor(this.typeCombo);
                this.labelMXDVTYPE_I18N.setName("labelMXDVTYPE_I18N");
                this.mainPanel.add(this.labelMXDVTYPE_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));

                //======== typePanel ========
                {
                    this.typePanel.setName("panel6");
                    this.typePanel.setLayout(new TableLayout(new double[][] {
                        //Columns
                        {TableLayout.PREFERRED, TableLayout.FILL},
                        //Rows
                        {TableLayout.PREFERRED}}));
                    ((TableLayout)this.typePanel.getLayout()).setHGap(5);
                    ((TableLayout)this.typePanel.getLayout()).setVGap(5);

                    //---- typeCombo ----
                    this.typeCombo.setNextFocusableComponent(this.slotCombo);
                    this.typeCombo.setName("comboBox_MXDVTYPE");
                    this.typePanel.add(this.typeCombo, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));
                }
                this.mainPanel.add(this.typePanel, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.FULL, TableLayout.FULL));

                //---- labeldata_I18N ----
                this.labeldata_I18N.setText("Data:");
                this.labeldata_I18N.setName("labeldata_I18N");
                this.mainPanel.add(this.labeldata_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.LEFT, TableLayout.TOP));

                //======== panel3 ========
                {
                    panel3.setOpaque(false);
                    panel3.setBorder(new TitledBorder(""));
                    panel3.setName("panel3");
                    // Column 1 holds the slot combo. Columns 3 to 5 hold time, charge and
                    // discharge with their units, columns 7 to 9 hold voltage and current with
                    // their units, and columns 11 and 12 hold program, status and step. Columns 2,
                    // 6 and 10 are 10-pixel spacers, the value fields are 55 pixels wide, and rows
                    // 1 and 2 are 25 pixels high.
                    panel3.setLayout(new TableLayout(new double[][] {
                        //Columns
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 55.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 55.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, TableLayout.PREFERRED},
                        //Rows
                        {TableLayout.PREFERRED, 25.0, 25.0, TableLayout.PREFERRED}}));
                    ((TableLayout)panel3.getLayout()).setHGap(5);
                    ((TableLayout)panel3.getLayout()).setVGap(5);

                    //---- labelTime_I18N ----
                    this.labelTime_I18N.setText("t=");
                    this.labelTime_I18N.setLabelFor(this.fieldTime_I18N);
                    this.labelTime_I18N.setName("labelTime_I18N");
                    panel3.add(this.labelTime_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- fieldTime_I18N ----
                    this.fieldTime_I18N.setHorizontalAlignment(SwingConstants.RIGHT);
                    // The tooltip mentions HH:mm, while the time validator accepts any number of
                    // hour digits followed by at least two minute digits.
                    this.fieldTime_I18N.setNextFocusableComponent(this.chargeField);
                    this.fieldTime_I18N.setToolTipText("Set hours and minutes here, format is HH:mm");
                    this.fieldTime_I18N.setName("fieldTime_I18N");
                    panel3.add(this.fieldTime_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelSlot_I18N ----
                    this.labelSlot_I18N.setText("Slot:");
                    this.labelSlot_I18N.setLabelFor(this.slotCombo);
                    this.labelSlot_I18N.setName("labelSlot_I18N");
                    panel3.add(this.labelSlot_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- slotCombo ----
                    this.slotCombo.setNextFocusableComponent(this.fieldTime_I18N);
                    this.slotCombo.setName("comboBox_MXDVBAY");
                    panel3.add(this.slotCombo, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.CENTER));

                    //---- labelCharge_I18N ----
                    this.labelCharge_I18N.setText("C=");
                    this.labelCharge_I18N.setLabelFor(this.chargeField);
                    this.labelCharge_I18N.setName("labelCharge_I18N");
                    panel3.add(this.labelCharge_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- chargeField ----
                    this.chargeField.setHorizontalAlignment(SwingConstants.RIGHT);
                    this.chargeField.setNextFocusableComponent(this.dischargeField);
                    this.chargeField.setName("fieldCharge");
                    panel3.add(this.chargeField, new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.CENTER));

                    //---- chargeUnitLabel ----
                    this.chargeUnitLabel.setText("mAh");
                    this.chargeUnitLabel.setName("labelCCap");
                    panel3.add(this.chargeUnitLabel, new TableLayoutConstraints(5, 1, 5, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- labelVoltage_I18N ----
                    this.labelVoltage_I18N.setText("U=");
                    this.labelVoltage_I18N.setLabelFor(this.voltageField);
                    this.labelVoltage_I18N.setName("labelVoltage_I18N");
                    panel3.add(this.labelVoltage_I18N, new TableLayoutConstraints(7, 1, 7, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- voltageField ----
                    this.voltageField.setHorizontalAlignment(SwingConstants.RIGHT);
                    this.voltageField.setNextFocusableComponent(this.currentField);
                    this.voltageField.setName("fieldVoltage");
                    panel3.add(this.voltageField, new TableLayoutConstraints(8, 1, 8, 1, TableLayout.FULL, TableLayout.CENTER));

                    //---- voltageUnitLabel ----
                    this.voltageUnitLabel.setText("V");
                    this.voltageUnitLabel.setName("labelVolts");
                    panel3.add(this.voltageUnitLabel, new TableLayoutConstraints(9, 1, 9, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- labelProgram_I18N ----
                    this.labelProgram_I18N.setText("Program:");
                    this.labelProgram_I18N.setLabelFor(this.programCombo);
                    this.labelProgram_I18N.setName("labelProgram_I18N");
                    panel3.add(this.labelProgram_I18N, new TableLayoutConstraints(11, 1, 11, 1, TableLayout.FULL, TableLayout.FULL));

                    //---- programCombo ----
                    this.programCombo.setNextFocusableComponent(this.statusCombo);
                    this.programCombo.setName("comboBox_MXPROGRAM");
                    panel3.add(this.programCombo, new TableLayoutConstraints(12, 1, 12, 1, TableLayout.FULL, TableLayout.CENTER));

                    //---- labelDischarge_I18N ----
                    this.labelDischarge_I18N.setText("D=");
                    this.labelDischarge_I18N.setLabelFor(this.dischargeField);
                    this.labelDischarge_I18N.setName("labelDischarge_I18N");
                    panel3.add(this.labelDischarge_I18N, new TableLayoutConstraints(3, 2, 3, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- dischargeField ----
                    this.dischargeField.setHorizontalAlignment(SwingConstants.RIGHT);
                    this.dischargeField.setNextFocusableComponent(this.voltageField);
                    this.dischargeField.setName("fieldDischarge");
                    panel3.add(this.dischargeField, new TableLayoutConstraints(4, 2, 4, 2, TableLayout.FULL, TableLayout.CENTER));

                    //---- dischargeUnitLabel ----
                    this.dischargeUnitLabel.setText("mAh");
                    this.dischargeUnitLabel.setName("labelDCap");
                    panel3.add(this.dischargeUnitLabel, new TableLayoutConstraints(5, 2, 5, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- labelCurrent_I18N ----
                    this.labelCurrent_I18N.setText("I=");
                    this.labelCurrent_I18N.setLabelFor(this.currentField);
                    this.labelCurrent_I18N.setName("labelCurrent_I18N");
                    panel3.add(this.labelCurrent_I18N, new TableLayoutConstraints(7, 2, 7, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- currentField ----
                    this.currentField.setHorizontalAlignment(SwingConstants.RIGHT);
                    this.currentField.setNextFocusableComponent(this.programCombo);
                    this.currentField.setName("fieldCurrent");
                    panel3.add(this.currentField, new TableLayoutConstraints(8, 2, 8, 2, TableLayout.FULL, TableLayout.CENTER));

                    //---- currentUnitLabel ----
                    this.currentUnitLabel.setText("mA");
                    this.currentUnitLabel.setName("labelAmpere");
                    panel3.add(this.currentUnitLabel, new TableLayoutConstraints(9, 2, 9, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- labelStatus_I18N ----
                    this.labelStatus_I18N.setText("Program Status:");
                    this.labelStatus_I18N.setLabelFor(this.statusCombo);
                    this.labelStatus_I18N.setName("labelStatus_I18N");
                    panel3.add(this.labelStatus_I18N, new TableLayoutConstraints(11, 2, 11, 2, TableLayout.FULL, TableLayout.FULL));

                    //---- statusCombo ----
                    this.statusCombo.setNextFocusableComponent(this.rowStateCombo);
                    this.statusCombo.setName("comboBox_MXSTATUS");
                    panel3.add(this.statusCombo, new TableLayoutConstraints(12, 2, 12, 2, TableLayout.FULL, TableLayout.CENTER));

                    //---- labelStep_I18N ----
                    this.labelStep_I18N.setText("Program Step:");
                    this.labelStep_I18N.setLabelFor(this.statusCombo);
                    this.labelStep_I18N.setName("labelStep_I18N");
                    panel3.add(this.labelStep_I18N, new TableLayoutConstraints(11, 3, 11, 3, TableLayout.FULL, TableLayout.FULL));

                    //---- stepCombo ----
                    this.stepCombo.setNextFocusableComponent(this.rowStateCombo);
                    this.stepCombo.setName("comboBox_MXSTEP");
                    panel3.add(this.stepCombo, new TableLayoutConstraints(12, 3, 12, 3, TableLayout.FULL, TableLayout.CENTER));
                }
                this.mainPanel.add(panel3, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

                //---- labelMXROWSTATE_I18N ----
                this.labelMXROWSTATE_I18N.setText("Status:");
                this.labelMXROWSTATE_I18N.setLabelFor(this.rowStateCombo);
                this.labelMXROWSTATE_I18N.setName("labelMXROWSTATE_I18N");
                this.mainPanel.add(this.labelMXROWSTATE_I18N, new TableLayoutConstraints(0, 8, 0, 8, TableLayout.FULL, TableLayout.FULL));

                //---- rowStateCombo ----
                this.rowStateCombo.setEnabled(false);
                // The row state combo starts disabled. createComponent fills it through
                // ComboUtils, and onClose resets it to index 0.
                this.rowStateCombo.setName("comboBox_MXROWSTATE");
                this.mainPanel.add(this.rowStateCombo, new TableLayoutConstraints(1, 8, 1, 8, TableLayout.LEFT, TableLayout.FULL));

                //---- labelMXCHANGED_I18N ----
                this.labelMXCHANGED_I18N.setText("Changed:");
                this.labelMXCHANGED_I18N.setLabelFor(this.changedPanel);
                this.labelMXCHANGED_I18N.setName("labelMXCHANGED_I18N");
                this.mainPanel.add(this.labelMXCHANGED_I18N, new TableLayoutConstraints(0, 9, 0, 9, TableLayout.FULL, TableLayout.FULL));

                //---- changedPanel ----
                this.changedPanel.setName("timestampPanelChanged");
                this.mainPanel.add(this.changedPanel, new TableLayoutConstraints(1, 9, 1, 9, TableLayout.LEFT, TableLayout.CENTER));

                //---- labelMXCREATED_I18N ----
                this.labelMXCREATED_I18N.setText("Created:");
                this.labelMXCREATED_I18N.setLabelFor(this.createdPanel);
                this.labelMXCREATED_I18N.setVerticalAlignment(SwingConstants.TOP);
                this.labelMXCREATED_I18N.setName("labelMXCREATED_I18N");
                this.mainPanel.add(this.labelMXCREATED_I18N, new TableLayoutConstraints(0, 10, 0, 10, TableLayout.FULL, TableLayout.FULL));

                //======== createdCardPanel ========
                {
                    this.createdCardPanel.setName("panelCreated");
                    // CardLayout shows one card at a time, so the read-only timestamp and the
                    // editable date/time fields share the same grid cell.
                    this.createdCardPanel.setLayout(new CardLayout());

                    //---- createdPanel ----
                    this.createdPanel.setName("timestampPanelCreated");
                    this.createdCardPanel.add(this.createdPanel, "noneditable");

                    //======== createdEditPanel ========
                    {
                        this.createdEditPanel.setName("panelCreatedEditable");
                        // Date and time fields are each 100 pixels wide, followed by the user
                        // label. The notice in row 1 spans all three columns.
                        this.createdEditPanel.setLayout(new TableLayout(new double[][] {
                            //Columns
                            {100.0, 100.0, TableLayout.PREFERRED},
                            //Rows
                            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout)this.createdEditPanel.getLayout()).setHGap(10);
                        ((TableLayout)this.createdEditPanel.getLayout()).setVGap(5);

                        //---- fieldCreatedDate_I18N ----
                        this.fieldCreatedDate_I18N.setText("2013-04-27");
                        this.fieldCreatedDate_I18N.setToolTipText("Set date here, format is yyyy-MM-dd");
                        this.fieldCreatedDate_I18N.setName("fieldCreatedDate_I18N");
                        this.createdEditPanel.add(this.fieldCreatedDate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- fieldCreatedTime_I18N ----
                        this.fieldCreatedTime_I18N.setText("18:17:00");
                        this.fieldCreatedTime_I18N.setToolTipText("Set time here, format is HH:mm:ss");
                        this.fieldCreatedTime_I18N.setName("fieldCreatedTime_I18N");
                        this.createdEditPanel.add(this.fieldCreatedTime_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- userLabel ----
                        this.userLabel.setText("PHANTOMAS");
                        this.userLabel.setName("labelUsername");
                        this.createdEditPanel.add(this.userLabel, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- labelNotice_I18N ----
                        this.labelNotice_I18N.setText("<html><b>Notice:</b> Leave date/time empty to create dataset with current date and time</html>");
                        this.labelNotice_I18N.setName("labelNotice_I18N");
                        this.createdEditPanel.add(this.labelNotice_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));
                    }
                    this.createdCardPanel.add(this.createdEditPanel, "editable");
                }
                this.mainPanel.add(this.createdCardPanel, new TableLayoutConstraints(1, 10, 1, 10, TableLayout.FULL, TableLayout.FULL));
            }
            // Wrapping mainPanel in the scroll pane keeps the whole form reachable when the dialog
            // is smaller than the form's preferred size.
            this.scrollPane.setViewportView(this.mainPanel);
        }
        this.add(this.scrollPane, BorderLayout.CENTER);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // All handling is deferred to the event queue. Combo states are therefore read after the
        // triggering event has finished, and the nested dialogs open outside the listener call.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Determine the battery ID
                int myID = -1;
                try {
                    // The battery ID is read at run time, not at event time, so the edit, view and
                    // copy dialogs get whatever battery is selected when the task runs.
                    myID = Integer.parseInt(String.valueOf(((BatteryItem) MeasurementEditPanel.this.batteryCombo.getSelectedItem()).getKey()));
                } catch (Exception ignore) {
                    // Ignore
                }
                // Perform action depending on item
                Object o = e.getSource();

                // Hyperlink
                if (o == MeasurementEditPanel.this.hyperlinkDevice_I18N) {
                    // Run the device edit dialog
                    DeviceUtils.editDevices(MeasurementEditPanel.this.connector, MeasurementEditPanel.this, null);
                    // Let us re-populate once the dialog is closed
                    MeasurementEditPanel.this.deviceCombo.removeAllItems();
                    // After the device editor returns, the device combo is rebuilt from the
                    // database, so added or renamed devices appear and the previous selection is
                    // not carried over.
                    DeviceUtils.populateWithDevices(MeasurementEditPanel.this.connector, MeasurementEditPanel.this.deviceCombo, null);
                } else if (o == MeasurementEditPanel.this.buttonAddBatt_I18N) {
                    // Supply no filter to the call to editMyBatteryDatasets()
                    Vector result = BatteryUtils.editMyBatteryDatasets(
                            new String[]{"-1"},
                            1,
                            null
                    );
                    // Let us re-populate once the dialog is closed
                    if (result != null && !result.isEmpty()) {
                        // Select the last dataset that was stored
                        try {
                            // Reads MYID from the last Properties in the returned vector. For
                            // example, a result holding two saved datasets selects the second
                            // one's ID. A missing or non-numeric MYID throws before the refill,
                            // which leaves the combo unchanged.
                            int newID = Integer.parseInt(((Properties) result.elementAt(result.size() - 1)).getProperty("MYID"));
                            BatteryUtils.populateWithMyBatteries(MeasurementEditPanel.this.connector, MeasurementEditPanel.this.batteryCombo, String.valueOf(newID), true);
                        } catch (Exception ignore) {
                            // Ignore
                        }
                    }
                } else if (o == MeasurementEditPanel.this.buttonEditBatt_I18N) {
                    // Edit the selected battery
                    Vector result = BatteryUtils.editMyBatteryDatasets(
                            new String[]{String.valueOf(myID)},
                            2,
                            null
                    );
                    // Let us re-populate once the dialog is closed
                    if (result != null && !result.isEmpty()) {
                        // Select the LAST dataset that was stored
                        try {
                            // Same refill as for adding, here after editing. The returned MYID
                            // reselects the edited battery once the combo is rebuilt.
                            int newID = Integer.parseInt(((Properties) result.elementAt(result.size() - 1)).getProperty("MYID"));
                            BatteryUtils.populateWithMyBatteries(MeasurementEditPanel.this.connector, MeasurementEditPanel.this.batteryCombo, String.valueOf(newID), true);
                        } catch (Exception ignore) {
                            // Ignore
                        }
                    }
                } else if (o == MeasurementEditPanel.this.buttonViewBatt_I18N) {
                    // View the selected battery
                    BatteryUtils.editMyBatteryDatasets(
                            new String[]{String.valueOf(myID)},
                            4,
                            null
                    );
                } else if (o == MeasurementEditPanel.this.buttonCopyBatt_I18N) {
                    // Copy the selected battery
                    Vector result = BatteryUtils.editMyBatteryDatasets(
                            new String[]{String.valueOf(myID)},
                            3,
                            null
                    );
                    // Let us re-populate once the dialog is closed
                    if (result != null && !result.isEmpty()) {
                        // Select the last dataset that was stored
                        try {
                            // A copy returns the new battery's ID, so the combo switches to the
                            // copy rather than the original.
                            int newID = Integer.parseInt(((Properties) result.elementAt(result.size() - 1)).getProperty("MYID"));
                            BatteryUtils.populateWithMyBatteries(MeasurementEditPanel.this.connector, MeasurementEditPanel.this.batteryCombo, String.valueOf(newID), true);
                        } catch (Exception ignore) {
                            // Ignore
                        }
                    }
                } else if (o == MeasurementEditPanel.this.deviceCombo) {
                    // Select proper type according to selected device
                    Object selectedObject = MeasurementEditPanel.this.deviceCombo.getSelectedItem();
                    // The type combo is enabled first and disabled again below whenever a real
                    // device is selected. Only the cases of no selection or an empty configuration
                    // leave it enabled.
                    JDBCConfiguration conf = selectedObject != null ?
                        (JDBCConfiguration) ((BatteryItem) selectedObject).getValue()
                            : null;
                    // Enable type combo by default
                    MeasurementEditPanel.this.typeCombo.setEnabled(true);
                    // Try to get type and search for matching entry
                    if (conf != null && !conf.isEmpty()) {
                        // When the device's DVTYPE names a type, the matching item is selected, or
                        // index 0 if the type is not found, and the combo is locked. Selecting it
                        // fires the type branch below, which refills slots, programs and statuses.
                        String type = (String) conf.getObject("DVTYPE", String.class, "");
                        if (!type.isEmpty()) {
                            // Search for proper entry
                            BatteryItem itemObj = ComboUtils.findItemByKey(
                                    MeasurementEditPanel.this.typeCombo,
                                    type
                            );
                            if (itemObj != null) {
                                // Select result
                                MeasurementEditPanel.this.typeCombo.setSelectedItem(itemObj);
                            } else if (MeasurementEditPanel.this.typeCombo.getItemCount() >= 1) {
                                // A type key that is not in the combo falls back to the first item
                                // rather than keeping a stale type.
                                MeasurementEditPanel.this.typeCombo.setSelectedIndex(0);
                            }
                            // Also disable
                            MeasurementEditPanel.this.typeCombo.setEnabled(false);
                        } else {
                            // Disable combo
                            MeasurementEditPanel.this.typeCombo.setEnabled(false);
                            // Re-set to empty type
                            if (MeasurementEditPanel.this.typeCombo.getItemCount() >= 1) {
                                // A device with no DVTYPE still locks the type combo. With index 0
                                // selected, the type branch then takes slots and programs from the
                                // device configuration.
                                MeasurementEditPanel.this.typeCombo.setSelectedIndex(0);
                            }
                        }
                    } else if (MeasurementEditPanel.this.typeCombo.getItemCount() >= 1) {
                        // Go back to none selection
                        MeasurementEditPanel.this.typeCombo.setSelectedIndex(0);
                    }

                } else if (o == MeasurementEditPanel.this.typeCombo) {
                    // Select proper slots/programs/states from selected type
                    MeasurementEditPanel.this.slotCombo.removeAllItems();
                    // Each of these combos is rebuilt with its placeholder at index 0 before any
                    // entries are added, so the two-item enable checks stay consistent.
                    MeasurementEditPanel.this.slotCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "BAY")));
                    MeasurementEditPanel.this.programCombo.removeAllItems();
                    MeasurementEditPanel.this.programCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "PROGRAM")));
                    MeasurementEditPanel.this.statusCombo.removeAllItems();
                    MeasurementEditPanel.this.statusCombo.addItem(new BatteryItem("", BattmanApplication.getText(MeasurementEditPanel.class, "STATUS")));
                    Object selectedObject = MeasurementEditPanel.this.typeCombo.getSelectedItem();
                    String type = selectedObject != null ?
                            (String) ((BatteryItem) selectedObject).getKey()
                            : null;
                    // A non-empty type key takes its slot, program and status lists from
                    // SerialDevice for that type. An empty key takes them from the selected
                    // device's DVBAYS, DVPROGRAMS and DVSTATUS columns instead.
                    if (type != null && !type.isEmpty()) {
                        // Build static combo entries
                        String[] bays = SerialDevice.getPrograms(type);
                        // An empty array adds nothing, so the combo keeps only its placeholder and
                        // stays disabled below.
                        if (bays.length >= 1) {
                            for (String bay : bays) {
                                MeasurementEditPanel.this.slotCombo.addItem(new BatteryItem(bay, bay));
                            }
                        }
                        String[] programs = SerialDevice.getModes(type);
                        if (programs.length >= 1) {
                            for (String program : programs) {
                                MeasurementEditPanel.this.programCombo.addItem(new BatteryItem(program, program));
                            }
                        }
                        String[] statuss = SerialDevice.getChannels(type);
                        if (statuss.length >= 1) {
                            for (String status : statuss) {
                                MeasurementEditPanel.this.statusCombo.addItem(new BatteryItem(status, status));
                            }
                        }
                    } else {
                        // Determine slots/programs from selected device's configuration
                        Object selectedDevice = MeasurementEditPanel.this.deviceCombo.getSelectedItem();
                        JDBCConfiguration conf = selectedDevice != null ?
                            (JDBCConfiguration) ((BatteryItem) selectedDevice).getValue()
                            : null;
                        if (conf != null && !conf.isEmpty()) {
                            // Determine slots
                            String allBays = ((String) conf.getObject("DVBAYS", String.class, ""));
                            // The device columns hold space-separated lists. For example, "1 2  3"
                            // splits into "1", "2", "" and "3". The empty token is skipped, so the
                            // slot combo gets the placeholder plus three slots.
                            String[] slots = allBays.split(" ");
                            for (String slot : slots) {
                                if (!slot.trim().isEmpty()) {
                                    MeasurementEditPanel.this.slotCombo.addItem(new BatteryItem(slot, slot));
                                }
                            }
                            // Determine programs
                            String allPrograms = ((String) conf.getObject("DVPROGRAMS", String.class, ""));
                            String[] programs = allPrograms.split(" ");
                            for (String program : programs) {
                                if (!program.trim().isEmpty()) {
                                    MeasurementEditPanel.this.programCombo.addItem(new BatteryItem(program, program));
                                }
                            }
                            // Determine program status
                            String allStatus = ((String) conf.getObject("DVSTATUS", String.class, ""));
                            String[] statuss = allStatus.split(" ");
                            for (String status : statuss) {
                                if (!status.trim().isEmpty()) {
                                    MeasurementEditPanel.this.statusCombo.addItem(new BatteryItem(status, status));
                                }
                            }
                        }
                    }
                    // Enable/disable combo boxes only if items > 1 and if we aren't
                    // for uneditable data
                    MeasurementEditPanel.this.slotCombo.setEnabled(
                            MeasurementEditPanel.this.slotCombo.getItemCount() >= 2
                            && MeasurementEditPanel.this.editMode != 4
                    );
                    // Each combo is enabled only when it holds at least one real entry beyond its
                    // placeholder and the dialog is not in view mode.
                    MeasurementEditPanel.this.programCombo.setEnabled(
                            MeasurementEditPanel.this.programCombo.getItemCount() >= 2
                            && MeasurementEditPanel.this.editMode != 4
                    );
                    MeasurementEditPanel.this.statusCombo.setEnabled(
                            MeasurementEditPanel.this.statusCombo.getItemCount() >= 2
                            && MeasurementEditPanel.this.editMode != 4
                    );
                    MeasurementEditPanel.this.stepCombo.setEnabled(
                            MeasurementEditPanel.this.programCombo.getItemCount() >= 2
                            && MeasurementEditPanel.this.editMode != 4
                    );

                }
            }
        });
    }

}
