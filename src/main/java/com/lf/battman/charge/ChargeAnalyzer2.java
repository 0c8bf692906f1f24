/*
 * Estimates a state of charge for chosen batteries of one database, run as a ProgressTask that
 * createAnalyzer builds and fills with connector, ids and timeout before run reads them. run
 * validates those parameters, optionally waits, counts the matching batteries, then walks the data
 * query row by row. For each battery with a capacity in mAh, it runs the post-charge phase
 * analysis and feeds the phases and a per-battery helper map into the state-of-charge calculation.
 * Phase results per battery id and every non-null state-of-charge result are collected and written
 * in one call after the loop. Progress, messages and the final status go to the task, and on
 * status 2 a matching database tab is refreshed.
 */
package com.lf.battman.charge;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.AnalysisUtils;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.StateOfChargeResultDef;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQL;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.task.ProgressTask;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.TaskIdGenerator;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;

/**
 * Both statements keep %rowstates% and %constraints% placeholders; run fetches the text by id and
 * substitutes them itself. The left outer joins keep batteries that have no current phase or no
 * linked BATTERY row.
 */
@SQL({
	@SQL.Statement(id="COUNT_QUERY",
			rpatterns="%MYBATTERY%,%VWLICURRENTPHASE%,%rowstates%,%constraints%",
			rvalues="BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,\"(\'A\', \'I\', \'D\')\",\"and MYID in (1)\"",
			replace=true,
			value="select count(*)" +
						" from %MYBATTERY%" +
						" left outer join %VWLICURRENTPHASE% on LIMYID=MYID"+
						" where MYROWSTATE in %rowstates% %constraints% "
	),
	@SQL.Statement(id="DATA_QUERY",
			rpatterns="%MYBATTERY%,%VWLICURRENTPHASE%,%BATTERY%,%rowstates%,%constraints%",
			rvalues="BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.BATTERY,\"(\'A\', \'I\', \'D\')\",\"and MYID in (1,2)\"",
			replace=true,
			value="select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,MYCELLTYPE,BACELLTYPE,LIPHASE" +
						" from %MYBATTERY%" +
						" left outer join %VWLICURRENTPHASE% on LIMYID=MYID"+
						" left outer join %BATTERY% on BAID=MYBAID"+
						" where MYROWSTATE in %rowstates% %constraints%"+
						" order by MYNAME asc "
	)
})
public class ChargeAnalyzer2 
						implements Runnable
{

	//Task
	private ProgressTask 
									task						= null;

	//Parameters
	private DatabaseConnector		connector			= null;
	// Entries must be optionally signed integers, since run joins them with commas into an "in
	// (...)" list; {"3"," 7"} becomes "and MYID in (3, 7)".
	private String[]								myIds					= null;
	// Seconds to sleep before querying; validateParams accepts 0 to 60, and 0 skips the wait.
	private int 									timeout						= 0;

	//Measurements
	private int 									processedCount				= 0;

	/**
	 * Constructor
	 */
	public ChargeAnalyzer2() {

		// Design time?
		if (Beans.isDesignTime())	return;
	}


	/**
	 *  Process
	 */
	public void run() {

		// Invalid parameters end the run with status 4, and an exception during the check with
		// status 5; no connection is taken.
		if(!validateParams()) return;

		ResultSet resultSet = null;
		Connection connection = null;
		// Maps battery id to its phase result list for the final write; cleared in finally.
		ParameterMap results = new ParameterMap(0);
		List socResults = new ArrayList(0);

		// Declared outside the try so the finally block can skip the tab refresh when nothing
		// matched.
		int numDatasets = 0;
		try {
			reportStatus(1, BattmanApplication.getText(ChargeAnalyzer.class,"ANALYZING_PLEASE_WAIT"));

			// Wait before starting
			if(timeout >= 1) Thread.sleep(timeout * 1000L);

			// Get connection
			String sMyIds = StringUtils.join(myIds,",");
			// Taken only after validation succeeded and released in finally on every path.
			connection = connector.getConnectionFromPool();
			
			// Count datasets
			resultSet = DBUtils.executeQuery(connection,
					BattmanApplication.getDatabaseValue(ChargeAnalyzer2.class, "COUNT_QUERY", connector, true).
							replaceAll("(%rowstates%)", DBUtils.
								getRowStateMaskConstraint(7)
							).replaceAll("(%constraints%)","and MYID in ("+sMyIds+")"),
					ResultSet.CONCUR_READ_ONLY
			);
			// A count(*) without grouping always returns one row, so the result of next() is not
			// checked.
			resultSet.next();
			// Serves as the progress denominator and as the count in the success text; zero skips
			// the write.
			numDatasets = resultSet.getInt(1);
			DBUtils.closeRSAndStatement(resultSet);

			//Interrupted?
			if(task.isCancelled()) throw new InterruptedException();

			// Dataset
			resultSet = DBUtils.executeQuery(connection,
					BattmanApplication.getDatabaseValue(ChargeAnalyzer2.class, "DATA_QUERY", connector, true).
							replaceAll("(%rowstates%)", DBUtils.
								getRowStateMaskConstraint(7)
							).replaceAll("(%constraints%)","and MYID in ("+sMyIds+")"),
					ResultSet.CONCUR_READ_ONLY
			);
			// Rows arrive ordered by MYNAME, so the progress text lists batteries alphabetically.
			while(resultSet.next()) {

				// Battery details
				int myId = resultSet.getInt("MYID");
				String name = resultSet.getString("MYNAME");
				reportProgress(BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "PROCESSING_BATTERY",
					new String[]{"(%name%)"}, 
					new String[]{name})+" ");

				// Type
				String cellType = BatteryUtils.extractCellType(resultSet);

				// Capacity
				Double capacity = BatteryUtils.extractCapacity(resultSet,"mAh");
				// A battery without a usable capacity gets no phase analysis, no entry in results
				// and no step in processedCount; finally still sets progress to 100.
				if(capacity == null) {
					reportMessage(BattmanApplication.getText(ChargeAnalyzer.class,"NOT_AVAILABLE"));
					continue;
				}

				// A fresh map per battery; the map the reference holds after analyzePostCharge is
				// what calculateStateOfCharge receives, so the analysis can fill or replace it.
				AtomicReference helperReference = new AtomicReference();
				helperReference.set(new HashMap());
				// Works on the current row of resultSet and on the same connection, before the row
				// is advanced.
				List phaseResults = AnalysisUtils.analyzePostCharge(task, connector, connection, resultSet,helperReference);
				results.put(myId,phaseResults);
				
				// State of charge
				boolean isIdle = "IDLE".equals(resultSet.getString("LIPHASE"));
				// isIdle is true only when LIPHASE is exactly "IDLE"; a null phase from the outer
				// join counts as not idle.
				StateOfChargeResultDef socResult = AnalysisUtils.calculateStateOfCharge(
						phaseResults,
						(Map)helperReference.get(),
						myId,
						capacity,
						cellType,
						isIdle);
				
				// Do we have a result?
				if(socResult != null) {
					socResults.add(socResult);
					reportMessage(BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "PERCENT", 
						new String[]{"(%percent%)"},
						new String[]{String.valueOf(socResult.percent)}));
				} else reportMessage(BattmanApplication.getText(ChargeAnalyzer.class,"NOT_AVAILABLE"));
		
				// One dataset processed
				++processedCount;
				// Uses numDatasets from the count query, so skipped batteries leave progress short
				// of complete.
				float progressValue = ProgressTask.computeProgress(0L,numDatasets,processedCount);
				task.setProgress(progressValue);

				// Interrupted?
				if(task.isCancelled()) throw new InterruptedException();
			}

			// No matching battery reports success without calling writeResults.
			if(numDatasets == 0) reportStatus(2, BattmanApplication.getText(ChargeAnalyzer.class,"SUCCESS_NOOP"));
			else {
				// Runs only after the loop ends normally; a cancellation inside the loop throws
				// past it, so nothing is written.
				AnalysisUtils.writeResults(task, connector, connection, results, socResults, myIds);
				reportStatus(2,BattmanApplication.getTextReplaced(ChargeAnalyzer.class,"ANALYZE_SUCCESS",
					new String[]{"(%count%)"},
					new String[]{String.valueOf(numDatasets)}
				));
			}
		} catch(Exception ex) {
			// Cancellation, whether thrown by the loop checks or by Thread.sleep, gives status 6;
			// other failures give 5 and are logged.
			if(ex.getClass().getName().equals("java.lang.InterruptedException")) 
				reportStatus(6,BattmanApplication.getText(ChargeAnalyzer.class,"CANCELLED"));
			else {
				reportStatus(5, BattmanApplication.getText(ChargeAnalyzer.class,"UNEXPECTED_ERROR"));
				BattmanApplication.logException(ex);
			}
		} finally {

			// Finish
			if(!task.isFinished()) task.setProgress(100.0F);

			// Release connection
			DBUtils.closeRSAndStatement(resultSet);
			DBUtils.releaseConnectionFromPool(connector, connection);
			results.clear();
			socResults.clear();

			// Succeeded?
			if(task.getStatus() == 2) {

				// Detect database tab to refresh
				DockingWindow[] foundDocking = BattmanApplication.getInstance().
						getMainWindow().getDockingManager().findWindows(BattManDatabaseSessionWindow.class);
				// Refreshes only when at least one battery matched and a database session window
				// exists; the first one found is used.
				if(numDatasets >= 1 && foundDocking.length >= 1) {

					// Refresh database tabs
					BattManDatabaseSessionWindow databaseWindow = 
						(BattManDatabaseSessionWindow)foundDocking[0];
					DatabaseTabbedSession databaseTab = (DatabaseTabbedSession)
							databaseWindow.findFirstTab(connector);
					// Refresh happens only in the window's automatic mode and only for the battery
					// and measurement tabs.
					if(databaseTab != null && databaseWindow.isAutomatic()) {
						databaseTab.refresh(new Class[] {
								MyBatteryTab.class,
								MeasurementTab.class
						});
					}
				}
			}
		
		}
	}

	/**
	 * Report status
	 */
	private void reportStatus(int status,String msg) {
		// A null task silently drops the report; every status text ends with a line separator.
		if(task != null) task.setStatus(status,msg + ArrayUtils.LINE_SEPARATOR);
	}

	/**
	 * Report message
	 */
	private void reportMessage(String msg) {
		if(task != null) task.addText(msg + ArrayUtils.LINE_SEPARATOR);
	}

	/**
	 * Report text without line break
	 */
	private void reportProgress(String msg) {
		// No separator, so the following reportMessage completes the same line, as in "Processing
		// X 55%".
		if(task != null) task.addText(msg);
	}

	/**
	 * Checks battery ids, timeout and database connector
	 */
	private boolean validateParams() {
		// Any exception during the checks, such as a null connector, reports an unexpected
		// error and returns false.
		try {

			// MyIds missing?
			boolean found = false;
			// A null array fails; an empty array passes because found becomes true before a loop
			// that never runs.
			if(myIds != null) {
				found = true;

				// Check for null or non-numeric ids
				for(String val:myIds ) {
					// Example: {"12","-3"} passes, while {"12","a"} or a null entry sets found to
					// false.
					if(val==null || !val.trim().matches("-?\\d+")) {
						found=false;
						break;
					}
				}
			}
			if(!found) {
				reportStatus(4, BattmanApplication.getText(ChargeAnalyzer.class,"INVALID_MYIDS"));
				return false;
			}

			// Timeout invalid?
			else if(this.timeout < 0 || this.timeout > 60) {
				reportStatus(4,BattmanApplication.getText(ChargeAnalyzer.class,"INVALID_TIMEOUT"));
				return false;
			}

			// Database missing or dead?
			else if(!(connector.isAvailable() && connector.isConnected())) {
				// Both availability and connection must hold; the two checks stop at the first
				// failure, with status 4.
				reportStatus(4, BattmanApplication.getText(ChargeAnalyzer.class,"INVALID_CONNECTOR"));
				return false;
			}

			// Ready
			return true;

		} catch(Exception ex) {
			// Also catches a null connector, which fails at the isAvailable call.
			reportStatus(5, BattmanApplication.getText(ChargeAnalyzer.class,"UNEXPECTED_ERROR"));
			BattmanApplication.logException(ex);
			return false;
		}
	}


	/**
	 * Creates an analyzer
	 *
	 * @param icon Icon
	 * @param tooltip Tooltip
	 *
	 * @param connector Connection
	 * @param myIds Batteries to analyze
	 * @param async Process is scheduled
	 * @param timeout Seconds to wait before starting (0-60)
	 */
	public static ProgressTask createAnalyzer(
			// UI
			Icon icon,
			String tooltip,

			// Details
			DatabaseConnector connector,
			String[] myIds,
			boolean async,

			int timeout,

			// Options
			boolean optionBatch,
			boolean optionServer
	) {

		// Task config
		DatabaseConnection databaseConnection = connector.getDatabaseManager().getDatabaseConnection(connector);
		// Each analyzer gets its own id for its ProgressTask.
		int taskId = TaskIdGenerator.nextId();
		String mainTitle=BattmanApplication.getTextReplaced(ChargeAnalyzer.class,"CHARGE_ANALYZER",
			new String[]{"(%database%)"},
			new String[]{databaseConnection.getName("?")});
		String subTitle=BattmanApplication.getTextReplaced(ChargeAnalyzer.class,"CHARGE_ANALYZER_SUBTITLE",
			new String[]{"(%database%)"},
			new String[]{databaseConnection.getName("?")});
		String windowTitle = "BattMan Charge Analyzer";
		boolean displayTitle = true;
		// In batch mode the status stays out of the title and the task removes itself
		// automatically.
		boolean statusInTitle = !optionBatch;
		int descriptionLines = -1;
		boolean mayMaximize = false;
		boolean modal = true;
		boolean scrollablePane=true;
		boolean autoRemove=optionBatch;
		// A null icon falls back to the percent icon.
		if(icon == null) icon = CoreConstants.loadIcon(CoreConstants.ICON_PERCENT);

		// Create the task
		ChargeAnalyzer2 analyzer = new ChargeAnalyzer2();
		// The analyzer is the task's runnable; optionServer and async pass straight through to
		// ProgressTask.
		analyzer.task = new ProgressTask(
				analyzer,
				mainTitle,
				subTitle,
				windowTitle,
				taskId,
				displayTitle,
				statusInTitle,
				descriptionLines,
				mayMaximize,
				icon,
				modal,
				scrollablePane,
				optionServer,
				autoRemove,
				tooltip,
				async
		);
		
		// Parameters
		analyzer.connector = connector;
		// run reads connector, myIds and timeout from these fields, so they must be set before the
		// task runs.
		analyzer.myIds = myIds;
		analyzer.timeout = timeout;

		// Register
		BattmanApplication.registerUnit("ChargeAnalyzer",analyzer.task);
		// autoRemove is applied again after registration, using the same batch-derived value.
		analyzer.task.setAutoRemove(autoRemove);
		return analyzer.task;
	}
}
