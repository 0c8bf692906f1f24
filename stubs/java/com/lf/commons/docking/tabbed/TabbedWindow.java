/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabbedWindow, which is not available here.
 * A docking window that holds TabbedWindowTabs in a JTabbedPane (closeable tabs get a close button). It tells the
 * tabs and its TabListeners when tabs are added, shown, hidden and removed, its ChangeListeners when the selected tab
 * changes, and keeps its docking state in a WindowParamDef; as a unit it stores that state with DockingUtils.
 * While active it handles the shared actions "Hide Window", "Close Tab" and "Help" (the help page of the shown tab, else
 * of the window) and those its subclasses add, unless the shown tab takes the actions itself.
 */
package com.lf.commons.docking.tabbed;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.gui.ActionDelegate;
import com.lf.commons.gui.WindowAction;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabbedWindow extends JPanel implements DockingWindow, ConfigurableUnit, ActionDelegate {

	protected final WindowParamDef params = new WindowParamDef();
	protected final JTabbedPane tabbedPane = new JTabbedPane();
	private final List<TabbedWindowTab> tabs = new CopyOnWriteArrayList<>();
	private final List<TabListener> tabListeners = new CopyOnWriteArrayList<>();
	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
	private TabbedWindowTab shownTab;
	private boolean windowShown;
	private int tabCounter;
	private ImageIcon cachedIcon;
	private Object cachedIconSource;

	public TabbedWindow() {
		this("", null);
	}

	protected TabbedWindow(String title, URL icon) {
		super(new BorderLayout());
		params.windowID = getClass().getSimpleName();
		params.title = title;
		params.tooltip = title;
		params.icon = icon;
		params.width = 200;
		params.height = 200;
		params.mode = 1;
		params.buttonVisible = true;
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.addChangeListener(e -> selectionChanged());
		add(tabbedPane, BorderLayout.CENTER);
	}

	// tabs

	/** Adds the tab (once) and selects it; returns its ID. */
	public String addTab(TabbedWindowTab tab) {
		if (tabs.contains(tab)) {
			setSelectedTab(tab);
			return tab.tabID;
		}
		if (tab.tabID == null)
			tab.tabID = tab.getClass().getSimpleName() + "#" + (++tabCounter);
		tabs.add(tab);
		DockingManager.edt(() -> {
			tabbedPane.addTab(tab.getTitle(), tab.getIcon(), tab, tab.getToolTip());
			tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(tab), new TabHeader(tab));
			tab.tabAdded(this);
			for (TabListener l : tabListeners)
				l.tabAdded(this, tab.tabID, tab);
			tabbedPane.setSelectedComponent(tab);
			selectionChanged();
		});
		return tab.tabID;
	}

	public void removeTab(TabbedWindowTab tab) {
		if (tab == null || !tabs.contains(tab))
			return;
		DockingManager.edt(() -> {
			if (!tabs.contains(tab))
				return;
			for (TabListener l : tabListeners)
				l.tabBecomesRemoved(tab);
			if (shownTab == tab)
				hideTab(tab);
			tabs.remove(tab);
			tabbedPane.remove(tab);
			tab.tabRemoved();
			for (TabListener l : tabListeners)
				l.tabRemoved(this, tab.tabID, tab);
			selectionChanged();
			updateActions();
		});
	}

	public void closeSelectedTab() {
		removeTab(getSelectedTab());
	}

	public TabbedWindowTab[] getAllTabs() {
		return tabs.toArray(new TabbedWindowTab[0]);
	}

	public TabbedWindowTab getSelectedTab() {
		Component c = tabbedPane.getSelectedComponent();
		return c instanceof TabbedWindowTab && tabs.contains(c) ? (TabbedWindowTab) c : null;
	}

	public void setSelectedTab(TabbedWindowTab tab) {
		DockingManager.edt(() -> {
			if (tabs.contains(tab))
				tabbedPane.setSelectedComponent(tab);
		});
	}

	public TabbedWindowTab findTab(String tabID) {
		for (TabbedWindowTab t : tabs)
			if (t.tabID.equals(tabID))
				return t;
		return null;
	}

	public void setToolTipTextForTab(TabbedWindowTab tab, String tooltip) {
		if (tab == null)
			return;
		tab.tooltip = tooltip;
		updateTab(tab);
	}

	/** Takes a changed title, tool tip or icon of the tab over into its tab and header. */
	public void updateTab(TabbedWindowTab tab) {
		DockingManager.edt(() -> {
			int i = tabbedPane.indexOfComponent(tab);
			if (i < 0)
				return;
			tabbedPane.setTitleAt(i, tab.getTitle());
			tabbedPane.setToolTipTextAt(i, tab.getToolTip());
			tabbedPane.setIconAt(i, tab.getIcon());
			Component header = tabbedPane.getTabComponentAt(i);
			if (header instanceof TabHeader)
				((TabHeader) header).update();
		});
	}

	public void addTabListener(TabListener listener) {
		if (!tabListeners.contains(listener))
			tabListeners.add(listener);
	}


	/** Told when the selected tab changes. */
	public void addTabChangeListener(ChangeListener listener) {
		if (!changeListeners.contains(listener))
			changeListeners.add(listener);
	}

	public void removeTabChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	/** The action control of the shown tab, else this window, for the action manager. */
	public Object getActiveControl() {
		TabbedWindowTab t = getSelectedTab();
		Object control = t != null ? t.getActiveControl() : null;
		return control != null ? control : this;
	}

	// shared actions

	private WindowAction[] actions;

	/** The key of the window's help page among the core values (the help provider maps it to a help URL). */
	protected String helpKey;

	/** The help URL of the shown tab, else of the window; null if there is none. */
	private String helpUrl() {
		TabbedWindowTab t = getSelectedTab();
		String url = t != null ? t.getHelpID() : null;
		return url != null ? url : helpKey != null ? CommonsCore.getCoreValue(helpKey) : null;
	}

	public String[] getSupportedActions() {
		return new String[] { "Hide Window", "Close Tab", "Help" };
	}

	public void startControl(WindowAction[] actions) {
		this.actions = actions;
		if (actions != null)
			for (WindowAction a : actions)
				a.setEnabled(isActionAvailable(a.getName()));
	}

	public void stopControl() {
		actions = null;
	}

	public void processAction(WindowAction action) {
		String name = action.getName();
		if (name.equals("Hide Window") && params.dockingManager != null)
			params.dockingManager.hideWindow(this);
		else if (name.equals("Close Tab"))
			closeSelectedTab();
		else if (name.equals("Help"))
			ArrayUtils.openHelp(helpUrl());
		else
			performAction(name);
	}

	/** Whether a supported action can be performed now. */
	protected boolean isActionAvailable(String name) {
		if (name.equals("Close Tab")) {
			TabbedWindowTab t = getSelectedTab();
			return t != null && t.isCloseable();
		}
		if (name.equals("Help"))
			return helpUrl() != null;
		return name.equals("Hide Window");
	}

	/** Performs a supported action other than "Hide Window" and "Close Tab". */
	protected void performAction(String name) {
	}

	/** Makes the action manager ask this window again which actions are available. */
	protected void updateActions() {
		if (params.dockingManager != null && params.dockingManager.getActiveWindow() == this)
			params.dockingManager.updateControl();
	}

	private void selectionChanged() {
		TabbedWindowTab selected = windowShown ? getSelectedTab() : null;
		if (selected == shownTab)
			return;
		if (shownTab != null)
			hideTab(shownTab);
		if (selected != null) {
			for (TabListener l : tabListeners)
				l.tabIsShowing(selected);
			selected.tabIsShowing();
			shownTab = selected;
			selected.tabBecomesShown();
			for (TabListener l : tabListeners)
				l.tabBecomesShown(selected);
		}
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : changeListeners)
			l.stateChanged(e);
		updateActions();
	}

	private void hideTab(TabbedWindowTab tab) {
		for (TabListener l : tabListeners)
			l.tabIsHiding(tab);
		tab.tabIsHiding();
		shownTab = null;
		tab.tabBecomesHidden();
		for (TabListener l : tabListeners)
			l.tabBecomesHidden(tab);
	}

	/** Tab header: icon and title, and a close button for a closeable tab. */
	private class TabHeader extends JPanel {
		private final TabbedWindowTab tab;
		private final JLabel label = new JLabel();

		TabHeader(TabbedWindowTab tab) {
			super(new FlowLayout(FlowLayout.LEFT, 3, 0));
			this.tab = tab;
			setOpaque(false);
			add(label);
			if (tab.isCloseable()) {
				JButton close = new JButton("\u00d7");
				close.setMargin(new java.awt.Insets(0, 2, 0, 2));
				close.setBorderPainted(false);
				close.setContentAreaFilled(false);
				close.setFocusable(false);
				close.addActionListener(e -> removeTab(tab));
				add(close);
			}
			update();
		}

		void update() {
			label.setText(tab.getTitle());
			label.setIcon(tab.getIcon());
		}
	}

	// window parameters

	public void setTitle(String title) {
		params.title = title;
		if (params.dockingManager != null)
			params.dockingManager.updateButton(this);
	}

	public void setTooltip(String tooltip) {
		params.tooltip = tooltip;
		if (params.dockingManager != null)
			params.dockingManager.updateButton(this);
	}

	public void setIcon(URL icon) {
		params.icon = icon;
		if (params.dockingManager != null)
			params.dockingManager.updateButton(this);
	}

	public String getID() {
		return params.windowID;
	}

	public void setID(String id) {
		params.windowID = id;
	}

	public String getTitle() {
		return params.title;
	}

	public String getToolTip() {
		return params.tooltip;
	}

	public ImageIcon getIcon() {
		if (params.icon != cachedIconSource) {
			cachedIconSource = params.icon;
			cachedIcon = params.icon instanceof URL ? new ImageIcon((URL) params.icon)
					: params.icon instanceof ImageIcon ? (ImageIcon) params.icon : null;
		}
		return cachedIcon;
	}

	public Component getComponent() {
		return this;
	}

	public int getPreferredWidth() {
		return params.width;
	}

	public void setPreferredWidth(int width) {
		params.width = width;
	}

	public int getPreferredHeight() {
		return params.height;
	}

	public void setPreferredHeight(int height) {
		params.height = height;
	}

	public int getMode() {
		return params.mode;
	}

	public void setMode(int mode) {
		params.mode = mode;
	}

	public boolean isAutomatic() {
		return params.automatic;
	}

	public void setAutomatic(boolean automatic) {
		params.automatic = automatic;
	}

	public boolean isGrowing() {
		return params.growing;
	}

	public void setGrowing(boolean growing) {
		params.growing = growing;
	}

	public boolean isButtonVisible() {
		return params.buttonVisible;
	}

	public void setButtonVisible(boolean visible) {
		params.buttonVisible = visible;
		if (params.dockingManager != null)
			params.dockingManager.updateButton(this);
	}

	public boolean isButtonPressed() {
		return params.buttonPressed;
	}

	public void setButtonPressed(boolean pressed) {
		params.buttonPressed = pressed;
	}

	public boolean isWindowVisible() {
		return params.windowVisible;
	}

	public void setWindowVisible(boolean visible) {
		params.windowVisible = visible;
	}

	public boolean isWindowMode() {
		return params.windowMode;
	}

	public void setWindowMode(boolean mode) {
		params.windowMode = mode;
	}

	public int getWindowLocationX() {
		return params.windowLocationX;
	}

	public void setWindowLocationX(int x) {
		params.windowLocationX = x;
	}

	public int getWindowLocationY() {
		return params.windowLocationY;
	}

	public void setWindowLocationY(int y) {
		params.windowLocationY = y;
	}

	public int getWindowWidth() {
		return params.windowWidth;
	}

	public void setWindowWidth(int width) {
		params.windowWidth = width;
	}

	public int getWindowHeight() {
		return params.windowHeight;
	}

	public void setWindowHeight(int height) {
		params.windowHeight = height;
	}

	public int getWindowState() {
		return params.windowState;
	}

	public void setWindowState(int state) {
		params.windowState = state;
	}

	// docking callbacks

	public void windowAdded(DockingManager manager, int location) {
		params.dockingManager = manager;
	}

	/** A window taken out of the docking manager is done with: its tabs are removed (and so closed). */
	public void windowRemoved(DockingManager manager, int location) {
		for (TabbedWindowTab t : getAllTabs())
			removeTab(t);
		params.dockingManager = null;
	}

	public void windowClosed(int location) {
	}

	public void windowIsShowing(int location) {
	}

	public void windowBecomesShown(int location) {
		windowShown = true;
		selectionChanged();
	}

	public void windowIsHiding(int location) {
	}

	public void windowBecomesHidden(int location) {
		windowShown = false;
		selectionChanged();
	}

	public void windowIsActive(int location) {
	}

	public void windowIsInactive(int location) {
	}

	public DockingManager getDockingManager() {
		return params.dockingManager;
	}

	public void refresh() {
		TabbedWindowTab t = getSelectedTab();
		if (t != null)
			t.refresh();
	}

	public ActionDelegate getActionDelegate() {
		return this;
	}

	public int getWindowLocation() {
		return params.dockingManager != null ? params.dockingManager.getWindowLocation(this) : -1;
	}

	// unit

	public void configureUnit(String path, Configuration config) {
		DockingUtils.configure(path, config, this);
	}

	public void storeUnit(String path, Configuration config) {
		DockingUtils.store(path, config, this);
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
