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
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.progress.ProgressUnit;
import com.lf.commons.util.IdGenerator;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.TextConstants;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;

/**
 * Class used to perform post-charge analysis on all measurements of
 * the batteries in a database
 * 
 */
@SQL({ @SQL.Statement(
    id = "COUNT_QUERY", 
    rpatterns = "%MYBATTERY%,%VWLICURRENTPHASE%,%rowstates%", 
    rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,\"('A', 'I', 'D')\"", 
    replace = true, value =
      "select count(*) from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
      + "where MYROWSTATE in %rowstates% "),
	@SQL.Statement(
  	  id = "DATA_QUERY", 
  	  rpatterns = "%MYBATTERY%,%VWLICURRENTPHASE%,%BATTERY%,%rowstates%", 
  	  rvalues = "BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.BATTERY,\"('A', 'I', 'D')\"", 
  	  replace = true, value =  
	    "select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,"
	    + "MYCELLTYPE,BACELLTYPE,LIPHASE from %MYBATTERY% left outer join %VWLICURRENTPHASE% on LIMYID=MYID "
	    + "left outer join %BATTERY% on "
	    + "BAID=MYBAID where MYROWSTATE in %rowstates% order by MYNAME asc ") })
public class ChargeAnalyzer implements Runnable {
  
  /**
   * Analyzer progress indicator and logger
   */
  private ProgressUnit progress = null;
	
  /**
   * Data source for database connection
   */
  private DatabaseConnector connector = null;

  /**
   * Whether to use ALL lifecycle phases
   */
  private boolean allPhases = false;

  /**
   * Lifecycle phases to filter by
   */
  private String[] lifecyclePhases = null;

  /**
   * Wait timeout before starting processing in seconds, 0 - no timeout
   */
  private int timeoutSeconds = 0;

  /**
   * MyBattery processed count
   */
  private int processedCount = 0;

  /**
   * Class constructor
   */
  @Translations({
    @I18nEntryAnnotation(
      key = "CHARGE_ANALYZER",
      text = "Analyzing measurements [%database%]"
    ),
    @I18nEntryAnnotation(
      key = "CHARGE_ANALYZER_SUBTITLE",
      text = "Analyzing measurements for database %database%"
    ),
    @I18nEntryAnnotation(
      key = "ANALYZING_PLEASE_WAIT",
      text = "Please wait while the measurement data is being analyzed"
    ),
    @I18nEntryAnnotation(
      key = "UNEXPECTED_ERROR",
      text = "Unexpected error, check log"
    ),
    @I18nEntryAnnotation(
      key = "CANCELLED",
      text = "Analysis was cancelled"
    ),
    @I18nEntryAnnotation(
      key = "INVALID_CONNECTOR",
      text = "Connector is invalid"
    ),
    @I18nEntryAnnotation(
      key = "INVALID_PHASES",
      text = "Lifecycle phases array is invalid"
    ),
    @I18nEntryAnnotation(
      key = "INVALID_TIMEOUT",
      text = "Timeout is invalid (0-60 seconds)"
    ),
    @I18nEntryAnnotation(
      key = "ANALYZE_SUCCESS",
      text = "Analysis successfully completed, checked %count% batteries"
    ),
    @I18nEntryAnnotation(
      key = "SUCCESS_NOOP",
      text = "No batteries found"
    ),
    @I18nEntryAnnotation(
      key = "PERCENT",
      text = "%percent%% left"
    ),
    @I18nEntryAnnotation(
      key = "PROCESSING_BATTERY",
      text = "Processing battery %name%..."
      ),
    @I18nEntryAnnotation(
      key = "NOT_AVAILABLE",
      text = "not available"
      )
  })
  public ChargeAnalyzer() {
    //Skip components initialization during design time
    if(Beans.isDesignTime()){
      return ;
    }
    
    //Count texts in translations record
    BattmanApplication.countTexts(this, ChargeAnalyzer.class);
  }
  
  /**
   * @see Runnable#run()
   */
  @Override
  public void run() {
    if(!validateInputs()) {
      return;
    }
    ResultSet measurements = null;
    Connection connection = null;
    int count = 0; 
    ParameterMap data = new ParameterMap(0);
    List<StateOfChargeResultDef> socData = new ArrayList<StateOfChargeResultDef>(0);
    try {
      report(1, BattmanApplication.getText(ChargeAnalyzer.class, "ANALYZING_PLEASE_WAIT"));
      if(timeoutSeconds >= 1) {
        // The delay happens after the first report, so the wait message is visible during the
        // sleep; validateInputs caps it at 60 seconds.
        Thread.sleep(timeoutSeconds * 1000L);
      }
      connection = this.connector.getConnectionFromPool();
      //Retrieve number of batteries in database
      measurements = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(ChargeAnalyzer.class, "COUNT_QUERY", connector, true)
          .replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7)), 1007);
      //Point on first row available
      measurements.next();
      //Retrieve battery count
      count = measurements.getInt(1);
      //Close ResultSet Object and Statement Object
      DBUtils.closeRSAndStatement(measurements);
      // Cancellation is checked between queries and after each battery, not during a single
      // battery's analysis.
      if(this.progress.isStopRequested()) {
        //Read stopping flag from progress unit
        throw new InterruptedException();
      }
      //Retrieve battery data from database
      measurements = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(ChargeAnalyzer.class, "DATA_QUERY", connector, true)
          .replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7)), 1007);
      while(measurements.next()) {
        int myBatteryID = measurements.getInt("MYID");
        String myBatteryName = measurements.getString("MYNAME");
        reportDetail(BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "PROCESSING_BATTERY",
            new String[]{"(%name%)"}, new String[]{myBatteryName}) + " ");
        //Retrieve battery's cell type
        String celltype = BatteryUtils.extractCellType(measurements);
        //Retrieve battery's capacity
        Double capacity = BatteryUtils.extractCapacity(measurements, "mAh");
        if(capacity == null) {
          //Battery does not have capacity set, so skip it
          reportMessage(BattmanApplication.getText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
          continue;
        }
        // A fresh history map per battery, filled by analyzePostCharge and read by
        // calculateStateOfCharge for the same battery.
        AtomicReference<Map<String, Integer>> history = new AtomicReference<Map<String, Integer>>();
        history.set(new HashMap<String, Integer>());
        List processed = AnalysisUtils.analyzePostCharge(progress,
            this.connector,
                connection, 
                measurements,
                history);
        data.put(myBatteryID, processed);
        String batteryPhase = measurements.getString("LIPHASE");
        // Batteries not matching selected lifecycle phases get no state of charge
        if(!this.allPhases && Arrays.stream(this.lifecyclePhases).filter(
            phase -> phase.equals(batteryPhase)).findFirst().orElse(null) == null) {
          reportMessage(BattmanApplication.getText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
        } else {
          StateOfChargeResultDef calculated = AnalysisUtils.calculateStateOfCharge(processed, 
              history.get(), myBatteryID, capacity, celltype, 
              "IDLE".equals(batteryPhase));
          if(calculated != null) {
            socData.add(calculated);
            reportMessage(BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "PERCENT",
                new String[]{"(%percent%)"}, new String[]{String.valueOf(calculated.percent)}));
          } else {
            reportMessage(BattmanApplication.getText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
          }
        }
        // Skipped batteries (no capacity) continue before this line, so progress can end below
        // 100% of count; the finally block then completes it.
        this.processedCount++;
        // Progress is processed over count, e.g. 5 of 20 batteries gives 25%.
        float overallProgress = ProgressUnit.computeProgress(0L, count, this.processedCount);
        this.progress.setProgress(overallProgress);
        if(this.progress.isStopRequested()) {
          throw new InterruptedException();
        }
      }
      // Checked after the loop because count came from a separate query; with zero batteries
      // nothing is written.
      if(count == 0) {
      	//No batteries found, so nothing to write
      	report(2, BattmanApplication.getText(ChargeAnalyzer.class, "SUCCESS_NOOP"));
        return;
      }
      AnalysisUtils.writeResults(this.progress, this.connector, connection, data, socData, null);
      report(2, BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "ANALYZE_SUCCESS",
          new String[]{"(%count%)"}, new String[]{String.valueOf(count)}));
    } catch(Exception exc) {
      // Matched by exact class name, so subclasses of InterruptedException are reported as
      // unexpected errors rather than as cancellation.
      if(exc.getClass().getName().equals("java.lang.InterruptedException")) {
        report(6, BattmanApplication.getText(ChargeAnalyzer.class, "CANCELLED"));
      } else {
        report(5, BattmanApplication.getText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
        BattmanApplication.logException(exc);
      }
    } finally {
      // Forcing 100% before the state check below ensures a finished or failed run is marked done
      // so views refresh.
      if(!this.progress.isDone()) {
        //Consider complete to trigger data refresh
        this.progress.setProgress(100.0F);
      }
      DBUtils.closeRSAndStatement(measurements);
      DBUtils.releaseConnectionFromPool(connector, connection);
      data.clear();
      socData.clear();
      // Tabs are refreshed only for state 2, the state reported on success, and only when
      // batteries existed.
      if(this.progress.getState() == 2) {
        //Need to refresh the database tabs
        DockingWindow[] sessions = BattmanApplication.getInstance().getMainWindow().getDockingManager().
            findWindows(BattManDatabaseSessionWindow.class);
        if(count >= 1 && sessions.length >= 1) {
          //Database was affected, so need to refresh opened tabs
          BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow)sessions[0];
          DatabaseTabbedSession database = window.findFirstTab(this.connector);
          if(database != null && window.isAutomatic()) {
            //Refresh tabs
            database.refresh(new Class[]{MyBatteryTab.class, MeasurementTab.class});
          }
        }
      }
    }
  }
  
  /**
   * Report to progress
   * @param type State reported to the progress unit
   * @param message Message to report
   */
  private void report(int type, String message) {
    if(this.progress != null) {
      this.progress.setState(type, message + TextConstants.NEW_LINE);
    }
  }

  /**
   * Report to progress
   * @param message Message to report
   */
  private void reportMessage(String message) {
    if(this.progress != null) {
      this.progress.appendText(message + TextConstants.NEW_LINE);
    }
  }

  /**
   * Report detailed progress of current battery analysis
   * @param message Message to report
   */
  private void reportDetail(String message) {
    if(this.progress != null) {
      this.progress.appendText(message);
    }
  }

  /**
   * Validate given inputs at startup
   * @return True if the inputs are valid
   */
  private boolean validateInputs() {
    try {
      boolean valid = true;
      // Null array or any null element is rejected, since the phase filter in run calls equals on
      // each element.
      if(this.lifecyclePhases == null) {
        valid = false;
      } else {
        for(String phase : this.lifecyclePhases) {
          if(phase == null) {
            valid = false;
            break;
          }
        }
      }
      if(!valid) {
        report(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_PHASES"));
        return false;
      }
      // Range is 0 to 60 seconds inclusive, matching the INVALID_TIMEOUT text.
      if(this.timeoutSeconds < 0 || this.timeoutSeconds > 60) {
        report(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_TIMEOUT"));
        return false;
      }
      if(!this.connector.isAvailable() || !this.connector.isConnected()) {
        report(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_CONNECTOR"));
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  /**
   * Start new charge analyzer task
   * @param icon Icon to use
   * @param executedBy User which activated the analyzer
   * @param connector Connector to use
   * @param allPhases Whether to use ALL lifecycle phases
   * @param lifecyclePhases Lifecycle phases to use in analysis
   * @param stopOnError Whether to stop processing on error
   * @param timeoutSeconds Timeout in seconds
   * @param detached Whether to open progress window as detached
   * @return Progress unit of the started task
   */
  public static ProgressUnit startChargeAnalysis(Icon icon, String executedBy, DatabaseConnector connector, boolean allPhases, 
      String[] lifecyclePhases, boolean stopOnError, int timeoutSeconds, boolean detached) {
    DatabaseConnection connection = connector.getDatabaseManager().getDatabaseConnection(connector);
    int index = IdGenerator.nextId();
    String title = BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "CHARGE_ANALYZER",
        new String[]{"(%database%)"}, new String[]{connection.getName("?")});
    String subtitle = BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "CHARGE_ANALYZER_SUBTITLE",
        new String[]{"(%database%)"}, new String[]{connection.getName("?")});
    String tooltip = "BattMan Charge Analyzer";
    boolean animated = true;
    // Detached windows are non-modal and dockable; attached ones are modal.
    boolean modal = !detached;
    int type = -1;
    boolean standalone = false;
    boolean resizeable = true;
    boolean movable = true;
    boolean attachable = true;
    boolean dockable = detached;
    if(icon == null) {
      icon = CoreConstants.loadIcon(CoreConstants.ICON_PERCENT);
    }
    ChargeAnalyzer task = new ChargeAnalyzer();
    task.progress = new ProgressUnit(task, title, subtitle, tooltip, 
        index, animated, modal, type, standalone, 
        icon, resizeable, movable, attachable, dockable, executedBy, stopOnError); 
    task.connector = connector;
    task.allPhases = allPhases;
    task.lifecyclePhases = lifecyclePhases;
    task.timeoutSeconds = timeoutSeconds;
    // The unit is registered before being shown, and the task itself is not started here; the
    // returned ProgressUnit owns running it.
    BattmanApplication.registerUnit("ChargeAnalyzer", task.progress);
    task.progress.show(dockable);
    return task.progress;
  }
  
}
