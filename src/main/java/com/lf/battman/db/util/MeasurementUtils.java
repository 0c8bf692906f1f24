/*
 * Static helpers for battery measurement data. The SQL text comes from the class's statement
 * annotation by id through BattmanApplication.getText with a connector. Two factory methods build
 * JDBCConfiguration records for inserting into MXDATA and MXRAWDATA. Three query methods fill the
 * %rowstates% and %mxseries% placeholders themselves and return open result sets, which the caller
 * must close. Three aggregate methods compute prevention totals and rechargeable weight and close
 * their own result sets. The remaining methods launch the measurement editor and fill combo boxes
 * and chart colours from fixed codes.
 */
package com.lf.battman.db.util;

import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.update.UpdaterMXDATA;
import com.lf.battman.db.update.UpdaterMXRAWDATA;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.form.EditResult;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ListJoiner;

import java.awt.Color;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.JComboBox;

/**
 * Statements are looked up by id. Ids with CONCUR_UPDATABLE are meant to be opened as updatable
 * result sets. The %name% placeholders listed in rpatterns are tied to the matching rvalues.
 */
@SQL(
	{
		// These insert queries select only rows whose key is -1 and are opened updatable. The
		// factory methods below pass them to setSQLInsert, which gives JDBCConfiguration a result
		// set of the table's full column shape to insert through.
		@Statement(
			id = "QUERY_INSERT_MXDATA", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXDATA%", 
			rvalues = "BATTMANDATA.MXDATA",
			replace = true,
			value = "select %MXDATA%.* from %MXDATA% where MXID=-1"
		),
		@Statement(
			id = "QUERY_INSERT_MXRAWDATA", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXRAWDATA%", 
			rvalues = "BATTMANDATA.MXRAWDATA",
			replace = true,
			value = "select %MXRAWDATA%.* from %MXRAWDATA% where MRID=-1"
		),
		@Statement(
			id = "QUERY_MXDATA_MXSERIES", 
			rpatterns = "%MXDATA%,%rowstates%,%mxseries%", 
			rvalues = "BATTMANDATA.MXDATA,\"('A', 'I', 'D')\",'014eedc0-e27d-491c-8307-922c77b0e970'",
			replace = true,
			value = "select %MXDATA%.* from %MXDATA% where MXROWSTATE in %rowstates% and MXSERIES in (%mxseries%)"
		),
		@Statement(
			id = "SELECT_FOR_DELETE_MXDATA_MXMYID", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXDATA%,%myids%", 
			rvalues = "BATTMANDATA.MXDATA,1",
			replace = true,
			value = "select %MXDATA%.* from %MXDATA% where MXMYID in (%myids%)"
		),
		@Statement(
			id = "SELECT_FOR_DELETE_MXRAWDATA_MRMYID", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXRAWDATA%,%myids%", 
			rvalues = "BATTMANDATA.MXRAWDATA,42",
			replace = true,
			value = "select %MXRAWDATA%.* from %MXRAWDATA% where MRMYID in (%myids%)"
		),
		
		@Statement(
			id = "DELETE_QUERY_PROGNOSIS_PRMYID", 
			method = "executeUpdate", 
			rpatterns = "%PROGNOSIS%,%myids%", 
			rvalues = "BATTMANDATA.PROGNOSIS,42",
			replace = true,
			value = "delete from %PROGNOSIS% where PRMYID in (%myids%)"
		),
		@Statement(
			id = "DELETE_QUERY_POSTCHARGE_POMYID", 
			method = "executeUpdate", 
			rpatterns = "%POSTCHARGE%,%myids%", 
			rvalues = "BATTMANDATA.POSTCHARGE,42",
			replace = true,
			value = "delete from %POSTCHARGE% where POMYID in (%myids%)"
		),
		@Statement(
			id = "DELETE_QUERY_PREVENTION_PVMYID", 
			method = "executeUpdate", 
			rpatterns = "%PREVENTION%,%myids%", 
			rvalues = "BATTMANDATA.PREVENTION,42",
			replace = true,
			value = "delete from %PREVENTION% where PVMYID in (%myids%)"
		),
		
		@Statement(
			id = "SELECT_FOR_UPDATE_MXRAWDATA_MRDVID", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXRAWDATA%,%dvids%", 
			rvalues = "BATTMANDATA.MXRAWDATA,1",
			replace = true,
			value = "select %MXRAWDATA%.* from %MXRAWDATA% where MRDVID in (%dvids%)"
		),
		@Statement(
			id = "SELECT_FOR_UPDATE_MXDATA_MXDVID", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXDATA%,%dvids%", 
			rvalues = "BATTMANDATA.MXDATA,1",
			replace = true,
			value = "select %MXDATA%.* from %MXDATA% where MXDVID in (%dvids%)"
		),
		@Statement(
			id = "SELECT_FOR_UPDATE_MXDATA_MXSERIES", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXDATA%,%mxserieslist%", 
			rvalues = "BATTMANDATA.MXDATA,'014eedc0-e27d-491c-8307-922c77b0e970'",
			replace = true,
			value = "select %MXDATA%.* from %MXDATA% where MXSERIES in (%mxserieslist%)"
		),
		@Statement(
			id = "SELECT_FOR_UPDATE_MXRAWDATA_MRSERIES", 
			concurrency = "CONCUR_UPDATABLE", 
			rpatterns = "%MXRAWDATA%,%mrserieslist%", 
			rvalues = "BATTMANDATA.MXRAWDATA,'014eedc0-e27d-491c-8307-922c77b0e970'",
			replace = true,
			value = "select %MXRAWDATA%.* from %MXRAWDATA% where MRSERIES in (%mrserieslist%)"
		),
		@Statement(
			id = "QUERY_MXDATA_FIRSTROWS", 
			rpatterns = "%VWMXFIRSTROW%,%MXDATA%,%rowstates%,%mxseries%", 
			rvalues = "BATTMANDATA.VWMXFIRSTROW,BATTMANDATA.MXDATA,\"('A', 'I', 'D')\",'014eedc0-e27d-491c-8307-922c77b0e970'",
			replace = true,
			value = "select MXMAIN.* from %VWMXFIRSTROW% FIRSTROW " +
					"left outer join %MXDATA% MXMAIN on MXMAIN.MXID = FIRSTROW.MXID " +
					"where MXMAIN.MXID is not NULL and MXMAIN.MXROWSTATE in %rowstates% and MXSERIES in (%mxseries%) " +
					"order by MXMAIN.MXID desc "
		),
		@Statement(
			id = "QUERY_MXDATA_LASTROWS", 
			rpatterns = "%VWMXLASTROW%,%MXDATA%,%rowstates%,%mxseries%", 
			rvalues = "BATTMANDATA.VWMXLASTROW,BATTMANDATA.MXDATA,\"('A', 'I', 'D')\",'014eedc0-e27d-491c-8307-922c77b0e970'",
			replace = true,
			value = "select MXMAIN.* from %VWMXLASTROW% LASTROW " + 
					"left outer join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID " +
					"where MXMAIN.MXID is not NULL and MXMAIN.MXROWSTATE in %rowstates% and MXMAIN.MXSERIES in (%mxseries%) " +
					"order by MXMAIN.MXID desc "
		),
		
		@Statement(
			id = "QUERY_PREVENTION_COUNT", 
			rpatterns = "%PREVENTION%", 
			rvalues = "BATTMANDATA.PREVENTION",
			replace = true,
			value = "select sum(PVBATTCOUNT) as COUNT from %PREVENTION%"
		),
		@Statement(
			id = "QUERY_PREVENTION_WEIGHT", 
			rpatterns = "%PREVENTION%", 
			rvalues = "BATTMANDATA.PREVENTION",
			replace = true,
			value = "select sum(PVBATTWEIGHT) as COUNT from %PREVENTION%"
		),
		@Statement(
			id = "QUERY_TOTAL_WEIGHT", 
			rpatterns = "%MYBATTERY%,%BATTERY%", 
			rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.BATTERY",
			replace = true,
			value = "select MYID,MYNAME,MYSIZE,BASIZE from %MYBATTERY% left outer join %BATTERY% on BAID=MYBAID " + 
					"where MYROWSTATE in ('A','I') and (MYRECHARGEABLE = 'Y' or BARECHARGEABLE = 'Y') " +
					"order by MYNAME asc "
		)
	}
)
public class MeasurementUtils
{

	// The translation keys declared here are the ones the methods below look up with getText for
	// status messages and combo labels.
	@Translations(
		entries = {
			@I18nEntryAnnotation(key = "TEXT_MAN", text = "Manually edited (single)"),
			@I18nEntryAnnotation(key = "TEXT_DEV", text = "Generated by device (series)"),
			@I18nEntryAnnotation(key = "EDITOR_CANCEL", text = "Measurement data remains unchanged"),
			@I18nEntryAnnotation(key = "EDITOR_SAVED", text = "Successfully updated measurement data"),
			@I18nEntryAnnotation(key = "EDITOR_ERROR", text = "Error: Measurement data could not be opened!"),
			@I18nEntryAnnotation(key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
			@I18nEntryAnnotation(key = "TEXT_STEP_CHARGE", text = "Charge"),
			@I18nEntryAnnotation(key = "TEXT_STEP_DISCHARGE", text = "Discharge"),
			@I18nEntryAnnotation(key = "TEXT_STEP_IDLE", text = "Idle")
		}
	)
	public MeasurementUtils() throws InstantiationException
	{
		// All members are static, so creating an instance is refused at run time and allowed only
		// when a bean builder is in design time.
		if (!Beans.isDesignTime()) 
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	// Builds one MXDATA row for insertion; nothing is written until the returned configuration is
	// used. MXSOURCE is always "DEV". created must not be null, because its getTime() is called.
	public static JDBCConfiguration createDatasetMXDATA(DatabaseConnector connector, String allSeries, int myid, int dvid, String dvType, String dvBay, String type1, double measured, String unit, String program, String step, String status, String value1, String value2, char rowstate, Date created, String crUser)
	{
		JDBCConfiguration nResult = new JDBCConfiguration();
		{
			nResult.setConnector(connector);
			nResult.setTable("MXDATA");
			nResult.setSQLInsert((String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_INSERT_MXDATA", connector, true));
			nResult.setUpdater(new UpdaterMXDATA());			
			nResult.setObject("MXSERIES", allSeries);
			nResult.setObject("MXSOURCE", "DEV");
			nResult.setInt("MXMYID", myid);
			// A dvid of 0 or below leaves MXDVID unset, so the column takes whatever the table
			// gives unset columns; for example dvid = 0 writes no device id.
			if (dvid >= 1)
			{
				nResult.setInt("MXDVID", dvid);
			}
			// These optional text columns are set only when non-null, so a null argument leaves
			// the column untouched instead of writing an explicit null.
			if (dvType != null)
			{
				nResult.setObject("MXDVTYPE", dvType);
			}
			if (dvBay != null)
			{
				nResult.setObject("MXDVBAY",  dvBay);
			}
			nResult.setObject("MXTYPE", type1);
			nResult.setDouble("MXDATA", measured);
			nResult.setObject("MXUNIT", unit);
			if (program != null)
			{
				nResult.setObject("MXPROGRAM", program);
			}				
			nResult.setObject("MXSTEP", step);
			if (status != null)
			{
				nResult.setObject("MXSTATUS", status);
			}				
			if (value1 != null)
			{
				nResult.setObject("MXVALUE1", value1);
			}
			if (value2 != null)
			{
				nResult.setObject("MXVALUE2", value2);
			}				
			// The rowstate char is stored as a one-character string, so 'A' becomes "A".
			nResult.setObject("MXROWSTATE", String.valueOf(rowstate));
			nResult.setObject("MXCREATED", new Timestamp(created.getTime()));
			nResult.setObject("MXCRUSER", crUser);
		}
		return nResult;
	}
	
	// Raw-data counterpart of createDatasetMXDATA, carrying the device's byte payload in MRDATA.
	// It uses the same dvid >= 1 rule.
	public static JDBCConfiguration createDatasetMXRAWDATA(DatabaseConnector connector, String allSeries, int myid, int dvid, String dvType, String dvBay, byte[] mrdata, char rowstate, Date created, String crUser)
	{
		JDBCConfiguration nResult = new JDBCConfiguration();
		{
			nResult.setConnector(connector);
			nResult.setTable("MXRAWDATA");
			nResult.setSQLInsert((String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_INSERT_MXRAWDATA", connector, true));
			nResult.setUpdater(new UpdaterMXRAWDATA());			
			nResult.setObject("MRSERIES", allSeries);
			nResult.setInt("MRMYID", myid);
			if (dvid >= 1)
			{
				nResult.setInt("MRDVID", dvid);
			}
			// Unlike dvBay, dvType is written even when null.
			nResult.setObject("MRDVTYPE", dvType);
			if (dvBay != null)
			{
				nResult.setObject("MRDVBAY",  dvBay);
			}
			nResult.setObject("MRDATA", mrdata);			
			nResult.setObject("MRROWSTATE", String.valueOf(rowstate));
			nResult.setObject("MRCREATED", new Timestamp(created.getTime()));
			nResult.setObject("MRCRUSER", crUser);
		}
		return nResult;
	}
	
	// Adds the manual and device source entries in that order. It selects the one whose code
	// equals src; a null or unknown src leaves the selection to the combo box's own default.
	public static void populateWithSources(JComboBox aCBox, String src)
	{
		BatteryItem selectedItem = null;
		BatteryItem item = new BatteryItem("MAN", (String) BattmanApplication.getText(MeasurementUtils.class, "TEXT_MAN"));
		aCBox.addItem(item);
		if ((src != null) && src.equals("MAN"))
		{
			selectedItem = item;
		}
		item = new BatteryItem("DEV", (String) BattmanApplication.getText(MeasurementUtils.class, "TEXT_DEV"));
		aCBox.addItem(item);
		if ((src != null) && src.equals("DEV"))
		{
			selectedItem = item;
		}
		if (selectedItem != null)
		{
			aCBox.setSelectedItem(selectedItem);
		}		
	}
	
	// Opens the measurement dialog modally and reports the outcome in the status bar. It returns
	// null only when no connected database is available; otherwise it returns the dialog's edit
	// result, whatever the outcome.
	public static EditResult editMeasurementDatasets(String[] allSeries, int rowstate, String type, boolean openChart, String uom)
	{
		DialogFactory dFactory = DialogFactory.getInstance();
		MainWindow mainWin = BattmanApplication.getInstance().getMainWindow();
		DatabaseConnector connector = com.lf.battman.core.DatabaseSetup.getSelectedConnector();
		// A selected but disconnected connector is treated the same as none.
		if ((connector != null) && !connector.isConnected())
		{
			connector = null;
		}
		if (connector == null)
		{
			mainWin.getDockingManager().getStatusBar().showMessage((String) BattmanApplication.getText(MeasurementUtils.class, "EDITOR_NO_CONNECTOR"), StatusLevel.ERROR, 15000);			
			return null;			
		}
		FormDialog mxEditor = null;
		// openChart picks the series chart form, which also receives the unit uom. Otherwise the
		// plain edit form is used and uom is ignored.
		if (openChart)
		{
			mxEditor = (FormDialog) dFactory.request(DialogFactory.MX_SERIES_FORM_KEY);
			mxEditor.setParameters(com.lf.battman.battery.MeasurementPanel.createParams(allSeries, connector, uom));
		}
		else
		{
			mxEditor = (FormDialog) dFactory.request(DialogFactory.MEASUREMENT_FORM_KEY);
			mxEditor.setParameters(com.lf.battman.battery.MeasurementEditPanel.createParams(allSeries, connector));			
		}			
		mxEditor.setRowStateMask(rowstate);
		// A null or empty type keeps the dialog's own type.
		if ((type != null) && !type.isEmpty())
		{
			mxEditor.setType(type);
		}
		// 1 = saved, 2 = cancelled, anything else is an error
		int edResult = mxEditor.showDialog();
		if (edResult == 1)
		{
			mainWin.getDockingManager().getStatusBar().showMessage((String) BattmanApplication.getText(MeasurementUtils.class, "EDITOR_SAVED"), StatusLevel.INFO, 5000);			
		}
		else if (edResult == 2)
		{
			mainWin.getDockingManager().getStatusBar().showMessage((String) BattmanApplication.getText(MeasurementUtils.class, "EDITOR_CANCEL"), StatusLevel.INFO, 5000);			
		}
		else
		{
			// Errors stay visible for 30000 against 5000 for the other outcomes, in the time unit
			// that showMessage takes.
			mainWin.getDockingManager().getStatusBar().showMessage((String) BattmanApplication.getText(MeasurementUtils.class, "EDITOR_ERROR"), StatusLevel.ERROR, 30000);			
		}
		return mxEditor.getEditResult();
	}
	
	// Returns all MXDATA rows of the given series whose row state matches the rowstates mask. It
	// returns null after logging if building or running the query fails. The caller owns the
	// returned result set and its statement.
	public static ResultSet getMeasurementDatasets(DatabaseConnector connector, Connection anInit, String[] allSeries, int rowstates, int resultsetType)
	{
		if (anInit == null)
		{
			throw new NullPointerException();
		}
		// An empty series array is rejected along with null, because it would produce an empty IN
		// list.
		if ((allSeries == null) || (allSeries.length == 0))
		{
			throw new NullPointerException();			
		}
		ResultSet resultSet = null;
		try
		{
			// Single quotes inside series values are doubled before joining. The joiner gets a
			// comma separator and single-quote wrappers, so {"a", "b'c"} should yield 'a','b''c'.
			ListJoiner sep = new ListJoiner(",", escapeQuotes(allSeries), "'", "'");
			String sql = (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_MXDATA_MXSERIES", connector, true);
			// replaceAll treats the pattern as a regex, where the parentheses are only a group.
			// The replacement text is also interpreted, so backslashes or dollar signs in it are
			// not taken literally.
			sql = sql.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowstates));
			sql = sql.replaceAll("(%mxseries%)", sep.toString());
			resultSet = DBUtils.executeQuery(anInit, sql, resultsetType);
		}
		catch (Exception ex)
		{
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0043", Level.WARNING, new String[] { "(%caller%)", "%message%"}, new String[] { ArrayUtils.getCaller(false), String.valueOf(ex.getMessage())});
		}
		return resultSet;
	}

	// Like getMeasurementDatasets, but it reads MXDATA rows through the first-row view, drops rows
	// without a match and orders them by MXID descending. Failures are logged under their own
	// message key.
	public static ResultSet getFirstMeasurementDatasets(DatabaseConnector connector, Connection anInit, String[] allSeries, int rowstates, int resultsetType)
	{
		if (anInit == null)
		{
			throw new NullPointerException();
		}
		if ((allSeries == null) || (allSeries.length == 0))
		{
			throw new NullPointerException();			
		}
		ResultSet resultSet = null;
		try
		{
			ListJoiner sep = new ListJoiner(",", escapeQuotes(allSeries), "'", "'");
			String sql = (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_MXDATA_FIRSTROWS", connector, true);
			sql = sql.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowstates));
			sql = sql.replaceAll("(%mxseries%)", sep.toString());
			resultSet = DBUtils.executeQuery(anInit, sql, resultsetType);
		}
		catch (Exception ex)
		{
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0044", Level.WARNING, new String[] { "(%caller%)", "%message%"}, new String[] { ArrayUtils.getCaller(false), String.valueOf(ex.getMessage())});
		}
		return resultSet;
	}
	
	// Mirror of getFirstMeasurementDatasets that uses the last-row view.
	public static ResultSet getLastMeasurementDatasets(DatabaseConnector connector, Connection anInit, String[] allSeries, int rowstates, int resultsetType)
	{
		if (anInit == null)
		{
			throw new NullPointerException();
		}
		if ((allSeries == null) || (allSeries.length == 0))
		{
			throw new NullPointerException();			
		}
		ResultSet resultSet = null;
		try
		{
			ListJoiner sep = new ListJoiner(",", escapeQuotes(allSeries), "'", "'");
			String sql = (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_MXDATA_LASTROWS", connector, true);
			sql = sql.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(rowstates));
			sql = sql.replaceAll("(%mxseries%)", sep.toString());
			resultSet = DBUtils.executeQuery(anInit, sql, resultsetType);
		}
		catch (Exception ex)
		{
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0045", Level.WARNING, new String[] { "(%caller%)", "%message%"}, new String[] { ArrayUtils.getCaller(false), String.valueOf(ex.getMessage())});
		}
		return resultSet;
	}	

	// Doubles each single quote so a value can sit inside a quoted SQL literal, so O'Neil becomes
	// O''Neil. Null entries stay null, and the input array is not modified.
	private static String[] escapeQuotes(String[] values)
	{
		String[] escaped = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			escaped[i] = (values[i] == null) ? null : values[i].replace("'", "''");
		}
		return escaped;
	}

	
	
	// Returns the sum of PVBATTCOUNT over all prevention rows. It returns -1 when the query fails,
	// gives no result set or returns no row. If the sum is SQL NULL, as on an empty table, JDBC
	// getInt reads it as 0.
	public static int getWastePreventionCount(DatabaseConnector connector, Connection anInit)
	{
		if (anInit == null)
		{
			throw new NullPointerException();
		}
		int nResult = -1;
		ResultSet rs = null;
		try
		{
			rs = DBUtils.executeQuery(anInit, (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_PREVENTION_COUNT", connector, true), ResultSet.CONCUR_READ_ONLY);
			if (rs != null)
			{
				if (rs.next())
				{
					nResult = rs.getInt(1);
				}
			}
		}
		catch (Exception ex)
		{
			BattmanApplication.logException(ex);
		}
		finally
		{
			// Closing runs on every path, including failures; rs may still be null here.
			DBUtils.closeRSAndStatement(rs);
		}
		return nResult;
	}

	// Same flow as getWastePreventionCount, but it sums PVBATTWEIGHT. The sum is read with getInt,
	// so the result is an int.
	public static int getWastePreventionWeight(DatabaseConnector connector, Connection anInit)
	{
		if (anInit == null)
		{
			throw new NullPointerException();			
		}
		int nResult = -1;
		ResultSet rs = null;
		try
		{
			rs = DBUtils.executeQuery(anInit, (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_PREVENTION_WEIGHT", connector, true), ResultSet.CONCUR_READ_ONLY);
			if (rs != null)
			{
				if (rs.next())
				{
					nResult = rs.getInt(1);
				}
			}
		}
		catch (Exception ex)
		{
			BattmanApplication.logException(ex);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
		}
		return nResult;		
	}	

	
	/**
	 * Sums the weights of all rechargeable batteries, looked up by battery size.
	 * Returns -1 if the query fails.
	 */
	@SuppressWarnings("unchecked")
	public static int getTotalRechargeableWeight(DatabaseConnector connector, Connection anInit, @SuppressWarnings("rawtypes") Hashtable weights)
	{
		if (anInit == null)
		{
			throw new NullPointerException();			
		}
		// weights maps a trimmed battery size string to an Integer weight. A value of another type
		// raises ClassCastException, which the catch below turns into -1.
		if (weights == null)
		{
			throw new NullPointerException();			
		}
		int nResult = -1;
		ResultSet rs = null;
		try
		{
			rs = DBUtils.executeQuery(anInit, (String) BattmanApplication.getText(MeasurementUtils.class, "QUERY_TOTAL_WEIGHT", connector, true), ResultSet.CONCUR_READ_ONLY);
			if (rs != null)
			{
				// The count starts at 0 only once a result set exists. A null result set gives -1,
				// while a query with no rows gives 0.
				nResult = 0;
				while (rs.next())
				{
					// The size is taken from the converted row by BatteryUtils. Sizes with no
					// entry in weights add nothing. For example, with weights {AA=23, D=120} and
					// rows sized "AA ", "AA" and "C", the result is 23 + 23 = 46.
					String size = BatteryUtils.getBatterySize(DBUtils.convertTupleData(rs, connector), null);
					if ((size != null) && weights.containsKey(size.trim()))
					{
						nResult += ((Integer)weights.get(size.trim())).intValue();
					}
				}
			}
		}
		catch (Exception ex)
		{
			BattmanApplication.logException(ex);
			// Resetting here discards any partial sum already added before the failure.
			nResult = -1;
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
		}
		return nResult;		
	}

	// Case-sensitive exact match of the measurement type code to a fixed chart colour. A null or
	// unknown code returns fallback, which may itself be null.
	public static Color mapMeasurementTypeToChartColor(String mxType, Color fallback)
	{
		if (mxType != null)
		{
			if ("VOLTAGE".equals(mxType))
			{
				return(CoreConstants.COLOR_BLUE);				
			}
			else if ("CURRENT".equals(mxType))
			{
				return(CoreConstants.COLOR_BLACK);				
			}
			else if ("CCAP".equals(mxType))
			{
				return(CoreConstants.COLOR_GREEN);				
			}
			else if ("DCAP".equals(mxType))
			{
				return(CoreConstants.COLOR_LIGHT_GRAY);				
			}
			else if ("POWER".equals(mxType))
			{
				return(CoreConstants.COLOR_MAGENTA);				
			}
			else if ("ENERGY".equals(mxType))
			{
				return(CoreConstants.COLOR_ORANGE);				
			}
			else if ("TEMP".equals(mxType))
			{
				return(CoreConstants.COLOR_RED);				
			}
			else if ("IR".equals(mxType))
			{
				return(CoreConstants.COLOR_GRAY);				
			}
		}
		return (fallback);
	}
	
	// Fills the combo box with charge, discharge and idle entries, coded C, D and I. It selects
	// the entry equal to step in the same way populateWithSources does.
	public static void populateWithSteps(JComboBox aCBox, String step)
	{
		BatteryItem selectedItem = null;
		BatteryItem item = new BatteryItem("C", (String) BattmanApplication.getText(MeasurementUtils.class, "TEXT_STEP_CHARGE"));
		aCBox.addItem(item);
		if ((step != null) && step.equals("C"))
		{
			selectedItem = item;
		}
		item = new BatteryItem("D", (String) BattmanApplication.getText(MeasurementUtils.class, "TEXT_STEP_DISCHARGE"));
		aCBox.addItem(item);
		if ((step != null) && step.equals("D"))
		{
			selectedItem = item;
		}
		item = new BatteryItem("I", (String) BattmanApplication.getText(MeasurementUtils.class, "TEXT_STEP_IDLE"));
		aCBox.addItem(item);
		if ((step != null) && step.equals("I"))
		{
			selectedItem = item;
		}
		if (selectedItem != null)
		{
			aCBox.setSelectedItem(selectedItem);
		}		
	}
	
	
}
