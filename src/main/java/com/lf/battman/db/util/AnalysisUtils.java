/*
 * Turns stored battery measurement rows into per-series charge records (BatteryRecord) and
 * state-of-charge prognoses, and saves and reloads both. analyzePostCharge loads one battery's
 * series, groups each series' rows by MXCREATED, folds the groups into MeasurementStepDef runs,
 * and computes one record per series with calculatePostCharge. The last record accepted by
 * isSuccessfulMaintenanceMeasurement is carried into the next series as its base.
 * calculateStateOfCharge works on those records plus the record-to-steps map that
 * analyzePostCharge can fill through additionalData. writeResults replaces the POSTCHARGE and
 * PROGNOSIS rows in one transaction, and getPostchargeDatasets and getPrognosisDatasets read them
 * back.
 */
package com.lf.battman.db.util;

import com.lf.battman.charge.BatteryRecord;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.Device;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.i18n.Translations;
import com.lf.commons.task.Task;
import com.lf.commons.util.DateUtil;
import com.lf.commons.util.DelimitedString;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.util.StringUtils;
import com.lf.vfslib.lang.JavaUtils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.logging.Level;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Statement text is looked up by id through BattmanApplication.getDatabaseValue, and callers fill
 * the %…% placeholders with replaceAll. The "where 1=0" selects return no rows; writeResults opens
 * them as updatable result sets only to insert new rows.
 */
@SQL({
	@Statement(id="QUERY_MXSERIES", value="select distinct MXSERIES,MXCREATED,MXID as MXSERIES from (select MXMAIN.MXSERIES,MXMAIN.MXCREATED,MXMAIN.MXID from %VWMXFIRSTROW% FIRSTROW "
			+ "inner join %MXDATA% MXMAIN on MXMAIN.MXID = FIRSTROW.MXID "
			+ "where MXROWSTATE in %rowstates% and MXMYID in (%myids%) "
			+ "order by MXCREATED asc, MXID ASC "
			+ ") as SUB_QUERY order by MXCREATED asc, MXID ASC ",
			replace=true,
			rpatterns="%VWMXFIRSTROW%,%MXDATA%,%rowstates%,%myids%",
			rvalues="BATTMANDATA.VWMXFIRSTROW,BATTMANDATA.MXDATA,('A'),42"),
	@Statement(id="QUERY_MXDATA_MXSERIES", value="select %MXDATA%.* from %MXDATA% where MXSERIES = '%mxseries%' and MXTYPE in ('CCAP', 'DCAP') "
			+ "order by MXCREATED asc, MXID asc ",
			replace=true,
			rpatterns="%MXDATA%,%mxseries%",
			rvalues="BATTMANDATA.MXDATA,014eedc0-e27d-491c-8307-922c77b0e970"),
	@Statement(id="QUERY_POSTCHARGE_MYID", value="select PCHARGE.* from %VWMXLASTROW% LASTROW "
			+ "inner join %MXDATA% MXMAIN on MXMAIN.MXID = LASTROW.MXID "
			+ "inner join %POSTCHARGE% PCHARGE on MXMAIN.MXSERIES = PCHARGE.POMXSERIES "
			+ "where PCHARGE.POMYID in (%myids%) "
			+ "order by MXMAIN.MXCREATED asc, MXMAIN.MXID asc ",
			rpatterns="%POSTCHARGE%,%VWMXLASTROW%,%MXDATA%,%myids%",
			rvalues="BATTMANDATA.POSTCHARGE,BATTMANDATA.VWMXLASTROW,BATTMANDATA.MXDATA,1"),
	@Statement(id="QUERY_PROGNOSIS", value="select %PROGNOSIS%.* from %PROGNOSIS% where 1=0 ",
			concurrency="CONCUR_UPDATABLE", rpatterns="%PROGNOSIS%", rvalues="BATTMANDATA.PROGNOSIS"),
	@Statement(id="DELETE_QUERY_PROGNOSIS", value="delete from %PROGNOSIS% %constraints% ", method="executeUpdate",
			rpatterns="%PROGNOSIS%,%constraints%", rvalues="BATTMANDATA.PROGNOSIS,where PRMYID in (1)"),
	@Statement(id="QUERY_POSTCHARGE", value="select %POSTCHARGE%.* from %POSTCHARGE% where 1=0 ", concurrency="CONCUR_UPDATABLE",
			rpatterns="%POSTCHARGE%", rvalues="BATTMANDATA.POSTCHARGE"),
	@Statement(id="DELETE_QUERY_POSTCHARGE", value="delete from %POSTCHARGE% %constraints% ", method="executeUpdate",
			rpatterns="%POSTCHARGE%,%constraints%", rvalues="BATTMANDATA.POSTCHARGE,\"where POMYID in (42,43)\""),
	@Statement(id="QUERY_PROGNOSIS_MYID", value="select %PROGNOSIS%.*, PCHARGEFROM.POID as POIDFROM,PCHARGETO.POID as POIDTO from %PROGNOSIS% PROGNOSIS "
			+ "left outer join %POSTCHARGE% PCHARGEFROM on PROGNOSIS.PRFROMSERIES=PCHARGEFROM.POMXSERIES "
			+ "left outer join %POSTCHARGE% PCHARGETO on PROGNOSIS.PRTOSERIES=PCHARGETO.POMXSERIES "
			+ "where PRMYID in (%myids%) ",
			rpatterns="%PROGNOSIS%,%POSTCHARGE%,%myids%",
			rvalues="BATTMANDATA.PROGNOSIS,BATTMANDATA.POSTCHARGE,\"42,43\""),
}) public class AnalysisUtils {
	
	@Translations({}) 
	public AnalysisUtils() throws InstantiationException {
		// Outside design time the constructor always throws, so the class is meant to be used only
		// through its static members.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	// Reads MYID and the capacity from the current row of rs and returns one BatteryRecord per
	// series that has steps, in the order they were put into r. When additionalData holds a Map,
	// each record is mapped to its step list for later use by calculateStateOfCharge. Checked
	// exceptions, including the InterruptedException thrown on cancellation, leave the method
	// through SneakyThrows, and no list is returned then.
	@SneakyThrows
	public static List analyzePostCharge(Task task, DatabaseConnector connector, Connection connection, ResultSet rs, AtomicReference additionalData) {
		ParameterMap r = new ParameterMap();
		ResultSet mxrs = null;
		List mxseries = new ArrayList();
		BatteryRecord prevRecord = null;
		try {
			int mid = rs.getInt("MYID");
			Double bcap = BatteryUtils.extractCapacity(rs, "mAh");
			// Without a capacity in mAh no percentage can be derived, so the battery yields an
			// empty list and no query runs.
			if(bcap == null) {
				return r.orderedValues();
			}
			// The id is an int from the database, so it goes straight into the SQL text.
			// %rowstates% becomes the row-state constraint for mask 1.
			mxrs = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_MXSERIES", connector, true)
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(1)).replaceAll("(%myids%)", String.valueOf(mid)), ResultSet.CONCUR_READ_ONLY);
			while(mxrs.next()) {
				mxseries.add(mxrs.getString("MXSERIES"));
			}
			// Closed here because mxrs is reused for each series below. The finally block closes
			// whichever result set is open last.
			DBUtils.closeRSAndStatement(mxrs);
			for(String mxs: (List<String>)mxseries) {
				// The pattern takes out the quotes around the placeholder, so "'%mxseries%'"
				// becomes a bare "?" and the series id is bound as a parameter rather than spliced
				// in.
				PreparedStatement mxstmt = connection.prepareStatement(BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_MXDATA_MXSERIES", connector, true)
						.replaceAll("'?%mxseries%'?", "?"), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				mxstmt.setString(1, mxs);
				mxrs = mxstmt.executeQuery();
				ParameterMap mxdata = groupByMXCREATED(mxrs, connector);
				DBUtils.closeRSAndStatement(mxrs);
				List mxstepdefs = extractMeasurementSteps(mxdata, mxs);
				// A series with no CCAP or DCAP rows produces no steps and is left out of the
				// result.
				if(mxstepdefs.isEmpty()) {
					continue;
				}
				BatteryRecord record = calculatePostCharge(mid, bcap, mxs, mxstepdefs, prevRecord);
				r.put(mxs, record);
				if(additionalData != null && additionalData.get() != null) {
					((Map)additionalData.get()).put(record, mxstepdefs);
				}
				// prevRecord only moves forward for runs whose program is a cycle mode and whose
				// last step ended with a successful status. Later partial runs measure against
				// that record.
				if(isSuccessfulMaintenanceMeasurement(mxstepdefs, record)) {
					prevRecord = record;
				}
				// Checked once per series. Records built so far are dropped because the exception
				// leaves the method.
				if(task.isCancelled()) {
					throw new InterruptedException();
				}
			}
			if(r.isEmpty()) {
				BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": No measurements found");
			}
		} finally {
			DBUtils.closeRSAndStatement(mxrs);
		}
		return r.orderedValues();
	}
	
	// Builds a map from MXCREATED to the list of rows that share that timestamp. The query sorts
	// by MXCREATED and MXID, so groups are added in time order and rows within a group in MXID
	// order.
	@SneakyThrows
	private static ParameterMap groupByMXCREATED(ResultSet mxrs, DatabaseConnector connector) {
		ParameterMap r = new ParameterMap();
		while(mxrs.next()) {
			JDBCConfiguration row = DBUtils.convertTupleData(mxrs, connector);
			Timestamp ts = row.getObject("MXCREATED", Timestamp.class);
			List group = (List)r.get(ts);
			if(group == null) {
				group = new ArrayList();
				r.put(ts, group);
			}
			group.add(row);
		}
		return r;
	}
	
	// Each id is trimmed, parsed as a long and printed again, so only plain numbers reach the SQL
	// text. For example, " 007" becomes "7". A non-numeric id throws NumberFormatException.
	private static String[] toNumericIds(String[] ids) {
		String[] r = new String[ids.length];
		for(int i = 0; i < ids.length; ++i) {
			r[i] = String.valueOf(Long.parseLong(ids[i].trim()));
		}
		return r;
	}
	
	private static List extractMeasurementSteps(ParameterMap mxdata, String mxs) {
		List defs = new ArrayList();
		String lastStep = null;
		MeasurementStepDef lastDef = null;
		for(Date createdAt: (Vector<Date>)mxdata.orderedKeys()) {
			List mxchunk = (List)mxdata.get(createdAt);
			// The step letter is read from the first row of the group. Every group holds at least
			// one row, as groupByMXCREATED only creates a list when it adds a row.
			JDBCConfiguration head = (JDBCConfiguration)mxchunk.stream().findFirst().orElse(null);
			String step = head.getObject("MXSTEP", String.class);
			// repeated steps and intermediate "I" rows extend the current step; a leading "I" row starts one
			if(lastDef != null && (step.equals(lastStep) || "I".equals(step))) {
				lastDef.last = mxchunk;
			} else {
				defs.add(lastDef = new MeasurementStepDef(mxs, step, mxchunk, mxchunk));
			}
			lastStep = step;
		}
		return defs;
	}
	
	// When the last run ended successfully, its final capacity rows decide the result. Otherwise
	// the last run (bottom) and the one before it (top) are compared. If no case applies, charged
	// and discharged stay 0 and the percentage stays null.
	private static BatteryRecord calculatePostCharge(int mid, double bcap, String mxs, List mxstepdefs, BatteryRecord prevRecord) {
		MeasurementStepDef def = (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 1);
		String mxprog = extractProgram(mxstepdefs);
		Date lastMXCreated = extractLastCreated(mxstepdefs);
		String mxsource = extractSource(mxstepdefs);
		String mxsequence = extractSequence(mxstepdefs);
		double dch = 0., ch = 0.;
		Integer bcharge = null;
		if(checkHasSuccessfulTerminationStatus(def)) {
			AtomicReference alRefCCAP = new AtomicReference();
			AtomicReference alRefDCAP = new AtomicReference();
			extractRelevantFinalRows(mxstepdefs, alRefCCAP, alRefDCAP);
			if(alRefCCAP.get() != null && alRefDCAP.get() != null) {
				ch = extractNormalizedCapacity((JDBCConfiguration)alRefCCAP.get());
				dch = extractNormalizedCapacity((JDBCConfiguration)alRefDCAP.get());
				// The percentage is truncated and capped at 100. For example, ch 1999 on bcap 2000
				// gives 99.95, so 99; ch 2100 gives 100.
				bcharge = (int) Math.min(ch * 100. / bcap, 100.);
			} else if(alRefCCAP.get() != null) {
				ch = extractNormalizedCapacity((JDBCConfiguration)alRefCCAP.get());
				// A charge-only run that took in less than the previous accepted run keeps that
				// run's percentage. For example, previous charged 1800 at 90% and now ch 500: the
				// result stays 90.
				if(prevRecord != null && prevRecord.percent != null && prevRecord.charged > ch) {
					bcharge = prevRecord.percent;
				} else {
					bcharge = (int) Math.min(ch * 100. / bcap, 100.);
				}
			} else if(alRefDCAP.get() != null) {
				dch = extractNormalizedCapacity((JDBCConfiguration)alRefDCAP.get());
				// A successful run that ends with discharge only counts as fully discharged, so
				// the percentage is 0.
				bcharge = 0;
			}
		} else {
			AtomicReference alRefBottom = new AtomicReference();
			AtomicReference alRefTop = new AtomicReference();
			extractRelevantLatestRowsNotComplete(mxstepdefs, alRefBottom, alRefTop);
			if(alRefBottom.get() != null && alRefTop.get() != null) {
				if("D".equals(((Pair)alRefTop.get()).getLeft()) && "C".equals(((Pair)alRefBottom.get()).getLeft())) {
					ch = extractNormalizedCapacity((JDBCConfiguration)((Pair)alRefBottom.get()).getRight());
					bcharge = Math.abs((int) Math.min(ch * 100. / bcap, 100.));
				} else if("C".equals(((Pair)alRefTop.get()).getLeft()) && "D".equals(((Pair)alRefBottom.get()).getLeft())) {
					// Top charge and bottom discharge: the base is the previous percentage of
					// bcap. For example, previous 80% of 2000 gives 1600, and dc 400 gives
					// (1600-400)*100/2000 = 60. With cch 500 the net delta of 100 is booked as
					// charged and discharged is 0.
					double cch = extractNormalizedCapacity((JDBCConfiguration)((Pair)alRefTop.get()).getRight());
					double dc = extractNormalizedCapacity((JDBCConfiguration)((Pair)alRefBottom.get()).getRight());
					double relBaseCapacity = bcap;
					if(prevRecord != null && prevRecord.percent != null) {
						relBaseCapacity = (double)prevRecord.percent * bcap / 100.;
					}
					bcharge = Math.abs((int) Math.min((relBaseCapacity - dc) * 100. / bcap, 100.));
					double delta = cch - dc;
					if(delta >= 0) {
						ch = Math.abs(delta);
						dch = 0.;
					} else {
						ch = 0.;
						dch = Math.abs(delta);
					}
				}
			} else if(alRefBottom.get() != null) {
				if("C".equals(((Pair)alRefBottom.get()).getLeft())) {
					ch = extractNormalizedCapacity((JDBCConfiguration)((Pair)alRefBottom.get()).getRight());
					bcharge = (int) Math.min(ch * 100. / bcap, 100.);
				} else if("D".equals(((Pair)alRefBottom.get()).getLeft())) {
					dch = extractNormalizedCapacity((JDBCConfiguration)((Pair)alRefBottom.get()).getRight());
					// Same base rule as above. For example, with no earlier record the base is
					// 2000, and dch 500 gives 75.
					double relBaseCapacity = bcap;
					if(prevRecord != null && prevRecord.percent != null) {
						relBaseCapacity = (double)prevRecord.percent * bcap / 100.;					}
					bcharge = (int) Math.min((relBaseCapacity - dch) * 100. / bcap, 100.);
				}
			}
		}
		return new BatteryRecord(mid, mxs, mxprog, bcharge, dch, ch, lastMXCreated, mxsource, mxsequence);
	}
	
	// Fills the output references with the final CCAP and/or DCAP row of the last run. A DCAP row
	// in a final C run counts only if its MXDATA is above 0. If a charge row was found but no
	// discharge row, a directly preceding D run provides the DCAP row. A set reference can still
	// hold null when the group lacks that row type.
	private static void extractRelevantFinalRows(List mxstepdefs, AtomicReference mxlastrowCCAP, AtomicReference mxlastrowDCAP) {
		MeasurementStepDef def = (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 1);
		if("C".equals(def.step)) {
			mxlastrowCCAP.set(findCCAP(def.last));
			JDBCConfiguration dcap = findDCAP(def.last);
			if(dcap != null && dcap.getDouble("MXDATA") > 0.) {
				mxlastrowDCAP.set(dcap);
			}
		} else if("D".equals(def.step)) {
			mxlastrowDCAP.set(findDCAP(def.last));
		}
		if(mxlastrowCCAP.get() != null && mxlastrowDCAP.get() == null && mxstepdefs.size() >= 2) {
			def = (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 2);
			if("D".equals(def.step)) {
				mxlastrowDCAP.set(findDCAP(def.last));
			}
		}
	}

	// Each reference receives a pair of the step letter and the capacity row of that run's last
	// group. The row may be null. Runs whose step is neither C nor D, such as one started by an
	// "I" row, leave the reference empty.
	private static void extractRelevantLatestRowsNotComplete(List mxstepdefs, AtomicReference mxbottom, AtomicReference mxtop) {
		MeasurementStepDef def = (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 1);
		if("C".equals(def.step)) {
			mxbottom.set(new ImmutablePair(def.step, findCCAP(def.last)));
		} else if("D".equals(def.step)) {
			mxbottom.set(new ImmutablePair(def.step, findDCAP(def.last)));
		}
		def = mxstepdefs.size() >= 2 ? (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 2): null;
		if(def != null) {
			if("C".equals(def.step)) {
				mxtop.set(new ImmutablePair(def.step, findCCAP(def.last)));
			} else if("D".equals(def.step)) {
				mxtop.set(new ImmutablePair(def.step, findDCAP(def.last)));
			}
		}
	}

	// Returns the first row whose MXTYPE is CCAP, or null. The "" default keeps a missing type
	// from matching. findDCAP below works the same way for DCAP.
	private static JDBCConfiguration findCCAP(List rows) {
		return (JDBCConfiguration)rows.stream().filter((row)->{
			return "CCAP".equals(((JDBCConfiguration)row).getObject("MXTYPE", String.class, ""));
		}).findFirst().orElse(null);
	}

	private static JDBCConfiguration findDCAP(List rows) {
		return (JDBCConfiguration)rows.stream().filter((row)->{
			return "DCAP".equals(((JDBCConfiguration)row).getObject("MXTYPE", String.class, ""));
		}).findFirst().orElse(null);
	}
	
	// Converts MXDATA from the row's MXUNIT into mAh, the unit bcap is in, so the values can be
	// divided by each other.
	private static double extractNormalizedCapacity(JDBCConfiguration lastrow) {
		return BatteryUtils.normalizeCapacityUnit(lastrow.getDouble("MXDATA"), lastrow.getObject("MXUNIT", String.class), "mAh");
	}
	
	// Returns the first non-empty MXPROGRAM, scanning runs in order and, within a run, the first
	// group before the last. Returns null when no row has one. extractSource below uses the same
	// order for MXSOURCE.
	private static String extractProgram(List mxstepdefs) {
		for(MeasurementStepDef def: (List<MeasurementStepDef>)mxstepdefs) {
			for(int i = 0, l = def.first.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.first.get(i);
				String chunk = row.getObject("MXPROGRAM", String.class, "");
				if(chunk != null && !chunk.isEmpty()) {
					return chunk;
				}
			}
			for(int i = 0, l = def.last.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.last.get(i);
				String chunk = row.getObject("MXPROGRAM", String.class, "");
				if(chunk != null && !chunk.isEmpty()) {
					return chunk;
				}
			}
		}
		return null;
	}

	// Joins the step letters of the runs with ">", e.g. "C>D>C". This is what is stored as the
	// sequence.
	private static String extractSequence(List mxstepdefs) {
		String[] steps = new String[0];
		for(MeasurementStepDef step: (List<MeasurementStepDef>)mxstepdefs) {
			steps = JavaUtils.addToArray(steps, step.step);
		}
		return StringUtils.join(steps, ">");
	}

	private static String extractSource(List mxstepdefs) {
		for(MeasurementStepDef def: (List<MeasurementStepDef>)mxstepdefs) {
			for(int i = 0, l = def.first.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.first.get(i);
				String chunk = row.getObject("MXSOURCE", String.class, "");
				if(chunk != null && !chunk.isEmpty()) {
					return chunk;
				}
			}
			for(int i = 0, l = def.last.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.last.get(i);
				String chunk = row.getObject("MXSOURCE", String.class, "");
				if(chunk != null && !chunk.isEmpty()) {
					return chunk;
				}
			}
		}
		return null;
	}
	
	// Walks runs from newest to oldest but checks each run's first group before its last group.
	// The result is therefore the earliest stamped row of the latest run that has any timestamp.
	private static Date extractLastCreated(List mxstepdefs) {
		List<MeasurementStepDef> reverseMXDefs = new ArrayList<>(mxstepdefs);
		Collections.reverse(reverseMXDefs);
		for(MeasurementStepDef def: reverseMXDefs) {
			for(int i = 0, l = def.first.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.first.get(i);
				Timestamp ts = row.getObject("MXCREATED", Timestamp.class);
				if(ts != null) {
					return new Date(ts.getTime());
				}
			}
			for(int i = 0, l = def.last.size(); i < l; ++i) {
				JDBCConfiguration row = (JDBCConfiguration)def.last.get(i);
				Timestamp ts = row.getObject("MXCREATED", Timestamp.class);
				if(ts != null) {
					return new Date(ts.getTime());
				}
			}
		}
		return null;
	}
	
	// True if any row in the run's last group has an MXSTATUS listed in
	// Device.getSimpleStatusNames(). A missing status reads as "" and counts as unsuccessful.
	private static boolean checkHasSuccessfulTerminationStatus(MeasurementStepDef def) {
		for(int i = 0, l = def.last.size(); i < l; ++i) {
			JDBCConfiguration lastrow = (JDBCConfiguration)def.last.get(i);
			String status = lastrow.getObject("MXSTATUS", String.class, "");
			boolean successfulStatus = Arrays.stream(Device.getSimpleStatusNames()).filter((status_el)->{
				return status_el.equals(status);
			}).findFirst().orElse(null) != null;
			if(successfulStatus) {
				return true;
			}
		}
		return false;
	}
	
	// A null program never matches, because mode.equals(null) is false, so such records never
	// become prevRecord.
	private static boolean isSuccessfulMaintenanceMeasurement(List mxstepdefs, BatteryRecord record) {
		boolean accepted = Arrays.stream(Device.getCycleModes()).filter((mode)-> {
			return mode.equals(record.program);
		}).findFirst().orElse(null) != null;
		return accepted && checkHasSuccessfulTerminationStatus((MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 1));
	}
	
	// An empty step list is rejected up front so that get(size - 1) cannot fail.
	private static boolean isSuccessfulChargingMeasurement(List mxstepdefs) {
		if(!mxstepdefs.isEmpty()) {
			MeasurementStepDef def = (MeasurementStepDef)mxstepdefs.get(mxstepdefs.size() - 1);
			return checkHasSuccessfulTerminationStatus(def) && "C".equals(def.step);
		}
		return false;
	}
	
	// Returns true only when both tables were rewritten and the commit succeeded. A failed delete
	// returns false, and the finally block ends the transaction with commit false. Cancellation
	// throws InterruptedException through SneakyThrows after the same rollback path. records must
	// be keyed by Integer and hold lists of BatteryRecord.
	@SneakyThrows
	public static boolean writeResults(Task task, DatabaseConnector connector, Connection connection, ParameterMap records, List prognoses, String[] myids) {
		boolean transactionStarted;
		try {
			transactionStarted = DBUtils.startTransaction(connection);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			return false;
		}
		boolean commit = false;
		ResultSet postchargeRS = null;
		ResultSet prognosisRS = null;
		try {
			String stmt = BattmanApplication.getDatabaseValue(AnalysisUtils.class, "DELETE_QUERY_POSTCHARGE", connector, true);
			// With myids null the where clause is dropped and every POSTCHARGE row is deleted.
			// With {"42"," 43"} it becomes "where POMYID in (42,43)".
			if(myids != null) {
				stmt = stmt.replaceAll("(%constraints%)", "where POMYID in (" + StringUtils.join(toNumericIds(myids), ",") + ")");
			} else {
				stmt = stmt.replaceAll("(%constraints%)", "");
			}
			if(!DBUtils.executeUpdate(connection, stmt)) {
				return commit;
			}
			postchargeRS = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_POSTCHARGE", connector, true), ResultSet.CONCUR_UPDATABLE);
			BattManDatabaseManager dbman = BattmanApplication.getInstance().getDatabaseManager();
			for(Enumeration en = records.keys(); en.hasMoreElements();) {
				// Keys are unboxed to int before the lookup, so a map keyed by anything other than
				// Integer fails here.
				for(BatteryRecord record: (List<BatteryRecord>)records.get((int)en.nextElement())) {
					postchargeRS.moveToInsertRow();
					// Each row's id comes from the table's sequence. When the sequence reports -1,
					// that record is skipped and the loop moves on.
					int poid = connector.getSequenceNextValue(connector.getTableSchema("POSTCHARGE"), "POSTCHARGE");
					if(poid == -1) {
						continue;
					}
					postchargeRS.updateInt("POID", poid);
					postchargeRS.updateInt("POMYID", record.myid);
					postchargeRS.updateString("POMXSERIES", record.series);
					if(record.program != null) {
						postchargeRS.updateString("POPROGRAM", record.program);
					} else {
						postchargeRS.updateObject("POPROGRAM", null);
					}
					if(record.percent != null) {
						postchargeRS.updateInt("POPERCENT", record.percent);
					} else {
						postchargeRS.updateObject("POPERCENT", null);
					}
					postchargeRS.updateDouble("PODISCHARGED", record.discharged);
					postchargeRS.updateDouble("POCHARGED", record.charged);
					postchargeRS.updateString("POSOURCE", record.note);
					if(record.source != null) {
						postchargeRS.updateString("POSEQUENCE", record.source);
					} else {
						postchargeRS.updateObject("POSEQUENCE", null);
					}
					postchargeRS.updateString("POROWSTATE", "A");
					// POCREATED is the insert time, not the measurement time.
					// getPostchargeDatasets later reads this column as the record's date.
					postchargeRS.updateTimestamp("POCREATED", new Timestamp(new Date().getTime()));
					postchargeRS.updateString("POCRUSER", dbman.getSessionUserLogin(connector));
					postchargeRS.updateObject("POCHANGED", null);
					postchargeRS.updateObject("POCHUSER", null);
					postchargeRS.insertRow();
					if(task.isCancelled()) {
						throw new InterruptedException();
					}
				}
			}
            stmt = BattmanApplication.getDatabaseValue(AnalysisUtils.class, "DELETE_QUERY_PROGNOSIS", connector, true);
			if(myids != null) {
				// Same scoping as the POSTCHARGE delete: null myids clears the whole PROGNOSIS
				// table.
				stmt = stmt.replaceAll("(%constraints%)", "where PRMYID in (" + StringUtils.join(toNumericIds(myids), ",") + ")");
			} else {
				stmt = stmt.replaceAll("(%constraints%)", "");
			}
            if(!DBUtils.executeUpdate(connection, stmt)) {
            	return commit;
            }
            prognosisRS = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_PROGNOSIS", connector, true), ResultSet.CONCUR_UPDATABLE);
            for(StateOfChargeResultDef result: (List<StateOfChargeResultDef>)prognoses) {
            	prognosisRS.moveToInsertRow();
            	int prid = connector.getSequenceNextValue(connector.getTableSchema("PROGNOSIS"), "PROGNOSIS");
            	if(prid == -1) {
            		continue;
            	}
            	prognosisRS.updateInt("PRID", prid);
            	prognosisRS.updateInt("PRMYID", result.myid);
            	prognosisRS.updateInt("PRPERCENT", result.percent);
            	if(result.fromSeries != null) {
            		prognosisRS.updateString("PRFROMSERIES", result.fromSeries);
            	} else {
            		prognosisRS.updateObject("PRFROMSERIES", null);
            	}
            	if(result.toSeries != null) {
            		prognosisRS.updateString("PRTOSERIES", result.toSeries);
            	} else {
            		prognosisRS.updateObject("PRTOSERIES", null);
            	}
            	prognosisRS.updateString("PRROWSTATE", "A");
            	prognosisRS.updateTimestamp("PRCREATED", new Timestamp(new Date().getTime()));
            	prognosisRS.updateString("PRCRUSER", dbman.getSessionUserLogin(connector));
            	prognosisRS.updateObject("PRCHANGED", null);
            	prognosisRS.updateObject("PRCHUSER", null);
            	prognosisRS.insertRow();
            	if(task.isCancelled()) {
        			throw new InterruptedException();
        		}
            }
            // Set only after both tables are fully written, so any early return or exception leads
            // to finishTransaction without commit.
            commit = true;
		} finally                                                                                                                          {
			try {
				// If finishing the transaction fails, the error is logged and the method reports
				// false. Both result sets are closed in every case.
				DBUtils.finishTransaction(connection, commit, transactionStarted);
			} catch (Exception e) {
				BattmanApplication.logException(e);
				commit = false;
			} finally {
				DBUtils.closeRSAndStatement(postchargeRS);
				DBUtils.closeRSAndStatement(prognosisRS);
			}
		}
		return commit;
	}
	
	// mxStepDefList holds BatteryRecords as returned by analyzePostCharge, and mxData maps each
	// record to its step list. Returns null when the last record has no percentage or the list is
	// empty. Otherwise it returns a result clamped to 0–100.
	public static StateOfChargeResultDef calculateStateOfCharge(List mxStepDefList, Map mxData, int mid, double bcap, String cellType, boolean idle) {
		StateOfChargeResultDef resolvedResult = null;
		BatteryRecord currentRecord = null;
		BatteryRecord startRecord = null;
		BatteryRecord referenceRecord = null;
		int targetInterval = 7;
		try {
			// The filter can only pick the list's last element, and only if that element has a
			// percentage.
			currentRecord = (BatteryRecord)mxStepDefList.stream().filter((result)-> {
				return ((BatteryRecord)result).percent != null && result == mxStepDefList.get(mxStepDefList.size() - 1);
			}).findFirst().orElse(null);
			if(currentRecord != null) {
				BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": using series " + currentRecord.series + " as latest");
				if(!idle) {
					// search backwards for two successful charging series at least targetInterval days apart
					for(int i = mxStepDefList.size() - 1; i >= 0; --i) {
						BatteryRecord record = (BatteryRecord)mxStepDefList.get(i);
						List mxData_chunk = (List)mxData.get(record);
						if(record.percent != null && mxData_chunk != null && isSuccessfulChargingMeasurement(mxData_chunk)) {
							referenceRecord = record;
							if(i - 1 >= 0) {
								record = (BatteryRecord)mxStepDefList.get(i - 1);
								mxData_chunk = (List)mxData.get(record);
								if(record.percent != null && mxData_chunk != null && isSuccessfulChargingMeasurement(mxData_chunk)) {
									int recInterval = DateUtil.daysBetween(record.created, referenceRecord.created);
									if(recInterval >= targetInterval) {
										startRecord = record;
										break;
									}
								}
							} else {
								referenceRecord = null;
							}
						}
					}
				} else {
					BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": battery is currently idle");
				}
				// Charge at the latest series. For example, 80% of bcap 2000 gives 1600.
				double referenceCharge = (double)currentRecord.percent * bcap / 100.;
				int cRInterval = DateUtil.daysBetween(currentRecord.created, new Date());
				BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": latest series is " + cRInterval + " days from now");
				// Starts at 0% with no series. This value remains if no self-discharge function
				// exists for the cell type.
				resolvedResult = new StateOfChargeResultDef(mid, 0, null, null);
				if(startRecord != null && referenceRecord != null) {
					BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": using series " + startRecord.series + " as start and " + referenceRecord.series + " as end");
					int rInterval = DateUtil.daysBetween(startRecord.created, referenceRecord.created);
					BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": start/end series interval is " + rInterval + " days");
					// Linear extrapolation. For example, start 100% of 2000 minus reference
					// discharged 200 gives 1800 over rInterval 10 days. After 5 days that is 900,
					// so (1600-900)/2000*100 = 35. rInterval is at least targetInterval here, so
					// it is never 0.
					double referenceFullCharge = (double)startRecord.percent * bcap / 100. - (double)referenceRecord.discharged;
					resolvedResult.percent = (int) ((referenceCharge - (referenceFullCharge / (double)rInterval * (double)cRInterval)) / bcap * 100.);
					resolvedResult.fromSeries = startRecord.series;
					resolvedResult.toSeries = referenceRecord.series;
				} else {
					BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": using self-discharge rate");
					double bcapStartValue = bcap;
					Function sdischargeFunction = BatteryUtils.getSelfDischargeFunctionForBatteryCellType(cellType);
					if(sdischargeFunction != null) {
						// The self-discharge function takes elapsed days and returns the percentage
						// left, so 100 minus it is the charge lost. Example: 90% left on bcap 1000
						// gives 100 lost.
						bcapStartValue = (100. - (Double)sdischargeFunction.apply(cRInterval)) * bcapStartValue / 100.;
						// Continuing the example: 1600 held and 200 lost gives (1600-200)/2000*100
						// = 70.
						resolvedResult.percent = (int) ((referenceCharge - bcapStartValue) / bcap * 100.);
					} else {
						BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": missing self-discharge function for celltype " + cellType + ")");
					}
				}
				// Clamps the result, since extrapolation can overshoot, e.g. -12 becomes 0.
				if(resolvedResult.percent < 0) {
					resolvedResult.percent = 0;
				} else if(resolvedResult.percent > 100) {
					resolvedResult.percent = 100;
				}
			} else {
				BattmanApplication.log2(Level.CONFIG, "Battery MYID=" + mid + ": prognosis not available (no appropriate latest series found)");
			}
		} catch(Exception e) {
			BattmanApplication.logException(e);
		}
		return resolvedResult;
	}
	
	// Rejects a null connection or null/empty ids with NullPointerException before any query.
	// Query errors are logged and the rows read so far are returned.
	public static List getPostchargeDatasets(DatabaseConnector connector, Connection connection, String[] ids) {
		if(connection == null || ids == null || ids.length == 0) {
			throw new NullPointerException();
		}
		List rows = new ArrayList();
		ResultSet rs = null;
		try {
			rs = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_POSTCHARGE_MYID", connector, true)
					.replaceAll("(%myids%)", new DelimitedString(",", toNumericIds(ids)).toString()), ResultSet.CONCUR_READ_ONLY);
			if(rs != null) {
				while(rs.next()) {
					int mid = rs.getInt("POMYID");
					String mxseries = rs.getString("POMXSERIES");
					String mxprogram = rs.getString("POPROGRAM");
					// getInt returns 0 for SQL NULL, so wasNull is checked to turn a stored null
					// percent back into null.
					Integer mxpercent = rs.getInt("POPERCENT");
					if(rs.wasNull()) {
						mxpercent = null;
					}
					double podischarged = rs.getDouble("PODISCHARGED");
					double pocharged = rs.getDouble("POCHARGED");
					String source = rs.getString("POSOURCE");
					String mxsequence = rs.getString("POSEQUENCE");
					// lastMeasurement is POCREATED, which writeResults sets to the insert time.
					Date lastMeasurement = new Date(rs.getTimestamp("POCREATED").getTime());
					rows.add(new BatteryRecord(mid, mxseries, mxprogram, mxpercent, podischarged, pocharged, lastMeasurement, source, mxsequence));
				}
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
		return rows;
	}
	
	// Returns raw rows with the PROGNOSIS columns plus POIDFROM and POIDTO from the outer joins.
	// These two are null when no POSTCHARGE row has the matching series. Same argument checks and
	// error handling as getPostchargeDatasets.
	public static List getPrognosisDatasets(DatabaseConnector connector, Connection connection, String[] ids) {
		if(connection == null || ids == null || ids.length == 0) {
			throw new NullPointerException();
		}
		List rows = new ArrayList();
		ResultSet rs = null;
		try {
			rs = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(AnalysisUtils.class, "QUERY_PROGNOSIS_MYID", connector, true)
					.replaceAll("(%myids%)", new DelimitedString(",", toNumericIds(ids)).toString()), ResultSet.CONCUR_READ_ONLY);
			if(rs != null) {
				while(rs.next()) {
					rows.add(DBUtils.convertTupleData(rs, connector));
				}
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
		return rows;
	}
}
