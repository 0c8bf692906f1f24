/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ConnectionTab, which is not available here.
 * The JDBC drivers loaded in the JVM, with their versions.
 */
package com.lf.commons.dialog.status;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.List;

public class ConnectionTab extends PropertyTab {

	public ConnectionTab() {
		setUpdatable(true);
	}

	public String getTitle() {
		return "Connection";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements();) {
			Driver d = e.nextElement();
			add(rows, d.getClass().getName(), d.getMajorVersion() + "." + d.getMinorVersion()
					+ (d.jdbcCompliant() ? ", JDBC compliant" : ""));
		}
		add(rows, "Login Timeout (s)", DriverManager.getLoginTimeout());
		return rows;
	}
}
