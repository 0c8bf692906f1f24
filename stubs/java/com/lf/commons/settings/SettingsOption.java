/*
 * Stand-in for the framework type com.lf.commons.settings.SettingsOption, which is not available here.
 * A named option kept by the settings.
 */
package com.lf.commons.settings;

public class SettingsOption {

	private final String name;
	private Object value;

	public SettingsOption(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
