/*
 * Stand-in for the framework type com.lf.commons.dialog.status.JavaTab, which is not available here.
 * The Java runtime: java.* properties, memory, JVM arguments.
 */
package com.lf.commons.dialog.status;

import java.lang.management.ManagementFactory;
import java.util.List;

public class JavaTab extends PropertyTab {

	public String getTitle() {
		return "Java";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		addSystemProperties(rows, "java.", "jdk.", "sun.arch", "sun.boot");
		Runtime rt = Runtime.getRuntime();
		add(rows, "Max Memory (MB)", rt.maxMemory() / (1024 * 1024));
		add(rows, "Total Memory (MB)", rt.totalMemory() / (1024 * 1024));
		add(rows, "Free Memory (MB)", rt.freeMemory() / (1024 * 1024));
		add(rows, "JVM Arguments", String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()));
		return rows;
	}
}
