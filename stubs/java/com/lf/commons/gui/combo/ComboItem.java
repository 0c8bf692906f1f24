/*
 * Stand-in for the framework type com.lf.commons.gui.combo.ComboItem, which is not available here.
 * A combo box entry: a key (the value it stands for) and the label it shows. Two entries with equal keys
 * are equal, so a combo box selects an entry by an equal one.
 */
package com.lf.commons.gui.combo;

import java.util.Objects;

public class ComboItem {

	private final Object key;
	private final String label;

	public ComboItem(Object key, String label) {
		this.key = key;
		this.label = label;
	}

	/** @return the key */
	public Object getValue() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ComboItem && Objects.equals(keyText(key), keyText(((ComboItem) o).key));
	}

	static String keyText(Object key) {
		return key instanceof String || key instanceof Number || key instanceof Character ? String.valueOf(key)
				: key == null ? null : Integer.toHexString(System.identityHashCode(key));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(keyText(key));
	}

	@Override
	public String toString() {
		return label != null ? label : "";
	}
}
