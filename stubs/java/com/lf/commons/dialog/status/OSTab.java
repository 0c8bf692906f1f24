/*
 * Stand-in for the framework type com.lf.commons.dialog.status.OSTab, which is not available here.
 * The operating system: os.* and user.* properties, processors, load, screens.
 */
package com.lf.commons.dialog.status;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.List;

public class OSTab extends PropertyTab {

	public String getTitle() {
		return "OS";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		addSystemProperties(rows, "os.", "user.", "line.separator", "file.separator", "path.separator", "java.io.tmpdir");
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		add(rows, "Processors", os.getAvailableProcessors());
		add(rows, "System Load Average", os.getSystemLoadAverage());
		if (!GraphicsEnvironment.isHeadless())
			for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
				add(rows, "Screen " + d.getIDstring(), d.getDefaultConfiguration().getBounds());
		return rows;
	}
}
