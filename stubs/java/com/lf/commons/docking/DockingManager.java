/*
 * Stand-in for the framework type com.lf.commons.docking.DockingManager, which is not available here.
 * The docking area of the main window, in plain Swing: four regions (1 left, 2 centre, 3 bottom, 4 right), each a
 * JTabbedPane holding the shown windows, joined by JSplitPanes; a window in window mode is shown in a frame of its
 * own. A bar of toggle buttons and the docking menu show and hide the windows. The manager tracks the active window
 * and hands its action control to the ActionManager, keeps the status bar and runs background tasks with their
 * task dialogs.
 */
package com.lf.commons.docking;

import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.gui.ActionManager;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class DockingManager extends JPanel {

	private static final int LEFT = 1, CENTER = 2, BOTTOM = 3, RIGHT = 4;

	private final List<DockingWindow> windows = new CopyOnWriteArrayList<>();
	private final Map<DockingWindow, Integer> locations = new ConcurrentHashMap<>();
	private final Map<DockingWindow, JToggleButton> buttons = new ConcurrentHashMap<>();
	private final Map<DockingWindow, JCheckBoxMenuItem> menuItems = new ConcurrentHashMap<>();
	private final Map<DockingWindow, JFrame> dialogs = new ConcurrentHashMap<>();
	private final List<ApplicationStateListener> stateListeners = new CopyOnWriteArrayList<>();
	private final BackgroundTaskManager taskManager = new BackgroundTaskManager();

	private final JTabbedPane[] regions = new JTabbedPane[5];
	private final boolean[] regionShown = new boolean[5];
	private final JSplitPane leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JSplitPane rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JSplitPane bottomSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final CardLayout centerCards = new CardLayout();
	private final JPanel centerHolder = new JPanel(centerCards);
	private final JPanel background = new JPanel(new BorderLayout());
	private final JPanel area = new JPanel(new BorderLayout());
	private final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));

	private StatusBar statusBar;
	private ActionManager actionManager;
	private JMenu menu;
	private Window parentWindow;
	private JMenuItem[] accelerators = new JMenuItem[0];
	private DockingWindow activeWindow;
	/** While showWindow brings a window to the front that is not to be activated: its selection activates nothing. */
	private boolean quietSelection;
	private boolean closeOnEscape;
	private int closeAction;
	private boolean mainIconify = true, mainDeiconify = true, mainToFront = true;

	public DockingManager() {
		super(new BorderLayout());
		for (int i = LEFT; i <= RIGHT; i++) {
			final JTabbedPane pane = new JTabbedPane(i == BOTTOM ? JTabbedPane.BOTTOM : JTabbedPane.TOP);
			pane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			pane.addChangeListener(e -> {
				DockingWindow w = windowOf(pane.getSelectedComponent());
				if (w != null && pane.isShowing() && !quietSelection)
					activate(w);
			});
			regions[i] = pane;
		}
		centerHolder.add(regions[CENTER], "windows");
		centerHolder.add(background, "background");
		for (JSplitPane split : new JSplitPane[] { leftSplit, rightSplit, bottomSplit }) {
			split.setContinuousLayout(true);
			split.setBorder(null);
		}
		rightSplit.setResizeWeight(1.0);
		bottomSplit.setResizeWeight(1.0);
		buttonBar.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
		add(area, BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
		layoutRegions();

		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", e -> {
			Object owner = e.getNewValue();
			if (owner instanceof Component) {
				DockingWindow w = windowOf((Component) owner);
				if (w != null)
					activate(w);
			}
		});
	}

	/** Runs on the event thread: at once when called there, else later. */
	public static void edt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	// setup

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public void setActionManager(ActionManager actionManager) {
		this.actionManager = actionManager;
	}

	public void setParentWindow(Window parent) {
		this.parentWindow = parent;
		parent.addWindowListener(new WindowAdapter() {
			@Override
			public void windowIconified(WindowEvent e) {
				if (mainIconify)
					for (JFrame d : dialogs.values())
						d.setVisible(false);
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				if (mainDeiconify)
					for (JFrame d : dialogs.values())
						d.setVisible(true);
			}

			@Override
			public void windowActivated(WindowEvent e) {
				if (mainToFront)
					for (JFrame d : dialogs.values())
						if (d.isVisible())
							d.toFront();
			}
		});
	}

	/** Adds a check box item per window to the menu; it shows and hides the window. */
	public void setMenu(JMenu menu) {
		this.menu = menu;
		for (DockingWindow w : windows)
			addMenuItem(w);
	}

	/** The accelerators of these items also work in the windows shown in a window of their own. */
	public void setDockingAccelerators(JMenuItem[] items) {
		accelerators = items != null ? items.clone() : new JMenuItem[0];
		for (JFrame d : dialogs.values())
			installKeys(d);
	}

	/** Shown in place of the centre region while no window is shown there. */
	public void setNonCenterBackgroundComponent(Component component) {
		edt(() -> {
			background.removeAll();
			if (component != null)
				background.add(component, BorderLayout.CENTER);
			layoutRegions();
		});
	}

	public void setWindowCloseOnEscape(boolean closeOnEscape) {
		this.closeOnEscape = closeOnEscape;
		for (JFrame d : dialogs.values())
			installKeys(d);
	}

	/** What the close box of a window in window mode does: DockingUnit.CLOSE_FULL closes it, else it is hidden. */
	public void setWindowCloseAction(int action) {
		this.closeAction = action;
	}

	/** Whether the windows in window mode follow the main window when it is iconified, deiconified or activated. */
	public void setMainWindowActions(boolean iconify, boolean deiconify, boolean toFront) {
		mainIconify = iconify;
		mainDeiconify = deiconify;
		mainToFront = toFront;
	}

	// windows

	public void addWindow(DockingWindow window, int location) {
		if (window == null || windows.contains(window))
			return;
		final int loc = location >= LEFT && location <= RIGHT ? location : CENTER;
		windows.add(window);
		locations.put(window, loc);
		edt(() -> {
			JToggleButton b = new JToggleButton();
			b.setFocusable(false);
			b.setMargin(new java.awt.Insets(1, 4, 1, 4));
			b.addActionListener(e -> {
				if (b.isSelected())
					showWindow(window, true);
				else
					hideWindow(window);
			});
			buttons.put(window, b);
			addMenuItem(window);
			updateButton(window);
		});
		window.windowAdded(this, loc);
		if (window.isButtonPressed() || window.isWindowVisible()) {
			window.setButtonPressed(false);
			showWindow(window, false);
		}
	}

	public void removeWindow(DockingWindow window) {
		if (!windows.contains(window))
			return;
		hideWindow(window);
		int loc = getWindowLocation(window);
		windows.remove(window);
		locations.remove(window);
		if (activeWindow == window)
			activeWindow = null;
		edt(() -> {
			JToggleButton b = buttons.remove(window);
			if (b != null)
				buttonBar.remove(b);
			JCheckBoxMenuItem mi = menuItems.remove(window);
			if (mi != null && menu != null)
				menu.remove(mi);
			buttonBar.revalidate();
			buttonBar.repaint();
			updateControl();
		});
		window.windowRemoved(this, loc);
	}

	/** Shows the window without taking the active window's place (callers ask for that with showWindow(w, true)). */
	public void showWindow(DockingWindow window) {
		showWindow(window, false);
	}

	/**
	 * Shows the window; with activate it is also selected in its region, gets the focus and becomes the active window
	 * (it also becomes active while no other window is).
	 */
	public void showWindow(DockingWindow window, boolean activate) {
		if (!windows.contains(window))
			return;
		final int loc = getWindowLocation(window);
		boolean wasShown = window.isButtonPressed();
		window.setButtonPressed(true);
		window.setWindowVisible(true);
		edt(() -> {
			Component c = window.getComponent();
			if (!wasShown) {
				window.windowIsShowing(loc);
				if (window.isWindowMode())
					showDialog(window);
				else {
					JTabbedPane pane = regions[loc];
					quietSelection = !activate;
					try {
						pane.addTab(window.getTitle(), window.getIcon(), c, window.getToolTip());
					} finally {
						quietSelection = false;
					}
					pane.setTabComponentAt(pane.indexOfComponent(c), new TabHeader(window));
					layoutRegions();
				}
			}
			// it comes to the front of its region; only with activate does it get the focus and the actions
			JFrame d = dialogs.get(window);
			if (d != null && activate)
				d.toFront();
			else if (regions[loc].indexOfComponent(c) >= 0) {
				quietSelection = !activate;
				try {
					regions[loc].setSelectedComponent(c);
				} finally {
					quietSelection = false;
				}
			}
			if (activate)
				c.requestFocusInWindow();
			if (activate || activeWindow == null)
				activate(window);
			syncButton(window);
			if (!wasShown)
				window.windowBecomesShown(loc);
		});
	}

	public void hideWindow(DockingWindow window) {
		if (!windows.contains(window) || !window.isButtonPressed())
			return;
		final int loc = getWindowLocation(window);
		window.setButtonPressed(false);
		window.setWindowVisible(false);
		edt(() -> {
			window.windowIsHiding(loc);
			JFrame d = dialogs.remove(window);
			if (d != null) {
				window.setWindowLocationX(d.getX());
				window.setWindowLocationY(d.getY());
				window.setWindowWidth(d.getWidth());
				window.setWindowHeight(d.getHeight());
				d.getContentPane().removeAll();
				d.dispose();
			} else {
				regions[loc].remove(window.getComponent());
				layoutRegions();
			}
			if (activeWindow == window) {
				window.windowIsInactive(loc);
				activeWindow = null;
				DockingWindow next = windowOf(regions[CENTER].getSelectedComponent());
				if (next != null)
					activate(next);
				else
					updateControl();
			}
			syncButton(window);
			window.windowBecomesHidden(loc);
		});
	}

	public void closeWindow(DockingWindow window) {
		if (!windows.contains(window))
			return;
		hideWindow(window);
		final int loc = getWindowLocation(window);
		edt(() -> window.windowClosed(loc));
	}

	/** Closes the window; the flag makes no difference here, a closed window can always be shown again. */
	public void closeWindow(DockingWindow window, boolean force) {
		closeWindow(window);
	}

	public boolean isWindowVisible(DockingWindow window) {
		return windows.contains(window) && window.isButtonPressed();
	}

	/** The region the window is docked in, -1 if it is not added. */
	public int getWindowLocation(DockingWindow window) {
		Integer loc = window != null ? locations.get(window) : null;
		return loc != null ? loc : -1;
	}

	/** Moves the window to another region; a shown window stays shown. */
	public void setWindowLocation(DockingWindow window, int location) {
		if (!windows.contains(window) || location < LEFT || location > RIGHT || location == getWindowLocation(window))
			return;
		boolean shown = window.isButtonPressed();
		if (shown)
			hideWindow(window);
		locations.put(window, location);
		if (shown)
			showWindow(window, false);
	}

	public DockingWindow[] getAllWindows() {
		return windows.toArray(new DockingWindow[0]);
	}

	public DockingWindow[] findWindows(Class type) {
		List<DockingWindow> found = new ArrayList<>();
		for (DockingWindow w : windows)
			if (type.isInstance(w))
				found.add(w);
		return found.toArray(new DockingWindow[0]);
	}

	/** The active window of that type, else the first shown one, else the first one, else null. */
	public DockingWindow findFirstBestWindow(Class type) {
		if (type.isInstance(activeWindow))
			return activeWindow;
		DockingWindow[] found = findWindows(type);
		for (DockingWindow w : found)
			if (w.isButtonPressed())
				return w;
		return found.length > 0 ? found[0] : null;
	}

	/** The button that shows and hides the window, null if it has none (yet). */
	public JToggleButton getButton(DockingWindow window) {
		return window != null ? buttons.get(window) : null;
	}

	/** Takes a changed title, tool tip or icon of the window over into its button, menu item and tab. */
	public void updateButton(DockingWindow window) {
		edt(() -> {
			JToggleButton b = buttons.get(window);
			if (b == null)
				return;
			b.setText(window.getTitle());
			b.setIcon(window.getIcon());
			b.setToolTipText(window.getToolTip());
			boolean inBar = b.getParent() == buttonBar;
			if (window.isButtonVisible() && !inBar)
				buttonBar.add(b);
			else if (!window.isButtonVisible() && inBar)
				buttonBar.remove(b);
			buttonBar.revalidate();
			buttonBar.repaint();
			JCheckBoxMenuItem mi = menuItems.get(window);
			if (mi != null) {
				mi.setText(window.getTitle());
				mi.setIcon(window.getIcon());
			}
			JFrame d = dialogs.get(window);
			if (d != null)
				d.setTitle(window.getTitle());
			int loc = getWindowLocation(window);
			if (loc > 0) {
				int idx = regions[loc].indexOfComponent(window.getComponent());
				if (idx >= 0) {
					regions[loc].setTitleAt(idx, window.getTitle());
					regions[loc].setIconAt(idx, window.getIcon());
					regions[loc].setToolTipTextAt(idx, window.getToolTip());
					Component header = regions[loc].getTabComponentAt(idx);
					if (header instanceof TabHeader)
						((TabHeader) header).update();
				}
			}
			syncButton(window);
		});
	}

	// application state

	public void addApplicationStateListener(ApplicationStateListener listener) {
		if (listener == null || stateListeners.contains(listener))
			return;
		// the listener applies its initial states itself after its first query of the device
		stateListeners.add(listener);
	}

	public boolean canExit() {
		for (ApplicationStateListener l : stateListeners)
			if (!l.canExit())
				return false;
		return true;
	}

	public void doOnExit() {
		for (ApplicationStateListener l : stateListeners)
			l.doOnExit();
	}

	// background tasks

	public BackgroundTaskManager getBackgroundTaskManager() {
		return taskManager;
	}

	/**
	 * Starts the task and shows its task dialog (named dialogName) until it ends; the dialog stays open when the
	 * task did not succeed, so its messages can be read. Returns when the task has ended: on the event thread the
	 * dialog is modal, on other threads the caller waits. Returns the dialog (on other threads it may not be made
	 * yet: then null), or null when there was no task.
	 *
	 * @param iconOrTitle an Icon for the dialog, or a text (the title) when the task has none
	 */
	public Object startBackgroundTask(BackgroundTask task, Object iconOrTitle, String dialogName, Object owner) {
		if (task == null)
			return null;
		final TaskDialog[] dialog = new TaskDialog[1];
		if (SwingUtilities.isEventDispatchThread()) {
			dialog[0] = new TaskDialog(task, iconOrTitle, dialogName);
			taskManager.startTask(task);
			dialog[0].setVisible(true);
		} else {
			SwingUtilities.invokeLater(() -> {
				dialog[0] = new TaskDialog(task, iconOrTitle, dialogName);
				dialog[0].setVisible(true);
			});
			taskManager.startTask(task);
			while (!task.isFinished()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return dialog[0];
	}

	/** The progress dialog of one task: title, progress, the task's text, Cancel and Close. */
	private class TaskDialog extends JDialog {
		private final BackgroundTask task;
		private final JProgressBar progress = new JProgressBar(0, 1000);
		private final JTextArea text = new JTextArea(8, 50);
		private final JButton cancel = new JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		private final JButton close = new JButton("Close");
		private final Timer timer;
		private boolean done;

		TaskDialog(BackgroundTask task, Object iconOrTitle, String name) {
			super(parentWindow, task.getTitle() != null ? task.getTitle()
					: iconOrTitle instanceof String ? (String) iconOrTitle : task.getName(), DEFAULT_MODALITY_TYPE);
			this.task = task;
			setName(name);
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			Icon icon = task.getIcon() != null ? task.getIcon() : iconOrTitle instanceof Icon ? (Icon) iconOrTitle : null;
			JLabel head = new JLabel(task.getSubTitle() != null ? task.getSubTitle() : getTitle(), icon, JLabel.LEFT);
			text.setEditable(false);
			progress.setStringPainted(true);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(cancel);
			buttons.add(close);
			cancel.addActionListener(e -> task.cancel());
			close.addActionListener(e -> finish());
			close.setEnabled(false);
			JPanel content = new JPanel(new BorderLayout(6, 6));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			JPanel top = new JPanel(new BorderLayout(4, 4));
			top.add(head, BorderLayout.NORTH);
			top.add(progress, BorderLayout.SOUTH);
			content.add(top, BorderLayout.NORTH);
			content.add(new JScrollPane(text), BorderLayout.CENTER);
			content.add(buttons, BorderLayout.SOUTH);
			setContentPane(content);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (task.isFinished())
						finish();
					else
						task.cancel();
				}
			});
			pack();
			setLocationRelativeTo(parentWindow);
			timer = new Timer(150, e -> update());
			timer.start();
		}

		private void update() {
			progress.setIndeterminate(task.isIndeterminate() && !task.isFinished());
			progress.setValue(Math.round(task.getProgress() * 10));
			String t = task.getText();
			if (t != null && !t.equals(text.getText()))
				text.setText(t);
			if (task.isFinished()) {
				timer.stop();
				progress.setIndeterminate(false);
				cancel.setEnabled(false);
				close.setEnabled(true);
				if (task.getStatus() == BackgroundTask.STATUS_DONE || !isVisible())
					finish();
			}
		}

		@Override
		public void setVisible(boolean visible) {
			if (!visible || !done)
				super.setVisible(visible);
		}

		private void finish() {
			done = true;
			timer.stop();
			if (!task.isAutoRemove())
				taskManager.removeTask(task);
			dispose();
		}
	}

	// internals

	private void addMenuItem(DockingWindow window) {
		if (menu == null || menuItems.containsKey(window) && menuItems.get(window).getParent() != null)
			return;
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(window.getTitle(), window.getIcon(), window.isButtonPressed());
		mi.addActionListener(e -> {
			if (mi.isSelected())
				showWindow(window, true);
			else
				hideWindow(window);
		});
		menuItems.put(window, mi);
		menu.add(mi);
	}

	private void syncButton(DockingWindow window) {
		JToggleButton b = buttons.get(window);
		if (b != null)
			b.setSelected(window.isButtonPressed());
		JCheckBoxMenuItem mi = menuItems.get(window);
		if (mi != null)
			mi.setSelected(window.isButtonPressed());
	}

	private DockingWindow windowOf(Component c) {
		for (; c != null; c = c.getParent()) {
			for (DockingWindow w : windows)
				if (w.getComponent() == c)
					return w;
		}
		return null;
	}

	/** Makes the window the active one and hands its action control to the action manager. */
	private void activate(DockingWindow window) {
		if (window == activeWindow)
			return;
		DockingWindow old = activeWindow;
		activeWindow = window;
		if (old != null && windows.contains(old))
			old.windowIsInactive(getWindowLocation(old));
		window.windowIsActive(getWindowLocation(window));
		updateControl();
	}

	/**
	 * Hands the control of the active window to the action manager again, e.g. after the selected tab of a tabbed
	 * window changed.
	 */
	public void updateControl() {
		if (actionManager == null)
			return;
		Object control = null;
		DockingWindow w = activeWindow;
		if (w != null)
			control = w instanceof TabbedWindow ? ((TabbedWindow) w).getActiveControl() : w.getActionDelegate();
		actionManager.setActiveControl(control);
	}

	/** The window whose control the action manager holds, null if none. */
	public DockingWindow getActiveWindow() {
		return activeWindow;
	}

	private void showDialog(DockingWindow window) {
		Frame owner = parentWindow instanceof Frame ? (Frame) parentWindow : null;
		JFrame d = new JFrame(window.getTitle());
		if (owner != null)
			d.setIconImages(owner.getIconImages());
		d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		d.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (closeAction == DockingUnit.CLOSE_FULL)
					closeWindow(window);
				else
					hideWindow(window);
			}

			@Override
			public void windowActivated(WindowEvent e) {
				activate(window);
			}
		});
		d.getContentPane().add(window.getComponent(), BorderLayout.CENTER);
		int w = window.getWindowWidth() > 0 ? window.getWindowWidth() : Math.max(200, window.getPreferredWidth());
		int h = window.getWindowHeight() > 0 ? window.getWindowHeight() : Math.max(200, window.getPreferredHeight());
		d.setSize(w, h);
		if (window.getWindowLocationX() >= 0 && window.getWindowLocationY() >= 0)
			d.setLocation(window.getWindowLocationX(), window.getWindowLocationY());
		else
			d.setLocationRelativeTo(parentWindow);
		installKeys(d);
		dialogs.put(window, d);
		d.setVisible(true);
	}

	private void installKeys(JFrame d) {
		JComponent root = d.getRootPane();
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).clear();
		root.getActionMap().clear();
		for (JMenuItem item : accelerators) {
			if (item == null || item.getAccelerator() == null)
				continue;
			String key = "dock:" + item.getActionCommand();
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(item.getAccelerator(), key);
			root.getActionMap().put(key, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (item.isEnabled())
						item.doClick(0);
				}
			});
		}
		if (closeOnEscape) {
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dock:escape");
			root.getActionMap().put("dock:escape", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (Map.Entry<DockingWindow, JFrame> en : dialogs.entrySet())
						if (en.getValue() == d)
							hideWindow(en.getKey());
				}
			});
		}
	}

	/** Puts the regions that show windows into the split panes; an empty centre shows the background. */
	private void layoutRegions() {
		boolean[] shown = new boolean[5];
		for (int i = LEFT; i <= RIGHT; i++)
			shown[i] = regions[i].getTabCount() > 0;
		centerCards.show(centerHolder, shown[CENTER] ? "windows" : "background");
		Component c = centerHolder;
		if (shown[BOTTOM]) {
			bottomSplit.setTopComponent(c);
			bottomSplit.setBottomComponent(regions[BOTTOM]);
			c = bottomSplit;
		}
		if (shown[RIGHT]) {
			rightSplit.setLeftComponent(c);
			rightSplit.setRightComponent(regions[RIGHT]);
			c = rightSplit;
		}
		if (shown[LEFT]) {
			leftSplit.setLeftComponent(regions[LEFT]);
			leftSplit.setRightComponent(c);
			c = leftSplit;
		}
		area.removeAll();
		area.add(c, BorderLayout.CENTER);
		area.validate();
		area.repaint();
		for (int i = LEFT; i <= RIGHT; i++) {
			boolean appeared = shown[i] && !regionShown[i];
			regionShown[i] = shown[i];
			if (appeared && i != CENTER)
				setRegionSize(i, 20);
		}
	}

	/** Gives a region that has just appeared the preferred size of its selected window (once laid out). */
	private void setRegionSize(int region, int tries) {
		DockingWindow w = windowOf(regions[region].getSelectedComponent());
		JSplitPane split = region == LEFT ? leftSplit : region == RIGHT ? rightSplit : bottomSplit;
		if (w == null || !regionShown[region])
			return;
		if (split.getWidth() == 0 || split.getHeight() == 0) {
			if (tries > 0)
				SwingUtilities.invokeLater(() -> setRegionSize(region, tries - 1));
			return;
		}
		if (region == LEFT)
			leftSplit.setDividerLocation(Math.max(80, w.getPreferredWidth()));
		else if (region == RIGHT)
			rightSplit.setDividerLocation(Math.max(80, rightSplit.getWidth() - w.getPreferredWidth() - rightSplit.getDividerSize()));
		else if (region == BOTTOM)
			bottomSplit.setDividerLocation(Math.max(80, bottomSplit.getHeight() - w.getPreferredHeight() - bottomSplit.getDividerSize()));
	}

	/** Tab header of a docked window: its icon and title and a button that hides it. */
	private class TabHeader extends JPanel {
		private final DockingWindow window;
		private final JLabel label = new JLabel();

		TabHeader(DockingWindow window) {
			super(new FlowLayout(FlowLayout.LEFT, 4, 0));
			this.window = window;
			setOpaque(false);
			JButton hide = new JButton("\u00d7");
			hide.setMargin(new java.awt.Insets(0, 2, 0, 2));
			hide.setBorderPainted(false);
			hide.setContentAreaFilled(false);
			hide.setFocusable(false);
			hide.setToolTipText("Hide");
			hide.addActionListener(e -> hideWindow(window));
			add(label);
			add(hide);
			update();
		}

		void update() {
			label.setText(window.getTitle());
			label.setIcon(window.getIcon());
		}
	}
}
