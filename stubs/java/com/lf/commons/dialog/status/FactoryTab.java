/*
 * Stand-in for the framework type com.lf.commons.dialog.status.FactoryTab, which is not available here.
 * The object factories registered in the application (e.g. the dialog factory).
 */
package com.lf.commons.dialog.status;

import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectFactory;

import java.util.List;

public class FactoryTab extends PropertyTab {

	public FactoryTab() {
		setUpdatable(true);
	}

	public String getTitle() {
		return "Factories";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		for (ObjectFactory f : FactoryRegistry.getFactories())
			add(rows, f.getUniqueFactoryId(), f.getClass().getName());
		return rows;
	}
}
