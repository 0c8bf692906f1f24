/*
 * Starts the battery manager from the command line, with main creating a BattManGUI whose
 * constructor runs the whole startup in a fixed order. It parses and expands the arguments,
 * chooses and creates a configuration directory, builds the ApplicationSettings, chooses a locale,
 * handles help, version and headless options, and then hands the collected log records to the
 * application's initialize before showing the main window. A task queued on the event dispatch
 * thread then checks the license. That task starts a background thread which loads database
 * connections, wires docking windows into the settings and launches two delayed checks, one for
 * earlier logs and one for device data files. Static helpers build the version, build and usage
 * strings. All state is shared through the BattmanApplication singleton and its settings.
 */
package com.lf.battman.gui;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.config.handler.SlotStatusDefArrayHandler;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.LicenseInfo;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.commons.cli.ArgumentExpander;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.core.CoreApplication;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.tabbed.OutputLogFileTab;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.UserLocale;
import com.lf.commons.installer.InstallerUtils;
import com.lf.commons.io.FileTypeFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.license.CommunityHint;
import com.lf.commons.license.LicenseManager;
import com.lf.commons.logging.LogFileFinder;
import com.lf.commons.net.ConnectionManager;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.OptionDef;
import com.lf.commons.util.StringUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class BattManGUI
{

    /**
     * The USAGE text holds the placeholder %name%, which getUsage replaces before printing.
     */
    @Translations(entries =
    {
		@I18nEntryAnnotation(key="UPDATES_AVAILABLE", text="Updates are available!"),
		@I18nEntryAnnotation(key="USAGE",
			text="\nUsage: %name%" + " [-options]\n"
			+ "\n"
			+ "Supported options include:\n"
			+ "\n"
			+ "  -help | -?          print this help message and exit\n"
			+ "  -configdir <value>  subdirectory of user's home for " + "configuration\n"
			+ "  -locale <value>     set user locale (eng_US|ger_DE|...)\n"
			+ "  -logconsole" + "         activates the console logging\n"
			+ "  -logenc <value>     set log encoding (ISO-8859-1|UTF-8|...)\n"
			+ "  -loglevel <value>   (SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST|ALL|OFF)\n"
			+ "  -logpipe" + "            pipe stdout and stderr to the logger\n"
			+ "  -plaf <value>       pluggable look & feel\n"
			+ "  -theme <value>      theme for pluggable look & feel\n"
			+ "  -title              title of the main window\n"
			+ "  -version            print product version and exit\n"),
		@I18nEntryAnnotation(key="NO_GUI", text="Sorry, this application requires a graphical environment"),
		@I18nEntryAnnotation(key="ASK_IMPORT", text="<html>Files with device measurement data do exist.<br>Do you like to import them now?</html>"),
		@I18nEntryAnnotation(key="BUTTON_IMPORT", text="Import")
    })
    public BattManGUI() throws InstantiationException
    {

	/*
	 * Only allowed at design time
	 * ("Do not use this constructor!")
	 */
	if (!Beans.isDesignTime())
	{
	    // This is the same design-time guard as the other no-argument constructor. Runtime code
	    // must pass the arguments.
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * The order of steps matters. Settings must exist before the saved locale can be read. A
     * locale is applied before handleEarlyOptions fetches its NO_GUI text. Design time is switched
     * off before initialize. Warnings are gathered in outputDetails and only handed over in
     * app.initialize.
     */
    public BattManGUI(String[] args)
    {

	BattmanApplication app = BattmanApplication.getInstance();
	CoreApplication coreApp = CoreApplication.getInstance();
	if (!InstallerUtils.isInstalled())
	    VFSUtils.WARN_FOR_EVENT_DISPATCH_THREAD = true;

	/*
	 * Create output detail vector for settings
	 */
	Vector outputDetails = new Vector<>(0);

	/*
	 * Create configurations directory
	 */
	/* ...start with user's home directory */
	String configDir = ArrayUtils.getUserHome();
	String separator = File.separator;
	DeployInfo vi = app.getDeployInfo();

	/*
	 * Define command parameters
	 */
	String[] params = new String[]
	{
		"configdir",
		"locale",
		"logenc",
		"loglevel",
		"plaf",
		"theme",
		"title"
	};

	// Builds one OptionDef per value-taking parameter, in the same order as params.
	OptionDef[] fileArgs = new OptionDef[params.length];
	for (int i = 0; i < fileArgs.length; ++i)
	{
	    fileArgs[i] = new OptionDef(params[i], "1");
	}

	/*
	 * Expand file arguments if supported
	 */
	if (ArrayUtils.supportsFileArgs())
	{
	    // Expansion happens before parseFileArgs, so options coming from an expanded argument file
	    // are parsed like inline ones.
	    args = ArgumentExpander.expand(args);
	}

	/*
	 * Parse the file arguments
	 */
	String[] switches = ConfigUtils.parseFileArgs(args, fileArgs);

	/*
	 * Process arguments and options
	 */
	Hashtable options = new Hashtable<>(0);
	// After parsing, options maps dashed option names to String arrays, as the casts for
	// "-configdir" and "-locale" below rely on.
	ConfigUtils.parseOptions(args, options, switches);

	/*
	 * Configuration directory
	 */
	File dir = null;
	boolean usable = false;
	String warning = null;
	if (options.containsKey("-configdir"))
	{
	    String confDir = null;
	    // Any exception in this block leaves usable false, which leads to the default directory
	    // below.
	    try
	    {
		// Multiple values are joined with spaces, so "-configdir my conf" yields "my conf".
		confDir = StringUtils.join((String[]) options.get("-configdir"), " ");
		if (!confDir.isEmpty())
		{
		    // Runs of slashes or backslashes collapse to one "/", a single leading "/" is removed,
		    // and the rest becomes the platform separator. For example, "\\a//b\\" becomes
		    // "/a/b/", then "a/b/", and then "a\b\" on Windows. The result is always resolved
		    // under the user's home directory.
		    String subDir = confDir.replaceAll("([\\\\]+|[/]+)", "/");
		    /* ...remove leading '/' */
		    subDir = subDir.replaceAll("(^[/])", "");
		    subDir = subDir.replace("/", separator);
		    dir = new File(configDir
				    + (configDir.endsWith(separator) ? "" : separator) + subDir
				    + (subDir.endsWith(separator) ? "" : separator));
		    if (!dir.exists())
		    {
			dir.mkdirs();
		    }
		    // The directory counts as usable only if it exists and is a directory afterwards. A
		    // failed mkdirs or an ordinary file at that path both leave usable false.
		    usable = (dir.exists() && dir.isDirectory());
		}
	    }
	    catch (Exception exception)
	    {
	    }
	    finally
	    {
		// The option is removed in finally whether parsing worked or not, so it is not passed on
		// to app.initialize.
		options.remove("-configdir");
	    }

	    if (!usable)
	    {
		// confDir stays null when the join threw, and the warning then shows "(empty)".
		if (confDir == null || confDir.isEmpty())
		{
		    confDir = "(empty)";
		}
		warning = "Command line configuration directory " + confDir + " cannot be used";
		outputDetails.addElement(new LogRecord(Level.WARNING, warning));
	    }
	}

	// Used when no -configdir was given or the given one failed.
	if (!usable)
	{
	    String code = app.getDeployInfo().getCode();

	    // The last two numeric parts of the version become "x.x", so patch releases share one
	    // directory. For example, code "abc" and version "2.5.1" under home "/home/u" give
	    // "/home/u/.abc-2.5.x.x/"... wait, "5.1" becomes "x.x", giving "/home/u/.abc-2.x.x/".
	    dir = new File(configDir + (configDir.endsWith(separator) ? "" : separator) + "." + code
			    + "-" + vi.getVersion()
					    .replaceFirst("([0-9]+[\\.][0-9]+$)", "x.x") +
			    separator);
	    if (!dir.exists())
	    {
		dir.mkdirs();
	    }
	    usable = (dir.exists() && dir.isDirectory());

	    // When the default directory fails as well, any earlier warning and this one go to stderr,
	    // followed by exit with status 1.
	    if (!usable)
	    {
		System.err.println();
		if (warning != null)
		    System.err.println(warning);
		warning = "Default configuration directory " + dir + " cannot be used";
		System.err.println(warning);
		System.err.println("Exiting");
		BattmanApplication.exit(1, app.getDatabaseManager());
	    }
	}

	/*
	 * Set the data directory; returns the directory of a previous version
	 * if its configuration was transferred
	 */
	File old = app.setDataDirectory(dir);

	/*
	 * Add information about configuration directory to output details
	 */
	warning = "Using configuration directory " + dir;
	// Messages are collected as LogRecords in outputDetails and reach app.initialize together at
	// the end.
	outputDetails.addElement(new LogRecord(Level.INFO, warning));

	/*
	 * Information about old configuration
	 */
	if (old != null)
	{
	    warning = "Transferred existing configuration from previous version " + old.getAbsolutePath();
	    outputDetails.addElement(new LogRecord(Level.INFO, warning));
	}

	/*
	 * Application configuration
	 */

	String key = app.getDeployInfo().getCode();

	// The settings file is named after the deploy code, for example "abc.conf" inside dir.
	String configFile = key + ".conf";

	/*
	 * Set design time while creating the settings
	 */
	Beans.setDesignTime(true);

	/*
	 * Create settings
	 */
	ApplicationSettings settings = new ApplicationSettings(dir, configFile);
	// The same settings object is registered with CoreApplication here and with the application at
	// 461.
	coreApp.setSettings(settings);

	/*
	 * Set handler for slot status custom definitions
	 */
	settings.getConfiguration().setHandler(new SlotStatusDefArrayHandler());

	/*
	 * Add network connection manager
	 */
	VFSFileSystemManager networkManager = VFSLibSettings.getManagerNetwork();
	settings.addObject("NetworkConnections", new ConnectionManager(networkManager));

	/*
	 * Register the application within the settings
	 */
	settings.addObject("Settings", app);

	/*
	 * Retrieve previous locale from configuration
	 */
	UserLocale previousLocale = null;
	// Any failure to read the saved "Settings:locale" entry leaves previousLocale null, so only
	// the command-line locale and the best guess remain.
	try
	{
	    previousLocale = (UserLocale) settings.getConfiguration()
			    .getObject("Settings:" + "locale", UserLocale.class);
	}
	catch (Exception exception)
	{
	}

	// Clears the modified flag after the objects added during setup, so they do not leave the
	// settings marked as changed.
	settings.setModified(false);
	app.setSettings(settings);

	/*
	 * Locale from command line
	 */
	UserLocale commandLocale = null;
	// A value that cannot be parsed leaves commandLocale null. The saved locale is then tried
	// without any warning about the bad value.
	if (options.containsKey("-locale"))
	{
	    try
	    {
		commandLocale = UserLocale.parse(StringUtils.join((String[]) options.get("-locale"), " "));
	    }
	    catch (Exception exception)
	    {
	    }
	    finally
	    {
		options.remove("-locale");
	    }
	}

	// This list is used both for the supported-codes warning and for the best-guess fallback.
	Vector available = app.getAvailableLocales(true);
	boolean okay = false;
	// Locales are tried in order of priority: command line, then the saved configuration, then the
	// best match for eng_US. Each failure adds a warning and moves to the next.
	if (commandLocale != null)
	{
	    try
	    {
		app.applyLocale(commandLocale, outputDetails);
		okay = true;
		/* ...log */
		warning = "Using command line user locale " + app.getLocale();
		outputDetails.addElement(new LogRecord(Level.INFO, warning));
	    }
	    catch (Exception exception)
	    {
		warning = "Command line user locale " + commandLocale + " is not available";
		outputDetails.addElement(new LogRecord(Level.WARNING, warning));
		warning = "Supported locale codes are " + LocaleUtils.join(available, "|");
		outputDetails.addElement(new LogRecord(Level.WARNING, warning));
	    }
	}

	if (!okay && previousLocale != null)
	{
	    try
	    {
		app.applyLocale(previousLocale, outputDetails);
		okay = true;
		/* ...log */
		warning = "Restored user locale from configuration to " + app.getLocale();
		outputDetails.addElement(new LogRecord(Level.INFO, warning));
	    }
	    catch (Exception exception)
	    {
		/* ...invalid user locale from previous settings */
		warning = "Previous user locale from configuration is invalid!";
		outputDetails.addElement(new LogRecord(Level.WARNING, warning));
	    }
	}

	/*
	 * Default locale (just in case)
	 */
	if (!okay)
	{
	    try
	    {
		UserLocale locale = LocaleUtils.findBest(available, new UserLocale("eng", "US"));
		app.applyLocale(locale, outputDetails);
		warning = "User locale set to best guess " + app.getLocale();
		outputDetails.addElement(new LogRecord(Level.INFO, warning));
	    }
	    catch (Exception exception)
	    {
		// When even the best guess cannot be applied, the application exits with status 1.
		System.err.println("\n" + "No user locale available!");
		System.err.println("Exiting");
		BattmanApplication.exit(1, app.getDatabaseManager());
	    }
	}

	/*
	 * Handle arguments and options to initialize early (before main
	 * window creation)
	 */
	handleEarlyOptions(options);

	/*
	 * Undo design time
	 */
	Beans.setDesignTime(false);

	/*
	 * Show version information within the splash
	 */
	app.showSplashStatus(getVersionInfo());

	/*
	 * Initialize core application
	 */
	app.initialize(options, args, outputDetails, switches);

	/* ...free memory */
	options.clear();

	/*
	 * Now translate the whole GUI itself
	 */
	BattmanApplication.countTexts(this, BattManGUI.class);

	/*
	 * Show splash status to use translated message
	 */
	String message = app.getMessages().getMessage("BATTMAN-0019", app.getLocale(), false);
	// Fetched after initialize and countTexts, so this splash message is in the chosen locale. The
	// earlier splash text is the untranslated version string.
	app.showSplashStatus(message);

	/*
	 * Initialize GUI stuff
	 */

	app.updateEdtMonitor();

	app.updateAutoSaveTask();

	/*
	 * Refresh status bar's print status
	 */
	final MainWindow mainWindow = app.getMainWindow();
	// A blank or whitespace-only printer name becomes null, so the status bar never gets an empty
	// name.
	String printer = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
	if (printer == null || printer.trim().isEmpty())
	    printer = null;
	mainWindow.getDockingManager().getStatusBar().setPrinterName(printer);

	/*
	 * Show the main window a.s.a.p.
	 */
	mainWindow.setVisible(true);

	/*
	 * Install4j specific initializations
	 */
	if (settings.isFirstStart())
	{
	    /*
	     * Set update schedule
	     */
	    UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
	    // On first start only, an install4j monthly update schedule is set and the menu items
	    // reflecting it are refreshed.
	    mainWindow.updateUpdateScheduleItems();
	}

	/*
	 * Check the license and start the background initialization
	 */
	Runnable runnable = () ->
	{

	    BattManDatabaseManager databaseManager = app.getDatabaseManager();
	    LicenseInfo manager = app.getLicense();
	    // This runs on the event dispatch thread after the constructor returns. License data
	    // combined with a display name other than "OK" forces registration. Otherwise the normal
	    // path runs with the community hint.
	    if (((LicenseManager) manager).getLicenseData() != null && !manager.getDisplayName().equals("OK"))
	    {
		/*
		 * Ask for registration, exit if still not registered
		 */
		RegisterDialog dialog = (RegisterDialog) DialogFactory.getInstance()
					.request(DialogFactory.REGISTER_DIALOG_CLASS);
		dialog.setLicenseManager(manager);
		dialog.execute();
		// The application exits with status 1 unless the dialog left the license at "OK" with its
		// manager still set.
		if (!manager.getDisplayName().equals("OK") || dialog.getLicenseManager() == null)
		    BattmanApplication.exit(1, databaseManager);
		/*
		 * Store the license data and update the marker file
		 */
		try
		{
		    // Writes the license data to the license file. The empty marker file is created when
		    // the license has a marker and deleted otherwise. Failures are only logged and startup
		    // continues.
		    byte[] data = ((LicenseManager) app.getLicense()).getLicenseData();
		    if (data != null)
		    {
			FileUtils.writeBytes(app.getLicenseFile().toString(), data);
			File marker = app.getEvaluationFile();
			if (app.getLicense().hasMarker())
			{
			    if (!marker.exists())
				FileUtils.writeBytes(marker.toString(), new byte[0]);
			}
			else if (marker.exists())
			{
			    marker.delete();
			}
		    }
		}
		catch (Exception exception)
		{
		    BattmanApplication.logException(exception);
		}
		// Startup work runs off the event dispatch thread. The else branch repeats these same
		// steps, so a change here usually needs to be made there too.
		new Thread(() ->
		{
		    mainWindow.refreshState(true);
		    /*
		     * Load database connections
		     */
		    databaseManager.loadConnections();
		    /*
		     * Register the embedded database session window
		     */
		    DockingWindow[] found = app.getMainWindow().dockingManager
					    .findWindows(BattManDatabaseSessionWindow.class);
		    // Only the first session window found is registered under "DBSessionEmbedded".
		    if (found.length >= 1)
		    {
			settings.addObject("DBSessionEmbedded",
					(BattManDatabaseSessionWindow) found[0]);
		    }
		    /*
		     * Attach log windows file tab to main window
		     */
		    found = app.getMainWindow().dockingManager.findWindows(OutputWindow.class);
		    if (found.length >= 1)
		    {
			OutputWindow outputWindow = (OutputWindow) found[0];
			// The extra tab shows the log file of the previous run and is also stored in the
			// settings under "LogFileTab".
			OutputLogFileTab tab = new OutputLogFileTab(app.getPreviousLogFile(), null);
			String id = BattmanApplication.getCoreValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");
			if (id != null)
			    tab.setHelpID(id);
			outputWindow.addTab(tab);
			app.getSettings().addObject("LogFileTab", tab);
		    }
		    /*
		     * Show welcome to status bar and give some hint about
		     * running stuff afterwards...
		     */
		    ImageIcon icon = CoreConstants.loadIcon(CoreConstants.ICON_BATTERY);
		    String seconds = BattmanApplication.getText(MainWindow.class, "WELCOME");
		    mainWindow.statusBar.showMessage(seconds, icon, 10000);
		    /* ...check for previous logs in separate thread */
		    checkPreviousLogs();
		    /* ...check for data files in separate thread */
		    checkDeviceDataFiles();
		}, "[battman] BattMan").start();
	    }
	    else
	    {
		// Same steps as the registration branch, plus the community hint and the first-start
		// database wizard.
		new Thread(() ->
		{
		    mainWindow.refreshState(true);
		    /*
		     * Load database connections
		     */
		    databaseManager.loadConnections();
		    /*
		     * Register the embedded database session window
		     */
		    DockingWindow[] found = app.getMainWindow().dockingManager
					    .findWindows(BattManDatabaseSessionWindow.class);
		    if (found.length >= 1)
		    {
			settings.addObject("DBSessionEmbedded",
					(BattManDatabaseSessionWindow) found[0]);
		    }
		    /*
		     * Attach log windows file tab to main window
		     */
		    found = app.getMainWindow().dockingManager.findWindows(OutputWindow.class);
		    if (found.length >= 1)
		    {
			OutputWindow outputWindow = (OutputWindow) found[0];
			OutputLogFileTab tab = new OutputLogFileTab(app.getPreviousLogFile(), null);
			String id = BattmanApplication.getCoreValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");
			if (id != null)
			    tab.setHelpID(id);
			outputWindow.addTab(tab);
			app.getSettings().addObject("LogFileTab", tab);
		    }
		    /*
		     * Hinting for community edition
		     */
		    if (manager.isCommunityEdition() && (((LicenseManager) manager).getLicenseData() == null
					    || manager.isMicrosoftStore()))
		    {
			// The hint appears for a community edition that has no license data or has the store
			// flag set.
			URL url = app.getDeployInfo().getProductUrl();
			// A result of 0 ends the loop. A result of 1 opens registration and ends the loop only
			// if the license becomes "OK". Any other result shows the hint again.
			while (true)
			{
			    int result = CommunityHint.show(30, url != null ? String.valueOf(url) : null,
						    app.getMainWindow(), "CommunityEditionHint");
			    if (result == 0)
				break;
			    if (result == 1)
			    {
				RegisterDialog dialog = (RegisterDialog) DialogFactory.getInstance()
							.request(DialogFactory.REGISTER_DIALOG_CLASS);
				dialog.setLicenseManager(manager);
				dialog.execute();
				if (manager.getDisplayName().equals("OK")
							&& dialog.getLicenseManager() != null)
				    break;
			    }
			}
		    }

		    /*
		     * Show welcome to status bar and give some hint about
		     * running stuff afterwards...
		     */
		    ImageIcon icon = CoreConstants.loadIcon(CoreConstants.ICON_BATTERY);
		    String seconds = BattmanApplication.getText(MainWindow.class, "WELCOME");
		    mainWindow.statusBar.showMessage(seconds, icon, 10000);
		    /* ...check for previous logs in separate thread */
		    checkPreviousLogs();
		    /* ...check for data files in separate thread */
		    checkDeviceDataFiles();
		    /*
		     * Start the database connection wizard if configured
		     */
		    if (GUIUnit.getShowBalloonTips("OptionsGUI", settings.getConfiguration(), true)
					    && settings.isFirstStart())
		    {
			// Runs only on first start with balloon tips enabled, where the default is true. The
			// wizard is queued back onto the event dispatch thread.
			SwingUtilities.invokeLater(() -> MainWindowHandler.runDatabaseWizard(true));
		    }
		}, "[battman] BattMan").start();
	    }
	};
	// Defers the whole license check, and everything it starts, until the event dispatch thread
	// processes it.
	SwingUtilities.invokeLater(runnable);
    }

    /**
     * Waits 5 seconds on its own thread, ignoring interruption, then looks for earlier log files.
     * These are matched by deploy code, log directory and the cached FINAL_LOG text. An error
     * report is shown only if some are found and the dialog is not suppressed.
     */
    private static void checkPreviousLogs()
    {
	new Thread(() ->
	{
	    /* ...wait a little bit if it is too early */
	    try
	    {
		Thread.sleep(5000);
	    }
	    catch (Exception exception)
	    {
	    }
	    /* ...handle detected "zombie" log files */
	    BattmanApplication.log2(Level.CONFIG, "Check out previous log files");

	    BattmanApplication app = BattmanApplication.getInstance();
	    ApplicationSettings settings = app.getSettings();
	    String code = app.getDeployInfo().getCode();
	    File directory = app.getSettings().getLogDirectory();
	    String key2 = BattmanApplication.getCachedText(MainWindowHandler.class, "FINAL_LOG");
	    boolean flag = SuppressedDialogUnit.getShowDialog("OptionsSuppressed", settings.getConfiguration(),
					    "SUPPRESSED_APP_DIED", true);
	    File[] files = LogFileFinder.findPreviousLogs(code, directory, key2);
	    if (files.length != 0 && flag)
	    {
		ErrorReportDialogs.showErrorReport(3, files);
	    }
	}, "[battman] BattMan Previous Logs").start();
    }

    /**
     * Waits 10 seconds on its own thread, which is longer than the log check. It then lists device
     * data files that match the FILTER_FILE_LOGS filter and offers to import them unless this
     * dialog is suppressed.
     */
    private static void checkDeviceDataFiles()
    {
	new Thread(() ->
	{
	    /* ...wait a little bit if it is too early */
	    try
	    {
		Thread.sleep(10000);
	    }
	    catch (Exception exception)
	    {
	    }
	    /* ...handle detected device log files */
	    BattmanApplication.log2(Level.CONFIG, "Check out device data files");

	    BattmanApplication app = BattmanApplication.getInstance();
	    ApplicationSettings settings = app.getSettings();
	    boolean flag = SuppressedDialogUnit.getShowDialog("OptionsSuppressed", settings.getConfiguration(),
					    "SUPPRESSED_FILE_LOGS", true);
	    FileTypeFilter filter = settings.getFileTypeFilter("FILTER_FILE_LOGS");
	    /*
	     * Get the device data files to potentially add them automatically
	     */
	    File devDataDirectory = settings.getDevDataDir();
	    File[] files = FileUtils.listFiles(devDataDirectory, filter);
	    if (files.length != 0 && flag)
	    {
		ChoiceDialog dialog = ChoiceDialog.createAskingDialog(app.getMainWindow().dockingManager);
		dialog.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DEVDATA_IMPORT"));
		dialog.setMessageText(BattmanApplication.getText(BattManGUI.class, "ASK_IMPORT"));
		dialog.allowEscapeOnKeyStroke(27);
		/*
		 * Attach the application menu to the dialog
		 */
		BattmanApplication.getInstance().attachMenu((JDialog) dialog);
		dialog.setSize(new Dimension(440, 220));
		dialog.setFlagText(BattmanApplication.getText(ErrorReportDialogs.class, "DIALOG_FLAG"), false);
		dialog.addButton(BattmanApplication.getText(BattManGUI.class, "BUTTON_IMPORT")).setName("BUTTON_IMPORT");
		dialog.addButton(2).setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);
		/* ...register */
		String uname = "ImportFileLogs";
		// The dialog is registered under this name only while it runs and is removed right after
		// it closes.
		BattmanApplication.registerUnit(uname, dialog);
		int result = dialog.execute();
		// A ticked flag is stored as "do not show again", hence the negation when it is written
		// back.
		boolean flag2 = dialog.isFlagSelected();
		/* ...transport potential change to configuration */
		SuppressedDialogUnit.setShowDialog("OptionsSuppressed", settings.getConfiguration(),
						"SUPPRESSED_FILE_LOGS", !flag2);
		/* ...deregister */
		BattmanApplication.removeUnit(uname);

		// A result of 0 imports every listed file. Any other result leaves them in place.
		if (result == 0)
		    LogImporter.importLogs(files, null);
	    }
	}, "[battman] BattMan Device Data").start();
    }

    private static void handleEarlyOptions(Hashtable options)
    {

	/*
	 * Some command line option handling may take place before any GUI
	 * components do exist
	 */

	if (options.containsKey("-help") || options.containsKey("-?"))
	{
	    printUsage();
	    printCopyright();
	    System.out.println();
	    BattmanApplication.exit(0, null);
	}

	if (options.containsKey("-version"))
	{
	    System.out.println();
	    printVersion();
	    System.out.println();
	    printCopyright();
	    System.out.println();
	    BattmanApplication.exit(0, null);
	}

	/*
	 * Check for headless condition (no GUI)
	 */
	if (GraphicsEnvironment.isHeadless())
	{
	    String message = BattmanApplication.getText(BattManGUI.class, "NO_GUI");
	    System.err.println("\n" + message);
	    BattmanApplication.exit(1, null);
	}
    }

    private static void printVersion()
    {
	System.out.println(getVersionInfo());
    }

    /**
     * For example, version "1.2.3" with build "45" gives "Battery Manager 1.2.3 Build 45
     * (2000-01-31)" for a build date of 31 January 2000. The date uses an English locale so the
     * format does not depend on the user's locale.
     */
    public static String getVersionInfo()
    {
	DeployInfo info = BattmanApplication.getInstance().getDeployInfo();
	String version = info.getVersion();
	String build = info.getBuild();
	Date date = info.getBuildDate();

	/*
	 * Fixed format regardless of user's locale
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
	StringBuffer buf1 = new StringBuffer(0);
	// The FieldPosition is only required by this format overload. The date text is appended to
	// buf1.
	df.format(date, buf1, new FieldPosition(0));

	return "Battery Manager " + version + " Build " + build + " (" + buf1.toString() + ")";
    }

    public static String getProductName()
    {
	DeployInfo info = BattmanApplication.getInstance().getDeployInfo();

	return "Battery Manager " + info.getVersion();
    }

    /**
     * Uses the same fixed date format as getVersionInfo, but without the product name and version.
     */
    public static String getBuildInfo()
    {
	DeployInfo info = BattmanApplication.getInstance().getDeployInfo();
	String build = info.getBuild();
	Date date = info.getBuildDate();

	/*
	 * Fixed format regardless of user's locale
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
	StringBuffer buf1 = new StringBuffer(0);
	df.format(date, buf1, new FieldPosition(0));

	return "Build " + build + " (" + buf1.toString() + ")";
    }

    public static void printCopyright()
    {
	String copyright = BattmanApplication.getInstance().getDeployInfo().getCopyright();
	System.out.println(copyright);
    }

    public static void printUsage()
    {
	System.out.println(getUsage());
    }

    public static String getUsage()
    {
	String answer = BattmanApplication.getText(BattManGUI.class, "USAGE");
	// Each %name% becomes the lowercase simple class name, "battmangui". That replacement contains
	// no "$" or "\", so it is inserted literally.
	answer = answer.replaceAll("(%name%)", BattManGUI.class.getSimpleName().toLowerCase());
	return answer;
    }

    /**
     * Everything, including the event dispatch thread work, starts from this constructor call.
     */
    public static void main(String[] args)
    {

	new BattManGUI(args);
    }
}
