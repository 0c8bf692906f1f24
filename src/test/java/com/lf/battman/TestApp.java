package com.lf.battman;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.gui.BattManGUI;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseTablePanelSessionTab;
import com.lf.commons.table.TablePanel;
import com.lf.commons.wizard.DatabaseWizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * The shared harness for tests that need the running program.
 * <p>
 * {@link #start} starts the program in this JVM the way {@code BattManGUI.main} does, with {@code user.home} set to a
 * new temporary directory and {@code -configdir battman} (so everything the program writes stays in that
 * directory), and waits until a session on the embedded database is open: it passes the Community Edition hint
 * (Continue) and, on a first start, the database wizard (Finish, which creates the database). The program keeps
 * singletons and can start only once per JVM: surefire runs every test class in a fresh JVM (pom.xml), so a test
 * class calls {@code start()} once (e.g. in {@code @BeforeAll}) and {@link #stop()} at the end. File &gt; Exit ends
 * the JVM with System.exit: tests of it run the program in a child JVM ({@link #startChild}), whose
 * {@link #main} starts it, waits for the session and clicks File &gt; Exit.
 * <p>
 * UI access: {@link #menuItem} finds a menu item of the main window by action command or name, {@link #click}
 * clicks a button or item on the event thread without waiting (it may open a modal dialog),
 * {@link #waitForDialog} waits for the showing dialog of a type, {@link #button} finds a button in a container by
 * name or text, {@link #onEdt} runs code on the event thread and returns its result, {@link #tablePanel} gives the
 * TablePanel of a session tab (e.g. {@code MyBatteryTab.class}), {@link #connector} the session's database connector.
 */
public final class TestApp {

	/** Seconds to wait for the session or a dialog. */
	public static final int TIMEOUT_SECONDS = 120;

	/**
	 * Set by start, read by home() and stop().
	 */
	private static File home;

	private TestApp() {
	}

	/** Starts the program on a new temporary home directory and waits for the open embedded session. */
	public static MainWindow start(String... args) throws Exception {
		return start(Files.createTempDirectory("battman-test").toFile(), args);
	}

	/** Starts the program with {@code user.home} = home (kept from an earlier run, or new) and waits for the session. */
	public static MainWindow start(File home, String... args) throws Exception {
		TestApp.home = home;
		// Set before main, so the configuration directory resolves under this home.
		System.setProperty("user.home", home.getAbsolutePath());
		// The program builds parts of its UI off the event thread (e.g. BattManGUI's start thread), which Nimbus, its
		// fallback look and feel here, answers now and then with a ClassCastException while painting; tests use Metal.
		java.util.List<String> all = new java.util.ArrayList<>(java.util.List.of("-configdir", "battman"));
		// A -plaf from the caller wins; Metal is added only otherwise.
		if (!java.util.Arrays.asList(args).contains("-plaf"))
			all.addAll(java.util.List.of("-plaf", "javax.swing.plaf.metal.MetalLookAndFeel"));
		all.addAll(java.util.Arrays.asList(args));
		BattManGUI.main(all.toArray(new String[0]));
		// Returns only once the session is open; a timeout throws AssertionError.
		waitForSession();
		return BattmanApplication.getInstance().getMainWindow();
	}

	/** The temporary home directory; the program's configuration directory is {@code <home>/battman}. */
	public static File home() {
		return home;
	}

	/**
	 * Waits until the session window shows a connected session with its tabs, pressing Continue on the Community
	 * Edition hint and Finish in the database wizard on the way.
	 */
	public static DatabaseTabbedSession waitForSession() throws Exception {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
		// Weak keys let disposed windows go. Each dialog is clicked once, since the click runs
		// later and the dialog may still be showing on the next poll.
		Set<Window> clicked = Collections.newSetFromMap(new WeakHashMap<>());
		while (System.currentTimeMillis() < end) {
			DatabaseTabbedSession session = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (!w.isShowing() || clicked.contains(w))
						continue;
					if ("CommunityEditionHint".equals(w.getName()) && clicked.add(w))
						click(((JDialog) w).getRootPane().getDefaultButton());
					else if (w instanceof DatabaseWizard && clicked.add(w))
						click(button(w, "Finish"));
				}
				return session();
			});
			// Being connected is not enough: the session counts as open only once a table tab
			// exists.
			if (session != null && session.getConnector().isConnected() && onEdt(() -> session.findTab(DatabaseTablePanelSessionTab.class) != null))
				return session;
			Thread.sleep(200);
		}
		throw new AssertionError("No open session after " + TIMEOUT_SECONDS + " s; showing: " + showing());
	}

	/** The selected session of the session window, null if none. */
	public static DatabaseTabbedSession session() {
		MainWindow main = BattmanApplication.getInstance().getMainWindow();
		if (main == null || main.getDockingManager() == null)
			return null;
		BattManDatabaseSessionWindow window = (BattManDatabaseSessionWindow) main.getDockingManager()
				.findFirstBestWindow(BattManDatabaseSessionWindow.class);
		Object tab = window != null ? window.getSelectedTab() : null;
		return tab instanceof DatabaseTabbedSession ? (DatabaseTabbedSession) tab : null;
	}

	/** The connector of the open session. */
	public static DatabaseConnector connector() {
		// Throws NullPointerException when no session is selected.
		return session().getConnector();
	}

	/** The TablePanel of the session tab of the given type (e.g. MyBatteryTab.class). */
	public static TablePanel tablePanel(Class<? extends DatabaseTablePanelSessionTab> tabType) throws Exception {
		return onEdt(() -> session().findTab(tabType).getTablePanel());
	}

	/** The menu item of the main window's menu bar (any depth) with this action command or name. */
	public static JMenuItem menuItem(String commandOrName) throws Exception {
		JMenuItem item = onEdt(() -> find(BattmanApplication.getInstance().getMainWindow().getJMenuBar(), commandOrName));
		if (item == null)
			throw new AssertionError("No menu item " + commandOrName);
		return item;
	}

	private static JMenuItem find(MenuElement element, String commandOrName) {
		for (MenuElement e : element.getSubElements()) {
			// The search is depth first, and the first item matching the command or name wins.
			if (e instanceof JMenuItem && (commandOrName.equals(((JMenuItem) e).getActionCommand())
					|| commandOrName.equals(e.getComponent().getName())))
				return (JMenuItem) e;
			JMenuItem found = find(e, commandOrName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Clicks the button or menu item on the event thread and returns at once (the click may open a modal dialog). */
	public static void click(AbstractButton button) {
		// invokeLater rather than invokeAndWait, since a click that opens a modal dialog would
		// block the caller until the dialog closes.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The first button (any depth) in the container whose name or text is the given one, null if none. */
	public static AbstractButton button(Container container, String nameOrText) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && (nameOrText.equals(c.getName()) || nameOrText.equals(((AbstractButton) c).getText())))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = button((Container) c, nameOrText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for a showing window (dialog) of the given type and returns it. */
	public static <T extends Window> T waitForDialog(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
		while (System.currentTimeMillis() < end) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && type.isInstance(w))
						return type.cast(w);
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("No " + type.getSimpleName() + " after " + TIMEOUT_SECONDS + " s; showing: " + showing());
	}

	/** Runs the code on the event thread, waits for it and returns its result. */
	public static <T> T onEdt(Callable<T> code) throws Exception {
		// invokeAndWait may not be called on the event thread, so code there runs directly.
		if (SwingUtilities.isEventDispatchThread())
			return code.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(code.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	private static String showing() throws Exception {
		return onEdt(() -> Stream.of(Window.getWindows()).filter(Window::isShowing)
				.map(w -> w.getClass().getSimpleName() + "[" + w.getName() + "]").toList().toString());
	}

	/** Stops the embedded database and deletes the temporary home directory (the JVM ends after the test class). */
	public static void stop() throws Exception {
		// Stopped on the event thread, before the directory holding its files is deleted.
		onEdt(() -> BattmanApplication.getInstance().getDatabaseManager().stopEmbedded(DerbyEmbeddedConnector.class.getName()));
		// Only directories that start() created itself are deleted; a home passed in by the caller
		// is left in place.
		if (home != null && home.getName().startsWith("battman-test"))
			delete(home);
	}

	/** Deletes a directory tree; files that go away meanwhile (Derby's lock file on shutdown) are no error. */
	private static void delete(File file) {
		// listFiles gives null for a plain file or a vanished entry; a failed delete is ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Starts {@link #main} in a child JVM with this JVM's class path; its output goes to {@code <home>/child.out}.
	 */
	public static Process startChild(File home) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Standard error is merged into child.out, so a failure's stack trace lands there.
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), TestApp.class.getName(),
				home.getAbsolutePath()).redirectErrorStream(true).redirectOutput(new File(home, "child.out")).start();
	}

	/**
	 * In a child JVM: starts the program on the home directory args[0], waits for the open embedded session, checks
	 * that it shows the five tabs, then clicks File &gt; Exit (the program ends the JVM). Exit code 2 if the session
	 * did not open, 3 if tabs are missing.
	 */
	public static void main(String[] args) {
		try {
			start(new File(args[0]));
			DatabaseTabbedSession session = session();
			for (String tab : new String[] { "MyBatteryTab", "BatteryTab", "OrganizationTab", "LocationTab", "MeasurementTab" })
				if (onEdt(() -> session.findTab(Class.forName("com.lf.battman.docking.db." + tab))) == null) {
					System.err.println("Missing session tab " + tab);
					System.exit(3);
				}
			// Returns at once; the program then ends the JVM, and its exit code is the one the
			// test checks.
			click(menuItem("actionExit"));
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(2);
		}
	}
}
