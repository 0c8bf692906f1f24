/*
 * Stand-in for the framework type com.lf.commons.docking.DockingWindow, which is not available here.
 * A window that the DockingManager shows in one of its regions (1 left, 2 centre, 3 bottom, 4 right) or, in window
 * mode, in a window of its own. The manager calls the window* methods as the window is added, shown, activated,
 * hidden, closed and removed.
 */
package com.lf.commons.docking;

import com.lf.commons.gui.ActionDelegate;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface DockingWindow {

	String getID();

	void setID(String id);

	String getTitle();

	String getToolTip();

	ImageIcon getIcon();

	Component getComponent();

	int getPreferredWidth();

	void setPreferredWidth(int width);

	int getPreferredHeight();

	void setPreferredHeight(int height);

	int getMode();

	void setMode(int mode);

	boolean isAutomatic();

	void setAutomatic(boolean automatic);

	boolean isGrowing();

	void setGrowing(boolean growing);

	boolean isButtonVisible();

	void setButtonVisible(boolean visible);

	/** True while the window is shown (its button is pressed). */
	boolean isButtonPressed();

	void setButtonPressed(boolean pressed);

	boolean isWindowVisible();

	void setWindowVisible(boolean visible);

	/** True if the window is shown in a window of its own instead of a docking region. */
	boolean isWindowMode();

	void setWindowMode(boolean mode);

	int getWindowLocationX();

	void setWindowLocationX(int x);

	int getWindowLocationY();

	void setWindowLocationY(int y);

	int getWindowWidth();

	void setWindowWidth(int width);

	int getWindowHeight();

	void setWindowHeight(int height);

	int getWindowState();

	void setWindowState(int state);

	void windowAdded(DockingManager manager, int location);

	void windowRemoved(DockingManager manager, int location);

	void windowClosed(int location);

	void windowBecomesShown(int location);

	void windowBecomesHidden(int location);

	void windowIsShowing(int location);

	void windowIsHiding(int location);

	void windowIsActive(int location);

	void windowIsInactive(int location);

	DockingManager getDockingManager();

	void refresh();

	ActionDelegate getActionDelegate();

	int getWindowLocation();
}
