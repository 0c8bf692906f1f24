/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.TabbedWindowTab, which is not available here.
 * One tab of a TabbedWindow: a panel with title, tool tip, icon and help ID. The window calls the tab* methods as
 * the tab is added, shown, hidden and removed. As a configurable unit it keeps no settings unless a subclass does.
 */
package com.lf.commons.docking.tabbed;

import com.lf.commons.config.Configuration;
import com.lf.commons.gui.ActionControl;
import com.lf.commons.gui.ActionDelegate;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class TabbedWindowTab extends JPanel implements ConfigurableUnit {

	protected String tabID;
	protected String title;
	protected String tooltip;
	protected Icon icon;
	protected boolean closeable;
	protected String helpID;
	protected TabbedWindow tabbedWindow;

	protected TabbedWindowTab() {
		this(null, null, false, null);
	}

	protected TabbedWindowTab(String title, String tooltip, boolean closeable, Icon icon) {
		super(new BorderLayout());
		this.title = title;
		this.tooltip = tooltip;
		this.closeable = closeable;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getToolTip() {
		return tooltip;
	}

	public Icon getIcon() {
		return icon;
	}

	public boolean isCloseable() {
		return closeable;
	}

	public String getHelpID() {
		return helpID;
	}

	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}

	/** The component the tab shows: the tab itself. */
	public Component getComponent() {
		return this;
	}

	public TabbedWindow getTabbedWindow() {
		return tabbedWindow;
	}

	/** The action control of this tab for the action manager while it is the shown tab, or null. */
	public Object getActiveControl() {
		return this instanceof ActionControl || this instanceof ActionDelegate ? this : null;
	}

	public void tabAdded(TabbedWindow window) {
		this.tabbedWindow = window;
	}

	public void tabRemoved() {
	}

	public void tabIsShowing() {
	}

	public void tabBecomesShown() {
	}

	public void tabIsHiding() {
	}

	public void tabBecomesHidden() {
	}

	public void refresh() {
	}

	public void configureUnit(String path, Configuration config) {
	}

	public void storeUnit(String path, Configuration config) {
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
