/*
 * Stand-in for the framework type com.lf.commons.docking.WindowParamDef, which is not available here.
 * The plain parameter record a DockingWindow keeps its docking state in.
 */
package com.lf.commons.docking;

public class WindowParamDef {

	public String windowID;
	public String title;
	public String tooltip;
	/** The icon, as a URL or resource string (ResourceCache key). */
	public Object icon;
	public int width;
	public int height;
	public int mode;
	public boolean automatic;
	public boolean growing;
	public boolean buttonVisible;
	public boolean buttonPressed;
	public boolean windowMode;
	public boolean windowVisible;
	public int windowLocationX = -1;
	public int windowLocationY = -1;
	public int windowWidth = -1;
	public int windowHeight = -1;
	public int windowState = -1;
	public DockingManager dockingManager;
	public String[] supportedActions;
	public Object actions;
}
