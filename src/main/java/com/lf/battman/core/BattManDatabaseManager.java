package com.lf.battman.core;

import com.lf.battman.charge.ChargeAnalyzer3;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.battman.db.util.UserUtils;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.db.BattManTablePanelSessionTab;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.battman.resource.ResourceLocator;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.Commons;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.EmbeddedHandler;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLConfiguration;
import com.lf.commons.db.SessionData;
import com.lf.commons.db.SupportedDatabaseType;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.db.derby.DerbyCreator;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.derby.DerbyEmbeddedHandler;
import com.lf.commons.db.derby.DerbyFunctions;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;
import com.lf.commons.db.sqlserver.SQLServerConnector;
import com.lf.commons.db.update.DatabaseUpdate;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.dialog.options.DatabaseSessionUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.ConnectionStateChangeListener;
import com.lf.commons.docking.db.DatabaseSessionTabCreator;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseUpdateLogWindow;
import com.lf.commons.docking.tabbed.OutputLogFileTab;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.event.EventHandler;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.GuiAction;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.combo.ConnectionComboBox;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskManager;
import com.lf.commons.task.KeepAliveTasks;
import com.lf.commons.tasks.PeriodicTask;
import com.lf.commons.task.RetryConnectTask;
import com.lf.commons.task.SessionCreationTask;
import com.lf.commons.tasks.TaskScheduler;
import com.lf.commons.unit.ConfigurationUnit;
import com.lf.commons.unit.UnitListener;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ReleaseStrategy;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.release.DefaultReleaseStrategy;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.java.balloontip.BalloonTip;

/**
 * The main database manager which is responsible for creating, updating,
 * connecting, disconnecting to the different databases.
 */
@SQL(
        { @SQL.Statement(id = "SYSSCHEMAPROP", value = "select SPKEY, SPVALUE from %SYSSCHEMAPROP%", rpatterns = "%SYSSCHEMAPROP%", rvalues = "BATTMANSYS.SYSSCHEMAPROP", replace = true),
                @SQL.Statement(id = "KEEPALIVE", value = "select SPKEY from %SYSSCHEMAPROP% where 1=0", rpatterns = "%SYSSCHEMAPROP%", rvalues = "BATTMANSYS.SYSSCHEMAPROP", replace = true) })
public class BattManDatabaseManager extends DatabaseManager implements ConnectionStateChangeListener, EventHandler, UnitListener {

    /**
     * The database system
     */
    public static final SupportedDatabaseType databaseType = SupportedDatabaseType.APACHE_DERBY;

    // Set the Derby system home to the database directory
    static {
        // Runs once at class load, before any embedded Derby connection is opened in this JVM, so
        // Derby places its databases and derby.log under the application's database directory. Any
        // failure is swallowed and Derby keeps its own default home.
        try {
            String dbPath = BattmanApplication.getInstance().getSettings().getDatabaseDir().toString();

            Properties props = System.getProperties();
            props.setProperty("derby.system.home", dbPath);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * The system schema and its name
     */
    public static final String SYSTEM_SCHEMA = "BATTMANSYS";

    /**
     * The data schema and its name
     */
    public static final String DATA_SCHEMA = "BATTMANDATA";

    /**
     * The name of the default admin user
     */
    public static final String ADMIN_USER = "lfadmin";

    /**
     * The encryption cipher used by JavaDB
     */
    public static final String CIPHER_TRANSFORMATION = "DES/CBC/NoPadding";

    /**
     * Returns an array of the schema names
     */
    public static final String schemaNames[] = { SYSTEM_SCHEMA, DATA_SCHEMA };

    /**
     * The name of the last login user parameter
     */
    public static final String LAST_LOGIN_PARAM = "PARAM_DB_APP_USER_LAST_LOGIN";

    /**
     * The number of seconds to wait for the database to be available again for
     * reconnect purposes
     */
    public static final int DEFAULT_WAIT_SECONDS = 300;

    /**
     * The count of retries until a reconnect attempt has ended in failure
     */
    public static final int RETRY_COUNT = 10;

    /**
     * The derby log tab used
     */
    protected OutputLogFileTab derbyLogTab = null;

    /**
     * The derby log file used
     */
    protected File derbyLogFile = null;

    /**
     * The database user properties loaded from users table
     */
    protected Hashtable userDatasetCache = null;

    /**
     * The update script cache with key = databaseType
     */
    protected Hashtable updateScriptCache = null;

    /**
     * The SQL config cache with key = databaseType
     */
    protected Hashtable sqlConfigCache = null;

    /**
     * The balloon used for reconnect attempts
     */
    protected BalloonTip reconnectBalloon = null;

    /**
     * The balloon used for disconnect attempts
     */
    protected BalloonTip disconnectBalloon = null;

    /**
     * Default constructor
     */
    @Translations(
            entries = {
                    // Login dialog
                    @I18nEntryAnnotation(key = "DIALOG_TITLE", text = "Please Enter Password"),
                    @I18nEntryAnnotation(key = "DIALOG_SUBTITLE", text = "Connection %name% requires authentication"),
                    @I18nEntryAnnotation(key = "DESCRIPTION_PING", text = "Send PINGs to keep connection alive"),
                    @I18nEntryAnnotation(key = "DESCRIPTION_QUERY", text = "Query database to keep connection alive"),
                    @I18nEntryAnnotation(key = "UPDATE_ERROR_MSG", text = "<html>Error: The database could not be updated!<br>Please check the troubleshooting section of the manual.</html>"),
                    @I18nEntryAnnotation(key = "UPDATE_ERROR_TITLE", text = "Database Update Error"),
                    @I18nEntryAnnotation(key = "CREATE_ERROR_MSG", text = "<html>Error: The database could not be created!<br>" + "Please check the troubleshooting section of the manual<br>" + "and restart creation functionality manually.</html>"),
                    @I18nEntryAnnotation(key = "CREATE_ERROR_TITLE", text = "Database Creation Error"),
                    @I18nEntryAnnotation(key = "CLIENT_ERROR_TITLE", text = "Client Configuration Error (%name%)"),
                    @I18nEntryAnnotation(key = "RECONNECT_SUCCESS", text = "Successfully reconnected after connection loss"),
                    @I18nEntryAnnotation(key = "CLIENT_ERROR_STATUS", text = "Session for %name% could not be created"),
                    @I18nEntryAnnotation(key = "INVALID_CONNECTION", text = "<html>Error: This connection cannot be used!<br>Please install an appropriate license.</html>"),
                    @I18nEntryAnnotation(key = "MULTI_SESSIONS_NOT_ALLOWED", text = "Session for %name% could not be created, a session for this connection already exists"),
                    @I18nEntryAnnotation(key = "SWITCH_DIALOG_TITLE", text = "Switch Database Dialog"),
                    @I18nEntryAnnotation(key = "SWITCH_MSG", text = "<html>You are already connected to database %old%.<br>&nbsp;<br>Do you like to switch to the new database %new% now?</html>"),
                    @I18nEntryAnnotation(key = "SWITCH_BUTTON", text = "Switch to %new%"),
                    @I18nEntryAnnotation(key = "DIALOG_APPUSER_SUBTITLE", text = "This application requires authentication"),
                    // Balloons
                    @I18nEntryAnnotation(key = "BALLOON_AUTO_DISCONNECT", text = "<html><font size=\"4\">The database session has been disconnected</font></html>"),
                    @I18nEntryAnnotation(key = "LINK_RECONNECT", text = "<font size=\"4\">Reconnect session</font>"),
                    @I18nEntryAnnotation(key = "BALLOON_AUTO_RECONNECT", text = "<html><font size=\"4\">The database session has been reconnected</font></html>")
            })
    public BattManDatabaseManager() {
        // At design time the constructor leaves everything unset: no caches, drivers, handlers or
        // combo registration.
        if (Beans.isDesignTime())
            return;

        BattmanApplication app = BattmanApplication.getInstance();
        updateScriptCache = new Hashtable(0);
        sqlConfigCache = new Hashtable(0);

        // Initialize the default SQL config cache
        try {
            // The default statements are stored under the name of the embedded database type.
            // loadSqlConfig merges every product-specific file on top of this entry. A read
            // failure is ignored and leaves the entry absent.
            InputStream is = ResourceLocator.class.getResourceAsStream("sql.conf");
            SQLConfiguration sqlConf = new SQLConfiguration();
            sqlConf.read(is);
            is.close();
            sqlConfigCache.put(databaseType.name, sqlConf);
        } catch (Exception ioe) {
            // Ignored
        }

        // Create a new backup session
        String filterSQL = "(^SEQ_.*$|^SYSSCHEMAPROP$|^SYSUPDATELOG.*$)";

        // Add the system schema
        addBackupSchema(SYSTEM_SCHEMA, null, filterSQL);

        // Add the data schema
        addBackupSchema(DATA_SCHEMA, null, filterSQL);

        // Set the application schemas
        addApplicationSchema(DATA_SCHEMA);
        addApplicationSchema(SYSTEM_SCHEMA);

        // Set the failsafe dir
        setFailsafeDir(app.getSettings().getDevDataDir());

        // Register the handlers
        addDatabaseDriverDef(DerbyEmbeddedConnector.getDatabaseDriverDef());
        // Client drivers registered here match the default ports supplied in initializeConnection.
        addDatabaseDriverDef(MariaDBConnector.getDatabaseDriverDef());
        addDatabaseDriverDef(MySQLConnector.getDatabaseDriverDef());
        addDatabaseDriverDef(OracleConnector.getDatabaseDriverDef());
        addDatabaseDriverDef(PostgreSQLConnector.getDatabaseDriverDef());
        addDatabaseDriverDef(SQLServerConnector.getDatabaseDriverDef());

        // Register the database connection combo handler
        ConnectionComboBox ccombo = BattmanApplication.getInstance().getMainWindow().getConnectionCombo();
        // The combo reports back through handleEvent, which accepts every event.
        ccombo.setDatabaseManager((DatabaseManager) this);
        ccombo.addEventHandler((EventHandler) this);

        // Initialize the user dataset cache
        userDatasetCache = new Hashtable(0);

        // Create the embedded connection and handler
        initEmbeddedHandler();
    }

    /**
     * Creates and configures embedded handler
     */
    private void initEmbeddedHandler() {
        BattmanApplication app = BattmanApplication.getInstance();

        boolean supported_os = ArrayUtils.isSupportedPlatform();
        // Debug output is enabled only on a supported platform and only when the logger level is
        // exactly CONFIG, not a finer one.
        boolean bDebug = supported_os && app.getLogger().getLevel() == Level.CONFIG;

        DerbyEmbeddedHandler derbyEmbeddedHandler = new DerbyEmbeddedHandler();
        addEmbeddedHandler(derbyEmbeddedHandler);

        // Use this user as default user
        derbyEmbeddedHandler.setDBUser(ADMIN_USER);

        // Enabled/disable - database debugging
        derbyEmbeddedHandler.setDebugMode(bDebug);

        // Create the connection and connector
        String embeddedRegexp = DerbyEmbeddedConnector.class.getName();
        // Picks the first embedded connection whose connector type equals the Derby embedded
        // connector class. If none exists, orElseThrow aborts construction of the manager.
        DatabaseConnection dbConn = Arrays.stream(DatabaseSetup.createEmbeddedConnections(this)).filter(c -> embeddedRegexp.equals(c.getConnectorType("?"))).findFirst().orElseThrow();
        DerbyEmbeddedConnector conn = (DerbyEmbeddedConnector) createNewConnector(dbConn, true);
        derbyEmbeddedHandler.setConnector(conn);
    }

    /**
     * Clears all caches
     */
    @Override
    protected void finalize() {
        super.finalize();

        // Each cached value is itself a Hashtable of user datasets, as stored by getUserDatasets.
        // Each one is cleared before the outer table.
        Enumeration keys = userDatasetCache.keys();

        while (keys.hasMoreElements()) {
            Hashtable ht = (Hashtable) userDatasetCache.get(keys.nextElement());
            ht.clear();
        }

        userDatasetCache.clear();

        if (updateScriptCache != null) {
            updateScriptCache.clear();
        }

        if (sqlConfigCache != null) {
            sqlConfigCache.clear();
        }
    }

    /**
     * Loads all stored connections on application start
     */
    public void loadConnections() {
        BattmanApplication app = BattmanApplication.getInstance();
        Configuration cfg = app.getSettings().getConfiguration();
        LicenseInfo license = app.getLicense();
        MainWindow mainWindow = app.getMainWindow();

        // An empty connection cache means configureUnit restored nothing. Only the default
        // connections are then created: all of them in the development edition, the embedded ones
        // otherwise. On this path the embedded database is not started and no sessions are
        // restored.
        if (super.cacheConnectionByID.isEmpty()) {
            // First initial creation, create all connections
            final DatabaseConnection[] dbConns = license.isDevelopmentEdition() ? DatabaseSetup.createAllConnections(this) : DatabaseSetup.createEmbeddedConnections(this);

            if (dbConns != null) {
                for (DatabaseConnection dbConn : dbConns) {
                    super.addDatabaseConnection(dbConn.getID(null), dbConn);
                }
            }
        } else {
            // Reads the key that storeUnit writes when the unit path is "DatabaseManager".
            String selectedConnectionID = (String) cfg.getObject("DatabaseManager:connections" + ".selection", String.class, null);

            if (selectedConnectionID != null) {
                ConnectionComboBox ccombo = mainWindow.getConnectionCombo();
                ccombo.selectConnection(selectedConnectionID);
            }

            // Matches the flag storeUnit writes, true when any embedded handler was running at
            // store time.
            boolean running = cfg.getBoolean("DatabaseManager:embedded" + ".running", false);

            if (running) {
                startEmbeddedDatabase();
            }

            // Restore all sessions as requested
            restoreSessionsIfNeeded();
        }

        // Update the connection icons etc.
        mainWindow.refreshConnections();
    }

    /**
     * Starts the embedded database
     *
     * @return true if the database is actually started and running
     */
    private boolean startEmbeddedDatabase() {
        BattmanApplication app = BattmanApplication.getInstance();
        ApplicationSettings appSettings = app.getSettings();
        File baseDir = appSettings.getDatabaseDir();
        MainWindow mainWindow = app.getMainWindow();
        boolean supported_os = ArrayUtils.isSupportedPlatform();
        boolean bDebug = supported_os && app.getLogger().getLevel() == Level.CONFIG;
        boolean databaseStarted = false;

        String name = DerbyEmbeddedConnector.class.getName();
        DerbyEmbeddedHandler derbyEmbeddedHandler = (DerbyEmbeddedHandler) super.getEmbeddedHandler(name);

        // Returning early here means the schema mappings and Derby system properties below are
        // applied only on a real start.
        if (derbyEmbeddedHandler.isEmbeddedRunning()) {
            return true;
        }

        DatabaseConnector connector = derbyEmbeddedHandler.getConnector();
        Properties params = connector.getParams();
        // Add the data schema
        connector.addSchemaMapping(SYSTEM_SCHEMA, SYSTEM_SCHEMA);
        // The embedded database maps both schemas to their own names. Client sessions take the
        // mapping from their connection instead.
        connector.addSchemaMapping(DATA_SCHEMA, DATA_SCHEMA);

        // Set debugging parameters
        Properties systemProperties = System.getProperties();
        // Derby reads these system properties when the engine boots, so they must be set before
        // startEmbedded or runPostCreationActions run.
        systemProperties.setProperty("derby.database.forceDatabaseLock", "true");

        // In debug mode, Derby logs errors of every severity and the query plans of executed
        // statements to derby.log.
        if (bDebug) {
            // Debug embedded database to the error log
            systemProperties.setProperty("derby.stream.error.logSeverityLevel", "0");
            // Output the SQL optimization plan to the derby log
            systemProperties.setProperty("derby.language.logQueryPlan", "true");
        }

        BattmanApplication.log(Level.CONFIG, "Using database directory " + baseDir);

        String databaseName = (String) params.getProperty("PARAM_DB_NAME");
        // Whether this directory exists decides between creating the database and plainly starting
        // it, for example <database dir>/<PARAM_DB_NAME>.
        File databaseDir = new File(baseDir.toString() + File.separator + databaseName);

        if (!databaseDir.exists()) {
            // Create the database server and/or database
            if (createEmbeddedDatabase(derbyEmbeddedHandler)) {
                // Explicitly stop and start the embedded database after the post creation actions
                try {
                    // Run all post creation actions
                    databaseStarted = derbyEmbeddedHandler.runPostCreationActions();
                    // runPostCreationActions can start the engine itself, so the running flag in
                    // the GUI is set before the explicit stop and start.
                    mainWindow.setEmbeddedRunning(!databaseStarted);

                    // Stop embedded database to release lock files
                    databaseStarted = derbyEmbeddedHandler.stopEmbedded();
                    mainWindow.setEmbeddedRunning(!databaseStarted);
                    // The database was stopped only to release the lock files left by creation.
                    // The final value of databaseStarted is the result of this restart.
                    databaseStarted = derbyEmbeddedHandler.startEmbedded();
                    mainWindow.setEmbeddedRunning(databaseStarted);
                } catch (Exception ex) {
                    BattmanApplication.logException(ex);
                }

                // For a newly created database, upgrade it to the latest schema
                connector.connect();
                // The connector is connected only for the update and is released in finally, even
                // when update throws. An empty SchemaProps stands for a schema with no recorded
                // properties.
                try {
                    if (!update(connector, new SchemaProps())) {
                        String msg = BattmanApplication.getText(BattManDatabaseManager.class, "UPDATE_ERROR_MSG");
                        DatabaseSetup.showErrorDialog(BattmanApplication.getText(BattManDatabaseManager.class, "UPDATE_ERROR_TITLE"), msg, null);
                    }
                } finally {
                    connector.disconnect();
                }
            }
        } else {
            String msg = "Database " + databaseName + " already exists, starting database";
            BattmanApplication.log(Level.CONFIG, msg);

            // Check if db.lck file exists
            File dbLockFile = new File(baseDir + File.separator + databaseName + File.separator + "db.lck");

            // When the lock file check returns false, the start is abandoned before the engine is
            // touched and without any change to the GUI state.
            if (!DerbyFunctions.checkLockFileJavaDB(dbLockFile, DialogUtils.getActiveWindow(app.getMainWindow()))) {
                return false;
            }

            // Just start the database
            databaseStarted = derbyEmbeddedHandler.startEmbedded();
            mainWindow.setEmbeddedRunning(databaseStarted);
        }

        if (databaseStarted) {
            // The log tab is created only once per manager and only if an output window exists.
            // Later starts reuse it.
            if (derbyLogTab == null) {
                // Start the derby log tab
                DockingWindow[] windows = app.getMainWindow().getDockingManager().findWindows(OutputWindow.class);

                if (windows.length >= 1) {
                    OutputWindow dbwindow = (OutputWindow) windows[0];

                    // Create the file object
                    derbyLogFile = new File(baseDir + File.separator + "derby.log");
                    // Create the output log file tab
                    derbyLogTab = new OutputLogFileTab(derbyLogFile, null);
                    // Set the help id
                    String helpID = BattmanApplication.getCoreValue("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB");
                    derbyLogTab.setHelpID(helpID);
                    // Add it to the tab window and register it
                    dbwindow.addTab(derbyLogTab);

                    // The tab is registered under this fixed name. Renaming it changes which
                    // stored tab settings it picks up.
                    appSettings.registerTab("JavaDBLogFileTab", derbyLogTab);
                }
            }
        }

        return databaseStarted;
    }

    /**
     * Creates a new database with set configuration.
     *
     * Note: This should only be tried if it's really sure that the database does
     * not already exist.
     *
     * @return true if the embedded database was created successfully
     */
    public boolean createEmbeddedDatabase(DerbyEmbeddedHandler derbyEmbeddedHandler) {
        BattmanApplication app = BattmanApplication.getInstance();
        MainWindow mainWindow = app.getMainWindow();
        File baseDir = app.getSettings().getDatabaseDir();
        String embeddedDir = app.getDataDirName();
        BattmanApplication.log(Level.CONFIG, "Creating embedded database " + embeddedDir);

        // Now create the database schema
        String helpID = BattmanApplication.getCoreValue("BATTMAN_HELP_ID_DATABASE_WIZARD");
        BackgroundTask task = DerbyCreator.createBackgroundTask(null, helpID, derbyEmbeddedHandler, true);
        app.getMainWindow().getDockingManager().startBackgroundTask(task, task.getSource(), "DBCreatorTaskDialog", null);

        int status = task.getStatus();

        // Status 2 is the only value taken as success. It is read directly after
        // startBackgroundTask returns.
        if (status != 2) {
            String msg = BattmanApplication.getText(BattManDatabaseManager.class, "CREATE_ERROR_MSG");
            DatabaseSetup.showErrorDialog(BattmanApplication.getText(BattManDatabaseManager.class, "CREATE_ERROR_TITLE"), msg, null);

            // After a failed creation, the embedded engine is stopped and the whole database base
            // directory is removed. The next start then finds no database directory and takes the
            // creation path again. Errors here are ignored.
            try {
                // Stop the embedded database
                mainWindow.setEmbeddedRunning(!derbyEmbeddedHandler.stopEmbedded());
                // Delete the embedded directory, because it's probably corrupted anyway
                FileUtils.deleteDirectory(baseDir, false);
            } catch (Exception ex) {
                // Do nothing
            }
        }

        return status == 2;
    }

    /**
     * Restores all sessions in case this has been configured
     */
    private void restoreSessionsIfNeeded() {
        Configuration cfg = BattmanApplication.getInstance().getSettings().getConfiguration();
        // Sessions are restored only in MODE_RESTORE; a missing option counts as MODE_NONE.
        Integer mode = (Integer) Commons.getOption("DatabaseSessionUnitMode", Integer.valueOf(DatabaseSessionUnit.MODE_NONE));

        if (mode.intValue() == DatabaseSessionUnit.MODE_RESTORE) {
            String unitName = "DatabaseManager";
            String sessionsKey = "sessions";
            // The key becomes "DatabaseManager:sessions", the prefix under which storeUnit saves
            // the session window.
            restoreSessions(unitName, cfg, sessionsKey);
        }
    }

    public String getDefaultConnectionURL(DatabaseConnector connector) {
        if (connector == null)
            throw new NullPointerException();

        return connector.getDefaultConnectionURL();
    }

    @Override
    public boolean connect(DatabaseConnector connector, boolean createSession, Boolean forceDisplay, boolean restoreMode) {
        if (connector == null)
            throw new NullPointerException();

        // Clears any user data from an earlier session, so a failed attempt never leaves a stale
        // login on this connector.
        connector.setSessionData(null);

        boolean connectionEstablished = false;
        boolean isEmbeddedDB = connector instanceof DerbyEmbeddedConnector;

        String title = BattmanApplication.getText(BattManDatabaseManager.class, "DIALOG_TITLE");
        String message = BattmanApplication.getText(BattManDatabaseManager.class, "DIALOG_SUBTITLE");
        message = StringUtils.replace(message, "(%name%)", super.getDatabaseConnectionName(connector));
        boolean hideUser = false;
        // The embedded database always uses ADMIN_USER, so only client connections may change the
        // user name.
        boolean userEditable = !isEmbeddedDB;
        boolean showStore = false;
        boolean showHelp = false;
        // In the development edition the application login is skipped and every session is treated
        // as ADMIN.
        final boolean development = BattmanApplication.getInstance().getLicense().isDevelopmentEdition();

        BattmanApplication app = BattmanApplication.getInstance();
        MainWindow mainWindow = app.getMainWindow();
        DialogFactory dialogFactory = DialogFactory.getInstance();
        String name = DerbyEmbeddedConnector.class.getName();
        DerbyEmbeddedHandler derbyEmbeddedHandler = (DerbyEmbeddedHandler) super.getEmbeddedHandler(name);

        // Check if an edit connection dialog should be displayed before
        DatabaseConnection dbConn = super.getDatabaseConnection(connector);
        String connectorClassName = dbConn.getConnectorType(null);

        BattmanApplication.log(Level.CONFIG, "available=" + dbConn.isAvailable() + ", valid=" + dbConn.isValid(getAllDatabaseConnectionsVector(), this));

        // Refuse connections which are not available or not valid
        if (!(connectorClassName != null && dbConn.isAvailable() && dbConn.isValid(getAllDatabaseConnectionsVector(), this) == null)) {
            String msg = BattmanApplication.getText(BattManDatabaseManager.class, "INVALID_CONNECTION");
            DatabaseSetup.showErrorDialog(BattmanApplication.getText(BattManDatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] { "(%name%)" },
                    new String[] { dbConn.getName("") }), msg, null);
            return false;
        }

        // TRUE always shows the edit dialog first, FALSE never does, and null defers to the
        // connection's own display-before setting.
        if ((forceDisplay != null && forceDisplay.booleanValue()) || (forceDisplay == null && dbConn.getDisplayBefore(false))) {
            DatabaseConnectionDialog dcd = (DatabaseConnectionDialog) dialogFactory.request(DialogFactory.DATABASE_CONNECTION_DIALOG_CLASS);

            // If the dialog is already open elsewhere, editing is skipped and the connect uses the
            // current parameters.
            if (!dcd.isVisible()) {
                // Edit the connections, but disable saving the connections
                dcd = MainWindowHandler.editConnections(connector, dcd, true, restoreMode);
                int result = dcd.getExitButton();

                // Both exit buttons 1 and 2 save the edited connections. Any other button cancels
                // the connect.
                if (result == 1 || result == 2) {
                    // Now save the connection data
                    updateDatabaseConnections(dcd.getConnections());

                    // Copy the connection cache to the JDBC cache
                    Configuration connCache = dbConn.getCache();
                    // Retrieve all non-temp data from it
                    Configuration tempCache = new Configuration();
                    // Only PARAM_ entries reach the connector, so temporary values in the
                    // connection cache are never passed on.
                    ConfigUtils.copyVariablesStartsWith(connCache, tempCache, "PARAM_", false);
                    Properties params = ConfigUtils.convertToProperties(tempCache);
                    connector.setParams(params);

                    // Refresh the connections in the connection menu and all
                    // database session GUI components
                    mainWindow.refreshConnections();

                    DatabaseConnection[] dbConns = dcd.getSelectedConnections();

                    // The combo selection follows the dialog only when exactly one connection was
                    // selected.
                    if (dbConns != null && dbConns.length == 1) {
                        final String connectionID = dbConns[0].getName(null);

                        if (connectionID != null) {
                            // Sets this connection to being the active one
                            ConnectionComboBox ccombo = mainWindow.getConnectionCombo();
                            ccombo.selectConnection(connectionID);
                        }
                    }

                    // Update the keep alive tasks of all connections
                    updateKeepAlive(null);

                    // Button 2 in restore mode also opens a session for every valid selected
                    // connection. This happens before the current connector is connected.
                    if (result == 2 && restoreMode) {
                        if (dbConns != null && dbConns.length >= 1) {
                            // Test all selected by default
                            for (DatabaseConnection curDbConn : dbConns) {
                                // Now use the new connection parameters
                                connectorClassName = curDbConn.getConnectorType(null);

                                boolean validDatabaseConnection = (connectorClassName != null && curDbConn.isAvailable() && curDbConn.isValid(getAllDatabaseConnectionsVector(), this) == null);

                                if (!validDatabaseConnection) {
                                    String msg = BattmanApplication.getText(BattManDatabaseManager.class, "INVALID_CONNECTION");
                                    title = BattmanApplication.getText(BattManDatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] { "(%name%)" },
                                            new String[] { curDbConn.getName("") });
                                    DatabaseSetup.showErrorDialog(title, msg, null);
                                } else {
                                    // createNewSession calls connect again for that connection,
                                    // with the edit dialog suppressed.
                                    createNewSession(curDbConn, true, false, true, true);
                                }
                            }
                        }
                    }
                } else {
                    // Wants to be canceled now
                    return false;
                }
            }
        }

        try {
            // Connect status 0 means connected, 2 means credentials are needed, and anything else
            // is a failure. The loop ends on success, on a cancelled login, or when no further
            // retry is made. An exception from any step ends it with connectionEstablished still
            // false.
            while (true) {
                int status = connector.connect();

                if (status == 0) {
                    // You need to do this here - each time after connect,
                    // explicitly
                    connector.updateSchemaTables(schemaNames);
                    connector.updateSchemaViews(schemaNames);
                    String url = connector.getDisplayURL();
                    BattmanApplication.log(Level.CONFIG, "Connection established to " + url);

                    // Authenticate or retrieve corresponding user data
                    if (!UserUtils.checkActiveUserExists(connector) || development) {
                        // No JDBC user configuration is attached here. getSessionAccessLevel
                        // treats such session data as a local ADMIN user.
                        BattManSessionData sessionData = new BattManSessionData();
                        ChangelogSettings serviceCfg = ServiceConfigUtils.loadServiceConfig(connector);
                        sessionData.setChangelogConfig(serviceCfg);
                        connector.setSessionData(sessionData);
                    } else {
                        AtomicReference sessionData = new AtomicReference();

                        int result;

                        // Repeats the application login until session data is set. Button 1 with
                        // bad credentials shows the dialog again, button 2 gives up, and any other
                        // button value also repeats the dialog.
                        while (sessionData.get() == null) {
                            // Authentication required
                            result = loginApplicationUser(connector, sessionData);

                            if (result == 1) {
                                // User could potentially be loaded
                                if (sessionData.get() != null) {
                                    connector.setSessionData((SessionData) sessionData.get());
                                    break;
                                }
                            } else if (result == 2) {
                                break;
                            }
                        }

                        // Without a valid login, the connection is closed again and the connect
                        // fails.
                        if (sessionData.get() == null) {
                            // Not logged in: the connection is not kept open for the session
                            connector.disconnect();
                            return false;
                        }
                    }

                    Connection conn = connector.getDefaultConnection();

                    // Now check the valid schema version.
                    if (createSession) {
                        // The schema version is checked only when a session is being created.
                        // Plain connects skip it.
                        SchemaProps installedSchemaProps = getSchemaProps(connector, conn);

                        String currentSchemaVersion = app.getDeployInfo().getSchemaVersion();
                        String installedSchemaVersion = installedSchemaProps.getSchemaVersion();

                        // A schema without a recorded version is treated as version "0", so it
                        // never matches the deployed version.
                        if (installedSchemaVersion == null)
                            installedSchemaVersion = "0";

                        // Versions are compared as plain strings. An installed schema that is
                        // older or newer than the deployed one triggers the update dialog or
                        // warning, and an installed "10" against a deployed "010" counts as
                        // different.
                        if (!installedSchemaVersion.equals(currentSchemaVersion)) {
                            String accessLevel = getSessionAccessLevel(connector);

                            // Only ADMIN users may update the schema. Choosing option 1 in the
                            // admin dialog or a failed update closes the connection.
                            if ("ADMIN".equals(accessLevel)) {
                                if (DatabaseSetup.showAdminUpdateDialog(installedSchemaVersion, currentSchemaVersion) == 1) {
                                    connector.disconnect();
                                    return false;
                                }

                                if (!update(connector, installedSchemaProps)) {
                                    String msg = BattmanApplication.getText(BattManDatabaseManager.class, "UPDATE_ERROR_MSG");
                                    DatabaseSetup.showErrorDialog(BattmanApplication.getText(BattManDatabaseManager.class, "UPDATE_ERROR_TITLE"), msg, null);
                                    connector.disconnect();
                                    return false;
                                }
                            } else // NORMAL_USER
                            {
                                // Other users get only a warning and stay connected to the
                                // mismatched schema.
                                boolean succeeded = DatabaseSetup.showVersionWarning(installedSchemaVersion, currentSchemaVersion);

                                if (succeeded) {
                                    // Refresh, so that all functions are enabled/disabled properly
                                    // but do not force a reconnect
                                    app.getMainWindow().updateEnabledStates();
                                }
                            }
                        } else {
                            String msg = "Schema is up-to-date";
                            BattmanApplication.log(Level.CONFIG, msg);
                        }
                    }

                    // The password that worked is kept in the embedded connection's cache.
                    // storeUnit blanks it again before anything is persisted.
                    if (isEmbeddedDB) {
                        dbConn = super.getDatabaseConnection(connector);

                        if (dbConn != null) {
                            // Store password
                            dbConn.getCache().setObject("PARAM_DB_USER_PWD", connector.getDatabaseUserPassword());
                        }
                    }

                    // Connection statistics are recomputed on every successful connect.
                    int batteries = MeasurementUtils.getWastePreventionCount(connector, conn);
                    int weight = MeasurementUtils.getWastePreventionWeight(connector, conn);
                    int rechargeableWeight = MeasurementUtils.getTotalRechargeableWeight(connector, conn, ChargeAnalyzer3.batteryWeights);
                    mainWindow.setConnectionStats(connector, batteries, weight, rechargeableWeight, false);

                    // Successful connect now
                    connectionEstablished = true;
                    break;
                } else if (status == 2) {
                    String url = connector.getDisplayURL();
                    BattmanApplication.log(Level.CONFIG, "Authentication required for " + url);

                    // Status 2: ask for credentials and loop back to connect with them. Title and
                    // message are those prepared at the start of this method.
                    Properties connectorParams = connector.getParams();

                    // Create the dialog according to needs
                    LoginDialog dialog = DBUtils.createDatabaseLoginDialog(DialogUtils.getActiveWindow(mainWindow), title, hideUser, userEditable, showStore, message, showHelp, null);
                    dialog.setUser((String) connectorParams.getProperty("PARAM_DB_USER"));
                    int button = dialog.execute();

                    if (button == 1) {
                        String password = dialog.getPassword();

                        // For the embedded database only the password is put into the connector
                        // parameters. The user name and the stored connection stay as they were.
                        if (isEmbeddedDB) {
                            // don't store new user + password in case it has been changed
                            connectorParams.setProperty("PARAM_DB_USER_PWD", password);
                        } else {
                            // Client connections take both user name and password, and the
                            // connection object receives the new password too.
                            connectorParams.setProperty("PARAM_DB_USER", dialog.getUser());
                            connectorParams.setProperty("PARAM_DB_USER_PWD", password);
                            dbConn.setUserPassword(password);
                        }

                        // Update the connection parameters too.
                        connector.setParams(connectorParams);
                    } else {
                        // Canceled, thus explicitly break out of the loop
                        break;
                    }
                } else {
                    // Any other status is a failure. With max wait set, retryConnect waits for the
                    // server and the loop then connects again. Otherwise the loop ends.
                    String url = connector.getDisplayURL();
                    BattmanApplication.log(Level.CONFIG, "Connecting failed for " + url);

                    // Do a retry, before failing
                    if (dbConn.getMaxWait(false)) {
                        // Try to reconnect for x times, before failing
                        if (!retryConnect(connector, dbConn.getMaxWaitSeconds(DEFAULT_WAIT_SECONDS), RETRY_COUNT)) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            BattmanApplication.logException(ex);
        }

        // Update the embedded status in the gui
        mainWindow.setEmbeddedRunning(derbyEmbeddedHandler.isEmbeddedRunning());
        // Runs whatever the outcome, so icons and embedded state also reflect a failed attempt.
        BattmanApplication.getInstance().getMainWindow().refreshConnections();

        // Keep-alive tasks start only for an established connection.
        if (connectionEstablished) {
            // Start all periodic tasks
            updateKeepAlive(dbConn);
        }

        return connectionEstablished;
    }

    /**
     * Logs-in the application user and stores the session data in the given
     * reference if the credentials are valid
     *
     * @return the button the login dialog was closed with
     */
    private int loginApplicationUser(DatabaseConnector connector, AtomicReference sessionData) {
        BattmanApplication app = BattmanApplication.getInstance();

        // Create the dialog
        String dialogTitle = BattmanApplication.getText(BattManDatabaseManager.class, "DIALOG_TITLE");
        String subtitle = BattmanApplication.getText(BattManDatabaseManager.class, "DIALOG_APPUSER_SUBTITLE");
        LoginDialog loginDialog = UserUtils.createApplicationLoginDialog(DialogUtils.getActiveWindow(app.getMainWindow()), dialogTitle, true, true, false, subtitle, false, null);

        DatabaseConnection dbConn = getDatabaseConnection(connector);

        if (dbConn != null) {
            // Pre-fills the user name from the last login stored in this connection's cache.
            String lastLoginUser = (String) dbConn.getCache().getObject(LAST_LOGIN_PARAM, String.class, null);

            if (lastLoginUser != null) {
                loginDialog.setUser(lastLoginUser);
            }
        }

        // Register the dialog while it is shown
        String dialogName = "ApplicationUserLoginDialog";
        // The dialog is registered as a configuration unit only while it is shown.
        BattmanApplication.registerUnit(dialogName, loginDialog);
        int button = loginDialog.execute();
        BattmanApplication.removeUnit(dialogName);

        if (button == 1) {
            try {
                String userLogin = loginDialog.getUser();

                // Save this username in the connection properties
                if (dbConn != null) {
                    // The login name is remembered even if the password turns out to be wrong.
                    dbConn.getCache().setObject(LAST_LOGIN_PARAM, userLogin);
                }

                char[] password = loginDialog.getPassword().toCharArray();
                // Now load user config
                JDBCConfiguration sessionCfg = UserUtils.loadUserDataset(connector, userLogin);

                // Check if user/password authentication was valid
                boolean valid = sessionCfg != null && UserUtils.checkPasswordHash(password, UserUtils.extractUserPasswordHash(sessionCfg));

                // An unknown login yields no dataset and therefore fails here. So does a hash
                // mismatch. The caller then shows the dialog again.
                if (valid) {
                    // Create a new session data instance with these two configurations
                    BattManSessionData sessionData2 = new BattManSessionData();
                    sessionData2.setJdbcConfiguration(sessionCfg);
                    ChangelogSettings serviceCfg = ServiceConfigUtils.loadServiceConfig(connector);
                    sessionData2.setChangelogConfig(serviceCfg);
                    sessionData.set(sessionData2);
                }
            } catch (Exception ex) {
                // An exception leaves the reference empty, so the caller treats it like a failed
                // login.
                BattmanApplication.logException(ex);
            }
        }

        return button;
    }

    // Session data and cached user datasets are dropped even when disconnect fails. Keep-alive
    // tasks are updated only after a successful disconnect.
    @Override
    public synchronized boolean disconnect(DatabaseConnector connector) {
        boolean success = connector.disconnect();

        // Invalidate now
        connector.setSessionData(null);

        DatabaseConnection dbConn = super.getDatabaseConnection(connector);

        if (success) {
            // Update the keep alive tasks
            updateKeepAlive(dbConn);
        }

        // Always update the connection icons, because the current connection was disabled
        BattmanApplication.getInstance().getMainWindow().refreshConnections();
        // Remove the cached user datasets
        userDatasetCache.remove(connector);

        return success;
    }

    // PARAM_ entries from the connection are merged into the current parameters. Keys not in the
    // connection cache stay untouched. Always returns true.
    @Override
    public boolean reset(DatabaseConnector connector) {
        if (connector == null)
            throw new NullPointerException();

        // Reset the parameters from the connection data
        DatabaseConnection dbConn = super.getDatabaseConnection(connector);

        if (dbConn != null) {
            Configuration connCache = dbConn.getCache();

            if (connCache != null) {
                // Retrieve all non-temp data from the connection cache
                Configuration tempCache = new Configuration();
                ConfigUtils.copyVariablesStartsWith(connCache, tempCache, "PARAM_", false);
                Properties tempProps = ConfigUtils.convertToProperties(tempCache);

                // Now add + update these properties to the current connector -> do not replace
                // them!
                Properties props = connector.getParams();
                Enumeration keys = tempProps.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = tempProps.getProperty(key);
                    props.setProperty(key, value);
                }

                tempCache.clear();
            }
        }

        // Always update the connection icons
        BattmanApplication.getInstance().getMainWindow().refreshConnections();

        return true;
    }

    // Compares numerically, so "10" is newer than "9". A non-numeric version throws
    // NumberFormatException.
    public boolean isSchemaNewer(String schemaVersion, String installedSchemaVersion) {
        return Integer.parseInt(schemaVersion) > Integer.parseInt(installedSchemaVersion);
    }

    public boolean update(DatabaseConnector connector, SchemaProps installedSchemaProps) {
        BattmanApplication app = BattmanApplication.getInstance();
        // Throws IllegalArgumentException when no update script exists for the product. The
        // exception propagates out of update.
        DatabaseUpdate dbUpdate = loadUpdateScript(connector.getDatabaseProductName());
        String helpId = BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW");

        String[] schemaWhitelist = null;
        String[] tableWhiteList = null;

        // Find an existing update log window
        DatabaseUpdateLogWindow logWindow = null;
        DockingManager dockingManager = app.getMainWindow().getDockingManager();
        DockingWindow[] windows = dockingManager.findWindows(DatabaseUpdateLogWindow.class);

        if (windows.length >= 1) {
            logWindow = (DatabaseUpdateLogWindow) windows[0];

            // An existing update log window is brought forward only in automatic show mode.
            if (logWindow.isAutomatic()) {
                // If set to automatic show mode
                dockingManager.showWindow(logWindow);
            }
        }

        // Only the insert flag decides whether the three changelog processors are installed. Each
        // processor then checks its own flag again.
        boolean supportsChangelog = isChangelogEnabled(connector);
        ChangelogInsertProcessor insertProcessor = supportsChangelog ? this::logInsert : null;
        ChangelogDeleteProcessor deleteProcessor = supportsChangelog ? this::logDelete : null;
        ChangelogUpdateProcessor updateProcessor = supportsChangelog ? this::logUpdate : null;

        BackgroundTask task = DatabaseUpdater.createBackgroundTask(null, helpId, connector, installedSchemaProps, dbUpdate, schemaWhitelist, tableWhiteList, app.getDeployInfo(), "SYSSCHEMAPROP", logWindow, schemaNames,
                true, insertProcessor, "SYSUPDATELOG", "SYSUPDATELOGENTRY", "UL", "UE", "BATTMANSYS", deleteProcessor, updateProcessor);

        app.getMainWindow().getDockingManager().startBackgroundTask(task, task.getSource(), "DBUpdaterTaskDialog", null);
        int status = task.getStatus();

        // Status 2 is the only value taken as a successful update.
        return status == 2;
    }

    public void configureUnit(String path, Configuration cfg) {
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

        String unitName = path + ":connections";
        // Restore all database connections
        int size = cfg.getInt(unitName + ".count", 0);

        for (int i = 0; i < size; i++) {
            // Stored entries are numbered from 1, for example "DatabaseManager:connections.1.".
            // This matches the keys written by storeUnit.
            String key = unitName + "." + (i + 1) + ".";
            Configuration dbCfg = (Configuration) cfg.getObject(key, Configuration.class, null);

            if (dbCfg != null) {
                String cachedDBConnID = (String) dbCfg.getObject("VAR_CONNECTION_ID", String.class, null);

                // Entries without a connection ID are skipped.
                if (cachedDBConnID != null) {
                    // Create the connection object
                    DatabaseConnection dbConn = new DatabaseConnection(cachedDBConnID, dbCfg, this);
                    addDatabaseConnection(cachedDBConnID, dbConn);
                }
            }
        }

        ConnectionComboBox ccombo = mainWindow.getConnectionCombo();
        ccombo.refreshSelection();

        Runnable code = () -> {
            String dbConnID = (String) cfg.getObject(unitName + ".selection", String.class, null);

            if (dbConnID != null) {
                // Sets this connection to being the active one
                ccombo.selectConnection(dbConnID);
            }
        };

        // The combo selection must change on the event dispatch thread. From any other thread it
        // is queued there.
        if (!SwingUtilities.isEventDispatchThread()) {
            // Set the selection in the event dispatch thread
            SwingUtilities.invokeLater(code);
        } else {
            code.run();
        }
    }

    public void storeUnit(String path, Configuration cfg) {
        BattmanApplication app = BattmanApplication.getInstance();
        MainWindow mainWindow = app.getMainWindow();

        String unitName = path + ":connections";
        // Save *all* database connections as configuration
        DatabaseConnection[] dbConns = super.getAllDatabaseConnection();

        // The count and the 1-based entries below must stay in step with the keys read by
        // configureUnit.
        cfg.setInt(unitName + ".count", dbConns.length);

        for (int i = 0; i < dbConns.length; i++) {
            String className = dbConns[i].getConnectorType("");

            // Also copy the temp data parameters
            Configuration tempCache = new Configuration();
            // Works on a copy, so blanking the password here leaves the in-memory connection
            // untouched.
            ConfigUtils.copyVariables(dbConns[i].getCache(), tempCache);

            // Provide no info about the password
            if (!tempCache.getBoolean("PARAM_DB_SAVE_USER_PWD", false) && tempCache.contains("PARAM_DB_USER_PWD")) {
                // Without the save flag, a non-empty password is stored as an empty string.
                String pwdValue = (String) tempCache.getObject("PARAM_DB_USER_PWD", String.class, "");

                if (!pwdValue.isEmpty()) {
                    // Don't store any valid password
                    tempCache.setObject("PARAM_DB_USER_PWD", "");
                }
            }

            // Embedded does never save password
            if (className.equals(DerbyEmbeddedConnector.class.getName())) {
                // The embedded connection's password is never written, regardless of the save
                // flag.
                tempCache.setObject("PARAM_DB_USER_PWD", "");
            }

            cfg.setObject(unitName + "." + (i + 1) + ".", tempCache);
        }

        // Store the selected connection of the combo
        cfg.setObject(unitName + ".selection", mainWindow.getConnectionCombo().refreshSelection());

        // Store the status of the embedded database server
        boolean running = false;
        // True if any embedded handler is running. loadConnections uses this flag to restart the
        // embedded database.
        EmbeddedHandler[] handlers = super.getAllEmbeddedHandlers();

        for (EmbeddedHandler handler : handlers) {
            if (handler.isEmbeddedRunning()) {
                running = true;
                break;
            }
        }

        cfg.setBoolean(path + ":embedded.running", running);

        // Only the first session window is stored.
        DockingWindow[] windows = app.getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);

        if (windows.length >= 1) {
            DBUtils.storeSessionWindow(path, cfg, (BattManDatabaseSessionWindow) windows[0], "sessions");
        }
    }

    public void unitRegistered(ConfigurationUnit cu, String key) {
        // Do nothing
    }

    public void unitUnregistered(ConfigurationUnit cu, String key) {
        // Do nothing
    }

    /**
     * Creates all connections available to this manager
     */
    public DatabaseConnection[] getConnections() {
        return DatabaseSetup.createAllConnections(this);
    }

    public boolean isEmbeddedRunning(String embeddedClass) {
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);
        return handler != null && handler.isEmbeddedRunning();
    }

    // The class argument is not used here. This always starts the embedded Derby database.
    public boolean startEmbedded(String embeddedClass) {
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

        boolean started = startEmbeddedDatabase();
        mainWindow.setEmbeddedRunning(started);

        return started;
    }

    public boolean stopEmbedded(String embeddedClass) {
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

        boolean stopped = false;
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);

        // The GUI is updated only when a handler for the class exists.
        if (handler != null) {
            // Stop the database
            stopped = handler.stopEmbedded();
            // Always update the gui
            mainWindow.setEmbeddedRunning(!stopped);
        }

        return stopped;
    }

    public boolean flushEmbedded(String embeddedClass) {
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);
        return handler != null && handler.flushEmbedded();
    }

    public boolean freezeEmbedded(String embeddedClass) {
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);
        return handler != null && handler.freezeEmbedded();
    }

    public boolean unfreezeEmbedded(String embeddedClass) {
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);
        return handler != null && handler.unfreezeEmbedded();
    }

    public boolean changeEmbeddedPassword(String embeddedClass, String oldPassword, String newPassword) {
        EmbeddedHandler handler = super.getEmbeddedHandler(embeddedClass);
        return handler != null && handler.changePassword(oldPassword, newPassword);
    }

    /**
     * Creates a new session for the given connection in the session window
     */
    public BackgroundTask createNewSession(DatabaseConnection dbConn, boolean connect, boolean forceDisplay, boolean createTab, boolean startTaskDialog) {
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
        DockingManager dockingManager = mainWindow.getDockingManager();

        BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow) dockingManager.findFirstBestWindow(BattManDatabaseSessionWindow.class);

        // Without a session window, no session is created and null is returned.
        if (window == null) {
            // Currently not allowed
            return null;
        }

        BattManDatabaseManager manager = BattmanApplication.getInstance().getDatabaseManager();

        if (dbConn == null) {
            return null;
        }

        BattmanApplication.log(Level.CONFIG, ArrayUtils.getCallerName(false) + ": dbconn=" + dbConn.getName("?") + ", connect=" + connect);

        // The connection must not be used by more than one session
        DatabaseConnector[] connectors = window.getAllConnectors();
        // Refuses a second session for the same connection ID. Any connector in the window that
        // belongs to this connection counts as a duplicate.
        DatabaseConnector duplicateConnector = Arrays.stream(connectors).filter(c -> ArrayUtils.contains(c, manager.getConnectors(dbConn.getID("")))).findFirst().orElse(null);

        if (duplicateConnector != null) {
            // Don't open a new tab for this session
            String clientConnID = super.getDatabaseConnectionName(duplicateConnector);
            String msg = BattmanApplication.getText(BattManDatabaseManager.class, "MULTI_SESSIONS_NOT_ALLOWED", new String[] { "(%name%)" }, new String[] { clientConnID });
            BattmanApplication.log(Level.WARNING, msg);
            dockingManager.getStatusBar().showMessage(msg, StatusLevel.WARNING, 15000);

            return null;
        }

        // Only one session is kept open at a time. If any connector is already in the window, the
        // user must confirm the switch, and only the selected tab is closed afterwards.
        DatabaseConnector oldConnector = Arrays.stream(connectors).findFirst().orElse(null);

        if (oldConnector != null) {
            if (!askSwitchDatabase(oldConnector, dbConn)) {
                return null;
            }

            // Close the selected session
            window.closeSelectedTab();
        }

        // The connector is created before the connect test. A refused test leaves no tab open.
        DatabaseConnector conn = super.createNewConnector(dbConn, false);
        // Add the data schema
        conn.addSchemaMapping(SYSTEM_SCHEMA, dbConn.getSchemaMapping(SYSTEM_SCHEMA));
        conn.addSchemaMapping(DATA_SCHEMA, dbConn.getSchemaMapping(DATA_SCHEMA));

        if (connect) {
            // Test the connection before creating a tab
            boolean accept = connect(conn, true, forceDisplay, false);

            if (!accept) {
                // Don't open a new tab for this session
                String clientConnID = super.getDatabaseConnectionName(conn);
                String msg = BattmanApplication.getText(BattManDatabaseManager.class, "CLIENT_ERROR_STATUS", new String[] { "(%name%)" }, new String[] { clientConnID });
                BattmanApplication.log(Level.WARNING, msg);
                dockingManager.getStatusBar().showMessage(msg, StatusLevel.WARNING, 15000);

                return null;
            }
        }

        // Tabs are built by DatabaseSetup.createSession for this window.
        DatabaseSessionTabCreator creator = (selectedPane, dbConn2, conn2, tempName, connectionID, alwaysClose) -> {
            // This use just the one dedicated wrapper
            return DatabaseSetup.createSession(window, dbConn2, conn2, tempName, connectionID, alwaysClose, this);
        };

        int timeoutSeconds = dbConn.getMaxWaitSeconds(DEFAULT_WAIT_SECONDS);

        Vector dbConns = new Vector(1);
        dbConns.addElement(dbConn);
        Vector connectors2 = new Vector(1);
        connectors2.addElement(conn);

        ImageIcon icon = ResourceCache.getIcon(String.valueOf(DatabaseManager.class.getResource("/com/lf/commons/resource/data_16.png")));
        // A connection without a positive wait time falls back to a 60 second timeout.
        final BackgroundTask backgroundTask = SessionCreationTask.create(dbConns, connectors2, this, creator, startTaskDialog, icon, window,
                BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"), true, timeoutSeconds > 0 ? timeoutSeconds : 60);
        backgroundTask.addFinishListener(task -> {
            int status = task.getStatus();

            // Follow-up work runs only after a successful session creation (status 2). It runs on
            // its own thread so the finishing task is not held up.
            if (status == 2) {
                new Thread(() -> {
                    try {
                        mainWindow.updateEnabledStates();

                        // Make sure that the dialog is not shown directly after the connection has been established
                        Thread.sleep(3000L);

                        // The first-session analysis dialogs run only when this call actually
                        // connected.
                        if (connect) {
                            String unitName = "CustomDialogPrognosis";
                            Configuration cfg = BattmanApplication.getInstance().getSettings().getConfiguration();
                            PrognosisCustom.analyzeFirstSession(conn, unitName, cfg);

                            String unitName2 = "CustomDialogWaste";
                            WastePreventionCustom.analyzeFirstSession(conn, unitName2, cfg);
                        }

                        // Lock the default passwords of the created sessions
                        DatabaseSetup.lockDefaultPasswordTabs(((SessionCreationTask) backgroundTask.getSource()).getCreatedTabs(), this);
                    } catch (Exception ex) {
                        // Ignored
                    }
                }, "[battman] Password Changer").start();
            }
        });

        dockingManager.startBackgroundTask(backgroundTask, icon, "CreateSessionTaskDialog", null);

        return backgroundTask;
    }

    /**
     * Restores all sessions from a configuration object
     * 
     * @param unitName
     *             the name of the session unit
     * @param cfg
     *             the configuration object
     * @param sessionsKey
     *             the name of the configuration item for this session
     */
    public void restoreSessions(String unitName, Configuration cfg, String sessionsKey) {
        if (unitName == null)
            throw new NullPointerException();

        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
        final DockingManager dockingManager = mainWindow.getDockingManager();

        // Sessions are restored into the first matching session window.
        final BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow) dockingManager.findFirstBestWindow(BattManDatabaseSessionWindow.class);
        String key = unitName + ":" + sessionsKey;

        final Vector finalDBConns = new Vector(1);
        final Vector finalDBConnectors = new Vector(1);
        int timeoutSeconds = 0;
        int size = cfg.getInt(key + ".count", 0);

        // Create several sessions - based on direct connection IDs, not names
        for (int i = 0; i < size; i++) {
            // Session entries are numbered from 0, for example
            // "DatabaseManager:sessions.0.connection".
            String dbConnID = (String) cfg.getObject(key + "." + i + ".connection", String.class, null);

            if (dbConnID != null) {
                DatabaseConnection dbConn = getDatabaseConnection(dbConnID);
                // A session without a stored connected flag counts as connected.
                boolean connected = cfg.getBoolean(key + "." + i + ".connected", true);

                // The connection is added before its connect test, so the two vectors line up
                // index by index only while every test succeeds.
                finalDBConns.addElement(dbConn);

                // All restored sessions share the wait time of the first listed connection.
                if (timeoutSeconds == 0) {
                    // Use the timeout of the first connection
                    timeoutSeconds = dbConn.getMaxWaitSeconds(DEFAULT_WAIT_SECONDS);
                }

                boolean displayForConnect = dbConn.getDisplayBefore(false);
                DatabaseConnector conn = super.createNewConnector(dbConn, false);
                // Add the data schema
                conn.addSchemaMapping(SYSTEM_SCHEMA, dbConn.getSchemaMapping(SYSTEM_SCHEMA));
                conn.addSchemaMapping(DATA_SCHEMA, dbConn.getSchemaMapping(DATA_SCHEMA));

                // A session stored as not connected gets a connector without a connect attempt. It
                // still counts toward the size check below.
                if (connected) {
                    // Test the connection before creating a tab
                    boolean accept = connect(conn, true, displayForConnect, false);

                    if (!accept) {
                        // Don't open a new tab for this session
                        String clientConnID = super.getDatabaseConnectionName(conn);
                        String msg = BattmanApplication.getText(BattManDatabaseManager.class, "CLIENT_ERROR_STATUS", new String[] { "(%name%)" }, new String[] { clientConnID });
                        BattmanApplication.log(Level.WARNING, msg);
                        dockingManager.getStatusBar().showMessage(msg, StatusLevel.WARNING, 15000);

                        continue;
                    }
                }

                finalDBConnectors.addElement(conn);
            }
        }

        // Every stored session adds its connection to finalDBConns, but only connectors that
        // passed the connect test land in finalDBConnectors. A single refused connection therefore
        // cancels the whole restore: three stored sessions with one refusal give sizes 3 and 2,
        // and no session is created at all.
        if (finalDBConns.isEmpty() || finalDBConns.size() != finalDBConnectors.size()) {
            // Creating any session is not allowed
            return;
        }

        DatabaseSessionTabCreator creator = (selectedPane, dbConn, conn, tempName, connectionID, alwaysClose) -> {
            // This use just the one dedicated wrapper
            return DatabaseSetup.createSession(window, dbConn, conn, tempName, connectionID, alwaysClose, this);
        };
        ImageIcon icon = ResourceCache.getIcon(String.valueOf(DatabaseManager.class.getResource("/com/lf/commons/resource/data_16.png")));
        final BackgroundTask backgroundTask = SessionCreationTask.create(finalDBConns, finalDBConnectors, this, creator, false, icon, window,
                BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"), true, timeoutSeconds > 0 ? timeoutSeconds : 60);
        backgroundTask.addFinishListener(task -> {
            int status = task.getStatus();

            // Device windows stored with the session come back on the event dispatch thread, after
            // the sessions exist.
            if (status == 2) {
                // the device windows stored for the restored session come back with it
                SwingUtilities.invokeLater(mainWindow::restoreDeviceWindows);
                // Waits 3 seconds before analysis dialogs and password locking, so they do not
                // appear the moment the connection is established.
                new Thread(() -> {
                    try {
                        mainWindow.updateEnabledStates();

                        // Make sure that the dialog is not shown directly after the connection has been established
                        Thread.sleep(3000L);

                        for (int i = 0, count = finalDBConns.size(); i < count; i++) {
                            DatabaseConnector conn = (DatabaseConnector) finalDBConnectors.elementAt(i);

                            // Connectors restored without a connection get the disconnect balloon.
                            // That balloon is attached to the window's currently selected tab, not
                            // looked up per connector.
                            if (conn.isConnected()) {
                                String unitName2 = "CustomDialogPrognosis";
                                Configuration cfg2 = BattmanApplication.getInstance().getSettings().getConfiguration();
                                PrognosisCustom.analyzeFirstSession(conn, unitName2, cfg2);

                                String unitName3 = "CustomDialogWaste";
                                WastePreventionCustom.analyzeFirstSession(conn, unitName3, cfg2);
                            } else {
                                showDisconnectBalloon(window, (BattManTablePanelSessionTab) ((DatabaseTabbedSession) window.getSelectedTab()).getSelectedTab());
                            }
                        }

                        // Lock the default passwords of the created sessions
                        DatabaseSetup.lockDefaultPasswordTabs(((SessionCreationTask) backgroundTask.getSource()).getCreatedTabs(), this);
                    } catch (Exception ex) {
                        // Ignored
                    }
                }, "[battman] Password Changer").start();
            }
        });

        window.getDockingManager().startBackgroundTask(backgroundTask, icon, "CreateSessionTaskDialog", null);
    }

    /**
     * Initializes a new database connection with default settings
     *
     * @param connection
     *             the connection
     */
    public void initializeConnection(DatabaseConnection connection) {
        Properties params = new Properties();
        String connectorClassName = connection.getConnectorType("");

        // The embedded connection gets its full parameter set, including the cipher transformation
        // and the embedded password.
        if (connectorClassName.equals(DerbyEmbeddedConnector.class.getName())) {
            String embeddedDir = BattmanApplication.getInstance().getDataDirName();
            String pwd = DatabaseSetup.loadEmbeddedPassword();
            params = DerbyEmbeddedConnector.createParams(embeddedDir, ADMIN_USER, pwd, false, CIPHER_TRANSFORMATION, pwd);
        } else if (connectorClassName.equals(MariaDBConnector.class.getName()) || connectorClassName.equals(MySQLConnector.class.getName())) {
            // Client connections get only the standard default server port: 3306 for MariaDB and
            // MySQL, 1521 for Oracle, 5432 for PostgreSQL and 1433 for SQL Server.
            params.setProperty("PARAM_DB_PORT", "3306");
        } else if (connectorClassName.equals(OracleConnector.class.getName())) {
            params.setProperty("PARAM_DB_PORT", "1521");
        } else if (connectorClassName.equals(PostgreSQLConnector.class.getName())) {
            params.setProperty("PARAM_DB_PORT", "5432");
        } else if (connectorClassName.equals(SQLServerConnector.class.getName())) {
            params.setProperty("PARAM_DB_PORT", "1433");
        }

        // An unknown connector type adds no parameters.
        if (!params.isEmpty()) {
            // Copy all the default parameters to the connection cache
            ConfigUtils.copyVariables(ConfigUtils.convertFromProperties(params), connection.getCache());
        }

        // Only set the default schemas if the parameter is not contained yet
        if (connection.getCache().contains("PARAM_DB_SCHEMAS")) {
            // This has already been created before
            return;
        }

        String[] dbsNames = getApplicationSchemas();

        // Each application schema maps to itself, for example BATTMANDATA to BATTMANDATA and
        // BATTMANSYS to BATTMANSYS. An existing PARAM_DB_SCHEMAS is never overwritten.
        if (dbsNames != null && dbsNames.length >= 1) {
            Configuration cfg = new Configuration();

            for (String dbsName : dbsNames) {
                cfg.setObject(dbsName, dbsName);
            }

            connection.getCache().setObject("PARAM_DB_SCHEMAS", cfg);
        }
    }

    /**
     * Starts or stops the keep alive tasks of the given connection, or of all
     * connections if none is given
     */
    public void updateKeepAlive(DatabaseConnection dbConn) {
        // Update only the one connection or all existing ones
        final DatabaseConnection[] connections = (dbConn != null) ? new DatabaseConnection[] { dbConn } : super.getAllDatabaseConnection();

        if (connections == null) {
            return;
        }

        // Without a task scheduler, no keep-alive task is started or cancelled.
        TaskScheduler engine = BattmanApplication.getInstance().getPeriodicTasks();

        if (engine == null) {
            return;
        }

        for (DatabaseConnection conn : connections) {
            String dbConnID = conn.getID(null);

            if (dbConnID == null) {
                // This can never be a valid connection
                continue;
            }

            // A task is kept only while the connection has keep-alive enabled and one of its
            // connectors is connected. Otherwise any scheduled task under the connection ID is
            // cancelled.
            final DatabaseConnector connector = super.getFirstBestConnectedConnector(conn.getID(null));

            // An existing task is never replaced. A changed interval or keep-alive kind applies
            // only after the task has been cancelled and scheduled again.
            if (connector != null && conn.getKeepAlive(false)) {
                // Create a new task only if none is scheduled for this connection
                if (!engine.isScheduled(dbConnID)) {
                    final Runnable code;
                    // Ping or query
                    String description;

                    // Ping is the default kind of keep-alive.
                    if (conn.getKeepAlivePing(true)) {
                        code = KeepAliveTasks.createPing(connector.getParamDatabaseHost(), 1000);
                        description = BattmanApplication.getText(BattManDatabaseManager.class, "DESCRIPTION_PING");
                    } else {
                        // The query ends in "where 1=0", so it returns no rows and only checks the
                        // round trip.
                        String execSql = getSql(BattManDatabaseManager.class, "KEEPALIVE", connector);
                        execSql = connector.replaceTableFQN(execSql, "SYSSCHEMAPROP");
                        code = KeepAliveTasks.createQuery(conn, execSql);
                        description = BattmanApplication.getText(BattManDatabaseManager.class, "DESCRIPTION_QUERY");
                    }

                    // Default is one minute
                    int delaySeconds = conn.getKeepAliveSeconds(60);
                    String taskName = "Keep Alive Task " + conn.getName("");
                    String details = description + " (" + conn.getName("") + ")";
                    // Tasks are keyed by connection ID. This key is the one isScheduled and cancel
                    // look up.
                    engine.schedule(dbConnID, new PeriodicTask(code, details, taskName, delaySeconds, 1, false));
                }
            } else {
                if (engine.isScheduled(dbConnID)) {
                    engine.cancel(dbConnID);
                }
            }
        }
    }

    /**
     * Tries to reconnect to this database with a number of attempts
     *
     * @return true if the reconnect was successful
     *
     * @param connector
     *             the database connector
     * @param timeoutSeconds
     *             the timeout in seconds to repeat reconnect
     * @param retryTimes
     *             the number of reconnect attempts
     */
    private boolean retryConnect(DatabaseConnector connector, int timeoutSeconds, int retryTimes) {
        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
        DockingManager dockingManager = mainWindow.getDockingManager();
        BackgroundTaskManager backgroundTaskManager = dockingManager.getBackgroundTaskManager();
        DatabaseManager manager = connector.getDatabaseManager();

        DatabaseConnection dbConn = manager.getDatabaseConnection(connector);
        String helpID = BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_DATABASE");
        final BackgroundTask backgroundTask = RetryConnectTask.create(null, helpID, dbConn, timeoutSeconds, true, retryTimes, true);
        dockingManager.startBackgroundTask(backgroundTask, backgroundTask.getSource(), "RetryConnectTaskDialog", null);

        // Holds the calling thread, polling every 250 ms, until the retry task has ended.
        while (backgroundTaskManager.isRunning(backgroundTask)) {
            try {
                // Wait for the task to finish
                Thread.sleep(250);
            } catch (Exception ex) {
                // Ignored
            }
        }

        // Status 2 is the only value taken as a successful reconnect.
        boolean success = backgroundTask.getStatus() == 2;

        if (success) {
            String text = BattmanApplication.getText(BattManDatabaseManager.class, "RECONNECT_SUCCESS");
            dockingManager.getStatusBar().showMessage(text, StatusLevel.INFO);
        }

        return success;
    }

    /**
     * Returns the derby log file
     */
    public File getDerbyLogFile() {
        return derbyLogFile;
    }

    public SchemaProps getSchemaProps(DatabaseConnector connector, Connection conn) {
        SchemaProps installedSchemaProps = new SchemaProps();
        // The statement comes from the SQL configuration, or from the annotation on this class
        // with the system schema table filled in.
        String sql = getSql(BattManDatabaseManager.class, "SYSSCHEMAPROP", connector);
        sql = connector.replaceTableFQN(sql, "SYSSCHEMAPROP");
        installedSchemaProps.readProps(conn, sql);

        return installedSchemaProps;
    }

    // Accepts every event from the connection combo.
    public boolean handleEvent(int event, Object... params) {
        return true;
    }

    /**
     * Returns all user data from the database
     *
     * @return the hashtable with all user login/config pairs
     */
    public Hashtable getUserDatasets(DatabaseConnector connector) {
        if (connector == null) {
            return null;
        }

        // Each connector has its own cached user datasets. A null load result is not cached, so
        // the next call loads again.
        if (userDatasetCache.containsKey(connector)) {
            return (Hashtable) userDatasetCache.get(connector);
        } else {
            Hashtable allUsers = UserUtils.loadUserDatasets(connector);

            if (allUsers != null) {
                userDatasetCache.put(connector, allUsers);
            } else {
                userDatasetCache.remove(connector);
            }

            return allUsers;
        }
    }

    /**
     * Returns the access level of the user of the given session
     */
    public String getSessionAccessLevel(DatabaseConnector connector) {
        // Falls back to read-only access when the connector is not connected or when reading the
        // level fails.
        String userAccessLevel = "USER_RO";

        if (connector != null && connector.isConnected()) {
            try {
                // In development edition mode, do not enable auth
                if (BattmanApplication.getInstance().getLicense().isDevelopmentEdition()) {
                    return "ADMIN";
                }

                BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

                // Session data without a JDBC user configuration stands for a local user, who gets
                // ADMIN.
                if (sessionData == null || sessionData.getJdbcConfiguration() == null) {
                    // Local user
                    return "ADMIN";
                }

                userAccessLevel = UserUtils.extractUserAccessLevel(sessionData.getJdbcConfiguration());
            } catch (Exception ex) {
                // Ignore
            }
        }

        return userAccessLevel;
    }

    /**
     * Returns the login of the user of the given session
     */
    public String getSessionUserLogin(DatabaseConnector connector) {
        String userLogin = null;

        // A null connector or a failed read yields null.
        try {
            BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

            if (sessionData != null && sessionData.getJdbcConfiguration() != null) {
                userLogin = UserUtils.extractUserLogin(sessionData.getJdbcConfiguration());
            } else {
                // Local user
                userLogin = connector.getDatabaseUserName();
            }
        } catch (Exception ex) {
            // Ignored
        }

        return userLogin;
    }

    public ReleaseStrategy getReleaseStrategy(DatabaseConnector connector) {
        return new DefaultReleaseStrategy(5);
    }

    /**
     * Asks for switching databases to ensure that only one database can be open at the same time
     *
     * @param dbconn
     *        the new database connection to be applied afterwards
     *
     * @return true if the switch could be performed
     */
    private boolean askSwitchDatabase(DatabaseConnector oldConnector, DatabaseConnection dbconn) {
        ChoiceDialog dialog = ChoiceDialog.createAskingDialog(DialogUtils.getActiveWindow(BattmanApplication.getInstance().getMainWindow()));
        String message = BattmanApplication.getText(BattManDatabaseManager.class, "SWITCH_MSG");
        message = StringUtils.replace(message, "(%old%)", super.getDatabaseConnectionName(oldConnector));
        message = StringUtils.replace(message, "(%new%)", dbconn.getName("?"));

        dialog.setTitle(BattmanApplication.getText(BattManDatabaseManager.class, "SWITCH_DIALOG_TITLE"));
        dialog.setMessageText(message);
        // 27 is the Escape key code, so Escape closes the dialog.
        dialog.allowEscapeOnKeyStroke(27);
        BattmanApplication.getInstance().attachMenu((JDialog) dialog);
        dialog.addButton(StringUtils.replace(BattmanApplication.getText(BattManDatabaseManager.class, "SWITCH_BUTTON"), "(%new%)", dbconn.getName("?"))).setName("SWITCH_BUTTON");
        dialog.addButton(2).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);
        dialog.setSize(520, 250);

        String dialogName = "ErrorDialog";
        BattmanApplication.registerUnit(dialogName, dialog);
        // Buttons are numbered in the order added, so 0 is the switch button and any other result
        // keeps the current database.
        int button = dialog.execute();
        BattmanApplication.removeUnit(dialogName);

        // The switch button is the first one
        return button == 0;
    }

    public boolean isChangelogEnabled(DatabaseConnector connector) {
        BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

        if (sessionData == null || !connector.isChangeLogFeatureSupported()) {
            return false;
        }

        return ChangelogSettings.isInsertEnabled(sessionData.getChangelogConfig(), null, false);
    }

    public boolean logInsert(DatabaseConnector connector, String entityType, JDBCConfiguration dbConfig, Integer changedLIDID) {
        BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

        // Returns true when nothing needs logging, so the caller does not treat a skipped entry as
        // a failure.
        if (sessionData == null || !connector.isChangeLogFeatureSupported()) {
            // If no session was found, changelog is disabled, just ignore
            return true;
        }

        boolean enabled = ChangelogSettings.isInsertEnabled(sessionData.getChangelogConfig(), null, false);

        if (!enabled) {
            return true;
        }

        return ChangelogUtils.logINSERT(connector, entityType, dbConfig, changedLIDID, "CH");
    }

    public boolean logUpdate(DatabaseConnector connector, String entityType, JDBCConfiguration dbConfig, JDBCConfiguration dbConfigOriginal, Integer changedLIDID) {
        BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

        if (sessionData == null || !connector.isChangeLogFeatureSupported()) {
            // If no session was found, changelog is disabled, just ignore
            return true;
        }

        boolean enabled = ChangelogSettings.isUpdateEnabled(sessionData.getChangelogConfig(), null, false);

        if (!enabled) {
            return true;
        }

        return ChangelogUtils.logUPDATE(connector, entityType, dbConfig, dbConfigOriginal, changedLIDID, "CH");
    }

    public boolean logDelete(DatabaseConnector connector, String entityType, JDBCConfiguration dbConfigOriginal, Integer changedLIDID) {
        BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();

        if (sessionData == null || !connector.isChangeLogFeatureSupported()) {
            // If no session was found, changelog is disabled, just ignore
            return true;
        }

        boolean enabled = ChangelogSettings.isDeleteEnabled(sessionData.getChangelogConfig(), null, false);

        if (!enabled) {
            return true;
        }

        return ChangelogUtils.logDELETE(connector, entityType, dbConfigOriginal, changedLIDID, "CH");
    }

    /**
     * Returns the update script for the specified database
     *
     * @param databaseName
     *             the name of the database
     */
    public DatabaseUpdate loadUpdateScript(String databaseName) {
        if (updateScriptCache.containsKey(databaseName)) {
            return (DatabaseUpdate) updateScriptCache.get(databaseName);
        }

        try {
            // Try to load this script
            VFSFileSystemManager vfsManager = Commons.getFileSystemManager();
            // Build the config file name
            databaseName = databaseName.replaceAll("([ ])", "_").toLowerCase();
            // Spaces become underscores and the name is lowercased, so "PostgreSQL" loads
            // "postgresql.xml".
            String propFile = databaseName + ".xml";
            InputStream is = vfsManager.resolveFile(ResourceLocator.class.getResource(propFile).toString()).getContent().getInputStream();

            DatabaseUpdate dbUpdate = new DatabaseUpdate();
            dbUpdate.read(is);
            is.close();

            updateScriptCache.put(databaseName, dbUpdate);
            return dbUpdate;
        } catch (Exception ex) {
            BattmanApplication.logException(ex);
            // A missing resource or a read error surfaces as IllegalArgumentException.
            throw new IllegalArgumentException("Update script does not exist for the database " + databaseName);
        }
    }

    /**
     * Returns the SQL configuration for the specified database
     *
     * @param databaseName
     *             the name of the database
     */
    public SQLConfiguration loadSqlConfig(String databaseName) {
        if (sqlConfigCache.containsKey(databaseName)) {
            return (SQLConfiguration) sqlConfigCache.get(databaseName);
        }

        try {
            // Try to load this SQL configuration
            VFSFileSystemManager vfsManager = Commons.getFileSystemManager();
            // Build the config file name
            databaseName = databaseName.replaceAll("([ ])", "_").toLowerCase();
            // For example "PostgreSQL" loads "sql_postgresql.conf".
            String propFile = "sql_" + databaseName + ".conf";
            InputStream is = vfsManager.resolveFile(ResourceLocator.class.getResource(propFile).toString()).getContent().getInputStream();

            SQLConfiguration sqlConf = new SQLConfiguration();
            sqlConf.read(is);
            is.close();

            // Now create the merged configuration allowing overriding or extending the SQL configuration
            SQLConfiguration defaultSqlConf = (SQLConfiguration) sqlConfigCache.get(databaseType.name);
            // Default statements are copied first, so product-specific entries with the same key
            // replace them.
            SQLConfiguration mergedSqlConf = new SQLConfiguration();
            // First copy the default statements
            ConfigUtils.copyVariables(defaultSqlConf, mergedSqlConf);
            // Then apply the database-specific statements
            ConfigUtils.copyVariables(sqlConf, mergedSqlConf);

            sqlConfigCache.put(databaseName, mergedSqlConf);
            return mergedSqlConf;
        } catch (Exception ex) {
            BattmanApplication.logException(ex);
            throw new IllegalArgumentException("Customized SQL statements do not exist for the database " + databaseName);
        }
    }

    /**
     * Returns the SQL statement for the given class and key, or the compound key
     * if none was found
     */
    public String getSql(Class clazz, String key, DatabaseConnector connector) {
        // A class outside the application package is reported but still served.
        if (!clazz.getName().startsWith("com.lf.battman")) {
            BattmanApplication.reportException(new IllegalArgumentException("Wrong package (e.g. Commons)"));
        }

        String sql = null;
        String compoundKey = null;

        try {
            // Get the SQL statement by key
            compoundKey = clazz.getName() + ':' + key;
            // Statements are keyed as "<class name>:<key>". Any failure while loading the
            // configuration falls through to the annotation lookup.
            SQLConfiguration sqlConf = loadSqlConfig(connector.getDatabaseProductName());

            if (sqlConf != null) {
                sql = (String) sqlConf.getObject(compoundKey, String.class);
            }
        } catch (Exception ex) {
            // Do not throw any exception
        }

        // The annotation is the fallback. When it also has no entry, the compound key is returned,
        // so this method never returns null.
        if (sql == null) {
            // Attempt to fall back to the annotation-based statement
            sql = DBUtils.getSQLStatementFromAnnotation(clazz, key);
        }

        // Just return the compound key that was not translated
        return sql != null ? sql : compoundKey;
    }

    /**
     * Returns the SQL statement or the translated key, optionally replacing all
     * parameters
     *
     * @param clazz
     *             the class
     * @param key
     *             the key
     * @param connector
     *             the connector
     * @param replaceParams
     *             true to replace query parameters
     */
    public String getSqlWithParams(Class clazz, String key, DatabaseConnector connector, boolean replaceParams) {
        String sql = getSql(clazz, key, connector);

        if (replaceParams && sql != null && connector != null) {
            sql = connector.replaceParams(sql);
        }

        return sql;
    }

    // Only session windows whose selected tab uses this connector are handled. A connector without
    // a default connection is ignored.
    public void connectionLost(DatabaseConnector connector) {
        BattmanApplication app = BattmanApplication.getInstance();
        MainWindow mainWindow = app.getMainWindow();

        // Handle every session window which uses this connector
        Arrays.stream(app.getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class)).forEach(w -> {
            BattManTablePanelSessionTab lsession = (BattManTablePanelSessionTab) ((DatabaseTabbedSession) ((BattManDatabaseSessionWindow) w).getSelectedTab()).getSelectedTab();

            if (connector != lsession.getConnector() || connector.getDefaultConnection() == null) {
                return;
            }

            DatabaseConnection dbConn = super.getDatabaseConnection(connector);
            String name = (dbConn != null) ? dbConn.getName("") : "";
            String msg = "Disconnecting database session " + name;
            Commons.log(Level.CONFIG, msg);

            // Disconnect the session
            GuiAction disconnectAction = mainWindow.getActionManager().getAction("DB Disconnect");

            if (disconnectAction != null) {
                disconnectAction.perform();
            }

            // Without auto-reconnect, the session stays disconnected and only the disconnect
            // balloon is shown.
            if (dbConn != null && dbConn.getAutoReconnect(false)) {
                msg = "Trying to reconnect to database " + name;
                Commons.log(Level.CONFIG, msg);

                // With max wait set, the reconnect waits for the server through retryConnect.
                // Otherwise a single reconnect is attempted.
                if (dbConn.getMaxWait(false)) {
                    // Try to reconnect for x times, before failing
                    if (retryConnect(connector, dbConn.getMaxWaitSeconds(DEFAULT_WAIT_SECONDS), RETRY_COUNT)) {
                        // Connect the session again
                        GuiAction connectAction = mainWindow.getActionManager().getAction("DB Connect");

                        if (connectAction != null) {
                            connectAction.perform();
                        }

                        // If the session could be reconnected, just return quietly
                        if (showReconnectBalloon(w, lsession))
                            return;
                    }
                } else {
                    // Just reconnect once
                    GuiAction connectAction = mainWindow.getActionManager().getAction("DB Connect");

                    if (connectAction != null) {
                        connectAction.perform();
                    }

                    // The return leaves only this window's handling. The balloon reports success
                    // only if the session is connected again.
                    if (showReconnectBalloon(w, lsession))
                        return;
                }

            }

            // Reached whenever the session is not back, including after a failed reconnect.
            showDisconnectBalloon(w, lsession);
        });
    }

    /**
     * Shows a balloon if the autoreconnect was successful
     *
     * @param w
     *             the session window
     * @param lsession
     *             the session itself to determine the connection state
     *
     * @return true if the connection has been reestablished
     */
    private boolean showReconnectBalloon(DockingWindow w, BattManTablePanelSessionTab lsession) {
        // While a reconnect balloon is still showing, no second one is opened. Only the connection
        // state is reported.
        if (reconnectBalloon != null) {
            return lsession.getConnector() != null && lsession.getConnector().isConnected();
        }

        if (lsession.getConnector() != null && lsession.getConnector().isConnected()) {
            MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
            String text = BattmanApplication.getText(BattManDatabaseManager.class, "BALLOON_AUTO_RECONNECT");
            JToggleButton button = w.getDockingManager().getButton(w);

            // The close callback clears the field, so the next reconnect can show a new balloon.
            reconnectBalloon = BalloonTips.show("BALLOON_AUTO_RECONNECT", button != null ? button : mainWindow.getDockingManager().getStatusBar(), text, 0, false, null, tip -> reconnectBalloon = null, null);

            return true;
        }

        return false;
    }

    /**
     * Shows balloons for the disconnected session and its reconnect link
     *
     * @param w
     *             the session window
     * @param lsession
     *             the session itself to determine the connection state
     */
    private void showDisconnectBalloon(DockingWindow w, BattManTablePanelSessionTab lsession) {
        // Only one disconnect balloon is shown at a time.
        if (disconnectBalloon != null)
            return;

        MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
        String text = BattmanApplication.getText(BattManDatabaseManager.class, "BALLOON_AUTO_DISCONNECT");

        LinkButton linkButton = LinkButton.create(BattmanApplication.getText(BattManDatabaseManager.class, "LINK_RECONNECT"));
        // The link closes the balloon and triggers the connect action.
        linkButton.addActionListener(e -> {
            disconnectBalloon.closeBalloon();
            disconnectBalloon = null;

            GuiAction connectAction = mainWindow.getActionManager().getAction("DB Connect");

            if (connectAction != null) {
                connectAction.perform();
            }
        });

        // Predicate on the connection state of the session
        JToggleButton button = w.getDockingManager().getButton(w);
        // The predicate tests whether the session's connector is connected again.
        Predicate predicate = (Predicate<BalloonTip>) tip -> lsession.getConnector() != null && lsession.getConnector().isConnected();

        disconnectBalloon = BalloonTips.show("BALLOON_AUTO_DISCONNECT", button != null ? button : mainWindow.getDockingManager().getStatusBar(), text, Integer.MAX_VALUE, false, predicate, tip -> disconnectBalloon = null,
                linkButton);
    }
}
