/*
 * Static helpers that prepare and open the BattMan database side. createAllConnections and
 * createEmbeddedConnections build DatabaseConnection entries from one shared set of default VAR_
 * settings plus per-connector parameters. createSession turns a connector into a tabbed session
 * with five table tabs and registers its objects in BattmanApplication under keys built from the
 * connection ID. The dialog methods show error and schema-version warnings, and share one unit key
 * that is registered while each modal dialog runs; the only other static state is the tab
 * listener, which is created on the first createSession call.
 */
package com.lf.battman.core;

import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.db.BattManTablePanelSessionTab;
import com.lf.battman.docking.db.BatteryTab;
import com.lf.battman.docking.db.LocationTab;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.battman.docking.db.OrganizationTab;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.battman.resource.ResourceLocator;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.vfslib.net.VFSUtils;
import com.lf.commons.crypto.KeyUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;
import com.lf.commons.db.sqlserver.SQLServerConnector;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.ConnectionStateChangeListener;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.table.TableComponent;
import com.lf.commons.table.TableUtils;
import com.lf.commons.util.ArrayUtils;

import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DatabaseSetup {

   /**
    * These entries are the texts that the getText(DatabaseSetup.class, key) calls further down
    * look up, so every key used in those calls must appear here with the same spelling.
    */
   @Translations(entries={
      @I18nEntryAnnotation(key="EMBEDDED_NAME", text="Embedded Database"),
      @I18nEntryAnnotation(key="UPDATE_DIALOG_TITLE", text="Database Update Dialog"),
      @I18nEntryAnnotation(key="UPDATE_MSG_APP_NEWER", text=
         "<html>Warning: The program version is not compatible with the used database!"+
         "<br>&nbsp;" +
         "<br>Since you do not have the required administrative permissions" +
         "<br>please ask your administrator to update the database for you." +
         "<br>&nbsp;" +
         "<br>Note: It is recommended to exit this application now.</html>"),
      @I18nEntryAnnotation(key="UPDATE_MSG_SCHEMA_NEWER", text=
         "<html>Warning: The program version is not compatible with the used database!" +
         "<br>&nbsp;" +
         "<br>Please update the program to an appropriate software version." +
         "<br>&nbsp;" +
         "<br>Note: It is recommended to exit this application now.</html>"),
      @I18nEntryAnnotation(key="UPDATE_BUTTON_EXIT", text="Exit"),
      @I18nEntryAnnotation(key="UPDATE_BUTTON_CONTINUE", text="Continue"),
      @I18nEntryAnnotation(key="UPDATE_BUTTON_CONTINUE_UPDATE_NOW", text="Update Database Now"),
      @I18nEntryAnnotation(key="UPDATE_MSG_ADMIN_INITIAL", text=
         "<html>The database schema does not exist and will be created now." +
         "<br>&nbsp;" +
         "<br>Shall the database be configured for the first use now?</html>"),
      @I18nEntryAnnotation(key="UPDATE_MSG_ADMIN_APP_NEWER", text=
         "<html>The program version is not compatible with the used database!" +
         "<br>The software version is newer than the version found in the database." +
         "<br>&nbsp;" +
         "<br>Note: Once the database has been updated, older software versions will not work!</html>"),
      @I18nEntryAnnotation(key="UPDATE_MSG_ADMIN_SCHEMA_NEWER", text=
         "<html>Warning: The program version is not compatible with the used database!" +
         "<br>Please update the program to an appropriate software version first." +
         "<br>&nbsp;" +
         "<br>Note: It is very likely that this older software version will not work!</html>")
   })
   public DatabaseSetup() throws InstantiationException {
      // Outside a Beans design-time environment every call fails with InstantiationException, so
      // the class is meant to be used only through its static methods.
      if ( !Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
   }

   /**
    * Returns seven connections in a fixed order: six server entries (two MariaDB, then SQL Server,
    * MySQL, Oracle and PostgreSQL), with the embedded Derby entry last. Each entry gets the shared
    * defaults from cfg copied into its own parameter configuration, then its display name and
    * connector class, and a new ID requested from dbmgr.
    */
   protected static DatabaseConnection[] createAllConnections(BattManDatabaseManager dbmgr) {
      BattmanApplication app=BattmanApplication.getInstance();
      DatabaseConnection[] all=new DatabaseConnection[0];
      DatabaseConnection dbconn;
      Configuration cfg, dbcfg;
      Properties props;

      // Shared VAR_ defaults copied into every entry below, for example a 300 second maximum wait
      // that is switched off and a 60 second keep-alive that is also off.
      cfg=new Configuration();
      cfg.setBoolean("VAR_READONLY", false);
      cfg.setBoolean("VAR_EXPERT_MAX_WAIT", false);
      cfg.setInt(    "VAR_EXPERT_MAX_WAIT_SECONDS", 300);
      cfg.setBoolean("VAR_EXPERT_AUTO_RECONNECT", true);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
      cfg.setInt(    "VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
      cfg.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);

      // build a map between the standard schema and the batman schema name
      Configuration cfgBatmanSchemas=new Configuration(), cfgOracleSchemas;
      // Both schema maps below use this same key list, so each application schema maps to one
      // target schema name per connector family.
      String[] battmanSchemas=dbmgr.getApplicationSchemas();

      for (String schema:battmanSchemas) cfgBatmanSchemas.setObject(schema, "BATTMAN");

      // build a map between the standard schema and the oracle schema name
      cfgOracleSchemas=new Configuration();
      for (String schema:battmanSchemas) cfgOracleSchemas.setObject(schema, "C##BATTMAN");

      // MariaDB configuration for the development host
      props=MariaDBConnector.createParams("devhost.example", 3306, "BATTMAN", "characterEncoding=utf8&useOldAliasMetadataBehavior=true", "battman", "<password>");
      // Each server entry marks its user password to be saved; the Derby entry further down does
      // not set this property.
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgBatmanSchemas);
      // The shared defaults are copied in before the name and connector type are set, so those two
      // values belong to this entry alone.
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "MariaDB devhost Test");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", MariaDBConnector.class.getName());
      // A new ID is requested from dbmgr for each entry; registerSession later builds its session
      // keys from this ID.
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      // The result of append is assigned back to all, so the order of these blocks is the order of
      // the returned array.
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      // MariaDB configuration for localhost (with Docker container)
      props=MariaDBConnector.createParams("localhost", 3306, "BATTMAN", "characterEncoding=utf8&useOldAliasMetadataBehavior=true", "battman", "<password>");
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgBatmanSchemas);
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "Docker MariaDB");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", MariaDBConnector.class.getName());
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      // SQL Server configuration for localhost (with Docker container)
      props=SQLServerConnector.createParams("localhost", 1433, "BATTMAN", "encrypt=false", "battman", "<password>");
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgBatmanSchemas);
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "Docker Microsoft SQL Server");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", SQLServerConnector.class.getName());
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      // MySQL configuration for localhost (with Docker container)
      props=MySQLConnector.createParams("localhost", 3306, "BATTMAN", "characterEncoding=utf8&useOldAliasMetadataBehavior=true", "battman", "<password>");
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgBatmanSchemas);
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "Docker MySQL");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", MySQLConnector.class.getName());
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      // Oracle (docker)
      props=OracleConnector.createParams("localhost", 1521, "C##BATTMAN", "", "", "XE", "C##BATTMAN", "<password>", "", false);
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgOracleSchemas);
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "Docker Oracle");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", OracleConnector.class.getName());
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      // PostgreSQL (docker)
      props=PostgreSQLConnector.createParams("localhost", 5432, "postgres", "", "battman", "<password>");
      props.setProperty("PARAM_DB_SAVE_USER_PWD", "true");
      dbcfg=ConfigUtils.convertFromProperties(props);
      dbcfg.setObject("PARAM_DB_SCHEMAS", cfgBatmanSchemas);
      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", "Docker PostgreSQL");
      dbcfg.setObject("VAR_CONNECTOR_TYPE", PostgreSQLConnector.class.getName());
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);
      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);


      // the embedded database does not reconnect automatically
      cfg.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);

      // Derby embedded
      String dataDir=app.getDataDirName();
      // The same loaded value is passed twice to createParams below, as the user password and as
      // the last argument; when loading fails it is null in both places.
      String randomPass=loadEmbeddedPassword();

      dbcfg=ConfigUtils.convertFromProperties(
            DerbyEmbeddedConnector.createParams(dataDir, "lfadmin", randomPass, false, "DES/CBC/NoPadding", randomPass));

      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", BattmanApplication.getText(DatabaseSetup.class, "EMBEDDED_NAME"));
      dbcfg.setObject("VAR_CONNECTOR_TYPE", DerbyEmbeddedConnector.class.getName());
      // Set after copyVariables so the shared false default cannot overwrite it, which marks the
      // embedded entry as read-only.
      dbcfg.setBoolean("VAR_READONLY", true);
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);

      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);
      
      return all;
   }

   /**
    * Builds only the embedded Derby entry, with the same parameters as the last entry of
    * createAllConnections, and returns it as a one-element array. Auto-reconnect is off in cfg
    * from the start here, instead of being switched off partway through.
    */
   public static DatabaseConnection[] createEmbeddedConnections(BattManDatabaseManager dbmgr) {
      BattmanApplication app=BattmanApplication.getInstance();
      DatabaseConnection[] all=new DatabaseConnection[0];
      DatabaseConnection dbconn;
      Configuration cfg, dbcfg;

      cfg=new Configuration();
      cfg.setBoolean("VAR_READONLY", false);
      cfg.setBoolean("VAR_EXPERT_MAX_WAIT", false);
      cfg.setInt(    "VAR_EXPERT_MAX_WAIT_SECONDS", 300);
      cfg.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
      cfg.setInt(    "VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
      cfg.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
      cfg.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);

      // Derby embedded
      String dataDir=app.getDataDirName();
      String randomPass=loadEmbeddedPassword();

      dbcfg=ConfigUtils.convertFromProperties(
            DerbyEmbeddedConnector.createParams(dataDir, "lfadmin", randomPass, false, "DES/CBC/NoPadding", randomPass));

      ConfigUtils.copyVariables(cfg, dbcfg);
      dbcfg.setObject("VAR_CONNECTION_NAME", BattmanApplication.getText(DatabaseSetup.class, "EMBEDDED_NAME"));
      dbcfg.setObject("VAR_CONNECTOR_TYPE", DerbyEmbeddedConnector.class.getName());
      dbcfg.setBoolean("VAR_READONLY", true);
      dbconn=new DatabaseConnection(dbmgr.getUniqueDatabaseConnectionID(), dbcfg, dbmgr);

      all=(DatabaseConnection[])ArrayUtils.append(all, dbconn);

      return all;
   }

   /**
    * Unit name under which each of the three dialogs in this class is registered while its modal
    * execute runs; it is removed right after execute returns.
    */
   protected final static String IDM_DBSI_ERROR="ErrorDialog";

   /**
    * Show an error dialog with the given title and message.
    * 
    * @param title the dialog title
    * @param message the message text
    * @param closebutton label of an additional button; if null, only a close button is shown
    * @return the result of the dialog
    */
   public static int showErrorDialog(String title, String message, String closebutton) {
      int result;

      ChoiceDialog dlg=ChoiceDialog.createErrorDialog(DialogUtils.getActiveWindow(BattmanApplication.getInstance().getMainWindow()));
      dlg.setTitle(title);
      dlg.setMessageText(message);
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu((JDialog)dlg);

      // With a label, the dialog shows that button plus the one created from id 2, and index 1,
      // the second button, becomes the default. Without a label it shows a single button created
      // from id 11, with index 0 as the default.
      if (closebutton!=null) {
         dlg.addButton(closebutton).setName(closebutton);
         dlg.addButton(2).setName("BUTTON_CANCEL");
         dlg.setDefaultButton(1);
      } else {
         dlg.addButton(11).setName("BUTTON_CLOSE");
         dlg.setDefaultButton(0);
      }

      dlg.setSize(500, 220);

      // The unit is registered just before execute and removed just after it, so it is present for
      // the time the dialog is shown.
      BattmanApplication.registerUnit(IDM_DBSI_ERROR, dlg);
      result=dlg.execute();
      BattmanApplication.removeUnit(IDM_DBSI_ERROR);

      return result;
   }

   /**
    * Static, so it is created on the first createSession call for the window passed then and
    * reused afterwards; later calls that pass another window add no listener to it.
    */
   private static TabListener listener=null;
   /**
    * Builds a session over dbc with five tabs in fixed order: My Batteries, Batteries,
    * Organizations, Locations and Measurements. The first tab is selected again after all tabs are
    * added, the session objects are registered under the connection ID, and table initialization
    * is queued on the Swing event thread. The session's change listener is switched on last, after
    * everything else is in place.
    */
   protected static DatabaseTabbedSession createSession(BattManDatabaseSessionWindow tdbsw, DatabaseConnection dbconn, DatabaseConnector dbc, String user, String pass, boolean rw, ConnectionStateChangeListener csc) {
      TableComponent[] panels=new TableComponent[0];
      DatabaseTabbedSession tdbs;
      BattManTablePanelSessionTab t;

      BattmanApplication.log2(Level.CONFIG, ArrayUtils.getLogPrefix(false)+": dbconn="+dbconn.getName("?")+", connector="+dbc.getClass().getName());

      // create the tabbed session
      tdbs=new DatabaseTabbedSession(dbc, user, pass, rw);
      // A null csc is allowed and only means that no connection-state listener is attached.
      if (csc!=null) tdbs.addConnectionStateChangeListener(csc);

      tdbs.setTabbedWindow(tdbsw);

      // add Tab "My Batteries"
      t=new MyBatteryTab(dbc);
      // Only the ID of this first tab is kept; it is reselected at the end so that adding the
      // other tabs does not leave a later tab selected.
      String selectedTabId=tdbs.addTab(t);
      panels=(TableComponent[])ArrayUtils.append(panels, t.getTablePanel().getTableComponent());

      // add Tab "Batteries"
      t=new BatteryTab(dbc);
      tdbs.addTab(t);
      panels=(TableComponent[])ArrayUtils.append(panels, t.getTablePanel().getTableComponent());

      // add Tab "Organizations"
      t=new OrganizationTab(dbc);
      tdbs.addTab(t);
      panels=(TableComponent[])ArrayUtils.append(panels, t.getTablePanel().getTableComponent());

      // add Tab "Locations"
      t=new LocationTab(dbc);
      tdbs.addTab(t);
      panels=(TableComponent[])ArrayUtils.append(panels, t.getTablePanel().getTableComponent());

      // add Tab "Measurements"
      t=new MeasurementTab(dbc);
      tdbs.addTab(t);
      panels=(TableComponent[])ArrayUtils.append(panels, t.getTablePanel().getTableComponent());
      
      tdbs.setSelectedTab(selectedTabId);

      // Registration runs before the queued table initialization, because invokeLater defers that
      // work until the event thread picks it up.
      registerSession(tdbs, dbconn);

      // panels is reassigned above, so it is copied into a final local that the lambda is allowed
      // to capture.
      final TableComponent[] fpanels=panels;
      SwingUtilities.invokeLater(()-> {
         TableUtils.initialize(fpanels);
      });

      // register a listener for dock tab changes
      if (listener==null) {
         listener=new DatabaseSessionTabListener(tdbsw);
         tdbsw.addTabListener(listener);
      }

      // activate the change listener of the session
      tdbs.activateChangeListener(true);

      return tdbs;
   }

   /**
    * Registers session objects in BattManApplication using the connection ID.
    * @param s the session
    * @param dbconn the connection whose ID is used in the keys
    */
   protected static void registerSession(DatabaseTabbedSession s, DatabaseConnection dbconn) {
      BattmanApplication.log2(Level.CONFIG, ArrayUtils.getLogPrefix(false)+": dbconn="+dbconn.getID("?")+", session="+s+" -> TabbedSession."+dbconn.getID("?")+", edt="+SwingUtilities.isEventDispatchThread());

      // register frames in the BattmanApplication
      BattmanApplication.storeSessionObject("SessionTabMeasurement."+dbconn.getID("?"), (MeasurementTab)s.findTab(MeasurementTab.class));
      // Each key is a tab-name prefix plus the connection ID, so for example ID 3 gives
      // SessionTabOrganization.3. Each findTab result is cast to the class it was looked up by.
      BattmanApplication.storeSessionObject("SessionTabOrganization."+dbconn.getID("?"), (OrganizationTab)s.findTab(OrganizationTab.class));
      BattmanApplication.storeSessionObject("SessionTabBattery."+dbconn.getID("?"), (BatteryTab)s.findTab(BatteryTab.class));
      BattmanApplication.storeSessionObject("SessionTabMyBattery."+dbconn.getID("?"), (MyBatteryTab)s.findTab(MyBatteryTab.class));
      BattmanApplication.storeSessionObject("SessionTabLocation."+dbconn.getID("?"), (LocationTab)s.findTab(LocationTab.class));
      // The session itself is stored under TabbedSession plus the ID, the same key that appears in
      // the log line above.
      BattmanApplication.storeSessionObject("TabbedSession."+dbconn.getID("?"), s);
   }

   /**
    * Reads a key of the application's key size from the resource named by the admin-random
    * property, resolved through the VFS manager. Any exception is logged and null is returned, and
    * callers pass that result on to DerbyEmbeddedConnector.createParams.
    */
   protected static String loadEmbeddedPassword() {
      BattmanApplication app=BattmanApplication.getInstance();

      try {
         return KeyUtils.readKey(VFSUtils.getManager().resolveFile(ResourceLocator.class.getResource(app.getAdminRandomProperty()).toString()), app.getKeySize());
      } catch(Exception e) {
         BattmanApplication.logException(e);
         return null;
      }
   }

   /**
    * Example: with version 1.2.34 and prefix P, the first regex gives 1.2.X and removing the dots
    * gives 12X, so the result is P12X. A version that ends without digits keeps its last part
    * unchanged.
    */
   protected static String buildVersionedId(String prefix) {
      BattmanApplication app=BattmanApplication.getInstance();

      // trailing digits of the version are replaced by "X", dots are removed
      return prefix+app.getDeployInfo().getVersion().replaceFirst("([0-9]+$)", "X").replaceAll("([\\.])", "");
   }

   /**
    * Only the first BattManDatabaseSessionWindow found is checked. Returns null when no such
    * window exists or it has no selected session; otherwise returns the connector of that
    * session's selected tab, which must be a BattManTablePanelSessionTab for the cast to succeed.
    */
   public static DatabaseConnector getSelectedConnector() {
      DockingWindow[] w;

      w=BattmanApplication.getInstance().getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);

      if (w.length>=1) {
         DatabaseTabbedSession tts;

         if ((tts=(DatabaseTabbedSession)((BattManDatabaseSessionWindow)w[0]).getSelectedTab())!=null) {
            return ((BattManTablePanelSessionTab)tts.getSelectedTab()).getConnector();
         }
      }

      return null;
   }

   /**
    * Returns true only when execute yields 0, the index of the Exit button, which is added first
    * and made the default.
    */
   public static boolean showVersionWarning(String oldVersion, String newVersion) {
      int o, n;
      o=-1;
      n=-1;
      // Versions that cannot be parsed stay at -1. Example: old 5 and new 6 select APP_NEWER,
      // while old 6 and new 5, equal versions, or two unparsable versions select SCHEMA_NEWER.
      try { o=Integer.parseInt(oldVersion); } catch(Exception e) { ; }
      try { n=Integer.parseInt(newVersion); } catch(Exception e) { ; }

      String key, msg;
      if (n>o) { key="UPDATE_MSG_APP_NEWER"; } else { key="UPDATE_MSG_SCHEMA_NEWER"; }
      msg=BattmanApplication.getText(DatabaseSetup.class, key);

      ChoiceDialog dlg=ChoiceDialog.createWarningDialog(DialogUtils.getActiveWindow(BattmanApplication.getInstance().getMainWindow()));
      dlg.setTitle(BattmanApplication.getText(DatabaseSetup.class, "UPDATE_DIALOG_TITLE"));
      dlg.setMessageText(msg);
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu((JDialog)dlg);

      // add exit button, make it the default
      JButton b=dlg.addButton(BattmanApplication.getText(DatabaseSetup.class, "UPDATE_BUTTON_EXIT"));
      b.setIcon(ResourceCache.getIcon(String.valueOf(DatabaseManager.class.getResource("/com/lf/battman/resource/exit_16.png"))));
      b.setName("UPDATE_BUTTON_EXIT");
      b=dlg.addButton(BattmanApplication.getText(DatabaseSetup.class, "UPDATE_BUTTON_CONTINUE"));
      b.setName("UPDATE_BUTTON_CONTINUE");
      dlg.setDefaultButton(0);

      dlg.setSize(520, 250);

      BattmanApplication.registerUnit(IDM_DBSI_ERROR, dlg);
      int result=dlg.execute();
      BattmanApplication.removeUnit(IDM_DBSI_ERROR);

      return (result==0);
   }

   /**
    * Returns the raw execute result. The initial-install check on the string 0 comes before the
    * version comparison, so old 0 and new 3 give the initial message even though n is greater than
    * o. Otherwise old 2 and new 3 give APP_NEWER with the Update Database Now label, and any other
    * pair gives SCHEMA_NEWER with the plain Continue label.
    */
   public static int showAdminUpdateDialog(String oldVersion, String newVersion) {
      int o, n;
      o=-1;
      n=-1;
      try { o=Integer.parseInt(oldVersion); } catch(Exception e) { ; }
      try { n=Integer.parseInt(newVersion); } catch(Exception e) { ; }

      boolean initialInstall=oldVersion.equals("0");
      String key="UPDATE_BUTTON_CONTINUE", msg;
      if (initialInstall) {
         msg=BattmanApplication.getText(DatabaseSetup.class, "UPDATE_MSG_ADMIN_INITIAL");
      } else if (n>o) {
         msg=BattmanApplication.getText(DatabaseSetup.class, "UPDATE_MSG_ADMIN_APP_NEWER");
         key="UPDATE_BUTTON_CONTINUE_UPDATE_NOW";
      } else {
         msg=BattmanApplication.getText(DatabaseSetup.class, "UPDATE_MSG_ADMIN_SCHEMA_NEWER");
      }

      ChoiceDialog dlg=ChoiceDialog.createWarningDialog(DialogUtils.getActiveWindow(BattmanApplication.getInstance().getMainWindow()));
      dlg.setTitle(BattmanApplication.getText(DatabaseSetup.class, "UPDATE_DIALOG_TITLE"));
      dlg.setMessageText(msg);
      dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      BattmanApplication.getInstance().attachMenu((JDialog)dlg);

      dlg.addButton(BattmanApplication.getText(DatabaseSetup.class, key)).setName(key);
      // The second button, created from id 2, is made the default at index 1, so the action button
      // added before it is not the default.
      dlg.addButton(2).setName("BUTTON_CANCEL");
      dlg.setDefaultButton(1);

      dlg.setSize(520, 250);

      BattmanApplication.registerUnit(IDM_DBSI_ERROR, dlg);
      int result=dlg.execute();
      BattmanApplication.removeUnit(IDM_DBSI_ERROR);

      return result;
   }

   /**
    * For each tab whose connector is connected and whose connection's stored user password equals
    * a fixed default value, opens the change-password flow with true as the second argument. An
    * exception thrown while checking or handling one tab is logged, and the loop goes on to the
    * next tab.
    */
   public static void lockDefaultPasswordTabs(Vector tabs, BattManDatabaseManager dbmgr) {

      for (Iterator it=tabs.iterator(); it.hasNext(); ) {
         // The cast sits outside the try block, so the vector must hold only DatabaseSessionTab
         // instances.
         DatabaseSessionTab tab=(DatabaseSessionTab)it.next();

         try {
            DatabaseConnector dbc=tab.getConnector();
            if (dbc.isConnected() && dbmgr.getDatabaseConnection(dbc).getUserPassword("").equals("changeme")) { 
               MainWindowHandler.changePassword(dbc, true);
            }
         } catch(Exception e) {
            BattmanApplication.logException(e);
         }
      }
   }
}
