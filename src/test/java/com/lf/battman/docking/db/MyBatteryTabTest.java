/*
 * Works My Batteries the way a user does, on the embedded database with the change log on, and
 * checks each step by querying the tables directly. The four tests run in order and build on one
 * another: the first creates Cell A and its copy Cell B, the second adds 30 packs, the third
 * deletes Cell A with all its dependent rows, and the fourth prints from the rows that are left.
 * Setup turns on the change log for inserts, updates and deletes, and restarts the battery
 * sequence at 1000. Query results come back as "a|b,c|d" strings, so each check is a single string
 * comparison.
 */
package com.lf.battman.docking.db;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.gui.field.DateField;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

/**
 * My Batteries as the user works with it on the embedded database, with the change log on: the battery form (new
 * with photo, purchase, warranty, comment; edit with a lifecycle row; view; copy), the list (paging, search,
 * filter), the lifecycle phase, the row states and the final delete in cascade, printing (preview, as there is
 * no printer) and Show Measurements.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MyBatteryTabTest {

	/**
	 * The My Batteries list panel, set once in start and used by every test.
	 */
	private static TablePanel table;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		table = TestApp.tablePanel(MyBatteryTab.class);
		// This must come before any write, or the first test's change log rows would be missing.
		enableChangeLog();
		// ids the list shows with thousands separators
		TestApp.connector().resetSequence("BATTMANDATA", "MYBATTERY", 1000);
	}

	@AfterAll
	static void stop() throws Exception {
		try {
			// Inside the try, so the program is stopped even when the log holds an exception.
			assertNoExceptionLogged();
		} finally {
			TestApp.stop();
		}
	}

	@Test
	@Order(1)
	void newEditViewCopyABatteryInTheForm() throws Exception {
		// openForm returns only once Save is enabled, which means the form has loaded.
		FormDialog form = openForm(table, "Add");
		setText(form, "textField_MYNAME", "Cell A");
		setText(form, "textArea_MYCOMMENT", "bought for the camera");
		// A leap day with a 2Y warranty: two years on there is no 29 February, so the expected
		// warranty end is 2026-02-28.
		setText(form, "dateFieldMYORDERDATE", "2024-02-29");
		choose(form, "comboBoxWarranty", "2Y");
		onEdt(() -> {
			// leaving the order date sets the warranty's end
			JTextComponent orderDate = ((DateField) find(form, "dateFieldMYORDERDATE")).getTextField();
			// The focus-lost event goes straight to the date field's listeners instead of really
			// moving focus; those listeners fill in the warranty end.
			for (FocusListener l : orderDate.getFocusListeners())
				l.focusLost(new FocusEvent(orderDate, FocusEvent.FOCUS_LOST));
			return null;
		});
		File photo = choosePhoto(form, "battery_48.png");
		assertTrue(save(form));
		// The join with LIFECYCLE checks that saving a new battery also writes its NEW phase row,
		// with the logged-in lfadmin as creator.
		assertEquals("Cell A|bought for the camera|2024-02-29|2026-02-28|battery_48.png|true|NEW|lfadmin", query(
				"select MYNAME, MYCOMMENT, MYORDERDATE, MYWARRANTY, MYPHOTONAME, length(MYPHOTO) > 0, LIPHASE, MYCRUSER"
						+ " from BATTMANDATA.MYBATTERY join BATTMANDATA.LIFECYCLE on LIMYID = MYID"));

		// edit, with a lifecycle row added in the form's lifecycle tab
		waitForRows(table, 1);
		clickRow(table, 0);
		FormDialog edit = openForm(table, "Edit");
		setText(edit, "textField_MYID1", "SN-1");
		File newPhoto = choosePhoto(edit, "battery_24.png");
		TablePanel lifecycles = find(edit, TablePanel.class);
		// Add comes from the action menu of the lifecycle table nested in the edit form; the phase
		// form is then found as a FormDialog other than the edit form.
		click(onEdt(() -> lifecycles.getActionMenu().getItem("Add")));
		FormDialog phase = opened(waitFor(() -> showing(FormDialog.class, d -> d != edit)), false);
		choose(phase, "comboBox_LIPHASE", "DEPLOYED");
		setText(phase, "textArea_LICOMMENT", "in the camera");
		// The phase form is saved before the battery form, so the change log gets the DEPLOYED
		// insert ahead of the battery update.
		assertTrue(save(phase));
		assertTrue(save(edit));
		assertEquals("SN-1|lfadmin", query("select MYID1, MYCHUSER from BATTMANDATA.MYBATTERY"));
		assertEquals("NEW|,DEPLOYED|in the camera", query("select LIPHASE, LICOMMENT from BATTMANDATA.LIFECYCLE order by LIID"));
		// Expected order: the battery insert and its NEW phase from the first save, then the
		// DEPLOYED phase, then the battery update.
		assertEquals("MYBATTERY|I,LIFECYCLE|I,LIFECYCLE|I,MYBATTERY|U", query("select CHENTITY, CHACTION from BATTMANSYS.SYSCHANGELOG order by CHID"));
		// the update's old values carry the stored photo, its new values the chosen one
		String oldData = query("select cast(CHOLDDATA as varchar(32672)) from BATTMANSYS.SYSCHANGELOG where CHACTION = 'U'");
		// The change log columns are cast to varchar so that getObject returns their text.
		String newData = query("select cast(CHNEWDATA as varchar(32672)) from BATTMANSYS.SYSCHANGELOG where CHACTION = 'U'");
		// Photos appear in the change log as SHA-256 hex of their bytes: the old values must hold
		// the first photo's hash and not the new one.
		assertTrue(oldData.contains(sha256(photo)) && !oldData.contains(sha256(newPhoto)), oldData);
		assertTrue(newData.contains(sha256(newPhoto)), newData);

		// The view form opens on the selected battery and must have Save disabled.
		view(table);

		// copy: a new battery needs a name of its own; it gets its own NEW phase
		FormDialog copy = openForm(table, "Copy");
		// save returns false when Save is enabled again and the status bar shows a message.
		assertFalse(save(copy), "a copy with the same name is refused");
		setText(copy, "textField_MYNAME", "Cell B");
		setText(copy, "textArea_MYCOMMENT", "");
		// The capacity 550 is what the list test reads back for Cell B.
		setText(copy, "textFieldMYCAPACITY", "550");
		assertTrue(save(copy));
		// the copy keeps the photo
		assertEquals("Cell A|battery_24.png|true,Cell B|battery_24.png|true", query(
				"select MYNAME, MYPHOTONAME, length(MYPHOTO) > 0 from BATTMANDATA.MYBATTERY order by MYNAME"));
		// Cell A has two phases (NEW, DEPLOYED) and Cell B has one, so the copy takes the photo
		// but not the lifecycle rows.
		assertEquals("Cell A|2,Cell B|1", query("select MYNAME, count(LIID) from BATTMANDATA.MYBATTERY"
				+ " join BATTMANDATA.LIFECYCLE on LIMYID = MYID group by MYNAME order by MYNAME"));
	}

	@Test
	@Order(2)
	void listPagesSearchesAndFilters() throws Exception {
		// The names are zero-padded, Pack 01 to Pack 30; every third one (3, 6, … 30) gets the
		// category Box, which makes 10 rows.
		for (int i = 1; i <= 30; i++)
			update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYCATEGORY, MYROWSTATE, MYCREATED, MYCRUSER) values"
					+ " (next value for BATTMANDATA.SEQ_MYBATTERY, 'Pack " + (i < 10 ? "0" : "") + i + "', "
					+ (i % 3 == 0 ? "'Box'" : "null") + ", 'A', current_timestamp, 'test')");
		click(action(table, "Refresh"));
		// 32 rows in all, 2 cells plus 30 packs; the first page shows 25 and the second the
		// remaining 7.
		waitFor(() -> onEdt(() -> table.getNavigator().getTotalCount() == 32 && table.getTable().getRowCount() == 25));
		click(button(table, ">"));
		waitForRows(table, 7);
		click(button(table, "<"));
		// Row 1 is Cell B, with its id 1,001 grouped from the sequence restart at 1000; row 2 is
		// Pack 01, written without a comment.
		waitForRows(table, 25);
		// a battery saved without a comment or capacity unit, or written without a comment, shows neither
		assertEquals("1,001|Cell B||550|Pack 01|", onEdt(() -> table.getValueAt(1, "MYID") + "|" + table.getValueAt(1, "MYNAME") + "|"
				+ table.getValueAt(1, "MYCOMMENT") + "|" + table.getValueAt(1, "MYCAPACITY") + "|" + table.getValueAt(2, "MYNAME") + "|" + table.getValueAt(2, "MYCOMMENT")));

		// search field: names, and ids
		search(table, "pack 1");
		// "pack 1" matches Pack 10 to Pack 19 regardless of case, but not Pack 01, so 10 rows.
		waitForRows(table, 10);
		String id = query("select MYID from BATTMANDATA.MYBATTERY where MYNAME = 'Cell B'");
		search(table, id);
		// Only the first row is checked to be Cell B, since the id text can match more than one
		// row.
		waitFor(() -> onEdt(() -> table.getTable().getRowCount() >= 1 && "Cell B".equals(table.getValueAt(0, "MYNAME"))));

		// search view: without the name among the fields searched, no name matches
		MyBatteryTab tab = onEdt(() -> (MyBatteryTab) TestApp.session().findTab(MyBatteryTab.class));
		onEdt(() -> {
			tab.searchName.setSelected(false);
			table.getSearchField().setSearchText("pack 1");
			tab.searchview.getSearchButton().doClick();
			return null;
		});
		// With the name box cleared, "pack 1" matches nothing.
		waitForRows(table, 0);
		onEdt(() -> {
			// Turned back on so that later searches include names again.
			tab.searchName.setSelected(true);
			return null;
		});

		// filter view: category; state of charge up to 20 %
		search(table, "");
		// An empty search brings back the full first page.
		waitForRows(table, 25);
		onEdt(() -> {
			tab.filterCategory.getEditableComboBoxPanel().setSelectedText("Box");
			tab.filterview.getOptionsPanel().getApplyButton().doClick();
			return null;
		});
		// The 10 Box packs.
		waitForRows(table, 10);
		assertTrue(onEdt(table::isFilterActive));
		click(onEdt(() -> tab.filterview.getOptionsPanel().getResetButton()));
		waitForRows(table, 25);
		// A prognosis of 15 % for Pack 05, with PRID 2 set by hand; the delete test uses PRID 1.
		update("insert into BATTMANDATA.PROGNOSIS (PRID, PRMYID, PRPERCENT, PRCREATED, PRCRUSER) select 2, MYID, 15,"
				+ " current_timestamp, 'test' from BATTMANDATA.MYBATTERY where MYNAME = 'Pack 05'");
		// The state-of-charge spinner is the one whose value is 100; it is set to 20.
		onEdt(() -> {
			((javax.swing.JSpinner) find(tab.filterStateOfCharge, javax.swing.JSpinner.class, s -> ((Number) s.getValue()).intValue() == 100)).setValue(20);
			tab.filterview.getOptionsPanel().getApplyButton().doClick();
			return null;
		});
		// Only Pack 05, at 15 %, is at or below 20 %.
		waitFor(() -> onEdt(() -> table.getTable().getRowCount() == 1 && "Pack 05".equals(table.getValueAt(0, "MYNAME"))));
		click(onEdt(() -> tab.filterview.getOptionsPanel().getResetButton()));
		waitForRows(table, 25);
	}

	@Test
	@Order(3)
	void lifecyclePhaseRowStatesAndFinalDeleteInCascade() throws Exception {
		String id = query("select MYID from BATTMANDATA.MYBATTERY where MYNAME = 'Cell A'");
		String by = "current_timestamp, 'test'";
		// One row in each table that refers to Cell A, so the cascade delete below has something
		// to remove in each.
		update("insert into BATTMANDATA.MXDATA (MXID, MXSERIES, MXMYID, MXSOURCE, MXCREATED, MXCRUSER) values (next value for BATTMANDATA.SEQ_MXDATA, 's1', " + id + ", 'MAN', " + by + ")");
		update("insert into BATTMANDATA.MXRAWDATA (MRID, MRSERIES, MRMYID, MRDATA, MRCREATED, MRCRUSER) values (next value for BATTMANDATA.SEQ_MXRAWDATA, 's1', " + id + ", cast(X'0102' as blob), " + by + ")");
		update("insert into BATTMANDATA.PROGNOSIS (PRID, PRMYID, PRPERCENT, PRCREATED, PRCRUSER) values (1, " + id + ", 80, " + by + ")");
		update("insert into BATTMANDATA.POSTCHARGE (POID, POMYID, POCREATED, POCRUSER) values (1, " + id + ", " + by + ")");
		update("insert into BATTMANDATA.PREVENTION (PVID, PVMYID, PVCREATED, PVCRUSER) values (1, " + id + ", " + by + ")");

		clickRow(table, 0);
		// Chooses the IDLE phase from the Lifecycle drop-down; the database view of current phases
		// must then report IDLE.
		dropDown(table, "Lifecycle", "IDLE");
		waitFor(() -> query("select LIPHASE from BATTMANDATA.VWLICURRENTPHASE where LIMYID = " + id).equals("IDLE"));

		// Deactivate, Edit > Cut (to the trash), Edit > Delete in the trash
		clickRow(table, 0);
		click(action(table, "Inactive"));
		waitFor(() -> query("select MYROWSTATE, MYCHUSER from BATTMANDATA.MYBATTERY where MYID = " + id).equals("I|lfadmin"));
		waitFor(() -> onEdt(() -> "I".equals(table.getValueAt(0, "MYROWSTATE"))));
		clickRow(table, 0);
		waitFor(() -> onEdt(() -> TestApp.menuItem("menuItemCut_I18N").isEnabled()));
		click(TestApp.menuItem("menuItemCut_I18N"));
		// Cut puts the row in the trash (state D), and it leaves the active list.
		waitFor(() -> query("select MYROWSTATE from BATTMANDATA.MYBATTERY where MYID = " + id).equals("D"));
		waitFor(() -> onEdt(() -> !"Cell A".equals(table.getValueAt(0, "MYNAME"))));
		assertFalse(onEdt(() -> TestApp.menuItem("menuItemDelete_I18N").isEnabled()), "Delete needs rows in the trash");
		// Clicking the row state selector's checkbox at index 2 brings the trashed Cell A back
		// into the list, as the next wait checks.
		onEdt(() -> {
			((JCheckBox) table.getRowStateSelector().getComponent(2)).doClick();
			return null;
		});
		waitFor(() -> onEdt(() -> "Cell A".equals(table.getValueAt(0, "MYNAME"))));
		clickRow(table, 0);
		waitFor(() -> onEdt(() -> TestApp.menuItem("menuItemDelete_I18N").isEnabled()));
		click(TestApp.menuItem("menuItemDelete_I18N"));
		// The delete runs only after confirming with the dialog's BUTTON_DELETE button.
		click(button(TestApp.waitForDialog(ChoiceDialog.class), "BUTTON_DELETE"));
		waitFor(() -> query("select count(*) from BATTMANDATA.MYBATTERY where MYID = " + id).equals("0"));
		// The loop variable shadows the table field; each entry is a table plus its column that
		// refers to the battery, and each count must be 0.
		for (String table : new String[] { "LIFECYCLE where LIMYID", "MXDATA where MXMYID", "MXRAWDATA where MRMYID",
				"PROGNOSIS where PRMYID", "POSTCHARGE where POMYID", "PREVENTION where PVMYID" })
			assertEquals("0", query("select count(*) from BATTMANDATA." + table + " = " + id), table);
		// LIFECYCLE has three deletes (NEW, DEPLOYED, IDLE); PROGNOSIS, POSTCHARGE and PREVENTION
		// must have no delete entries at all.
		assertEquals("LIFECYCLE|3,MXDATA|1,MXRAWDATA|1,MYBATTERY|1", query("select CHENTITY, count(*) from BATTMANSYS.SYSCHANGELOG"
				+ " where CHACTION = 'D' group by CHENTITY order by CHENTITY"));
	}

	@Test
	@Order(4)
	void printsTheListAndBarCodesAndShowsMeasurements() throws Exception {
		// Every preview in this test is titled "Print Preview - " followed by this text.
		String title = "My Battery [Embedded Database]";
		// the list: landscape (the drop-down's default), portrait from its menu, File > Print
		click(action(table, "Print"));
		closePreview(title);
		// Picks portrait through the drop-down's printPortrait command.
		dropDown(table, "Print", "printPortrait");
		closePreview(title);
		clickRow(table, 0);
		// File > Print comes after a row click, which gives the session tab the main menu.
		click(TestApp.menuItem("menuItemPrint_I18N"));
		closePreview(title);

		// bar codes of the selected battery: a sheet, a tape label
		click(action(table, "Barcode"));
		closePreview(title);
		// The 12 mm tape label is chosen through its drop-down command.
		dropDown(table, "Barcode", "printBarcodeTape12mm");
		closePreview(title);

		// Show Measurements: the Measurements tab searches the battery's name
		String name = onEdt(() -> (String) table.getValueAt(0, "MYNAME"));
		click(action(table, "Measurements"));
		// Measurements switches the selected tab to the Measurements list, whose search text must
		// become the battery's name.
		waitFor(() -> onEdt(() -> TestApp.session().getSelectedTab() instanceof MeasurementTab
				&& name.equals(TestApp.tablePanel(MeasurementTab.class).getSearchText())));
	}

	/** Opens the form's photo file dialog and chooses one of the program's icons. */
	private static File choosePhoto(FormDialog form, String name) throws Exception {
		// The file dialog opens from the form's buttonOpenFile_I18N button.
		click(button(form, "buttonOpenFile_I18N"));
		// The chooser's dialog is found as any showing dialog that holds a JFileChooser.
		JDialog chooserDialog = waitFor(() -> showing(JDialog.class, d -> find(d, JFileChooser.class) != null));
		// The icon comes from the classpath; turning its URI into a File works only when resources
		// are plain files, not entries in a jar.
		File photo = new File(MyBatteryTab.class.getResource("/com/lf/battman/resource/" + name).toURI());
		onEdt(() -> {
			JFileChooser chooser = find(chooserDialog, JFileChooser.class);
			chooser.setSelectedFile(photo);
			// approveSelection acts as if Open were pressed, so the form takes the file.
			chooser.approveSelection();
			return null;
		});
		// The file is returned so the caller can hash it for the change log checks.
		return photo;
	}

	private static String sha256(File file) throws Exception {
		// Hex SHA-256 of the file's bytes, the form in which the change log text is searched for
		// the photo.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
	}
}
