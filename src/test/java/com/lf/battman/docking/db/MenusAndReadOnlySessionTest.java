/*
 * Drives the running program through its main window's menus and checks the results in the My
 * Batteries list and on the embedded database. The tests run in order and share database state:
 * the first inserts two batteries with SQL and then uses Window > Refresh, Edit > Find, Edit >
 * Copy and the Table menu. The second counts on those two rows when a read-only user logs into a
 * new session. The program starts once before all tests and stops after them, once the log has
 * been checked for exceptions.
 */
package com.lf.battman.docking.db;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.docking.db.Tabs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

/**
 * The main window's menus on the selected session tab (Window > Refresh, Edit > Find, the Table menu), and a new
 * session of a user with read-only access, whose tabs offer View only.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenusAndReadOnlySessionTest {

	/**
	 * Values for the creation time and creating user columns of every SQL insert here.
	 */
	private static final String BY = "current_timestamp, 'test'";

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		try {
			// The assertion sits in the try so that TestApp.stop still runs when the log holds an
			// exception.
			assertNoExceptionLogged();
		} finally {
			TestApp.stop();
		}
	}

	@Test
	@Order(1)
	void refreshFindAndTableMenu() throws Exception {
		TablePanel table = TestApp.tablePanel(MyBatteryTab.class);
		update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYCREATED, MYCRUSER) values (next value for BATTMANDATA.SEQ_MYBATTERY, 'Alpha', " + BY + ")");
		update("insert into BATTMANDATA.MYBATTERY (MYID, MYNAME, MYCREATED, MYCRUSER) values (next value for BATTMANDATA.SEQ_MYBATTERY, 'Beta', " + BY + ")");
		// A real mouse click puts focus into the list's search field, and Refresh is clicked only
		// once its menu item reports enabled.
		clickOn(onEdt(() -> table.getSearchField()));
		waitFor(() -> onEdt(() -> TestApp.menuItem("menuRefresh_I18N").isEnabled()));
		click(TestApp.menuItem("menuRefresh_I18N"));
		// Rows written by SQL appear only after Refresh, so the list should now show both
		// batteries.
		waitForRows(table, 2);

		// Edit > Find with no search text asks for it
		clickRow(table, 0);
		click(TestApp.menuItem("menuItemFind_I18N"));
		// The prompt is found as any showing dialog that holds a JOptionPane; "bet" matches only
		// Beta, so the list drops to one row.
		JDialog ask = waitFor(() -> showing(JDialog.class, d -> find(d, JOptionPane.class) != null));
		onEdt(() -> {
			find(ask, JTextField.class).setText("bet");
			// The OK button is looked up by the look and feel's own label from UIManager, not by
			// fixed text.
			button(ask, UIManager.getString("OptionPane.okButtonText")).doClick();
			return null;
		});
		waitForRows(table, 1);
		assertEquals("Beta", onEdt(() -> table.getValueAt(0, "MYNAME")));

		// Edit > Copy copies the selected battery in its form
		clickRow(table, 0);
		click(TestApp.menuItem("menuItemCopy_I18N"));
		// Passing false makes opened wait until Save is enabled, so the copied fields have been
		// loaded before they are read.
		FormDialog copy = opened(waitFor(() -> showing(FormDialog.class, d -> true)), false);
		assertEquals("Beta", onEdt(() -> ((javax.swing.text.JTextComponent) find(copy, "textField_MYNAME")).getText()));
		click(button(copy, "Close"));
		waitFor(() -> onEdt(() -> !copy.isShowing()));

		// the Table menu holds the tab's actions
		JMenu menu = (JMenu) TestApp.menuItem("menuTable_I18N");
		onEdt(() -> {
			// The menu is opened first; waitFor then keeps polling until a visible "New Battery"
			// item shows up, because the loop returns null until it does.
			menu.doClick();
			return null;
		});
		JMenuItem add = waitFor(() -> onEdt(() -> {
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem item && item.getText().equals("New Battery") && item.isVisible())
					return item;
			return null;
		}));
		click(add);
		FormDialog form = opened(waitFor(() -> showing(FormDialog.class, d -> true)), false);
		click(button(form, "Close"));
		waitFor(() -> onEdt(() -> !form.isShowing()));
	}

	@Test
	@Order(2)
	void aReadOnlyUserViewsOnly() throws Exception {
		// A user whose access is USER_RO; it logs in below with the login 'reader'.
		update("insert into BATTMANSYS.SYSUSER (USID, USLOGIN, USNAME, USACCESS, USCREATED, USCRUSER) values"
				+ " (next value for BATTMANSYS.SEQ_SYSUSER, 'reader', 'Reader', 'USER_RO', " + BY + ")");
		// one session a database: its tab is closed, then Database > New Session with the user's login
		DatabaseTabbedSession first = TestApp.session();
		// Only one session per database: the first session's tab is closed with its "×" button,
		// and the next line waits until TestApp.session() is no longer that session.
		click(onEdt(() -> button((java.awt.Container) first.getTabbedWindow().getComponent(), "\u00d7")));
		waitFor(() -> onEdt(() -> TestApp.session() != first));
		click(TestApp.menuItem("menuItemNewSession_I18N"));
		LoginDialog login = waitFor(() -> showing(LoginDialog.class, d -> true));
		onEdt(() -> {
			login.setUser("reader");
			login.getButtonOK().doClick();
			return null;
		});
		// Returns the new session only once it exists and holds a My Batteries tab; a null result
		// keeps waitFor polling.
		DatabaseTabbedSession session = waitFor(() -> onEdt(() -> TestApp.session() != null
				&& TestApp.session().findTab(MyBatteryTab.class) != null ? TestApp.session() : null));
		TablePanel table = onEdt(() -> session.findTab(MyBatteryTab.class).getTablePanel());
		// These are the two batteries inserted by the first test, so this test depends on the test
		// order.
		waitForRows(table, 2);
		clickRow(table, 0);
		assertTrue(onEdt(() -> table.isReadOnly() && action(table, "View").isEnabled()));
		// Each write action must be disabled, and the action's name is the failure message, so a
		// failure names the action.
		for (String write : new String[] { "Add", "Edit", "Copy", "Active", "Inactive", "Trash", "Delete", "Prognosis" })
			assertFalse(onEdt(() -> action(table, write).isEnabled()), write);
		assertFalse(onEdt(() -> TestApp.menuItem("menuItemCut_I18N").isEnabled()));
		// a double click views the battery
		onEdt(() -> {
			// A MOUSE_CLICKED event with a click count of 2 at (20, 5) in the table, sent directly
			// on the EDT, which acts as a double click.
			table.getTable().dispatchEvent(new java.awt.event.MouseEvent(table.getTable(), java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 20, 5, 2, false, java.awt.event.MouseEvent.BUTTON1));
			return null;
		});
		// Passing true makes opened wait for Reload rather than Save, since a view form has
		// nothing to save.
		FormDialog view = opened(waitFor(() -> showing(FormDialog.class, d -> true)), true);
		assertFalse(onEdt(() -> button(view, "Save").isEnabled()));
		click(button(view, "Close"));
		waitFor(() -> onEdt(() -> !view.isShowing()));
	}
}
