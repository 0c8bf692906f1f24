/*
 * Drives the running program through its Database menu, status bar and dialogs, and checks the
 * session's state after each step by polling with waitFor. The program starts once for the class,
 * and the tests run in their @Order on what the earlier ones left behind. That includes the
 * embedded connection's expert settings, the copied connection the session is switched to, and the
 * connector that TestApp.connector() returns. The main window and the database manager are shared
 * through static fields set in start().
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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lf.battman.TestApp;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.tasks.PeriodicTask;

import net.java.balloontip.BalloonTip;

/**
 * The database and session jobs of the Database menu and the status bar, on the embedded database the program
 * creates on its first start: Connect/Disconnect, stopping and starting the embedded database, network access on
 * a free loopback port, keep-alive, reconnecting after a lost connection, switching the session to another
 * connection, and the refusal of server connections the Community Edition's licence does not cover.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseSessionJobsTest {

	/**
	 * Set once in start() and shared by every test; the status bar and layered pane searched below
	 * belong to it.
	 */
	private static MainWindow main;
	/**
	 * The application's database manager, read after the program has started; the tests ask it
	 * about the running engine, licences and connection names.
	 */
	private static BattManDatabaseManager manager;

	@BeforeAll
	static void start() throws Exception {
		main = TestApp.start();
		manager = BattmanApplication.getInstance().getDatabaseManager();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	@Test
	@Order(1)
	void connectAndDisconnectFollowTheSession() throws Exception {
		// the new session is the active one: Disconnect is offered, Connect is not
		waitFor(() -> enabled("actionDBDisconnect"));
		assertFalse(enabled("actionDBConnect"));
		click(menuItem("actionDBDisconnect"));
		// The action flags turn round only once the connector reports it is closed, and Manage
		// Users needs a connected session.
		waitFor(() -> !TestApp.connector().isConnected() && enabled("actionDBConnect") && !enabled("actionDBDisconnect"));
		assertFalse(enabled("actionManageUsers"));
		click(menuItem("actionDBConnect"));
		waitFor(() -> TestApp.connector().isConnected() && enabled("actionDBDisconnect") && !enabled("actionDBConnect"));
		assertTrue(enabled("actionManageUsers"));
	}

	@Test
	@Order(2)
	void stopAndStartTheEmbeddedDatabase() throws Exception {
		// The embedded engine is keyed by its connector class name, the same string the last test
		// compares connector types against.
		String derby = DerbyEmbeddedConnector.class.getName();
		click(menuItem("actionStopEmbedded"));
		// Stopping the engine also drops the session's connection, so the test waits for both
		// together.
		waitFor(() -> !manager.isEmbeddedRunning(derby) && !TestApp.connector().isConnected());
		assertTrue(enabled("actionStartEmbedded"));
		// the status bar's database button starts it again, and the session connects again
		JButton button = onEdt(() -> find(main.getDockingManager().getStatusBar(), JButton.class,
				b -> "actionStartEmbedded".equals(b.getActionCommand())));
		// The same status bar button carries a new action command after the start, which the last
		// assertion reads back.
		click(button);
		waitFor(() -> manager.isEmbeddedRunning(derby) && TestApp.connector().isConnected());
		assertEquals("actionStopEmbedded", onEdt(button::getActionCommand));
	}

	@Test
	@Order(3)
	void networkAccessWithTheBalloonsCredentials() throws Exception {
		int port;
		// Port 0 lets the system pick a free loopback port, and the socket is closed again at once
		// so Derby's network server can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// Derby's network server takes its port from this setting (1527 without it)
		System.setProperty("derby.drda.portNumber", String.valueOf(port));
		click(menuItem("actionAccessEmbedded"));
		// Polls until a balloon in the layered pane holds a label that mentions the username.
		BalloonTip balloon = waitFor(() -> onEdt(() -> find(main.getLayeredPane(), BalloonTip.class,
				b -> find(b, JLabel.class, l -> l.getText().contains("Username")) != null)));
		// The user name is the word after "Username is" in the balloon's first label, and group(1)
		// is reused for the JDBC login.
		Matcher user = Pattern.compile("Username is (\\w+)").matcher(onEdt(() -> find(balloon, JLabel.class, l -> true).getText()));
		assertTrue(user.find());
		AbstractButton link = onEdt(() -> find(balloon, AbstractButton.class, b -> true));
		// the link's markup is shown as HTML, not as text
		assertNotNull(onEdt(() -> link.getClientProperty(BasicHTML.propertyKey)));
		onEdt(() -> {
			// Clicking the link puts the password on the system clipboard, which is read as a
			// string right after.
			link.doClick();
			return null;
		});
		String password = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The network URL combines the chosen port with the database name from the session
		// connector's parameters, so it reaches the database the session uses.
		String url = "jdbc:derby://localhost:" + port + "/" + TestApp.connector().getParams().getProperty("PARAM_DB_NAME");
		String version = waitFor(() -> {
			try (Connection c = DriverManager.getConnection(url, user.group(1), password);
					ResultSet rs = c.createStatement().executeQuery("select SPVALUE from BATTMANSYS.SYSSCHEMAPROP where SPKEY = 'SCHEMA_VERSION'")) {
				return rs.next() ? rs.getString(1) : null;
			} catch (java.sql.SQLNonTransientConnectionException starting) {
				return null;
			}
		});
		// The schema version read over the network must equal the deployed one.
		assertEquals(BattmanApplication.getInstance().getDeployInfo().getSchemaVersion(), version);
	}

	@Test
	@Order(4)
	void keepAliveWhileConnected() throws Exception {
		// The manager's stored connection for the session's connector; its ID keys the keep-alive
		// task.
		DatabaseConnection connection = manager.getDatabaseConnection(TestApp.connector());
		String id = connection.getID(null);
		// the connection's expert settings: keep alive with a query every second, saved with Edit Connections
		Configuration settings = connection.getCache();
		settings.setObject("VAR_EXPERT_KEEP_ALIVE", Boolean.TRUE);
		settings.setObject("VAR_EXPERT_KEEP_ALIVE_PING", Boolean.FALSE);
		settings.setObject("VAR_EXPERT_KEEP_ALIVE_SECONDS", Integer.valueOf(1));
		// The cached settings take effect through Save in Edit Connections, after which the
		// periodic task appears under the connection's ID.
		click(menuItem("actionEditDBConnections"));
		DatabaseConnectionDialog dialog = waitFor(() -> showing(DatabaseConnectionDialog.class, d -> true));
		click(button(dialog, "Save"));
		PeriodicTask task = waitFor(() -> BattmanApplication.getInstance().getPeriodicTasks().getTask(id));
		// With a one-second interval, a run count of two shows the task repeats, and no last error
		// shows its query did not fail.
		waitFor(() -> task.getRunCount() >= 2);
		assertNull(task.getLastError());
		// a disconnected session is not kept alive
		activateSession();
		click(menuItem("actionDBDisconnect"));
		// The task is unscheduled on disconnect and scheduled again on connect under the same ID.
		waitFor(() -> !BattmanApplication.getInstance().getPeriodicTasks().isScheduled(id));
		click(menuItem("actionDBConnect"));
		waitFor(() -> BattmanApplication.getInstance().getPeriodicTasks().isScheduled(id));
	}

	@Test
	@Order(5)
	void reconnectsAfterALostConnection() throws Exception {
		DatabaseConnector connector = TestApp.connector();
		// Auto-reconnect is switched on only in the cached settings, with no save through the
		// dialog.
		manager.getDatabaseConnection(connector).getCache().setObject("VAR_EXPERT_AUTO_RECONNECT", Boolean.TRUE);
		activateSession();
		Connection lost = connector.getDefaultConnection();
		// Closing the JDBC connection directly stands for the lost connection.
		lost.close();
		// Success needs a different connection object that is valid within one second, with the
		// session still offering Disconnect.
		waitFor(() -> connector.isConnected() && connector.getDefaultConnection() != lost && connector.getDefaultConnection().isValid(1)
				&& enabled("actionDBDisconnect"));
	}

	@Test
	@Order(6)
	void newSessionSwitchesToAnotherConnection() throws Exception {
		click(menuItem("actionEditDBConnections"));
		DatabaseConnectionDialog dialog = waitFor(() -> showing(DatabaseConnectionDialog.class, d -> true));
		String copy = "Copy of Embedded Database";
		click(button(dialog, "Copy"));
		click(button(dialog, "Copy"));
		// Delete is seen whole at the dialog's size and deletes the selected connection, the copy of the copy
		AbstractButton delete = button(dialog, "Delete");
		// Waits until Delete is enabled, laid out with a non-zero width and wholly inside its
		// visible area, so the click lands on it.
		waitFor(() -> onEdt(() -> delete.isEnabled() && delete.getWidth() > 0 && delete.getVisibleRect().getSize().equals(delete.getSize())));
		click(delete);
		// The confirmation is the dialog that holds a JOptionPane, and its OK button is found by
		// the look and feel's own label.
		JDialog confirm = waitFor(() -> showing(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null));
		click(button(confirm, UIManager.getString("OptionPane.okButtonText")));
		// Only the original and the first copy remain, in that order.
		waitFor(() -> onEdt(() -> dialog.getConnections().stream().map(c -> c.getName(null)).toList().equals(Arrays.asList("Embedded Database", copy))));
		onEdt(() -> {
			dialog.setSelectedConnection(copy);
			return null;
		});
		click(button(dialog, "Save"));
		// Saving closes the dialog and puts the selected copy into the main window's connection
		// combo.
		waitFor(() -> onEdt(() -> !dialog.isShowing() && copy.equals(main.getConnectionCombo().getSelectedName())));
		// one session at a time: the program asks to switch
		click(menuItem("actionNewDBSession"));
		ChoiceDialog ask = waitFor(() -> showing(ChoiceDialog.class, d -> button(d, "SWITCH_BUTTON") != null));
		click(button(ask, "SWITCH_BUTTON"));
		// After the switch, the session's connector must be connected and named as the copy.
		waitFor(() -> onEdt(() -> TestApp.session() != null && TestApp.connector().isConnected()
				&& copy.equals(manager.getDatabaseConnectionName(TestApp.connector()))));
		assertEquals(1, onEdt(() -> TestApp.session().getTabbedWindow().getAllTabs().length));
	}

	@Test
	@Order(7)
	void serverConnectionsAreRefused() throws Exception {
		// no server database is covered by the Community Edition's licence
		DatabaseConnection[] all = DatabaseSetup.createAllConnections(manager);
		for (DatabaseConnection server : all)
			if (!DerbyEmbeddedConnector.class.getName().equals(server.getConnectorType(null))) {
				assertFalse(manager.isLicensed(server), server.getName(null));
				// isValid gives a non-null result for each of them, and the connection's name
				// labels any failure.
				assertNotNull(server.isValid(manager.getAllDatabaseConnectionsVector(), manager), server.getName(null));
			}
		// Edit Connections > Add... a MariaDB connection > Connect
		click(menuItem("actionEditDBConnections"));
		DatabaseConnectionDialog dialog = waitFor(() -> showing(DatabaseConnectionDialog.class, d -> true));
		click(button(dialog, "Add..."));
		// Add first asks for the connection type in an option dialog that holds a combo box.
		JDialog type = waitFor(() -> showing(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null));
		onEdt(() -> {
			// Picks MariaDB by its displayed text and confirms with the look and feel's OK label,
			// all inside one event-thread block.
			JComboBox<?> types = find(type, JComboBox.class, c -> true);
			for (int i = 0; i < types.getItemCount(); i++)
				if (String.valueOf(types.getItemAt(i)).equals("MariaDB"))
					types.setSelectedIndex(i);
			button(type, UIManager.getString("OptionPane.okButtonText")).doClick();
			return null;
		});
		click(button(dialog, "Connect"));
		// The refusal comes as a ChoiceDialog, and its message is read as plain document text.
		ChoiceDialog error = waitFor(() -> showing(ChoiceDialog.class, d -> true));
		JTextPane message = onEdt(() -> find(error, JTextPane.class, p -> true));
		assertTrue(onEdt(() -> message.getDocument().getText(0, message.getDocument().getLength())).contains("This connection cannot be used!"));
		click(button(error, "BUTTON_CLOSE"));
		// nothing connects to the server; the session stays on the embedded database
		assertTrue(Arrays.stream(manager.getAllConnectors()).noneMatch(c -> !(c instanceof DerbyEmbeddedConnector) && c.isConnected()));
		assertTrue(TestApp.connector().isConnected());
	}
}
