/*
 * Stand-in for the framework type com.lf.commons.settings.SettingsOption, which is not available here.
 */
package com.lf.commons.settings;

public class SettingsOption {
}
