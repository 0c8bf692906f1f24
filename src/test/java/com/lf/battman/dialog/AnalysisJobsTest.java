/*
 * Seeds one battery type, five batteries with lifecycle phases and seven measurement series
 * directly into the database, then drives three dialogs of the running program against that data.
 * Each test opens its dialog from a menu item or the battery tab's tool bar and clicks through it.
 * It then compares result rows, read back by query as sorted map text, with fixed expected
 * strings. waitFor, dialogOf and find poll and search Swing components on the event thread. The
 * series refer to batteries by id, so the tests rely on the sequence handing out ids 1 to 5 in the
 * order battery is called.
 */
package com.lf.battman.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.table.TablePanel;
import com.lf.commons.wizard.page.CheckBoxPage;

/**
 * The analysis jobs from the program's start, on measurements the test writes: Analyze States of Charge (Run, the
 * lifecycle phase choice, Reset), Calculate Waste Prevention (Run, the tool-bar counter) and the Charging History of
 * one battery (Update, table, prognosis). The expected numbers are the rules the jobs rest on: post-charge values of
 * complete, charge-only, discharge-only and unfinished series; the state of charge projected between two charges
 * (AA-1) or by self-discharge (NiMH AA-2/AA-3, idle LiIon in Ah); recharged batteries counted and weighed by size.
 */
class AnalysisJobsTest {

	/**
	 * Set once in start and shared by every test and helper.
	 */
	static DatabaseConnector connector;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		connector = TestApp.connector();
		Connection c = connector.getConnectionFromPool();
		try {
			// the type's id (7) is not the id of the battery that has it
			c.createStatement().executeUpdate("insert into BATTMANDATA.BATTERY (BAID,BANAME,BASIZE,BACELLTYPE,BARECHARGEABLE,BACAPACITY,BACAPAUNIT,BACREATED,BACRUSER)"
					+ " values (7,'Eneloop AA','AA','Eneloop','Y',1900,'mAh',current_timestamp,'test')");
			// AA-1 has only the type link; its own size, cell type, capacity and unit stay null.
			battery(c, "AA-1", 7, null, null, null, null, "DEPLOYED");
			battery(c, "AA-2", null, "AA", "NiMH", 2000., "mAh", "DEPLOYED");
			// The capacity is in Ah rather than mAh, and IDLE is the phase the first test later
			// leaves out.
			battery(c, "18650-1", null, "18650", "LiIon", 2.6, "Ah", "IDLE");
			// A NEW battery with no series: it gets no state of charge, but it does get a zero row
			// in the waste results.
			battery(c, "AAA-new", null, "AAA", "NiMH", 800., "mAh", "NEW");
			battery(c, "AA-3", null, "AA", "NiMH", 2000., "mAh", "DEPLOYED");
			// rows: step, discharged, charged, status
			series(c, 1, "s1", "CYC", 30, "D", 900., 0., "DIS", "D", 1800., 0., "DIS", "C", 1800., 900., "CHG", "C", 1800., 1850., "RDY");
			series(c, 1, "s2", "CYC", 15, "D", 1700., 0., "DIS", "C", 1700., 1750., "RDY");
			// A charge-only series, expected to give the single sequence C.
			series(c, 2, "s3", "CHG", 10, "C", 0., 1000., "CHG", "C", 0., 2100., "RDY");
			// This series ends in status TRI rather than RDY, yet it is still expected as a
			// complete D>C series.
			series(c, 3, "s4", "CYC", 60, "D", 2000., 0., "DIS", "C", 2000., 2500., "TRI");
			// A discharge-only series, expected to give 0 percent with sequence D.
			series(c, 5, "s5", "DCH", 20, "D", 1200., 0., "RDY");
			// A charge followed by a discharge that ends in DIS, expected to give C>D at 75
			// percent.
			series(c, 5, "s6", "CHG", 5, "C", 0., 1500., "CHG", "D", 500., 1500., "DIS");
			// a battery put on a slot whose program had ended: one idle row, nothing before it
			series(c, 5, "s0", "CHG", 40, "I", 0., 0., "RDY");
		} finally {
			DBUtils.releaseConnectionFromPool(connector, c);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	void analyzeStatesOfChargeRunChoosePhasesReset() throws Exception {
		TestApp.click(TestApp.menuItem("actionPrognosis"));
		CustomDialog dialog = dialogOf(PrognosisCustom.class);
		PrognosisCustom prognosis = (PrognosisCustom) dialog.getMainComponent();
		TestApp.click(TestApp.button(dialog, "Run Analysis"));
		// Four batteries have measurements; AAA-new has none, so it gets no row.
		waitFor(() -> prognosis.getTablePanel().getData().length == 4);
		// the battery type link of AA-1 opens its type
		LinkValue type = (LinkValue) TestApp.onEdt(() -> {
			// The loop only stops at AA-1's row, which the four-row table holds.
			for (int row = 0;; row++)
				if ("AA-1".equals(prognosis.getTablePanel().getValueAt(row, "MYNAME")))
					return prognosis.getTablePanel().getValueAt(row, "BANAME");
		});
		// invokeLater returns at once, so a form that blocks the event thread while it is shown
		// cannot stall the test thread.
		SwingUtilities.invokeLater(type::activate);
		FormDialog form = TestApp.waitForDialog(FormDialog.class);
		// The BANAME field showing the type's name proves the link opened type 7.
		waitFor(() -> find(form, JTextComponent.class, "textField_BANAME") instanceof JTextComponent name && name.getText().equals("Eneloop AA"));
		TestApp.click(TestApp.button(form, "Close"));
		waitFor(() -> !form.isShowing());
		// The rows are keyed and sorted by battery name, so the text does not depend on the order
		// the join returns them in.
		assertEquals("{18650-1=94, AA-1=84, AA-2=88, AA-3=69}", query("select MYNAME, PRPERCENT from %MYBATTERY% join %PROGNOSIS% on PRMYID=MYID"));
		// Any null column makes the concatenated text null, which is why s0 maps to null; int()
		// drops the fractions before char() and trim() turn the amounts into text.
		assertEquals("{s0=null, s1=97 D>C 1800 1850, s2=92 D>C 1700 1750, s3=100 C 0 2100, s4=96 D>C 2000 2500, s5=0 D 1200 0, s6=75 C>D 0 1000}",
				query("select POMXSERIES, trim(char(POPERCENT))||' '||POSEQUENCE||' '||trim(char(int(PODISCHARGED)))||' '||trim(char(int(POCHARGED))) from %POSTCHARGE%"));
		TablePanel batteries = TestApp.tablePanel(MyBatteryTab.class);
		// The battery tab refreshes by itself; its first row is expected to be 18650-1 with 94,
		// with CREATED_DAYS filled in.
		waitFor(() -> String.valueOf(batteries.getValueAt(0, "PRPERCENT")).equals("94") && batteries.getValueAt(0, "CREATED_DAYS") != null);

		// without the idle phase the idle battery gets no state of charge
		TestApp.click(prognosis.buttonLifecycles_I18N);
		// The IDLE check box is found by its component name inside the separate chooser dialog.
		CustomDialog chooser = dialogOf(CheckBoxPage.class);
		TestApp.onEdt(() -> {
			((JCheckBox) find(chooser, JCheckBox.class, "IDLE")).setSelected(false);
			return null;
		});
		TestApp.click(chooser.getButtonOK());
		waitFor(() -> !chooser.isShowing());
		TestApp.click(TestApp.button(dialog, "Run Analysis"));
		// With IDLE left out, only the three deployed batteries keep a row.
		waitFor(() -> prognosis.getTablePanel().getData().length == 3);
		assertEquals("{AA-1=84, AA-2=88, AA-3=69}", query("select MYNAME, PRPERCENT from %MYBATTERY% join %PROGNOSIS% on PRMYID=MYID"));

		// Reset asks for confirmation first, and after BUTTON_YES both result tables must be
		// empty.
		TestApp.click(TestApp.button(dialog, "Reset"));
		ChoiceDialog confirm = TestApp.waitForDialog(ChoiceDialog.class);
		TestApp.click(TestApp.button(confirm, "BUTTON_YES"));
		waitFor(() -> prognosis.getTablePanel().getData().length == 0);
		assertEquals("{}", query("select MYNAME, PRPERCENT from %MYBATTERY% join %PROGNOSIS% on PRMYID=MYID"));
		assertEquals("{}", query("select POMXSERIES, POPERCENT from %POSTCHARGE%"));
		TestApp.click(TestApp.button(dialog, "Close"));
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	void calculateWastePreventionAndToolBarCounter() throws Exception {
		TestApp.click(TestApp.menuItem("actionWaste"));
		CustomDialog dialog = dialogOf(WastePreventionCustom.class);
		WastePreventionCustom waste = (WastePreventionCustom) dialog.getMainComponent();
		TestApp.click(TestApp.button(dialog, "Run Analysis"));
		// There are five rows, one per battery, including AAA-new without any series.
		waitFor(() -> waste.getTablePanel().getData().length == 5);
		// The values are the recharged amount, battery count and weight; for example, AA-1's 3600
		// equals the final charged values of s1 and s2, 1850 + 1750.
		assertEquals("{18650-1=2500 1 49, AA-1=3600 2 48, AA-2=2100 2 48, AA-3=1000 1 24, AAA-new=0 0 0}",
				query("select MYNAME, trim(char(PVRECHARGED))||' '||trim(char(PVBATTCOUNT))||' '||trim(char(PVBATTWEIGHT)) from %MYBATTERY% join %PREVENTION% on PVMYID=MYID"));
		AbstractButton counter = TestApp.button(BattmanApplication.getInstance().getMainWindow(), "touchButtonWaste");
		// The counter shows the sum of the battery counts above, 1 + 2 + 2 + 1 + 0 = 6.
		waitFor(() -> counter.getText().equals("6"));
		assertTrue(counter.getToolTipText().contains("0.2 kg"), counter.getToolTipText());
		// Reset deletes the results, and the list shows none
		TestApp.click(TestApp.button(dialog, "Reset"));
		TestApp.click(TestApp.button(TestApp.waitForDialog(ChoiceDialog.class), "BUTTON_YES"));
		waitFor(() -> waste.getTablePanel().getData().length == 0);
		assertEquals("{}", query("select MYNAME, PVRECHARGED from %MYBATTERY% join %PREVENTION% on PVMYID=MYID"));
		TestApp.click(TestApp.button(dialog, "Close"));
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	void chargingHistoryOfOneBattery() throws Exception {
		TablePanel batteries = TestApp.tablePanel(MyBatteryTab.class);
		// All five batteries must be listed before a row is selected.
		waitFor(() -> batteries.getData().length == 5);
		// AA-1's row is picked by name because the test does not fix the tab's row order.
		TestApp.onEdt(() -> {
			for (int row = 0; row < batteries.getData().length; row++)
				if ("AA-1".equals(batteries.getValueAt(row, "MYNAME")))
					batteries.getTable().setRowSelectionInterval(row, row);
			return null;
		});
		TestApp.click(batteries.getToolBar().getButton("History"));
		CustomDialog dialog = dialogOf(ChargingHistoryCustom.class);
		ChargingHistoryCustom history = (ChargingHistoryCustom) dialog.getMainComponent();
		TestApp.click(TestApp.button(dialog, "Update"));
		// AA-1 has two series, s1 and s2, and its prognosis text must contain 84, the percentage
		// the analysis gives AA-1.
		waitFor(() -> history.getTablePanel().getData().length == 2 && String.valueOf(((JLabel) find(history, JLabel.class, "labelPrognosisText")).getText()).contains("84"));
		// a refresh hands its pool connections back
		waitFor(() -> !refreshing());
		// Two connections are borrowed and handed back so the pool holds returned connections
		// before the baseline is taken.
		Connection first = connector.getConnectionFromPool(), second = connector.getConnectionFromPool();
		connector.releaseConnectionToPool(first);
		connector.releaseConnectionToPool(second);
		int idle = idleConnections();
		TestApp.onEdt(() -> {
			history.refresh();
			return null;
		});
		waitFor(() -> !refreshing());
		// Fewer idle connections after the refresh than before would mean the refresh kept some of
		// them.
		assertTrue(TestApp.onEdt(() -> idleConnections() >= idle));
		TestApp.click(TestApp.button(dialog, "Close"));
		waitFor(() -> !dialog.isShowing());
	}

	static void battery(Connection c, String name, Integer baid, String size, String cell, Double capacity, String unit, String phase) throws Exception {
		PreparedStatement p = c.prepareStatement("insert into BATTMANDATA.MYBATTERY (MYID,MYBAID,MYNAME,MYSIZE,MYCELLTYPE,MYCAPACITY,MYCAPAUNIT,MYCREATED,MYCRUSER)"
				+ " values (next value for BATTMANDATA.SEQ_MYBATTERY,?,?,?,?,?,?,current_timestamp,'test')");
		p.setObject(1, baid);
		p.setString(2, name);
		p.setString(3, size);
		p.setString(4, cell);
		p.setObject(5, capacity);
		p.setString(6, unit);
		p.executeUpdate();
		// The lifecycle row finds its battery as the highest MYID, so it must follow that
		// battery's insert with no other battery insert in between.
		p = c.prepareStatement("insert into BATTMANDATA.LIFECYCLE (LIID,LIMYID,LIPHASE,LIBEGIN,LICREATED,LICRUSER) values (next value for BATTMANDATA.SEQ_LIFECYCLE,"
				+ "(select max(MYID) from BATTMANDATA.MYBATTERY),?,current_date,current_timestamp,'test')");
		p.setString(1, phase);
		p.executeUpdate();
	}

	/**
	 * A charger's series, days ago from 6:00 (the analysis counts calendar days): per row group (step, discharged,
	 * charged, status) a CCAP and a DCAP row, an hour apart.
	 */
	static void series(Connection c, int myid, String series, String program, int daysAgo, Object... rows) throws Exception {
		// Local 6:00 on the day daysAgo calendar days back; for example, daysAgo 30 puts the first
		// row at 6:00 thirty days ago.
		long start = Timestamp.valueOf(LocalDate.now().minusDays(daysAgo).atTime(6, 0)).getTime();
		PreparedStatement p = c.prepareStatement("insert into BATTMANDATA.MXDATA (MXID,MXSERIES,MXMYID,MXSOURCE,MXTYPE,MXDATA,MXUNIT,MXPROGRAM,MXSTEP,MXSTATUS,MXCREATED,MXCRUSER)"
				+ " values (next value for BATTMANDATA.SEQ_MXDATA,?,?,'DEV',?,?,'mAh',?,?,?,?,'test')");
		// Values come in groups of four. The amounts must be Double objects, because an int
		// literal would fail the cast below.
		for (int i = 0; i < rows.length; i += 4)
			for (String type : new String[] { "CCAP", "DCAP" }) {
				p.setString(1, series);
				p.setInt(2, myid);
				p.setString(3, type);
				// DCAP takes the discharged value at i+1 and CCAP the charged value at i+2; for
				// s2's second group (i=4), CCAP is 1750 and DCAP is 1700.
				p.setDouble(4, (Double) rows[i + (type.equals("DCAP") ? 1 : 2)]);
				p.setString(5, program);
				p.setString(6, (String) rows[i]);
				p.setString(7, (String) rows[i + 3]);
				// i / 4 is the group number, so group 2 (i=8) is stamped 8:00.
				p.setTimestamp(8, new Timestamp(start + i / 4 * 3600000L));
				p.executeUpdate();
			}
	}

	/**
	 * The refresher is matched by thread name, so this is also false before such a thread has
	 * started.
	 */
	static boolean refreshing() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("[battman] Charging History Refresher"));
	}

	/** The connections the pool keeps for its next users */
	static int idleConnections() throws Exception {
		// The private list of idle connections is read from DatabaseConnector by reflection.
		Field idle = DatabaseConnector.class.getDeclaredField("idleConnections");
		idle.setAccessible(true);
		return ((List<?>) idle.get(connector)).size();
	}

	/** The query's two columns as a sorted map text; %TABLE% names are the program's. */
	static String query(String sql) throws Exception {
		// The TreeMap sorts by the first column and keeps the last value for a repeated key.
		Map<String, String> result = new TreeMap<>();
		Connection c = connector.getConnectionFromPool();
		try (ResultSet rs = c.createStatement().executeQuery(connector.replaceParams(sql))) {
			while (rs.next())
				result.put(rs.getString(1), rs.getString(2));
		} finally {
			DBUtils.releaseConnectionFromPool(connector, c);
		}
		return result.toString();
	}

	/** The showing custom dialog whose main component is of the type. */
	static CustomDialog dialogOf(Class<?> type) throws Exception {
		// A one-element array is used because the lambda cannot assign a local; a match from an
		// earlier poll stays set, and within one poll the last showing match wins.
		CustomDialog[] found = new CustomDialog[1];
		waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof CustomDialog && type.isInstance(((CustomDialog) w).getMainComponent()))
					found[0] = (CustomDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Searches depth-first through all nested containers and returns the first component matching
	 * both type and name, or null if none does.
	 */
	static java.awt.Component find(java.awt.Container container, Class<?> type, String name) {
		for (java.awt.Component c : container.getComponents()) {
			if (type.isInstance(c) && name.equals(c.getName()))
				return c;
			if (c instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) c, type, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Checks the condition on the event thread every 100 ms until it is true, and throws after
	 * TestApp.TIMEOUT_SECONDS.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TestApp.TIMEOUT_SECONDS * 1000L;
		while (!TestApp.onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(100);
		}
	}
}
