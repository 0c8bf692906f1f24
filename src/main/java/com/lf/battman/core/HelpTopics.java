/*
 * Maps help IDs to javahelp URLs and opens the help browser at the entry a URL points to. The
 * constructor fills one table with IDs for the shared commons components and for this application.
 * getHelpUrl looks an ID up in that table. showHelp takes the resulting URL, reduces it to its map
 * ID with getMapId and steers the help browser there. toHelpPath and getMapId are static string
 * helpers that split such a URL into its host part and its map ID.
 */
package com.lf.battman.core;

import com.lf.commons.core.HelpProvider;
import com.lf.commons.help.HelpBrowser;

import java.util.Hashtable;

public class HelpTopics extends HelpProvider {
	/*
	 * Battman Application help IDs
	 */
	public static final String HELP_ID_OVERVIEW = "BATTMAN_HELP_ID_OVERVIEW";
	/**
	 * These keys only resolve to a URL if the constructor puts an entry for them; for any key
	 * without an entry, getHelpUrl returns null.
	 */
	public static final String HELP_ID_DEVICE_WINDOW = "BATTMAN_HELP_ID_DEVICE_WINDOW";
	public static final String HELP_ID_UPDATES = "BATTMAN_HELP_ID_UPDATES";
	public static final String HELP_ID_EDIT_DATABASE = "BATTMAN_HELP_ID_EDIT_DATABASE"; 
	public static final String HELP_ID_DATABASE_WIZARD = "BATTMAN_HELP_ID_DATABASE_WIZARD";
	public static final String HELP_ID_DEVICE_WIZARD = "BATTMAN_HELP_ID_DEVICE_WIZARD";
	public static final String HELP_ID_DEVDATA_IMPORT = "BATTMAN_HELP_ID_DEVDATA_IMPORT";
	public static final String HELP_ID_EDIT_DEVICES = "BATTMAN_HELP_ID_EDIT_DEVICES";
	public static final String HELP_ID_MANAGE_TABLES = "BATTMAN_HELP_ID_MANAGE_TABLES";
	public static final String HELP_ID_MANAGE_SEQUENCES = "BATTMAN_HELP_ID_MANAGE_SEQUENCES";
	public static final String HELP_ID_EDIT_USERS = "BATTMAN_HELP_ID_EDIT_USERS";
	public static final String HELP_ID_ASSEMBLY_CHOOSER = "BATTMAN_HELP_ID_ASSEMBLY_CHOOSER";
	public static final String HELP_ID_PROGNOSIS_DIALOG = "BATTMAN_HELP_ID_PROGNOSIS_DIALOG";
	public static final String HELP_ID_WASTE_PREVENTION_DIALOG = "BATTMAN_HELP_ID_WASTE_PREVENTION_DIALOG";
	public static final String HELP_ID_CHARGING_HISTORY_DIALOG = "BATTMAN_HELP_ID_CHARGING_HISTORY_DIALOG";
	public static final String HELP_ID_EDIT_SERVICE_CONFIG = "BATTMAN_HELP_ID_EDIT_SERVICE_CONFIG";

	/**
	 * Shared, mutable lookup from help ID to URL. It is public, and getHelpUrls hands out this
	 * same instance, so changes made through either are seen by getHelpUrl. Hashtable throws
	 * NullPointerException for a null key or value.
	 */
	public Hashtable helpUrls;

	/**
	 * Creates a new {@linkplain HelpTopics} instance.
	 */
	public HelpTopics() {
		// Starts with capacity zero and grows as the puts below add entries. A later put with an
		// existing key replaces the earlier value, so the last mapping for an ID wins.
		helpUrls = new Hashtable(0);
		/*
		 * Populate commons help IDs
		 */
		helpUrls.put("COMMONS_HELP_ID_VFS_CONNECTION_DIALOG",	"javahelp://battman?mapid=html.networkmenu#manage");
		// The map is many-to-one, since several IDs share the same URL, so a URL cannot be traced
		// back to a unique ID.
		helpUrls.put("COMMONS_HELP_ID_SAVE_SUPPORT_DATA", "javahelp://battman?mapid=html.helpmenu#report");
		helpUrls.put("COMMONS_HELP_ID_OPEN_SUPPORT_DATA",	"");
		helpUrls.put("COMMONS_HELP_ID_UPLOAD_SUPPORT_DATA", "javahelp://battman?mapid=html.helpmenu#report");
		helpUrls.put("COMMONS_HELP_ID_REGEX", "javahelp://battman?mapid=html.regex");
		helpUrls.put("COMMONS_HELP_ID_FILE_SYSTEM_WINDOW", "javahelp://battman?mapid=html.filesystemwindow");
		helpUrls.put("COMMONS_HELP_ID_VFS_WINDOW", "javahelp://battman?mapid=html.vfswindow");
		helpUrls.put("COMMONS_HELP_ID_FIND_WINDOW", "javahelp://battman?mapid=html.searchwindow");
		helpUrls.put("COMMONS_HELP_ID_TASK_WINDOW", "javahelp://battman?mapid=html.taskwindow");
		helpUrls.put("COMMONS_HELP_ID_OUTPUT_WINDOW", "javahelp://battman?mapid=html.outputwindow");
		helpUrls.put("COMMONS_HELP_ID_FIND_RESULTS_WINDOW", "javahelp://battman?mapid=html.searchresultswindow");
		helpUrls.put("COMMONS_HELP_ID_EDITOR_WINDOW", "javahelp://battman?mapid=html.editorwindow");
		helpUrls.put("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW", "javahelp://battman?mapid=html.sessionwindow");
		helpUrls.put("COMMONS_HELP_ID_MULTIVIEW_OPTIONS_WINDOW", "javahelp://battman?mapid=html.filterwindow");
		helpUrls.put("COMMONS_HELP_ID_FILE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow");
		helpUrls.put("COMMONS_HELP_ID_TABLE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow");
		helpUrls.put("COMMONS_HELP_ID_DB_TABLE_SEARCH_VIEW", "javahelp://battman?mapid=html.searchwindow"); 
		helpUrls.put("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW", "javahelp://battman?mapid=html.updatelogwindow");
		helpUrls.put("COMMONS_HELP_ID_OUTPUT_WINDOW_LOGFILE_TAB", "javahelp://battman?mapid=html.outputwindow");
		helpUrls.put("COMMONS_HELP_ID_FILE_FIND_RESULTS_TAB", "javahelp://battman?mapid=html.searchresultswindow");
		helpUrls.put("COMMONS_HELP_ID_URL_FIND_RESULTS_TAB", "javahelp://battman?mapid=html.searchresultswindow");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_CHECKER", "javahelp://battman?mapid=html.filemenu#restart");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_CHECKER", "javahelp://battman?mapid=html.helpmenu#manual");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_DOWNLOADER", "javahelp://battman?mapid=html.helpmenu#manual");
		helpUrls.put("COMMONS_HELP_ID_CAPTURE_DIALOG", "javahelp://battman?mapid=html.windowmenu#screenshot");
		helpUrls.put("COMMONS_HELP_ID_NOTES_DIALOG", "javahelp://battman?mapid=html.helpmenu#notes");
		helpUrls.put("COMMONS_HELP_ID_REGISTER_DIALOG", "javahelp://battman?mapid=html.helpmenu#register");
		helpUrls.put("COMMONS_HELP_ID_STATUS_DIALOG", "javahelp://battman?mapid=html.helpmenu#about");
		helpUrls.put("COMMONS_HELP_ID_INPUT_DIALOG_MEMORY", "javahelp://battman?mapid=html.optionsmenu#memory");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_WINDOWS", "javahelp://battman?mapid=html.windowmenu#reset");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_JNLP_RETRY", "javahelp://battman?mapid=html.filemenu#restart");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS", "javahelp://battman?mapid=html.filemenu#exit");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_MANUAL_RETRY", "javahelp://battman?mapid=html.helpmenu#manual");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_OUT_OF_MEMORY", "javahelp://battman?mapid=html.statusbar");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_SAVE_RETRY", "javahelp://battman?mapid=html.filemenu#exit");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXPORT", "javahelp://battman?mapid=html.filemenu#options");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_EXPORT_RETRY", "javahelp://battman?mapid=html.filemenu#options");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_IMPORT", "javahelp://battman?mapid=html.filemenu#options");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_UNINSTALL", "javahelp://battman?mapid=html.optionsmenu#webstart");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_INSTALLER", "javahelp://battman?mapid=html.filemenu#restart");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART_JNLP", "javahelp://battman?mapid=html.filemenu#restart");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_RESTART", "javahelp://battman?mapid=html.filemenu#restart");
		helpUrls.put("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPTIONS_IMPORT", "javahelp://battman?mapid=html.filemenu#options");
		helpUrls.put("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPTIONS_EXPORT", "javahelp://battman?mapid=html.filemenu#options");
		helpUrls.put("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT", "javahelp://battman?mapid=html.helpmenu#report");
		helpUrls.put("COMMONS_HELP_ID_OPTIONS_DIALOG", "javahelp://battman?mapid=html.options");
		helpUrls.put("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER", "javahelp://battman?mapid=html.helpmenu#report");
		helpUrls.put("COMMONS_HELP_ID_STATUS_DIALOG_3RD_PARTY", "javahelp://battman?mapid=html.3rdparty");
		helpUrls.put("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD", "javahelp://battman?mapid=html.filemenu#backup");
		helpUrls.put("COMMONS_HELP_ID_BACKUP_CREATE_WIZARD", "javahelp://battman?mapid=html.filemenu#backup");
		
		/*
		 * populate Battman Application help IDs
		 */
		helpUrls.put(HELP_ID_OVERVIEW, "javahelp://battman?mapid=html.mainwindow");
		helpUrls.put(HELP_ID_DEVICE_WINDOW, "javahelp://battman?mapid=html.devicewindow");
		// Values keep their #anchor part, and getMapId leaves it attached, so the browser receives
		// both the map name and the anchor.
		helpUrls.put(HELP_ID_UPDATES, "javahelp://battman?mapid=html.helpmenu#updates");
		helpUrls.put(HELP_ID_EDIT_DATABASE, "javahelp://battman?mapid=html.databasemenu#manage");
		helpUrls.put(HELP_ID_DATABASE_WIZARD, "javahelp://battman?mapid=html.databasemenu#wizard");
		helpUrls.put(HELP_ID_DEVICE_WIZARD, "javahelp://battman?mapid=html.devicemenu#wizard");
		helpUrls.put(HELP_ID_DEVDATA_IMPORT, "javahelp://battman?mapid=html.filemenu#import");
		helpUrls.put(HELP_ID_EDIT_DEVICES, "javahelp://battman?mapid=html.devicemenu#manage");
		helpUrls.put(HELP_ID_MANAGE_TABLES, "javahelp://battman?mapid=html.databasemenu#dbms");
	}
	
	/**
	 * Plain lookup with no fallback: an ID without an entry yields null, and a null helpId throws
	 * NullPointerException from Hashtable.get.
	 */
	public String getHelpUrl(final String helpId) {
		return (String) helpUrls.get(helpId);
	}

	/**
	 * Takes a URL, not an ID, so callers pass the result of getHelpUrl; a null URL fails with
	 * NullPointerException inside getMapId.
	 */
	public void showHelp(final String helpUrl) 
	{
		// The cast requires DialogFactory to return a HelpBrowser for HELP_DIALOG_CLASS, otherwise
		// a ClassCastException follows.
		HelpBrowser hbv = (HelpBrowser)DialogFactory.getInstance().request(DialogFactory.HELP_DIALOG_CLASS);
		// Resets the browser to its first view before the ID is set and selected.
		hbv.setViewIndex(0);
		// The same map ID both sets the shown page and selects its entry, which keeps the page and
		// the selection in step.
		hbv.setCurrentID(getMapId(helpUrl));
		hbv.selectEntry(getMapId(helpUrl));
		// The browser is shown only when hidden, so an already open browser just navigates and is
		// then raised by toFront below.
		if(!hbv.isDisplayed()) {
			hbv.setDisplayed(true);
		}
		// bring the help window to front
		hbv.getWindow().toFront();
	}
	
	public static String toHelpPath(final String helpUri) {
		return helpUri.replaceFirst("(^javahelp://)","").replaceFirst("([\\?].*$)","");
	}

	public static String getMapId(final String helpUri) {
		return helpUri.replaceFirst("(^javahelp://.*[\\?]mapid=)","");
	}
	
	/**
	 * @return the map of help IDs to help URLs
	 */
	public Hashtable getHelpUrls() {
		// Returns the live table, not a copy.
		return helpUrls;
	}
}
