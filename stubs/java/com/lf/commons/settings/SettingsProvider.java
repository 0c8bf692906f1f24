/*
 * Stand-in for the framework type com.lf.commons.settings.SettingsProvider, which is not available here.
 */
package com.lf.commons.settings;

public interface SettingsProvider {
}
