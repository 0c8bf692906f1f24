package com.lf.battman.docking.db;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

/**
 * Measurements as the user works with them: a manual measurement in its form (new, edit, view, copy), search by
 * name and id, filter by source, row states and delete; two device series: their charts, report and per-row
 * states in the series form, and assembling them into one series.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MeasurementTabTest {

	/**
	 * Creation time and user, appended to the inserts' value lists.
	 */
	private static final String BY = "current_timestamp, 'test'";
	private static TablePanel table;
	private static String battery;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYCAPACITY, MYCAPAUNIT, MYCREATED, MYCRUSER) values (next value for BATTMANDATA.SEQ_MYBATTERY, 'Cell M', 2000, 'mAh', " + BY + ")");
		// The subquery needs exactly one battery in the table.
		update("insert into BATTMANDATA.LIFECYCLE (LIID, LIMYID, LIPHASE, LIBEGIN, LICREATED, LICRUSER) values (next value for BATTMANDATA.SEQ_LIFECYCLE, (select MYID from BATTMANDATA.MYBATTERY), 'DEPLOYED', current_date, " + BY + ")");
		update("insert into BATTMANDATA.DEVICE (DVID, DVNAME, DVTYPE, DVCREATED, DVCRUSER) values (next value for BATTMANDATA.SEQ_DEVICE, 'Charger', 'Test', " + BY + ")");
		battery = query("select MYID from BATTMANDATA.MYBATTERY");
		onEdt(() -> {
			// The Measurements tab is selected before its table panel is fetched.
			TestApp.session().setSelectedTab(TestApp.session().getTabId(MeasurementTab.class));
			return null;
		});
		table = TestApp.tablePanel(MeasurementTab.class);
	}

	@AfterAll
	static void stop() throws Exception {
		try {
			// The app is stopped in the finally block even when an exception was logged.
			assertNoExceptionLogged();
		} finally {
			TestApp.stop();
		}
	}

	@Test
	@Order(1)
	void manualMeasurements() throws Exception {
		FormDialog form = openForm(table, "Add");
		choose(form, "comboBox_MXMYID", battery);
		setText(form, "fieldCharge", "1900");
		setText(form, "fieldVoltage", "1.35");
		assertTrue(save(form));
		// One row per value entered; 1900 of the battery's 2000 mAh is the 95 % awaited below.
		assertEquals("CCAP|1900.0|mAh|MAN|C,VOLTAGE|1.35|V|MAN|C", query("select MXTYPE, MXDATA, MXUNIT, MXSOURCE, MXSTEP from BATTMANDATA.MXDATA"
				+ " where MXMYID = " + battery + " order by MXID"));
		// the analysis after the save completes: the charge step gives the state of charge
		waitFor(() -> query("select POPERCENT from BATTMANDATA.POSTCHARGE").equals("95"));

		waitForRows(table, 1);
		// no device: an empty device cell
		assertEquals("", onEdt(() -> table.getValueAt(0, "DVNAME")));
		clickRow(table, 0);
		// a logged discharge step stays as it is when the measurement is edited
		update("update BATTMANDATA.MXDATA set MXSTEP = 'D'");
		// The change log is switched on only here, so it holds just the edit's rows.
		enableChangeLog();
		FormDialog edit = openForm(table, "Edit");
		setText(edit, "fieldCharge", "1950");
		setText(edit, "fieldDischarge", "500");
		assertTrue(save(edit));
		assertEquals("CCAP|1950.0|D,DCAP|500.0|D,VOLTAGE|1.35|D", query("select MXTYPE, MXDATA, MXSTEP from BATTMANDATA.MXDATA order by MXTYPE"));
		// the rows saved again, two under their old ids, are logged under their ids
		assertEquals("3|3", query("select count(*), count(MXID) from BATTMANSYS.SYSCHANGELOG left join BATTMANDATA.MXDATA"
				+ " on MXID = CHROWID where CHENTITY = 'MXDATA' and CHACTION = 'I'"));
		waitFor(() -> query("select POPERCENT from BATTMANDATA.POSTCHARGE").equals("75"));
		waitForRows(table, 1);
		clickRow(table, 0);
		view(table);
		// A copy saved unchanged becomes a second series.
		assertTrue(save(openForm(table, "Copy")));
		assertEquals("2", query("select count(distinct MXSERIES) from BATTMANDATA.MXDATA"));

		// search: the battery's name, a series' id (the id of its last row); filter: the source
		waitForRows(table, 2);
		// Lower case still finds "Cell M"; both series belong to it.
		search(table, "cell m");
		waitForRows(table, 2);
		// The copy's last row has the highest id, so searching it finds one series.
		String last = query("select max(MXID) from BATTMANDATA.MXDATA");
		search(table, last);
		waitForRows(table, 1);
		assertEquals(last, onEdt(() -> String.valueOf(table.getValueAt(0, "MXID"))));
		search(table, "");
		MeasurementTab tab = onEdt(() -> (MeasurementTab) TestApp.session().findTab(MeasurementTab.class));
		onEdt(() -> {
			// All rows are manual, so the DEV source leaves none.
			tab.filterSource.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(tab.filterSource.getComboBoxPanel().getComboBox(), "DEV"));
			tab.filterview.getOptionsPanel().getApplyButton().doClick();
			return null;
		});
		waitForRows(table, 0);
		click(onEdt(() -> tab.filterview.getOptionsPanel().getResetButton()));
		waitForRows(table, 2);

		// the copy to the trash, then deleted there
		clickRow(table, 0);
		click(action(table, "Trash"));
		waitForRows(table, 1);
		onEdt(() -> {
			((JCheckBox) table.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
		waitForRows(table, 2);
		clickRow(table, 0);
		click(action(table, "Delete"));
		click(button(TestApp.waitForDialog(ChoiceDialog.class), "BUTTON_DELETE"));
		waitFor(() -> query("select count(distinct MXSERIES) from BATTMANDATA.MXDATA").equals("1"));
		onEdt(() -> {
			((JCheckBox) table.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
	}

	@Test
	@Order(2)
	void deviceSeriesChartsRowStatesAndAssembly() throws Exception {
		// ids with thousands separators in the lists
		int id = 1000;
		// Ids 1000 to 1002 go to dev-1 and 1003 to 1005 to dev-2; the rows lie a minute apart, at
		// 1.2, 1.3 and 1.4 V.
		for (String series : new String[] { "dev-1", "dev-2" })
			for (int i = 0; i < 3; i++)
				update("insert into BATTMANDATA.MXDATA (MXID, MXSERIES, MXMYID, MXDVID, MXDVTYPE, MXDVBAY, MXSOURCE, MXTYPE, MXDATA, MXUNIT,"
						+ " MXPROGRAM, MXSTEP, MXSTATUS, MXVALUE1, MXCREATED, MXCRUSER) values (" + id++ + ", '" + series + "', "
						+ battery + ", (select DVID from BATTMANDATA.DEVICE), 'Test', '1', 'DEV', 'VOLTAGE', " + (1.2 + i / 10.0) + ", 'V',"
						+ " 'CHARGE', 'C', 'RUNNING', '00:0" + i + ":00', {fn TIMESTAMPADD(SQL_TSI_MINUTE, " + i + ", current_timestamp)}, 'test')");
		click(action(table, "Refresh"));
		// The manual series and the two device series.
		waitForRows(table, 3);

		// Display Charts: the series form opens on the chart of its voltages
		clickRow(table, 0);
		click(action(table, "Charts"));
		FormDialog charts = opened(waitFor(() -> showing(FormDialog.class, d -> true)), true);
		// Index 2 is the chart tab.
		assertEquals(2, onEdt(() -> find(charts, JTabbedPane.class).getSelectedIndex()));
		waitFor(() -> onEdt(() -> find(charts, JToggleButton.class, b -> b.isSelected() && "toggleButton_VOLTAGE".equals(b.getActionCommand())) != null));
		click(button(charts, "Close"));

		// Edit: the series' rows in the form, the report printed, a row to the trash
		clickRow(table, 0);
		FormDialog edit = openForm(table, "Edit");
		TablePanel rows = find(edit, TablePanel.class);
		onEdt(() -> {
			// Index 1 holds the series' rows.
			find(edit, JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		waitForRows(rows, 3);
		click(action(rows, "Print"));
		closePreview("Measurement Series dev-2");
		// Row 2 is dev-2's first row, id 1003.
		clickRow(rows, 2);
		click(action(rows, "Trash"));
		waitFor(() -> query("select MXID from BATTMANDATA.MXDATA where MXROWSTATE = 'D'").equals("1003"));
		onEdt(() -> {
			((JCheckBox) rows.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
		waitForRows(rows, 3);
		clickRow(rows, 2);
		click(action(rows, "Delete"));
		click(button(waitFor(() -> showing(ChoiceDialog.class, d -> true)), "BUTTON_DELETE"));
		waitFor(() -> query("select count(*) from BATTMANDATA.MXDATA where MXSERIES = 'dev-2'").equals("2"));
		click(button(edit, "Close"));
		waitFor(() -> onEdt(() -> !edit.isShowing()));

		// Assemble Series: the two device series become the older one
		clickRow(table, 0);
		// Both device series, rows 0 and 1, are selected for Assemble.
		onEdt(() -> {
			table.getTable().addRowSelectionInterval(0, 1);
			return null;
		});
		waitFor(() -> onEdt(() -> action(table, "Assemble").isEnabled()));
		click(action(table, "Assemble"));
		CustomDialog chooser = waitFor(() -> showing(CustomDialog.class, d -> true));
		click(onEdt(chooser::getButtonOK));
		waitFor(() -> query("select count(distinct MXSERIES) from BATTMANDATA.MXDATA where MXSOURCE = 'DEV'").equals("1"));
		// dev-1 keeps its name; its three rows and dev-2's two are five.
		assertEquals("dev-1|5", query("select MXSERIES, count(*) from BATTMANDATA.MXDATA where MXSOURCE = 'DEV' group by MXSERIES"));
		waitForRows(table, 2);
		assertFalse(onEdt(() -> action(table, "Copy").isEnabled()), "device series are not copied");
	}
}
