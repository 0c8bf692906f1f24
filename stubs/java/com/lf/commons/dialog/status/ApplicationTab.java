/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ApplicationTab, which is not available here.
 * The application's properties (from the provider the program sets, else the defaults: deployment and JVM).
 */
package com.lf.commons.dialog.status;

import com.lf.commons.util.DeployInfo;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

public class ApplicationTab extends PropertyTab {

	private Supplier<Properties> provider = () -> getDefaultProperties(null);

	public String getTitle() {
		return "Application";
	}

	/** Where the properties come from; asked again on every refresh. */
	public void setPropertyProvider(Supplier<Properties> provider) {
		this.provider = provider;
	}

	List<String[]> rows() {
		Properties p = provider.get();
		List<String[]> rows = newRows();
		List<String> names = new ArrayList<>(p.stringPropertyNames());
		names.sort(null);
		for (String n : names)
			add(rows, n, p.getProperty(n));
		return rows;
	}

	/**
	 * Product, version and build from the deployment info (when given), plus the JVM's start time, uptime,
	 * working directory and class path.
	 */
	public static Properties getDefaultProperties(DeployInfo info) {
		Properties p = new Properties();
		if (info != null) {
			p.setProperty("Product", String.valueOf(info.getProductName()));
			p.setProperty("Version", String.valueOf(info.getVersion()));
			p.setProperty("Build", String.valueOf(info.getBuild()));
			p.setProperty("Build Date", String.valueOf(info.getBuildDate()));
			p.setProperty("Code", String.valueOf(info.getCode()));
		}
		p.setProperty("Started", new java.util.Date(ManagementFactory.getRuntimeMXBean().getStartTime()).toString());
		p.setProperty("Uptime (s)", String.valueOf(ManagementFactory.getRuntimeMXBean().getUptime() / 1000));
		p.setProperty("Working Directory", new File("").getAbsolutePath());
		p.setProperty("Class Path", System.getProperty("java.class.path", ""));
		return p;
	}
}
