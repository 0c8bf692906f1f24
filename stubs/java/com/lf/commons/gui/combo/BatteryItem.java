/*
 * Stand-in for the framework type com.lf.commons.gui.combo.BatteryItem, which is not available here.
 * The combo box and list entry the program uses everywhere: a key (an id, a code, a dataset or a
 * connection) and a label; optionally the database connector the key belongs to.
 */
package com.lf.commons.gui.combo;

import com.lf.commons.db.DatabaseConnector;

public class BatteryItem extends ComboItem {

	private DatabaseConnector connector;

	public BatteryItem(Object key, String label) {
		super(key, label);
	}

	/**
	 * @return the key, typed as the caller takes it (String for a text key, or cast to the key's class).
	 *         The bound keeps String.valueOf(getKey()) on String.valueOf(Object).
	 */
	@SuppressWarnings("unchecked")
	public <T extends Object & Comparable<?>> T getKey() {
		return (T) getValue();
	}

	/** @return the label */
	public String getText() {
		return getLabel();
	}

	public Object getId() {
		return getValue();
	}

	public Object getFirst() {
		return getValue();
	}

	public String getName() {
		return getLabel();
	}

	public void setConnector(DatabaseConnector connector) {
		this.connector = connector;
	}

	public DatabaseConnector getConnector() {
		return connector;
	}

	public Object getSecond() {
		return connector;
	}
}
