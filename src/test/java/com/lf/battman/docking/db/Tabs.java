package com.lf.battman.docking.db;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattManSessionData;
import com.lf.battman.db.util.ServiceConfigUtils;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.action.ActionButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.form.FormDialog;
import com.lf.commons.table.TablePanel;

/** What the session tab tests do as the user does: tool bar actions, forms, rows, previews; and the database. */
public final class Tabs {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private Tabs() {
	}

	/** The service configuration turns the change log on (as Edit Service Configuration saves it). */
	static void enableChangeLog() throws Exception {
		// One row per change kind, all under service 'database' and qualifier 'Default'.
		for (String action : new String[] { "insert", "update", "delete" })
			update("insert into BATTMANSYS.SYSCONFIG (CFSERVICEID, CFQUALIFIER, CFKEY, CFVALUE, CFCREATED, CFCRUSER)"
					+ " values ('database', 'Default', 'changelog." + action + ".enabled', 'true', current_timestamp, 'test')");
		// The session is handed the configuration loaded from the rows just written.
		DatabaseConnector connector = TestApp.connector();
		((BattManSessionData) connector.getSessionData()).setChangelogConfig(ServiceConfigUtils.loadServiceConfig(connector));
	}

	/** Whatever the program logged as an exception is a fault. */
	static void assertNoExceptionLogged() throws Exception {
		// The whole log is passed as the failure message, so a failing run shows it.
		String log = Files.readString(new File(TestApp.home(), "battman/battman.log").toPath());
		assertFalse(log.contains("Exception"), log);
	}

	static JButton action(TablePanel table, String name) throws Exception {
		return onEdt(() -> table.getToolBar().getButton(name));
	}

	/** Clicks the drop-down button of the tool bar and then its item with this command. */
	static void dropDown(TablePanel table, String name, String command) throws Exception {
		JButton button = action(table, name);
		click(button);
		// The popup menu may not be built when the click returns, so the item lookup is polled,
		// each time on the EDT.
		click(waitFor(() -> onEdt(() -> item(((ActionButton) button).getPopupMenu(), command))));
	}

	/**
	 * Depth-first search through nested menus. A JMenu is also a JMenuItem, so it is skipped as a
	 * match but still searched into. Null when no item has the command.
	 */
	static JMenuItem item(MenuElement menu, String command) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem item && !(e instanceof JMenu) && command.equals(item.getActionCommand()))
				return item;
			JMenuItem found = item(e, command);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the tool bar action and returns the form it opens, once the form has loaded its dataset. */
	static FormDialog openForm(TablePanel table, String action) throws Exception {
		click(action(table, action));
		// A View form keeps Save disabled, so its Reload button signals that loading has finished.
		return opened(waitFor(() -> showing(FormDialog.class, d -> true)), action.equals("View"));
	}

	static FormDialog opened(FormDialog form, boolean view) throws Exception {
		// Save or Reload turns enabled once the form has loaded its dataset.
		waitFor(() -> onEdt(() -> button(form, view ? "Reload" : "Save").isEnabled()));
		return form;
	}

	/** Save: waits until the form has closed (true), or shows why it refused (false). */
	static boolean save(FormDialog form) throws Exception {
		onEdt(() -> {
			// Clears any earlier message, so an old one is not taken as a refusal of this save.
			form.getStatusBar().showMessage("");
			return null;
		});
		click(button(form, "Save"));
		// Polling yields "closed", "refused", or null to keep waiting; neither outcome within 30 s
		// fails in waitFor.
		return waitFor(() -> onEdt(() -> !form.isShowing() ? "closed"
				: button(form, "Save").isEnabled() && !form.getStatusBar().getMessage().isEmpty() ? "refused" : null)).equals("closed");
	}

	/** View: nothing can be saved; closes the form. */
	static void view(TablePanel table) throws Exception {
		FormDialog view = openForm(table, "View");
		assertFalse(onEdt(() -> button(view, "Save").isEnabled()));
		click(button(view, "Close"));
		waitFor(() -> onEdt(() -> !view.isShowing()));
	}

	/** Clicks the row with the mouse as the user does: it is selected (and its session tab gets the Edit menu). */
	static void clickRow(TablePanel table, int row) throws Exception {
		Robot robot = new Robot();
		// Milliseconds; unboxing throws if the toolkit does not provide the property.
		int doubleClick = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
		// a list that is loaded again (after an analysis) loses the selection: click again
		for (int attempt = 0; attempt < 20; attempt++) {
			// Before clicking, the table must also own the focus; after a click (below), selection
			// alone is enough.
			if (onEdt(() -> table.getTable().getSelectedRowCount() == 1 && table.getTable().getSelectedRow() == row
					&& table.getTable().isFocusOwner()))
				return;
			Point p = onEdt(() -> {
				JTable t = table.getTable();
				// Scrolled first so the cell has a place on screen. The click lands in the middle
				// of column 1 of that row.
				t.scrollRectToVisible(t.getCellRect(row, 0, true));
				Rectangle cell = t.getCellRect(row, 1, true);
				Point at = t.getLocationOnScreen();
				return new Point(at.x + cell.x + cell.width / 2, at.y + cell.y + cell.height / 2);
			});
			robot.mouseMove(p.x, p.y);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// the next click is no double click
			Thread.sleep(doubleClick + 100);
			if (onEdt(() -> table.getTable().getSelectedRowCount() == 1 && table.getTable().getSelectedRow() == row))
				return;
		}
		// After 20 attempts, each of at least the double-click interval plus 100 ms.
		throw new AssertionError("Row " + row + " not selected");
	}

	/** A mouse click in the middle of the component. */
	public static void clickOn(Component component) throws Exception {
		Point p = onEdt(() -> {
			Point at = component.getLocationOnScreen();
			return new Point(at.x + component.getWidth() / 2, at.y + component.getHeight() / 2);
		});
		Robot robot = new Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	static void search(TablePanel table, String text) throws Exception {
		onEdt(() -> {
			table.getSearchField().setSearchText(text);
			table.getSearchButton().doClick();
			return null;
		});
	}

	static void waitForRows(TablePanel table, int rows) throws Exception {
		waitFor(() -> onEdt(() -> table.getTable().getRowCount() == rows));
	}

	/** The print preview (there is no printer) shows the document's first page; it is closed. */
	static void closePreview(String title) throws Exception {
		JDialog preview = waitFor(() -> showing(JDialog.class, d -> ("Print Preview - " + title).equals(d.getTitle())));
		// A page label such as "1 / 3" proves the first page was rendered.
		assertTrue(onEdt(() -> find(preview, JLabel.class, l -> l.getText() != null && l.getText().matches("1 / \\d+")) != null));
		click(button(preview, "Close"));
		waitFor(() -> onEdt(() -> !preview.isShowing()));
	}

	public static <T> T waitFor(Callable<T> condition) throws Exception {
		// 30 s deadline, polled every 100 ms. Both null and Boolean.FALSE mean "not yet". The
		// condition runs on the calling thread, so Swing access inside must go through onEdt.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(100);
		}
		throw new AssertionError("Condition not met");
	}

	public static <T extends Window> T showing(Class<T> type, Predicate<T> test) throws Exception {
		return onEdt(() -> {
			// getWindows also returns hidden and disposed windows, hence the isShowing check. The
			// first match wins.
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && test.test(type.cast(w)))
					return type.cast(w);
			return null;
		});
	}

	/**
	 * Depth-first; the container itself is not tested, only its descendants. Null when nothing
	 * matches.
	 */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Component find(Container container, String name) {
		return find(container, Component.class, c -> name.equals(c.getName()));
	}

	static <T extends Component> T find(Container container, Class<T> type) {
		return find(container, type, c -> true);
	}

	static void setText(Container container, String name, String value) throws Exception {
		onEdt(() -> {
			Component c = find(container, name);
			(c instanceof JTextComponent t ? t : find((Container) c, JTextComponent.class)).setText(value);
			return null;
		});
	}

	/** Selects the entry with this key in the combo box of that name. */
	public static void choose(Container container, String name, String key) throws Exception {
		onEdt(() -> {
			JComboBox<?> combo = (JComboBox<?>) find(container, name);
			// No break: when several entries match, the last one is selected. With no match, the
			// selection stays as it was.
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i) instanceof BatteryItem item && key.equals(String.valueOf((Object) item.getKey())))
					combo.setSelectedIndex(i);
			return null;
		});
	}

	public static void update(String sql) throws Exception {
		DatabaseConnector connector = TestApp.connector();
		// The connection goes back to the pool in finally, even when the statement fails.
		Connection connection = connector.getConnectionFromPool();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}

	/** The rows of the query as "a|b,c|d". */
	public static String query(String sql) throws Exception {
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					values.add(String.valueOf(rs.getObject(i)));
				rows.add(String.join("|", values));
			}
			return String.join(",", rows);
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}
}
