/*
 * Stand-in for the framework type com.lf.commons.table.TableResources, which is not available here.
 * The class the program's icon URLs are looked up through (MyBatteryTab); the paths it asks for are
 * absolute, so the class only anchors the class loader.
 */
package com.lf.commons.table;

public final class TableResources {

	private TableResources() {
	}
}
