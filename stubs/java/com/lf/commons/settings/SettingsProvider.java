/*
 * Stand-in for the framework type com.lf.commons.settings.SettingsProvider, which is not available here.
 * Answers the framework's questions for named option values ("DatabaseSessionUnitListEntries", ...).
 */
package com.lf.commons.settings;

public interface SettingsProvider {

	Object getOptionValue(String name, Object defaultValue);

	void setOptionValue(String name, Object value);
}
