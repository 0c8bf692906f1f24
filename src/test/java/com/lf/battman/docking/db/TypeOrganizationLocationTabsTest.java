/*
 * Drives the Organizations, Battery Types and Locations tabs of the running program in a fixed
 * order, and each test leaves data that the next one reads. The organizations test leaves Battery
 * Shop as the only organization, plus one Linked row each in BATTERY, MYBATTERY and DEVICE. The
 * battery types test links that MYBATTERY row to a type, and the locations test gives it a
 * lifecycle phase. So the @Order values must not be changed independently. Every tab goes through
 * the same private steps: show the tab, create a row through the form, then editViewCopy, filter,
 * searchAndPrint and, last, trashAndDelete.
 */
package com.lf.battman.docking.db;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.table.TablePanel;

/**
 * Organizations, Battery Types and Locations as the user works with them: a new dataset in the form (addresses
 * recognized from the clipboard), search, filter, edit, view, copy, print, the row states and the final delete,
 * which first unlinks the rows that point at the deleted ones.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TypeOrganizationLocationTabsTest {

	/**
	 * SQL fragment that fills the last two values of each direct insert, the created timestamp and
	 * the creating user ('test'). It is concatenated, so it must stay a valid pair of SQL
	 * expressions.
	 */
	private static final String BY = "current_timestamp, 'test'";

	@BeforeAll
	static void start() throws Exception {
		// The program must run before its connector can reset the sequences.
		TestApp.start();
		// ids the lists show with thousands separators
		for (String table : new String[] { "ORGANIZATION", "BATTERY", "LOCATION" })
			TestApp.connector().resetSequence("BATTMANDATA", table, 1000);
	}

	/**
	 * The finally block stops the program even when the logged-exception check fails. Because the
	 * check runs after all tests, an exception logged by any of them fails the class.
	 */
	@AfterAll
	static void stop() throws Exception {
		try {
			assertNoExceptionLogged();
		} finally {
			TestApp.stop();
		}
	}

	/**
	 * Runs first and leaves Battery Shop plus three Linked rows that the later tests depend on.
	 */
	@Test
	@Order(1)
	void organizations() throws Exception {
		TablePanel table = show(OrganizationTab.class);
		clipboard("Battery Shop\nMain Street 12a\nD-12345 Sampletown\nTel: +49 30 1234\nFax: +49 30 5678\n"
				+ "mail: info(at)shop.example\nwww.shop.example");
		FormDialog form = openForm(table, "Add");
		click(button(form, "buttonRecognize_I18N"));
		// The URL field is the one the test takes as a sign that recognition has filled the form,
		// so the country is chosen only after that.
		waitFor(() -> onEdt(() -> !((javax.swing.text.JTextComponent) find(form, "textField_OGURL")).getText().isEmpty()));
		choose(form, "comboBox_OGISO3166", "DE");
		assertTrue(save(form));
		assertEquals("Battery Shop|Main Street 12a|D-12345|Sampletown|+49 30 1234|+49 30 5678|info@shop.example|http://www.shop.example|DE",
				query("select OGNAME, OGSTREET, OGPOSTALCODE, OGTOWN, OGPHONE, OGFAX, OGEMAIL, OGURL, OGISO3166 from BATTMANDATA.ORGANIZATION"));

		// One row at first. The copy, named Battery Store, sorts after Battery Shop. Only the
		// edited original has a change user, so the expected result is "Battery
		// Shop|lfadmin,Battery Store|null".
		editViewCopy(table, 1, "textField_OGNAME", "Battery Store", "select OGNAME, OGCHUSER from BATTMANDATA.ORGANIZATION order by OGNAME",
				"Battery Shop|lfadmin,Battery Store|null");
		// without e-mail and Internet address: empty cells, no links
		clickRow(table, 1);
		FormDialog edit = openForm(table, "Edit");
		setText(edit, "textField_OGEMAIL", "");
		setText(edit, "textField_OGURL", "");
		assertTrue(save(edit));
		// Both the link text and the link target must be null for blanked cells. The wait also
		// checks the name, so that it sees the refreshed row rather than the old one.
		waitFor(() -> onEdt(() -> "Battery Store".equals(table.getValueAt(1, "OGNAME")) && "|null|null".equals(((LinkValue) table.getValueAt(1, "OGEMAIL")).getText()
				+ "|" + ((LinkValue) table.getValueAt(1, "OGEMAIL")).getUrl() + "|" + ((LinkValue) table.getValueAt(1, "OGURL")).getUrl())));
		// Both organizations have DE, because the copy took the country of the original, so the
		// filter keeps 2 rows.
		filter(OrganizationTab.class, t -> ((OrganizationTab) t).filterCountry, "DE", 2);
		searchAndPrint(table, "store", "Manufacturers [Embedded Database]", 2);

		// the deleted manufacturer and dealer are unlinked from battery types, batteries and devices
		String ogid = query("select OGID from BATTMANDATA.ORGANIZATION where OGNAME = 'Battery Store'");
		// This inserted row and the two below all point at Battery Store. They stay in the
		// database for the next two tests.
		update("insert into BATTMANDATA.BATTERY (BAID, BANAME, BAOGID, BACREATED, BACRUSER) values (next value for BATTMANDATA.SEQ_BATTERY, 'Linked', " + ogid + ", " + BY + ")");
		update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYOGID, MYDEALOGID, MYCREATED, MYCRUSER) values (next value for BATTMANDATA.SEQ_MYBATTERY, 'Linked', " + ogid + ", " + ogid + ", " + BY + ")");
		update("insert into BATTMANDATA.DEVICE (DVID, DVNAME, DVOGID, DVCREATED, DVCRUSER) values (next value for BATTMANDATA.SEQ_DEVICE, 'Linked', " + ogid + ", " + BY + ")");
		trashAndDelete(table, 1, 2, "select count(*) from BATTMANDATA.ORGANIZATION where OGID = " + ogid);
		// Each of the three tables holds exactly one row, so the cross join returns one row. Four
		// nulls prove that every reference to the deleted organization was cleared.
		assertEquals("null|null|null|null", query("select BAOGID, MYOGID, MYDEALOGID, DVOGID from BATTMANDATA.BATTERY,"
				+ " BATTMANDATA.MYBATTERY, BATTMANDATA.DEVICE"));
	}

	@Test
	@Order(2)
	void batteryTypes() throws Exception {
		TablePanel table = show(BatteryTab.class);
		// After the first test only Battery Shop is left, so this query returns a single OGID.
		String ogid = query("select OGID from BATTMANDATA.ORGANIZATION");
		FormDialog form = openForm(table, "Add");
		setText(form, "textField_BANAME", "AA 2000");
		choose(form, "comboBox_BAOGID", ogid);
		setText(form, "historyField_BASIZE", "AA");
		setText(form, "textFieldBAVOLTAGE", "1.2");
		assertTrue(save(form));
		assertEquals("AA 2000|" + ogid + "|AA|1.2", query("select BANAME, BAOGID, BASIZE, BAVOLTAGE from BATTMANDATA.BATTERY where BANAME = 'AA 2000'"));

		// There are 2 rows because the Linked battery from the first test is still there. The LIKE
		// 'AA%' clause keeps it out of the compared result.
		editViewCopy(table, 2, "textField_BANAME", "AAA 800", "select BANAME, BACHUSER from BATTMANDATA.BATTERY where BANAME like 'AA%' order by BANAME",
				"AA 2000|lfadmin,AAA 800|null");
		// The Linked battery lost its organization in the first test, so only AA 2000 and AAA 800
		// match this OGID.
		filter(BatteryTab.class, t -> ((BatteryTab) t).filterOrganization, ogid, 2);
		// After the search is cleared, the table shows all 3 battery types again.
		searchAndPrint(table, "800", "Battery Types [Embedded Database]", 3);

		// a battery of the deleted type keeps its data but loses the link
		String baid = query("select BAID from BATTMANDATA.BATTERY where BANAME = 'AAA 800'");
		// MYBATTERY holds only the Linked row from the first test, so this update links that
		// single battery to AAA 800.
		update("update BATTMANDATA.MYBATTERY set MYBAID = " + baid);
		trashAndDelete(table, 1, 3, "select count(*) from BATTMANDATA.BATTERY where BAID = " + baid);
		assertEquals("Linked|null", query("select MYNAME, MYBAID from BATTMANDATA.MYBATTERY"));
	}

	@Test
	@Order(3)
	void locations() throws Exception {
		// Relies on the MYBATTERY and DEVICE rows left by the earlier tests.
		TablePanel table = show(LocationTab.class);
		clipboard("Garage\nhttp://garage.example/map");
		FormDialog form = openForm(table, "Add");
		click(button(form, "buttonRecognize_I18N"));
		waitFor(() -> onEdt(() -> !((javax.swing.text.JTextComponent) find(form, "textField_LOURL")).getText().isEmpty()));
		choose(form, "comboBox_LOISO3166", "DE");
		assertTrue(save(form));
		// Only the name and the recognized URL are compared, not the chosen country.
		assertEquals("Garage|http://garage.example/map", query("select LONAME, LOURL from BATTMANDATA.LOCATION"));

		editViewCopy(table, 1, "textField_LONAME", "Shelf", "select LONAME, LOCHUSER from BATTMANDATA.LOCATION order by LONAME",
				"Garage|lfadmin,Shelf|null");
		filter(LocationTab.class, t -> ((LocationTab) t).filterCountry, "DE", 2);
		searchAndPrint(table, "shelf", "Locations [Embedded Database]", 2);

		// lifecycle phases and devices at the deleted location lose it
		String loid = query("select LOID from BATTMANDATA.LOCATION where LONAME = 'Shelf'");
		// The subselect works only because MYBATTERY holds exactly one row.
		update("insert into BATTMANDATA.LIFECYCLE (LIID, LIMYID, LILOID, LIPHASE, LIBEGIN, LICREATED, LICRUSER) values"
				+ " (next value for BATTMANDATA.SEQ_LIFECYCLE, (select MYID from BATTMANDATA.MYBATTERY), " + loid + ", 'IDLE', current_date, " + BY + ")");
		update("update BATTMANDATA.DEVICE set DVLOID = " + loid);
		trashAndDelete(table, 1, 2, "select count(*) from BATTMANDATA.LOCATION where LOID = " + loid);
		// LIFECYCLE and DEVICE each have one row here, so the join yields the single pair that is
		// checked.
		assertEquals("null|null", query("select LILOID, DVLOID from BATTMANDATA.LIFECYCLE, BATTMANDATA.DEVICE"));
		// the service configuration of a new database logs no changes
		assertEquals("0", query("select count(*) from BATTMANSYS.SYSCHANGELOG"));
	}

	// ---- the steps the three tabs share

	private static TablePanel show(Class<? extends BattManTablePanelSessionTab> type) throws Exception {
		// onEdt takes a value-returning callable, hence the return of null.
		onEdt(() -> {
			TestApp.session().setSelectedTab(TestApp.session().getTabId(type));
			return null;
		});
		return TestApp.tablePanel(type);
	}

	private static void clipboard(String text) {
		StringSelection selection = new StringSelection(text);
		// The same selection object serves as both the contents and the clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/** Edit the one row (its change stamp), view it, copy it under another name (refused with the same name). */
	private static void editViewCopy(TablePanel table, int rows, String nameField, String copyName, String sql, String expected) throws Exception {
		// Waiting first ensures the row exists before it is clicked.
		waitForRows(table, rows);
		clickRow(table, 0);
		// Saving without changes is still expected to set the change user, as the expected strings
		// show with "lfadmin" on the edited row only.
		assertTrue(save(openForm(table, "Edit")));
		view(table);
		FormDialog copy = openForm(table, "Copy");
		// The copy form opens with the original name, which is refused. Only after the rename does
		// the save succeed.
		assertFalse(save(copy), "a copy with the same name is refused");
		setText(copy, nameField, copyName);
		assertTrue(save(copy));
		assertEquals(expected, query(sql));
	}

	/**
	 * Picks the filter combo of a tab. This lets filter() serve the three tab classes, whose
	 * filter fields have different names (filterCountry, filterOrganization).
	 */
	private interface UnitOf {
		ComboBoxUnit of(BattManTablePanelSessionTab tab);
	}

	/** Refreshes the filter's choices, chooses the key, applies it, then resets the filter. */
	private static void filter(Class<? extends BattManTablePanelSessionTab> type, UnitOf unit, String key, int rows) throws Exception {
		BattManTablePanelSessionTab tab = onEdt(() -> (BattManTablePanelSessionTab) TestApp.session().findTab(type));
		CollapsibleOptionsView view = tab.filterview;
		onEdt(() -> {
			// Refresh runs before the lookup so that the combo holds keys created earlier in the
			// test, such as the new organization's id.
			button(view.getOptionsPanel(), "Refresh").doClick();
			ComboBoxUnit u = unit.of(tab);
			// Finds the entry by its key; the key is the country code or the OGID passed in.
			u.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(u.getComboBoxPanel().getComboBox(), key));
			view.getOptionsPanel().getApplyButton().doClick();
			return null;
		});
		// Waiting for the filter flag before counting rows keeps the count from being read off the
		// unfiltered table.
		waitFor(() -> onEdt(() -> tab.getTablePanel().isFilterActive()));
		waitForRows(tab.getTablePanel(), rows);
		// The reset button is fetched on the EDT, then clicked through TestApp.
		click(onEdt(() -> view.getOptionsPanel().getResetButton()));
		waitFor(() -> onEdt(() -> !tab.getTablePanel().isFilterActive()));
	}

	private static void searchAndPrint(TablePanel table, String text, String title, int rows) throws Exception {
		search(table, text);
		// The search text must match exactly one row.
		waitForRows(table, 1);
		click(action(table, "Print"));
		// The preview is found by its title, which is the tab name followed by the database name
		// in brackets.
		closePreview(title);
		search(table, "");
		waitForRows(table, rows);
	}

	/** Deactivates the row, moves it to the trash, shows the trash and deletes it there. */
	private static void trashAndDelete(TablePanel table, int row, int rows, String countSql) throws Exception {
		clickRow(table, row);
		click(action(table, "Inactive"));
		// Column 1 holds the row state, and "I" marks an inactive row.
		waitFor(() -> onEdt(() -> "I".equals(table.getValueAt(row, table.getColumns()[1].getName()))));
		// Selects the row again before the next action.
		clickRow(table, row);
		click(action(table, "Trash"));
		// A trashed row leaves the normal view, so the table holds one row fewer.
		waitForRows(table, rows - 1);
		onEdt(() -> {
			((JCheckBox) table.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
		waitForRows(table, rows);
		clickRow(table, row);
		click(action(table, "Delete"));
		click(button(TestApp.waitForDialog(ChoiceDialog.class), "BUTTON_DELETE"));
		// Polls the database, because the delete finishes after the dialog has closed.
		waitFor(() -> query(countSql).equals("0"));
		onEdt(() -> {
			((JCheckBox) table.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
	}
}
