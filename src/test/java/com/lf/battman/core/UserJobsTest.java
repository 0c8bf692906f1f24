/*
 * Creates application users through Manage Users, logs in as each of them, checks what their
 * access level enables, and changes one password. The program starts once, and the tests run in
 * @Order on shared state. The first test makes the users. The second logs them in and ends as the
 * reader, who changes their password in the third, and the fourth logs in with that new password.
 * The private helpers do what the user does: reconnect and enter go through the login dialog, form
 * and save open, fill and save a row's form, and results are checked in SYSUSER with query.
 */
package com.lf.battman.core;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.menuItem;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.core.Ui.*;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.battman.db.util.UserUtils;
import com.lf.battman.dialog.UserCustom;
import com.lf.battman.docking.db.BatteryTab;
import com.lf.battman.docking.db.LocationTab;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.battman.docking.db.OrganizationTab;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.dialog.PasswordDialog;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

/**
 * Application users: Manage Users (UserCustom with UserForm), the login dialog once SYSUSER holds active users, what
 * the access levels ADMIN / USER_RW / USER_RO enable, and Change My Password with the SHA-512 hash UserUtils makes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserJobsTest {

	/** The items only an administrator gets. */
	private static final String[] ADMIN_ITEMS = { "actionManageUsers", "actionManageTables", "actionManageSequences",
			"actionServiceConfig", "actionCreateBackup", "actionRestoreBackup" };

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	@Order(1)
	void manageUsers() throws Exception {
		click(menuItem("actionManageUsers"));
		// The Manage Users dialog is told apart from other custom dialogs by the UserCustom panel
		// it holds.
		CustomDialog dialog = waitFor(() -> showing(CustomDialog.class, d -> find(d, UserCustom.class, u -> true) != null));
		TablePanel table = onEdt(() -> find(dialog, UserCustom.class, u -> true).getTablePanel());
		// Each save passes a login, name, password and access level, and the level is picked in
		// the form's combo.
		save(form(table, "Add", null), "admin", "Administrator", "secret1", "ADMIN");
		save(form(table, "Add", null), "writer", "Writer", "secret2", "USER_RW");
		// a copy of the writer becomes the reader
		save(form(table, "Copy", "writer"), "reader", "Reader", "secret3", "USER_RO");
		FormDialog edit = form(table, "Edit", "reader");
		assertEquals("reader", onEdt(() -> text(edit, "textField_USLOGIN").getText()));
		// Only the name changes; null keeps the login, password and access level as loaded.
		save(edit, null, "Read Only", null, null);
		FormDialog view = form(table, "View", "reader");
		// A View form keeps Save disabled.
		assertFalse(onEdt(() -> button(view, "Save").isEnabled()));
		click(button(view, "Close"));
		waitFor(() -> onEdt(() -> !view.isShowing()));
		// row states: inactive and active again; to the trash, then deleted
		select(table, "writer");
		click(action(table, "Inactive"));
		waitFor(() -> query("select USROWSTATE from BATTMANSYS.SYSUSER where USLOGIN = 'writer'").equals("I"));
		select(table, "writer");
		click(action(table, "Active"));
		waitFor(() -> query("select USROWSTATE from BATTMANSYS.SYSUSER where USLOGIN = 'writer'").equals("A"));
		save(form(table, "Add", null), "temp", "Temporary", "secret4", "USER_RO");
		select(table, "temp");
		click(action(table, "Trash"));
		// A trashed row leaves the list, so the test waits until shows no longer finds it.
		waitFor(() -> !shows(table, "temp"));
		onEdt(() -> {
			// Ticking the D box of the row state selector lists trashed rows again, so the row can
			// be selected for Delete.
			find(table.getRowStateSelector(), JCheckBox.class, b -> b.getText().equals("D")).doClick();
			return null;
		});
		select(table, "temp");
		click(action(table, "Delete"));
		ChoiceDialog ask = waitFor(() -> showing(ChoiceDialog.class, d -> button(d, "BUTTON_DELETE") != null));
		click(button(ask, "BUTTON_DELETE"));
		// The query's rows come back comma-joined, so this names every login left; temp is gone
		// from the table, not just hidden.
		waitFor(() -> query("select USLOGIN from BATTMANSYS.SYSUSER order by USLOGIN").equals("admin,reader,writer"));
		assertEquals("ADMIN,USER_RO,USER_RW", query("select USACCESS from BATTMANSYS.SYSUSER where USROWSTATE = 'A' order by USLOGIN"));
		assertEquals("Read Only", query("select USNAME from BATTMANSYS.SYSUSER where USLOGIN = 'reader'"));
		// The reader came from a copy of the writer but was saved with its own password, so its
		// stored hash must be that of secret3.
		assertEquals(UserUtils.calculatePasswordHash("secret3".toCharArray()),
				query("select USPWDHASH from BATTMANSYS.SYSUSER where USLOGIN = 'reader'"));
		// the user list is printed (preview: there is no printer)
		click(onEdt(() -> find(table.getToolBar(), AbstractButton.class, b -> "printLandscape".equals(b.getActionCommand()))));
		JDialog preview = waitFor(() -> showing(JDialog.class, d -> String.valueOf(d.getTitle()).startsWith("Print Preview")));
		click(button(preview, "Close"));
		click(button(dialog, "Close"));
		waitFor(() -> onEdt(() -> !dialog.isShowing()));
	}

	@Test
	@Order(2)
	void loginAndAccessLevels() throws Exception {
		// a wrong password is asked again; Cancel leaves the session disconnected, with no rights
		LoginDialog login = reconnect();
		enter(login, "admin", "wrong");
		// A second login dialog, distinct from the first, shows that the wrong password was
		// refused.
		LoginDialog again = waitFor(() -> showing(LoginDialog.class, d -> d != login));
		click(button(again, "Cancel"));
		waitFor(() -> enabled("actionDBConnect"));
		assertFalse(TestApp.connector().isConnected());
		assertFalse(enabled("actionManageUsers"));

		// Each row holds a login, its password and the access level the session must report.
		for (String[] user : new String[][] { { "admin", "secret1", "ADMIN" }, { "writer", "secret2", "USER_RW" }, { "reader", "secret3", "USER_RO" } }) {
			enter(reconnect(), user[0], user[1]);
			waitFor(() -> TestApp.connector().isConnected() && enabled("actionDBDisconnect"));
			assertEquals(user[2], BattmanApplication.getInstance().getDatabaseManager().getSessionAccessLevel(TestApp.connector()));
			for (String item : ADMIN_ITEMS)
				assertEquals(user[2].equals("ADMIN"), enabled(item), user[0] + " " + item);
			// Logs are open to ADMIN and USER_RW but not USER_RO, while Change My Password is open
			// to all three.
			assertEquals(!user[2].equals("USER_RO"), enabled("actionFileLogs"), user[0]);
			assertTrue(enabled("actionPassword"));
		}
	}

	@Test
	@Order(3)
	void changeMyPassword() throws Exception {
		// Runs as the reader, the last user the previous test logged in.
		click(menuItem("actionPassword"));
		PasswordDialog dialog = waitFor(() -> showing(PasswordDialog.class, d -> true));
		onEdt(() -> {
			String[] entries = { "secret3", "changed3", "changed3" };
			java.util.List<JPasswordField> fields = new java.util.ArrayList<>();
			// The predicate adds each field and returns false, so find visits every password field
			// and collects them in the order the entries fill them: current, new, repeat.
			find(dialog, JPasswordField.class, f -> !fields.add(f));
			for (int i = 0; i < entries.length; i++)
				fields.get(i).setText(entries[i]);
			dialog.getButtonOK().doClick();
			return null;
		});
		// Polls until the stored hash accepts the new password, then keeps that hash for the
		// checks below.
		String hash = waitFor(() -> {
			String stored = query("select USPWDHASH from BATTMANSYS.SYSUSER where USLOGIN = 'reader'");
			return UserUtils.checkPasswordHash("changed3".toCharArray(), stored) ? stored : null;
		});
		assertFalse(UserUtils.checkPasswordHash("secret3".toCharArray(), hash));
		// SHA-512 of the password and the charset name, in hex
		MessageDigest sha = MessageDigest.getInstance("SHA-512");
		sha.update("changed3UTF-8".getBytes(StandardCharsets.UTF_8));
		// The hash is computed here without UserUtils, which fixes the stored format; the case of
		// the hex digits is ignored.
		assertTrue(HexFormat.of().formatHex(sha.digest()).equalsIgnoreCase(hash));
		// the new password logs in
		enter(reconnect(), "reader", "changed3");
		waitFor(() -> TestApp.connector().isConnected() && enabled("actionDBDisconnect"));
	}

	@Test
	@Order(4)
	void connectGivesEveryTabTheUsersRights() throws Exception {
		// the user looks at every tab (My Batteries last, where the next Connect starts); Add (e.g. New Battery) only with write rights, the reader views
		Class<?>[] tabs = { BatteryTab.class, OrganizationTab.class, LocationTab.class, MeasurementTab.class, MyBatteryTab.class };
		// a row for Enter (as a double-click) on each tab: View for the reader, Edit for the others
		String by = "current_timestamp, 'test'";
		// One row per data table, each named and stamped with the current time and the creating
		// user from by.
		update("insert into BATTMANDATA.BATTERY (BAID, BANAME, BACREATED, BACRUSER) values (next value for BATTMANDATA.SEQ_BATTERY, 'Type', " + by + ")");
		update("insert into BATTMANDATA.ORGANIZATION (OGID, OGNAME, OGCREATED, OGCRUSER) values (next value for BATTMANDATA.SEQ_ORGANIZATION, 'Store', " + by + ")");
		update("insert into BATTMANDATA.LOCATION (LOID, LONAME, LOCREATED, LOCRUSER) values (next value for BATTMANDATA.SEQ_LOCATION, 'Cellar', " + by + ")");
		update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYCREATED, MYCRUSER) values (next value for BATTMANDATA.SEQ_MYBATTERY, 'Cell', " + by + ")");
		// Adds one measurement row for each MYBATTERY row, which is the single one just inserted,
		// so the Measurement tab shows one row too.
		update("insert into BATTMANDATA.MXDATA (MXID, MXSERIES, MXMYID, MXSOURCE, MXCREATED, MXCRUSER) select next value for BATTMANDATA.SEQ_MXDATA, 's1', MYID, 'MAN', " + by + " from BATTMANDATA.MYBATTERY");
		// Admin, reader, then admin again, so each tab is seen after losing and after regaining
		// write rights.
		for (String[] user : new String[][] { { "admin", "secret1" }, { "reader", "changed3" }, { "admin", "secret1" } }) {
			enter(reconnect(), user[0], user[1]);
			waitFor(() -> TestApp.connector().isConnected() && enabled("actionDBDisconnect"));
			for (Class<?> tab : tabs) {
				TablePanel table = onEdt(() -> {
					// The tab is selected first, and its table panel is then read for the rights
					// checks.
					TestApp.session().setSelectedTab(TestApp.session().getTabId(tab));
					return TestApp.session().findTab(tab).getTablePanel();
				});
				assertEquals(user[0].equals("reader"), onEdt(table::isReadOnly), user[0] + " " + tab.getSimpleName());
				assertEquals(!user[0].equals("reader"), onEdt(() -> action(table, "Add").isEnabled()), user[0] + " " + tab.getSimpleName());
				// Waits for the single inserted row to load before selecting it.
				waitFor(() -> onEdt(() -> table.getTable().getRowCount() == 1));
				onEdt(() -> {
					table.getTable().setRowSelectionInterval(0, 0);
					// Invokes the table's defaultAction directly with a null event on the first
					// row.
					table.getTable().getActionMap().get("defaultAction").actionPerformed(null);
					return null;
				});
				FormDialog form = waitFor(() -> showing(FormDialog.class, d -> true));
				// The form counts as loaded once Reload (for the reader) or Save (for the others)
				// is enabled; only then is Save's state checked.
				waitFor(() -> onEdt(() -> button(form, user[0].equals("reader") ? "Reload" : "Save").isEnabled()));
				assertEquals(!user[0].equals("reader"), onEdt(() -> button(form, "Save").isEnabled()), user[0] + " " + tab.getSimpleName());
				click(button(form, "Close"));
				waitFor(() -> onEdt(() -> !form.isShowing()));
				if (tab == MyBatteryTab.class || tab == MeasurementTab.class) // the selected row's Prognosis only with write rights
					assertEquals(!user[0].equals("reader"), onEdt(() -> action(table, "Prognosis").isEnabled()), user[0] + " " + tab.getSimpleName());
			}
		}
	}

	/** Disconnect, then Connect: the login dialog asks for the application user. */
	private static LoginDialog reconnect() throws Exception {
		activateSession();
		// Disconnects only when connected, since after a cancelled login the session is already
		// disconnected.
		if (TestApp.connector().isConnected()) {
			click(menuItem("actionDBDisconnect"));
			waitFor(() -> enabled("actionDBConnect"));
		}
		click(menuItem("actionDBConnect"));
		return waitFor(() -> showing(LoginDialog.class, d -> true));
	}

	private static void enter(LoginDialog login, String user, String password) throws Exception {
		onEdt(() -> {
			login.setUser(user);
			// Fills the first password field found in the login dialog.
			find(login, JPasswordField.class, f -> true).setText(password);
			login.getButtonOK().doClick();
			return null;
		});
	}

	private static AbstractButton action(TablePanel table, String name) throws Exception {
		// Toolbar buttons are looked up by their name.
		return onEdt(() -> table.getToolBar().getButton(name));
	}

	private static JTextComponent text(FormDialog form, String name) {
		// Form fields are matched by component name, such as textField_USNAME.
		return find(form, JTextComponent.class, t -> name.equals(t.getName()));
	}

	/** Selects the user's row and clicks the action; returns the form it opens once loaded. */
	private static FormDialog form(TablePanel table, String action, String login) throws Exception {
		// A null login selects no row, as for Add.
		if (login != null)
			select(table, login);
		click(action(table, action));
		FormDialog form = waitFor(() -> showing(FormDialog.class, d -> true));
		// A View form never enables Save, so its Reload button marks it as loaded.
		waitFor(() -> onEdt(() -> button(form, action.equals("View") ? "Reload" : "Save").isEnabled()));
		return form;
	}

	private static void select(TablePanel table, String login) throws Exception {
		// Polls until the row is listed, which also selects it.
		waitFor(() -> onEdt(() -> shows(table, login)));
	}

	/** Whether the list shows the user (then selected). */
	private static boolean shows(TablePanel table, String login) throws Exception {
		return onEdt(() -> {
			// Selects the first row whose USLOGIN matches and stops there.
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if (login.equals(table.getValueAt(row, "USLOGIN"))) {
					table.getTable().setRowSelectionInterval(row, row);
					return true;
				}
			return false;
		});
	}

	/** Fills in the form (null: as it is) and saves it. */
	private static void save(FormDialog form, String login, String name, String password, String access) throws Exception {
		onEdt(() -> {
			if (login != null)
				text(form, "textField_USLOGIN").setText(login);
			text(form, "textField_USNAME").setText(name);
			if (password != null) {
				// The form's first check box is ticked before the password fields are filled, and
				// every field gets the same text, so entry and repetition agree.
				find(form, JCheckBox.class, b -> true).setSelected(true);
				java.util.List<JPasswordField> fields = new java.util.ArrayList<>();
				find(form, JPasswordField.class, f -> !fields.add(f));
				fields.forEach(f -> f.setText(password));
			}
			return null;
		});
		if (access != null)
			choose(form, "comboBox_USACCESS", access);
		click(button(form, "Save"));
		// Waits for the form to close before the next step.
		waitFor(() -> onEdt(() -> !form.isShowing()));
	}
}
