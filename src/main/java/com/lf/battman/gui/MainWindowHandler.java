/*
 * Routes the main window's menu and toolbar actions, its window events and the desktop About,
 * Preferences and Quit requests to dialogs, background tasks and helpers. actionPerformed defers
 * all work to the Swing event thread and picks a branch by comparing the event's action command
 * with the commands of the main window's menu items, or by a command prefix for languages and
 * device windows. The branches fetch the application singleton, its settings, database manager and
 * main window afresh on each call, and many of them report their outcome in the status bar. exit
 * is the shared shutdown path used by the menu, window closing, quit requests, restarts and
 * uninstall, and it returns true when shutdown was cancelled.
 */
package com.lf.battman.gui;

import com.fazecast.jSerialComm.SerialPort;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattManSessionData;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.LicenseInfo;
import com.lf.battman.charge.DataGenerator;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.battman.db.util.UserUtils;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.CustomDeviceRegistry;
import com.lf.battman.device.PortScanner;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.dialog.PrognosisCustom;
import com.lf.battman.dialog.WastePreventionCustom;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.db.BattManTablePanelSessionTab;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.battman.wizard.device.DeviceChooserPage;
import com.lf.battman.wizard.device.DeviceWizard;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.deploy.PurchaseDialogs;
import com.lf.commons.deploy.WebStart;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.PasswordDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.FilesUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.combo.ComboItem;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.installer.InstallerUtils;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.LocalDataCache;
import com.lf.commons.laf.FontScaler;
import com.lf.commons.laf.FontScaling;
import com.lf.commons.license.EvaluationHint;
import com.lf.commons.license.LicenseManager;
import com.lf.commons.net.NetworkUtils;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.DownloadTask;
import com.lf.commons.task.EdtHangTest;
import com.lf.commons.task.UrlCheckTask;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.CacheUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.ObjectUtils2;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.ToolUtils;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.db.DatabaseSetupPage;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.usb.UsbDevice;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Implements both the AWT desktop handler interfaces and the Swing listener interfaces, so one
 * instance can serve menu actions, main window events and platform About, Preferences and Quit
 * requests. The Derby network server field is the only instance state; everything else is looked
 * up from singletons on each call.
 */
public class MainWindowHandler implements AboutHandler, PreferencesHandler, QuitHandler, ActionListener, WindowListener {
	
	/**
	 * Created on demand by the access-embedded action, and only while the embedded database is
	 * running. Once it is non-null, later clicks count remote access as already enabled and only
	 * show the message and balloon again. The no-argument NetworkServerControl constructor uses
	 * Derby's default host and port.
	 */
	protected NetworkServerControl networkServer = null;
	
	/**
	 * Default texts for the keys this class looks up under its own class name. Placeholders such
	 * as %target%, %file%, %name%, %value% and %username% are filled in at the call sites. This
	 * happens either through getTextReplaced with regex patterns like (%value%) or through
	 * String.replaceAll.
	 */
	@Translations({
		@I18nEntryAnnotation(key = "ASK_RESTART", text = "<html>The program requires to be restarted.<br>Shall the program be restarted now?</html>"),
		@I18nEntryAnnotation(key = "ASK_RETRY", text = "<html>The restart URL is currently not available.<br>Maybe your computer is offline or the server is down.<br>Do you want to check the URL again?</html>"),
		@I18nEntryAnnotation(key = "BUTTON_RESTART", text = "Restart Now"),
		@I18nEntryAnnotation(key = "BUTTON_RETRY", text = "Retry"),
		@I18nEntryAnnotation(key = "COPIED_SELECTION", text = "Image data copied to clipboard"),
		@I18nEntryAnnotation(key = "STORED_SELECTION", text = "Successfully stored image data"),
		@I18nEntryAnnotation(key = "CACHES_RELEASED", text = "Caches have been released"),
		@I18nEntryAnnotation(key = "GARBAGE_COLLECTED", text = "Garbage has been collected"),
		@I18nEntryAnnotation(key = "BUTTON_RESET", text = "Reset Now"),
		@I18nEntryAnnotation(key = "RESET_WINDOWS", text = "<html>You are about to reset the docking windows settings<br>" +
				"including size, location, and state (pinned, unpinned, exclusive.)<br>" +
				"&nbsp;<p>Do you want to reset the docking windows now?</html>"),
		@I18nEntryAnnotation(key = "ASK_MEM_SIZE", text = "Please specify the maximum memory size in megabytes"),
		@I18nEntryAnnotation(key = "MEM_HINT", text = "<html>Caution: Application may not start if this value is inadequate!<br>" +
				"Use values between 64 MB to the half of the physical memory.</html>"),
		@I18nEntryAnnotation(key = "RESTART_FAILED", text = "Restart was cancelled or could not be performed"),
		@I18nEntryAnnotation(key = "ASK_UNINSTALL", text = "<html>You are about to uninstall the application.<br>" +
				"The local configuration files and directories are kept.<br>" +
				"Shall the program be uninstalled now?</html>"),
		@I18nEntryAnnotation(key = "ASK_CLEAN_UNINSTALL", text = "<html>You are about to uninstall the application.<br>" +
				"Also your local configuration files are deleted now.<br>" +
				"Shall the program be cleanly uninstalled now?</html>"),
		@I18nEntryAnnotation(key = "BUTTON_UNINSTALL", text = "Uninstall Now"),
		@I18nEntryAnnotation(key = "LICENSE_CHANGED", text = "The new license has been activated"),
		@I18nEntryAnnotation(key = "LICENSE_UNCHANGED", text = "License has not been changed"),
		@I18nEntryAnnotation(key = "ERROR_SAVE_CONFIG", text = "<html>The following configuration could not be stored:<br>&nbsp;<br>%target%</html>"),
		@I18nEntryAnnotation(key = "PDF_NOT_FOUND", text = "PDF manual %file% could not be found"),
		@I18nEntryAnnotation(key = "PDF_NOT_DOWNLOADED", text = "PDF manual %file% is not available"),
		@I18nEntryAnnotation(key = "ASK_PDF_RETRY", text = "<html>The PDF manual URL is currently not available.<br>" +
				"Maybe your computer is offline or the server is down.<br>" +
				"Do you want to check the URL again?</html>"),
		@I18nEntryAnnotation(key = "PDF_HINT", text = "Opened PDF file %file%"),
		@I18nEntryAnnotation(key = "SET_PASSWORD_DIALOG_CANCELLED", text = "Password has not been set"),
		@I18nEntryAnnotation(key = "CHANGE_PASSWORD_DIALOG_CANCELLED", text = "Password has not been changed"),
		@I18nEntryAnnotation(key = "CHANGE_PASSWORD_DIALOG_FAILED", text = "Password could not be changed due to errors"),
		@I18nEntryAnnotation(key = "CHANGE_PASSWORD_DIALOG_SUCCESS", text = "Password has been changed"),
		@I18nEntryAnnotation(key = "CHANGE_PASSWORD_NOT_AVAILABLE", text = "Password cannot be changed, please create an application user first"),
		@I18nEntryAnnotation(key = "START_DB_SUCCESS", text = "Embedded database has been started"),
		@I18nEntryAnnotation(key = "START_DB_FAILED", text = "Embedded database could not be started due to errors"),
		@I18nEntryAnnotation(key = "STOP_DB_SUCCESS", text = "Embedded database has been stopped"),
		@I18nEntryAnnotation(key = "STOP_DB_FAILED", text = "Embedded database could not be stopped due to errors"),
		@I18nEntryAnnotation(key = "ACCESS_DB_ENABLED", text = "Access to embedded database on port 1527 is active"),
		@I18nEntryAnnotation(key = "BALLOON_ACCESS_DB_ENABLED", text = "<html><font size=\"4\">DBMS is Apache Derby<br>Username is %username%</font></html>"),
		@I18nEntryAnnotation(key = "DELETE_DATA", text = "Delete"),
		@I18nEntryAnnotation(key = "DELETE_DATA_MESSAGE", text = "<html>All existing table data needs to be deleted.<br>Do you want to delete it now?</html>"),
		@I18nEntryAnnotation(key = "GENERATE_DATA", text = "Generate"),
		@I18nEntryAnnotation(key = "GENERATE_DATA_MESSAGE", text = "<html>A lot new datasets will be created.<br>Do you want to generate it now?</html>"),
		@I18nEntryAnnotation(key = "CONNECTIONS_UNCHANGED", text = "Connection settings have not been changed"),
		@I18nEntryAnnotation(key = "DELETE_CONNECTIONS", text = "Replace"),
		@I18nEntryAnnotation(key = "DELETE_CONNECTIONS_MESSAGE", text = "<html>All configured connections will be deleted.<br>Do you want to replace them now?</html>"),
		@I18nEntryAnnotation(key = "OPTIONS_APPLIED", text = "New preferences have been applied"),
		@I18nEntryAnnotation(key = "OPTIONS_UNCHANGED", text = "Preferences have not been changed"),
		@I18nEntryAnnotation(key = "PASSWORD_DIALOG_TITLE", text = "Password Dialog"),
		@I18nEntryAnnotation(key = "PASSWORD_TITLE", text = "Please Enter Password"),
		@I18nEntryAnnotation(key = "PASSWORD_TITLE_FORCED", text = "Password Change"),
		@I18nEntryAnnotation(key = "PASSWORD_SUBTITLE_FORCED", text = "Your current password needs to be changed now"),
		@I18nEntryAnnotation(key = "PASSWORD_HINT", text = "<html>A password must have a length of at least 6 characters<br>" +
				"and may consist of arbitrary letters, symbols, and numbers.<br>" +
				"Whitespaces are allowed but not as the first or last character.<br>" +
				"Leave empty to let the user log in w/o password.</html>"),
		@I18nEntryAnnotation(key = "FINAL_LOG", text = "Application terminated properly"),
		@I18nEntryAnnotation(key = "CHECKER_SUBTITLE_RESTART", text = "Checking Web Start URL"),
		@I18nEntryAnnotation(key = "CHECKER_SUBTITLE_MANUAL", text = "Checking manual URL"),
		@I18nEntryAnnotation(key = "CONFIG_SAVED", text = "Successfully saved current preferences"),
		@I18nEntryAnnotation(key = "CONFIG_SAVE_ERROR", text = "An error occurred while saving the current preferences"),
		@I18nEntryAnnotation(key = "DEFAULT_DB_CONNECTIONS", text = "Default database connections have been created"),
		@I18nEntryAnnotation(key = "RESCANNING", text = "Rescanning computer for serial ports, please wait..."),
		@I18nEntryAnnotation(key = "RESCANNING_USB", text = "Rescanning computer for serial ports/USB devices, please wait..."),
		@I18nEntryAnnotation(key = "RESCANNED_PORTS", text = "Computer has been rescanned for serial ports, found %ports% port(s)"),
		@I18nEntryAnnotation(key = "RESCANNED_PORTS_USB", text = "Computer has been rescanned for serial ports/USB devices, found %ports% port(s) and %devs% device(s)"),
		@I18nEntryAnnotation(key = "MANAGE_TABLES_TITLE", text = "Database Tables Management Dialog"),
		@I18nEntryAnnotation(key = "MANAGE_SEQUENCES_TITLE", text = "Database Sequences Management Dialog"),
		@I18nEntryAnnotation(key = "CLOSE", text = "Close"),
		@I18nEntryAnnotation(key = "LARGER_FONTS", text = "Font size has been increased, scale factor is %value%%"),
		@I18nEntryAnnotation(key = "SMALLER_FONTS", text = "Application displays smaller fonts now, scale factor is %value%%"),
		@I18nEntryAnnotation(key = "RESET_FONTS", text = "The application displays the default font sizes now"),
		@I18nEntryAnnotation(key = "SERIAL_PORT_USED", text = "Sorry, the serial port %name% is currently not available"),
		@I18nEntryAnnotation(key = "MEMORY_FAILED", text = "Memory size could not be adjusted, please edit %file% manually"),
		@I18nEntryAnnotation(key = "USB_DEVICE_USED", text = "Sorry, the USB device %name% is currently not available"),
		@I18nEntryAnnotation(key = "BALLOON_MYBATTERIES", text = "<html>" +
	    		"<font size\"4\">Add new batteries based on the 'Battery Types' shown by the second tab.<br>" +
	    		"Just click the PLUS symbol, select a battery type, give a unique name, then save.<br>" +
	    		"All data from the battery type is transferred to your new battery.</font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_SETUP_DEVICE", text = "<html>" +
	    		"<font size=\"4\">Now is the time to add your charging device. The easiest way is to start the Device Wizard.<br>" +
	    		"Just connect your serial or USB device and install the hardware drivers delivered with the device.<br>" +
				"In the Device Wizard, please select the COM port and the type of attached device.</font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_USE_CHARGER", text = "<html>" +
	    		"<font size=\"4\">Insert an appropriate rechargeable battery<br>" +
	    		"and choose a database battery with the button.<br>" +
	    		"The data from the charger is then automatically<br>" +
	    		"logged into the database and can be viewed<br>" +
	    		"from the 'Measurements' session tab.</font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_USE_POWER", text = "<html>" +
	    		"<font size=\"4\">Set host and device password<br>" +
	    		"on the 'Settings' tab. Then connect<br>" +
	    		"this device with the 'Connect' button.<br>" +
	    		"<br></font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_MOVE_WINDOW", text = "<html>" +
	    		"<font size=\"4\">Move this separate docking window<br>" +
	    		"to left or right side of the main window<br>" +
	    		"for better viewing. The window positions<br>" +
	    		"are automatically restored on restart.</font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_USE_COLLAPSIBLES", text = "<html>" +
	    		"<font size=\"4\">Click the colored areas (collapsibles) to open<br>" +
	    		"the figure and live data sections for this device.</font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_RECONNECT", text = "<html>" +
	    		"<font size=\"4\">Device is currently not available.<br>" +
	    		"Please do the following:<br>" +
	    		"<br>" +
	    		"1. Make sure device is up and running<br>" +
				"2. Connect the device the same way as before<br>" +
				"3. Click the 'Reconnect' link below<br>" +
	    		"<br></font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "BALLOON_RESTART", text = "<html>" +
	    		"<font size=\"4\">Device is currently not available.<br>" +
	    		"Please do the following:<br>" +
	    		"<br>" +
	    		"1. Make sure device is up and running<br>" +
				"2. Connect the device the same way as before<br>" +
				"3. Click the 'Restart' link below<br>" +
	    		"<br></font>" +
	    		"</html>"
		),
		@I18nEntryAnnotation(key = "LINK_RECONNECT", text = "<font size=\"4\">Reconnect</font>"),
		@I18nEntryAnnotation(key = "LINK_RESTART", text = "<font size=\"4\">Restart</font>"),
		@I18nEntryAnnotation(key = "LINK_EMBEDDED_PWD", text = "<font size=\"4\">Copy password to clipboard</font>"),
		@I18nEntryAnnotation(key = "COPIED_EMBEDDED_PWD", text = "Database user password copied to clipboard"),
		@I18nEntryAnnotation(key = "LINK_SETTINGS", text = "<font size=\"4\">Open settings</font>"),
	})
	public MainWindowHandler() {
		
		// At design time the constructor returns here, so a design tool that instantiates the
		// class never reaches the application singleton.
		if (Beans.isDesignTime()) return;
		
		// Passes both the instance and the class to the application's text bookkeeping; this is
		// only reached outside design time.
		BattmanApplication.countTexts(this, MainWindowHandler.class);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		// All work is posted to the event dispatch thread, so the branches below run later even
		// when the event came from another thread. It also means that modal dialogs and EDT-only
		// helpers such as runDatabaseWizard and runDeviceWizard, which return -1 off the EDT, can
		// be called directly from here.
		SwingUtilities.invokeLater(() -> {
			
			DialogFactory factory = DialogFactory.getInstance();
	
			BattmanApplication application = BattmanApplication.getInstance();
			BattManDatabaseManager databaseManager = application.getDatabaseManager();
	
			ApplicationSettings settings = application.getSettings();
			MainWindow mainWindow = application.getMainWindow();
			DeployInfo deployInfo = application.getDeployInfo();
	
			// The command string selects the branch. Most branches compare it with a main window
			// menu item's action command, while languages and device windows are matched by
			// prefix, so the order of the equals and startsWith tests decides which branch wins.
			String action = event.getActionCommand();
			// The source is only cast in the language and device branches, where it must be a
			// JCheckBoxMenuItem whose selection is read or reset.
			Object source = event.getSource();
	
			if(action.equals(mainWindow.menuItemImportPreferences_I18N.getActionCommand())) {
	
				ToolActions.importPreferences();
	
			} else if(action.equals(mainWindow.menuItemExportPreferences_I18N.getActionCommand())) {
	
				ToolActions.exportPreferences();
	
			} else if(action.equals(mainWindow.menuItemSavePreferences_I18N.getActionCommand())) {
	
				// save returns false when the preferences could not be written. The error message
				// then stays three times as long as the success message, 15000 ms against 5000 ms.
				if(settings.save() == true) {
					String text = BattmanApplication.getText(MainWindowHandler.class, "CONFIG_SAVED");
					mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
				} else {
					String text = BattmanApplication.getText(MainWindowHandler.class, "CONFIG_SAVE_ERROR");
					mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 15000);
				}
	
			} else if(action.equals(mainWindow.menuItemRestart_I18N.getActionCommand())) {
	
				// The restart URL comes from a system property and defaults to an empty string.
				// Under Web Start the URL is checked and confirmed first; otherwise the installer
				// path is tried. confirmRestartInstaller itself returns false when the program is
				// not installed.
				String baseUrl = System.getProperty("com.lf.restart.url", "");
				if (WebStart.isWebStart() && confirmRestartJnlp(baseUrl)) {
					restartApplication(baseUrl, true);
				} else if (confirmRestartInstaller()) {
					restartApplication();
				}
				String text = BattmanApplication.getText(MainWindowHandler.class, "RESTART_FAILED");
				mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 10000);
	
			} else if(action.equals(mainWindow.menuItemExit_I18N.getActionCommand())) {
	
				// Normal exit with settings save. The returned flag, true when the user cancelled,
				// is not needed because nothing follows in this branch.
				exit(true, true);
	
			} else if(action.equals(mainWindow.menuItemLookAndFeel_I18N.getActionCommand())) {
	
				// The status dialog is shared through the factory. Selecting the tab before
				// execute makes it open on the look-and-feel page, in the same way handleAbout
				// opens the About tab.
				StatusDialog dialog = (StatusDialog) factory.request(DialogFactory.STATUS_DIALOG_CLASS);
				dialog.setSelectedTab(LookAndFeelTab.class.getName());
				dialog.execute();
	
			} else if(action.equals(mainWindow.menuItemWindowPrint_I18N.getActionCommand())) {
	
				// The window variants pass the main window to getScreenShot and the screen
				// variants pass null. A null image ends the action without any message.
				BufferedImage image = DialogUtils.getScreenShot(mainWindow);
				if(image != null) {
					String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
					// The configured default printer is used only when its name is non-blank and
					// PrintingManager reports it available. Otherwise null is passed, and
					// printScreenShot receives no preselected printer.
					boolean printerAvailable = printerName != null && !printerName.trim().isEmpty() && PrintingManager.isPrinterAvailable(printerName, true);
					DialogUtils.printScreenShot(image, "Battery Manager Screen Shot", printerAvailable ? PrintingManager.findPrinter(printerName) : null);
				}
	
			} else if(action.equals(mainWindow.menuItemWindowSave_I18N.getActionCommand())) {
	
				BufferedImage image = DialogUtils.getScreenShot(mainWindow);
				// Short-circuit order: the save dialog only opens for a non-null image, and the
				// success message only appears when saveScreenShot returns a non-null result.
				if(image != null && DialogUtils.saveScreenShot(image, mainWindow, "FileDialogShot", settings, null) != null) {
					// The confirmation goes to the docking manager's status bar, which is why
					// dockingManager is checked for null first.
					if(mainWindow.dockingManager != null) {
						String text = BattmanApplication.getText(MainWindowHandler.class, "STORED_SELECTION");
						mainWindow.dockingManager.getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
					}
				}
	
			} else if(action.equals(mainWindow.menuItemWindowClipboard_I18N.getActionCommand())) {
	
				BufferedImage image = DialogUtils.getScreenShot(mainWindow);
				if(image != null) {
					DialogUtils.copyScreenShot(image);
					if(mainWindow.dockingManager != null) {
						String text = BattmanApplication.getText(MainWindowHandler.class, "COPIED_SELECTION");
						mainWindow.dockingManager.getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
					}
				}
	
			} else if(action.equals(mainWindow.menuItemScreenPrint_I18N.getActionCommand())) {
	
				BufferedImage image = DialogUtils.getScreenShot(null);
				if(image != null) {
					String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
					// Same printer selection as the window print branch; only the argument passed
					// to getScreenShot differs.
					boolean printerAvailable = printerName != null && !printerName.trim().isEmpty() && PrintingManager.isPrinterAvailable(printerName, true);
					DialogUtils.printScreenShot(image, "Battery Manager Screen Shot", printerAvailable ? PrintingManager.findPrinter(printerName) : null);
				}
	
			} else if(action.equals(mainWindow.menuItemScreenSave_I18N.getActionCommand())) {
	
				BufferedImage image = DialogUtils.getScreenShot(null);
				if(image != null && DialogUtils.saveScreenShot(image, mainWindow, "FileDialogShot", settings, null) != null) {
					if(mainWindow.dockingManager != null) {
						String text = BattmanApplication.getText(MainWindowHandler.class, "STORED_SELECTION");
						mainWindow.dockingManager.getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
					}
				}
	
			} else if(action.equals(mainWindow.menuItemScreenClipboard_I18N.getActionCommand())) {
	
				BufferedImage image = DialogUtils.getScreenShot(null);
				if(image != null) {
					DialogUtils.copyScreenShot(image);
					if(mainWindow.dockingManager != null) {
						String text = BattmanApplication.getText(MainWindowHandler.class, "COPIED_SELECTION");
						mainWindow.dockingManager.getStatusBar().showMessage(text, StatusLevel.INFO, 5000);
					}
				}
	
			} else if(action.equals(mainWindow.menuItemCapture_I18N.getActionCommand())) {
	
				// The capture frame is shared. execute runs only when the frame is not already
				// showing, and toFront runs either way, so a second click raises the open frame
				// instead of opening another one.
				CaptureFrame frame = (CaptureFrame) factory.request(DialogFactory.CAPTURE_FRAME_CLASS);
				if(!frame.isVisible()) {
					frame.execute();
				}
				frame.toFront();
	
			} else if(action.equals(mainWindow.menuItemLargerFonts_I18N.getActionCommand())) {
	
				FontScaler fontManager = FontScaling.getInstance();
	
				// Reads the stored scale in percent, with a default of 100, and steps it by 10.
				// For example, 100 becomes 110, the fonts are rescaled at once, and the value is
				// written back so that applyPreferences later reads the same scale.
				int scale = GUIUnit.getFontSizeScale("OptionsGUI", settings.getConfiguration(), 100);
				scale += 10;
	
				fontManager.setScale(scale, true);
				GUIUnit.setFontSizeScale("OptionsGUI", settings.getConfiguration(), scale);
	
				// getTextReplaced takes regex patterns, so (%value%) matches the placeholder. With
				// a scale of 110 the message ends in "scale factor is 110%", where the trailing
				// percent sign is literal text.
				String text = BattmanApplication.getTextReplaced(MainWindowHandler.class, "LARGER_FONTS", new String[] {"(%value%)"}, new String[] {String.valueOf(scale)});
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemSmallerFonts_I18N.getActionCommand())) {
	
				FontScaler fontManager = FontScaling.getInstance();
	
				int scale = GUIUnit.getFontSizeScale("OptionsGUI", settings.getConfiguration(), 100);
				// Mirror of the larger-fonts branch: a stored scale of 100 becomes 90, and it is
				// applied and stored the same way.
				scale -= 10;
	
				fontManager.setScale(scale, true);
				GUIUnit.setFontSizeScale("OptionsGUI", settings.getConfiguration(), scale);
	
				String text = BattmanApplication.getTextReplaced(MainWindowHandler.class, "SMALLER_FONTS", new String[] {"(%value%)"}, new String[] {String.valueOf(scale)});
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemResetFonts_I18N.getActionCommand())) {
	
				FontScaler fontManager = FontScaling.getInstance();
	
				// Returns to the 100 percent baseline in both the live font scaler and the stored
				// configuration.
				int scale = 100;
				fontManager.setScale(scale, true);
				GUIUnit.setFontSizeScale("OptionsGUI", settings.getConfiguration(), scale);
	
				String text = BattmanApplication.getText(MainWindowHandler.class, "RESET_FONTS");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemRelease_I18N.getActionCommand())) {
	
				CacheUtils.releaseCaches();
	
				String text = BattmanApplication.getText(MainWindowHandler.class, "CACHES_RELEASED");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemMaxMem_I18N.getActionCommand())) {
	
				configureMaxMemory();
	
			} else if(action.equals(mainWindow.menuItemGC_I18N.getActionCommand())) {
	
				// Garbage collection is triggered through the status bar's memory indicator rather
				// than by a direct call here.
				mainWindow.statusBar.getMemoryIndicator().collectGarbage();
	
				String text = BattmanApplication.getText(MainWindowHandler.class, "GARBAGE_COLLECTED");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemHelp_I18N.getActionCommand())) {
	
				ArrayUtils.open(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_OVERVIEW"));
	
			} else if(action.equals(mainWindow.menuItemNotes_I18N.getActionCommand())) {
	
				// Same shared-dialog pattern as the capture frame: execute only when hidden, then
				// always bring it to front.
				ReleaseNotesDialog dialog = (ReleaseNotesDialog) factory.request(DialogFactory.RELEASE_NOTES_DIALOG_CLASS);
				if(!dialog.isVisible()) {
					dialog.execute();
				}
				dialog.toFront();
	
			} else if(action.equals(mainWindow.menuItemHomepage_I18N.getActionCommand())) {
	
				String url = deployInfo.getHomepageUrl().toString();
				try {
					// A failure to open the page is only logged; the user sees no message.
					ArrayUtils.open(url);
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.equals(mainWindow.menuItemUpdate_I18N.getActionCommand())) {
	
				// Only an installed copy runs the updater. The lambda handed to runUpdater
				// performs a normal exit with settings save.
				if (InstallerUtils.isInstalled())
					InstallerUtils.runUpdater("checkforupdates", () -> exit(true, true));
	
			} else if(action.equals(mainWindow.menuItemUpdateCheckOnStart_I18N.getActionCommand())) {
	
				// Each schedule item stores its choice in the installer's UpdateScheduleRegistry
				// and then asks the main window to update its schedule menu items.
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.ON_EVERY_START);
				mainWindow.updateUpdateScheduleItems();
	
			} else if(action.equals(mainWindow.menuItemUpdateCheckDaily_I18N.getActionCommand())) {
	
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.DAILY);
				mainWindow.updateUpdateScheduleItems();
	
			} else if(action.equals(mainWindow.menuItemUpdateCheckWeekly_I18N.getActionCommand())) {
	
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.WEEKLY);
				mainWindow.updateUpdateScheduleItems();
	
			} else if(action.equals(mainWindow.menuItemUpdateCheckMonthly_I18N.getActionCommand())) {
	
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
				mainWindow.updateUpdateScheduleItems();
	
			} else if(action.equals(mainWindow.menuItemUpdateCheckNever_I18N.getActionCommand())) {
	
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.NEVER);
				mainWindow.updateUpdateScheduleItems();
	
			} else if(action.equals(mainWindow.menuItemSupport_I18N.getActionCommand())) {
	
				ErrorReportDialogs.showErrorReport(1, null);
	
			} else if(action.equals(mainWindow.menuItemBuy_I18N.getActionCommand())) {
	
				String url = deployInfo.getPurchaseUrl().toString();
				try {
					ArrayUtils.open(url);
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.equals(mainWindow.menuItemRegister_I18N.getActionCommand())) {
	
				// The license is edited on a copy, so the active license stays untouched until the
				// dialog returns a non-null license manager. If copying fails, the action ends
				// without showing the dialog.
				LicenseInfo newLicense = null;
	
				try {
					newLicense = (LicenseInfo) application.getLicense().copy();
				} catch(Exception exception) {
					/* we won't have a copy */
				}
	
				if(newLicense == null) {
					return;
				}
	
				RegisterDialog dialog = (RegisterDialog) factory.request(DialogFactory.REGISTER_DIALOG_CLASS);
				dialog.setLicenseManager(newLicense);
	
				dialog.execute();
	
				if(dialog.getLicenseManager() != null) {
	
					// The copy becomes the active license before it is persisted. A failure while
					// writing the files below is therefore only logged, and the new license stays
					// active for this session.
					application.setLicense(newLicense);
					try {
						// Non-null license data is written to the license file, and the evaluation
						// marker is brought in line with it: after this branch, an empty marker
						// file exists exactly when the new license is an evaluation. Null data
						// instead removes any existing license file and leaves the marker alone.
						byte[] data = ((LicenseManager) application.getLicense()).getLicenseData();
						if(data != null) {
							FileUtils.writeFile(application.getLicenseFile().toString(), data);
							File marker = application.getEvaluationFile();
							if(application.getLicense().isEvaluation()) {
								if(!marker.exists()) {
									/* create empty marker file */
									FileUtils.writeFile(marker.toString(), new byte[0]);
								}
							} else {
								if(marker.exists()) {
									marker.delete();
								}
							}
						} else {
							File file = application.getLicenseFile();
							if(file.exists()) {
								file.delete();
							}
						}
					} catch(Exception exception) {
						BattmanApplication.logException(exception);
					}
	
					// refreshState(false) and the confirmation run on a separate named thread
					// instead of inside this event-thread task.
					Thread thread = new Thread(() -> {
						mainWindow.refreshState(false);
						String text = BattmanApplication.getText(MainWindowHandler.class, "LICENSE_CHANGED");
						mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
					}, "[battman] BattMan Register");
					thread.start();
	
				} else {
					String text = BattmanApplication.getText(MainWindowHandler.class, "LICENSE_UNCHANGED");
					mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
				}
	
			} else if(action.equals(mainWindow.menuItemAbout_I18N.getActionCommand())) {
	
				handleAbout(null);
	
			} else if(action.equals(mainWindow.menuItemTooltips_I18N.getActionCommand())) {
	
				// A JCheckBoxMenuItem has already toggled when its action fires, so the shared
				// ToolTipManager is simply set to match the item's new state.
				ToolTipManager manager = ToolTipManager.sharedInstance();
				manager.setEnabled(mainWindow.menuItemTooltips_I18N.isSelected());
	
			} else if(action.startsWith("language")) {
	
				try {
					// The command is "language" followed by the locale text, so substring(8)
					// strips that eight-character prefix; for example, "languagede_DE" yields
					// "de_DE". Any exception in this branch, including a locale parse failure, is
					// swallowed without a message.
					AppLocale locale = AppLocale.fromString(action.substring(8));
	
					if (WebStart.isWebStart()) {
						// Under Web Start, the restart URL only gets a locale parameter when the
						// locale is among the cached download locales and a restart URL is set.
						// The cached list is cleared afterwards whenever it exists.
						Vector cachedDownloadLocales = WebStart.getCachedLocales();
						String jnlp = System.getProperty("com.lf.restart.url", "");
						if(cachedDownloadLocales != null && cachedDownloadLocales.contains(locale) && jnlp.length() > 0) {
							// The regex matches an existing "locale=xx_YY" parameter with a
							// two- or three-letter lowercase and a two-letter uppercase part. If it is
							// present it is replaced, otherwise the parameter is appended with "?"
							// after a bare .jnlp or with "&" when a query is already there.
							String literal = "(locale=[a-z]{2,3}_[A-Z]{2})";
							// Removing the first match and comparing lengths tests whether the
							// pattern occurs at all. For example, "app.jnlp?locale=en_US" becomes
							// "app.jnlp?locale=de_DE", while a bare "app.jnlp" becomes
							// "app.jnlp?locale=de_DE".
							if(jnlp.replaceFirst(literal, "").length() < jnlp.length()) {
								jnlp = jnlp.replaceFirst(literal, "locale=" + locale.toString());
							} else if(jnlp.endsWith(".jnlp")) {
								jnlp += "?locale=" + locale.toString();
							} else {
								jnlp += "&locale=" + locale.toString();
							}
							// Declining the restart unticks the menu item that fired the event,
							// because the language did not change.
							if (confirmRestartJnlp(jnlp)) {
								cachedDownloadLocales.removeAllElements();
								restartApplication(jnlp, true);
							} else {
								((JCheckBoxMenuItem) source).setSelected(false);
							}
						}
						if(cachedDownloadLocales != null) {
							cachedDownloadLocales.removeAllElements();
						}
					} else if (InstallerUtils.isInstalled()) {
						if (confirmRestartInstaller()) {
							// For an installed copy, the locale is stored with setLocale before
							// the restart is triggered. A declined restart unticks the item
							// instead.
							application.setLocale(locale);
							restartApplication();
						} else {
							((JCheckBoxMenuItem) source).setSelected(false);
						}
					}
	
				} catch(Exception exception) {
					/* cancel quietly */
				}
	
			} else if(action.equals(mainWindow.menuResetWindows_I18N.getActionCommand())) {
	
				// The reset confirmation is an info dialog with a Reset button and a cancel
				// button, sized 440 by 220 and linked to its own help ID.
				ChoiceDialog dialog = ChoiceDialog.createInfoDialog(mainWindow.dockingManager);
	
				JButton button_3 = dialog.addButton(3);
				button_3.setText(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_RESET"));
				button_3.setName("BUTTON_RESET");
	
				dialog.addButton(2);
	
				dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "RESET_WINDOWS"));
				dialog.setDefaultButton(1);
	
				dialog.setSize(440, 220);
				dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_WINDOWS"));
	
				String key = "ResetWindows";
				// The dialog is registered as a unit under its key only for the duration of
				// execute, and removeUnit afterwards ensures no closed dialog stays registered.
				// The other ChoiceDialog branches in this class follow the same pattern.
				BattmanApplication.registerUnit(key, dialog);
	
				int mode = dialog.execute();
	
				BattmanApplication.removeUnit(key);
	
				if(mode == 0) {
	
					// When execute returns 0, the windows are rebuilt on a separate thread.
					// setBusy(false) sits in finally, so the busy state is cleared even if closing
					// or recreating the docking windows throws.
					Thread thread = new Thread(() -> {
						try {
							mainWindow.setBusy(true);
	
							mainWindow.closeAllWindows();
							mainWindow.createDockingWindows(true);
							
							// The confirmation text is taken from MainWindow's translations, not
							// from this class.
							String text = BattmanApplication.getText(MainWindow.class, "WINDOWS_RESET");
							mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);						
	
						} finally {
							mainWindow.setBusy(false);
						}
					}, "[battman] BattMan Reset");
					thread.start();
				}
	
			} else if(action.equals(mainWindow.menuItemStartEmbedded_I18N.getActionCommand())) {
	
				// The embedded database is identified by the Derby connector's class name. The
				// main window's running flag is set from the startEmbedded result before any
				// message is shown.
				String connectorType = DerbyEmbeddedConnector.class.getName();
	
				boolean started = application.getDatabaseManager().startEmbedded(connectorType);
				mainWindow.setEmbeddedRunning(started);
	
				if(started == true) {
					String text = BattmanApplication.getText(MainWindowHandler.class, "START_DB_SUCCESS");
					mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
					// After a successful start, only the first database session window is
					// examined. Each of its Derby embedded connectors that is not connected gets
					// connected again; other connector types are skipped.
					DockingWindow[] windows = application.getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);
					if(windows.length >= 1) {
						BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow) windows[0];
						DatabaseConnector[] connectors = window.getAllConnectors();
						for(DatabaseConnector connector : connectors) {
							if(!(connector instanceof DerbyEmbeddedConnector)) {
								continue;
							}
							if(connector.isConnected()) {
								continue;
							}
							databaseManager.connect(connector, false, null, false);
						}
					}
				} else {
					String text = BattmanApplication.getText(MainWindowHandler.class, "START_DB_FAILED");
					mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 10000);
				}
	
				// Enabled states are refreshed after both success and failure.
				mainWindow.updateEnabledStates();
	
			} else if(action.equals(mainWindow.menuItemStopEmbedded_I18N.getActionCommand())) {
	
				String connectorType = DerbyEmbeddedConnector.class.getName();
	
				if(databaseManager.isEmbeddedRunning(connectorType)) {
	
					// The currently selected connector is disconnected, if it is connected, before
					// the server is stopped. If stopping fails, the running flag stays set because
					// it receives !stopped.
					DatabaseConnector currentConnector = DatabaseSetup.getSelectedConnector();
					if(currentConnector != null && currentConnector.isConnected()) {
						databaseManager.disconnect(currentConnector);
					}
	
					boolean stopped = databaseManager.stopEmbedded(connectorType);
					mainWindow.setEmbeddedRunning(!stopped);
	
	
					if(stopped == true) {
						String text = BattmanApplication.getText(MainWindowHandler.class, "STOP_DB_SUCCESS");
						mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
					} else {
						String text = BattmanApplication.getText(MainWindowHandler.class, "STOP_DB_FAILED");
						mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 10000);
					}
	
					mainWindow.updateEnabledStates();
				}
	
			} else if(action.equals(mainWindow.menuItemAccessEmbedded_I18N.getActionCommand())) {
	
				// allowed starts as true when an earlier click already created a server.
				// Exceptions and Errors from creating or starting the server are both swallowed,
				// and no message is shown in that case.
				boolean allowed = (networkServer != null);
				String connectorType = DerbyEmbeddedConnector.class.getName();
	
				if(databaseManager.isEmbeddedRunning(connectorType) && !allowed) {
					try {
						networkServer = new NetworkServerControl();
						networkServer.start(null);
						allowed = true;
					} catch(Exception exception) {
						/* access stays disabled */
					} catch(Error error) {
						/* access stays disabled */
					}
				}
	
				if(allowed == true) {
					String text = BattmanApplication.getText(MainWindowHandler.class, "ACCESS_DB_ENABLED");
					mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 30000);
	
					// The balloon names the admin user. Its link rebuilds the embedded connections
					// when clicked, copies the Derby connection's password parameter to the
					// clipboard and confirms in the status bar. "n/a" is the default passed to
					// getObject, and orElseThrow throws NoSuchElementException if no Derby
					// connection is returned.
					String oneText = BattmanApplication.getTextReplaced(MainWindowHandler.class, "BALLOON_ACCESS_DB_ENABLED", new String[] {"(%username%)"}, new String[] {BattManDatabaseManager.ADMIN_USER});
					LinkButton updateLink = LinkButton.create(BattmanApplication.getText(MainWindowHandler.class, "LINK_EMBEDDED_PWD"));
					updateLink.addActionListener(e -> {
						List<DatabaseConnection> connectorList = Arrays.asList(DatabaseSetup.createEmbeddedConnections(databaseManager));
						DatabaseConnection derbyConnection = connectorList.stream().filter(conn -> DerbyEmbeddedConnector.class.getName().equals(conn.getConnectorType("?"))).findFirst().orElseThrow();
						String dbPassword = (String) derbyConnection.getCache().getObject("PARAM_DB_USER_PWD", String.class, "n/a");
						BalloonTips.copyToClipboard(dbPassword);
						String copied = BattmanApplication.getText(MainWindowHandler.class, "COPIED_EMBEDDED_PWD");
						mainWindow.statusBar.showMessage(copied, StatusLevel.INFO, 5000);
					});
					BalloonTips.showBalloonWithLink("BALLOON_ACCESS_DB_ENABLED", mainWindow.embeddedButton, oneText, 30, false, null, null, updateLink);
				}
	
			} else if(action.equals(mainWindow.menuItemNewSession_I18N.getActionCommand())) {
	
				DockingWindow[] windows = application.getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);
				if(windows.length >= 1) {
					// The new session uses the connection behind the selected combo item, and its
					// display-before flag (default false) is passed as the authenticate argument.
					// Nothing happens when no database session window exists.
					ComboItem item = (ComboItem) mainWindow.connectionCombo.getSelectedItem();
					DatabaseConnection connection = (DatabaseConnection) item.getValue();
					boolean authenticate = connection.getDisplayBefore(false);
					databaseManager.createNewSession(connection, true, authenticate, true, true);
				}
	
			} else if(action.equals(mainWindow.menuItemEditConnections_I18N.getActionCommand())) {
	
				boolean focusPassword = false;
				boolean fireCreate = true;
				editConnections(null, null, focusPassword, fireCreate);
	
			} else if(action.equals(mainWindow.menuItemGenerateData_I18N.getActionCommand())) {
	
				// delete is false here, so the Generate button text and the generate message are
				// used, and false is passed on to createTask.
				boolean delete = false;
	
				DockingWindow[] windows = application.getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);
				if(windows.length >= 1) {
					// The connector comes from the selected table tab of the selected session in
					// the first session window. The casts require those tabs to be of the shown
					// types and throw ClassCastException otherwise.
					BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow)windows[0];
					DatabaseTabbedSession session = (DatabaseTabbedSession) window.getSelectedTab();
					BattManTablePanelSessionTab tab = (BattManTablePanelSessionTab) session.getSelectedTab();
					DatabaseConnector connector = tab.getConnector();
	
					ChoiceDialog dialog = ChoiceDialog.createWarningDialog(mainWindow.dockingManager);
					JButton button_3 = dialog.addButton(3);
					button_3.setName("BUTTON_YES");
					if(delete) {
						button_3.setText(BattmanApplication.getText(MainWindowHandler.class, "DELETE_DATA"));
					} else {
						button_3.setText(BattmanApplication.getText(MainWindowHandler.class, "GENERATE_DATA"));
					}
	
					JButton button_2 = dialog.addButton(2);
					button_2.setName("BUTTON_CANCEL");
	
					dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS"));
	
					String text = BattmanApplication.getText(MainWindowHandler.class, "GENERATE_DATA_MESSAGE");
					if(delete) {
						text = BattmanApplication.getText(MainWindowHandler.class, "DELETE_DATA_MESSAGE");
					}
	
					dialog.setDefaultButton(0);
					dialog.setMessageText(text);
	
					String dataKey = "DeleteData";
					BattmanApplication.registerUnit(dataKey, dialog);
					int mode = dialog.execute();
					BattmanApplication.removeUnit(dataKey);
	
					// Only mode 1 aborts; every other value returned by execute goes on to start
					// the task.
					if(mode == 1) {
						return;
					}
	
					// The task reports deletions through the database manager's logDelete. Its
					// listener refreshes the table tab when the task reaches state 2, and the
					// docking manager runs it in the background with its own task dialog.
					BackgroundTask task = DataGenerator.createTask(null, null, connector, delete, true,
							databaseManager::logDelete);
					task.addTaskListener((ev) -> {
						if(ev.getState() == 2) {
							tab.refresh();
						}
					});
	
					mainWindow.dockingManager.startBackgroundTask(task, task.getIcon(), "DataGeneratorTaskDialog", null);
				}
	
			} else if(action.equals(mainWindow.menuItemInitialDatasets_I18N.getActionCommand())) {
	
				ToolActions.createInitialDatasets();
	
			} else if(action.equals(mainWindow.menuItemCreateBackup_I18N.getActionCommand())) {
	
				ToolActions.createBackup();
	
			} else if(action.equals(mainWindow.menuItemRestoreBackup_I18N.getActionCommand())) {
	
				ToolActions.restoreBackup();
	
			} else if(action.equals(mainWindow.menuItemDefaultConnections_I18N.getActionCommand())) {
	
				// The replace-connections confirmation uses a warning dialog with a Replace button
				// and a cancel button, and default button index 1.
				ChoiceDialog dialog = ChoiceDialog.createWarningDialog(mainWindow.dockingManager);
				JButton button_3 = dialog.addButton(3);
				button_3.setText(BattmanApplication.getText(MainWindowHandler.class, "DELETE_CONNECTIONS"));
				button_3.setName("DELETE_CONNECTIONS");
				JButton button_2 = dialog.addButton(2);
				button_2.setName("BUTTON_CANCEL");
				String text = BattmanApplication.getText(MainWindowHandler.class, "DELETE_CONNECTIONS_MESSAGE");
				dialog.setDefaultButton(1);
				dialog.setMessageText(text);
	
				String key = "DeleteConnections";
				BattmanApplication.registerUnit(key, dialog);
				int mode = dialog.execute();
				BattmanApplication.removeUnit(key);
	
				if(mode == 1) {
					return;
				}
	
				// After confirmation, all registered connections are removed, and every connection
				// returned by getConnections is then added again under its own ID.
				databaseManager.removeAllDatabaseConnections();
				DatabaseConnection[] connections = databaseManager.getConnections();
				for(DatabaseConnection connection : connections) {
					databaseManager.addDatabaseConnection(connection.getID(null), connection);
				}
				mainWindow.updateEnabledStates();
	
				text = BattmanApplication.getText(MainWindowHandler.class, "DEFAULT_DB_CONNECTIONS");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
	
			} else if(action.equals(mainWindow.menuItemEDTHang_I18N.getActionCommand())) {
	
				// The hang test receives the configured EDT monitor seconds plus one; with the
				// default of 15, start is called with 16.
				int secondsDelay = GUIUnit.getEDTMonitorSeconds("OptionsGUI", settings.getConfiguration(), 15);
				EdtHangTest.start(mainWindow.dockingManager, secondsDelay + 1);
	
			} else if(action.equals(mainWindow.menuItemStatusReport_I18N.getActionCommand())) {
	
				ErrorReportDialogs.showSupportDialog();
	
			} else if(action.equals(mainWindow.menuItemDeobfuscate_I18N.getActionCommand())) {
	
				ErrorReportDialogs.showDeobfuscateDialog();
	
			} else if(action.equals(mainWindow.menuItemCalcDiscount_I18N.getActionCommand())) {
	
				ToolUtils.showDiscountCalculator(mainWindow);
	
			} else if(action.equals(mainWindow.menuItemVFSDefaults_I18N.getActionCommand())) {
	
				// This confirmation reuses the replace-connections texts and unit key.
				ChoiceDialog dialog = ChoiceDialog.createWarningDialog(mainWindow.dockingManager);
	
				JButton button_3 = dialog.addButton(3);
				button_3.setText(BattmanApplication.getText(MainWindowHandler.class, "DELETE_CONNECTIONS"));
				button_3.setName("DELETE_CONNECTIONS");
	
				JButton button_2 = dialog.addButton(2);
				button_2.setName("BUTTON_CANCEL");
	
				String text = BattmanApplication.getText(MainWindowHandler.class, "DELETE_CONNECTIONS_MESSAGE");
				dialog.setDefaultButton(1);
				dialog.setMessageText(text);
	
				String key = "DeleteConnections";
				BattmanApplication.registerUnit(key, dialog);
				int mode = dialog.execute();
				BattmanApplication.removeUnit(key);
	
				if(mode == 1) {
					return;
				}
	
				// The reset only proceeds when a VFS session window exists. Connections are reset
				// in VFSLibSettings' network manager, and the first window then refreshes its
				// connection list, menu and toolbar.
				DockingWindow[] windows = mainWindow.dockingManager.findWindows(VFSSessionWindow.class);
				if(windows.length == 0) {
					return;
				}
				VFSSessionWindow window = (VFSSessionWindow) windows[0];
	
				ToolUtils.resetConnections(VFSLibSettings.getManagerNetwork());
				window.updateConnections();
				window.updateMenuAndToolbar();
	
			} else if(action.equals(mainWindow.menuItemPreferences_I18N.getActionCommand())) {
	
				handlePreferences(null);
	
			} else if(action.equals(mainWindow.menuItemUninstall_I18N.getActionCommand())) {
	
				uninstallViaInstaller();
	
			} else if(action.equals(mainWindow.menuItemEditDevices_I18N.getActionCommand())) {
	
				try {
					// The database tools in this and the following branches act only on a selected
					// connector. Their exceptions are dropped without logging, so a failure leaves
					// no message and no log entry.
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						DeviceUtils.editDevices(connector, mainWindow, null);
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemFileLogs_I18N.getActionCommand())) {
	
				ToolActions.showFileLogs(null, null);
	
			} else if(action.equals(mainWindow.menuItemManageTables_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						manageTables(connector, mainWindow);
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemManageSequences_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						manageSequences(connector, application.getMainWindow());
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemPassword_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						changePassword(connector, false);
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemManageUsers_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						UserUtils.editUsers(connector, mainWindow);
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemServiceConfig_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						ServiceConfigUtils.editServiceConfig(connector);
					}
				} catch(Exception exception) {
					/* ignored */
				}
	
			} else if(action.equals(mainWindow.menuItemDeviceWizard_I18N.getActionCommand())) {
	
				runDeviceWizard();
	
			} else if(action.equals(mainWindow.menuItemDatabaseWizard_I18N.getActionCommand())) {
	
				runDatabaseWizard(false /* false = don't show balloon */);
	
			} else if(action.equals(mainWindow.menuItemPrognosis_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						// The factory is asked whether the shared dialog already exists before
						// request is called. On first use the dialog is registered as a settings
						// unit; on later calls its content is refreshed instead.
						boolean created = factory.hasSharedInstance(DialogFactory.PROGNOSIS_CUSTOM_KEY);
						CustomDialog dialog = (CustomDialog) factory.request(DialogFactory.PROGNOSIS_CUSTOM_KEY);
						PrognosisCustom custom = (PrognosisCustom) dialog.getMainComponent();
						// Read-only is derived from the session access level: only the exact
						// string "USER_RO" yields true. The flag is handed to the table panel
						// before the dialog is shown.
						boolean readOnly = "USER_RO".equals(((BattManDatabaseManager) connector.getDatabaseManager()).getSessionAccessLevel(connector));
						custom.setConnector(connector);
						custom.getTablePanel().f(readOnly);
	
						String key = "CustomDialogPrognosis";
						if(!created) {
							BattmanApplication.registerUnit(key, dialog);
						} else {
							custom.refresh();
						}
						if(!dialog.isVisible()) {
							dialog.execute();
						}
						dialog.toFront();
	
						try {
							// The unit state is stored in the configuration after the dialog has
							// been shown. A failure here is logged and does not affect the dialog.
							custom.storeUnit(key, application.getSettings().getConfiguration());
						} catch(Exception exception) {
							BattmanApplication.logException(exception);
						}
					}
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.equals(mainWindow.menuItemWaste_I18N.getActionCommand())) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						// Same flow as the prognosis branch, with its own factory key and unit
						// key.
						boolean created = factory.hasSharedInstance(DialogFactory.WASTE_PREVENTION_CUSTOM_KEY);
						CustomDialog dialog = (CustomDialog) factory.request(DialogFactory.WASTE_PREVENTION_CUSTOM_KEY);
						WastePreventionCustom custom = (WastePreventionCustom) dialog.getMainComponent();
						boolean readOnly = "USER_RO".equals(((BattManDatabaseManager) connector.getDatabaseManager()).getSessionAccessLevel(connector));
						custom.setConnector(connector);
						custom.getTablePanel().f(readOnly);
	
						String key = "CustomDialogWaste";
						if(!created) {
							BattmanApplication.registerUnit(key, dialog);
						} else {
							custom.refresh();
						}
						if(!dialog.isVisible()) {
							dialog.execute();
						}
						dialog.toFront();
	
						try {
							custom.storeUnit(key, application.getSettings().getConfiguration());
						} catch(Exception exception) {
							BattmanApplication.logException(exception);
						}
					}
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.equals(mainWindow.menuItemPurchaseFS_I18N.getActionCommand())) {
	
				// PurchaseDialogs is reached by method name through reflection, with one Component
				// parameter that receives the main window.
				ObjectUtils2.invokeStatic(true, PurchaseDialogs.class, "showFastSpringDialog",
					new Class[] {Component.class}, new Object[] {mainWindow});
	
			} else if(action.equals(mainWindow.menuItemTrialLicense_I18N.getActionCommand())) {
	
				ObjectUtils2.invokeStatic(true, PurchaseDialogs.class, "showTrialLicenseDialog",
					new Class[] {Component.class}, new Object[] {mainWindow});
	
			} else if(action.startsWith("menuDevices_Serial:")) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						JCheckBoxMenuItem item = (JCheckBoxMenuItem) source;
						// The port name is everything after the first colon; for example,
						// "menuDevices_Serial:COM3" gives "COM3". Selecting the item only shows a
						// window that already exists. Deselecting it first saves the window's unit
						// to the settings, ignoring failures, and then closes the window, so its
						// state is stored before it disappears.
						String portName = action.substring(action.indexOf(':') + 1);
						SerialPortWindow window = SerialPortWindow.findWindow(mainWindow.dockingManager, portName, false);
						if(item.isSelected()) {
							if(window != null) {
								mainWindow.dockingManager.showWindow(window);
							}
						} else {
							if(window != null) {
								try {
									settings.saveUnit(window);
								} catch(Exception exception) {
									/* ignore it when configuration cannot be persisted */
								}
								mainWindow.dockingManager.closeWindow(window, true);
							}
						}
					}
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.startsWith("menuDevices_USB:")) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						JCheckBoxMenuItem item = (JCheckBoxMenuItem) source;
						String portName = action.substring(action.indexOf(':') + 1);
						// Same show, or save-then-close, handling for USB device windows, keyed by
						// the text after the first colon.
						USBDeviceWindow window = USBDeviceWindow.findWindow(mainWindow.dockingManager, portName, false);
						if(item.isSelected()) {
							if(window != null) {
								mainWindow.dockingManager.showWindow(window);
							}
						} else {
							if(window != null) {
								try {
									settings.saveUnit(window);
								} catch(Exception exception) {
									/* ignore it when configuration cannot be persisted */
								}
								mainWindow.dockingManager.closeWindow(window, true);
							}
						}
					}
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.startsWith("menuDevices_Custom:")) {
	
				try {
					DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
					if(connector != null) {
						JCheckBoxMenuItem item = (JCheckBoxMenuItem) source;
						String deviceName = action.substring(action.indexOf(':') + 1);
						// Same handling again for custom device windows, where the text after the
						// colon is the device name.
						CustomDeviceWindow window = CustomDeviceWindow.findWindow(mainWindow.dockingManager, deviceName, false);
						if(item.isSelected()) {
							if(window != null) {
								mainWindow.dockingManager.showWindow(window);
							}
						} else {
							if(window != null) {
								try {
									settings.saveUnit(window);
								} catch(Exception exception) {
									/* ignore it when configuration cannot be persisted */
								}
								mainWindow.dockingManager.closeWindow(window, true);
							}
						}
					}
				} catch(Exception exception) {
					BattmanApplication.logException(exception);
				}
	
			} else if(action.equals(mainWindow.menuItemBalloon_I18N.getActionCommand())) {
	
				// The balloon is anchored to the toolbar button that carries the preferences
				// action command, and it shows that button's tooltip text.
				AbstractButton button = BalloonTips.findButton(mainWindow.toolBar, mainWindow.menuItemPreferences_I18N.getActionCommand());
				BalloonTips.showBalloon("menuItemBalloon_I18N", button, button.getToolTipText(), 60, false);
	
			} else if(action.equals(mainWindow.menuItemEvaluationExceeded_I18N.getActionCommand())) {
	
				// The evaluation hint runs on its own thread. It receives the purchase URL as
				// text, or null when no URL is configured.
				Thread thread = new Thread(() -> {
					URL help = application.getDeployInfo().getPurchaseUrl();
					EvaluationHint.show(30, help != null ? String.valueOf(help) : null, application.getMainWindow(), "CommunityEditionHint");
				}, "[battman] Evaluation Exceeded");
				thread.start();
			}
		});
	}

	@Override
	public void windowActivated(WindowEvent event) {
		// Every main window event handled by this class logs the memory status at CONFIG level, so
		// these entries only appear when the logger accepts that level.
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	@Override
	public void windowClosed(WindowEvent event) {
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	@Override
	public void windowClosing(WindowEvent event) {
		// Closing is handed to exit on a new thread, so this listener returns at once while exit's
		// checks, dialogs and saving run outside the window event callback.
		Thread thread = new Thread(() -> {
			exit(true, true);
		});
		thread.start();
	}

	/**
	 * The settings ask whether both flags they pass are set.
	 */
	public boolean checkFlags(boolean and, boolean realm) {
		return and && realm;
	}

	/**
	 * Shuts the application down in a fixed order. It returns true when the user or the docking
	 * manager cancelled, and false after BattmanApplication.exit has been called. isNormalExit
	 * selects exit code 0 or -1, and flag false skips saving the settings, which the clean
	 * uninstall relies on.
	 */
	public boolean exit(boolean isNormalExit, boolean flag) {

		BattmanApplication application = BattmanApplication.getInstance();
		BattManDatabaseManager databaseManager = application.getDatabaseManager();
		MainWindow mainWindow = application.getMainWindow();

		// Running background tasks are checked first; declining in that dialog aborts the exit
		// before anything has been changed.
		if(mainWindow.dockingManager.getBackgroundTaskManager().hasActiveTasks() == true) {
			if(ChoiceDialog.showActiveTasksDialog(mainWindow.dockingManager, mainWindow.dockingManager.getStatusBar(), mainWindow.dockingManager.getBackgroundTaskManager()) == false) {
				return true;
			}
		}

		// The docking manager can still veto here; nothing has been deleted or saved at this
		// point.
		if(mainWindow.dockingManager.canExit() == false) {
			return true;
		}

		ApplicationSettings settings = application.getSettings();
		try {
			// The temporary directory is deleted before saving. Errors are ignored so that a
			// leftover temp file cannot stop the shutdown.
			FileUtils.delete(settings.getTempDirectory(), false);
		} catch(Exception exception) {
			// ignore here..
		}

		// Save loop: a successful save leaves the loop, and a failure shows an error dialog with
		// Retry and Cancel. execute returning 0 tries to save again, 1 or -1 cancels the whole
		// exit with true, and any other value leaves the loop and exits without saved settings.
		while(true && flag == true) {
			if(settings.save() == true) {
				break;
			}
			ChoiceDialog choiceDialog = ChoiceDialog.createErrorDialog(mainWindow);
			// Backslashes in the config path become slashes before the path is used as a
			// replaceAll replacement, because replaceAll treats a backslash in the replacement as
			// an escape. For example, C:\cfg\app.xml is shown as C:/cfg/app.xml.
			choiceDialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "ERROR_SAVE_CONFIG").replaceAll("(%target%)", settings.getConfigFile().toString().replaceAll("([\\\\])", "/")));
			choiceDialog.allowEscapeOnKeyStroke(27);
			application.attachMenu(choiceDialog);
			choiceDialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_SAVE_RETRY"));
			JButton button_9 = choiceDialog.addButton(9);
			button_9.setName("BUTTON_RETRY");
			JButton button_2 = choiceDialog.addButton(2);
			button_2.setName("BUTTON_CANCEL");
			choiceDialog.setDefaultButton(0);

			String key = "SaveConfig";
			BattmanApplication.registerUnit(key, choiceDialog);
			int mode = choiceDialog.execute();
			BattmanApplication.removeUnit(key);

			if(mode == 0) {
				continue;
			} else if(mode == 1 || mode == -1) {
				return true;
			} else {
				break;
			}
		}

		/* stop embedded server in database package */

		String connectorType = DerbyEmbeddedConnector.class.getName();

		// The embedded Derby server is stopped only when it is running, and the main window flag
		// is set from the result.
		if(databaseManager.isEmbeddedRunning(connectorType)) {
			boolean stopped = databaseManager.stopEmbedded(connectorType);
			mainWindow.setEmbeddedRunning(!stopped);
		}

		Logger logger = application.getLogger();
		// The logger level is set to INFO just before the final entry, so FINAL_LOG is written
		// whatever level the preferences selected.
		logger.setLevel(Level.INFO);
		logger.log(Level.INFO, BattmanApplication.getCachedText(MainWindowHandler.class, "FINAL_LOG"));

		// Only FileHandlers are flushed and closed, so the log file is complete before the process
		// ends; other handlers are left as they are.
		for(Handler handler : logger.getHandlers()) {
			if(handler instanceof FileHandler) {
				handler.flush();
				handler.close();
			}
		}

		mainWindow.setVisible(false);
		// Exit code 0 for a normal exit and -1 otherwise; the database manager is passed on to
		// BattmanApplication.exit.
		BattmanApplication.exit(isNormalExit ? 0 : -1, application.getDatabaseManager());

		return false;
	}

	/**
	 * Web Start restart. With applyFlag, exit(false, true) is called first. The JNLP URL is then
	 * written to a normalised restart.jnlp in the config directory, followed by
	 * BattmanApplication.exit with code 0.
	 */
	public void restartApplication(String jnlp, boolean applyFlag) {

		BattmanApplication application = BattmanApplication.getInstance();

		if(applyFlag == true) {
			exit(false, true);
		}

		ApplicationSettings settings = application.getSettings();
		File output = new File(settings.getConfigDirectory() + File.separator + "restart.jnlp");
		output = FileUtils.normalize(output);

		WebStart.writeRestartFile(output, jnlp);

		BattmanApplication.exit(0, application.getDatabaseManager());
	}

	/**
	 * Installer restart: runRestart receives a lambda that performs a normal exit with settings
	 * save.
	 */
	public void restartApplication() {
		InstallerUtils.runRestart("restart", () -> exit(true, true));
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	@Override
	public void windowIconified(WindowEvent event) {
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	@Override
	public void windowOpened(WindowEvent event) {
		BattmanApplication.getInstance().getLogger().log(Level.CONFIG, ArrayUtils.getMemoryStatus(false));
	}

	/**
	 * Checks the restart URL in a background task and waits at most 60000 ms for the task to
	 * become inactive, then branches on its state. State 2 asks to restart and returns true only
	 * if execute returns 0; state 6 returns false. States 7, 4 and 5 offer a retry that loops on
	 * any result except 1, and every other state ends with false.
	 */
	protected static boolean confirmRestartJnlp(String joinedUrl) {

		MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

		while(true) {

			ImageIcon icon = new ImageIcon(mainWindow.getIconImage());
			BackgroundTask checker = UrlCheckTask.create(joinedUrl, icon, BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_CHECKER"), false, null, BattmanApplication.getText(MainWindowHandler.class, "CHECKER_SUBTITLE_RESTART"));
			mainWindow.dockingManager.startBackgroundTask(checker, icon, "AskRestartTaskDialog", null);
			ThreadUtils.waitUntil(60000, mainWindow.dockingManager.getBackgroundTaskManager(),
					(manager) -> ! manager.isActive(checker));
			int state = checker.getState();

			if(state == 2) {

				ChoiceDialog dialog = ChoiceDialog.createAskingDialog(mainWindow.dockingManager);
				dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_JNLP"));
				dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "ASK_RESTART"));
				dialog.allowEscapeOnKeyStroke(27);
				BattmanApplication.getInstance().attachMenu(dialog);

				dialog.setSize(new Dimension(440, 220));
				JButton button_3 = dialog.addButton(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_RESTART"));
				button_3.setName("BUTTON_RESTART");
				JButton button_2 = dialog.addButton(2);
				button_2.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);

				String key = "RestartJNLP";
				BattmanApplication.registerUnit(key, dialog);

				int mode = dialog.execute();

				BattmanApplication.removeUnit(key);

				return (mode == 0);

			} else if(state == 6) {

				return false;

			} else if(state == 7 ||
					state == 4 ||
					state == 5) {

				ChoiceDialog dialog = ChoiceDialog.createWarningDialog(mainWindow.dockingManager);
				dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "ASK_RETRY"));
				dialog.allowEscapeOnKeyStroke(27);
				BattmanApplication.getInstance().attachMenu(dialog);

				dialog.setSize(new Dimension(440, 220));

				dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_RETRY"));
				JButton button_3 = dialog.addButton(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_RETRY"));
				button_3.setName("BUTTON_RETRY");
				JButton button_2 = dialog.addButton(2);
				button_2.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);

				String key = "RestartRetry";
				BattmanApplication.registerUnit(key, dialog);
				int mode = dialog.execute();
				BattmanApplication.removeUnit(key);

				if(mode == 1) {
					break;
				}

			} else {
				/* other states on completion */
				break;
			}
		}

		return false;
	}

	/**
	 * Asks for an installer restart. It returns false without any dialog when the program is not
	 * installed; otherwise it returns true only when execute returns 0.
	 */
	public static boolean confirmRestartInstaller() {

		MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
		
		if (InstallerUtils.isInstalled() == false) {
			return false;
		}

		ChoiceDialog dialog = ChoiceDialog.createAskingDialog(mainWindow.dockingManager);
		dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_INSTALLER"));
		dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "ASK_RESTART"));
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);

		dialog.setSize(new Dimension(440, 220));
		JButton button_3 = dialog.addButton(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_RESTART"));
		button_3.setName("BUTTON_RESTART");
		JButton button_2 = dialog.addButton(2);
		button_2.setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);

		String key = "RestartInstaller";
		BattmanApplication.registerUnit(key, dialog);

		int mode = dialog.execute();

		BattmanApplication.removeUnit(key);

		return (mode == 0);
	}
	
	/**
	 * Asks for a new maximum heap size in megabytes, offering preset choices from 64 to 1024. The
	 * dialog is the "MaxMemory" settings unit only while it is open, and only mode 1 continues.
	 */
	protected void configureMaxMemory() {

		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();

		InputDialog dialog = InputDialog.createDefaultDialog(mainWindow, null, BattmanApplication.getText(MainWindowHandler.class, "ASK_MEM_SIZE"), BattmanApplication.getText(MainWindowHandler.class, "MEM_HINT"));
		dialog.setSize(500, 250);
		dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY"));
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);
		dialog.setEmptyAllowed(false);
		// The acceptance rule of MinValueValidator lives in that class, which receives this
		// handler; empty input is additionally disallowed through setEmptyAllowed(false).
		dialog.addDocumentVerifier(new MinValueValidator(this));
		dialog.setItems(new String[] {"64", "128", "256", "512", "1024"});

		ApplicationSettings settings = application.getSettings();
		settings.addUnit("MaxMemory", dialog);

		int mode = dialog.execute();

		settings.removeUnit("MaxMemory");

		if(mode != 1) {
			return;
		}

		// The input is parsed as a whole number of megabytes; non-numeric text would make parseInt
		// throw NumberFormatException.
		int value = Integer.parseInt(dialog.getInput());

		if (WebStart.isWebStart()) {
			String jnlp = System.getProperty("com.lf.restart.url", "");
			// Same length check as for locales. An existing parameter such as max-heap-size=512M
			// is replaced, so 1024 gives max-heap-size=1024M. Without one, ?max-heap-size=1024M is
			// appended after a bare .jnlp, and &max-heap-size=1024M otherwise.
			String literal = "(max-heap-size=[0-9]+[M])";
			if(jnlp.replaceFirst(literal, "").length() < jnlp.length()) {
				jnlp = jnlp.replaceFirst(literal, "max-heap-size=" + value + "M");
			} else if(jnlp.endsWith(".jnlp")) {
				jnlp += "?max-heap-size=" + value + "M";
			} else {
				jnlp += "&max-heap-size=" + value + "M";
			}
			if (confirmRestartJnlp(jnlp)) {
				restartApplication(jnlp, true);
			}
			String text = BattmanApplication.getText(MainWindowHandler.class, "RESTART_FAILED");
			mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 10000);
			
		} else if (InstallerUtils.isInstalled() == true) {
			// For an installed copy, setMaxMemory returns a file, and only a null result leads to
			// the restart question. The status message then names the returned file, or "?" when
			// none was returned.
			File newFile = InstallerUtils.setMaxMemory(value);
			if (newFile == null && confirmRestartInstaller()) {
				restartApplication();
			}
			if (newFile == null) {
				newFile = new File("?");
			}
			String path = BattmanApplication.getText(MainWindowHandler.class, "MEMORY_FAILED").replaceAll("(%file%)", FileUtils.toDisplayPath(newFile));
			mainWindow.statusBar.showMessage(path, StatusLevel.INFO, 30000);
		}
	}

	/**
	 * Opens the PDF manual named product-version-manual-locale.pdf. Under Web Start the file is
	 * kept in the document directory and downloaded when needed; for an installed copy it is read
	 * from the doc folder below the working directory. In neither mode, nothing happens.
	 */
	protected void openManual() {

		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();
		DeployInfo deployInfo = application.getDeployInfo();
		AppLocale locale = application.getLocale();

		String fileName = application.getDeployInfo().getProductName() + "-" + deployInfo.getVersion() + "-manual-" + locale.toString() + ".pdf";
		File docDir = application.getSettings().getDocumentDirectory();
		File userFile = new File(docDir.toString() + File.separator + fileName);

		if (WebStart.isWebStart()) {

			try {
				// The base URL is cut back to the part that ends in "/battman-" followed by two
				// dot-separated numbers and a third segment. That third segment is either x or two
				// numbers joined by an underscore. "/doc/" and the file name are then appended.
				String fileUrl = StringUtils.extractMatch(System.getProperty("com.lf.base.url", ""),
						"(.*/battman[\\-][0-9]+[\\.][0-9]+[\\.]([x]|[0-9]+[_][0-9]+))") + "/doc/" + fileName;
				boolean urlExists = FileUtils.urlExists(fileUrl);
				boolean upToDate = FileUtils.isUpToDate(fileUrl, userFile);
				// && binds tighter than ||, so a download starts when the local file is missing or
				// not a regular file, or when the remote file exists and the local copy is not up
				// to date. downloadManual returns before the hint below, and its own listener
				// shows the hint after a successful download.
				if(!userFile.isFile() || !userFile.exists() || urlExists && !upToDate) {
					downloadManual(fileUrl, userFile);
					return;
				}
				DockingManager manager = mainWindow.dockingManager;
				BalloonTips.openFile(userFile, mainWindow, manager != null ? manager.getStatusBar() : null);
			} catch(Exception exception) {
				// Any exception while checking or opening, including one from the URL helpers,
				// reports the manual as not downloaded.
				String text = BattmanApplication.getText(MainWindowHandler.class, "PDF_NOT_DOWNLOADED")
						.replaceAll("(%file%)", userFile.toString().replaceAll("([\\\\])", "/"));
				mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 30000);
				return;
			}
			String text = BattmanApplication.getText(MainWindowHandler.class, "PDF_HINT").replaceAll("(%file%)", userFile.toString().replaceAll("([\\\\])", "/"));
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 10000);

		} else if (InstallerUtils.isInstalled()) {

			String userDir = System.getProperty("user.dir");
			File installedFile = new File(userDir + File.separator + "doc" + File.separator + fileName);
			try {
				// A missing installed file is turned into an exception, so the single catch
				// reports PDF_NOT_FOUND both for a missing file and for a failure to open it.
				if(!installedFile.isFile() || !installedFile.exists()) {
					throw new IllegalArgumentException();
				}
				DockingManager manager = mainWindow.dockingManager;
				BalloonTips.openFile(installedFile, mainWindow, manager != null ? manager.getStatusBar() : null);
			} catch(Exception exception) {
				String text = BattmanApplication.getText(MainWindowHandler.class, "PDF_NOT_FOUND")
						.replaceAll("(%file%)", installedFile.toString().replaceAll("([\\\\])", "/"));
				mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 30000);
				return;
			}
			String text = BattmanApplication.getText(MainWindowHandler.class, "PDF_HINT").replaceAll("(%file%)", installedFile.toString().replaceAll("([\\\\])", "/"));
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 10000);
		}
	}

	/**
	 * Checks the manual URL the same way as confirmRestartJnlp, then downloads it. State 2 or any
	 * unlisted state proceeds to the download, state 6 returns at once, and state 7 offers a retry
	 * in which mode 1 gives up. The listener opens the file and shows the hint only for state 2
	 * and an existing file.
	 */
	private static void downloadManual(String jnlp, File userFile) {

		BattmanApplication.log2(Level.INFO, "Checking PDF manual from " + jnlp);

		MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();

		while(true) {

			ImageIcon icon = new ImageIcon(mainWindow.getIconImage());
			BackgroundTask checker = UrlCheckTask.create(jnlp, icon, BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_CHECKER"), false, null, BattmanApplication.getText(MainWindowHandler.class, "CHECKER_SUBTITLE_MANUAL"));
			mainWindow.dockingManager.startBackgroundTask(checker, icon, "DownloadManualTaskDialog", null);
			ThreadUtils.waitUntil(60000, mainWindow.dockingManager.getBackgroundTaskManager(),
					(manager) -> ! manager.isActive(checker));
			int state = checker.getState();

			if(state == 2) {
				break;

			} else if(state == 6) {
				return;

			} else if(state == 7) {

				ChoiceDialog dialog = ChoiceDialog.createWarningDialog(mainWindow.dockingManager);
				dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, "ASK_PDF_RETRY"));
				dialog.allowEscapeOnKeyStroke(27);
				BattmanApplication.getInstance().attachMenu(dialog);

				dialog.setSize(new Dimension(440, 220));

				dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_RETRY"));
				JButton button_3 = dialog.addButton(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_RETRY"));
				button_3.setName("BUTTON_RETRY");
				JButton button_2 = dialog.addButton(2);
				button_2.setName("BUTTON_CANCEL");
				dialog.setDefaultButton(1);

				String key = "PDFRetry";
				BattmanApplication.registerUnit(key, dialog);
				int mode = dialog.execute();
				BattmanApplication.removeUnit(key);

				if(mode == 1) {
					return;
				}

			} else {
				/* other states on completion */
				break;
			}
		}

		BattmanApplication.log2(Level.INFO, "Downloading PDF manual as " + userFile);

		// The download task writes to userFile; its icon is taken from the shared resource cache
		// under the DownloadTask icon key.
		ImageIcon icon = ResourceCache.getIcon(DownloadTask.ICON.toString());
		BackgroundTask downloader = DownloadTask.create(jnlp, icon, userFile, BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_DOWNLOADER"), true);
		downloader.addTaskListener((event) -> {
			if(event.getState() == 2) {
				if(userFile.isFile() && userFile.exists()) {
					DockingManager manager = mainWindow.dockingManager;
					BalloonTips.openFile(userFile, mainWindow, manager != null ? manager.getStatusBar() : null);
					String text = BattmanApplication.getText(MainWindowHandler.class, "PDF_HINT")
							.replaceAll("(%file%)", userFile.toString().replaceAll("([\\\\])", "/"));
					mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 10000);
				}
			}
		});
		mainWindow.dockingManager.startBackgroundTask(downloader, icon, "DownloadManualTaskDialog", null);
	}

	/**
	 * Sets or changes the application user's password hash in the session's JDBC configuration. A
	 * null connector falls back to the selected one. Nothing happens without a registered,
	 * connected connection, and a status message is shown when the session data carries no JDBC
	 * configuration. forced only swaps the title texts.
	 */
	public static void changePassword(DatabaseConnector connector, boolean forced) {

		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();
		BattManDatabaseManager databaseManager = application.getDatabaseManager();

		if(connector == null) {
			connector = DatabaseSetup.getSelectedConnector();
			if(connector == null) {
				return;
			}
		}

		DatabaseConnection connection = databaseManager.getDatabaseConnection(connector);
		if(connection == null || !connector.isConnected()) {
			return;
		}

		BattManSessionData data = (BattManSessionData) connector.getSessionData();
		if(data == null || data.getJdbcConfiguration() == null) {
			String text = BattmanApplication.getText(MainWindowHandler.class, "CHANGE_PASSWORD_NOT_AVAILABLE");
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 10000);
			return;
		}

		JDBCConfiguration configuration = data.getJdbcConfiguration();

		String oldPassword = null;
		// Whether a stored hash exists decides the dialog. With a hash, a change dialog checks the
		// old password against it through checkPasswordHash; without one, a set-password dialog is
		// used.
		boolean passwordAvailable = (UserUtils.extractUserPasswordHash(configuration) != null);

		String dialogKey = BattmanApplication.getText(MainWindowHandler.class, "PASSWORD_DIALOG_TITLE");
		String titleKey = BattmanApplication.getText(MainWindowHandler.class, "PASSWORD_TITLE");
		if(forced == true) {
			dialogKey = BattmanApplication.getText(MainWindowHandler.class, "PASSWORD_TITLE_FORCED");
			titleKey = BattmanApplication.getText(MainWindowHandler.class, "PASSWORD_SUBTITLE_FORCED");
		}
		String hintKey = BattmanApplication.getText(MainWindowHandler.class, "PASSWORD_HINT");

		PasswordDialog dialog = null;

		if(passwordAvailable == true) {

			oldPassword = UserUtils.extractUserPasswordHash(configuration);
			String finalOldPassword = oldPassword;
			dialog = PasswordDialog.createChangePasswordDialog(mainWindow, dialogKey, hintKey, (candidate) -> {
				return UserUtils.checkPasswordHash(candidate, finalOldPassword);
			});
			((PasswordDialog) dialog).setBorderTitle(titleKey);

		} else {

			dialog = PasswordDialog.createSetPasswordDialog(mainWindow, dialogKey, hintKey);
		}

		dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY"));
		dialog.hideLogin();
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);
		// Empty input is allowed. The verifier rejects leading or trailing whitespace and
		// non-empty text shorter than 6 characters: " secret1" and "abc" fail, while "" and "my
		// pass" pass. Any exception while reading the text also rejects the input.
		dialog.setEmptyAllowed(true);
		dialog.addDocumentVerifier((component) -> {

			try {

				String password = component.getText();

				/* whitespaces not allowed as first/last char of password */
				if(password.trim().length() < password.length()) {
					return false;
				}

				/* at least 6 characters */
				if(!password.isEmpty() && password.length() < 6) {
					return false;
				}

			} catch(Exception exception) {
				return false;
			}

			return true;
		});

		ApplicationSettings settings = application.getSettings();
		settings.addUnit("ChangePasswordDialog", dialog);
		int mode = dialog.execute();
		// The dialog's unit state is saved whatever the result, before the result is examined.
		settings.saveUnit(dialog);

		// Any mode other than 1 counts as cancel; the message then depends on whether a password
		// existed before.
		if(mode != 1) {

			if(passwordAvailable == true) {
				String text = BattmanApplication.getText(MainWindowHandler.class, "CHANGE_PASSWORD_DIALOG_CANCELLED");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
			} else {
				String text = BattmanApplication.getText(MainWindowHandler.class, "SET_PASSWORD_DIALOG_CANCELLED");
				mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
			}

			return;
		}

		String password = ((PasswordDialog) dialog).getNewPassword();

		// updateUserPasswordHash returns a new configuration, or null on failure. Only a non-null
		// result replaces the session's JDBC configuration, right after the success message.
		JDBCConfiguration newConfiguration = UserUtils.updateUserPasswordHash(configuration, password.toCharArray());
		if(newConfiguration != null) {
			String text = BattmanApplication.getText(MainWindowHandler.class, "CHANGE_PASSWORD_DIALOG_SUCCESS");
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
			((BattManSessionData) connector.getSessionData()).setJdbcConfiguration(newConfiguration);
		} else {
			String text = BattmanApplication.getText(MainWindowHandler.class, "CHANGE_PASSWORD_DIALOG_FAILED");
			mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 10000);
		}

		mainWindow.updateEnabledStates();
	}

	/**
	 * Shows the connection editor and applies its result. A dialog passed in is reused as it is;
	 * otherwise the factory's shared dialog is used, and reset if it already existed. The dialog
	 * that was used is returned, so a caller can pass it in again.
	 */
	public static DatabaseConnectionDialog editConnections(DatabaseConnector connector, DatabaseConnectionDialog dialog, boolean focusPassword, boolean createSession) {

		DialogFactory factory = DialogFactory.getInstance();
		BattmanApplication application = BattmanApplication.getInstance();
		BattManDatabaseManager databaseManager = application.getDatabaseManager();
		MainWindow mainWindow = application.getMainWindow();

		boolean created = false;

		if(dialog == null) {
			created = factory.hasSharedInstance(DialogFactory.DATABASE_CONNECTION_DIALOG_CLASS);
			dialog = (DatabaseConnectionDialog) factory.request(DialogFactory.DATABASE_CONNECTION_DIALOG_CLASS);
			if(created == true) {
				dialog.reset();
			}
		}

		dialog.setDockingManager(mainWindow.dockingManager);

		// Every connection from getAllDatabaseConnection is copied into a new Vector for the
		// dialog.
		DatabaseConnection[] connections = databaseManager.getAllDatabaseConnection();
		Vector vector = new Vector(connections.length);
		for(DatabaseConnection someConnection : connections) {
			vector.addElement(someConnection);
		}
		dialog.setConnections(vector);

		// The preselected entry is the combo's current name, unless a connector is given, in which
		// case its registered connection name takes precedence. A null name leaves the selection
		// untouched.
		String connectionName = mainWindow.connectionCombo.getSelectedName();
		if(connector != null) {
			connectionName = databaseManager.getDatabaseConnectionName(connector);
		}
		if(connectionName != null) {
			dialog.setSelectedConnection(connectionName);
		}

		if(focusPassword == true) {
			dialog.setPasswordFocus();
		}

		int mode = dialog.execute();

		// Modes 1 and 2 both store the edited connections and, when exactly one connection is
		// selected, make it the combo selection. updateKeepAlive is then called with a null
		// connection. Only mode 2 with createSession can also open a session.
		if(mode == 1 || mode == 2) {

			databaseManager.updateDatabaseConnections(dialog.getConnections());
			mainWindow.updateEnabledStates();

			DatabaseConnection[] selected = dialog.getSelectedConnections();
			if(selected != null && selected.length == 1) {
				String name = selected[0].getName(null);
				if(name != null) {
					mainWindow.connectionCombo.setSelectedName(name);
				}
			}

			databaseManager.updateKeepAlive((DatabaseConnection) null);

			if(mode == 2 && createSession == true && selected != null && selected.length == 1) {

				DatabaseConnection first = selected[0];

				// A session opens only for a connection that has a connector type, is available,
				// and for which isValid, checked against all connections, returns null. Otherwise
				// an error dialog titled with the connection name is shown.
				boolean error = (first.getConnectorType(null) == null || !first.isAvailable() || first.isValid(databaseManager.getAllDatabaseConnectionsVector(), databaseManager) != null);

				if(error == false) {

					databaseManager.createNewSession(first, true, false, true, true);

				} else {

					String errorMessageStatus = BattmanApplication.getText(BattManDatabaseManager.class, "INVALID_CONNECTION");
					String title = BattmanApplication.getTextReplaced(BattManDatabaseManager.class, "CLIENT_ERROR_TITLE", new String[] {"(%name%)"}, new String[] {first.getName("")});

					DatabaseSetup.showErrorDialog(title, errorMessageStatus, null);
				}
			}

		} else {

			String text = BattmanApplication.getText(MainWindowHandler.class, "CONNECTIONS_UNCHANGED");
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
		}

		return dialog;
	}

	/**
	 * Shows the options dialog and, only on mode 1, pushes the stored preferences into running
	 * components. These are the EDT monitor, the auto-save task, the default printer, the font
	 * scale, the local data cache, drag and drop, the output window, docking behaviour and the log
	 * levels.
	 */
	public static void applyPreferences() {

		DialogFactory factory = DialogFactory.getInstance();
		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();
		ApplicationSettings settings = application.getSettings();

		OptionsDialog dialog = (OptionsDialog) factory.request(DialogFactory.OPTIONS_DIALOG_CLASS);
		dialog.reload();
		int mode = dialog.execute();

		if(mode == 1) {

			Configuration configuration = settings.getConfiguration();

			application.updateEdtMonitor();
			application.updateAutoSaveTask();

			String printingName = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
			// A blank or missing printer name clears the status bar's default printer by passing
			// null.
			mainWindow.getDockingManager().getStatusBar().setDefaultPrinter((printingName != null && !printingName.trim().isEmpty()) ? printingName : null);

			int fontScale = GUIUnit.getFontSizeScale("OptionsGUI", settings.getConfiguration(), 100);
			FontScaling.getInstance().setScale(fontScale, true);

			boolean caching = FilesUnit.getLocalDataCaching("OptionsFiles", settings.getConfiguration(), true);
			LocalDataCache.getInstance().setEnabled(caching);

			DockingManager manager = mainWindow.dockingManager;
			// Drag is enabled in the file-system and VFS windows only when global drag and drop
			// and that window's own gesture setting are both on. Only the first window of each
			// kind is updated.
			boolean state = DragAndDropUnit.getDragAndDropEnabled("OptionsDragAndDrop", configuration);

			DockingWindow[] fileSystemWindows = manager.findWindows(FileSystemWindow.class);
			if(fileSystemWindows.length >= 1) {
				FileSystemWindow window = (FileSystemWindow) fileSystemWindows[0];
				boolean enabled = DragAndDropUnit.getGestureEnabled("OptionsDragAndDrop", configuration, "DND_FSWINDOW_DRAG");
				window.setDragEnabled(state && enabled);
			}

			DockingWindow[] vfsWindows = manager.findWindows(VFSSessionWindow.class);
			if(vfsWindows.length >= 1) {
				VFSSessionWindow window = (VFSSessionWindow) vfsWindows[0];
				boolean enabled = DragAndDropUnit.getGestureEnabled("OptionsDragAndDrop", configuration, "DND_VFSWINDOW_DRAG");
				window.setDragEnabled(state && enabled);
			}

			DockingWindow[] outputWindows = manager.findWindows(OutputWindow.class);
			if(outputWindows.length >= 1) {
				OutputWindow window = (OutputWindow) outputWindows[0];
				window.updateMaxCharacters();
			}

			boolean closeOnEscape = DockingUnit.getCloseOnEscape("OptionsDocking", configuration, false);
			manager.setWindowCloseOnEscape(closeOnEscape);
			KeyStroke keyStroke = null;
			// The hide-window accelerator follows the close-on-escape setting: Escape when it is
			// enabled, and none (null) otherwise.
			if(closeOnEscape) {
				keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			}
			mainWindow.menuHideWindow_I18N.setAccelerator(keyStroke);

			int action = DockingUnit.getCloseAction("OptionsDocking", configuration, DockingUnit.CLOSE_DOCK_SHOW);
			manager.setWindowCloseAction(action);

			boolean mainIconify = DockingUnit.getMainIconify("OptionsDocking", configuration, true);
			boolean mainDeiconify = DockingUnit.getMainDeiconify("OptionsDocking", configuration, true);
			boolean mainToFront = DockingUnit.getMainToFront("OptionsDocking", configuration, true);
			manager.setMainWindowActions(mainIconify, mainDeiconify, mainToFront);

			// A null log level from the preferences leaves both the application logger and the VFS
			// logger unchanged.
			Level level = GUIUnit.getLogLevel("OptionsGUI", settings.getConfiguration(), null);
			if(level != null) {
				Logger appLogger = application.getLogger();
				appLogger.setLevel(level);

				Logger vfsLogger = VFSLibSettings.getSharedInstance().getLogger();
				vfsLogger.setLevel(level);
			}

			String text = BattmanApplication.getText(MainWindowHandler.class, "OPTIONS_APPLIED");
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);

		} else {

			String text = BattmanApplication.getText(MainWindowHandler.class, "OPTIONS_UNCHANGED");
			mainWindow.statusBar.showMessage(text, StatusLevel.INFO, 5000);
		}
	}

	@Override
	public void handleAbout(AboutEvent event) {

		// Opens the shared status dialog on the About tab; the event argument is not used, which
		// lets the menu branch pass null.
		StatusDialog dialog = (StatusDialog) DialogFactory.getInstance().request(DialogFactory.STATUS_DIALOG_CLASS);
		dialog.setSelectedTab(AboutTab.class.getName());
		dialog.execute();
	}

	@Override
	public void handlePreferences(PreferencesEvent event) {

		applyPreferences();
	}

	@Override
	public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {

		/* leaving program means implicitly saving config */
		boolean prevent = exit(false, true);
		// exit is called with code -1 and settings save. A true result means the user or the
		// docking manager vetoed, so the platform quit is cancelled; otherwise it is performed.
		if(prevent == true) {
			response.cancelQuit();
		} else {
			response.performQuit();
		}
	}
	
	/**
	 * Builds a new dialog on every call around a fresh tables component. The cancel button is
	 * removed, OK is relabelled Close and the footer is hidden. The 600 by 450 dialog is centred
	 * only when the parent is a Window, and it is added as the "ManageTablesDialog" settings unit
	 * before it executes.
	 */
	public static void manageTables(DatabaseConnector connector, Component parent) {

		ApplicationSettings settings = BattmanApplication.getInstance().getSettings();

		ManageDBTablesCustom mainComponent = new ManageDBTablesCustom();
		CustomDialog dialog = CustomDialog.createDialog(parent, BattmanApplication.getText(MainWindowHandler.class, "MANAGE_TABLES_TITLE"), null, null, mainComponent);
		dialog.getButtonCancel().getParent().remove(dialog.getButtonCancel());
		dialog.getButtonOK().setText(BattmanApplication.getText(MainWindowHandler.class, "CLOSE"));
		dialog.setVisibleFooter(false);
		Dimension size = new Dimension(600, 450);
		dialog.setSize(size);
		if(parent instanceof Window) {
			Point middle = DialogUtils.centerForWindow((Window) parent, size.width, size.height);
			dialog.setLocation(middle);
		}

		mainComponent.setStatusBar(dialog.getStatusBar());
		mainComponent.setDatabaseConnector(connector);
		dialog.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_MANAGE_TABLES"));
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);
		settings.addUnit("ManageTablesDialog", dialog);
		dialog.toFront();

		dialog.execute();
	}

	/**
	 * Same construction as manageTables, here for sequences, 650 pixels wide and added as the
	 * "ManageSequencesDialog" unit.
	 */
	public static void manageSequences(DatabaseConnector connector, Component parent) {

		ApplicationSettings settings = BattmanApplication.getInstance().getSettings();

		ManageDBSequencesCustom mainComponent = new ManageDBSequencesCustom();
		CustomDialog dialog = CustomDialog.createDialog(parent, BattmanApplication.getText(MainWindowHandler.class, "MANAGE_SEQUENCES_TITLE"), null, null, mainComponent);
		dialog.getButtonCancel().getParent().remove(dialog.getButtonCancel());
		dialog.getButtonOK().setText(BattmanApplication.getText(MainWindowHandler.class, "CLOSE"));
		dialog.setVisibleFooter(false);
		Dimension size = new Dimension(650, 450);
		dialog.setSize(size);
		if(parent instanceof Window) {
			Point middle = DialogUtils.centerForWindow((Window) parent, size.width, size.height);
			dialog.setLocation(middle);
		}

		mainComponent.setStatusBar(dialog.getStatusBar());
		mainComponent.setDatabaseConnector(connector);
		dialog.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_MANAGE_SEQUENCES"));
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);
		settings.addUnit("ManageSequencesDialog", dialog);
		dialog.toFront();

		dialog.execute();
	}

	/**
	 * Confirmation used by both uninstall paths; clean selects the text that announces deletion of
	 * the local configuration. Returns true only when execute returns 0.
	 */
	protected boolean confirmUninstall(boolean clean) {

		ChoiceDialog dialog = ChoiceDialog.createAskingDialog(BattmanApplication.getInstance().getMainWindow().dockingManager);
		dialog.setHelpID(BattmanApplication.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_UNINSTALL"));
		dialog.setMessageText(BattmanApplication.getText(MainWindowHandler.class, clean ? "ASK_CLEAN_UNINSTALL" : "ASK_UNINSTALL"));
		dialog.allowEscapeOnKeyStroke(27);
		BattmanApplication.getInstance().attachMenu(dialog);

		dialog.setSize(new Dimension(440, 220));
		JButton button_3 = dialog.addButton(BattmanApplication.getText(MainWindowHandler.class, "BUTTON_UNINSTALL"));
		button_3.setName("BUTTON_UNINSTALL");
		JButton button_2 = dialog.addButton(2);
		button_2.setName("BUTTON_CANCEL");
		dialog.setDefaultButton(1);

		String key = "Uninstall";
		BattmanApplication.registerUnit(key, dialog);

		int mode = dialog.execute();

		BattmanApplication.removeUnit(key);

		return (mode == 0);
	}

	/**
	 * Web Start uninstall: returns unless the program was started through Web Start and the user
	 * confirms. The restart command is set to "-uninstall " followed by the restart URL before any
	 * exit happens.
	 */
	protected void uninstall(boolean clean) {

		// return immediately when not started with JWS
		if (WebStart.isWebStart() == false) {
			return;
		}

		if (confirmUninstall(clean) == false) {
			return;
		}

		BattmanApplication application = BattmanApplication.getInstance();
		LicenseInfo license = application.getLicense();
		DeployInfo deployInfo = application.getDeployInfo();

		// update restart URL
		String jnlp = System.getProperty("com.lf.restart.url", "");
		WebStart.setRestartCommand("-uninstall " + jnlp);

		URL uninstallUrl = deployInfo.getUninstallUrl();

		if(clean == true) {

			// The clean path calls exit with flag false, so the settings are not saved again
			// before the data directory is deleted.
			exit(false, false);

			File dataDir = application.getDataDir();
			FileUtils.delete(dataDir, false);
			FileUtils.delete(dataDir, true);

			// open web page when online
			if(uninstallUrl != null && license.isEvaluation() == true && NetworkUtils.isOnline(5000) == true) {
				String uninstallUrlValue = String.valueOf(uninstallUrl);
				ArrayUtils.open(uninstallUrlValue);
			}

			BattmanApplication.exit(0, application.getDatabaseManager());

		} else {

			// open web page when online
			if(uninstallUrl != null && license.isEvaluation() == true && NetworkUtils.isOnline(5000) == true) {
				String uninstallUrlValue = String.valueOf(uninstallUrl);
				ArrayUtils.open(uninstallUrlValue);
			}

			// The plain path keeps local files and ends with a normal exit that saves the
			// settings.
			exit(true, true);
		}
	}
	
	/**
	 * Installer uninstall: requires an installed copy and a non-clean confirmation. runUninstaller
	 * receives a lambda that performs a normal exit with settings save.
	 */
	protected void uninstallViaInstaller() {
	
		// return immediately when not installed
		if (InstallerUtils.isInstalled() == false) {
			return;
		}
	
		if (confirmUninstall(false) == false) {
			return;
		}
	
		InstallerUtils.runUninstaller("uninstall", () -> exit(true, true));
	}

	/**
	 * Runs the database wizard and returns its exit code, or -1 with a reported exception when
	 * called off the event thread. It makes sure an embedded Derby connection exists before the
	 * wizard shows, registering one if needed. On exit code 1 it registers, and optionally opens,
	 * the connection the setup page produced.
	 */
	public static int runDatabaseWizard(boolean showBalloon) {

		if (SwingUtilities.isEventDispatchThread() == false) {
			BattmanApplication.reportException(new IllegalStateException("Requires EDT, dialog does not show up properly otherwise"));
			return -1;
		}

		DialogFactory factory = DialogFactory.getInstance();
		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();

		boolean created = factory.hasSharedInstance(DialogFactory.DATABASE_WIZARD_CLASS);
		DatabaseWizard wizard = (DatabaseWizard) factory.request(DialogFactory.DATABASE_WIZARD_CLASS);
		if(created == true) {
			wizard.reset();
		}

		BattManDatabaseManager databaseManager = application.getDatabaseManager();
		// The first registered Derby embedded connection is preferred. Otherwise one is taken from
		// createEmbeddedConnections, registered under its ID, and the enabled states are
		// refreshed; orElseThrow throws NoSuchElementException if that list holds no Derby
		// connection.
		DatabaseConnection[] connectorTypes = databaseManager.getDatabaseConnections(DerbyEmbeddedConnector.class.getName());
		if(connectorTypes.length >= 1) {
			wizard.setEmbeddedConnection(connectorTypes[0]);
		} else {
			DatabaseConnection[] list = DatabaseSetup.createEmbeddedConnections(databaseManager);
			List<DatabaseConnection> connectorList = Arrays.asList(list);
			DatabaseConnection derbyConnection = connectorList.stream().filter(conn -> DerbyEmbeddedConnector.class.getName().equals(conn.getConnectorType("?"))).findFirst().orElseThrow();
			wizard.setEmbeddedConnection(derbyConnection);
			databaseManager.addDatabaseConnection(derbyConnection.getID(null), derbyConnection);
			mainWindow.updateEnabledStates();
		}

		int exitCode = wizard.execute();
		String connectionName = null;
		if(exitCode == 1) {

			DatabaseSetupPage setupPage = wizard.getSetupPage();
			DatabaseConnection connection = setupPage.getDatabaseConnection();
			if(setupPage.getSuccess() == true && connection != null) {
				String connectionID = connection.getID("");
				// A connection is added only if its ID is not yet registered, and connectionName
				// is set only in that case. The combo is therefore switched only to a newly added
				// connection, while an existing one can still get a new session.
				if(databaseManager.getDatabaseConnection(connectionID) == null) {
					databaseManager.addDatabaseConnection(connectionID, connection);
					connectionName = connection.getName("");
				}
				if(setupPage.getCreateSession() == true) {
					databaseManager.createNewSession(connection, true, false, false, true);
				}
			}

			// With showBalloon, the batteries hint is anchored to the selected tab of the first
			// database session window. Its callback then chains the device-setup hint on the
			// devices menu; both balloons receive the argument 180.
			if(showBalloon) {
				DockingWindow[] windows = application.getMainWindow().dockingManager.findWindows(BattManDatabaseSessionWindow.class);
				if(windows.length >= 1) {
					BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow) windows[0];
					JComponent dbComp = (JComponent) window.getSelectedTab().getComponent();
					BalloonTips.showBalloonWithCallback("BALLOON_MYBATTERIES", dbComp, BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MYBATTERIES"), 180, true, null, (balloonTip) -> {
						// embedded balloon
						BalloonTips.showBalloonWithCallback("BALLOON_SETUP_DEVICE", mainWindow.menuDevices_I18N, BattmanApplication.getText(MainWindowHandler.class, "BALLOON_SETUP_DEVICE"), 180, true, null, null);
					});
				}
			}
		}

		mainWindow.updateEnabledStates();
		if(connectionName != null) {
			mainWindow.connectionCombo.setSelectedName(connectionName);
		}

		// The shared wizard is reset after every run as well as before it is reused, so no page
		// state carries over to the next run.
		wizard.reset();

		return exitCode;
	}

	/**
	 * Runs the device wizard on the event thread, returning -1 off it, and on exit code 1 opens a
	 * window for the chosen port and device. The port name selects the kind: "CUSTOM_DEVICE" for a
	 * custom device, a "USB " prefix for a USB device, and any other name for a serial port.
	 */
	public static int runDeviceWizard() {

		if (SwingUtilities.isEventDispatchThread() == false) {
			BattmanApplication.reportException(new IllegalStateException("Requires EDT, dialog does not show up properly otherwise"));
			return -1;
		}

		DialogFactory factory = DialogFactory.getInstance();
		BattmanApplication application = BattmanApplication.getInstance();
		MainWindow mainWindow = application.getMainWindow();
		BattManDatabaseManager databaseManager = application.getDatabaseManager();

		boolean created = factory.hasSharedInstance(DialogFactory.DEVICE_WIZARD_CLASS);
		DeviceWizard wizard = (DeviceWizard) factory.request(DialogFactory.DEVICE_WIZARD_CLASS);
		if(created == true) {
			wizard.reset();
		}

		int exitCode = wizard.execute();
		if(exitCode == 1) {

			String portName = wizard.getPortPage().getSelectedPort();
			DeviceChooserPage devicePage = wizard.getDevicePage();

			DatabaseConnector targetConnector = devicePage.getSelectedConnector();
			// A null connector or a connector without registered connection leaves the
			// connection null, and the check below then skips opening a window.
			DatabaseConnection targetConnection = targetConnector != null ? databaseManager.getDatabaseConnection(targetConnector) : null;
			String connectorId = targetConnection != null ? targetConnection.getID(null) : null;
			int targetDeviceId = devicePage.getSelectedDevice();
			String deviceSpec = devicePage.getSelectedType();

			// All four selections must be present, with a device id of -1 counting as none;
			// otherwise nothing is opened.
			if(portName != null && targetConnector != null && targetConnection != null && targetDeviceId != -1) {

				if(portName.equals("CUSTOM_DEVICE")) {

					CustomDevice newDevice = CustomDevice.createDevice(deviceSpec, targetDeviceId, targetConnector);

					// register returns the name under which the registry keeps the device, and
					// that name, not deviceSpec, is used for the window ID and the window.
					String deviceName = CustomDeviceRegistry.getInstance().register(newDevice);

					// Window IDs join the kind, the connection ID and the name with underscores,
					// e.g. SerialPortWindow_db1_COM3. Every configuration entry starting with that
					// ID is removed, so the new window starts without earlier stored settings.
					String windowID = StringUtils.join(new String[] {"CustomDeviceWindow", connectorId, deviceName}, "_");

					// remove existing configuration
					application.getSettings().getConfiguration().removeStartsWith(windowID);

					// The window is shown before it is attached to the device and given the device
					// id, and the menu item with its window ID is added last.
					CustomDeviceWindow window = CustomDeviceWindow.createNewWindow(targetConnector, deviceName, newDevice);
					mainWindow.getDockingManager().showWindow(window, true);
					/* attach window to device */
					newDevice.attachWindow(window);
					/* notify window to display parsed values */
					window.setSelectedDevice(targetDeviceId);
					mainWindow.addCustomMenuItem(window, true, newDevice, windowID);

				} else if(portName.startsWith("USB ")) {

					String serialID = portName;
					// The whole port name, including the "USB " prefix, is the serial ID used for
					// the lookup. If no device is found, the USB_DEVICE_USED message names that
					// ID.
					UsbDevice device = DeviceDescriptorUtils.getInstance().findDevice(serialID);
					if(device != null) {

						String windowID = StringUtils.join(new String[] {"USBDeviceWindow", connectorId, serialID}, "_");

						// remove existing configuration
						application.getSettings().getConfiguration().removeStartsWith(windowID);

						USBDeviceWindow window = USBDeviceWindow.createNewWindow(targetConnector, device, serialID);
						mainWindow.getDockingManager().showWindow(window, true);
						/* notify window to display parsed values */
						window.setSelectedDevice(targetDeviceId);
						mainWindow.addUsbMenuItem(window, true, serialID);

					} else {
						/* existing device could not be selected */
						String text = BattmanApplication.getTextReplaced(MainWindowHandler.class, "USB_DEVICE_USED", new String[] {"(%name%)"}, new String[] {serialID});
						mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 30000);
					}

				} else {

					PortScanner scanner = PortScanner.getInstance();
					// A null result from findPort is reported to the user as the serial port being
					// unavailable.
					SerialPort port = scanner.findPort(portName);
					if(port != null) {

						String windowID = StringUtils.join(new String[] {"SerialPortWindow", connectorId, portName}, "_");

						// remove existing configuration
						application.getSettings().getConfiguration().removeStartsWith(windowID);

						SerialPortWindow window = SerialPortWindow.createNewWindow(targetConnector, port, portName);
						mainWindow.getDockingManager().showWindow(window, true);
						/* notify window to display parsed values */
						window.setSelectedDevice(targetDeviceId);
						mainWindow.addSerialMenuItem(window, true, portName, windowID);

					} else {

						/* existing device could not be selected */
						String text = BattmanApplication.getTextReplaced(MainWindowHandler.class, "SERIAL_PORT_USED", new String[] {"(%name%)"}, new String[] {portName});
						mainWindow.statusBar.showMessage(text, StatusLevel.ERROR, 30000);
					}
				}
			}
		}

		wizard.reset();

		return exitCode;
	}
}
