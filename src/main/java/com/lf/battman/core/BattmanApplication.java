package com.lf.battman.core;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.battman.gui.ErrorReportDialogs;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.battman.resource.ResourceLocator;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.VFSWindowUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.TextDefaults;
import com.lf.commons.i18n.Texts;
import com.lf.commons.i18n.Translations;
import com.lf.commons.installer.InstallerInfo;
import com.lf.commons.io.FileHelper;
import com.lf.commons.laf.LookAndFeelFactory;
import com.lf.commons.laf.LookAndFeelListener;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.laf.branding.Branding;
import com.lf.commons.laf.plaf.PlafNames;
import com.lf.commons.license.BasicLicenseKey;
import com.lf.commons.license.DerivedLicenseKey;
import com.lf.commons.license.KeyIds;
import com.lf.commons.license.KeyReader;
import com.lf.commons.license.License;
import com.lf.commons.license.LicenseKey;
import com.lf.commons.license.LicenseManager;
import com.lf.commons.logging.LogArchiver;
import com.lf.commons.logging.LogFormatter;
import com.lf.commons.logging.LoggingPrintStream;
import com.lf.commons.messages.Messages;
import com.lf.commons.messages.MessagesFactory;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.runtime.RuntimeState;
import com.lf.commons.tasks.EDTMonitor;
import com.lf.commons.tasks.PeriodicTask;
import com.lf.commons.tasks.PeriodicTaskScheduler;
import com.lf.commons.tasks.TaskScheduler;
import com.lf.commons.tasks.dispatch.Dispatchers;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DeploymentInfo;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.UniqueIdentifier;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.vfs2.FileObject;

/**
 * Main class that stores runtime data of the application.
 */
public class BattmanApplication implements ConfigurableUnit, LookAndFeelListener {
	
	/** Facade for static methods */
	protected static BattmanApplication instance;
	
	/** Application identifiers and command names */
	public static final String APPLICATION_ID = "BATTMAN";
	public static final String LOG_PREFIX = "[battman] ";
	public static final String PACKAGE_ROOT = "com.lf.battman";
	public static final String COMMAND_RESTART = "restart";
	public static final String COMMAND_UNINSTALL = "uninstall";
	public static final String COMMAND_CHECK_FOR_UPDATES = "checkforupdates";
	private static final String EMPTY_VALUE = "(empty)";
	
	/** The flag indicating that the application arguments have been processed */
	private boolean argsProcessed = false;
	
	/**
	 * Resolved application directory.
	 */
	private FileObject appDirectory;
	
	/**
	 * The package where the localization resources of the application are stored. 
	 */
	private String i18nPackage;
	
	/** The abstract messages */
	private Messages messages;
	
	/** The current user's locale */
	private AppLocale locale;

	/** The default locale */
	private final AppLocale defaultLocale;
	
	/** The log encoding */
	private String logEncoding;
	
	/** The general purpose logger */
	private Logger logger;
	
	/** The location of the data directory */
	public File dataDir;
	
	/** The unique identifier of the JVM */
	private String jvmId;
	
	/** The path of the log file currently in use */
	private String logFilePath;
	
	/** The log file whose first line ends with the current JVM-ID */ 
	private File previousLogFile;

	/** The original system output stream */
	private PrintStream originalOut;

	/** The original system error stream */
	private PrintStream originalErr;
	
	/** The i18n texts used by the current locale */
	private Texts texts;
	
	/** The i18n texts used by the default locale or null */
	private Texts cachedTexts;
	
	/** The application settings */
	private ApplicationSettings settings;
	
	/** The application's main window */
	private MainWindow mainWindow;

	/** The UI support for communication with the user */
	private MainWindowHandler uiSupport;

	/** The command line arguments used to start the application */
	private String[] arguments;
	
	/** The names of the data files provided as arguments */
	private String[] files;

	/** The remote URLs provided as arguments */
	private String[] urls;

	/** Manager for licenses */
	private LicenseManager licenseManager;

	/** Checks the license state */
	private LicenseInfo license;

	/** Facility for asynchronous tasks */
	private TaskScheduler scheduler;

	/** Facility for periodic tasks */
	private PeriodicTaskScheduler periodicTasks;
	
	/** Information about this deployment */
	private final DeploymentInfo deployInfo;

	/** A customized title different from the default name and version */
	private String customTitle;


	/** The license file */
	private File licenseFile;

	/** The file marking an evaluation installation */
	private File evaluationFile;
	
	/** The current look and feel and theme */
	private String lookAndFeel = null;
	private String theme = null;
	
	/** The help topics registered with the commons library. */
	private HelpTopics coreSettings;

	/** Handles the database management. */
	private BattManDatabaseManager databaseManager;    
    
    /** The name of the admin random property. */
	private String adminRandomProperty = "admin.random";

	/** The key size used for the product keys. */
	private int keySize = 64;
		
	/**
	 * Checks the pulse of the GUI event dispatcher thread
	 */
	private EDTMonitor edtMonitor = null;

	/**
	 * The key registered at the license manager.
	 */
	private LicenseKey productKey = null;

	/**
	 * The key created from the product id.
	 */
	private LicenseKey licenseKey = null;

	/**
	 * The key for evaluation licenses.
	 */
	private LicenseKey trialKey = null;

	/** The license text of the current locale */
	private org.apache.commons.vfs2.FileObject licenseDocument;

	/** Printing facility */
	private PrintingManager printingManager;
	
	/** Configuration of the recognized battery */
	private JDBCConfiguration dbConfiguration = null;
	
	/** The key of the recognized battery */
	private String recognizedBatteryKey = null;

	@Translations(
			entries = {
					@I18nEntryAnnotation(key = "TRIAL_VERSION", text = "Evaluation"), //$NON-NLS-N$
					@I18nEntryAnnotation(key = "DESCRIPTION_AUTO_SAVE", text = "Automatically save the preferences from time to time") //$NON-NLS-N$
			}
	)
	public BattmanApplication() {
		// Only the first instance constructed becomes the shared instance. Later instances never
		// replace it.
		if (instance == null) {
			instance = this;
		}

		// Set before any Commons Logging factory is created, so that libraries using it get the
		// no-op implementation.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
		
		// Initialize all stuff that does not require user interaction during processing of the arguments
		defaultLocale = new AppLocale("eng", "US");
		deployInfo = new DeploymentInfo(ResourceLocator.class.getResourceAsStream("deploy.properties"));
		
		// A disabled logger until the log is configured
		Logger dummyLogger = Logger.getLogger(getClass().getName());
		// Keeps this logger silent until initialize() configures the real logging. Its handlers
		// are carried over to the root logger there.
		dummyLogger.setLevel(Level.OFF);
		this.logger = dummyLogger;
		
		// Get resources of the application
		try {
			VFSFileSystemManager manager = CommonsCore.getFileSystemManager();
			String deployResourceName = "deploy.properties";
			String deployFileUrl = ResourceLocator.class.getResource(deployResourceName).toString();
			// Strips the resource name and the separator before it, so ".../res/deploy.properties"
			// resolves to ".../res". A resource that is not found throws here, and appDirectory
			// stays null.
			appDirectory = manager.resolveFile(deployFileUrl.substring(0, deployFileUrl.length() - deployResourceName.length() - 1));

			// Initialize the application package
			i18nPackage = "com.lf.battman.core.i18n";
		} catch(Exception exc) {
			// Ignored
		}

		// The lambda reads i18nPackage when a message file is requested. If the try block above
		// failed, i18nPackage is still null at that point.
		try {
			// Initialize the abstract messages
			messages = MessagesFactory.create("BATTMAN",
					requestedLocale -> LocalizationLocator.findLocalizationFile(i18nPackage, requestedLocale, this));
		} catch(Exception exc) {
			// Ignored
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!GraphicsEnvironment.isHeadless()) {
			// Unregister this class
			LookAndFeelFactory.getManager().removeListener(this);
		}
	}


	/**
	 * Initialize the member variables during execution of the arguments.
	 * 
	 * @param list The hash list of parameter and values
	 */
	public void initialize(Hashtable list, String[] args, Vector records, String[] argFiles) {
		// Process the arguments only once
		if (argsProcessed) {
			return;
		}
		
		// Store the arguments
		arguments = args;
	
		// Store refs to some objects for prettier code
		String sep = File.separator;
		
		// Initialize log
		boolean validConsole = false;
		String consoleValue = null;
		boolean echoConsole = false;
		boolean validLogenc = false;
		boolean validLoglevel = false;
		String loglevelValue = null;
		
		// Parse the console logging flag
		if (list.containsKey("-logconsole")) {
			try {
				String[] parms = (String[]) list.get("-logconsole");
				consoleValue = StringUtils.join(parms, " ");
				if (!consoleValue.isEmpty()) {
					// Translate into invalid argument
					list.put(consoleValue, new String[0]);
					throw new IllegalArgumentException();
				}
				echoConsole = true;
			} catch(Exception exc) {
				// Mark as invalid parameters and return
				validConsole = true;
			} finally {
				list.remove("-logconsole");
			}
		}
		
		// Parse the log file encoding
		if (list.containsKey("-logenc")) {
			try {
				String[] parms = (String[]) list.get("-logenc");
				logEncoding = StringUtils.join(parms, " ");
				// Only checks that the charset is known. The value stays in logEncoding even when
				// it is rejected, so the later warning can show it.
				Charset.forName(logEncoding);
			} catch(Exception exc) {
				// Mark as invalid parameters and return
				validLogenc = true;
			} finally {
				list.remove("-logenc");
			}
		}
		// An absent or rejected -logenc falls back to the platform default charset only when it
		// was absent. A rejected name is kept.
		if (logEncoding == null) {
			logEncoding = java.nio.charset.Charset.defaultCharset().name();
		}

		// Parse the log file level
		Level logLevel = Level.INFO; 
		if (list.containsKey("-loglevel")) {
			try {
				String[] parms = (String[]) list.get("-loglevel");
				loglevelValue = StringUtils.join(parms, " ");
				// Level.parse accepts names such as "FINE" or numbers such as "500". The value is
				// upper-cased first, so "fine" also works.
				logLevel = Level.parse(loglevelValue.toUpperCase());
			} catch(Exception exc) {
				// Set to default value and proceed
				validLoglevel = true;
				logLevel = Level.INFO;
			} finally {
				list.remove("-loglevel");
			}
		}
		
		// Get log filename and pattern
		String logBasename = getDeployInfo().getLogBaseName();
		// dataDir and settings must be set before this call. dataDir is concatenated as text, so a
		// null dataDir yields a path starting with "null".
		logFilePath = dataDir + sep + logBasename + ".log";
		// Matches lock files such as "base.log.lck" and "base.log.2.lck". Removing them keeps
		// FileHandler from picking a new numbered file name because a stale lock is left over.
		String pattern = logBasename + "([\\.]log[\\.]lck$|[\\.]log[\\.][0-9]+[\\.]lck$)"; 
		
		// Delete all lock files
		File[] locks = FileHelper.listFiles(dataDir, pattern);
		for (File f : locks) {
			try {
				f.delete();
			} catch (Exception e) {
				// Ignored
			}
		}
		
		
		// Archive the log files of the data directory
		LogArchiver.archive(dataDir, logBasename, settings.getStoreDirectory());
		
		// Generate the JVM-ID
		jvmId = new UniqueIdentifier().toString();

		// Store the parameters of the log configuration
		LogFormatter formatter = new LogFormatter();
		// From here on the root logger is used. Handlers of the disabled startup logger are copied
		// onto it, so nothing attached earlier is lost.
		Logger previousLogger = logger;
		logger = Logger.getLogger("");
		if (previousLogger != null) {
			Arrays.stream(previousLogger.getHandlers()).forEach(h -> logger.addHandler(h));
		}
		logger.setLevel(logLevel);
		GUIUnit.setLogLevel("OptionsGUI", settings.getConfiguration(), logLevel);
		
		// Update the handlers
		for (Handler handler : logger.getHandlers()) {
			// Remove console log if not enabled
			if (!echoConsole && (handler instanceof ConsoleHandler)) {
				logger.removeHandler(handler);
				continue;
			}
			
			// Update encoding and formatter
			try {
				handler.setEncoding(logEncoding);
			} catch (Exception e) {
				// Ignored
			}
			handler.setFormatter(formatter);
			// Handlers accept every level, so only the logger level chosen by -loglevel filters
			// records.
			handler.setLevel(Level.ALL);
		}
		
		// Attach a new file handler
		try {
			// If the file cannot be opened, logging goes on without a file, and the JVM-ID header
			// is not written.
			FileHandler logHandler = new FileHandler(logFilePath); 
			logHandler.setEncoding(logEncoding);
			logHandler.setFormatter(formatter);
			logger.addHandler(logHandler);
			logger.log(Level.INFO, "JVM-ID: " + jvmId);
			logger.log(Level.INFO, "JRE version: " + System.getProperty("java.runtime.version", "?"));
			logger.log(Level.INFO, "JRE home: " + System.getProperty("java.home", "?"));
		} catch(Exception exc) {
			// Logging to the file is not available
		}
		
		// Register the new logger to the support libraries
		CommonsCore lib = CommonsCore.getInstance();
		lib.setLogger(logger);
		
		// Register the help topics
		coreSettings = new HelpTopics();
		lib.setHelpProvider(coreSettings);

		// Redirect output streams to log engine
		boolean echo = false;
		String echoValue = null;
		// Same value rule as -logconsole. Unlike there, the invalid use is reported at once,
		// because the logger is already set up.
		if (list.containsKey("-logpipe")) {
			try {
				String[] parms = (String[]) list.get("-logpipe");
				echoValue = StringUtils.join(parms, " ");
				if (!echoValue.isEmpty()) {
					// Translate into invalid argument
					list.put(echoValue, new String[0]);
					throw new IllegalArgumentException();
				}
				echo = true;
			} catch(Exception exc) {
				// Report the invalid parameter
				String txt = messages.getMessage("BATTMAN-0002", defaultLocale, true);
				// Always true inside this catch block, because echoValue is assigned before any
				// exception can be thrown.
				assert echoValue != null;
				txt = txt.replaceAll("(%value%)", echoValue.isEmpty() ? "(empty)" : echoValue);
				txt = txt.replaceAll("(%option%)", "-logpipe");
				logger.log(Level.WARNING, txt);
			} finally {
				list.remove("-logpipe");
			}
		}
		
		// Store the indicator whether the output streams are redirected
		String txt = "Output channels are " + (echo == false ? "NOT " : "") + "piped to log engine";
		logger.log(Level.INFO, txt);
		
		// Store the output streams and replace them with the new streams if enabled
		originalOut = System.out;
		originalErr = System.err;
		if (echo) {
			System.setOut(new LoggingPrintStream(logger, Level.INFO, "out"));
			System.setErr(new LoggingPrintStream(logger, Level.WARNING, "err"));
		}
		
		// Find the log file that starts with the current JVM-ID
		previousLogFile = null;
		// Matches "base.log" and numbered rotations such as "base.log.1". The lock files matched
		// earlier are excluded.
		pattern = logBasename + "([\\.]log$|[\\.]log[\\.][0-9]+$)"; 
		File[] logs = FileHelper.listFiles(dataDir, pattern);
		try {
			// Only the first line of each file is checked. A file with an empty first line ends
			// the whole search, and reading errors end it silently. previousLogFile then stays
			// null.
			line: for (File log : logs) {
				LineNumberReader reader = new LineNumberReader(new FileReader(log));
				String line = reader.readLine();
				reader.close();
				if (line == null) {
					break line;
				}
				
				// Verify the jvm id 
				String pureline = line.replaceAll("(" + jvmId + "$)", "");
				if (pureline.length() != line.length()) {
					previousLogFile = log;
					break line;
				}
			}
		} catch (Exception exc) {
			// Ignored
		}
		
		// Add the header lines
		String version = deployInfo.getVersion();
		String build = deployInfo.getBuild();
		Date buildDate = deployInfo.getBuildDate();

		// The English locale with the pattern "yyyy-MM-dd" gives build dates like "2020-03-01",
		// whatever the user's locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		StringBuffer buf = new StringBuffer(0);
		dateFormat.format(buildDate, buf, new FieldPosition(0));  
		txt = "This is Battery Manager " + version + " Build " + build + " (" + buf.toString() + ") starting";
		logger.log(Level.INFO, txt);
		StringBuilder builder = new StringBuilder(0);
		builder.append("Arguments:");
		for (String arg : args) {
			builder.append(' ');
			builder.append(arg);
		}
		if (args.length == 0) {		
			builder.append(" (none)");
		}
		logger.log(Level.INFO, builder.toString());
		
		// Report the used log encoding 
		txt = "Log encoding is " + logEncoding;
		logger.log(Level.INFO, txt);
		
		// Report the parsed records that detect invalid log parameters
		for (LogRecord record : (Vector<LogRecord>)records) {
			logger.log(record);
		}
		
		// Create the UI support
        uiSupport = new MainWindowHandler();
        
		// Continue reading the arguments: -files | -urls
		showSplashStatus(messages.getMessage("BATTMAN-0016", locale, false));
		files = null;
		String filesVal = null;
		if (list.containsKey("-files")) {
			try {
				filesVal = StringUtils.join((String[]) list.get("-files"), " ");
				if (filesVal.isEmpty()) {
					throw new IllegalArgumentException();
				}
				files = (String[]) list.get("-files");
			} catch(Exception exc) {
				// Report the invalid parameter
				String txt2 = messages.getMessage("BATTMAN-0002", defaultLocale, true);
				txt2 = txt2.replaceAll("(%value%)", filesVal == null || filesVal.isEmpty() ? "(empty)" : filesVal);
				txt2 = txt2.replaceAll("(%option%)", "-files");
				logger.log(Level.WARNING, txt2);
			} finally {
				list.remove("-files");
			}
		}
		// Plain file arguments are appended after the values of -files. If -files was absent or
		// invalid, they are used alone.
		if (argFiles != null) {
			if (files != null) {
				for (String argFile : argFiles) {
					files = (String[]) ArrayUtils.append(files, argFile);
				}
			} else {
				files = argFiles;
			}
		}
		// files is never null after this point. With no entries it becomes an empty array.
		if (files == null || files.length < 1) {
			files = new String[0];
		} else {
			// A char 's' and an empty String both work as String concatenation operands, so two
			// files give "arguments" and one file gives "argument".
			txt = "Processing file argument" + (files.length >= 2 ? 's' : "") + " " + StringUtils.join(files, " ");
			logger.log(Level.INFO, txt);
		}

		String urlsVal = null;
		urls = null;
		if (list.containsKey("-urls")) {
			try {
				urlsVal = StringUtils.join((String[]) list.get("-urls"), " ");
				if (urlsVal.isEmpty()) {
					throw new IllegalArgumentException();
				}
				urls = (String[]) list.get("-urls");
			} catch(Exception exc) {
				// Report the invalid parameter
				String txt2 = messages.getMessage("BATTMAN-0002", defaultLocale, true);
				txt2 = txt2.replaceAll("(%value%)", urlsVal == null || urlsVal.isEmpty() ? "(empty)" : urlsVal);
				txt2 = txt2.replaceAll("(%option%)", "-urls");
				logger.log(Level.WARNING, txt2);
			} finally {
				list.remove("-urls");
			}
		}
		if (urls != null) {
			txt = "Processing URL" + (urls.length >= 2 ? 's' : "") + " " + StringUtils.join(urls, " ");
			logger.log(Level.INFO, txt);
		} else {
			// urls is never null after this point, just like files.
			urls = new String[0];
		}
		
		// Continue reading the arguments: -title | -plaf | -theme
		showSplashStatus(messages.getMessage("BATTMAN-0017", locale, false));
		customTitle = null;
		if (list.containsKey("-title")) {
			try {
				String[] parms = (String[]) list.get("-title");
				customTitle = StringUtils.join(parms, " ");
			} catch(Exception exc) {
				// Ignored
			} finally {
				list.remove("-title");
			}
		}
		if (list.containsKey("-plaf")) {
			try {
				String[] parms = (String[]) list.get("-plaf");
				lookAndFeel = StringUtils.join(parms, " ");
			} catch(Exception exc) {
				// Ignored
			} finally {
				list.remove("-plaf");
			}
		}
		if (list.containsKey("-theme")) {
			try {
				String[] parms = (String[]) list.get("-theme");
				theme = StringUtils.join(parms, " ");
			} catch(Exception exc) {
				// Ignored
			} finally {
				list.remove("-theme");
			}
		}
		
		// Activate a custom look and feel or the latest one 
		Branding.setProductName(deployInfo.getProductName());

		LookAndFeelManager lafManager = LookAndFeelFactory.getManager();
		lafManager.addListener(this);
		// A -plaf given on the command line is used as is, with the -theme value (which may be
		// null). Otherwise a system look and feel of Metal or Motif is replaced by the first
		// available of GTK, the fallback look and feel, or Smart with the "Default" theme.
		if (lookAndFeel != null) {
			// Initialize theme if requested
			lafManager.setLookAndFeel(lookAndFeel, theme);
		} else {
			// Determine the default look and feel
			theme = null;
			lookAndFeel = UIManager.getSystemLookAndFeelClassName();
			if (lookAndFeel.equals("javax.swing.plaf.metal.MetalLookAndFeel") 
					|| lookAndFeel.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
				
				if (LookAndFeelManager.isAvailable("com.sun.java.swing.plaf.gtk.GTKLookAndFeel")) {
					lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
				} else if (LookAndFeelManager.isAvailable(PlafNames.FALLBACK)) {
					lookAndFeel = PlafNames.FALLBACK;
				} else if (LookAndFeelManager.isAvailable("com.jtattoo.plaf.smart.SmartLookAndFeel")) {
					// Start look and feel Smart UI
					lookAndFeel = "com.jtattoo.plaf.smart.SmartLookAndFeel";
					theme = "Default";
				}
			}
			
			// Load the preferred look and feel
			lafManager.setLookAndFeel(lookAndFeel, theme);
		}

		// Apply the font size scale
		int scale = GUIUnit.getFontSizeScale("OptionsGUI", settings.getConfiguration(), 100);
		// A scale of 100 means the fonts are unchanged, so the manager is called only for another
		// value.
		if (scale != 100) {
			boolean saveOnExit = true;
			lafManager.setFontSizeScale(scale, saveOnExit);
		}
		
		// Initialize the content of the main window
		mainWindow = new MainWindow();
		
		// Read the options
		VFSWindowUnit.getAutoWarn("OptionsVFS", settings.getConfiguration(), true);
		VFSWindowUnit.getAutoWarnSeconds("OptionsVFS", settings.getConfiguration(), 5);
		settings.registerUnit("MainWindow", mainWindow);
		
		// Attach the help menu
		lib.setHelpMenuItems(mainWindow.getHelpMenuItems());
		
		// Initialize the cloud providers
		try {
	    	// Uses the current locale and falls back to the JVM default locale. Only the language
	    	// code, such as "en", is passed on as the accept language.
	    	Locale lang = AppLocale.toLocale(locale);
			String acceptLanguage = (lang != null ? lang : Locale.getDefault()).getLanguage();
	    	
			VFSLib lib2 = new VFSLib();
			
			// Add the Amazon S3
			lib2.addProviderAmazonS3(VFSLibSettings.getManagerNetwork());

			// Add the Dropbox
			DbxAppInfo appInfo = new DbxAppInfo("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			String userAgent = "Battery Manager/" + version;
			DbxRequestConfig config = new DbxRequestConfig(userAgent, acceptLanguage);
			lib2.addProviderDropbox(VFSLibSettings.getManagerNetwork(), appInfo, config);
			
			// Add the Google Drive
			lib2.addProviderGoogleDrive(VFSLibSettings.getManagerNetwork(), 
		        "{\n"
		        + "  \"installed\": {\n"
		        + "    \"client_id\": \"YOUR_CLIENT_ID.apps.googleusercontent.com\",\n"
		        + "    \"project_id\": \"YOUR_PROJECT_ID\",\n"
		        + "    \"auth_uri\": \"https://accounts.google.com/o/oauth2/auth\",\n"
		        + "    \"token_uri\": \"https://oauth2.googleapis.com/token\",\n"
		        + "    \"auth_provider_x509_cert_url\": \"https://www.googleapis.com/oauth2/v1/certs\",\n"
		        + "    \"client_secret\": \"YOUR_CLIENT_SECRET\",\n"
		        + "    \"redirect_uris\": [\n"
		        + "      \"http://localhost\"\n"
		        + "    ]\n"
		        + "  }\n"
		        + "}"
		        ,userAgent, "offline", null);

			
		} catch(Exception e) {
			logException(e);
		}
		
		
		
		// Finish reading the arguments: Report invalid parameters and parameters with wrong uses
		if (validConsole) {
			txt = messages.getMessage("BATTMAN-0002", defaultLocale, true);
			// The flag was invalid only when a value was given, so consoleValue is not null here.
			txt = txt.replaceAll("(%value%)", consoleValue.length() == 0 ? "(empty)" : consoleValue);
			txt = txt.replaceAll("(%option%)", "-logconsole");
			logger.log(Level.WARNING, txt);
		}
		if (validLogenc) {
			txt = messages.getMessage("BATTMAN-0002", defaultLocale, true);
			txt = txt.replaceAll("(%value%)", logEncoding.length() == 0 ? "(empty)" : logEncoding);
			txt = txt.replaceAll("(%option%)", "-logenc");
			logger.log(Level.WARNING, txt);
		}
		if (validLoglevel) {
			txt = messages.getMessage("BATTMAN-0002", defaultLocale, true);
			// loglevelValue is set before parsing, so it is not null when validLoglevel is true.
			txt = txt.replaceAll("(%value%)", loglevelValue.length() == 0 ? "(empty)" : loglevelValue);
			txt = txt.replaceAll("(%option%)", "-loglevel");
			logger.log(Level.WARNING, txt);
		}
		
		// Every option handled above was removed from the list, so only unknown entries remain
		// here. Entries starting with "-" get message 0004 when they have no value and 0003 when
		// they have one. Any other entry, including values moved here from -logconsole and
		// -logpipe, gets message 0001.
		for (Enumeration k = list.keys(); k.hasMoreElements(); ) {
			String option = (String)k.nextElement();
			String value = StringUtils.join((String[])list.get(option), " ");
			
			try {
				if (option.startsWith("-")) {
					if (value.isEmpty()) {
						txt = messages.getMessage("BATTMAN-0004", defaultLocale, true);
						txt = StringUtils.replace(txt, "(%option%)", option);
						logger.log(Level.WARNING, txt);
					} else {			
						txt = messages.getMessage("BATTMAN-0003", defaultLocale, true);
						txt = StringUtils.replace(txt, "(%option%)", option);
						txt = StringUtils.replace(txt, "(%value%)", value.isEmpty() ? "(empty)" : value);
						logger.log(Level.WARNING, txt);
					}
				} else {
					txt = messages.getMessage("BATTMAN-0001", defaultLocale, true);
					txt = StringUtils.replace(txt, "(%value%)", option);
					logger.log(Level.WARNING, txt);
				}
			} catch(Exception exc) {
				// Ignored
			}
		}
		
		// Further initialization steps must be done only once
		argsProcessed = true;
		
		// Setup the master data and descendants (including the database)
		showSplashStatus(messages.getMessage("BATTMAN-0018", locale, false));		
		initLicense();
		validateLicense();
		initPeriodicTasks();
		initDatabase();
		initScheduler();
		initPrintingManager();
	}	

	/**
	 * Throws for a locale outside the authorized list. If no localization exists for the exact
	 * locale, the first unrestricted locale that lists it as related is used instead. Choosing the
	 * current locale again returns without reloading anything.
	 */
	public void applyLocale(AppLocale newLocale, Vector records) {
		if (!getAvailableLocales(true).contains(newLocale)) {
			throw new IllegalArgumentException("Unsupported locale " + newLocale);
		}

		// Get the texts of the new locale
		AppLocale newLocale2 = newLocale;
		Vector lst = getAvailableLocales(false);
		if (!lst.contains(newLocale2)) {
			for (Iterator i = lst.iterator(); i.hasNext(); ) {
				AppLocale l = (AppLocale)i.next();
				if (AppLocale.getRelatedLocales(l).contains(newLocale2)) {
					newLocale2 = l;
					break;
				}
			}
		}
		
		if (newLocale2.equals(locale)) {
			return;
		}
		
		// Create new texts if nothing is prepared yet
		if (texts == null) {
			texts = new Texts();
		} else {
			texts.clear();
		}
		
		// Load the texts of the new locale
		String filename = "texts.conf";
		try {
	    	org.apache.commons.vfs2.FileObject localizationDir = LocalizationLocator.findLocalizationFile(i18nPackage, newLocale2, this);
			org.apache.commons.vfs2.FileObject fo = localizationDir.getChild(filename);
			InputStream in = fo.getContent().getInputStream();
			texts.read(in);
			in.close();
		} catch(Exception exc) {
			// Handled later because the reading result is sufficient
		}
		// Success is judged only by whether any text was loaded. Warnings go into records so the
		// caller can log them once logging is ready.
		if (texts.getCache().isEmpty()) {
			String txt = messages.getMessage("BATTMAN-0012", defaultLocale, true,
					"(%file%)", filename);
			records.addElement(new LogRecord(Level.WARNING, txt));
		}
		String txt = "Loaded internationalized texts " + filename;
		records.addElement(new LogRecord(Level.CONFIG, txt));
		
		// Configure the new locale
		locale = newLocale2;
		
		// Cache the license text
		filename = "license.txt";
		try {
	    	org.apache.commons.vfs2.FileObject localizationDir = LocalizationLocator.findLocalizationFile(i18nPackage, newLocale2, this);
			licenseDocument = localizationDir.getChild(filename);
		} catch(Exception exc) {
			// Handled in the log
		}
		// Keeps the previous document if the lookup throws, so this check can miss a failed lookup
		// after an earlier success.
		if (licenseDocument == null) {
			txt = messages.getMessage("BATTMAN-0025", defaultLocale, true, 
					"(%file%)", filename);
			records.addElement(new LogRecord(Level.WARNING, txt));
		}
		
		// Update the common values
		CommonsCore.getInstance().setLocale(locale);
	}

	public org.apache.commons.vfs2.FileObject getAppDirectory() {
		return appDirectory;
	}

	/**
	 * A space-separated list in "com.lf.locales", for example "eng_US deu_DE", replaces the
	 * locales found in the resources. Entries that cannot be parsed are skipped. The result is
	 * sorted.
	 */
	public Vector getAvailableLocales(boolean authorized) {
		Vector lst = new Vector(0);
		
		// Locales given by the system property
		String ourLocales = System.getProperty("com.lf.locales");
		if (ourLocales != null) {
			StringTokenizer st = new StringTokenizer(ourLocales, " ");
			while (st.hasMoreTokens()) {
				try {
					AppLocale lc = AppLocale.fromString(st.nextToken());
					lst.addElement(lc);
				} catch(Exception exc) {
					// Ignore this locale
				}
			}
		}
		
		// Load the resources of the application (otherwise) 
		if (lst.isEmpty()) {
			lst = LocalizationLocator.findLocales(i18nPackage, this, authorized);
		}
		
		// Perform sorting and return the result
		Collections.sort(lst);
		return lst;
	}

	public String getI18nPackage() {
		return i18nPackage;
	}

	public Messages getMessages() {
		return messages;
	}

	public AppLocale getLocale() {
		return locale;
	}
	
	public void setLocale(AppLocale locale) {
		this.locale = locale;
	}

	public AppLocale getDefaultLocale() {
		return defaultLocale;
	}
	
	public String getLogEncoding() {
		return logEncoding;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Gives the handler the same encoding and formatter as the others. If setEncoding fails, the
	 * handler is not added.
	 */
	public void addLogHandler(Handler newHandler) {
		try {
			newHandler.setEncoding(logEncoding);
			newHandler.setFormatter(new LogFormatter());
			logger.addHandler(newHandler);
		} catch(Exception e) {
			// Ignored
		}
	}

	public List getHandlersOfType(Class handlerClass) {
		return Arrays.stream(logger.getHandlers()).filter(h -> handlerClass.isAssignableFrom(h.getClass())).collect(Collectors.toCollection(ArrayList::new));
	}
	
	public File getDataDir() {
		return dataDir;
	}

	/**
	 * Migrates only when the target is missing or empty, and only when exactly one old
	 * ".battman-1.6.x" folder sits next to it. The copied license file is then removed. Returns
	 * the old folder if data was copied, otherwise null. Any error, including a target that is a
	 * file, counts as no migration.
	 */
	public File setDataDirectory(File d) {
		dataDir = d;
				
		try {
			File baseDir = d.getParentFile();
			boolean newDirPending = !d.exists() || d.listFiles().length == 0;
			if (baseDir != null && newDirPending) {
				// Detect an old data directory: .battman-1.6.x
				File[] oldDirs = baseDir.listFiles((file) -> {
					return file.getName().matches("([\\.]battman[\\-]1[\\.]6[\\.]x)");
				});
				
				// Copy the old data to the new location
				if (oldDirs.length == 1) {
					FileHelper.copyDirectory(oldDirs[0].getAbsolutePath(), d.getAbsolutePath());
					
					// Delete the copied license file
					File licDir = new File(d.getAbsolutePath() + File.separator + "license" + File.separator + "license.txt");
					if (licDir.exists() && licDir.isFile()) {
						licDir.delete();
					}
					
					// Return the old directory that triggered the migration
					return oldDirs[0];
				}
			}
		} catch (Throwable t) {
			// Ignored
		}
		
		// No migration done
		return null;
	}

	public String getJvmId() {
		return jvmId;
	}
	
	public String getLogFilePath() {
		return logFilePath;
	}
	
	public File getPreviousLogFile() {
		return previousLogFile;
	}
	
	public PrintStream getOriginalOut() {
		return originalOut;
	}

	public PrintStream getOriginalErr() {
		return originalErr;
	}

	public Texts getTexts() {
		return texts;
	}

	/**
	 * Loads the texts of the default locale once.
	 * @return The texts of the default locale.
	 */
	public synchronized Texts getCachedTexts() {
		if (cachedTexts == null) {
			// Create new cached texts because they are not prepared yet
			cachedTexts = new Texts();
			
			// Load the texts of the default locale
			String filename = "texts.conf";
			try {
		    	org.apache.commons.vfs2.FileObject localizationDir = LocalizationLocator.findLocalizationFile(i18nPackage, defaultLocale, this);
				org.apache.commons.vfs2.FileObject fo = localizationDir.getChild(filename);
				InputStream in = fo.getContent().getInputStream();
				cachedTexts.read(in);
				in.close();
			} catch(Exception exc) {
				// Handled later because the reading result is sufficient
			}
			if (cachedTexts.getCache().isEmpty()) {
				String txt = messages.getMessage("BATTMAN-0012", defaultLocale, true, 
						"(%file%)", filename);
				logger.log(Level.WARNING, txt);
			}
		}
		return cachedTexts;
	}

	/**
	 * Count all missing texts in the labelled instances of the component including sub-components.
	 * @param instance The component instance
	 * @param clazz The base class of the instance
	 * @return Amount of missing texts
	 */
	public static int countTexts(Object instance, Class clazz) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		int counter = 0;
		// At design time no texts are loaded, so 0 is returned without touching getTexts().
		if (!Beans.isDesignTime()) {
			Texts textSet = mainInstance.getTexts();
			counter = textSet.countMissingTexts(instance, clazz, 1);
		}
		return counter;
	}

	/**
	 * Count all missing texts in the labelled declarations including sub-components.
	 * @param instance The component instance
	 * @return Amount of missing texts
	 */
	public static int countTextsOf(Object instance) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		int counter = 0;
		if (!Beans.isDesignTime()) {
			Texts textSet = mainInstance.getTexts();
			Class descendantClass = instance.getClass();
			counter += textSet.countMissingClassTexts(descendantClass, 1);
			// Abstract classes are checked only for class-level texts.
			if (!Modifier.isAbstract(descendantClass.getModifiers())) {
				counter += textSet.countMissingInstanceTexts(instance, 1);
			}
		}
		return counter;
	}

	/**
	 * Count all missing texts in the labelled declarations of a class.
	 * @param clazz The class
	 * @return Amount of missing texts
	 */
	public static int countTextsForClass(Class clazz) {
		// Only logs a warning. Counting goes on for classes outside the package.
		if (!clazz.getName().startsWith("com.lf.battman")) {
			reportException(new IllegalArgumentException("Wrong package (e.g. Commons class)"));
		}
		
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		int counter = 0;
		if (!Beans.isDesignTime()) {
			counter += mainInstance.getTexts().countMissingClassTexts(clazz, 1);
		}
		return counter;
	}

	public void setSettings(ApplicationSettings settings) {
		this.settings = settings;
	}
	
	public ApplicationSettings getSettings() {
		return settings;
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public MainWindowHandler getUiSupport() {
		return uiSupport;
	}

	/**
	 * The command line arguments used to start the application
	 * 
	 * @return A String array
	 */
	public String[] getArgs() {
		return arguments;
	}

	/**
	 * The names of the data files provided as arguments
	 * 
	 * @return A String array
	 */
	public String[] getFiles() {
		return files;
	}

	/**
	 * The remote URLs provided as arguments
	 * 
	 * @return A String array
	 */
	public String[] getUrls() {
		return urls;
	}

	/**
	 * Access the manager for product keys.
	 * @return The manager instance.
	 */
	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	/**
	 * Any failure below leaves the later keys null. validateLicense() then runs with those nulls,
	 * so the problem shows up as an invalid license.
	 */
	private void initLicense() {
		// Extract the license files from the internal configuration
		Configuration config = new Configuration();
		config.setCompression("DEFLATED");
		
		String payload = "eJzteLcOxUpyZT7A/MMsNiQEehe8gN77SwsldJfee3697hsNBK0USEo2EgEyaBLdza6qY+r//p+/l\nWM+Fc1Y/aF41j9RFE7/E/w3f2x+g+XfhC1P53L761/++pdt/mNwpIaVckl0fZdl+G6c6KWf6TdUoa\nRZDTdPHd9dfHDXj7o8ZgzvAYyZZjGTVxxzuDgAlCGENfOyaurFRDOOiWhr17Zuda4dRNfELEzpiGy\nxsR571vsrCI9ofe8VbqaIrCiI/fbniFMRLhyqNkGZ68VCI8+xpg9mc992ce9ukMibfxiurOWUxS5V\nPrTmxVV7Yh/qOzv1FA+7Q50xjAF6PEjxtvGgO1Fy7fbdghT2nTqTLKIlYMLQIr6OBev7vgn6jnCkL\nbzoeRusCOiOfg5tj0qPfeMCUgvS2nZrvZinrtvIuIyz4EDOec2MryYjuSmf+gCd/kEqTywY/uvaQD\n5CRuHATrzqAstfzTYPaWEdKNqW6NLwsAgXH57le6fQsw6y1s/WOPXyO/dsSj00CSyMLMRU1ZbeJnM\n7iqQoTObAhwmBtghkVd6OriMxi1UWsHluZl3JoNp+6q7B7vZeipClmzXMRT4hZEMPhFk0zUoQf33x\n95MVqr4CZC2J0nuMhy/Wz3TfQRglWlQzimBtonLRrovqQKYERCZhXfuhYgHk7vzkmaEI0vstHt2hn\nEGECil4So814xCvEyR4FLk6Sg7HFNHs8zHp84ah4r9/B9dZA79JpCK/m8mkYM6R4EiGYMsfvM0QCG\ngkXxBugWM4X2SGv+eiyDnMnxcnXYbEXbnCOYbG1j7HMZ3GOE7IOArD1B3LMJMqqMBqqfgWCPpsmsa\nfI1cquqM8izt05ElfSU0LaxX69UxG4wJ4PO71bI/4e7jefBPMO5x44ZoC2fE8446/dQKBqRh6zfvv\nWaxDUx7CwQPH9CQEgfZPRuZdfp84nqjiPXSYxKQBubaw2pK4st5B9+Lh1OszOo6CJMMEm5lQLHcQu\n7gaNPAz1Hpys/YUo47AhqfDSLrpcgFLdx/Z2sVYaMCTh0r2GIhIQoFiZ1wBZz7wIE/TpDTu6Rx0ZE\nmeFrsyrGxBh/VifG74U3DPmsTnZ7ZF26l1HpkRebBkyWmc1q4QjfPD4CYwcyNsSHbZ2ate/TuC4pC\nz5zfS9iS6hCF9rnb6bTCQvk8StOq9GCmbJUthf18rrOcwlNBsVJHTgIu+/+RFD/cJM1ArsYT0ackf\n4riqiPjeg2IkOPXMAT8GEritEBuqjVMxNUcjkEgfkvgRrFe2ZWzvJ7hxPzEIF5jlDihLxE3CkVBj6\nBlKuH5yidyT9iaKhw6XbqvXZW51SxiYWgl65CnHwGuawzewYCwyvVg/VZEHjy+epaS32etc3Q2zzZ\n1vkujLbBzJ6ux0fbHJLxnlqI8P1c5KQn3vO3LXowOA6U0Qx2keQ4+lSCWdRdiOCehDM7x6r62lomN\nnufNXiSq3lifm5SPrEGM7hjQdzV54QNJLSxdwjSV9Wf4elasH05UVyPRSlu5cWEvvzO2RSaEIhMR4\n0qZPsQTnUG5B6Fk7Tm9Ps3f9ysbsE471TTMJQiRsHw+IPMFf5KN6iuI2Omvcshk3POvfucKu3DrtH\ntoT64eonxNggWbJAH2NtLriaB8sBz2IatH5LshSm2RuGrMm70PO9G30TGB40tml3YcyLs5U3muEYW\nQ6J4tx+mqhqh29m1MFqwwXA1vfY1RzL9CSQOJYffmVONknOoWFfvBSG7EkC8DvSfeO6h6/lVPmgks\n8ySSOT8j9lW6hOjLKaspcu0L74OBGfx6479NrzqjqJmueED/GAUcYRLyM7SvNw9/xxiXV+7wb7ZUW\nl8PdrFplr2EmM6zOOMyuUjGNrD3wRiNe4Sq7JsEPvoSZI7/2cPDyuPySeTfu0ELc4M3W92DXCHO++\nCNJjqWmS5Hb1vupi4L7AAbixD2r1CrLVu4PDlTWUf+ODUy9Gf8RdzDRYUaURoFvMZhCMRuf8JwbpQ\nQl5Trmj8WodBTLTbLVlKQ3UIhLgB/wX9M0i8mu/vmPf/7jr3/Jtz96R57/lY7zHx1zD5W+UMtCRx9\nGVsT1wxdqIrxm2xYOhMoUtc9Jlr9UY9HKpQsvekA5EFG1oklRjQi3IE3jpwMGayBC1f9hCJjBRLEA\n6a2Q4b3DOhJfWRLNHhscS75qDpCDHe14LEFZCCR7BlkCRgOHPrnVKoR8QfoQTSarm3SQ8LeTD80kF\nB47LGD70TFcjr9aum4vvPPe6zCUCjP2lX6s2vEgnPZsZc/2qBOw5cLgaxpl6arvE+ygbcMnUG8+8O\nVEixk9VIZMpnX4PUUk/ODySYhzSaaQIyRDPSViJeedNVyerBe0WoT3MiJ9e8wx94TBmErhfZ8EH21\n/G6Pq+qO/1Ngn50OquaO/JAbKqr/Uml7J1a/aZZHZs+mE9wGu974VPiXwO/eiSai3/dZ6FR/17Zii\nw68LeTTl0MRjYZi5xuIsbND9zcw8QXJyyTAo79DpTC29SN3OMo3Ft30pF1Pkk9h/CNMVQIuWi6KEq\n/o93aqs19oyQFj/ytLoXsPKbQz0gzYFjyAIxtI6FI1Zd0Yq/noOgcL1+2CAnVTARUnpwWsKTwlgvI\nOYzFyK5K+0VeMzKQ980dUn/TpCWHYd5zTxnm+1PuEtclWlLMlSG6xQsM9oQTp1+4ql06Xq6C1mV7E\nFe9z1NRxnvqs2+YvUuvM3F0cu9KNuXBF+VD6IYxIp1Z9Ur49V5SD3nIQ4pPB38+d3WSgeemhuaRgc\nhcBuSdi/v/dDEt7vT9Cd2YdQEsf5CD/6Vh2fS644EC9f/TvZM0rGXLHOXpXKXJMkOsqP9ieWZWP2V\n36c5AgMV3WOdZqnI8viFkf3TwaW6jXdkkjfVBLfemYd+MaHain+BMvFTBo28WqHmsUds0M1uVbXHk\nrvsisejI4D/qPWHI7hWVuW8KB0cNvQODLvqcNC3ejEyGRmiNHXlREElCqKwezUdxax1Q7n6Fwt4Gk\nN5FwLyULjhVKuFfdlVtRnbCwstN42HjG06CNiOS3eZqnGhL3t00H9kKwYkFcUuRyopR/L6Bj0l82Q\nEEfVYe+MLa9pyxzi/riMnOi1Llp7xDx4wioLbzNvFdH1x/THZSUbCYmDyCWnIisBKm1cHQvsx/4lZ\n/bJJf7Dt1onSqNSO3ic3kseIgh5AhtIp9LeBejULOwduFzj6BHoLYTeQ4ybKEK5qZ/EFXO3RJ713G\n+noDm/sUmyDgivI9w36P0he4aPPwoC8HGtiPylGyM9cBzUSn8+UG/+NB0H3V6gHeCZxTcLXSBVewZ\nymEU5NdmXuCykN13AH+mfm6hHQ0Zt1fXQWxUKJdmZINVbdYd8rzht0QW3kJN6n2p1Kzl3M+DQgSpI\n1v2e9ZRczTmGWebDjE8PyVdGeU+yvmaxFpk0+R9EG/2a1OzPwZu1luCNaq0d2n3XicDRgadCFoCo7\nwNy765asYfJj2PoZmf2ieesVE9W9SdlRVMEI6MZN6i2HzlzdADaPBmXEcSEM0EczpHENJsaX096x6\nR2uV6x4iJLQbq66PdNSbp5Rz9CUYBsT2BeMz3ynNPeNv3EAWQB4MYee81BOIfMCSpL+NXBsEJehac\nMh7y1WQahsyYrZxbE+vqN0+/TCAXmB50FXk1/GyXL0xo3LMyzkTSTLL/6lZx2OAfemJapposnPlXc\nWIju0GjkF4Ce/01eoxBT8QRKfTOlp4UnPRAbZPj3hyIICLuzOWpCkkz3sIZKCqDHF26/S768P8L2U\nDOgvzAngOROeq9TiAiL6fJ7l8nQz4FW5NEj7U340MMOGtVH8TjaHDyf5/D1+kgCHazZtk5jR2Knp+\nXnzUoRHwEveNGfH9S2GK1OdrYYRC/QS0goY2Gnv2jFgpGlXLg9JhtthvXtDrTe9M9v6wHLobEPsjL\nheucQQ68qsyMPwSP+M371WmF8DeeOsX0hTeuJKsr80czSPvQONa1gsMp5pkq8EyLkYdzKmC0fMSIk\nOhv5OQ/U17X4BNwK/+OwMrtKYB/4+ISY0N33pymdND6wJQB0BWg15s6B7/BJSSE40gzs4w7q0OwT8\nXX5BGzrDVVu7hoGKiJ6tsWUkrcFkX6+4uyU+lnZnFsqFYMSfzk1PHfwkeBD3GohI8oCUWElud/Q/Y\nGrts78eTIzyivlUMvuwtZ8U8q2dNVOnmaC2sDSBm+fnZEQieGvLa8aUr1g0WrvbtgqlZ2py8ZI/ws\nK0GDNmIM6P3JUqSwwdxz5apJE+f0q6i5KciZPUp/dG019QJ5l9Pc2dCEMrH8q8Fu6xw8LS5xcMlu+\nK/rkVHsCfgIWQbYNbAUcr9HVFpfUCCKSUFfXHPU5egoB79ifQhmCPI6foJanFh9ikAAUosBoOiXUw\n+Zn7D/JsOjfZBi/vhnE3ncmiTIU/zlSTpVxrlpG15O8qBRyiXD+Aa68Y1Ts5/kR4DKvjadhU94HQJ\n7OLd7KemD+IcPWP37BG8W4XzhGVPVlt/GjjRcgz8nKCQFzvwYSvuvth/pisuWtVYjAQuyl9rBDL8i\nw6wNTQNhL7TlAlICPagXnE6EiBQ+zDXSHiQBdXCL9vW6JJNiffrYa6SBNGPbL1/HPg5k3EjHfkAK/\nOdfBPzVuLNEFhZCXk5T02BTJ/1j7fA9d+DL8KtutfI2jg3PcfI2UohtU57pEnxQb1XfMdYkMmpTRI\nkXllKDsK4bs8LNv36r2Jx4VAlpjKEUqVI8IREGokVe07nwsJE8xHaE2pRmXtBqljbVfaZwjtxYV1y\nTrG0o4BUgraXK/r4fK3y540xvLk/YwPIv3ojQPhHkuvC0Gh3ARnLQzlUYSroEJTibEbto+MQVwG9r\nMjGZYvpppYTeJ/34UD6peszE5858K7/qzEQkdj551Vb6u+VGU5gYwgc/F2/w0Z+1tPenPeBUixYw4\ndt9cx6LxU1xe3hmvm6hoawpHqhL1Y6ARDnTj9auoVEuAFS6Yr9HSriLnSnhJM/XsrgmLTs9lfFd2e\nCE1lvrUpAdU8A036TilIBUYrGIziXQOFyErAoqQ+RIVuhVzTQv4ibMRnmYDivFb8BAE8rN9btBePp\ngo01plcdZtLeVAkhwsNshPD9leo5+Hcg092osQyyiOlI1ClMxaEzrFz0En7pNELt807p3THy3hS8m\nNXixYW72kuoHgpb6AFb3xu2FY9UaJ9nZrqU/IMSDey+6l2mlzXysNxa/h0PwkN9ihCmmQ1YWYg82A\niGaM2sf2FqvSzvdC4xa+7YFTyY3eVOIeSvODLAz50+AoCdyi9L3WsPHTq9+BUKsCsQkXjKAK2DKy6\nmuqMwUSOvDdtx2wh6mOBOXQswVaO6t0kxIw4/ug34PCoOzrRXRQj+bj1NBewt+jr9OFoe0cV72hiG\nKB6CDt4glVKXtQ8Qu/7s1W+ooEBLK6NNus2aihQmqwDExL+CRBguQQ9u1LsYiTlNeNNfsBE5YUVPI\n13eFUjTXWyaWadFSfwVDcI9Kj2Nn3pPKjT4TC8fzxY9lq9c9NcI7Pim1+Fhumkbt1DGAA3fsEq6dd\nLCxEvUic7jfENkA0zeHbDBSu7Z7R2dddoukaolJm1eO795t/3T0kes86Aq+eDbzWOYt5PcL3oYzeW\nW5T8mklw6w28G+Pyn9VrcrhwpjOw6iu40ay2sjc1XDOu29rdyFaolErzymjRWRRd/kEKvC0BR822y\nrteGTItPcdapizxn5wBM4+/BeHyM4sfMPTYnQ+ENbKbOrKvh+PK8B0ZNw2YOJk76BXPxRsoqiw/Da\n5zXzZZaPXpeb6T9WH/ESpjJ6pXfaTYE78QhOhYy/KiNuw8l1eloz9XLdY8GHbnjGc7rP1cZO92Oly\ndCXnH/D675vO/+ty/9fl/jdcLvlfNJ2FfzhO7v9pOreZ1PfZ6P43m875/6zp/O9UB/XJmbHJNcOtv\n/lXCg0PedcjY+AmqpMxyBmNOzTmScw3ykMmmTThMytko/pOCgTZvzWdoz+bztfnvo8g6qzPy1UHqn\n71docCErCQ1LFmmHtUEGwUEbER8iGdon0SyzkjLipSDXZRrj9Qr7rlGvOE/NJomOEBcfTmz2vUQXt\nm/eU0g665U8nqMR7OjQ9cblBSIgw55zN0b6sy5jO5BSuJmN6SDn8TyHTpdZZ3Dot4mHd/1uAyjtDx\ntOq9DEwEY/8NVGIBsHofxAAqCTlEz1OaOg8QP1SL544EoWwFXdgzs+78KL4VSls6ivt+kOBqg2G9J\nmJBKEuVB74zdRwMQsvR4AUjhB4rr5yP+G4kRPu2kGTuy1+nV1oAwIKym60uh5NAHai5g9WbtTvo0w\nOQMjDstodi7KkZtasfp2Kq3fB7bz1JBDGcwrB/dNKaaxtFizKgwMbv88f/9ipYCsyUvCz9Pr6/U54\nre1LmiGGDPVkhCmP23v6XFKt6DmzleYeM/ATOjp9yefkRiaVSrqw4PCCw6Yh2MkQ3fUF1O75Riob3\nIgp0M8NK+bQQWb2xN5Rx81lwE5cJwjoKvALF6rvbMnVeG+l9BuFgqY7n3oRPQr/TQLXEFB+p3I/7h\nV9lJk3lQ9UIxIG7LtSAS+9tEd5ssuIAwLWgSkH1hiOx78weP8ghcoKxYec/iAHjDYdFmgYPjASXFH\nlgqPuhhs6RP9pezj1ucdzrzKqzUOuUEIeALEt2idsY+3lU3ssxzxAb0MX5AmqcI9JITbVcimLCn5Q\ny5x+5ckCvmpfKWC3QkdLVodxOwVe8ejVtUb5RPuhP+dGOWW/OYhpQ3PlNPhU0ozDADsrIo35dY1j3\nFrwYioJY86T99JM8tRSmRrLAjXTu5EjHKDFqG7Un/v4G34h2ahsgS2iDZLeoSu6mqGhI5jTwxkik6\njXutzNZv68iPEJ1fpKuZ64jpYS7toMUITVCxS1Ah5pRpxy3v2BwAynbR1Q0Bmwv5RGitWbXTvujUd\nEPMlegxPISUvWr0ToByfMjru9YxkG3MfSOsyOifblA56/4YBqPeyUXbSaAm0NKilkMVkQCr8s018z\nlJCKw+obIHHRrE05m/P/P7fwLuqcKqw==";
		try {
			// The text is normalized before Base64 decoding. The decoded bytes are read as a
			// deflate-compressed Configuration that holds the entries "cr", "cs", "cp" and "sp".
			byte[] bytes = Base64.decodeBase64(StringUtils.normalize(StringUtils.normalize(payload, "ISO-8859-1"), "").getBytes(StandardCharsets.ISO_8859_1));
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			config.read(in);
			in.close();
			
			// Read the product key
			byte[] key = (byte[]) config.getObject("cr", byte[].class);
			in = new ByteArrayInputStream(key);
			// keySize (64) is the size passed for the product key. The license key below uses 16.
			String keyAlgorithm = KeyReader.read(in, keySize);
			in.close();
			
			// Get all files needed for the license manager
			File keyDirectory = getSettings().getStoreDirectory();
			licenseManager = new LicenseManager(keyAlgorithm, keyDirectory);
			
			// The stored keys and the product key are registered only when the license manager is
			// enabled. licenseKey and trialKey are created in either case.
			if (LicenseManager.isEnabled()) {
				// Import the keys stored in the configuration
				in = new ByteArrayInputStream((byte[]) config.getObject("cs", byte[].class));
				licenseManager.importKey(in);
				in.close();
				
				in = new ByteArrayInputStream((byte[]) config.getObject("cp", byte[].class));
				licenseManager.importKey(in);
				in.close();
				
				in = new ByteArrayInputStream((byte[]) config.getObject("sp", byte[].class));
				licenseManager.importKey(in);
				in.close();
				
				// Create a product key from the id of the key found for the product id
				String productKeyId = deployInfo.getProductId();
				// Throws if no key with the product id was imported, which skips the creation of
				// every key after this one.
				String keyId = KeyIds.format(licenseManager.getKey(productKeyId).getKeyID());
				productKey = new BasicLicenseKey(keyId, key, keySize);
				licenseManager.addKey(productKey);
			}
		
			// Create the license key with size 16
			licenseKey = new BasicLicenseKey(deployInfo.getProductId(), key, 16);
			
			// Derive the key for trial licenses from the SHA-512 digest of "sp"
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update((byte[]) config.getObject("sp", byte[].class));
			byte[] digest = md.digest();
			StringBuilder serial = new StringBuilder();
			for (byte b : digest) {
				serial.append(ArrayUtils.toHex(b, false));
			}
			trialKey = new DerivedLicenseKey(licenseKey, deployInfo.getProductId());
			trialKey.configure(deployInfo.getLicenseCode(), serial.toString());
			
		} catch (Exception e) {
			// Nothing to do because the result can be evaluated by the caller
		}
	}

	public LicenseInfo getLicense() {
		return license;
	}
	
	public void setLicense(LicenseInfo newLicense) {
		license = newLicense;
	}
	
	/**
	 * Rebuilds the license state from the deployment data and the keys created by initLicense().
	 * If the license file is missing or invalid and the application is installed, the first
	 * "license*.txt" in the "store" folder next to the installer is copied in, renamed to
	 * license.txt and validated again.
	 */
	private void validateLicense() {
		File licenseDir = settings.getLicenseDir();
		if (!licenseDir.exists()) {
			String txt = messages.getMessage("BATTMAN-0014", defaultLocale, true).replaceAll("(%dir%)", licenseDir.toString());
			logger.log(Level.WARNING, txt);
		}
		
		// Initialize the major references
		licenseFile = new File(licenseDir + File.separator + "license.txt");
		evaluationFile = new File(licenseDir + File.separator + "evaluation.txt");

		// Get all necessary parms to create a new license object
		String licenseHint = deployInfo.getProductId();
		String password = deployInfo.getLicenseCode();
		String productName = deployInfo.getLicenseProductName();
		Date currentDate = deployInfo.getBuildDate();
		license = new LicenseInfo(productName, currentDate,
				licenseHint, password, licenseManager, licenseKey, trialKey);
		boolean licensed = false;
		try {
			licensed = license.validate(licenseFile);
		} catch(Exception e) {
			// Ignore the result
		}
		
		// Recover a lost license file if available
		if (!licensed && InstallerInfo.isInstalled()) {
			// Detect the store directory next to the installer file
			File installerFile = InstallerInfo.getInstallerFile();
			File rootDir = installerFile != null ? new File(installerFile.getParent() + File.separator + "store") : null;
			File licenseFileStore = rootDir != null ? (File) Arrays.stream(FileHelper.listFiles(rootDir, "(license.*[\\.]txt$)")).findFirst().orElse(null) : null;
			if (licenseFileStore != null) {
				try {
					FileHelper.copyToDirectory(licenseFileStore.getAbsolutePath(), licenseFile.getParent());
					new File(licenseFile.getParent() + File.separator + licenseFileStore.getName()).renameTo(licenseFile);
					licensed = license.validate(licenseFile);
				} catch (Exception e) {
					logException(e);
				}
			}
		}
		
		// Print an error message if no valid license has been found
		if (!licensed) {
			String txt = messages.getMessage("BATTMAN-0015", defaultLocale, true);
			logger.log(Level.WARNING, txt);
		} else {
			logger.log(Level.INFO, "Found valid product key " + licenseFile);
			
			// Ensure a file indicating an evaluation license
			File file = getEvaluationFile();
			if (getLicense().isEvaluation()) {
				boolean fileFound = file.exists();
				if (!fileFound) {
					byte[] bytes = new byte[0];
					FileHelper.writeFile(file.toString(), bytes);
				}
			} else {
				boolean fileFound = file.exists();
				if (fileFound) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The object to schedule tasks asynchronously for the whole application.
	 * 
	 * @return The scheduler.
	 */
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	private void initScheduler() {
		// Started after the license and database steps, so these steps cannot rely on this
		// scheduler.
		scheduler = new TaskScheduler(null); 
		scheduler.setDispatcher(Dispatchers.getDefault());
		scheduler.start();
	}

	/**
	 * The object to schedule periodic tasks for the whole application.
	 * 
	 * @return The periodic tasks scheduler
	 */
	public PeriodicTaskScheduler getPeriodicTasks() {
		return periodicTasks;
	}

	private void initPeriodicTasks() {
		periodicTasks = new PeriodicTaskScheduler(null);
		periodicTasks.start();
	}

	/**
	 * The object to read information about this Battery Manager deployment.
	 * @return The configuration instance.
	 */
	public DeploymentInfo getDeployInfo() {
		return deployInfo;
	}

	/**
	 * Title that identifies the application for the user.
	 * 
	 * @return A localized string in the form "Name Version"
	 */
	public String getTitle() {
		// Compose the regular title
		String title = customTitle;
		if (customTitle == null) {
			title = getDeployInfo().getProductName() + " " + getDeployInfo().getVersion();
		}

		// Append the edition name of the license
		if (license != null) {
			// The edition name is left out only when there is a last error and the status is not
			// "OK".
			if (((License)license).getLastError() != null && !license.getStatus().equals("OK")) {
				// Nothing to append
			} else {
				String name = license.getEditionName();
				if (name != null) {
					title += " " + name;
				}
			}
		}
		
		// Apply textual flags about special entities
		if (license != null && license.isEvaluation()) {
			String flag = BattmanApplication.getText(BattmanApplication.class, "TRIAL_VERSION");
			title += " (" + flag + ")";
		}
		
		return title;
	}
	
	/**
	 * The license file of this installation.
	 * @return The file.
	 */
	public File getLicenseFile() {
		return licenseFile;
	}

	/**
	 * The trial file of this installation.
	 * @return The file.
	 */
	public File getEvaluationFile() {
		return evaluationFile;
	}

	/**
	 * Returns always the same BattmanApplication instance. An instance is created only once.
	 * @return One and only instance of this class
	 */
	public synchronized static BattmanApplication getInstance() {
		// Builds the instance on first use. A constructor call made before this already registered
		// itself as the instance.
		if (instance == null) {
			instance = new BattmanApplication();
		}
		return instance;
	}

	/**
	 * Log an event with the specified log level to the standard logger.
	 * @param level The log level.
	 * @param txt The log message.
	 */
	public static void log2(Level level, String txt) {
		BattmanApplication.getInstance().getLogger().log(level, txt);
	}

	public static void log(Level level, String txt) {
		log2(level, txt);
	}

	/**
	 * Log an exception to the standard logger.
	 * @param throwable The thrown exception.
	 */
	public static void logException(Throwable throwable) {
		BattmanApplication.getInstance().getLogger().log(Level.WARNING, ExceptionUtils.getStackTrace(throwable));
	}
	
	/**
	 * Log an exception message if installed, otherwise the full stack trace.
	 * @param throwable The thrown exception.
	 */
	public static void reportException(Throwable throwable) {
		// Installed copies log only the message. Other runs log the full stack trace.
		if (InstallerInfo.isInstalled()) {
			BattmanApplication.getInstance().getLogger().log(Level.WARNING, throwable.getMessage());
		} else {
			logException(throwable);
		}
	}
	
	/**
	 * Log the message label to the standard logger.
	 * @param key The label of an English text.
	 * @param level The message level of the message.
	 */
	public static void logMessageKey(String key, Level level) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		String txt = mainInstance.getMessages().getMessage(key, mainInstance.getDefaultLocale(), true);
		mainInstance.getLogger().log(level, txt);
	}

	/**
	 * Log the message label to the standard logger and replace one parameter in the message.
	 * @param key The ID key of an English text.
	 * @param level The message level.
	 * @param parmKey The parameter key to replace.
	 * @param parmValue The replacement value.
	 */
	public static void logMessageKeyWithValue(String key, Level level, String parmKey, String parmValue) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		String txt = mainInstance.getMessages().getMessage(key, mainInstance.getDefaultLocale(), true, parmKey, parmValue);
		mainInstance.getLogger().log(level, txt);
	}

	/**
	 * Log the message label to the standard logger and replace multiple parameters in the message.
	 * @param key The ID key of an English text.
	 * @param level The message level.
	 * @param parmKeys The parameter keys to replace.
	 * @param parmValues The replacement values.
	 */
	public static void logMessageKeyWithValues(String key, Level level, String[] parmKeys, String[] parmValues) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		String txt = mainInstance.getMessages().getMessage(key, mainInstance.getDefaultLocale(), true, parmKeys, parmValues);
		mainInstance.getLogger().log(level, txt);
	}

	/**
	 * Read the message text of a message key in the current locale.
	 * @param key The message key.
	 * @return The message text.
	 */
	public static String getMessage(String key) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		return mainInstance.getMessages().getMessage(key, mainInstance.getLocale(), true);
	}

	/**
	 * Read the message text of a message key in the default locale.
	 * @param key The message key.
	 * @return The message text of the default locale.
	 */
	public static String getDefaultMessage(String key) {
		BattmanApplication mainInstance = BattmanApplication.getInstance();
		return mainInstance.getMessages().getMessage(key, mainInstance.getDefaultLocale(), true);
	}

	/**
	 * Translate a label and return the translated text to the program context. If no translation
	 * is found then the default text of the class is used, otherwise the key is returned. 
	 * @param clazz The base class of the label.
	 * @param text The label of an English text.
	 * @return The current translation.
	 */
	public static String getText(Class clazz, String text) {
		if (!clazz.getName().startsWith("com.lf.battman")) {
			reportException(new IllegalArgumentException("Wrong package (e.g. Commons class)"));
		}
		
		BattmanApplication mainInstance = null;
		String txt = null, key = null;
		
		// Make a translation in two steps
		try {
			// Try to get the translation
			mainInstance = BattmanApplication.getInstance();
			// Keys take the form "<class name>:<label>", for example
			// "com.lf.battman.core.BattmanApplication:TRIAL_VERSION".
			key = clazz.getName() + ":" + text;
			txt = (String) mainInstance.getTexts().getObject(key, String.class);
		} catch(Exception exc) {
			try {
				// Get the default text if translation has failed
				txt = TextDefaults.getText(clazz, text);
			} catch (Exception e) {
				// Ignored
			}
		}
		
		// Return the result or the key as default result 
		return txt != null ? txt : key;
	}

	public static String getTextReplaced(Class clazz, String text, String[] parmKeys, String[] parmValues) {
		if (!clazz.getName().startsWith("com.lf.battman")) {
			reportException(new IllegalArgumentException("Wrong package (e.g. Commons class)"));
		}
		
		// Compose the complete text with label
		String txt;
		try {
			txt = getText(clazz, text);
			if (txt == null) {
				return text;
			}
			
			// Replace all parameters if any found
			for (int i = 0; i < parmKeys.length; i++) {
				txt = StringUtils.replace(txt, parmKeys[i], parmValues[i]);
			}
			
		} catch (Exception exc) {
			BattmanApplication.logException(exc);
			txt = text;
		} 
		
		// Return the original text value
		return txt;
	}

	public static String getText(Class clazz, String text, String[] parmKeys, String[] parmValues) {
		return getTextReplaced(clazz, text, parmKeys, parmValues);
	}

	public static String formatText(Class clazz, String text, String[] parmKeys, String[] parmValues) {
		return getTextReplaced(clazz, text, parmKeys, parmValues);
	}

	/**
	 * The text of a label, like getText; the callers count it among the texts they show.
	 */
	public static String countTextsOf(Class clazz, String text) {
		return getText(clazz, text);
	}

	public static String getCachedText(Class clazz, String text) {
		if (!clazz.getName().startsWith("com.lf.battman")) {
			reportException(new IllegalArgumentException("Wrong package (e.g. Commons class)"));
		}
		
		BattmanApplication mainInstance = null;
		String txt = null, key = null;
		
		// Make a translation in two steps
		mainInstance = BattmanApplication.getInstance();
		try {
			// Try to get the translation
			key = clazz.getName() + ":" + text;
			// Looks the text up in the default locale, whatever the current locale is.
			txt = (String) mainInstance.getCachedTexts().getObject(key, String.class);
		} catch (Exception exc) {
			try {
				// Get the default text if translation has failed
				txt = TextDefaults.getText(clazz, text);
			} catch (Exception e) {
				// Ignored
			}
		}
		
		// Return the result or the key as default result
		return txt != null ? txt : key;
	}

	public static String getCachedTextReplaced(Class clazz, String text, String[] parmKeys, String[] parmValues) {
		if (!clazz.getName().startsWith("com.lf.battman")) {
			reportException(new IllegalArgumentException("Wrong package (e.g. Commons class)"));
		}
		
		// Compose the complete text with label
		String txt;
		try {
			txt = getCachedText(clazz, text);
			if (txt == null) {
				return text;
			}
			
			// Replace all parameters if any found
			for (int i = 0; i < parmKeys.length; i++) {
				txt = StringUtils.replace(txt, parmKeys[i], parmValues[i]);
			}
			
		} catch (Exception exc) {
			BattmanApplication.logException(exc);
			txt = text;
		} 
		
		// Return the original text value
		return txt;
	}

	/**
	 * Get the file with the release notes of the product.
	 * @return VFS object pointing to the release file.
	 */
	public org.apache.commons.vfs2.FileObject getReleaseNotesFile() {
		try {
			URL url = ResourceLocator.class.getResource("release_notes.xml");
			org.apache.commons.vfs2.FileObject file = VFSLibSettings.getManagerAllProtocols().resolveFile(url);
			return file; 
		} catch (Exception exc) {
			return null;
		}
	}

	public ReleaseNotes loadReleaseNotes() {
		ReleaseNotes releaseNotes = null;
		try {
			releaseNotes = new ReleaseNotes();
			InputStream in = ResourceLocator.class.getResourceAsStream("release_notes.xml");
			releaseNotes.read(in);
			in.close();
		} catch(Exception exc) {
			// Ignored
		}
		return releaseNotes; 
	}

	public void configureUnit(String xpath, Configuration config) {
		try {
			// If either value is missing or of the wrong type, both are reset, so a theme is never
			// kept without its look and feel.
			lookAndFeel = (String) config.getObject(xpath + ":plaf", String.class);
			theme = (String) config.getObject(xpath + ":theme", String.class);
		} catch(Exception exc) {
			// Reset both values
			lookAndFeel= null;
			theme = null;
		}
	}

	public void storeUnit(String xpath, Configuration config) {
		// Store the look and feel parameters
		config.setObject(xpath + ":plaf", lookAndFeel != null ? lookAndFeel : "");
		config.setObject(xpath + ":theme", theme != null ? theme : "");
		
		// Store the locale
		config.setObject(xpath + ":locale", locale != null ? locale : "");
	}

	public void unitRegistered(UnitRegistry unit, String xpath) {
	}

	public void unitUnregistered(UnitRegistry unit, String xpath) {
	}

	/**
	 * Called by the look and feel manager after a change, so the values stored with the
	 * preferences follow the active look and feel.
	 */
	public void lookAndFeelChanged(String lookAndFeel, String theme) {
		this.lookAndFeel = lookAndFeel;
		this.theme = theme;
	}

	public void updateComponentTreeUI() {
		// This object is only a holder of the LAF data and has no GUI
	}

	/**
	 * Register a unit at the application settings.
	 */
	public static void registerUnit(String xpath, ConfigurableUnit root) {
		try {
			getInstance().getSettings().registerUnit(xpath, root);
		} catch (Exception e) {
			// Ignored
		}
	}

	public static void storeSessionObject(String xpath, ConfigurableUnit root) {
		registerUnit(xpath, root);
	}

	/**
	 * Get a unit registered at the application settings.
	 * @param xpath
	 * @return The unit or null
	 */
	public static ConfigurableUnit getUnit(String xpath) {
		try {
			return getInstance().getSettings().getUnit(xpath);
		} catch (Exception e) {
			return null;
		}
	}

	public static void unregisterUnit(ConfigurableUnit root) {
		try {
			getInstance().getSettings().unregisterUnit(root);
		} catch (Exception e) {
			// Ignored
		}
	}

	public static void removeUnit(String xpath) {
		try {
			getInstance().getSettings().removeUnit(xpath);
		} catch (Exception e) {
			// Ignored
		}
	}

	/**
	 * Check whether help is available for the locale or not.
	 * @param locale The desired locale.
	 * @return TRUE if the help locator class of the locale is available, otherwise FALSE.
	 */
	public static boolean isHelpAvailable(AppLocale locale) {
		boolean available = false;
		try {
			// The class name is built from the locale's string form, so a help package must exist
			// for that exact form.
			Class.forName("com.lf.battman.help." + locale + ".JarLocator");
			available = true;
		} catch(Exception exc) {
			// Ignored
		}
		
		return available;
	}

	/**
	 * Returns the help topics registered with the commons library.
	 * 
	 * @return An instance of the HelpTopics class.
	 */
	public HelpTopics getEventLogger() {
	    return coreSettings;
	}

	/**
	 * Read the help URL of a key; blank values yield null.
	 * 
	 * @param key The key.
	 * @return The value.
	 */
	public static String getCoreValue(String key) {
		try {
			HelpTopics commonsSettings = getInstance().getEventLogger();
			String value = commonsSettings.getHelpUrl(key);
			// A null value stays null, and a blank one becomes null. Other values are returned
			// untrimmed.
			return value == null || !value.trim().isEmpty() ? value : null;
		} catch (Exception exc) {
			return null;
		}
	}


	/**
	 * Create and register the database manager.
	 */
	public void initDatabase() {
		databaseManager = new BattManDatabaseManager();
		settings.registerUnit("DatabaseManager", databaseManager);
	
		// Report loading problems of the SQL statements
		if (databaseManager.loadSqlConfig(BattManDatabaseManager.databaseType.name).getCache().isEmpty()) {
			String txt = messages.getMessage("BATTMAN-0021", defaultLocale, true, "(%file%)", "sql.conf");
			logger.log(Level.WARNING, txt);
		}

		// Override the schema version
		if (ArrayUtils.isDevelopment()) {
			// In development builds the deployed schema version is replaced by the final version
			// of the update script.
			String schemaVersion = databaseManager.loadUpdateScript("Apache Derby").getFinalVersion();
			deployInfo.getProperties().setProperty("SCHEMA_VERSION", schemaVersion);
		}

	}

	/** Return the object that manages the database. */
	public BattManDatabaseManager getDatabaseManager() {
		return databaseManager;
	}
	
	/**
	 * The name of the data directory without a leading dot.
	 */
	public String getDataDirName() {
		String name = getDataDir().getName();
		// Cut prefix dot if there was one
		if (name.startsWith(".")) {
			name = name.substring(1);
		}
		return name;
	}
	
	/**
	 * Get an SQL statement from the database manager.
	 * @param clazz The class that needs the statement.
	 * @param key The ID of the SQL statement.
	 * @param dc The database connector.
	 * @param failsafe The failsafe flag passed to the database manager.
	 * @return The SQL statement.
	 */
	public static String getDatabaseValue(Class clazz, String key, DatabaseConnector dc, boolean failsafe) {
        return getInstance().getDatabaseManager().getSqlWithParams(clazz, key, dc, failsafe);
	}

	public static String getStatement(Class clazz, String key, DatabaseConnector dc, boolean failsafe) {
		return getDatabaseValue(clazz, key, dc, failsafe);
	}

	public static String getSQL(Class clazz, String key, DatabaseConnector dc, boolean failsafe) {
		return getDatabaseValue(clazz, key, dc, failsafe);
	}

	public static String getText(Class clazz, String key, DatabaseConnector dc, boolean failsafe) {
		return getDatabaseValue(clazz, key, dc, failsafe);
	}
	
    
	// Global constants
	public String getAdminRandomProperty() {
		return adminRandomProperty;
	}

	public int getKeySize() {
		return keySize;
	}

	/**
	 * Update the EDT monitoring according to the current application settings. This method can be called from any thread.
	 */
	public void updateEdtMonitor() {
		// Needs the main window, so it can be called only after initialize() has created it.
		StatusBar statusBar = getMainWindow().getDockingManager().getStatusBar();
		boolean enabled = GUIUnit.getEDTMonitored("OptionsGUI", settings.getConfiguration(), true);
		int seconds = GUIUnit.getEDTMonitorSeconds("OptionsGUI", settings.getConfiguration(), 15);
		if (enabled) {
			if (edtMonitor == null) {
				edtMonitor = (EDTMonitor) EDTMonitor.start((sinceDate, traceElements) -> {
					// The time blocked is in milliseconds. The threshold uses seconds * 1000, so
					// the default 15 seconds gives 15000.
					long blockedMilliseconds = System.currentTimeMillis() - sinceDate.getTime();
					logMessageKeyWithValues("BATTMAN-0023", Level.WARNING, new String[] {"(%time%)"}, new String[] {String.valueOf(blockedMilliseconds)});
					for (StackTraceElement traceElement : traceElements) {
						log2(Level.WARNING, "     " + traceElement.toString());
					}
					
					// Interrupt the balloon tips
					try {
						BalloonTips.getInstance().interrupt();
					} catch(Exception exc) {
						// Ignored
					}
					
					// Show the error report
					ErrorReportDialogs.showErrorReport(2, null);
				}, seconds * 1000);
				statusBar.addItem(edtMonitor);
				log2(Level.CONFIG, "EDT monitor started with threshold " + seconds + " seconds");
			} else {
				// An existing monitor is reused, and only its threshold changes.
				edtMonitor.setThreshold(seconds * 1000);
				log2(Level.CONFIG, "EDT monitor updated with new threshold " + seconds + " seconds");
			}
		} else {
			if (edtMonitor != null) {
				statusBar.removeItem(edtMonitor);
				edtMonitor = null;
				log2(Level.CONFIG, "EDT monitor deactivated");
			}
		}
	}

	/**
	 * Update the auto-save task according to the current application settings. This method can be called from any thread.
	 */
	public void updateAutoSaveTask() {
		PeriodicTaskScheduler periodicTasks = getPeriodicTasks();
		if (periodicTasks == null) {
			// Not initialized yet
			return;
		}
		
		boolean enabled = GUIUnit.getAutoSave("OptionsGUI", settings.getConfiguration(), true);
		int minutes = GUIUnit.getAutoSaveMinutes("OptionsGUI", settings.getConfiguration(), 60);
		String id = "PERIODIC_TASK_AUTO_SAVE";
		if (enabled) {
			// Cancel the task if it is running but with a different time interval
			if (periodicTasks.isScheduled(id)) {
				PeriodicTask watcher = periodicTasks.getTask(id);
				// The interval is compared in seconds. The default 60 minutes gives 3600, and a
				// task with another interval is replaced.
				if (watcher.getIntervalSeconds() != minutes * 60) {
					periodicTasks.cancel(id);
				}
			}
			
			if (!periodicTasks.isScheduled(id)) {
				Runnable command = () -> {
					settings.save();
				};
				String description = getText(BattmanApplication.class, "DESCRIPTION_AUTO_SAVE");
				PeriodicTask task = new PeriodicTask(command, description, "Auto-save Preferences Task", 
						minutes * 60, 1, false);
				periodicTasks.schedule(id, task);
				log2(Level.CONFIG, "Activated periodic task to auto-save preferences, minutes=" + minutes);
			}
		} else {
			// Cancel the task if it is running
			if (periodicTasks.isScheduled(id)) {
				periodicTasks.cancel(id);
				log2(Level.CONFIG, "Deactivated periodic task to auto-save preferences");
			}
		}
	}

	/**
	 * Get the log file of the database engine.
	 * @return The file.
	 */
	public File getDerbyLogFile() {
		return databaseManager.getDerbyLogFile();
	}

	/**
	 * Attach the help menu items to the given dialog.
	 * @param dialog
	 */
	public void attachMenu(JDialog dialog) {
		if (mainWindow != null) {
    		JMenuItem[] items = mainWindow.getHelpMenuItems();
    		if (items != null && items.length >= 1) {
    			BalloonTips.attachHelpItems(dialog, items);
    		}
		}
	}
	
	/**
	 * Attach the help menu items to the given frame.
	 * @param dialog
	 */
	public void attachMenu(JFrame dialog) {
		if (mainWindow != null) {
    		JMenuItem[] items = mainWindow.getHelpMenuItems();
    		if (items != null && items.length >= 1) {
    			BalloonTips.attachHelpItems(dialog, items);
    		}
		}
	}

	/**
	 * The license key created from the product id.
	 * @return The key
	 */
	public LicenseKey getLicenseKey() {
		return licenseKey;
	}

	public LicenseKey getEvaluationKey() {
		return trialKey;
	}

	/**
	 * Get the license text document of the current locale.
	 * @return The document or null.
	 */
	public org.apache.commons.vfs2.FileObject getLicenseDocument() {
		return licenseDocument;
	}

	/**
	 * Access the printing manager of the application.
	 * @return A document printing manager
	 */
	public PrintingManager getPrintingManager() {
		return printingManager;
	}
	
	private void initPrintingManager() {
		printingManager = new PrintingManager();
	}

	public synchronized void showSplashStatus(String statusText) {
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null) {
            return;
        }
        if (splash.isVisible()) {
            Graphics2D g = splash.createGraphics();
        
            // Compute the bar
    		Dimension size = splash.getSize();
    		// The bar is 398 by 20 pixels at x 79, with its top 34 pixels above the bottom edge of
    		// the splash. The text starts 5 pixels right of the bar's left edge, with its baseline
    		// 15 pixels below the top.
    		Rectangle bar = new Rectangle(79,size.height-21-13, 398,20);
    		
        	g.setPaintMode();
            g.setColor(Color.WHITE);
            g.fillRect(bar.x, bar.y, bar.width, bar.height);
            g.setColor(Color.BLACK);
            
            // Set the text
            g.drawString(statusText, bar.x + 5, bar.y + 15);
            
            // Update
            splash.update();
        }	
	}
	
	public static void exit(int code, DatabaseManager dbm) {
		// Shut down the components of the main window
		try {
			getInstance().getMainWindow().getDockingManager().doOnExit();
		} catch(Exception exc) {
			// Ignored
		}
		
		// Clean up the database
		if (dbm != null) {
			try {
				dbm.finalCleanup();
			} catch (Throwable e) {
				// Ignored
			}
		}
		
		// Restore the original output streams
		try {
			// The streams are restored only while the runtime is active. The original streams are
			// flushed first so pending output is not lost.
			if (RuntimeState.isActive()) {
				BattmanApplication mainInstance = getInstance();
				mainInstance.originalOut.flush();
				mainInstance.originalErr.flush();
				System.setOut(mainInstance.originalOut);
				System.setErr(mainInstance.originalErr);
			}
		} catch(Exception exc) {
			logException(exc);
		}
		
		// A code of -1 runs the cleanup without ending the JVM.
		if (code != -1) {
			System.exit(code);
		}
	}
	
	public void setRecognizedBattery(JDBCConfiguration dbc, String key) {
		// A null configuration clears the battery. The key is stored as given in either case.
		if (dbc == null) {
			log2(Level.CONFIG, "Resetting recognized battery");
		} else {
			String myid = (String) dbc.getObject("MYID", String.class, "?");
			String name = (String) dbc.getObject("MYNAME", String.class, "?");
			log2(Level.CONFIG, "Setting new recognized battery myid=" + myid + ", name=" + name);
		}
		
		dbConfiguration = dbc;
		recognizedBatteryKey = key;
	}

	public JDBCConfiguration getRecognizedBatteryConfig() {
		return dbConfiguration;
	}

	public String getRecognizedBatteryKey() {
		return recognizedBatteryKey;
	}
}
