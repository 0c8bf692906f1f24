package com.lf.battman.db.util;

import com.lf.battman.battery.LifecyclePhasePanel;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.event.CommandHandler;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.form.LifeCyclePhaseForm;
import com.lf.commons.gui.menu.PopupMenuItem;
import com.lf.commons.gui.menu.PopupSubMenu;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.DelimitedString;
import com.lf.commons.util.ParameterMap;

import java.awt.Component;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;

/**
 * A collection of utility methods for Lifecycles.
 */
@SQL({

	@SQL.Statement(
		id = "QUERY_LIFECYCLE_LIID",
		value = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIID in (%liids%)",
		replace = true,
		rpatterns = "%LIFECYCLE%,%rowstates%,%liids%",
		rvalues = "BATTMANDATA.LIFECYCLE,\"('A', 'I', 'D')\",42"
	),

	@SQL.Statement(
		id = "SELECT_FOR_DELETE_LIMYID",
		value = "select %LIFECYCLE%.* from %LIFECYCLE% where LIMYID in (%myids%)",
		concurrency = "CONCUR_UPDATABLE",
		replace = true,
		rpatterns = "%LIFECYCLE%,%myids%",
		rvalues = "BATTMANDATA.LIFECYCLE,42"
	),

	@SQL.Statement(
		id = "SELECT_FOR_UPDATE_LIFECYCLE_LILOID",
		value = "select %LIFECYCLE%.* from %LIFECYCLE% where LILOID in (%loids%)",
		concurrency = "CONCUR_UPDATABLE",
		replace = true,
		rpatterns = "%LIFECYCLE%,%loids%",
		rvalues = "BATTMANDATA.LIFECYCLE,\"1,2\""
	),

	@SQL.Statement(
		id = "QUERY_LIFECYCLE_MYID",
		value = "select %LIFECYCLE%.* from %LIFECYCLE% where LIROWSTATE in %rowstates% and LIMYID in (%myids%)",
		concurrency = "CONCUR_UPDATABLE",
		replace = true,
		rpatterns = "%LIFECYCLE%,%rowstates%,%myids%",
		rvalues = "BATTMANDATA.LIFECYCLE,\"('A')\",42"
	)
	
})
public class LifecycleUtils
{

	/**
	 * Dummy constructor to prevent initialization through Reflection
	 */
	@Translations({

		// Lifecycle phases texts (helpers)
		@I18nEntryAnnotation(key = "PHASE_NEW", text = "New"),
		@I18nEntryAnnotation(key = "PHASE_DEPLOYED", text = "Deployed"),
		@I18nEntryAnnotation(key = "PHASE_IDLE", text = "Idle"),
		@I18nEntryAnnotation(key = "PHASE_EXHAUSTED", text = "Exhausted"),
		@I18nEntryAnnotation(key = "PHASE_DEFECT", text = "Defect"),
		@I18nEntryAnnotation(key = "PHASE_RETOUR", text = "Retour"),
		@I18nEntryAnnotation(key = "PHASE_DISPOSED", text = "Disposed"),
		@I18nEntryAnnotation(key = "PHASE_GIVENAWAY", text = "Given Away"),
		@I18nEntryAnnotation(key = "PHASE_CUST1", text = "Phase 1"),
		@I18nEntryAnnotation(key = "PHASE_CUST2", text = "Phase 2"),
		@I18nEntryAnnotation(key = "PHASE_CUST3", text = "Phase 3"),
		@I18nEntryAnnotation(key = "PHASE_UNKNOWN", text = "Unknown"),
		@I18nEntryAnnotation(key = "PHASE_EOL", text = "End of Life"),

		// Lifecycle phase tooltips
		@I18nEntryAnnotation(key = "TOOLTIP_NEW", text = "This battery is new, has not been used"),
		@I18nEntryAnnotation(key = "TOOLTIP_DEPLOYED", text = "Currently deployed in some device"),
		@I18nEntryAnnotation(key = "TOOLTIP_IDLE", text = "This battery is not currently being used"),
		@I18nEntryAnnotation(key = "TOOLTIP_EXHAUSTED", text = "Battery works but does not charge fully"),
		@I18nEntryAnnotation(key = "TOOLTIP_DEFECT", text = "Battery has failed (e.g. leaking)"),
		@I18nEntryAnnotation(key = "TOOLTIP_RETOUR", text = "Battery is on the way back to it's manufacturer or dealer"),
		@I18nEntryAnnotation(key = "TOOLTIP_DISPOSED", text = "This battery has been disposed"),
		@I18nEntryAnnotation(key = "TOOLTIP_GIVENAWAY", text = "Battery has been sold or been given away"),
		@I18nEntryAnnotation(key = "TOOLTIP_CUST1", text = "Battery is in phase 1"),
		@I18nEntryAnnotation(key = "TOOLTIP_CUST2", text = "Battery is in phase 2"),
		@I18nEntryAnnotation(key = "TOOLTIP_CUST3", text = "Battery is in phase 3"),
		@I18nEntryAnnotation(key = "TOOLTIP_UNKNOWN", text = "Battery status is unknown"),
		@I18nEntryAnnotation(key = "TOOLTIP_EOL", text = "This battery has reached it's end of life"),

		// Lifecycle status- and error messages
		@I18nEntryAnnotation(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
		@I18nEntryAnnotation(key = "LIFECYCLE_EDITOR_CANCEL", text = "Lifecycle phase data remains unchanged"),
		@I18nEntryAnnotation(key = "LIFECYCLE_EDITOR_SAVED", text = "Successfully updated lifecycle phase data"),
		@I18nEntryAnnotation(key = "LIFECYCLE_EDITOR_ERROR", text = "Error: Lifecycle phase data could not be opened!"),

		// Common texts
		@I18nEntryAnnotation(key = "POPUP_LIFECYCLE_MENU", text = "Set Lifecycle Phase")

	})
	public LifecycleUtils() throws InstantiationException {
        // This constructor exists only to carry the translation annotations and to let bean design
        // tools instantiate the class. At runtime it always throws.
        if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
    }
		
	/**
	 * Returns a ParameterMap with all available lifecycle phases. The
	 * key values are for machine usage (as in DB), the values contain
	 * the lifecycle phase display texts.
	 * @return ParameterMap holding the available lifecycle phases and their texts.
	 */
	public static ParameterMap getLifecyclePhases()
	{
		// The insertion order of these 13 keys is the order used by the popup menu built from this
		// map. The keys are the values stored in LIPHASE, and adding a phase also needs a matching
		// entry in populateWithPhases and in getLifecyclePhasesDisplayTexts.
		ParameterMap p = new ParameterMap(13);
		p.put("NEW", BattmanApplication.getText(LifecycleUtils.class, "PHASE_NEW"));
		p.put("DEPLOYED", BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEPLOYED"));
		p.put("IDLE", BattmanApplication.getText(LifecycleUtils.class, "PHASE_IDLE"));
		p.put("EXHAUSTED", BattmanApplication.getText(LifecycleUtils.class, "PHASE_EXHAUSTED"));
		p.put("DEFECT", BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEFECT"));
		p.put("RETOUR", BattmanApplication.getText(LifecycleUtils.class, "PHASE_RETOUR"));
		p.put("DISPOSED", BattmanApplication.getText(LifecycleUtils.class, "PHASE_DISPOSED"));
		p.put("GIVENAWAY", BattmanApplication.getText(LifecycleUtils.class, "PHASE_GIVENAWAY"));
		p.put("CUST1", BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST1"));
		p.put("CUST2", BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST2"));
		p.put("CUST3", BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST3"));
		p.put("UNKNOWN", BattmanApplication.getText(LifecycleUtils.class, "PHASE_UNKNOWN"));
		p.put("EOL", BattmanApplication.getText(LifecycleUtils.class, "PHASE_EOL"));
		return p;
	}

	/**
	 * Opens the lifecycle phase editor for the specified datasets.
	 * @param ids the ids for which to display lifecycles
	 * @param selectedRowState the row state passed to the editor parameters
	 * @param modeid opening mode of the editor
	 * @param phaseToSelect the lifecycle phase to select by default, can be null
	 * @return the Vector returned by the editor, or null if no database is connected 
	 */
	public static Vector editLifecycleDatasets(String[] ids, int selectedRowState, int modeid, String phaseToSelect)
	{
		DialogFactory f = DialogFactory.getInstance();
		MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		DatabaseConnector c = DatabaseSetup.getSelectedConnector();
		// A connector that exists but is disconnected is treated the same as having no connector.
		// In both cases the error is shown in the status bar and no editor is opened.
		if (c != null && c.isConnected() == false) c = null;
		if (c == null) {
			String txt = BattmanApplication.getText(LifecycleUtils.class, "EDITOR_NO_CONNECTOR");
			StatusLevel lvl = StatusLevel.ERROR;
			int duration = 15000;
			mw.getDockingManager().getStatusBar().showMessage(txt,lvl,duration);
			return null;
		}

		// get the lifecycle phase form and pass the parameters
		LifeCyclePhaseForm form = (LifeCyclePhaseForm) f.request(DialogFactory.LIFECYCLE_FORM_KEY);
		form.setMode(modeid);
		form.setParameters(LifecyclePhasePanel.createParams4(ids,selectedRowState, c));
		// An empty phase string is ignored, just like null, so the form keeps its own default
		// selection.
		if (phaseToSelect != null && !phaseToSelect.isEmpty()) {
			form.setPhaseToSelect(phaseToSelect);
		}
		
		// display the form and report the result: 1 = saved, 2 = canceled, anything else is an error
		int r = form.showDialog();
		// Per the comment above, 1 means saved and 2 means canceled. Errors stay visible for 30 s,
		// while the info messages stay for 5 s.
		if (r == 1) {
			String txt = BattmanApplication.getText(LifecycleUtils.class, "LIFECYCLE_EDITOR_SAVED");
			StatusLevel lvl = StatusLevel.INFO;
			int duration = 5000;
			mw.getDockingManager().getStatusBar().showMessage(txt,lvl,duration);
		} else if (r == 2) {
			String txt = BattmanApplication.getText(LifecycleUtils.class, "LIFECYCLE_EDITOR_CANCEL");
			StatusLevel lvl = StatusLevel.INFO;
			int duration = 5000;
			mw.getDockingManager().getStatusBar().showMessage(txt,lvl,duration);
		} else {
			String txt = BattmanApplication.getText(LifecycleUtils.class, "LIFECYCLE_EDITOR_ERROR");
			StatusLevel lvl = StatusLevel.ERROR;
			int duration = 30000;
			mw.getDockingManager().getStatusBar().showMessage(txt,lvl,duration);
		}

		// The form result is returned for every dialog outcome, including cancel and error. Only a
		// missing connection makes this method return null.
		return form.getResult();
	}


	/**
	 * Executes a query for the lifecycles of the specified LIIDs.
	 * @param c the connector used
	 * @param con database connection to use for query execution
	 * @param liids list of LIIDs
	 * @param selectedRowState row state(s) to be queried, as a bitmask
	 * @param concurrency result set concurrency to use for the query
	 * @return resultset, or null if an error occurred
	 */
	public static ResultSet getLifecycleDatasets(DatabaseConnector c, Connection con, String[] liids, int selectedRowState, int concurrency) {
		// A null or empty id array is rejected before any SQL is built, because an empty list
		// would produce "in ()". This path throws rather than returning null, unlike the query
		// errors below.
		if (con == null || liids == null || liids.length == 0)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(LifecycleUtils.class, "QUERY_LIFECYCLE_LIID", c, true);
			statement = c.replaceTableFQN(statement, "LIFECYCLE");
			// The placeholders are replaced through regular expressions, and the parentheses in
			// the pattern only form a group. The row state constraint string itself is used as a
			// replacement, so a "$" or "\" in it would be read as a group reference.
			statement = statement.replaceAll("(%rowstates%)",DBUtils.getRowStateMaskConstraint(selectedRowState));
			// The ids are joined with commas and pasted into the SQL text as they are, not bound
			// as parameters. For example, {"3","7"} gives "LIID in (3,7)".
			statement = statement.replaceAll("(%liids%)",new DelimitedString(",",liids).toString());
			rs = DBUtils.executeQuery(con,statement,concurrency);
		} catch (Exception e) {
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0040", Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		return rs;
	}

	/**
	 * Executes a query for the lifecycles of the specified LIMYID.
	 * @param c the connector used
	 * @param con database connection to use for query execution
	 * @param limyid the LIMYID for which to get the lifecycles
	 * @param selectedRowState row state(s) to be queried, as a bitmask
	 * @param concurrency result set concurrency to use for the query
	 * @return resultset, or null if an error occurred
	 */
	public static ResultSet getLifecycleDatasets(DatabaseConnector c, Connection con, int limyid, int selectedRowState, int concurrency) {
		// Only a null connection is rejected here. A null connector fails inside the try, is
		// logged, and yields null.
		if (con == null)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(LifecycleUtils.class, "QUERY_LIFECYCLE_MYID", c, true);
			statement = c.replaceTableFQN(statement, "LIFECYCLE");
			statement = statement.replaceAll("(%rowstates%)",DBUtils.getRowStateMaskConstraint(selectedRowState));
			// Only a single element id is substituted, so the "in" list always holds exactly one
			// value on this path.
			statement = statement.replaceAll("(%myids%)",String.valueOf(limyid));
			rs = DBUtils.executeQuery(con,statement,concurrency);
		} catch (Exception e) {
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0041", Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		return rs;
	}

	/**
	 * <p>Populates the specified JComboBox with items holding the available lifecycle
	 * phases and their display texts. If a string is passed for currentlySelectedPlotType,
	 * the combo box item with the corresponding phase key is marked as selected. Phases are
	 * listed in the order in which they are defined.</p>
	 * 
	 * @param jComboBox JComboBox to be populated
	 * @param currentlySelectedPlotType lifecycle phase key to be marked as selected by default
	 */
	public static void populateWithPhases(JComboBox jComboBox, String currentlySelectedPlotType)
	{
		Object selectedObject = null;
		BatteryItem item = null;
		item = new BatteryItem("NEW",BattmanApplication.getText(LifecycleUtils.class,"PHASE_NEW"));
		jComboBox.addItem(item);
			// Keys are compared with exact case, and a null or unknown key leaves the box's
			// selection as it was. Items are appended to whatever the box already contains.
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("NEW")) selectedObject = item;
		item = new BatteryItem("DEPLOYED",BattmanApplication.getText(LifecycleUtils.class,"PHASE_DEPLOYED"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("DEPLOYED")) selectedObject = item;
		item = new BatteryItem("IDLE",BattmanApplication.getText(LifecycleUtils.class,"PHASE_IDLE"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("IDLE")) selectedObject = item;
		item = new BatteryItem("EXHAUSTED",BattmanApplication.getText(LifecycleUtils.class,"PHASE_EXHAUSTED"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("EXHAUSTED")) selectedObject = item;
		item = new BatteryItem("DEFECT",BattmanApplication.getText(LifecycleUtils.class,"PHASE_DEFECT"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("DEFECT")) selectedObject = item;
		item = new BatteryItem("RETOUR",BattmanApplication.getText(LifecycleUtils.class,"PHASE_RETOUR"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("RETOUR")) selectedObject = item;
		item = new BatteryItem("DISPOSED",BattmanApplication.getText(LifecycleUtils.class,"PHASE_DISPOSED"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("DISPOSED")) selectedObject = item;
		item = new BatteryItem("GIVENAWAY",BattmanApplication.getText(LifecycleUtils.class,"PHASE_GIVENAWAY"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("GIVENAWAY")) selectedObject = item;
		item = new BatteryItem("CUST1",BattmanApplication.getText(LifecycleUtils.class,"PHASE_CUST1"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("CUST1")) selectedObject = item;
		item = new BatteryItem("CUST2",BattmanApplication.getText(LifecycleUtils.class,"PHASE_CUST2"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("CUST2")) selectedObject = item;
		item = new BatteryItem("CUST3",BattmanApplication.getText(LifecycleUtils.class,"PHASE_CUST3"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("CUST3")) selectedObject = item;
		item = new BatteryItem("UNKNOWN",BattmanApplication.getText(LifecycleUtils.class,"PHASE_UNKNOWN"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("UNKNOWN")) selectedObject = item;
		item = new BatteryItem("EOL",BattmanApplication.getText(LifecycleUtils.class,"PHASE_EOL"));
		jComboBox.addItem(item);
			if (currentlySelectedPlotType != null && currentlySelectedPlotType.equals("EOL")) selectedObject = item;

			// mark the currently selected item element if it is in our list
		if (selectedObject != null)	jComboBox.setSelectedItem(selectedObject);
	}	

	/**
	 * Translates the lifecycle phase keys as given in an array to their display 
	 * equivalents.
	 * @param keys array containing the lifecycle phase keys to get as display texts
	 * @return String array containing the passed keys, translated to their display equivalents
	 */
	public static String[] getLifecyclePhasesDisplayTexts(String[] keys)
	{
		// The result keeps the order of the input and includes duplicates. An empty input gives an
		// empty array, and a null input throws a NullPointerException.
		String[] result = new String[0];
		for (int i=0; i<keys.length; i++) {
			if (keys[i].equals("NEW")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_NEW"));
			else if (keys[i].equals("DEPLOYED")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEPLOYED"));
			else if (keys[i].equals("IDLE")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_IDLE"));
			else if (keys[i].equals("EXHAUSTED")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_EXHAUSTED"));
			else if (keys[i].equals("DEFECT")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_DEFECT"));
			else if (keys[i].equals("RETOUR")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_RETOUR"));
			else if (keys[i].equals("DISPOSED")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_DISPOSED"));
			else if (keys[i].equals("GIVENAWAY")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_GIVENAWAY"));
			else if (keys[i].equals("CUST1")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST1"));
			else if (keys[i].equals("CUST2")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST2"));
			else if (keys[i].equals("CUST3")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_CUST3"));
			else if (keys[i].equals("UNKNOWN")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_UNKNOWN"));
			else if (keys[i].equals("EOL")) result = (String[])ArrayUtils.append(result, BattmanApplication.getText(LifecycleUtils.class, "PHASE_EOL"));
			else throw new IllegalArgumentException("Parameter phases is invalid, unknown phase "+keys[i]);
		}
		return result;	
	}


	/**
	 * Creates the items for the lifecycles popup menu. All available lifecycle phases
	 * are added to a shared menu.
	 * @param c UI component invoking the popup
	 * @param handler handler for menu item selection events
	 * @return array of the initialized menu items
	 */
	public static PopupMenuItem[] createLifecycleItems(Component c, CommandHandler handler)
	{
		ParameterMap p = getLifecyclePhases();
		List<PopupMenuItem> l = new ArrayList<>();
		// The menu items follow the key order of the phase map. Each item's command string is the
		// phase key, which checkLifecycleCommand later recognises.
		p.getKeys().forEach((phase) -> {
			l.add(new PopupMenuItem((String) p.get(phase), phase, null, handler, c));
		});
		String text = BattmanApplication.getText(LifecycleUtils.class, "POPUP_LIFECYCLE_MENU");
		PopupSubMenu fo = new PopupSubMenu(text);		
		fo.setItems(l.toArray(new PopupMenuItem[0]));
		// Only the single submenu is returned, and it holds one item per phase.
		return new PopupMenuItem[] { fo };
	}

	/**
	 * Checks the command name passed to find if it is a valid lifecycle phase key.
	 * The string comparisons are matching on exact case.
	 * @param command invoker string
	 * @return true if the command is the key of a lifecycle phase, false otherwise
	 */
	public static boolean checkLifecycleCommand(String command) {
		ParameterMap p = getLifecyclePhases();
		// A null command matches nothing and returns false, because equals is called on the key,
		// not on the command.
		String selected = p.getKeys().stream().filter(element -> element.equals(command)).findFirst().orElse(null);
		return (selected != null);
	}


	/**
	 * <p>Adds a new lifecycle phase dataset to the LIFECYCLE table, unless a dataset
	 * with the same phase and begin date already exists for the element.</p>
	 * 
	 * @param c database connector to this database
	 * @param con database connection to use for query execution
	 * @param myid id value of the element to add the lifecycle to
	 * @param phase phase value to be inserted
	 * @param begin begin date for the lifecycle
	 * @return 1 if the row was added, 0 otherwise
	 */
	public static int addNewLifecyclePhase(DatabaseConnector c, Connection con, int myid, String phase, Date begin)
	{
		ResultSet rs = null;
		int n = 0;
		try {
			
			// get instance of the Battman DBManager
			BattManDatabaseManager dbm = BattmanApplication.getInstance().getDatabaseManager();
			
			// get a writeable resultset
			rs = getLifecycleDatasets(c, con, myid, 1, ResultSet.CONCUR_UPDATABLE);
			if (rs != null) {
				
				// check if there is an existing dataset with the same phase and begin
				boolean checkok = true;
				// Both dates lose their time part before comparing, so an existing phase entered
				// on the same day counts as a duplicate whatever its clock time. A null begin date
				// throws here, the catch logs it, and the method returns 0.
				begin = DateUtils.stripTime(begin);
				while (rs.next()) {
					String nextphase = rs.getString("LIPHASE");
					Date nextbegin = DateUtils.stripTime(rs.getDate("LIBEGIN"));
					// Only the first match matters: one existing row with the same phase and day
					// is enough to skip the insert. The check is exact on phase case, and a null
					// phase throws and ends up in the catch, returning 0.
					if (phase.equals(nextphase) && begin.equals(nextbegin)) {
						BattmanApplication.log2(Level.CONFIG,"Lifecycle phase "+phase+" for MYID="+myid+" and begin="+begin+" already exists, ignored");
						checkok = false;
						break;
					}
				}
				
				if (checkok) {
					// move to the insert row
					rs.moveToInsertRow();
					
					// determine the next sequence value, will update only if a valid value could be fetched (will stay 0 else)
					int nextliid = c.getSequenceNextValue(c.getTableSchema("LIFECYCLE"),"LIFECYCLE");
					// A value of -1 from the sequence means no id could be drawn. In that case
					// nothing is inserted and n stays 0, so the caller sees the same result as for
					// a duplicate.
					if (nextliid != -1) {
					
						// highly specific for LIFECYCLE in the BATTMANDATA schema
						rs.updateInt("LIID", nextliid);
						rs.updateInt("LIMYID", myid);
						rs.updateObject("LILOID", null);
						rs.updateString("LIPHASE", phase);
						rs.updateDate("LIBEGIN", new java.sql.Date(begin.getTime()));
						rs.updateString("LICOMMENT","");
						rs.updateTimestamp("LICREATED", new Timestamp(new Date().getTime()));
						rs.updateString("LICRUSER", dbm.getSessionUserLogin(c));
						rs.updateObject("LICHANGED", null);
						rs.updateObject("LICHUSER", null);
						rs.updateString("LIROWSTATE", "A");
						// The changelog snapshot is taken from the insert row before insertRow is
						// called. Moving it after the insert would read the cursor at a different
						// position.
						JDBCConfiguration cfg = ChangelogUtils.convertTupleDataNoLOBs(rs,c, null);
						c.insertRow(rs);
						// The changelog entry is written only after insertRow returned without
						// throwing. If insertRow fails, the exception skips both the changelog and
						// the counter.
						dbm.logInsert(c, "LIFECYCLE", cfg, Integer.valueOf(nextliid));
						n++;
					}
				}
			}
			
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			// The result set and its statement are closed on every path, including when the
			// duplicate check broke out early or an exception was logged. The success message is
			// logged only after closing, and only when a row was inserted.
			DBUtils.closeRSAndStatement(rs);
			if (n >= 1) BattmanApplication.log2(Level.CONFIG,"Successfully created lifecycle phase "+phase+" for MYID="+myid+" and begin="+begin);
		}
		return n;
	}
	

}
