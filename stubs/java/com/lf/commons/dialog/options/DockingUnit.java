/*
 * Stand-in for the framework type com.lf.commons.dialog.options.DockingUnit, which is not available here.
 * Options page "Docking": what closing a docking window does, closing with Escape, and whether the
 * docking windows follow the main window when it is iconified, restored or brought to front.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

public class DockingUnit extends AbstractOptionsUnit {

	/** Closing removes the window. */
	public static final int CLOSE_FULL = 0;
	/** Closing hides the window; it can be shown again from the window menu. */
	public static final int CLOSE_DOCK_SHOW = 1;

	public DockingUnit() {
		super("Docking", "Behaviour of the docking windows");
		addChoice("closeAction", "Closing a window:", new int[] { CLOSE_FULL, CLOSE_DOCK_SHOW },
				new String[] { "Closes it", "Hides it" });
		addCheckBox("closeOnEscape", "Close the active window with Escape");
		addCheckBox("mainIconify", "Iconify windows with the main window");
		addCheckBox("mainDeiconify", "Restore windows with the main window");
		addCheckBox("mainToFront", "Bring windows to front with the main window");
	}

	public static void storeDefaultValues(String path, Configuration config, boolean closeOnEscape, int closeAction,
			boolean mainIconify, boolean mainDeiconify, boolean mainToFront) {
		setBoolean(path, config, "closeOnEscape", closeOnEscape);
		setInt(path, config, "closeAction", closeAction);
		setBoolean(path, config, "mainIconify", mainIconify);
		setBoolean(path, config, "mainDeiconify", mainDeiconify);
		setBoolean(path, config, "mainToFront", mainToFront);
	}

	public static int getCloseAction(String path, Configuration config, int def) {
		return getInt(path, config, "closeAction", def);
	}

	public static boolean getCloseOnEscape(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "closeOnEscape", def);
	}

	public static boolean getMainIconify(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "mainIconify", def);
	}

	public static boolean getMainDeiconify(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "mainDeiconify", def);
	}

	public static boolean getMainToFront(String path, Configuration config, boolean def) {
		return getBoolean(path, config, "mainToFront", def);
	}
}
