package com.lf.battman.db.util;

import java.beans.Beans;

/**
 * This class provides some utilities for the handling of battery related
 * datasets.
 */
@com.lf.commons.db.SQL(
		{
			@com.lf.commons.db.SQL.Statement(id = "QUERY_BATTERY_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BAID as OBJECT, %BATTERY%.BANAME as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% order by BANAME"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_BATTERY_BAID", rpatterns = "%BATTERY%,%rowstates%,%baids%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I', 'D')\",42", replace = true, value = "select %BATTERY%.* from %BATTERY% where BAROWSTATE in %rowstates% and BAID in (%baids%)"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_SIZE_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BASIZE as OBJECT, %BATTERY%.BASIZE as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and trim(%BATTERY%.BASIZE) <> ' ' group by BASIZE,BAROWSTATE order by BASIZE"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_SIZE_OTHER_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BASIZEOTHER as OBJECT, %BATTERY%.BASIZEOTHER as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and trim(%BATTERY%.BASIZEOTHER) <> ' ' group by BASIZEOTHER,BAROWSTATE order by BASIZEOTHER"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_CELLTYPE_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BACELLTYPE as OBJECT, %BATTERY%.BACELLTYPE as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and trim(%BATTERY%.BACELLTYPE) <> ' ' group by BACELLTYPE,BAROWSTATE order by BACELLTYPE"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_CAPAUNIT_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BACAPAUNIT as OBJECT, %BATTERY%.BACAPAUNIT as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and trim(%BATTERY%.BACAPAUNIT) <> ' ' group by BACAPAUNIT,BAROWSTATE order by BACAPAUNIT"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_YEAR_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BAYEAR as OBJECT, %BATTERY%.BAYEAR as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and BAYEAR is not NULL group by BAYEAR,BAROWSTATE order by BAYEAR"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_IEC_ALL", rpatterns = "%BATTERY%,%rowstates%", rvalues = "BATTMANDATA.BATTERY,\"('A', 'I')\"", replace = true, value = "select %BATTERY%.BAIEC as OBJECT, %BATTERY%.BAIEC as TEXT, %BATTERY%.BAROWSTATE as ROWSTATE from %BATTERY% where BAROWSTATE in %rowstates% and trim(%BATTERY%.BAIEC) <> ' ' group by BAIEC,BAROWSTATE order by BAIEC"),
			@com.lf.commons.db.SQL.Statement(id = "SELECT_FOR_UPDATE_BATTERY_BAOGID", rpatterns = "%BATTERY%,%ogids%", rvalues = "BATTMANDATA.BATTERY,1", concurrency = "CONCUR_UPDATABLE", replace = true, value = "select %BATTERY%.* from %BATTERY% where BAOGID in (%ogids%)"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_BATTERY_UNIQUE_BANAME", rpatterns = "%BATTERY%,%baname%", rvalues = "BATTMANDATA.BATTERY,MYBATT", replace = true, value = "select BANAME,BAID from %BATTERY% where BANAME='%baname%'"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_CATEGORY_ALL", rpatterns = "%MYBATTERY%,%rowstates%", rvalues = "BATTMANDATA.MYBATTERY,\"('A', 'I')\"", replace = true, value = "select distinct(%MYBATTERY%.MYCATEGORY) as OBJECT, %MYBATTERY%.MYCATEGORY as TEXT from %MYBATTERY% where MYROWSTATE in %rowstates% and length(trim(MYCATEGORY)) >= 1 order by MYCATEGORY"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_MYID", rpatterns = "%MYBATTERY%,%rowstates%,%myids%", rvalues = "BATTMANDATA.MYBATTERY,\"('A', 'I', 'D')\",\"42,43\"", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% where MYROWSTATE in %rowstates% and MYID in (%myids%)"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_SIZE", rpatterns = "%MYBATTERY%,%BATTERY%,%rowstates%,%sizes%", rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,\"('A')\",\"'AAA','AA','D'\"", replace = true, value = "select MYID,MYNAME from %MYBATTERY% left outer join %BATTERY% on BAID=MYBAID where MYROWSTATE in %rowstates% and (MYSIZE in (%sizes%) or BASIZE in (%sizes%)) and (MYRECHARGEABLE = 'Y' or BARECHARGEABLE = 'Y') order by MYNAME "),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_BATTERY_MYID", rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%rowstates%,%myids%", rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,\"('A', 'I', 'D')\",\"42,43\"", replace = true, value = "select MYID,MYBAID,coalesce(MYOGID,BAOGID) as MYOGID,MYDEALOGID,MYNAME,BANAME,LIPHASE,MYCATEGORY,coalesce(MYSIZE,BASIZE) as MYSIZE,MYIEC,BAIEC,coalesce(MYSIZEOTHER,BASIZEOTHER) as MYSIZEOTHER,coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE,coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE,coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY,coalesce(MYCAPAUNIT,BACAPAUNIT) as MYCAPAUNIT,coalesce(MYRECHARGEABLE,BARECHARGEABLE) as MYRECHARGEABLE,coalesce(MYSTDCHARGEH,BASTDCHARGEH) as MYSTDCHARGEH,coalesce(MYSTDCHARGEMA,BASTDCHARGEMA) as MYSTDCHARGEMA,coalesce(MYFSTCHARGEH,BAFSTCHARGEH) as MYFSTCHARGEH,coalesce(MYFSTCHARGEMA,BAFSTCHARGEMA) as MYFSTCHARGEMA,coalesce(MYID1,BAID1) as MYID1,coalesce(MYID2,BAID2) as MYID2,coalesce(MYYEAR,BAYEAR) as MYYEAR,coalesce(MYPHOTO,BAPHOTO) as MYPHOTO,coalesce(MYPHOTONAME,BAPHOTONAME) as MYPHOTONAME,coalesce(MYURL,BAURL) as MYURL,coalesce(MYCOMMENT,BACOMMENT) as MYCOMMENT,MYORDERID,MYORDERDATE,MYPRICE,MYCURRENCY,MYWARRANTY,MYROWSTATE,MYCREATED,MYCRUSER,MYCHANGED,MYCHUSER from %MYBATTERY% left outer join %BATTERY% on BAID=MYBAID left outer join %VWLICURRENTPHASE% on LIMYID=MYID where MYROWSTATE in %rowstates% and MYID in (%myids%) order by MYNAME "),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_MYNAME_MYID", rpatterns = "%MYBATTERY%,%BATTERY%,%VWLICURRENTPHASE%,%rowstates%,%myname%,%myid%", rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY,BATTMANDATA.VWLICURRENTPHASE,\"('A', 'I', 'D')\",MYBATT,42", replace = true, value = "select MYID,MYNAME,LIPHASE, coalesce(MYSIZE,BASIZE) as MYSIZE, coalesce(MYCELLTYPE,BACELLTYPE) as MYCELLTYPE, coalesce(MYRECHARGEABLE,BARECHARGEABLE) as MYRECHARGEABLE, coalesce(MYVOLTAGE,BAVOLTAGE) as MYVOLTAGE, coalesce(MYCAPACITY,BACAPACITY) as MYCAPACITY , coalesce(MYCAPAUNIT,BACAPAUNIT) as MYCAPAUNIT, coalesce(MYPHOTO,BAPHOTO) as MYPHOTO from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID left outer join %BATTERY% on BAID=MYBAID where MYROWSTATE in %rowstates% and (MYNAME='%myname%' or MYID=%myid%) order by MYNAME asc"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_ALL", rpatterns = "%MYBATTERY%,%rowstates%", rvalues = "BATTMANDATA.MYBATTERY,\"('A', 'I')\"", replace = true, value = "select %MYBATTERY%.MYID as OBJECT, %MYBATTERY%.MYNAME as TEXT, %MYBATTERY%.MYROWSTATE as ROWSTATE from %MYBATTERY% where MYROWSTATE in %rowstates% order by MYNAME"),
			@com.lf.commons.db.SQL.Statement(id = "SELECT_FOR_UPDATE_MYBATTERY_MYBAID", rpatterns = "%MYBATTERY%,%baids%", rvalues = "BATTMANDATA.MYBATTERY,1", concurrency = "CONCUR_UPDATABLE", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% where MYBAID in (%baids%)"),
			@com.lf.commons.db.SQL.Statement(id = "SELECT_FOR_UPDATE_MYBATTERY_MYOGID", rpatterns = "%MYBATTERY%,%ogids%", rvalues = "BATTMANDATA.MYBATTERY,1", concurrency = "CONCUR_UPDATABLE", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% where MYOGID in (%ogids%)"),
			@com.lf.commons.db.SQL.Statement(id = "SELECT_FOR_UPDATE_MYBATTERY_MYDEALOGID", rpatterns = "%MYBATTERY%,%ogids%", rvalues = "BATTMANDATA.MYBATTERY,1", concurrency = "CONCUR_UPDATABLE", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% where MYDEALOGID in (%ogids%)"),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_MYID_LIPHASE", rpatterns = "%MYBATTERY%,%VWLICURRENTPHASE%,%rowstates%,%myids%,%phases%", rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,\"('A', 'I', 'D')\",1,'DEPLOYED'", replace = true, value = "select %MYBATTERY%.* from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID where MYROWSTATE in %rowstates% and MYID in (%myids%) and LIPHASE in (%phases%) "),
			@com.lf.commons.db.SQL.Statement(id = "QUERY_MYBATTERY_UNIQUE_MYNAME", rpatterns = "%MYBATTERY%,%myname%", rvalues = "BATTMANDATA.MYBATTERY,MYBATT", replace = true, value = "select MYNAME,MYID from %MYBATTERY% where MYNAME='%myname%'")
		}
	)
public class BatteryUtils {

	/**
	 * The translation entries required by this class.
	 */
	@com.lf.commons.i18n.Translations({
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "EDITOR_NO_CONNECTOR", message = "Please connect to a database first"),
				
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "BATTERY_EDITOR_CANCEL", message = "Battery data remains unchanged"),
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "BATTERY_EDITOR_SAVED", message = "Successfully updated battery data"),
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "BATTERY_EDITOR_ERROR", message = "Error: Battery data could not be opened!"),
				
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "MYBATTERY_EDITOR_CANCEL", message = "My battery data remains unchanged"),
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "MYBATTERY_EDITOR_SAVED", message = "Successfully updated my battery data"),
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "MYBATTERY_EDITOR_ERROR", message = "Error: My battery data could not be opened!"),
								
			/**
			 * The time unit seconds.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "TIMEUNIT_SECONDS", message = "seconds"),
			
			/**
			 * The time unit minutes.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "TIMEUNIT_MINUTES", message = "minutes"),
			
			/**
			 * The time unit hours.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "TIMEUNIT_HOURS", message = "hours"),
						
			/**
			 * The battery type string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_TYPE", message = "Battery Type"),			
		
			/**
			 * The battery size string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_SIZE", message = "Size"),
			
			/**
			 * The battery iec name string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_IEC", message = "IEC Name"),		
	
			/**
			 * The other battery sizes string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_OTHER", message = "Other Sizes"),					
			
			/**
			 * The battery cell string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_CELL", message = "Cell Type"),					

			/**
			 * The battery voltage string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_VOLTAGE", message = "Voltage"),									

			/**
			 * The battery capacity string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_CAPACITY", message = "Capacity"),		
			
			/**
			 * The battery category string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_CATEGORY", message = "Category"),		
						
			/**
			 * The battery comment string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_BATTERY_COMMENT", message = "Comment"),										

			/**
			 * The standard charge string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_RESULT_STDCHARGE", message = "Standard Charge"),										

			/**
			 * The fast charge string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_RESULT_FSTCHARGE", message = "Fast Charge"),		
									
			/**
			 * The standard discharge string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_RESULT_STDDISCHARGE", message = "Standard Discharge"),										

			/**
			 * The fast discharge string for html output.
			 */
			@com.lf.commons.i18n.I18nEntryAnnotation(key = "HTML_RESULT_FSTDISCHARGE", message = "Fast Discharge")											
	})

	/**
	 * Create a BatteryUtils instance. This class will throw an exception
	 * on normal execution. 
	 * 
	 * @throws InstantiationException always
	 */
	public BatteryUtils () throws InstantiationException {
		// The constructor may only run while a bean design tool has design time set; at runtime it
		// always throws, so callers use the static methods.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * This method will open a form to edit battery datasets.
	 * The datasets are wrapped and returned in after successful editing.
	 * 
	 * @param ids a one dimensional string array with unique ids for batteries
	 * @param disposeOnClose the close behaviour of the form
	 * @param title the title for the form
	 * @return a vector with wrappers of the datasets or null on error
	 */	
	public static java.util.Vector editBatteryDatasets(final String[] ids, final int disposeOnClose, final String title) {
		
		// The form, the window and the connector are all looked up fresh on each call; nothing is
		// cached in this class.
		final com.lf.battman.core.DialogFactory factory = com.lf.battman.core.DialogFactory.getInstance();
		final com.lf.battman.gui.MainWindow window = com.lf.battman.core.BattmanApplication.getInstance().getMainWindow();
		com.lf.commons.db.DatabaseConnector connector = com.lf.battman.core.DatabaseSetup.getSelectedConnector();

		// A connector that is selected but not connected counts as missing, so the user gets the
		// same "connect first" message in both cases.
		if (connector != null) {
			if (!connector.isConnected()) connector = null;
		}
	
		if (connector == null) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "EDITOR_NO_CONNECTOR");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.ERROR, 15000);
			return null;
		}
	
		final com.lf.commons.gui.form.FormDialog form = (com.lf.commons.gui.form.FormDialog)factory.request(com.lf.battman.core.DialogFactory.BATTERY_FORM_KEY);
		form.setDisposeOnClose(disposeOnClose);
		form.setParameters(com.lf.battman.battery.BatteryEditPanel.createParams2(ids, connector));
		if ((title != null) && (!title.isEmpty())) {
			form.setTitle(title);
		}
		// 1 means saved and 2 means cancelled; any other value is shown as an error with a longer
		// display time of 30000 against 5000.
		int result = form.showDialog();
		if (result == 1) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "BATTERY_EDITOR_SAVED");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.INFO, 5000);
		} else if (result == 2) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "BATTERY_EDITOR_CANCEL");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.INFO, 5000);
		} else {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "BATTERY_EDITOR_ERROR");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.ERROR, 30000);
		}
		
		// The datasets are returned on every outcome, cancel and error included, so only a missing
		// connector yields null here.
		return form.getDatasets();
	}
	
	/**
	 * This method queries battery datasets from the database.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param ids a one dimensional array of ids to specify the queried datasets
	 * @param rowstate the row state mask to specify the valid rowstates for the selected datasets
	 * @param resultsettype the type of the result set
	 * @return a battery datasets
	 * @throws NullPointerException if one of the parameters is null
	 */
	public static java.sql.ResultSet getBatteryDatasets(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String[] ids, final int rowstate, final int resultsettype) {
		// An empty ids array is rejected along with null, because an empty "in ()" list would not
		// be valid SQL; NullPointerException is thrown for both cases.
		if ((connection == null) || (ids == null) || (ids.length == 0)) {
			throw new NullPointerException();
		}

		java.sql.ResultSet rs = null;
		
		try {
			// The ids are joined with commas and no quoting, so each id must already be a valid
			// SQL literal, for example "42,43"; on any failure the exception is logged and null is
			// returned.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_BATTERY_BAID", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(rowstate)).replaceAll("(%baids%)", new com.lf.commons.util.ListJoiner(",", ids).toString()), resultsettype);
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0031", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		
		return rs;
	}

	/**
	 * Opens the my battery form for the rows selected in the table (column MYID), for viewing
	 * only when asked or when the table is read-only. Returns null when nothing is selected.
	 */
	public static java.util.Vector editSelectedBatteryDatasets(final com.lf.commons.table.TablePanel tablePanel, final boolean viewOnly) {
		final java.util.List<String> ids = new java.util.ArrayList<>();
		for (final Object[] row : tablePanel.getSelectedRows()) {
			ids.add(String.valueOf(row[tablePanel.getColumnIndex("MYID")]));
		}
		if (ids.isEmpty()) {
			return null;
		}
		return editMyBatteryDatasets(ids.toArray(new String[0]), (viewOnly || tablePanel.isReadOnly()) ? 4 : 2, null);
	}

	/**
	 * This method will open a form to edit my battery datasets.
	 * The datasets are wrapped and returned in afterwards.
	 * 
	 * @param ids a one dimensional string array with unique ids
	 * @param disposeOnClose the close behaviour of the form
	 * @param title the title for the form
	 * @return a vector with wrappers of the datasets or null
	 */
	public static java.util.Vector editMyBatteryDatasets(final String[] ids, final int disposeOnClose, final String title) {
		final com.lf.battman.core.DialogFactory factory = com.lf.battman.core.DialogFactory.getInstance();
		final com.lf.battman.gui.MainWindow window = com.lf.battman.core.BattmanApplication.getInstance().getMainWindow();
		com.lf.commons.db.DatabaseConnector connector = com.lf.battman.core.DatabaseSetup.getSelectedConnector();

		// A connector that is selected but not connected counts as missing, the same as in
		// editBatteryDatasets.
		if (connector != null) {
			if (!connector.isConnected()) connector = null;
		}
	
		if (connector == null) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "EDITOR_NO_CONNECTOR");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.ERROR, 15000);
			return null;
		}

		final com.lf.commons.gui.form.FormDialog form = (com.lf.commons.gui.form.FormDialog)factory.request(com.lf.battman.core.DialogFactory.MY_BATTERY_FORM_KEY);
		form.setDisposeOnClose(disposeOnClose);
		form.setParameters(com.lf.battman.battery.BatteryEditPanel2.createParams(ids, connector));
		if ((title != null) && (!title.isEmpty())) {
			form.setTitle(title);
		}
		// Result codes follow editBatteryDatasets: 1 means saved, 2 means cancelled, and anything
		// else is an error.
		int result = form.showDialog();
		if (result == 1) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "MYBATTERY_EDITOR_SAVED");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.INFO, 5000);
		} else if (result == 2) {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "MYBATTERY_EDITOR_CANCEL");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.INFO, 5000);
		} else {
			final String message = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "MYBATTERY_EDITOR_ERROR");
			window.getDockingManager().getStatusBar().showMessage(message, com.lf.commons.gui.status.StatusLevel.ERROR, 30000);
		}
		
		// Datasets are returned whatever the dialog result was.
		return form.getDatasets();
	}
		
	/**
	 * This method queries the database for my battery datasets.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param ids a one dimensional array of ids to specify the queried datasets
	 * @param rowstate the row state mask to specify the valid rowstates for the selected datasets
	 * @param resultsettype the type of the result set
	 * @return my battery datasets
	 * @throws NullPointerException if one of the parameters is null
	 */	
	public static java.sql.ResultSet getMyBatteryDatasets(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String[] ids, final int rowstate, final int resultsettype) {
		
		// An empty ids array is rejected along with null, because an empty "in ()" list would not
		// be valid SQL.
		if ((connection == null) || (ids == null) || (ids.length == 0)) {
			throw new NullPointerException();
		}
				
		java.sql.ResultSet rs = null;
		
		try {
			// As with getBatteryDatasets, ids are inserted unquoted and errors are logged, with
			// null returned instead of an exception.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_MYID", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(rowstate)).replaceAll("(%myids%)", new com.lf.commons.util.ListJoiner(",", ids).toString()), resultsettype);
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0032", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		
		return rs;
	}
 	
	/**
	 * This method populates a combo box with the OBJECT and TEXT columns.
	 * The ResultSet to query the database must have OBJECT, TEXT, and ROWSTATE
	 * columns. The returned column types must be string values.
	 * 
	 * @param combo the combo box to populate
	 * @param connector the database connector to use
	 * @param connection a valid database connection
	 * @param sql a SELECT statement to query the wanted column
	 * @param defaultvalue a default value to select after the box is populated
	 * @param prependEmpty if true the combo box will have an empty entry as first element
	 * @throws NullPointerException if one of the parameters is null
	 */
	public static void populateWithMyBatteryCategories(final javax.swing.JComboBox combo, final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String sql, final String defaultvalue, final boolean prependEmpty) {
		
		if ((combo == null) || (connector == null) || (connection == null) || (sql == null)) {
			throw new NullPointerException();
		}
		
		java.sql.ResultSet rs = null;
			
		// Tracks the words already added so each distinct word shows once, even when several rows
		// share it.
		final java.util.Vector values = new java.util.Vector(0);
		
		try {

			String key = null;
			
			final java.net.URL empty = com.lf.commons.gui.combo.ComboBoxUtils.class.getResource("/com/lf/commons/resource/empty_16.png");
			
			// The empty item goes in before the query runs, so it stays first even if the query
			// fails.
			if (prependEmpty) {
				combo.addItem(new com.lf.commons.gui.combo.BatteryItem("", ""));
			}

			rs = com.lf.commons.db.DBUtils.executeQuery(connection, sql, java.sql.ResultSet.CONCUR_READ_ONLY);
			if (rs != null) {
				while (rs.next()) {
					final String oid = String.valueOf(rs.getObject("OBJECT"));
					// Each TEXT value is split on single spaces and every word becomes its own
					// entry, so "AA rechargeable" gives two items that share one OBJECT id; a null
					// TEXT throws here and ends the whole loop.
					final String[] parts = rs.getString("TEXT").split(" ");
					for (int i=0;i<parts.length;i++) {
						String part = parts[i];
						if (!values.contains(part)) {
							values.addElement(part);
							try {
								// Bit 2 of the row state draws the entry struck through and bit 4
								// adds the marked icon; bit 2 is tested first and wins when both
								// are set. If the state cannot be read, the plain word is kept.
								final int rowstate = com.lf.commons.db.DBUtils.getDatabaseRowState(rs.getString("ROWSTATE"));							   
							    if ((rowstate & 2) == 2) {
							    	part = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + empty + "'/></td><td align='center'>&nbsp;<s>" + part + "</s></td></tr></table></html>";
							    } else if ((rowstate & 4) == 4) {
					    		part = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + com.lf.commons.resources.icons.IconUrls.MARKED_ICON + "'/></td><td align='center'>&nbsp;" + part + "</td></tr></table></html>";
							    } else {
							    	part = "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'><img src='" + empty + "'/></td><td align='center'>&nbsp;" + part + "</td></tr></table></html>";
							    }
							} catch (final Exception ee) {
							   // nop
							}
							combo.addItem(new com.lf.commons.gui.combo.BatteryItem(oid,part));
							// The default is compared with the OBJECT id, not the text, and a
							// later matching row replaces an earlier key.
							if ((defaultvalue != null) && defaultvalue.equals(oid)) key = oid;
						}
					}
				}
			
				if (key != null) {
					combo.setSelectedItem(com.lf.commons.gui.combo.ComboBoxUtils.findItem(combo, key));
				}
			}
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logException(e);
		} finally {
			// Only the duplicate tracker is cleared in finally; the result set is closed after the
			// try, so an Error thrown inside would skip that close.
			values.removeAllElements();
		}

		com.lf.commons.db.DBUtils.closeRSAndStatement(rs);
	}

	/**
	 * This method queries the database for rechargeable my battery datasets
	 * of the specified sizes.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param sizedtypes the type array with the sizes or null for all sizes
	 * @param rowstate the row state mask to specify the valid rowstates for the selected datasets
	 * @return my battery datasets
	 * @throws NullPointerException if connection is null
	 */	
	public static java.sql.ResultSet getMyBatteryDatasets(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String[] sizedtypes, final int rowstate) {
		if (connection == null) throw new NullPointerException();
				
		java.sql.ResultSet rs = null;
		
		try {
			final String sql1 = com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_SIZE", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(rowstate));
			// This is a regex, not literal SQL: the parentheses of the template clause are written
			// as [(] and [)] so they match literally, and the outer group covers the whole "and
			// (MYSIZE in ... or BASIZE in ...)" clause so it can be swapped out as one piece.
			final String sql2 = "(and [(]MYSIZE in [(]%sizes%[)] or BASIZE in [(]%sizes%[)][)])";
			// Each size is wrapped in single quotes, for example {"AA","D"} gives 'AA','D', and
			// the same list is used for both the MYSIZE and BASIZE tests.
			final String sizes = (sizedtypes != null? new com.lf.commons.util.ListJoiner(",", sizedtypes, "'", "'").toString() : "");
			// With null sizedtypes the size clause is replaced by an empty string, so the query is
			// filtered only by row state and the rechargeable flag, which means every size
			// matches.
			final String sql3 = (sizedtypes != null? "and (MYSIZE in ("+sizes+") or BASIZE in ("+sizes+"))" : "");
			// The template clause must keep exactly the form matched by sql2; if its wording or
			// spacing changes, replaceAll finds nothing and the literal %sizes% placeholders go
			// into the executed SQL.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, sql1.replaceAll(sql2, sql3), java.sql.ResultSet.CONCUR_READ_ONLY);
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0033", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		
		return rs;
	}
	
	/**
	 * This method queries the database for a set of my battery datasets lists.
	 * Each list contains values of all columns of my battery datasets
	 * and of the default battery datasets. Therefore each row of each list
	 * contains two sets of values which are separated by an index shift. The
	 * first set is returned from the my battery columns and the second set is returned
	 * from the related battery columns.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param mark the row state mask to specify the valid rowstates for the selected datasets
	 * @param resultsettype the type of the result set
	 * @param ids a one dimensional array of ids to specify the queried datasets
	 * @return a set of battery datasets
	 * @throws NullPointerException if connection or ids are null
	 */	
	public static java.sql.ResultSet getFullMyBatteryDatasets(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final int mark, final int resultsettype, final String[] ids) {
		if ((connection == null) || (ids == null) || (ids.length == 0)) {
			throw new NullPointerException();
		}

		java.sql.ResultSet rs = null;
		try {
			// The query coalesces each MY column with its BA counterpart, so every returned value
			// is the personal value where one is set and the battery type default otherwise.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_BATTERY_MYID", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(mark)).replaceAll("(%myids%)", new com.lf.commons.util.ListJoiner(",", ids).toString()), resultsettype);
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0034", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}

		return rs;
	}

	/**
	 * This method queries the database for a set of my battery datasets.
	 * A certain dataset will be retrieved which must match a unique name or id.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param mark the row state mask to specify the valid rowstates for the selected datasets
	 * @param resultsettype the type of the result set
	 * @param myname name to select the corresponding dataset
	 * @param id an ID value to select the corresponding dataset
	 * @return the set of battery datasets matching the specified name or null
	 * @throws NullPointerException if connection or name are null
	 */	
	public static java.sql.ResultSet getMyBatteryDatasetsByBarcode(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final int mark, final int resultsettype, final String myname, final int id) {
		java.sql.ResultSet rs = null;
		if ((connection == null) || (myname == null)) {
			throw new NullPointerException();
		}

		try {
			// quotes are doubled so that the name stays a single SQL string literal
			final String escapedName = java.util.regex.Matcher.quoteReplacement(myname.replace("'", "''"));
			// %myid% is filled with the plain integer, and the row matches on either the name or
			// the id, so one call can return rows for two different datasets.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_MYNAME_MYID", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(mark)).replaceAll("(%myname%)", escapedName).replaceAll("(%myid%)", String.valueOf(id)), resultsettype);
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0035", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}


		return rs;
	}
	
	/**
	 * This method populates a combo box with my battery datasets matching
	 * the specified id or barcode query parameters.
	 * 
	 * @param manager the docking manager with the tree
	 * @param combo the combo box to populate
	 * @param code the barcode name to identify datasets
	 * @param id the id value to identify datasets
	 * @throws NullPointerException may be possible
	 */
	public static void populateWithMyBatteriesByBarcode(final com.lf.commons.docking.DockingManager manager, final javax.swing.JComboBox combo, final String code, final int id) {

		// merge multiple connectors into one list
		com.lf.commons.db.DatabaseConnector[] uniqueConnectors = new com.lf.commons.db.DatabaseConnector[0];
		final com.lf.commons.docking.DockingWindow[] windows = manager.findWindows(com.lf.battman.docking.db.BattManDatabaseSessionWindow.class);
		if (windows.length >= 1) {
			// Only the first session window is asked for connectors; if there is no such window,
			// nothing is added to the combo.
			com.lf.commons.db.DatabaseConnector[] connectors = ((com.lf.battman.docking.db.BattManDatabaseSessionWindow)windows[0]).getAllConnectedUniqueConnectors();
			for (int i=0;i<connectors.length;i++) {
				uniqueConnectors = (com.lf.commons.db.DatabaseConnector[])com.lf.commons.util.ArrayUtils.append(uniqueConnectors, connectors[i]);
			}
		}
		for (int i=0;i<uniqueConnectors.length;i++) {
			com.lf.commons.db.DatabaseConnector connector = uniqueConnectors[i];
			java.sql.ResultSet resultset = null;
			java.sql.Connection connection = null;
			try {
				String connectorName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
				
				connection = connector.getConnectionFromPool();
				// Row state mask 7 is passed; getRowStateMaskConstraint turns it into the IN list
				// of allowed states.
				resultset = com.lf.battman.db.util.BatteryUtils.getMyBatteryDatasetsByBarcode(connector, connection, 7, java.sql.ResultSet.CONCUR_READ_ONLY, code, id);
				if (resultset != null) {
					while (resultset.next()) {
						// The connector name is appended only when two or more connectors are
						// queried, so identical names from different databases can be told apart.
						final String value = resultset.getString("MYNAME") + ((uniqueConnectors.length >= 2? (" ["+connectorName+"]") : "")); 
						combo.addItem(new com.lf.commons.gui.combo.BatteryItem(com.lf.commons.db.DBUtils.convertTupleData(resultset, connector),value));
					}												
				}
			} catch (final Exception e) {
				// nop
			} finally {
				com.lf.commons.db.DBUtils.closeRSAndStatement(resultset);
				com.lf.commons.db.DBUtils.releaseConnectionFromPool(connector, connection);
			}
		}
		
	}

	/**
	 * This method populates a combo box with all valid my battery datasets. 
	 * 
	 * @param connector the database connector to use
	 * @param combo the combo box to populate
	 * @param defaultvalue a string to specify the selected box value
	 * @param prependEmpty if true an empty field will be prepended
	 */
	public static void populateWithMyBatteries(final com.lf.commons.db.DatabaseConnector connector, final javax.swing.JComboBox combo, final String defaultvalue, final boolean prependEmpty) {

		java.sql.ResultSet rs = null;
		java.sql.Connection connection = null;
		
		try {
		
			// The pooled connection taken here is not given back to the pool in this method.
			connection = connector.getConnectionFromPool();
		
			String sql0 = com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_ALL", connector, true);
			// Mask 3 is passed here instead of the 7 used in the barcode lookup.
			final String sql1 = sql0.replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(3));
			
			// ComboBoxUtils.populate gets the connection; rs in this method is never assigned, so
			// the close in finally acts on null.
			com.lf.commons.gui.combo.ComboBoxUtils.populate(combo, connector, connection, sql1, defaultvalue, prependEmpty, false, true);
						
		} catch (Exception e){
			//nop
			return;
		} finally {
			com.lf.commons.db.DBUtils.closeRSAndStatement(rs);
		}
	}

	/**
	 * This method queries my battery datasets matching the specified ids and phases.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param ids a one dimensional string array with unique ids for batteries
	 * @param rowstate the row state mask to specify the valid rowstates for the selected datasets
	 * @param resultsettype the type of the result set
	 * @param phases a array of strings to identify datasets by there phase values
	 * @return a result set with the datasets
	 * @throws NullPointerException if one of the parameters is null
	 */	
	public static java.sql.ResultSet getMyBatteryDatasets(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String[] ids, final int rowstate, final int resultsettype, final String[] phases) {

		// Empty ids and empty phases are rejected like null, because either would produce an empty
		// "in ()" list.
		if ((connection == null) || (ids == null) || (ids.length == 0) || (phases == null) || (phases.length == 0)) {
			throw new NullPointerException();
		}

		java.sql.ResultSet rs = null;

		try {
			// Ids are inserted unquoted while phases are wrapped in single quotes, for example
			// {"DEPLOYED"} gives 'DEPLOYED'.
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_MYID_LIPHASE", connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(rowstate)).replaceAll("(%myids%)", new com.lf.commons.util.ListJoiner(",", ids).toString()).replaceAll("(%phases%)", new com.lf.commons.util.ListJoiner(",", phases, "'", "'").toString()), resultsettype);		
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logMessageKeyWithValues("BATTMAN-0036", java.util.logging.Level.WARNING, new String[] {"(%caller%)", "%message%"}, new String[] {com.lf.commons.util.ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		
		return rs;
	}	
	
	/**
	 * This method normalizes capacity units.
	 * It will normalize between mAh and Ah values. 
	 * 
	 * @param value the value which units should be adapted
	 * @param rawunit the original/raw unit of the value
	 * @param targetunit the targetted unit of the value
	 * @return the normalized value or the unchanged value if no normalization is required
	 */
	public static double normalizeCapacityUnit(final double value, final String rawunit, final String targetunit) {
		
		if (rawunit == null) {
			throw new NullPointerException();
		}
		
		if (targetunit == null) {
			throw new NullPointerException();
		}
		
		String rawunit1 = rawunit.trim();
		
		// The raw unit is trimmed, since database values may carry padding, but the target unit
		// must match exactly; "Ah " as a target is rejected.
		if (!rawunit1.equals("mAh") && !rawunit1.equals("Ah")) {
			throw new IllegalArgumentException("Parameter rawunit must be mAh or Ah (is " + rawunit1 + ")");
		}
		
		if (!targetunit.equals("mAh") && !targetunit.equals("Ah")) {
			throw new IllegalArgumentException("Parameter targetunit must be mAh or Ah (is " + targetunit + ")");
		}
		
		if (rawunit1.equals(targetunit)) {
			return value;
		}
		
		// mAh to Ah divides by 1000 and Ah to mAh multiplies by 1000; for example 2500 mAh gives
		// 2.5 Ah.
		if (rawunit1.equals("mAh")) {
			return value / 1000;
		} else if (rawunit1.equals("Ah")) {
			return value * 1000;
		}
		
		// Cannot be reached, because both units were checked to be mAh or Ah above.
		throw new IllegalArgumentException("Error while normalizing capacity units");
	}	

	/**
	 * This method populates a combo box with a list of charge time units.
	 * 
	 * @param combo the combo box to populate
	 * @param defaultvalue a valid defaultvalue if not null
	 * @param prependEmpty whether to prepend the list with an empty field or not
	 */
	public static void populateWithChargeTimeUnits(final javax.swing.JComboBox combo, final String defaultvalue, final boolean prependEmpty) {
		// The values list holds the stored keys and ids holds the translated display texts, paired
		// by position.
		final String[] values = {"SECONDS", "MINUTES", "HOURS"};
		final String s1 = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "TIMEUNIT_SECONDS");
		final String s2 = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "TIMEUNIT_MINUTES");
		final String s3 = com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "TIMEUNIT_HOURS");
		final String[] ids = {s1, s2, s3};
		DeviceUtils.populateWithValues(combo, values, ids, defaultvalue, prependEmpty);			
	}
	
	/**
	 * This method populates a combo box with a list of charge units.
	 * 
	 * @param combo the combo box to populate
	 * @param defaultvalue a valid defaultvalue if not null
	 * @param prependEmpty whether to prepend the list with an empty field or not
	 */
	public static void populateWithChargeUnits(final javax.swing.JComboBox combo, final String defaultvalue, final boolean prependEmpty) {
		final String[] values = {"mA", "A"};
		DeviceUtils.populateWithValues(combo, values, values, defaultvalue, prependEmpty);			
	}

	/**
	 * This method populates a combo box with a list of capacity units.
	 * 
	 * @param combo the combo box to populate
	 * @param defaultvalue a valid defaultvalue if not null
	 * @param prependEmpty whether to prepend the list with an empty field or not
	 */
	public static void populateWithCapacityUnits(final javax.swing.JComboBox combo, final String defaultvalue, final boolean prependEmpty) {
		final String[] values = {"mAh", "Ah"};
		DeviceUtils.populateWithValues(combo, values, values, defaultvalue, prependEmpty);			
	}
	
	/**
	 * Get the name of a battery dataset by a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery name
	 */	
	public static String getBatteryName(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("MYNAME", java.lang.String.class, defaultvalue);
		}
		return defaultvalue;
	}

	/**
	 * Get the cell type based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the cell type
	 */
	public static String getBatteryCellType(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("MYCELLTYPE", java.lang.String.class, defaultvalue);
		}
		return defaultvalue;
	}

	/**
	 * Get the capacity based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @param includeunit if true append the value by MYCAPAUNIT
	 * @return the capacity value
	 */
	public static String getBatteryCapacity(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue, final boolean includeunit) {
		if (jdbcconfig != null) {
			String capacity = (String)jdbcconfig.getObject("MYCAPACITY", java.lang.String.class, null);
			// Trailing zero decimals are cut so "2000.00" displays as "2000", while "2.50" stays
			// unchanged.
			if ((capacity != null) && (capacity.endsWith(".000") || capacity.endsWith(".00") || capacity.endsWith(".0"))) {
				capacity = capacity.substring(0, capacity.lastIndexOf('.'));
			}
			if (includeunit) {
				String capacityunit = (String)jdbcconfig.getObject("MYCAPAUNIT", java.lang.String.class, null);
				// With includeunit set, a capacity that has no unit returns the default instead of
				// a bare number.
				return (capacity != null) && (capacityunit != null)? (capacity + " " + capacityunit) : defaultvalue;
			} else {
				return (capacity != null)? capacity : defaultvalue;
			}
		}
		return defaultvalue;
	}
	
	/**
	 * Get the battery type based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery type
	 */
	public static String getBatteryType(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("BANAME", java.lang.String.class, defaultvalue);
		}		
		return defaultvalue;
	}

	/**
	 * Get the size based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery size
	 */	
	public static String getBatterySize(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			String size = (String)jdbcconfig.getObject("MYSIZE", java.lang.String.class, null);
			// A blank MYSIZE falls back to BASIZE here, although the query's coalesce already does
			// this for null.
			return ((size != null) && (!size.trim().isEmpty()))? size : (String)jdbcconfig.getObject("BASIZE", java.lang.String.class, defaultvalue);
		}		
		return defaultvalue;
	}

	/**
	 * Get the IEC name based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery iec name
	 */	
	public static String getBatteryIECName(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			String iec = (String)jdbcconfig.getObject("MYIEC", java.lang.String.class, null);
			// MYIEC is not coalesced in the query, so this fallback to BAIEC is the only one that
			// covers null as well as blank.
			return ((iec != null) && (!iec.trim().isEmpty()))? iec : (String)jdbcconfig.getObject("BAIEC", java.lang.String.class, defaultvalue);
		}		
		return defaultvalue;
	}
	
	/**
	 * Get other battery sizes based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return other battery sizes
	 */		
	public static String getBatteryOtherSizes(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("MYSIZEOTHER", java.lang.String.class, defaultvalue);
		}		
		return defaultvalue;
	}

	/**
	 * Get the battery voltage based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @param includeunit if true append the unit V to the value
	 * @return the battery voltage value
	 */		
	public static String getBatteryVoltage(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue, final boolean includeunit) {
		if (jdbcconfig != null) {
			String voltage = (String)jdbcconfig.getObject("MYVOLTAGE", java.lang.String.class, null);
			if (includeunit) {
				return (voltage != null)? (voltage + " V") : defaultvalue;
			} else {
				return (voltage != null)? voltage : defaultvalue;
			}
		}		
		return defaultvalue;
	}
	
	/**
	 * Get the battery category based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery category
	 */		
	public static String getBatteryCategory(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("MYCATEGORY", java.lang.String.class, defaultvalue);
		}		
		return defaultvalue;
	}
	
	/**
	 * Get the battery comment based on a JDBC configuration.
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @param defaultvalue a default value
	 * @return the battery comment
	 */		
	public static String getBatteryComment(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String defaultvalue) {
		if (jdbcconfig != null) {
			return (String)jdbcconfig.getObject("MYCOMMENT", java.lang.String.class, defaultvalue);
		}				
		return defaultvalue;
	}
	
	/**
	 * This method returns formatted and html based text information to
	 * easily expose the data of a battery
	 * 
	 * @param jdbcconfig the JDBC configuration with a dataset
	 * @return the html string
	 */
	public static String getHTMLMyBatteryData(final com.lf.commons.db.JDBCConfiguration jdbcconfig) {
		final String EMPTY = "";		
		// The trailing comma in this array initializer is allowed by Java and adds no row.
		final String[][] tuples = new String[][] {
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_TYPE"), getBatteryType(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_SIZE"), getBatterySize(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_IEC"), getBatteryIECName(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_OTHER"), getBatteryOtherSizes(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_CELL"), getBatteryCellType(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_VOLTAGE"), getBatteryVoltage(jdbcconfig, EMPTY, true)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_CAPACITY"), getBatteryCapacity(jdbcconfig, EMPTY, true)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_CATEGORY"), getBatteryCategory(jdbcconfig, EMPTY)},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_BATTERY_COMMENT"), getBatteryComment(jdbcconfig, EMPTY)},					
		};

		return "<html><h3>" + getBatteryName(jdbcconfig, EMPTY) + "</h3><pre>" +com.lf.commons.util.StringUtils.formatTable(tuples, 3)+ "</pre></html>";
	}
	
	/**
	 * This method tests if the cell type of the selected battery is compliant
	 * with the program values for selected programs from the SkyRC software.
	 * 
	 * @param jdbcconfig the jdbc configuration with battery datasets
	 * @param program the program identifier to check
	 * @return true if the cell type can be selected. 
	 */
	public static boolean checkBatteryCellTypeForSkyRCProgram(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String program) {
		boolean passed = false;
		
		if ((jdbcconfig == null) || (program == null)) {
			// With no dataset or no program, the check passes by default; a program name that is
			// not in the list below fails.
			passed = true;
		} else {			
			// Dashes, dots and spaces are removed and the text is lowercased before comparing, so
			// "Li-Ion" and "li ion" both become "liion".
			final String cellpackName = getBatteryCellType(jdbcconfig, "").replace("-", "")
				.replace(".", "")
				.replace(" ", "")
				.toLowerCase();				
			
			if ("LiIon".equals(program)) {
				passed = cellpackName.equals("liion");
			} else if ("LiFePO4".equals(program)) {
				passed = cellpackName.equals("life") || cellpackName.equals("lifepo4");
			} else if ("LiHV".equals(program)) {
				// A LiHV program also accepts cells of type lto.
				passed = cellpackName.equals("lihv") || cellpackName.equals("lto");
			} else if ("NiMH".equals(program)) {
				// The NiMH and NiCd programs accept each other's cell types and also eneloop, but
				// the Eneloop program accepts only eneloop.
				passed = cellpackName.equals("nimh") || cellpackName.equals("eneloop") || cellpackName.equals("nicd");
			} else if ("NiCd".equals(program)) {
				passed = cellpackName.equals("nicd") || cellpackName.equals("nimh") || cellpackName.equals("eneloop");
			} else if ("NiZn".equals(program)) {
				passed = cellpackName.equals("nizn");
			} else if ("Eneloop".equals(program)) {
				passed = cellpackName.equals("eneloop");
			} else if ("RAM".equals(program)) {
				passed = cellpackName.equals("ram");
			}		
		}
				
		return passed;		
	}
	
	/**
	 * This method tests if the current, associated to a battery type matches the 
	 * charge- and discharge- ratios of the program to upload into a SkyRC device.
	 * 
	 * @param jdbcconfig the jdbc configuration with battery datasets
	 * @param program the program identifier to check
	 * @param current the current value mA value
	 * @return a CurrentCheckResultDef instance which identifies the status of the check.
	 */	
	public static CurrentCheckResultDef checkCurrentForSkyRCProgram(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final String program, final double current) {
		final CurrentCheckResultDef def = new CurrentCheckResultDef();
			
		if ((jdbcconfig != null) && (program != null)) {
			try {
				// The capacity is read without its unit and then scaled by the unit text, so 2.5
				// with " Ah" gives capaInmA 2500. On a parse failure capaInmA is left at whatever
				// CurrentCheckResultDef starts with.
				def.capaInmA = Double.parseDouble(getBatteryCapacity(jdbcconfig, "0.0", false));
				// Both calls fall back to "0.0", so a missing unit leaves the value as it is, and
				// a missing capacity gives 0.
				if (getBatteryCapacity(jdbcconfig, "0.0", true).endsWith(" Ah")) {
					def.capaInmA = def.capaInmA * 1000;					
				}
			} catch (final Exception ee) {
				//nop								
			}

			// The ratio strings are only for display as C rates; none of them is checked against
			// current in this method, and an unknown program leaves them unset.
			if ("LiIon".equals(program)) {
				def.ratioStdCharge = "0.5C";
				def.ratioFstCharge = "1C";
				def.ratioStdDischarge = "0.2C";
				def.ratioFstDischarge = "2C";
			} else if ("LiFePO4".equals(program)) {
				def.ratioStdCharge = "1C";
				def.ratioFstCharge = "4C";
				def.ratioStdDischarge = "0.5C";
				def.ratioFstDischarge = "8C";
			} else if ("LiHV".equals(program)) {
				def.ratioStdCharge = "1C";
				def.ratioFstCharge = "5C";
				def.ratioStdDischarge = "0.5C";
				def.ratioFstDischarge = "10C";
			} else if ("NiMH".equals(program)) {
				def.ratioStdCharge = "0.5C";
				def.ratioFstCharge = "1C";
				def.ratioStdDischarge = "0.2C";
				def.ratioFstDischarge = "2C";
			} else if ("NiCd".equals(program)) {
				def.ratioStdCharge = "0.1C";
				def.ratioFstCharge = "1C";
				def.ratioStdDischarge = "0.2C";
				def.ratioFstDischarge = "2C";	
			} else if ("NiZn".equals(program)) {
				def.ratioStdCharge = "0.5C";
				def.ratioFstCharge = "1C";
				def.ratioStdDischarge = "0.2C";
				def.ratioFstDischarge = "10C";		
			} else if ("Eneloop".equals(program)) {
				def.ratioStdCharge = "0.5C";
				def.ratioFstCharge = "1C";
				def.ratioStdDischarge = "0.5C";
				def.ratioFstDischarge = "3C";
			} else if ("RAM".equals(program)) {
				def.ratioStdCharge = "0.5C";
				def.ratioFstCharge = "0.5C";
				def.ratioStdDischarge = "0.2C";
				def.ratioFstDischarge = "0.05C";
			}
			
			if (def.capaInmA != null) {
				// current divided by capacity gives the C rate with one decimal in US format, for
				// example 1000 mA on 2000 mAh gives "0.5" and so "0.5C". A capacity of 0 gives an
				// infinite ratio.
				final String ratioText = com.lf.commons.util.NumberParser.format(Double.valueOf(current / def.capaInmA.doubleValue()), java.util.Locale.US, "#########0.0", null);
				if (ratioText != null) {
					String ratio = ratioText;
					// A whole number ratio loses its ".0", so 1.0 shows as "1C".
					if (ratio.endsWith(".0")) ratio = ratio.substring(0, ratio.length() - 2);
					def.ratioText = ratio + "C";				
				}
			}
		}
		
		return def;
	}
	
	/**
	 * This method returns formatted and html based text information to
	 * easily display the ratios for a charge-/discharge process of 
	 * a selected program for a selected battery.
	 * 
	 * @param result the check result whose ratios will be used 
	 * @param jdbcconfig the JDBC configuration which identifies a battery type
	 * @param charging if true the charge ratios will be selected
	 * @return the string with the formatted information
	 */
	public static String getHTMLCheckResult(final CurrentCheckResultDef result, final com.lf.commons.db.JDBCConfiguration jdbcconfig, final boolean charging) {
		final String EMPTY = "";
		// result must not be null, since its ratio fields are read directly; unset ratios reach
		// formatTable as null.
		if (charging) {
			final String[][] tuples = {
				{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_RESULT_STDCHARGE"), result.ratioStdCharge},
				{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_RESULT_FSTCHARGE"), result.ratioFstCharge}
			};
			return "<html><h3>" + BatteryUtils.getBatteryName(jdbcconfig, EMPTY) + "</h3><pre>" + com.lf.commons.util.StringUtils.formatTable(tuples, 3) + "</pre></html>";
		} 
		final String[][] tuples = {
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_RESULT_STDDISCHARGE"), result.ratioStdDischarge},
			{com.lf.battman.core.BattmanApplication.getText(BatteryUtils.class, "HTML_RESULT_FSTDISCHARGE"), result.ratioFstDischarge}
		};
		return "<html><h3>" + BatteryUtils.getBatteryName(jdbcconfig, EMPTY) + "</h3><pre>" + com.lf.commons.util.StringUtils.formatTable(tuples, 3) + "</pre></html>";
	}
	
	/**
	 * This method extracts the battery capacity from a ResultSet.
	 * It tries to get the data from MYCAPACITY/MYCAPAUNIT or BACAPACITY/BACAPAUNIT. 
	 * 
	 * caution: its important that the ResultSet contains the relevant table columns.
	 * 
	 * @param rs the ResultSet
	 * @param desiredcapaunit the desired capacity unit (mAh, Ah)
	 * @return the capcity in mAh or Ah or null
	 */
	public static Double extractCapacity(final java.sql.ResultSet rs, final String desiredcapaunit) {
		try {
			Double ret = null;
			
			Object capaobj = rs.getObject("MYCAPACITY");
			// An empty string counts as no value here, but a string of blanks does not.
			if ((capaobj != null) && (String.valueOf(capaobj).isEmpty())) capaobj = null;
			String capaunit = rs.getString("MYCAPAUNIT");
			if ((capaunit != null) && (capaunit.isEmpty())) capaunit = null;
			
			// The personal capacity is used only when both value and unit are present; otherwise
			// both come from BA, so a personal value is never mixed with the default unit.
			if ((capaobj != null) && (capaunit != null)) {
				// A capacity text that cannot be parsed becomes 0.0 instead of failing, while a
				// bad unit still throws from normalizeCapacityUnit.
				ret = normalizeCapacityUnit(com.lf.commons.util.NumberParser.parse(String.valueOf(capaobj), 0.0), capaunit, desiredcapaunit);
			} else {
				capaobj = rs.getObject("BACAPACITY");
				if ((capaobj != null) && (String.valueOf(capaobj).isEmpty())) capaobj = null;
				capaunit = rs.getString("BACAPAUNIT");
				if ((capaunit != null) && (capaunit.isEmpty())) capaunit = null;
				if ((capaobj != null) && (capaunit != null)) {
					ret = normalizeCapacityUnit(com.lf.commons.util.NumberParser.parse(String.valueOf(capaobj), 0.0), capaunit, desiredcapaunit);
				}
			}
			
			return ret;
		} catch (final Throwable thrown) {
			// Unlike the query methods in this class, failures here are not logged and swallowed;
			// any SQLException or the IllegalArgumentException from normalizeCapacityUnit reaches
			// the caller as is.
			throw rethrow(thrown);
		}
	}

	/**
	 * This method extracts the cell type from a ResultSet.
	 * It tries to get the data from MYCELLTYPE or BACELLTYPE.
	 * 
	 * caution: its important that the ResultSet contains the relevant table columns.
	 * 
	 * @param rs the ResultSet
	 * @return the cell type or null
	 */	
	public static String extractCellType(final java.sql.ResultSet rs) throws java.sql.SQLException {
		String ret = null;
		ret = rs.getString("MYCELLTYPE");
		// An empty MYCELLTYPE falls back to BACELLTYPE; an empty BACELLTYPE becomes null, so the
		// result is never the empty string.
		if ((ret == null) || (ret.isEmpty())) {
			ret =  rs.getString("BACELLTYPE");
			if ((ret != null) && (ret.isEmpty())) ret = null;
		}
		return ret;
	}

	/**
	 * This method returns the self discharge function based on a cell type.
	 * 
	 * @param celltype the cell type to be processed
	 * @return a function or null
	 */
	@SuppressWarnings("rawtypes")
	public static java.util.function.Function getSelfDischargeFunctionForBatteryCellType(final String celltype) {
		java.util.function.Function ret = null;
		// The names are matched exactly, case included, against the stored names; any other cell
		// type, or null, gives null.
		if ("LiIon".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_LIION;
		} else if ("LiFePO4".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_LIFEPO4;
		} else if ("LiHV".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_LIHV;
		} else if ("NiMH".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_NIMH;
		} else if ("NiCd".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_NICD;
		} else if ("NiZn".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_NIZN;
		} else if ("Eneloop".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_ENELOOP;
		} else if ("RAM".equals(celltype)) {
			ret = com.lf.battman.core.CoreConstants.SELF_DISCHARGE_RAM;
		}
		return ret;
	}

	/**
	 * This method checks if a certain name will return valid my battery data from a database.
	 * Warning: this method returns the id of a dataset or null.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param myname the name to select the corresponding dataset
	 * @return dataset ID or null
	 * @throws NullPointerException if 'connection' or 'myname' are null 
	 */
	public static Integer checkMyBatteryDatasetExists(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String myname) {
		Integer ret = null;
		java.sql.ResultSet rs = null;
		
		if ((connection == null) || (myname == null)) {
			throw new NullPointerException();
		}
				
		try {
			final String sql0 =  com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_MYBATTERY_UNIQUE_MYNAME", connector, true);
			// quotes are doubled so that the name stays a single SQL string literal
			final String escapedName = java.util.regex.Matcher.quoteReplacement(myname.replace("'", "''"));
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, sql0.replaceAll("(%myname%)", escapedName), java.sql.ResultSet.CONCUR_READ_ONLY);
			if (rs != null) {
				// Only the first matching row is used, so if names are duplicated this returns one
				// of their ids. Failures are logged and also give null, so null does not prove the
				// name is free.
				if (rs.next()) {
					ret = Integer.valueOf(rs.getInt("MYID"));
				}
			}
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logException(e);
		}
		
		com.lf.commons.db.DBUtils.closeRSAndStatement(rs);
		
		return ret;
	}		
	
	/**
	 * This method checks if a certain name will return valid battery data from a database.
	 * Warning: this method returns the id of a dataset or null.
	 * 
	 * @param connector the database connector to use
	 * @param connection the database connection to use
	 * @param name the name to select the corresponding dataset
	 * @return dataset ID or null
	 * @throws NullPointerException if 'connection' or 'name' are null 
	 */
	public static Integer checkBatteryDatasetExists(final com.lf.commons.db.DatabaseConnector connector, final java.sql.Connection connection, final String name) {
		Integer ret = null;
		java.sql.ResultSet rs = null;
		
		if ((connection == null) || (name == null)) {
			throw new NullPointerException();
		}
				
		try {
			final String sql0 =  com.lf.battman.core.BattmanApplication.getDatabaseValue(BatteryUtils.class, "QUERY_BATTERY_UNIQUE_BANAME", connector, true);
			// quotes are doubled so that the name stays a single SQL string literal
			final String escapedName = java.util.regex.Matcher.quoteReplacement(name.replace("'", "''"));
			rs = com.lf.commons.db.DBUtils.executeQuery(connection, sql0.replaceAll("(%baname%)", escapedName), java.sql.ResultSet.CONCUR_READ_ONLY);
			if (rs != null) {
				// Only the first matching row is used; failures are logged and give null just like
				// no match does.
				if (rs.next()) {
					ret = Integer.valueOf(rs.getInt("BAID"));
				}
			}
		} catch (final Exception e) {
			com.lf.battman.core.BattmanApplication.logException(e);
		}

		com.lf.commons.db.DBUtils.closeRSAndStatement(rs);
		
		return ret;
	}	
	
	/**
	 * This method returns a basic string with minimal data of a battery. 
	 * 
	 * @param jdbcconfig a JDBC configuration with my battery datasets
	 * @param id a unique id value of a dataset to reference the dataset or -1 for no reference
	 * @return a basic string value with battery information
	 */
	public static String assembleBasicBatteryData(final com.lf.commons.db.JDBCConfiguration jdbcconfig, final int id) {
		final String separator = " ";
		// For example id 42 with name "X" and size "AA" gives "X AA ", and every value ends with
		// the separator, including the last one.
		String ret = id != -1? ("MYID=" + id + separator) : "";
		
		if (jdbcconfig != null) {
			String value = getBatteryName(jdbcconfig, null);
			// This assigns instead of appending, so once a name is found it replaces the "MYID="
			// prefix; the id appears only when there is no name.
			if (value != null) ret = value + separator;
			value = getBatterySize(jdbcconfig, null);
			if (value != null) ret += (value + separator);
			value = getBatteryCellType(jdbcconfig, null);
			if (value != null) ret += (value + separator);
			value = getBatteryVoltage(jdbcconfig, null, true);
			if (value != null) ret += (value + separator);
			value = getBatteryCapacity(jdbcconfig, null, true);
			if (value != null) ret += (value + separator);
		}
		
		return ret;
	}

	/**
	 * Rethrows a checked exception such as SQLException without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged,
		// and checked exceptions such as SQLException pass through without a throws clause; the
		// RuntimeException return type only lets callers write "throw rethrow(e)" so the compiler
		// sees the branch end.
		throw (T) thrown;
	}
	
}
