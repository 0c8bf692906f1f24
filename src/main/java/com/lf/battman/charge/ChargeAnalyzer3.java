/*
 * Works out, for each selected battery, how much charge it has put back in mAh and how many
 * single-use batteries that replaces, as a count and a weight in grams. run first counts the
 * matching batteries, then walks them in name order and turns each one's post-charge datasets into
 * three values in computeValues. It then replaces the stored prevention rows with these values in
 * one transaction in storePreventions. Progress and results are reported through the
 * ProgressWindow built by createAnalyzer, which also sets every field run reads. The running
 * totals are instance state added to per battery and reloaded from the database at the end.
 */
package com.lf.battman.charge;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.AnalysisUtils;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQL;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.progress.ProgressWindow;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.IdSequence;
import com.lf.commons.util.QuotedJoiner;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * The %rowstates% and %constraints% placeholders are swapped at run time by run and
 * storePreventions; COUNT_QUERY and DATA_QUERY must get the same constraint so the progress total
 * matches the rows processed.
 */
@SQL(value={
		@SQL.Statement(id="COUNT_QUERY", value=
			"select count(*) from %MYBATTERY% " +
			"left outer join %VWLICURRENTPHASE% on LIMYID=MYID " +
			"where MYROWSTATE in %rowstates% %constraints% ", rpatterns="%MYBATTERY%,%VWLICURRENTPHASE%,%rowstates%,%constraints%", rvalues="BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,\"('A', 'I', 'D')\",\"and MYID in (1,2) and LIPHASE in ('EXHAUSTED','IDLE')\"", replace=true),
		@SQL.Statement(id="DATA_QUERY", value=
			"select MYID,MYNAME,MYCAPACITY,BACAPACITY,MYCAPAUNIT,BACAPAUNIT,MYSIZE,BASIZE from %MYBATTERY% " +
			"left outer join %VWLICURRENTPHASE% on LIMYID=MYID " +
			"left outer join %BATTERY% on BAID=MYBAID " +
			"where MYROWSTATE in %rowstates% %constraints% order by MYNAME asc ", rpatterns="%MYBATTERY%,%VWLICURRENTPHASE%,%BATTERY%,%rowstates%,%constraints%", rvalues="BATTMANDATA.MYBATTERY,BATTMANDATA.VWLICURRENTPHASE,BATTMANDATA.BATTERY,\"('A', 'I', 'D')\",\"and MYID in (1,2) and LIPHASE in ('EXHAUSTED','IDLE')\"", replace=true),
		@SQL.Statement(id="QUERY_PREVENTION", concurrency="CONCUR_UPDATABLE", value=
			"select %PREVENTION%.* from %PREVENTION% where 1=0 ", rpatterns="%PREVENTION%", rvalues="BATTMANDATA.PREVENTION", replace=true),
		@SQL.Statement(id="DELETE_QUERY_PREVENTION", method="executeUpdate", value=
			"delete from %PREVENTION% %constraints% ", rpatterns="%PREVENTION%,%constraints%", rvalues="BATTMANDATA.PREVENTION,where PVMYID in (1)", replace=true)
})
public class ChargeAnalyzer3 implements Runnable {
	// Maps a battery size name to grams per battery; computeValues needs an exact key after
	// trimming, and the table is also passed to MeasurementUtils for the rechargeable mass total.
	public static final Hashtable batteryWeights=new Hashtable(0);
	static { //weight in grams per battery size
		batteryWeights.put("18500", 29);
		batteryWeights.put("18650", 49);
		batteryWeights.put("9 Volt", 46);
		batteryWeights.put("AA", 24);
		batteryWeights.put("AAA", 11);
		batteryWeights.put("Button", 5);
		batteryWeights.put("C", 66);
		batteryWeights.put("D", 145);
		batteryWeights.put("N", 29);
	}
	
	private ProgressWindow progress=null;
	private DatabaseConnector connector=null;
	// A battery id list takes precedence over the phase filter; allPhases only matters when no ids
	// are given.
	private boolean allPhases=false;
	private String[] phases=null;
	private String[] batteryIds=null;
	private int delaySeconds=0;
	// procTotal and procTotalWeight add up count and grams over the batteries handled in one run,
	// procCount drives the progress percentage.
	private int procCount=0, procTotal=0, procTotalWeight=0;
	
	// At design time the constructor stops before registering its texts with BattmanApplication.
	@Translations(entries= { //translations used in this class
			@I18nEntryAnnotation(key = ("PREVENTION_VALUES"), text = "recharged %recharged% mAh (%count% batteries = %weight% grams)"),
			@I18nEntryAnnotation(key = ("ANALYZE_STATS"), text = "Totally %count% primary batteries prevented by recharging (approximately %weight% kg)")
	})
	public ChargeAnalyzer3() {
		super();
		if (Beans.isDesignTime()) return;
		BattmanApplication.countTexts(this, ChargeAnalyzer3.class);
	}
	
	// Any exception ends the loop; InterruptedException, thrown on cancel checks, is reported as
	// cancelled and others are logged as unexpected errors.
	public void run() {
		
		// Returns before the try block, so on invalid input the finally block never runs and no
		// connection is taken.
		if (!validateInputs()) return;
		Connection conn=null;
		ResultSet rsMyBattery=null;
		Hashtable preventions=new Hashtable(0);
		int nRechargeableMass=-1;
		
		try {
			String batteryIdsStr=null;
			String phasesStr=null;
			showStatus(1, BattmanApplication.getText(ChargeAnalyzer.class,"ANALYZING_PLEASE_WAIT"));
			
			if (delaySeconds>=1) Thread.sleep(delaySeconds*1000L);
			
			// The id list becomes an unquoted comma list for MYID, while phase names are
			// single-quoted for LIPHASE.
			if (batteryIds!=null && batteryIds.length>=1) {
				batteryIdsStr=StringUtils.join(batteryIds,",");				
			} else {
				phasesStr=new QuotedJoiner(",",phases,"'","'").toString();
			}			
			conn=connector.getConnectionFromPool();
			// Until this returns, nRechargeableMass stays -1, which later tells the finally block
			// whether to refresh the statistics.
			nRechargeableMass=MeasurementUtils.getTotalRechargeableWeight(connector, conn, batteryWeights);
			
            String q = BattmanApplication.getDatabaseValue(ChargeAnalyzer3.class, "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7));
            if (batteryIdsStr!=null) {
                q = q.replaceAll("(%constraints%)", "and MYID in ("+batteryIdsStr+")");
            } else {
                q = q.replaceAll("(%constraints%)", (allPhases)?"":("and LIPHASE in ("+phasesStr+")"));
            }
			// The count query always yields one row, so next() is read without checking.
			rsMyBattery=DBUtils.executeQuery(conn, q, 1007);
			rsMyBattery.next();
			int countTotal=rsMyBattery.getInt(1);
			DBUtils.closeRSAndStatement(rsMyBattery);
			if (progress.isCancelled()) throw new InterruptedException();
			
            q = BattmanApplication.getDatabaseValue(ChargeAnalyzer3.class, "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7));
            if (batteryIdsStr!=null) {
                q = q.replaceAll("(%constraints%)", "and MYID in ("+batteryIdsStr+")");
            } else {
                q = q.replaceAll("(%constraints%)", (allPhases)?"":("and LIPHASE in ("+phasesStr+")"));
            }
			rsMyBattery=DBUtils.executeQuery(conn, q, 1007);
			
			while (rsMyBattery.next()) {
				int batteryId=rsMyBattery.getInt("MYID");
				String label=rsMyBattery.getString("MYNAME");
				showProgressText(BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "PROCESSING_BATTERY", new String[] {"(%name%)"}, new String[] {label})+" ");
				
				// Stored post-charge datasets are used when present; otherwise they are computed
				// now from the current battery row.
				List browser=AnalysisUtils.getPostchargeDatasets(connector, conn, new String[] {String.valueOf(batteryId)});
				
				//no stored post-charge data yet, so analyze it now
				if (browser.isEmpty()) browser=AnalysisUtils.analyzePostCharge(progress, connector, conn, rsMyBattery, null);
								
				// A null result means the capacity or a known size is missing, so nothing is
				// stored for this battery.
				Integer[] values=computeValues(rsMyBattery, browser); //recharged, battcount, battweight
				if (values!=null) {
					preventions.put(batteryId, values);
					showStatusLine(BattmanApplication.getTextReplaced(ChargeAnalyzer3.class, "PREVENTION_VALUES", new String[] {"(%recharged%)", "(%count%)", "(%weight%)"}, new String[] {String.valueOf(values[0]), String.valueOf(values[1]), String.valueOf(values[2])}));
					procTotal+=values[1].intValue();
					procTotalWeight+=values[2].intValue();
					// The main window only gets live totals while analyzing by phase, not for a
					// given id list.
					if (batteryIds==null || batteryIds.length==0) BattmanApplication.getInstance().getMainWindow().setConnectionStats(connector, procTotal, procTotalWeight, nRechargeableMass, true);
				} else {
					showStatusLine(BattmanApplication.getText(ChargeAnalyzer.class, "NOT_AVAILABLE"));
				}
				
				procCount++;
				float progressVal=ProgressWindow.computePercent(0L, countTotal, procCount);
				progress.setProgress(progressVal);				
				if (progress.isCancelled()) throw new InterruptedException();
			}
			
			// With zero matching batteries nothing is deleted or stored.
			if (countTotal==0) {
				showStatus(2, BattmanApplication.getText(ChargeAnalyzer.class, "SUCCESS_NOOP"));
			} else {
				// If storing fails, the return still runs the finally block, so the connection is
				// released.
				if (!storePreventions(conn, preventions)) {
					showStatus(5, BattmanApplication.getText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
					return;
				}
				showStatus(2, BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "ANALYZE_SUCCESS", new String[] {"(%count%)"}, new String[] {String.valueOf(countTotal)}));
				// Grams to kilograms with one decimal, e.g. 1530 g gives 1.53, shown as 1.5.
				final double weightKg=procTotalWeight/1000.0;
				showStatus(2, BattmanApplication.getTextReplaced(ChargeAnalyzer3.class, "ANALYZE_STATS", new String[] {"(%count%)","(%weight%)"}, new String[] {String.valueOf(procTotal),new DecimalFormat("####0.0").format(weightKg)}));
			}
        } catch (Exception e) {
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                showStatus(6, BattmanApplication.getText(ChargeAnalyzer.class, "CANCELLED"));
            } else {
                showStatus(5, BattmanApplication.getText(ChargeAnalyzer.class, "UNEXPECTED_ERROR"));
                BattmanApplication.logException(e);
            }
        } finally {
			if (!progress.isCompleted()) progress.setProgress(100.0F);
			// The totals added up in the loop are replaced by the totals stored in the database,
			// so the window shows figures for all batteries, not only this run.
			if (nRechargeableMass!=-1) {
				//calculate full statistics
				procTotal=MeasurementUtils.getWastePreventionCount(connector, conn);
				procTotalWeight=MeasurementUtils.getWastePreventionWeight(connector, conn);
				BattmanApplication.getInstance().getMainWindow().setConnectionStats(connector, procTotal, procTotalWeight, nRechargeableMass, true);
			}
			DBUtils.closeRSAndStatement(rsMyBattery);
			DBUtils.releaseConnectionFromPool(connector, conn);
			// The instance fields procTotal and procTotalWeight are never reset, so a second run
			// on the same instance would add to them.
			preventions.clear();
		}
	}

	// Sums charged over the datasets that have a non-blank program, then divides by the nominal
	// capacity and rounds up. E.g. 5000 mAh recharged on a 2000 mAh AA cell gives ceil(2.5)=3
	// batteries and 3*24=72 grams, returned as {5000, 3, 72}.
	private Integer[] computeValues(ResultSet browser, List analysisItems) throws Exception {
		final int batteryId=browser.getInt("MYID");
		Double nominalCapacity=BatteryUtils.extractCapacity(browser, "mAh"); //in mAh		
		// A battery with no capacity that can be read in mAh yields null, not zero.
		if (nominalCapacity==null) return null;
		
		double recharged=0; //in mAh
		for (Object obj : analysisItems) {
			BatteryRecord o=(BatteryRecord)obj;
			if (o.program==null || o.program.trim().isEmpty()) continue;
			recharged+=o.charged;
		}
		
		String size=BatteryUtils.getBatterySize(DBUtils.convertTupleData(browser, connector), null);
		if (size!=null && batteryWeights.containsKey(size.trim())) {
			Integer unitWeight=(Integer)batteryWeights.get(size.trim());
			int nBatteryCount=(int)Math.ceil(recharged/nominalCapacity.doubleValue());
			// Guards against a negative count when the summed charge is negative.
			if (nBatteryCount<0) nBatteryCount=0;
			int nBatteryWeight=nBatteryCount*unitWeight.intValue();
			BattmanApplication.log2(Level.CONFIG, "Battery MYID="+batteryId+": Calculated values recharged="+recharged+", battcount="+nBatteryCount+", battweight="+nBatteryWeight);
			// The recharged amount is cut to an int, dropping any fraction of a mAh.
			return new Integer[] {Integer.valueOf((int)recharged), Integer.valueOf(nBatteryCount), Integer.valueOf(nBatteryWeight)};
		} else {
			return null;
		}
	}
	
	// Deletes the prevention rows for the given ids, or for all batteries when no ids were given,
	// then inserts one row per entry in preventions. It all runs in one transaction, and the
	// success flag and the earlier auto-commit mode go to finishTransaction. Returns false when
	// the transaction cannot start, the delete reports failure or finishing fails.
	private boolean storePreventions(Connection conn, Hashtable preventions) throws Exception {
		boolean autoCommitMode;
		try {
			autoCommitMode=DBUtils.startTransaction(conn);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			return false;
		}
		boolean success=false;
		ResultSet rsPrevention=null;
		
		try {
            String q = BattmanApplication.getDatabaseValue(ChargeAnalyzer3.class, "DELETE_QUERY_PREVENTION", connector, true);
		    if (batteryIds!=null && batteryIds.length!=0) {
                q = q.replaceAll("(%constraints%)", "where PVMYID in ("+StringUtils.join(batteryIds,",")+")");
		    } else {
                q = q.replaceAll("(%constraints%)", "");
		    }
						
			// Nothing is inserted when the delete reports failure, so success stays false.
			if (DBUtils.executeUpdate(conn, q)) {
				// The query matches no rows and serves only as an insert cursor, so it must be
				// opened updatable for moveToInsertRow and insertRow.
				rsPrevention=DBUtils.executeQuery(conn, BattmanApplication.getDatabaseValue(ChargeAnalyzer3.class, "QUERY_PREVENTION", connector, true), 1008);
				
				BattManDatabaseManager dbm=BattmanApplication.getInstance().getDatabaseManager();
				
				// Keys are the autoboxed Integer battery ids put in by run, so the cast holds;
				// Hashtable gives no order of insertion.
				for (Enumeration en = preventions.keys(); en.hasMoreElements(); ) {
					int batteryId=((Integer)en.nextElement()).intValue();
					Integer[] values=(Integer[])preventions.get(batteryId);
					rsPrevention.moveToInsertRow();
					
					int id=connector.getSequenceNextValue(connector.getTableSchema("PREVENTION"), "PREVENTION");
					// When no sequence value can be had, that battery's row is skipped without
					// failing the transaction.
					if (id!=-1) {
						rsPrevention.updateInt("PVID", id);
						rsPrevention.updateInt("PVMYID", batteryId);
						rsPrevention.updateInt("PVRECHARGED", values[0].intValue());
						rsPrevention.updateInt("PVBATTCOUNT", values[1].intValue());
						rsPrevention.updateInt("PVBATTWEIGHT", values[2].intValue());
						rsPrevention.updateString("PVROWSTATE", "A");
						rsPrevention.updateTimestamp("PVCREATED", new Timestamp(new java.util.Date().getTime()));
						rsPrevention.updateString("PVCRUSER", dbm.getSessionUserLogin(connector));
						rsPrevention.updateObject("PVCHANGED", null);
						rsPrevention.updateObject("PVCHUSER", null);
						
						rsPrevention.insertRow();
					}
					// A cancel here goes through the catch below, which finishes the transaction
					// with success still false and rethrows to run.
					if (progress.isCancelled()) throw new InterruptedException();
				}
				
				success=true;
			}
		} catch (Throwable e) {
			try {
				DBUtils.finishTransaction(conn, success, autoCommitMode);
			} catch (Exception e2) {
				BattmanApplication.logException(e2);
			} finally {
				DBUtils.closeRSAndStatement(rsPrevention);
			}
			throw e;
		}
		try {
			DBUtils.finishTransaction(conn, success, autoCommitMode);
		} catch (Exception e2) {
			BattmanApplication.logException(e2);
			return false;
		} finally {
			DBUtils.closeRSAndStatement(rsPrevention);
		}
		return success;
	}
	
	// All output helpers do nothing when no progress window is set.
	private void showStatus(int statusType, String text) {
		if (progress!=null) progress.appendStatus(statusType, text+ArrayUtils.LINE_BREAK);
	}
	
	private void showStatusLine(String text) {
		if (progress!=null) progress.appendText(text+ArrayUtils.LINE_BREAK);
	}
	
	private void showProgressText(String text) {
		if (progress!=null) progress.appendText(text);
	}
	
	// Ids, if given, are enough; otherwise phases must be non-null with no null entry, and an
	// empty phases array passes. The delay must lie between 0 and 60 seconds, inclusive, and the
	// connector must be available and connected. Any exception, e.g. a null connector, fails
	// silently without a status line.
	private boolean validateInputs() {
		try {
			boolean valid=false;
			if (batteryIds!=null && batteryIds.length!=0) {
				valid=true;
			}
			else if (phases!=null) {
				valid=true;
				String[] array=phases;
				for (int i=0,j=array.length ; i<j ; i++) {
					if (array[i]==null) {
						valid=false;
						break;
					}
				}
			}
	
			if (!valid) {showStatus(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_PHASES")); return false;}
			if (delaySeconds<0 || delaySeconds>60) {showStatus(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_TIMEOUT")); return false;}
			if (!(connector.isAvailable() && connector.isConnected())) {showStatus(4, BattmanApplication.getText(ChargeAnalyzer.class, "INVALID_CONNECTOR")); return false;}
			return true;
		} catch (Exception exc) {
			return false;
		}
	}
		
	// Builds the analyzer, wraps it in a ProgressWindow given the instance as its Runnable, copies
	// the arguments into the instance fields, registers the window and shows it.
	public static ProgressWindow createAnalyzer(Icon icon, final String windowTitle, final DatabaseConnector connector, final boolean allPhases, final String[] phases, final String[] batteryIds, final boolean reuseWindow, final int delaySeconds, final boolean selectSourceTab, final boolean anonymous) {
		DatabaseConnection connection=connector.getDatabaseManager().getDatabaseConnection(connector);
		int nProgressId=IdSequence.next();
		String headerTitle=BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "CHARGE_ANALYZER", new String[] {"(%database%)"}, new String[] {connection.getName("?")});
		String headerText=BattmanApplication.getTextReplaced(ChargeAnalyzer.class, "CHARGE_ANALYZER_SUBTITLE", new String[] {"(%database%)"}, new String[] {connection.getName("?")});
		final String title="BattMan Waste Analyzer"; //$NON-NLS-1$
		final boolean indeterminate=true;
		final boolean enableCancel=false;
		// The statistics tab is only on when the source tab is not selected.
		final boolean enableStatsTab=!selectSourceTab;
		final int nCreatedByMainProgramId=-1;
		final boolean resizable=true, closable=true, openRunWindow=selectSourceTab;
		// Falls back to the recycle icon when the caller passes none.
		final Icon wnd_icon=(icon==null? CoreConstants.loadIcon(CoreConstants.ICON_RECYCLE) : icon);
		ChargeAnalyzer3 inst=new ChargeAnalyzer3();
		inst.progress=new ProgressWindow(inst, headerTitle, headerText, title, nProgressId, indeterminate, enableStatsTab, nCreatedByMainProgramId, enableCancel, wnd_icon, resizable, closable, anonymous, openRunWindow, windowTitle, reuseWindow);		
		
		// run reads these fields, so they must be set before it starts.
		inst.connector=connector;
		inst.allPhases=allPhases;
		inst.phases=phases;
		inst.batteryIds=batteryIds;
		inst.delaySeconds=delaySeconds;

		BattmanApplication.registerUnit("ChargeAnalyzer", inst.progress);
		inst.progress.showWindow(openRunWindow);
		return inst.progress;		
	}

}
