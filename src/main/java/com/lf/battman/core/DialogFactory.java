/*
 * Builds, configures and pools the application's dialogs, wizards and help window, each identified
 * by a string key held in one of the public constants. The constructor registers the factory with
 * FactoryRegistry and puts one empty CacheEntry per key into the inherited cacheObjectByID map.
 * request looks up that entry and returns the pooled object while its owner is still the active
 * window; otherwise it constructs, sizes, centers and registers the dialog and stores it in the
 * entry. canRelease reports whether a pooled dialog is hidden, and cleanup unregisters it from the
 * application settings and disposes it. Static helpers supply the property list, license text and
 * icons shown on the status dialog's tabs.
 */
package com.lf.battman.core;

import com.lf.battman.battery.BatteryEditPanel;
import com.lf.battman.battery.BatteryEditPanel2;
import com.lf.battman.battery.DevicePanel;
import com.lf.battman.battery.LifecyclePhasePanel;
import com.lf.battman.battery.LocationEditor;
import com.lf.battman.battery.MeasurementEditPanel;
import com.lf.battman.battery.MeasurementPanel;
import com.lf.battman.battery.OrganizationPanel;
import com.lf.battman.battery.ServiceConfigForm;
import com.lf.battman.battery.UserForm;
import com.lf.battman.device.PortScanner;
import com.lf.battman.dialog.BattManOptionsDialog;
import com.lf.battman.dialog.ChargingHistoryCustom;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.ServiceConfigCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.gui.BattManGUI;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.wizard.device.DeviceWizard;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.ApplicationTab;
import com.lf.commons.dialog.status.ArgumentTab;
import com.lf.commons.dialog.status.ConnectionTab;
import com.lf.commons.dialog.status.ConnectorTab;
import com.lf.commons.dialog.status.CronTab;
import com.lf.commons.dialog.status.EncodingTab;
import com.lf.commons.dialog.status.FactoryTab;
import com.lf.commons.dialog.status.FontTab;
import com.lf.commons.dialog.status.JavaTab;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.dialog.status.OSTab;
import com.lf.commons.dialog.status.PeriodicTab;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.dialog.status.UIDefaultsTab;
import com.lf.commons.gui.IconFactory;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.help.HelpBroker;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleInfo;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.LicenseManager;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectFactory;
import com.lf.commons.util.cache.CachePolicy;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingConstants;

/**
 * A factory for dialog objects.
 * This class caches some dialogs in a pool and will return the same instance upon subsequent
 * requests for the same dialog.
 */
public class DialogFactory extends ObjectFactory
{
  /** Singleton instance. */
	protected static DialogFactory instance;

  /**
   * Cache keys for dialogs of which one instance per class is pooled. Each key equals the fully
   * qualified class name, and request, canRelease and cleanup all dispatch on these exact strings.
   */
  public static final String STATUS_DIALOG_CLASS = StatusDialog.class.getName();
  public static final String CAPTURE_FRAME_CLASS = CaptureFrame.class.getName();
  public static final String HELP_DIALOG_CLASS = HelpBroker.class.getName();
  public static final String RELEASE_NOTES_DIALOG_CLASS = ReleaseNotesDialog.class.getName();
  public static final String REGISTER_DIALOG_CLASS = RegisterDialog.class.getName();
  public static final String BACKUP_CREATE_WIZARD_CLASS = BackupCreateWizard.class.getName();
  public static final String BACKUP_RESTORE_WIZARD_CLASS = BackupRestoreWizard.class.getName();
  public static final String DATABASE_CONNECTION_DIALOG_CLASS = DatabaseConnectionDialog.class.getName();
  public static final String OPTIONS_DIALOG_CLASS = OptionsDialog.class.getName();
	/**
	 * Form keys start with FormDialog's class name and add a distinct suffix. This lets several
	 * FormDialog instances, each with a different form panel, live side by side in the one cache
	 * map. It is the key, not the class, that decides which panel request installs.
	 */
	public static final String ORGANIZATION_FORM_KEY = FormDialog.class.getName() + ".OrganizationForm";
	public static final String BATTERY_FORM_KEY = FormDialog.class.getName() + ".BatteryForm";
	public static final String MY_BATTERY_FORM_KEY = FormDialog.class.getName() + ".MyBatteryForm";
	public static final String LOCATION_FORM_KEY = FormDialog.class.getName() + ".LocationForm";
	public static final String LIFECYCLE_FORM_KEY = FormDialog.class.getName() + ".LifecycleForm";
	public static final String DEVICE_FORM_KEY = FormDialog.class.getName() + ".DeviceForm";
	public static final String MEASUREMENT_FORM_KEY = FormDialog.class.getName() + ".MeasurementForm";
	public static final String MX_SERIES_FORM_KEY = FormDialog.class.getName() + ".MXSeriesForm";
  public static final String DATABASE_WIZARD_CLASS = DatabaseWizard.class.getName();
	public static final String DEVICE_WIZARD_CLASS = DeviceWizard.class.getName();
	public static final String EVALUATION_DIALOG_CLASS = EvaluationDialog.class.getName();
  public static final String USER_FORM_KEY = FormDialog.class.getName() + ".UserForm";
  /**
   * Keys for CustomDialog instances. They use the same suffix scheme as the form keys, so the four
   * custom dialogs share one class name but get separate cache entries.
   */
  public static final String PROGNOSIS_CUSTOM_KEY = CustomDialog.class.getName() + ".PrognosisCustom";
  public static final String WASTE_PREVENTION_CUSTOM_KEY = CustomDialog.class.getName() + ".WastePreventionCustom";
  public static final String CHARGING_HISTORY_CUSTOM_KEY = CustomDialog.class.getName() + ".ChargingHistoryCustom";
  public static final String SERVICE_CONFIG_CUSTOM_KEY = CustomDialog.class.getName() + ".ServiceConfigCustom";
  public static final String SERVICE_CONFIG_FORM_KEY = FormDialog.class.getName() + ".ServiceConfigForm";

  /**
   * Instantiates a new factory.
   */
  @Translations(entries = {
    @I18nEntryAnnotation(key = "LINE_LICENSE_TYPE", text = "%type% for %users% User(s)\n"),
    @I18nEntryAnnotation(key = "LINE_VISIT_BUY", text = "Please visit our website to buy a license\n"),
    @I18nEntryAnnotation(key = "LINE_VISIT_BUY", text = "Please visit our website to buy a license\n"),
    @I18nEntryAnnotation(key = "LINE_NPGRADE", text = "Non-Profit Grade %npgrade%%\n"),
    @I18nEntryAnnotation(key = "LINE_UNREGISTERED", text = "This is the Community Edition for non-commercial use only\n"),
    @I18nEntryAnnotation(key = "LINE_VISIT_GET", text = "Please visit our website to get a license\n"),
    @I18nEntryAnnotation(key = "PROP_USERLOCALE", text = "User Locale"),
    @I18nEntryAnnotation(key = "PROP_LOGLOCALE", text = "Log Locale"),
    @I18nEntryAnnotation(key = "PROP_LOCALES", text = "Available Locales"),
    @I18nEntryAnnotation(key = "PROP_RESTART_URL", text = "Restart URL"),
    @I18nEntryAnnotation(key = "PROP_BASE_URL", text = "Base URL"),
    @I18nEntryAnnotation(key = "PROP_RESTART_EXE", text = "Restart Executable"),
    @I18nEntryAnnotation(key = "PROP_CONFIGDIR", text = "Configuration Directory"),
    @I18nEntryAnnotation(key = "PROP_JVMID", text = "JVM Identifier"),
    @I18nEntryAnnotation(key = "PROP_LOGFILE", text = "Log File"),
    @I18nEntryAnnotation(key = "PROP_LICENSEFILE", text = "License File"),
    @I18nEntryAnnotation(key = "PROP_PRINTING_ENGINE", text = "Printing Engine"),
    @I18nEntryAnnotation(key = "PROP_PDF_ENGINE", text = "PDF Engine"),
    @I18nEntryAnnotation(key = "PROP_ON", text = "On"), @I18nEntryAnnotation(key = "PROP_OFF", text = "Off"),
    @I18nEntryAnnotation(key = "PROP_COMM_PORTS", text = "Comm Port Count"),
    @I18nEntryAnnotation(key = "PROP_COMM_PORT", text = "Comm Port No."),
    @I18nEntryAnnotation(key = "DECRYPTION_DIALOG_LABEL", text = "Connection:"),
    @I18nEntryAnnotation(key = "DECRYPTION_DIALOG_TITLE", text = "Please choose the decryption key and enter passphrase"),
    @I18nEntryAnnotation(key = "SUPPORT_DATA_CHOOSER_TITLE", text = "Status Report"),
    @I18nEntryAnnotation(key = "CATEGORY_COMMONS", text = "Commons Framework"),
    @I18nEntryAnnotation(key = "CATEGORY_VFSLIB", text = "VFSLib Library"),
    @I18nEntryAnnotation(key = "EVAL_TITLE", text = "Please enter your personal data"),
    @I18nEntryAnnotation(key = "EVAL_HEADER", text = "The evaluation license key is valid for 30 days")})
	public DialogFactory()
	{
    // Makes this factory known to the shared registry. The entries put into the map below are the
    // only keys the factory serves: request returns null and canRelease returns false for any key
    // without an entry.
    FactoryRegistry.register(this);

    // register the cache entries
    CacheEntry tmp = null;
    String className = StatusDialog.class.getName();
    // Every entry starts with a null cached object, so the first request for a key always takes a
    // construction branch. The same pattern, with a CachePolicy(10), repeats for every key below,
    // and the key string is both the map key and the entry's ID.
    tmp = new CacheEntry(null, STATUS_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(STATUS_DIALOG_CLASS, tmp);

    className = CaptureFrame.class.getName();
    tmp = new CacheEntry(null, CAPTURE_FRAME_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(CAPTURE_FRAME_CLASS, tmp);

    className = HelpBroker.class.getName();
    tmp = new CacheEntry(null, HELP_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(HELP_DIALOG_CLASS, tmp);

    className = ReleaseNotesDialog.class.getName();
    tmp = new CacheEntry(null, RELEASE_NOTES_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(RELEASE_NOTES_DIALOG_CLASS, tmp);

    className = RegisterDialog.class.getName();
    tmp = new CacheEntry(null, REGISTER_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(REGISTER_DIALOG_CLASS, tmp);

    className = BackupCreateWizard.class.getName();
    tmp = new CacheEntry(null, BACKUP_CREATE_WIZARD_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(BACKUP_CREATE_WIZARD_CLASS, tmp);

    className = BackupRestoreWizard.class.getName();
    tmp = new CacheEntry(null, BACKUP_RESTORE_WIZARD_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(BACKUP_RESTORE_WIZARD_CLASS, tmp);

    className = DatabaseConnectionDialog.class.getName();
    tmp = new CacheEntry(null, DATABASE_CONNECTION_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(DATABASE_CONNECTION_DIALOG_CLASS, tmp);

    className = OptionsDialog.class.getName();
    tmp = new CacheEntry(null, OPTIONS_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
    super.cacheObjectByID.put(OPTIONS_DIALOG_CLASS, tmp);


		// All form entries record FormDialog as their class name. The panel each one receives
		// (organization, battery, location and so on) is chosen later in request by comparing the
		// key.
		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, ORGANIZATION_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(ORGANIZATION_FORM_KEY, tmp);
		
		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, BATTERY_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(BATTERY_FORM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, MY_BATTERY_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(MY_BATTERY_FORM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, LOCATION_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(LOCATION_FORM_KEY, tmp);
		
		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, LIFECYCLE_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(LIFECYCLE_FORM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, DEVICE_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(DEVICE_FORM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, MEASUREMENT_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(MEASUREMENT_FORM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, MX_SERIES_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(MX_SERIES_FORM_KEY, tmp);

		className = DatabaseWizard.class.getName();
		tmp = new CacheEntry(null, DATABASE_WIZARD_CLASS, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(DATABASE_WIZARD_CLASS, tmp);

		className = DeviceWizard.class.getName();
		tmp = new CacheEntry(null, DEVICE_WIZARD_CLASS, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(DEVICE_WIZARD_CLASS, tmp);
		
		className = EvaluationDialog.class.getName();
		tmp = new CacheEntry(null, EVALUATION_DIALOG_CLASS, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(EVALUATION_DIALOG_CLASS, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, USER_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(USER_FORM_KEY, tmp);

		// The four CustomDialog entries likewise share one class name. request tells them apart by
		// key and builds a different content panel and button set for each.
		className = CustomDialog.class.getName();
		tmp = new CacheEntry(null, PROGNOSIS_CUSTOM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(PROGNOSIS_CUSTOM_KEY, tmp);

		className = CustomDialog.class.getName();
		tmp = new CacheEntry(null, WASTE_PREVENTION_CUSTOM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(WASTE_PREVENTION_CUSTOM_KEY, tmp);

		className = CustomDialog.class.getName();
		tmp = new CacheEntry(null, CHARGING_HISTORY_CUSTOM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(CHARGING_HISTORY_CUSTOM_KEY, tmp);

		className = CustomDialog.class.getName();
		tmp = new CacheEntry(null, SERVICE_CONFIG_CUSTOM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(SERVICE_CONFIG_CUSTOM_KEY, tmp);

		className = FormDialog.class.getName();
		tmp = new CacheEntry(null, SERVICE_CONFIG_FORM_KEY, className, new CachePolicy(10), null, 0, 0);
		super.cacheObjectByID.put(SERVICE_CONFIG_FORM_KEY, tmp);

		// Runs once, after every cache entry has been registered, and passes both this instance
		// and the class whose @Translations annotation lists the texts used below.
		BattmanApplication.countTexts(this, DialogFactory.class);
	}

  /**
   * Gets the single instance of DialogFactory.
   *
   * @return the singleton object
   */
  public static DialogFactory getInstance()
  {
    // Creates the factory on the first call, which also seeds all cache entries through the
    // constructor. Every later call returns that same instance.
    if(instance == null)
      instance = new DialogFactory();

    return instance;
  }


  /**
   * Return an instance of the given precached dialog object or <code>null</code> if no such
   * object is available. If the object is not cached by default, this method will return
   * <code>null</code>.
   *
   * @param key - the identifier. Must be one of this class' constants that specify a dialog class.
   * @return the object or <code>null</code>
   */
	public Object request(Object key)
	{
		// Every construction branch needs the application, its settings and the main window. They
		// are fetched up front, and the main window serves as both owner and centering reference
		// for most dialogs.
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		MainWindow win = app.getMainWindow();
		Dimension size;
		Point loc;
    // A key that is not among the registered constants has no entry, so the method returns null
    // without building anything.
    CacheEntry tmp = (CacheEntry)super.cacheObjectByID.get(key);
		
		if(tmp == null)
			return(null);

    // Cache-hit path. A pooled JDialog is kept only while its owner is null or is still the window
    // DialogUtils reports as active for the main window.
    if(tmp.cachedObject != null)
    {
      // check whether the owner is still the active window
      if(tmp.cachedObject instanceof JDialog)
      {
        JDialog dlg = (JDialog)tmp.cachedObject;
        Window parent;
        parent = dlg.getOwner();
        
        // When the owner has changed, the entry is released through the inherited release. If that
        // clears the cached object, the second check below fails and control falls through to the
        // construction branches, which build a new instance.
        if((parent != null) && (parent != DialogUtils.getActiveWindow(app.getMainWindow())))
        {
          // active window changed
          super.release(key);
        }
      }

      // The cached object is checked again because the release above may have cleared it in the
      // meantime.
      if(tmp.cachedObject != null)
      {
        // On a hit, the access time is stamped and the count is incremented. A freshly built
        // object instead gets its count set to 1 at the end of the method.
        tmp.lastAccess = new Date();
        tmp.accessCount++;
        return(tmp.cachedObject);
      }
    }
		
		// Each branch below builds exactly one kind of dialog, matched against the keys registered
		// in the constructor. A key that matches no branch leaves the cached object null, so the
		// method returns null.
		if(key.equals(STATUS_DIALOG_CLASS))
		{
			// A development-edition license adds the diagnostic tabs further down (fonts, UI
			// defaults, factories, scheduled and periodic tasks, connections). Other editions get
			// only the general tabs.
			boolean devel = app.getLicense().isDevelopmentEdition();
      StatusDialog status = new StatusDialog(win);
			
			// set initial size/location
      size = new Dimension(640, 520);
      // Most branches repeat the same pattern: set a fixed size, then center by passing that same
      // width and height to DialogUtils.centerForWindow relative to the main window. The dialog
      // therefore opens at a predictable position before any saved state is applied.
      status.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      status.setLocation(loc);
			// Registers the dialog with the settings under a fixed name. cleanup unregisters under
			// the same string, so the two names must stay identical whenever either is changed.
			settings.registerComponent("StatusDialog", status);
			
			// make ESC key cancel the dialog
      status.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      // Attaches the application menu to the dialog, as is done for most of the dialogs built
      // below.
      BattmanApplication.getInstance().attachMenu(status);
      status.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_STATUS_DIALOG"));
      status.setIconImage(win.getIconImage());
			
			// generic version info
			AboutTab about = new AboutTab();
			// The About tab is filled from the static helpers at the end of this class: product
			// name, build info, the battery and splash icons, and the license text.
			about.setTitleText(getAppName());
			about.setBuildText(getAppVersion());
			about.setIcon(getBatteryIcon());
			about.setSplashIcon(getSplashIcon());
			about.setInfoText(getInfoText());
      status.addTab(about);
			
			// app properties
			ApplicationTab ctlApp = new ApplicationTab();
			ctlApp.setUpdatable(true);
			settings.registerComponent("ApplicationTab", ctlApp);
			// The provider is a lambda, so getDefaultProperties(false) runs each time the tab asks
			// for properties rather than once here. This keeps values such as the port list
			// current.
			ctlApp.setPropertyProvider(() -> getDefaultProperties(false));
      status.addTab(ctlApp);

      EncodingTab ctlEnc = new EncodingTab();
      status.addTab(ctlEnc);
			settings.registerComponent("EncodingTab", ctlEnc);

			// javax.swing.LookAndFeel properties
      LookAndFeelTab ctlPLAF = new LookAndFeelTab();
      status.addTab(ctlPLAF);
			settings.registerComponent("PLAFTab", ctlPLAF);
			
			OSTab ctlOs = new OSTab();
      status.addTab(ctlOs);
			settings.registerComponent("OSTab", ctlOs);
			
			JavaTab ctlJava = new JavaTab();
      status.addTab(ctlJava);
			settings.registerComponent("JavaTab", ctlJava);
			
			// thread properties
			ThreadTab ctlThreads = new ThreadTab();
      status.addTab(ctlThreads);
			settings.registerComponent("ThreadTab", ctlThreads);
      
      // Diagnostic tabs that are added only when the license is a development edition.
      if(devel)
      {
        // java.awt.Font properties
        FontTab ctlFont = new FontTab();
        status.addTab(ctlFont);
        settings.registerComponent("FontTab", ctlFont);
        
        // javax.swing.UIDefaults properties
        UIDefaultsTab ctlUI = new UIDefaultsTab();
        status.addTab(ctlUI);
        settings.registerComponent("UITab", ctlUI);
        
        // object factory properties
        FactoryTab ctlFactory = new FactoryTab();
        status.addTab(ctlFactory);
        settings.registerComponent("FactoryTab", ctlFactory);
				
				// scheduled tasks controller
				CronTab ctlCron = new CronTab();
				// The scheduled-task and periodic-task tabs receive the application's scheduler
				// and periodic task manager, whose tasks they display.
				ctlCron.setManager(app.getScheduler());
        status.addTab(ctlCron);
				settings.registerComponent("CronTab", ctlCron);
				
				// periodic tasks controller
				PeriodicTab ctlPeriodic = new PeriodicTab();
				ctlPeriodic.setManager(app.getPeriodicTasks());
        status.addTab(ctlPeriodic);
				settings.registerComponent("PeriodicTab", ctlPeriodic);
				
				ConnectionTab ctlCon = new ConnectionTab();
        status.addTab(ctlCon);
				settings.registerComponent("ConnectionTab", ctlCon);

				ConnectorTab ctlConCurrent = new ConnectorTab();
				// This tab is handed the application's database manager.
				ctlConCurrent.setDatabaseManager(app.getDatabaseManager());
				status.addTab(ctlConCurrent);
				settings.registerComponent("ConnectorTab", ctlConCurrent);
      }
			
			ArgumentTab ctlArgs = new ArgumentTab();
			// The argument tab shows the command-line usage text alongside the arguments the
			// application was started with.
			ctlArgs.setArguments(BattManGUI.getUsage(), app.getArgs());
      status.addTab(ctlArgs);
			
			// Storing the dialog in the entry is what makes later requests return this same
			// instance from the cache-hit path above.
			tmp.cachedObject = status;
		}
    else if(key.equals(CAPTURE_FRAME_CLASS))
    {
      // The capture frame is created without an owner argument. It uses the battery icon and the
      // main window's docking manager.
      CaptureFrame dlg = new CaptureFrame();

      // set initial size/location
      size = new Dimension(450, 350);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      settings.registerComponent("CaptureDialog", dlg);

      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setIconImage(CoreConstants.loadIcon(CoreConstants.ICON_BATTERY).getImage());
      // Hands over the main window's docking manager.
      dlg.setDockingManager(app.getMainWindow().getDockingManager());
      dlg.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CAPTURE_DIALOG"));

      tmp.cachedObject = dlg;
    }
		else if(key.equals(HELP_DIALOG_CLASS))
		{
			try
			{
				// The locale's string form names a help package. A locale whose package has no
				// JarLocator class throws during the lookup, and the catch falls back to the
				// English locator.
				String locale = app.getLocale().toString();
				Class cls = null;
				
				try
				{
					cls = Class.forName("com.lf.battman.help." + locale + ".JarLocator");
				}
				catch(Exception ex)
				{
					// fall back to english
					cls = Class.forName("com.lf.battman.help.eng_US.JarLocator");
				}

				// help.hs is resolved relative to the locator class, so the help set is loaded
				// from the same package the class came from. If even the fallback lookup fails,
				// the outer catch logs the error, the entry stays empty, and request returns null
				// for the help key.
				HelpSet mainHS = new HelpSet(null, cls.getResource("help.hs"));
				HelpBroker mainHB = new HelpBroker(mainHS);

        // set initial size/location
        size = new Dimension(640, 480);
        mainHB.getWindow().setSize(size.width, size.height);
        // TOOLKIT_EXCLUDE exempts the help window from modal blocking, so help stays usable while
        // another modal dialog is open.
        mainHB.getWindow().setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
        loc = DialogUtils.centerForWindow(win, size.width, size.height);
        mainHB.setLocation(loc);
        // Initial divider position between the navigation pane and the content pane, in pixels.
        mainHB.setDividerLocation(230);
        settings.registerComponent("HelpDialog", mainHB);
				
				mainHB.setIconImage(app.getMainWindow().getIconImage());
				mainHB.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        
        tmp.cachedObject = mainHB;
			}
			catch(Exception ex)
			{
				BattmanApplication.logException(ex);
			}
		}
    else if(key.equals(RELEASE_NOTES_DIALOG_CLASS))
    {
      ReleaseNotesDialog dlg = new ReleaseNotesDialog(win);

      // set initial size/location
      size = new Dimension(720, 540);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      // The application's own release notes form the base, and the commons and library notes are
      // merged into it below.
      ReleaseNotes notes = app.loadReleaseNotes();

			// try to get commons release notes
			try
			{
				// A fixed cutoff date is parsed from a yyyy-MM-dd literal and passed to both
				// merges below, each labeled with its own category text. If parsing or the commons
				// merge throws, the outer catch logs the error and skips the library notes as
				// well.
				Date trunc = new SimpleDateFormat("yyyy-MM-dd").parse("2013-11-01");
				ReleaseNotes nc = com.lf.commons.core.Commons.getInstance().getReleaseNotes();
				
				// The commons notes are merged only when the commons layer provides any.
				if(nc != null)
					notes.merge(nc, trunc, null, "commons", BattmanApplication.getText(DialogFactory.class, "CATEGORY_COMMONS"), new String[]{});
				
				// try to get VFSLib release notes
				byte data[] = VFSLibSettings.getSharedInstance().getReleaseNotes();

        // The library supplies its notes as raw bytes. A null array skips the merge, and any
        // failure while reading or merging is swallowed, so the dialog still opens with the notes
        // gathered so far.
        if(data != null)
        {
          try 
          {
            ReleaseNotes nc2 = new ReleaseNotes();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            nc2.read(bais);
            bais.close();

            notes.merge(nc2, trunc, null, "vfslib", BattmanApplication.getText(DialogFactory.class, "CATEGORY_VFSLIB"), new String[]{});
          }
          catch(Exception ex)
          {
          }
        }
			}
			catch(Exception ex)
			{
				BattmanApplication.logException(ex);
			}
      
			DeployInfo info = app.getDeployInfo();
      // The deploy info supplies the web service URL, edition and version handed to the dialog
      // together with the merged notes.
      dlg.setReleaseNotes(notes, info.getWebServiceURL(), info.getEdition(), info.getVersion());
      settings.registerComponent("ReleaseNotes", dlg);

      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_NOTES_DIALOG"));
      dlg.setIconImage(CoreConstants.loadIcon(CoreConstants.ICON_BATTERY).getImage());

      tmp.cachedObject = dlg;
    }
    else if(key.equals(REGISTER_DIALOG_CLASS))
    {
      RegisterDialog dlg = new RegisterDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(680, 450);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      settings.registerComponent("RegisterDialog", dlg);
      // The register dialog is given the application's license manager.
      dlg.setLicenseManager(app.getLicense());
      dlg.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_REGISTER_DIALOG"));
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);

      tmp.cachedObject = dlg;
    }
    else if(key.equals(BACKUP_CREATE_WIZARD_CLASS))
    {
      // Collects only the connectors whose session access level is exactly "ADMIN". Each match is
      // appended by reassigning the array returned from ArrayUtils.append. For example, three
      // connectors with levels ADMIN, USER and ADMIN yield an array of two, and none yields an
      // empty array, never null.
      BattManDatabaseManager db = app.getDatabaseManager();
      DatabaseConnector[] conns = new DatabaseConnector[0];
      
      for(DatabaseConnector con : db.getAllConnectors())
      {
        if("ADMIN".equals(db.getSessionAccessLevel(con)))
        {
          conns = (DatabaseConnector[])ArrayUtils.append(conns, con);
        }
      }
      
      BackupCreateWizard wiz = new BackupCreateWizard(app.getMainWindow(), db, conns);
      
      wiz.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD"));
      
      // set initial size/location
      size = new Dimension(780, 480);
      wiz.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      wiz.setLocation(loc);
      // The wizard's split pane divider is placed at 170 pixels. The other wizards below use the
      // same value.
      wiz.setDividerLocation(170);
      settings.registerComponent("BackupCreateWizard", wiz);
      wiz.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      // 10 is the value of KeyEvent.VK_ENTER, so Enter confirms the wizard while Escape, set on
      // the line above, cancels it.
      wiz.allowConfirmOnKeyStroke(10);
      BattmanApplication.getInstance().attachMenu(wiz);
      
      tmp.cachedObject = wiz;
    }
    else if(key.equals(BACKUP_RESTORE_WIZARD_CLASS))
    {
      // Same ADMIN-only connector filter as the backup-create branch, so the restore wizard offers
      // only connections this session administers.
      BattManDatabaseManager db = app.getDatabaseManager();
      DatabaseConnector[] conns = new DatabaseConnector[0];
      
      for(DatabaseConnector con : db.getAllConnectors())
      {
        if("ADMIN".equals(db.getSessionAccessLevel(con)))
        {
          conns = (DatabaseConnector[])ArrayUtils.append(conns, con);
        }
      }
      
      BackupRestoreWizard wiz = new BackupRestoreWizard(app.getMainWindow(), db, conns);
      
      wiz.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD"));
      
      // set initial size/location
      size = new Dimension(830, 550);
      wiz.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      wiz.setLocation(loc);
      wiz.setDividerLocation(170);
      settings.registerComponent("BackupRestoreWizard", wiz);
      wiz.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      wiz.allowConfirmOnKeyStroke(10);
      BattmanApplication.getInstance().attachMenu(wiz);
      
      tmp.cachedObject = wiz;
    }
    else if(key.equals(DATABASE_CONNECTION_DIALOG_CLASS))
    {
      // use active window
      Window active = DialogUtils.getActiveWindow(app.getMainWindow());
      DatabaseConnectionDialog dlg;
      
      if(active instanceof Frame)
      {
        dlg = new DatabaseConnectionDialog((Frame)active);
      }
      else if(active instanceof Dialog)
      {
        dlg = new DatabaseConnectionDialog((Dialog)active);
      }
      else
      {
        // With no active Frame or Dialog, the dialog is created without an owner and warning
        // COMMONS-0006 is logged. It is still centered on the main window.
        dlg = new DatabaseConnectionDialog((Dialog)null);
        com.lf.commons.core.Commons.log("COMMONS-0006", Level.WARNING);
      }
      
      // set initial size/location
      size = new Dimension(700, 520);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      settings.registerComponent("DatabaseConnectionDialog", dlg);
      dlg.setDatabaseManager(app.getDatabaseManager());
      // The database manager is passed in twice, once as the manager and once as the license
      // checker.
      dlg.setLicenseChecker(app.getDatabaseManager());
      dlg.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_DATABASE"));
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);

      tmp.cachedObject = dlg;
    }
    else if(key.equals(OPTIONS_DIALOG_CLASS))
    {
      // The options dialog receives the settings object that all these dialogs register with.
      BattManOptionsDialog dlg = new BattManOptionsDialog(app.getMainWindow(), settings);

      // set initial size/location
      size = new Dimension(700, 520);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      settings.registerComponent("OptionsDialog", dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_OPTIONS_DIALOG"));
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);

      tmp.cachedObject = dlg;
    }
		else if(key.equals(ORGANIZATION_FORM_KEY))
		{
			// Form dialogs share one recipe: create a FormDialog owned by the main window, size
			// and center it, enable Escape, attach the menu, install the panel, and register it.
			// Only the size, the panel class and the registration name differ from one form key to
			// the next.
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(700, 545);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new OrganizationPanel());
			settings.registerComponent("OrganizationFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(BATTERY_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(735, 545);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			// The battery form and the my-battery form below use different edit panels and
			// slightly different heights, 545 and 550.
			dlg.setFormPanel(new BatteryEditPanel());
			settings.registerComponent("BatteryFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(MY_BATTERY_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(735, 550);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new BatteryEditPanel2());
			settings.registerComponent("MyBatteryFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(LOCATION_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(720, 550);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new LocationEditor());
			settings.registerComponent("LocationFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(LIFECYCLE_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(720, 400);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new LifecyclePhasePanel());
			settings.registerComponent("LifecycleFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(DEVICE_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(820, 580);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new DevicePanel());
			settings.registerComponent("DeviceFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(MEASUREMENT_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(720, 510);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new MeasurementEditPanel());
			settings.registerComponent("MeasurementFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		else if(key.equals(MX_SERIES_FORM_KEY))
		{
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(770, 550);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new MeasurementPanel());
			settings.registerComponent("MXSeriesFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
    else if(key.equals(DATABASE_WIZARD_CLASS))
    {
      BattManDatabaseManager db = app.getDatabaseManager();
      // The database wizard receives the database manager and null as its third constructor
      // argument.
      DatabaseWizard wiz = new DatabaseWizard(app.getMainWindow(), db, null);
      
      wiz.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DATABASE_WIZARD"));
      
      // set initial size/location
      size = new Dimension(800, 530);
      wiz.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      wiz.setLocation(loc);
      wiz.setDividerLocation(170);
      settings.registerComponent("DatabaseWizard", wiz);
      wiz.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      wiz.allowConfirmOnKeyStroke(10);
      
      tmp.cachedObject = wiz;
    }
		else if(key.equals(DEVICE_WIZARD_CLASS))
		{
			// The device wizard has the same size, center and divider setup as the other wizards,
			// and Enter and Escape are bound in the same way.
			DeviceWizard wiz = new DeviceWizard(app.getMainWindow());

			wiz.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVICE_WIZARD"));

			// set initial size/location
			size = new Dimension(870, 580);
			wiz.setSize(size);
			loc = DialogUtils.centerForWindow(win, size.width, size.height);
			wiz.setLocation(loc);
			wiz.setDividerLocation(170);
			settings.registerComponent("DeviceWizard", wiz);
			wiz.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			wiz.allowConfirmOnKeyStroke(10);

			tmp.cachedObject = wiz;
		}
		else if(key.equals(EVALUATION_DIALOG_CLASS))
		{
			// Title and header texts come from this class's annotated translations; the header
			// states a 30-day validity.
			String evalTitle = BattmanApplication.getText(DialogFactory.class, "EVAL_TITLE");
			String evalHeader = BattmanApplication.getText(DialogFactory.class, "EVAL_HEADER");
			// The register dialog is fetched through this same method, so it is reused from the
			// cache or built if needed, and its access statistics are updated. It then becomes the
			// owner of the evaluation dialog.
			RegisterDialog register = (RegisterDialog)this.request(REGISTER_DIALOG_CLASS);
			
			// Without a register dialog there is no owner, so the evaluation entry stays empty and
			// null is returned.
			if(register == null)
				return(null);

			// create the evaluation dialog on top of the register dialog
			EvaluationDialog eval = EvaluationDialog.createDefaultDialog(register, evalTitle, evalHeader);
			
			// The product and web service URL come from the deploy info. Three editions are
			// listed, and the boolean is true only for the first.
			eval.setProduct(app.getDeployInfo().getProduct());
			eval.setWebServiceURL(app.getDeployInfo().getWebServiceURL());
			eval.addEdition("Personal Edition", "Battery Manager Personal Edition", true);
			eval.addEdition("Professional Edition", "Battery Manager Professional Edition", false);
			eval.addEdition("Enterprise Edition", "Battery Manager Enterprise Edition", false);
			// make ESC key cancel the dialog
			eval.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

			tmp.cachedObject = eval;
		}
    else if(key.equals(USER_FORM_KEY))
    {
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(680, 480);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new UserForm());
			settings.registerComponent("UserFormDialog", dlg);
			tmp.cachedObject = dlg;
    }
    else if(key.equals(PROGNOSIS_CUSTOM_KEY))
    {
      // Custom dialogs wrap a content panel in a CustomDialog titled from that panel's own texts.
      // The size is 880x600, the border is turned off, and the window icon is taken from
      // IconFactory.
      PrognosisCustom panel = new PrognosisCustom();
      CustomDialog dlg = CustomDialog.createDialog(win, BattmanApplication.getText(PrognosisCustom.class, "DIALOG_TITLE"), null, null, panel);

      // set initial size/location
      size = new Dimension(880, 600);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      dlg.setShowBorder(false);
      dlg.setIconImage(((ImageIcon)IconFactory.getInstance().request(CoreConstants.ICON_PERCENT.toString())).getImage());

      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_PROGNOSIS_DIALOG"));

      // create extra buttons (and remove the cancel button)
      dlg.getButtonCancel().getParent().remove(dlg.getButtonCancel());
      AbstractButton resetButton = dlg.addCustomButton(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_RESET"),
        BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_RESET"), 3, 0);
      URL url = DialogFactory.class.getResource("/com/lf/commons/resource/delete2_16.png");
      resetButton.setIcon((ImageIcon)IconFactory.getInstance().request(url.toString()));
      // Detaching the dialog as an action listener keeps a press on Reset or Start from reaching
      // the dialog's own button handling. The panel reacts to these buttons after it receives them
      // through setComponents.
      resetButton.removeActionListener(dlg);

      AbstractButton startButton = dlg.addCustomButton(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_START"),
        BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_START"), SwingConstants.RIGHT, 0);
      startButton.removeActionListener(dlg);
      dlg.getButtonOK().setText(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_CLOSE"));

      // complete the panel
      panel.setComponents(dlg.getStatusBar(), startButton, resetButton);

      tmp.cachedObject = dlg;
    }
    else if(key.equals(WASTE_PREVENTION_CUSTOM_KEY))
    {
      // The waste prevention dialog repeats the prognosis layout. Its reset, start and close
      // labels are read from PrognosisCustom's text keys, so both dialogs show the same button
      // texts.
      WastePreventionCustom panel = new WastePreventionCustom();
      CustomDialog dlg = CustomDialog.createDialog(win, BattmanApplication.getText(WastePreventionCustom.class, "DIALOG_TITLE"), null, null, panel);
      
      // set initial size/location
      size = new Dimension(880, 600);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      dlg.setShowBorder(false);
      dlg.setIconImage(((ImageIcon)IconFactory.getInstance().request(CoreConstants.ICON_RECYCLE.toString())).getImage());
      
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_WASTE_PREVENTION_DIALOG"));
      
      // create extra buttons (and remove the cancel button)
      dlg.getButtonCancel().getParent().remove(dlg.getButtonCancel());
      AbstractButton resetButton = dlg.addCustomButton(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_RESET"), 
        BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_RESET"), 3, 0);
      URL url = DialogFactory.class.getResource("/com/lf/commons/resource/delete2_16.png");
      resetButton.setIcon((ImageIcon)IconFactory.getInstance().request(url.toString()));
      resetButton.removeActionListener(dlg);
      AbstractButton startButton = dlg.addCustomButton(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_START"), 
        BattmanApplication.getText(PrognosisCustom.class, "TOOLTIP_START"), SwingConstants.RIGHT, 0);
      startButton.removeActionListener(dlg);
      dlg.getButtonOK().setText(BattmanApplication.getText(PrognosisCustom.class, "BUTTON_CLOSE"));
      
      // complete the panel
      panel.setComponents(dlg.getStatusBar(), startButton, resetButton);
      
      tmp.cachedObject = dlg;
    }
    else if(key.equals(CHARGING_HISTORY_CUSTOM_KEY))
    {
      // The charging history dialog gets only a Start button, so setComponents here takes the
      // status bar and that single button.
      ChargingHistoryCustom panel = new ChargingHistoryCustom();
      CustomDialog dlg = CustomDialog.createDialog(win, BattmanApplication.getText(ChargingHistoryCustom.class, "DIALOG_TITLE"), null, null, panel);
      
      // set initial size/location
      size = new Dimension(880, 600);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      dlg.setShowBorder(false);
      dlg.setIconImage(((ImageIcon)IconFactory.getInstance().request(CoreConstants.ICON_CHART_RENKO.toString())).getImage());
      
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_CHARGING_HISTORY_DIALOG"));
      
      // create extra buttons (and remove the cancel button)
      dlg.getButtonCancel().getParent().remove(dlg.getButtonCancel());
      AbstractButton startButton = dlg.addCustomButton(BattmanApplication.getText(ChargingHistoryCustom.class, "BUTTON_START"), 
        BattmanApplication.getText(ChargingHistoryCustom.class, "TOOLTIP_START"), SwingConstants.RIGHT, 0);
      startButton.removeActionListener(dlg);
      dlg.getButtonOK().setText(BattmanApplication.getText(ChargingHistoryCustom.class, "BUTTON_CLOSE"));
      
      // complete the panel
      panel.setComponents(dlg.getStatusBar(), startButton);
      
      tmp.cachedObject = dlg;
    }
    else if(key.equals(SERVICE_CONFIG_CUSTOM_KEY))
    {
      // The service configuration dialog is 860x500 and sets no window icon. Its two extra
      // buttons, Restore and Update, carry their own icons and texts from ServiceConfigCustom.
      ServiceConfigCustom panel = new ServiceConfigCustom();
      CustomDialog dlg = CustomDialog.createDialog(win, BattmanApplication.getText(ServiceConfigCustom.class, "DIALOG_TITLE"), null, null, panel);
      
      // set initial size/location
      size = new Dimension(860, 500);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
      dlg.setShowBorder(false);
      
      // make ESC key cancel the dialog
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu(dlg);
      dlg.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_SERVICE_CONFIG"));
      
      // create extra buttons (and remove the cancel button)
      dlg.getButtonCancel().getParent().remove(dlg.getButtonCancel());
      AbstractButton resetButton = dlg.addCustomButton(BattmanApplication.getText(ServiceConfigCustom.class, "BUTTON_RESTORE"), 
        BattmanApplication.getText(ServiceConfigCustom.class, "TOOLTIP_RESTORE"), 3, 0);
      URL url = DialogFactory.class.getResource("/com/lf/battman/resource/arrow_u_turn_16.png");
      resetButton.setIcon((ImageIcon)IconFactory.getInstance().request(url.toString()));
      resetButton.removeActionListener(dlg);
      AbstractButton startButton = dlg.addCustomButton(BattmanApplication.getText(ServiceConfigCustom.class, "BUTTON_UPDATE"), 
        BattmanApplication.getText(ServiceConfigCustom.class, "TOOLTIP_UPDATE"), SwingConstants.RIGHT, 0);
      url = DialogFactory.class.getResource("/com/lf/battman/resource/magic-wand_16.png");
      startButton.setIcon((ImageIcon)IconFactory.getInstance().request(url.toString()));
      startButton.removeActionListener(dlg);
      dlg.getButtonOK().setText(BattmanApplication.getText(ServiceConfigCustom.class, "BUTTON_CLOSE"));
      
      // complete the panel
      panel.setComponents(dlg.getStatusBar(), startButton, resetButton);
      
      tmp.cachedObject = dlg;
    }
		else if(key.equals(SERVICE_CONFIG_FORM_KEY))
		{
			// Form dialog for service configuration, sized 680x420.
			FormDialog dlg = new FormDialog(app.getMainWindow());

      // set initial size/location
      size = new Dimension(680, 420);
      dlg.setSize(size);
      loc = DialogUtils.centerForWindow(win, size.width, size.height);
      dlg.setLocation(loc);
			// make ESC key cancel the dialog
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			BattmanApplication.getInstance().attachMenu(dlg);

			dlg.setFormPanel(new ServiceConfigForm());
			settings.registerComponent("ServiceConfigFormDialog", dlg);
			tmp.cachedObject = dlg;
		}
		
    // A newly built object gets a fresh access time and a count of 1. The cached object is still
    // null if no branch matched or the help branch failed, and then null is returned.
    if(tmp.cachedObject != null)
    {
      tmp.lastAccess = new Date();
      tmp.accessCount = 1;
      return(tmp.cachedObject);
    }
    else
      return(null);
	}

  /**
   * Checks if the given dialog may be released.
   *
   * @param key - the dialog to close
   * @return <code>true</code> if the dialog is neither visible nor showing
   */
	public boolean canRelease(Object key)
	{
		// Without an entry or a pooled object there is nothing to release, so the answer is false.
		CacheEntry tmp = (CacheEntry)super.cacheObjectByID.get(key);
		
    if((tmp == null) || (tmp.cachedObject == null))
      return(false);

    // Each branch casts to the type request stored for that key and answers true only when the
    // dialog is neither visible nor showing. The casts rely on request storing exactly these types
    // under these keys.
    if(key.equals(DialogFactory.STATUS_DIALOG_CLASS))
    {
      StatusDialog dlg = (StatusDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(CAPTURE_FRAME_CLASS))
    {
      CaptureFrame dlg = (CaptureFrame)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(HELP_DIALOG_CLASS))
    {
      HelpBroker dlg = (HelpBroker)tmp.cachedObject;
      
      // The help broker is not itself a window, so visibility is checked on the window it returns.
      return((dlg.getWindow().isVisible() == false) && (dlg.getWindow().isShowing() == false));
    }
    else if(key.equals(RELEASE_NOTES_DIALOG_CLASS))
    {
      ReleaseNotesDialog dlg = (ReleaseNotesDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(REGISTER_DIALOG_CLASS))
    {
      RegisterDialog dlg = (RegisterDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(BACKUP_CREATE_WIZARD_CLASS))
    {
      BackupCreateWizard dlg = (BackupCreateWizard)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(BACKUP_RESTORE_WIZARD_CLASS))
    {
      BackupRestoreWizard dlg = (BackupRestoreWizard)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(DATABASE_CONNECTION_DIALOG_CLASS))
    {
      DatabaseConnectionDialog dlg = (DatabaseConnectionDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(OPTIONS_DIALOG_CLASS))
    {
      OptionsDialog dlg = (OptionsDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
		else if(key.equals(ORGANIZATION_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(BATTERY_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;

			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(MY_BATTERY_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(LOCATION_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(LIFECYCLE_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(DEVICE_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(MEASUREMENT_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
		else if(key.equals(MX_SERIES_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;
			
			return(!dlg.isVisible() && !dlg.isShowing());
		}
    else if(key.equals(DATABASE_WIZARD_CLASS))
    {
      DatabaseWizard dlg = (DatabaseWizard)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
		else if(key.equals(DEVICE_WIZARD_CLASS))
		{
			DeviceWizard dlg = (DeviceWizard)tmp.cachedObject;
			
			return((dlg.isVisible() == false) && (dlg.isShowing() == false));
		}
		else if(key.equals(EVALUATION_DIALOG_CLASS))
		{
			EvaluationDialog dlg = (EvaluationDialog)tmp.cachedObject;
			
			return((dlg.isVisible() == false) && (dlg.isShowing() == false));
		}
    else if(key.equals(USER_FORM_KEY))
    {
			FormDialog dlg = (FormDialog)tmp.cachedObject;

			return(!dlg.isVisible() && !dlg.isShowing());
    }
    else if(key.equals(PROGNOSIS_CUSTOM_KEY))
    {
      CustomDialog dlg = (CustomDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(WASTE_PREVENTION_CUSTOM_KEY))
    {
      CustomDialog dlg = (CustomDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(CHARGING_HISTORY_CUSTOM_KEY))
    {
      CustomDialog dlg = (CustomDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
    else if(key.equals(SERVICE_CONFIG_CUSTOM_KEY))
    {
      CustomDialog dlg = (CustomDialog)tmp.cachedObject;
      
      return((dlg.isVisible() == false) && (dlg.isShowing() == false));
    }
		else if(key.equals(SERVICE_CONFIG_FORM_KEY))
		{
			FormDialog dlg = (FormDialog)tmp.cachedObject;

			return(!dlg.isVisible() && !dlg.isShowing());
		}

		// A key that has an entry and a pooled object but matches no branch is treated as
		// releasable.
		return(true);
	}

  /*
   * (non-Javadoc)
   * @see com.lf.commons.util.ObjectFactory#cleanup(java.lang.Object)
   */
	public void cleanup(Object key)
	{
		// Nothing happens when the key is unknown or no object is pooled.
		CacheEntry tmp = (CacheEntry)super.cacheObjectByID.get(key);
    if(tmp == null)
      return;
		
		if(tmp.cachedObject == null)
			return;
		
		// Each branch first unregisters the component name from the settings and then disposes the
		// window, undoing what request set up for that key.
		ApplicationSettings settings = BattmanApplication.getInstance().getSettings();
		
		if(key.equals(DialogFactory.STATUS_DIALOG_CLASS))
		{
			settings.unregisterComponent("StatusDialog");
			((StatusDialog)tmp.cachedObject).dispose();
		}
    else if(key.equals(CAPTURE_FRAME_CLASS))
    {
      settings.unregisterComponent("CaptureDialog");
      CaptureFrame dlg = (CaptureFrame)tmp.cachedObject;
      // The capture frame is reset before it is disposed.
      dlg.reset();
      dlg.dispose();
    }
    else if(key.equals(HELP_DIALOG_CLASS))
    {
      // For help, the window obtained from the broker is disposed, since the broker itself is not
      // a window.
      settings.unregisterComponent("HelpDialog");
      ((HelpBroker)tmp.cachedObject).getWindow().dispose();
    }
    else if(key.equals(RELEASE_NOTES_DIALOG_CLASS))
    {
      settings.unregisterComponent("ReleaseNotes");
      ((ReleaseNotesDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(REGISTER_DIALOG_CLASS))
    {
      settings.unregisterComponent("RegisterDialog");
      ((RegisterDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(BACKUP_CREATE_WIZARD_CLASS))
    {
      settings.unregisterComponent("BackupCreateWizard");
      ((BackupCreateWizard)tmp.cachedObject).dispose();
    }
    else if(key.equals(BACKUP_RESTORE_WIZARD_CLASS))
    {
      settings.unregisterComponent("BackupRestoreWizard");
      ((BackupRestoreWizard)tmp.cachedObject).dispose();
    }
    else if(key.equals(DATABASE_CONNECTION_DIALOG_CLASS))
    {
      settings.unregisterComponent("DatabaseConnectionDialog");
      ((DatabaseConnectionDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(OPTIONS_DIALOG_CLASS))
    {
      settings.unregisterComponent("OptionsDialog");
      ((OptionsDialog)tmp.cachedObject).dispose();
    }
		else if(key.equals(ORGANIZATION_FORM_KEY))
		{
			settings.unregisterComponent("OrganizationFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(BATTERY_FORM_KEY))
		{
			settings.unregisterComponent("BatteryFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(MY_BATTERY_FORM_KEY))
		{
			settings.unregisterComponent("MyBatteryFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(LOCATION_FORM_KEY))
		{
			settings.unregisterComponent("LocationFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(LIFECYCLE_FORM_KEY))
		{
			settings.unregisterComponent("LifecycleFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(DEVICE_FORM_KEY))
		{
			settings.unregisterComponent("DeviceFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(MEASUREMENT_FORM_KEY))
		{
			settings.unregisterComponent("MeasurementFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
		else if(key.equals(MX_SERIES_FORM_KEY))
		{
			settings.unregisterComponent("MXSeriesFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
    else if(key.equals(DATABASE_WIZARD_CLASS))
    {
      settings.unregisterComponent("DatabaseWizard");
      ((DatabaseWizard)tmp.cachedObject).dispose();
    }
		else if(key.equals(DEVICE_WIZARD_CLASS))
		{
			settings.unregisterComponent("DeviceWizard");
			((DeviceWizard)tmp.cachedObject).dispose();
		}
    else if(key.equals(USER_FORM_KEY))
    {
      settings.unregisterComponent("UserFormDialog");
      ((FormDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(PROGNOSIS_CUSTOM_KEY))
    {
      settings.unregisterComponent("CustomDialogPrognosis");
      ((CustomDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(WASTE_PREVENTION_CUSTOM_KEY))
    {
      settings.unregisterComponent("CustomDialogWaste");
      ((CustomDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(CHARGING_HISTORY_CUSTOM_KEY))
    {
      settings.unregisterComponent("ChargingHistoryCustom");
      ((CustomDialog)tmp.cachedObject).dispose();
    }
    else if(key.equals(SERVICE_CONFIG_CUSTOM_KEY))
    {
      settings.unregisterComponent("ServiceConfigCustom");
      ((CustomDialog)tmp.cachedObject).dispose();
    }
		else if(key.equals(SERVICE_CONFIG_FORM_KEY))
		{
			settings.unregisterComponent("ServiceConfigFormDialog");
			((FormDialog)tmp.cachedObject).dispose();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lf.commons.util.ObjectFactory#getUniqueFactoryId()
	 */
	public String getUniqueFactoryId()
	{
		// Returns the runtime class name, so a subclass reports its own name instead of this
		// class's.
		return(this.getClass().getName());
	}

  /**
   * Gets the default application properties displayed in various dialogs.
   *
   * @param translated the text should be translated
   * @return the properties
   */
  public static Properties getDefaultProperties(boolean translated)
  {
    // Builds the property list shown on the application tab. The translated flag picks
    // getCachedText or getText for every property name, and the same choice applies to the on and
    // off values.
    BattmanApplication app = BattmanApplication.getInstance();
		app.getSettings().registerComponent("ApplicationTab", new ApplicationTab());
    Properties prp;
		
		// The base properties receive the deploy info only for a development edition; otherwise
		// null is passed.
		if(app.getLicense().isDevelopmentEdition())
			prp = ApplicationTab.getDefaultProperties(app.getDeployInfo());
		else
			prp = ApplicationTab.getDefaultProperties((DeployInfo)null);
		
    // add application locale
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_USERLOCALE") : BattmanApplication.getText(DialogFactory.class, "PROP_USERLOCALE"), app.getLocale().toString());
    
    // add log locale
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_LOGLOCALE") : BattmanApplication.getText(DialogFactory.class, "PROP_LOGLOCALE"), app.getDefaultLocale().toString());
    
    // add configuration directory
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_CONFIGDIR") : BattmanApplication.getText(DialogFactory.class, "PROP_CONFIGDIR"), app.getDataDir().toString());
    
    // add ID
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_JVMID") : BattmanApplication.getText(DialogFactory.class, "PROP_JVMID"), app.getJvmId());
    
    // add log file
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_LOGFILE") : BattmanApplication.getText(DialogFactory.class, "PROP_LOGFILE"), app.getPreviousLogFile().toString());
    
    // add license file
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_LICENSEFILE") : BattmanApplication.getText(DialogFactory.class, "PROP_LICENSEFILE"), app.getLicenseFile().toString());
    
    // add restart link
    String restartURL = System.getProperty("com.lf.restart.url", "");
    // Unset system properties become empty strings through the default argument, so the restart
    // URL, base URL and launcher module entries are always present.
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_RESTART_URL") : BattmanApplication.getText(DialogFactory.class, "PROP_RESTART_URL"), restartURL);

    // add update base url
    restartURL = System.getProperty("com.lf.base.url", "");
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_BASE_URL") : BattmanApplication.getText(DialogFactory.class, "PROP_BASE_URL"), restartURL);

    // add restart file
    restartURL = System.getProperty("exe4j.moduleName", "");
    // Holds the launcher's module name read from a system property, shown under the restart
    // executable label.
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_RESTART_EXE") : BattmanApplication.getText(DialogFactory.class, "PROP_RESTART_EXE"), restartURL);
    
    // add available locales
    StringBuilder buf = new StringBuilder(0);
    // Locale names are joined with single spaces and no separator before the first. For locales A
    // and B the value is "A B", and a null or empty vector gives an empty string.
    Vector<LocaleInfo> locales = app.getAvailableLocales(false);
    
    if(locales != null)
    {
      for(LocaleInfo loc : locales)
      {
        if(buf.isEmpty())
          buf.append(loc.toString());
        else
          buf.append(' ').append(loc.toString());
      }
    }
    
    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_LOCALES") : BattmanApplication.getText(DialogFactory.class, "PROP_LOCALES"), buf.toString());

		// add printing engine
    PrintingManager man = app.getPrintingManager();
    // Printing and PDF each show as off when there is no printing manager or when the manager
    // reports no support.
    boolean printing = (man != null) && man.isPrintingSupported();
    // The on/off text is first taken from getText and replaced with the cached text when
    // translated is true, mirroring how the property names are chosen.
    String print = printing ? BattmanApplication.getText(DialogFactory.class, "PROP_ON") : BattmanApplication.getText(DialogFactory.class, "PROP_OFF");
    
    if(translated)
    {
      print = printing ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_ON") : BattmanApplication.getCachedText(DialogFactory.class, "PROP_OFF");
    }

    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_PRINTING_ENGINE") : BattmanApplication.getText(DialogFactory.class, "PROP_PRINTING_ENGINE"), print);
    
    // add PDF engine
    boolean pdf = (man != null) && man.isPDFSupported();
    String pdfYesNo = pdf ? BattmanApplication.getText(DialogFactory.class, "PROP_ON") : BattmanApplication.getText(DialogFactory.class, "PROP_OFF");

    if(translated)
    {
      pdfYesNo = pdf ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_ON") : BattmanApplication.getCachedText(DialogFactory.class, "PROP_OFF");
    }

    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_PDF_ENGINE") : BattmanApplication.getText(DialogFactory.class, "PROP_PDF_ENGINE"), pdfYesNo);
		
		// add COM port information
		List<String> ports = null;
		
		// Any Throwable from port scanning is swallowed. ports then stays null, which yields a
		// count of "0" and no per-port entries.
		try
		{
			ports = PortScanner.getInstance().getPortNames();
		}
		catch(Throwable th)
		{
		}

    prp.setProperty(translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_COMM_PORTS") : BattmanApplication.getText(DialogFactory.class, "PROP_COMM_PORTS"), String.valueOf(ports != null ? ports.size() : 0));
    
    if((ports != null) && !ports.isEmpty())
    {
      for(int i = 0; i < ports.size(); i++)
      {
        // Port entries are numbered from 1. With two ports the keys are the port label plus " 1"
        // and " 2", each mapped to that port's name.
        prp.setProperty((translated ? BattmanApplication.getCachedText(DialogFactory.class, "PROP_COMM_PORT") : BattmanApplication.getText(DialogFactory.class, "PROP_COMM_PORT")) + " " + (i + 1), ports.get(i));
      }
    }

    return(prp);
  }


	
  /**
   * Gets the formatted name of the application.
   *
   * @return the app name
   */
	public static String getAppName()
	{
		// Delegates to the GUI's product name.
		return(BattManGUI.getProductName());
	}

  /**
   * Gets the formatted application version.
   *
   * @return the app version
   */
  public static String getAppVersion()
	{
		// Delegates to the GUI's build information.
		return(BattManGUI.getBuildInfo());
	}

  /**
   * Gets the battery icon.
   *
   * @return the image icon
   */
  public static ImageIcon getBatteryIcon()
	{
		// Loads the icon through IconFactory, using the resource URL's string form as the request
		// key.
		URL url = DialogFactory.class.getResource("/com/lf/battman/resource/battery_48.png");
		return((ImageIcon)IconFactory.getInstance().request(url.toString()));
	}

  /**
   * Gets the splash image icon.
   *
   * @return the splash image
   */
  public static ImageIcon getSplashIcon()
	{
		// Same loading path as the battery icon, for the splash image shown on the About tab.
		URL url = DialogFactory.class.getResource("/com/lf/battman/resource/splash.png");
		return((ImageIcon)IconFactory.getInstance().request(url.toString()));
	}

  /**
   * Gets the license information string.
   *
   * @return the license info
   */
  public static String getInfoText()
	{
    BattmanApplication app = BattmanApplication.getInstance();
		StringBuilder str = new StringBuilder(0);
    String type, users, grade, edition, line;
    LicenseInfo license = app.getLicense();
    Properties prop;
    
    // The licensed text is built only when the license manager has properties and its display name
    // is exactly "OK". Otherwise the two unregistered lines are used.
    if((((LicenseManager)license).getProperties() != null) && license.getDisplayName().equals("OK"))
    {
      prop = ((LicenseManager)license).getProperties();
      // Missing type or user values become "?". The grade has no default in getProperty, and a
      // blank grade becomes "0".
      type = (prop != null) ? prop.getProperty("info_type", "?"): "?";
      users = (prop != null) ? prop.getProperty("info_users", "?"): "?";
      grade = (prop != null) ? prop.getProperty("product_npgrade") : "?";

      if((grade != null) &&  grade.trim().isEmpty())
      {
        grade = "0";
      }

      edition = license.getEditionType();
      line = BattmanApplication.getText(DialogFactory.class, "LINE_LICENSE_TYPE");

      if((edition != null) && !edition.trim().isEmpty())
      {
        // A non-blank edition is placed before the first newline of the license line. Using the
        // default text, edition E turns "%type% for %users% User(s)\n" into "%type% for %users%
        // User(s) E\n" before the placeholders are filled.
        line = line.replaceFirst("([\\n])", " " + edition + "\n");
      }

      // The placeholders are filled with String.replaceAll, so the values are used as regex
      // replacement strings. With the default texts, type "T", users "5" and a blank grade give "T
      // for 5 User(s)\n" followed by "Non-Profit Grade 0%\n" for a non-evaluation license.
      str.append(line.replaceAll("(%type%)", type).replaceAll("(%users%)", users));
      
      // An evaluation license gets the buy line instead of the non-profit grade line.
      if(license.isEvaluation())
        str.append(BattmanApplication.getText(DialogFactory.class, "LINE_VISIT_BUY"));
      else
        str.append(BattmanApplication.getText(DialogFactory.class, "LINE_NPGRADE").replaceAll("(%npgrade%)", grade));
    }
    else
    {
      str.append(BattmanApplication.getText(DialogFactory.class, "LINE_UNREGISTERED"));
      str.append(BattmanApplication.getText(DialogFactory.class, "LINE_VISIT_GET"));
    }

		// A line with the Java version and VM vendor is always appended, followed by the deploy
		// description, whichever license branch was taken.
		str.append("Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vm.vendor") + ")\n");
		str.append(BattmanApplication.getInstance().getDeployInfo().getDescription());
		
		return(str.toString());
	}
}
