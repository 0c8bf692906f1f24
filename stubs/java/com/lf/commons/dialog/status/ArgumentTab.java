/*
 * Stand-in for the framework type com.lf.commons.dialog.status.ArgumentTab, which is not available here.
 * The command line arguments the program was started with, and its usage text.
 */
package com.lf.commons.dialog.status;

import java.util.List;

public class ArgumentTab extends PropertyTab {

	private String usage;
	private String[] args = new String[0];

	public String getTitle() {
		return "Arguments";
	}

	public void setArguments(String usage, String[] args) {
		this.usage = usage;
		this.args = args != null ? args : new String[0];
		refresh();
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		for (int i = 0; i < args.length; i++)
			add(rows, "Argument " + (i + 1), args[i]);
		if (usage != null)
			add(rows, "Usage", usage);
		return rows;
	}
}
