/*
 * Stand-in for the framework type com.lf.commons.core.WindowRegistry, which is not available here.
 * Keeps the application's open dialogs and frames.
 */
package com.lf.commons.core;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WindowRegistry {

	private static final WindowRegistry INSTANCE = new WindowRegistry();

	private final Map<Window, Boolean> windows = Collections.synchronizedMap(new WeakHashMap<>());

	public static WindowRegistry getInstance() {
		return INSTANCE;
	}

	public void register(Window window) {
		windows.put(window, Boolean.TRUE);
	}

	/** The registered windows that are still displayable. */
	public List<Window> getWindows() {
		List<Window> list = new ArrayList<>();
		synchronized (windows) {
			for (Window w : windows.keySet()) {
				if (w.isDisplayable()) list.add(w);
			}
		}
		return list;
	}
}
