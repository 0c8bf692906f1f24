package com.lf.battman.core;

import static com.lf.battman.TestApp.onEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JComboBox;

import com.lf.battman.TestApp;
import com.lf.battman.docking.db.MyBatteryTab;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.combo.BatteryItem;

/** What the database job tests do as the user does: wait, find windows and components, and look into the database. */
final class Ui {

	private Ui() {
	}

	/** Waits until the condition gives a result other than null or false, and returns it. */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(100);
		}
		throw new AssertionError("Condition not met");
	}

	/** The showing window of the type that passes the test, or null. */
	static <T extends Window> T showing(Class<T> type, Predicate<T> test) throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && test.test(type.cast(w)))
					return type.cast(w);
			return null;
		});
	}

	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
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

	static boolean enabled(String menuItem) throws Exception {
		return onEdt(() -> TestApp.menuItem(menuItem).isEnabled());
	}

	/** The user clicks into the session (its search field): its window becomes the active one (its tab gets the Connect/Disconnect actions). */
	static void activateSession() throws Exception {
		Component field = onEdt(() -> TestApp.session().findTab(MyBatteryTab.class).getTablePanel().getSearchField());
		Point p = onEdt(() -> {
			Point at = field.getLocationOnScreen();
			return new Point(at.x + field.getWidth() / 2, at.y + field.getHeight() / 2);
		});
		Robot robot = new Robot();
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> onEdt(() -> BattmanApplication.getInstance().getMainWindow().getActionManager().getActiveDelegate() instanceof MyBatteryTab));
	}

	/** Selects the entry with this key in the combo box of that name. */
	static void choose(Container container, String name, String key) throws Exception {
		onEdt(() -> {
			JComboBox<?> combo = find(container, JComboBox.class, c -> name.equals(c.getName()));
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i) instanceof BatteryItem item && key.equals(String.valueOf((Object) item.getKey())))
					combo.setSelectedIndex(i);
			return null;
		});
	}

	static void update(String sql) throws Exception {
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}

	/** The first column of the query's rows, joined with ",". */
	static String query(String sql) throws Exception {
		DatabaseConnector connector = TestApp.connector();
		Connection connection = connector.getConnectionFromPool();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rows.length() > 0 ? "," : "").append(rs.getString(1));
			return rows.toString();
		} finally {
			DBUtils.releaseConnectionFromPool(connector, connection);
		}
	}
}
