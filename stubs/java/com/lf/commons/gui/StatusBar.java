/*
 * Stand-in for the framework type com.lf.commons.gui.StatusBar, which is not available here.
 * A plain Swing status bar: a message with a level icon that can clear itself after a timeout, a
 * progress bar, components the program adds (connection state, buttons), the number of running tasks,
 * the default printer, a memory indicator, a clock and tasks run once a second. The cancel actions (the
 * device windows' checks of their devices) run once a second too, and from a cancel button that shows
 * while progress or tasks run and also cancels the tasks.
 */
package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CoreResources;
import com.lf.commons.gui.memory.OutOfMemoryListener;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.widgets.MessageType;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskManager;
import com.lf.commons.unit.ConfigurableUnit;

@Translations({ @I18nEntryAnnotation(key = "DATE_TIME_LOCALE", text = "en") })
public class StatusBar extends JPanel implements ConfigurableUnit {

	private final JLabel messageLabel = new JLabel(" ");
	private final JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private final JPanel items = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private final JProgressBar progressBar = new JProgressBar(0, 100);
	private final JButton cancelButton = new JButton("\u2715");
	private final JLabel printerLabel = new JLabel();
	private final JLabel timeLabel = new JLabel();
	private final JLabel grip = new JLabel();
	private final List<JSeparator> separators = new ArrayList<>();
	private final MemoryIndicator memory = new MemoryIndicator();
	private final ProgressHandle progress;
	private final List<Runnable> periodicTasks = new CopyOnWriteArrayList<>();
	private final Timer clock;
	private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
			new Locale(CoreResources.getText(StatusBar.class, "DATE_TIME_LOCALE")));

	private volatile String message = "";
	private Timer messageTimer;
	private final List<Runnable> cancelActions = new CopyOnWriteArrayList<>();
	private final JLabel tasksLabel = new JLabel();
	private BackgroundTaskManager taskManager;
	private int runningProgress;
	private int layoutMode = 1;

	public StatusBar() {
		super(new BorderLayout(4, 0));
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		progress = new ProgressHandle(this, progressBar);

		messageLabel.setMinimumSize(new Dimension(20, 16));
		add(messageLabel, BorderLayout.CENTER);

		east.setOpaque(false);
		items.setOpaque(false);
		Dimension d = progressBar.getPreferredSize();
		progressBar.setPreferredSize(new Dimension(120, Math.max(14, d.height)));
		cancelButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
		cancelButton.setFocusable(false);
		cancelButton.setVisible(false);
		cancelButton.setToolTipText(UIManager.getString("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(e -> {
			for (Runnable r : cancelActions)
				r.run();
			if (taskManager != null) taskManager.cancelAll();
		});
		tasksLabel.setVisible(false);
		printerLabel.setVisible(false);
		timeLabel.setVisible(false);
		grip.setPreferredSize(new Dimension(10, 10));
		rebuildEast();
		add(east, BorderLayout.EAST);

		clock = new Timer(1000, e -> tick());
		clock.setInitialDelay(0);
		clock.start();
	}

	private void rebuildEast() {
		east.removeAll();
		separators.clear();
		if (layoutMode == 2) {
			east.add(progressBar);
			east.add(cancelButton);
			east.add(separator());
			east.add(items);
		} else {
			east.add(items);
			east.add(separator());
			east.add(progressBar);
			east.add(cancelButton);
		}
		east.add(separator());
		east.add(tasksLabel);
		east.add(printerLabel);
		east.add(memory);
		east.add(timeLabel);
		east.add(grip);
		east.revalidate();
	}

	private JSeparator separator() {
		JSeparator s = new JSeparator(SwingConstants.VERTICAL);
		s.setPreferredSize(new Dimension(2, 16));
		separators.add(s);
		return s;
	}

	static void edt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}

	private void tick() {
		if (timeLabel.isVisible()) timeLabel.setText(timeFormat.format(new Date()));
		memory.update();
		updateTasks();
		List<Runnable> all = new ArrayList<>(periodicTasks);
		all.addAll(cancelActions);
		for (Runnable r : all) {
			try {
				r.run();
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	// ---- messages

	/**
	 * Shows a message.
	 * @param text the text, null or empty clears the message
	 * @param icon icon beside the text
	 * @param timeout milliseconds until the message is cleared, 0 or less keeps it
	 */
	public void showMessage(String text, Icon icon, int timeout) {
		final String shown = text == null ? "" : text;
		message = shown;
		edt(() -> {
			if (messageTimer != null) messageTimer.stop();
			messageLabel.setText(shown.isEmpty() ? " " : shown);
			messageLabel.setIcon(shown.isEmpty() ? null : icon);
			messageLabel.setToolTipText(shown.isEmpty() ? null : shown);
			if (timeout > 0 && !shown.isEmpty()) {
				messageTimer = new Timer(timeout, e -> {
					if (shown.equals(message)) showMessage("", (Icon) null, 0);
				});
				messageTimer.setRepeats(false);
				messageTimer.start();
			}
		});
	}

	public void showMessage(String text, ImageIcon icon, int timeout) {
		showMessage(text, (Icon) icon, timeout);
	}

	public void showMessage(String text, StatusLevel level, int timeout) {
		showMessage(text, level != null ? level.getIcon() : null, timeout);
	}

	public void showMessage(String text, StatusLevel level) {
		showMessage(text, level, 0);
	}

	public void showMessage(String text, MessageType type, int timeout) {
		showMessage(text, type != null ? type.getLevel() : null, timeout);
	}

	public void showMessage(String text, MessageType type) {
		showMessage(text, type, 0);
	}

	public void showMessage(String text, int timeout) {
		showMessage(text, (Icon) null, timeout);
	}

	public void showMessage(String text) {
		showMessage(text, (Icon) null, 0);
	}

	public void showTimedMessage(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void showMessageTimed(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void showStatusText(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void setMessage(String text) {
		showMessage(text, (Icon) null, 0);
	}

	public void setMessage(String text, StatusLevel level) {
		showMessage(text, level, 0);
	}

	public void setMessage(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void setStatus(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void setStatus(String text, StatusLevel level) {
		showMessage(text, level, 0);
	}

	public void setTimedStatus(String text, StatusLevel level, int timeout) {
		showMessage(text, level, timeout);
	}

	public void setStatusText(String text, StatusLevel level) {
		showMessage(text, level, 0);
	}

	/** @return the message shown now, "" when there is none */
	public String getMessage() {
		return message;
	}

	public String getStatusText() {
		return message;
	}

	public void setMessageShown(boolean shown) {
		edt(() -> messageLabel.setVisible(shown));
	}

	// ---- progress

	public ProgressHandle getProgressHandle() {
		return progress;
	}

	public ProgressHandle getProgress() {
		return progress;
	}

	public ProgressHandle getProgressPanel() {
		return progress;
	}

	public ProgressHandle getStatusPanel() {
		return progress;
	}

	public ProgressHandle getProgressIndicator() {
		return progress;
	}

	/** A further handle on the same progress bar; the cancel button shows while any handle has begun. */
	public ProgressHandle createProgressHandle() {
		return new ProgressHandle(this, progressBar);
	}

	void progressChanged(int delta) {
		runningProgress = Math.max(0, runningProgress + delta);
		cancelButton.setVisible(!cancelActions.isEmpty() && (runningProgress > 0 || tasksLabel.isVisible()) && progressBar.isVisible());
	}

	/** An action of the cancel button beside the progress bar (it shows while progress runs), also run once a second; each device window sets its own. */
	public void setCancelAction(Runnable action) {
		addCancelAction(action);
	}

	/** A further action of the cancel button. */
	public void addCancelAction(Runnable action) {
		if (action != null) cancelActions.add(action);
		edt(() -> progressChanged(0));
	}

	/** The status bar shows how many tasks of the manager run. */
	public void setTaskManager(BackgroundTaskManager manager) {
		taskManager = manager;
		edt(this::updateTasks);
	}

	private void updateTasks() {
		BackgroundTaskManager m = taskManager;
		int running = 0;
		StringBuilder names = new StringBuilder();
		if (m != null)
			for (BackgroundTask t : m.getTasks())
				if (m.isRunning(t)) {
					running++;
					names.append(names.length() == 0 ? "" : ", ").append(t.getTitle());
				}
		tasksLabel.setVisible(running > 0);
		tasksLabel.setText(running > 0 ? "\u231B " + running : "");
		tasksLabel.setToolTipText(running > 0 ? names.toString() : null);
		progressChanged(0);
	}

	public void setProgressVisible(boolean visible) {
		edt(() -> {
			progressBar.setVisible(visible);
			progressChanged(0);
		});
	}

	public void setProgressShown(boolean shown) {
		setProgressVisible(shown);
	}

	// ---- items

	/** Adds a component (connection state, buttons, ...) to the right part of the bar. */
	public void addComponent(JComponent comp) {
		edt(() -> {
			items.add(comp);
			items.revalidate();
			items.repaint();
		});
	}

	public void addItem(JComponent item) {
		addComponent(item);
	}

	public void removeItem(JComponent item) {
		edt(() -> {
			items.remove(item);
			items.revalidate();
			items.repaint();
		});
	}

	/** Runs the task on the event thread once a second. */
	public void addPeriodicTask(Runnable task) {
		periodicTasks.add(task);
	}

	/**
	 * @param mode 1: added components before the progress bar, 2: the progress bar first
	 */
	public void setLayoutMode(int mode) {
		layoutMode = mode;
		edt(this::rebuildEast);
	}

	public void setSeparatorVisible(boolean visible) {
		edt(() -> separators.forEach(s -> s.setVisible(visible)));
	}

	public void setGripVisible(boolean visible) {
		edt(() -> grip.setVisible(visible));
	}

	public void setTimeVisible(boolean visible) {
		edt(() -> {
			timeLabel.setVisible(visible);
			if (visible) timeLabel.setText(timeFormat.format(new Date()));
		});
	}

	public boolean isTimeVisible() {
		return timeLabel.isVisible();
	}

	/** Shows the default printer; null hides it. */
	public void setPrinterName(String name) {
		edt(() -> {
			printerLabel.setText(name);
			printerLabel.setToolTipText(name);
			printerLabel.setVisible(name != null && !name.isEmpty());
		});
	}

	public void setDefaultPrinter(String name) {
		setPrinterName(name);
	}

	// ---- memory

	public MemoryIndicator getMemoryController() {
		return memory;
	}

	public MemoryIndicator getMemoryIndicator() {
		return memory;
	}

	/**
	 * @param percent share of the maximum heap above which the out of memory handlers are told; 0 hides the
	 *            memory indicator and stops the check
	 */
	public void setMemoryThreshold(int percent) {
		memory.threshold = Math.max(0, Math.min(100, percent));
		edt(() -> {
			memory.setVisible(memory.threshold != 0);
			memory.update();
		});
	}

	public int getMemoryThreshold() {
		return memory.threshold;
	}

	// ---- settings (registered as unit "StatusBar")

	public void configureUnit(String unitName, Configuration configuration) {
		if (configuration != null)
			setTimeVisible(configuration.getBoolean(unitName + ":timeVisible", isTimeVisible()));
	}

	public void storeUnit(String unitName, Configuration configuration) {
		if (configuration != null) configuration.setBoolean(unitName + ":timeVisible", isTimeVisible());
	}

	/**
	 * Heap use of this program; a click collects garbage. Above the threshold (after one collection)
	 * the out of memory handlers are told, highest priority first, once until the use drops again.
	 */
	public static class MemoryIndicator extends JProgressBar {

		private final List<OutOfMemoryListener> handlers = new CopyOnWriteArrayList<>();
		private int threshold = 0;
		private boolean notified;
		private long lastCollect;

		MemoryIndicator() {
			super(0, 100);
			setStringPainted(true);
			setPreferredSize(new Dimension(110, getPreferredSize().height));
			setVisible(false);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) collectGarbage();
				}
			});
		}

		public void addOutOfMemoryHandler(OutOfMemoryListener handler) {
			handlers.add(handler);
		}


		public void collectGarbage() {
			System.gc();
			lastCollect = System.currentTimeMillis();
			update();
		}

		private static int usedPercent() {
			Runtime rt = Runtime.getRuntime();
			return (int) ((rt.totalMemory() - rt.freeMemory()) * 100L / rt.maxMemory());
		}

		void update() {
			Runtime rt = Runtime.getRuntime();
			long used = rt.totalMemory() - rt.freeMemory();
			setValue(usedPercent());
			setString((used >> 20) + "M / " + (rt.maxMemory() >> 20) + "M");
			setToolTipText(getString());
			if (threshold <= 0) return;
			int percent = usedPercent();
			if (percent < threshold) {
				notified = false;
				return;
			}
			if (notified) return;
			if (System.currentTimeMillis() - lastCollect > 10000) {
				collectGarbage();
				if (usedPercent() < threshold) return;
			}
			notified = true;
			List<OutOfMemoryListener> sorted = new ArrayList<>(handlers);
			sorted.sort(Comparator.comparingInt(OutOfMemoryListener::getPriority).reversed());
			SwingUtilities.invokeLater(() -> sorted.forEach(OutOfMemoryListener::handleOutOfMemory));
		}
	}
}
