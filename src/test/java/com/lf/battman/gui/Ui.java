package com.lf.battman.gui;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/** Look-ups the job tests of the main window need on top of TestApp. */
final class Ui {

	private Ui() {
	}

	/** Waits until the condition holds (at most 30 s). */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition is called at least once and polled every 100 ms. A null result counts as
		// false, and exceptions pass through.
		long end = System.currentTimeMillis() + 30000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** Waits for a showing component of the type (in any window) that passes the test, and returns it. */
	static <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
		// One-element array because the lambda cannot assign a local; it holds the first match.
		Object[] found = new Object[1];
		await(type.getSimpleName(), () -> TestApp.onEdt(() -> {
			// Windows are searched in Window.getWindows() order, each depth first, and the first
			// match wins.
			for (Window w : Window.getWindows())
				if (w.isShowing() && (found[0] = find(w, type, test)) != null)
					return true;
			return false;
		}));
		return type.cast(found[0]);
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		// A component matches only while showing, and the predicate runs on the event thread.
		if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts of the labels, buttons and text components in the container. */
	static String text(Container container) throws Exception {
		return TestApp.onEdt(() -> textOf(container));
	}

	/** text(container) on the event thread. */
	static String textOf(Container container) {
		StringBuilder out = new StringBuilder();
		collect(container, out);
		return out.toString();
	}

	private static void collect(Component c, StringBuilder out) {
		// Each text is followed by a newline, with children after their parent; a null text is
		// appended as "null".
		if (c instanceof JLabel)
			out.append(((JLabel) c).getText()).append('\n');
		else if (c instanceof AbstractButton)
			out.append(((AbstractButton) c).getText()).append('\n');
		else if (c instanceof JTextComponent)
			out.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, out);
	}

	/** The text of MainWindowHandler under the key. */
	static String text(String key) {
		return BattmanApplication.getText(MainWindowHandler.class, key);
	}

	/** Waits until the main window's status bar shows the text. */
	static void awaitStatus(String text) throws Exception {
		MainWindow main = BattmanApplication.getInstance().getMainWindow();
		// The message must equal the text exactly, not merely contain it.
		await("status " + text, () -> text.equals(TestApp.onEdt(main.statusBar::getMessage)));
	}
}
