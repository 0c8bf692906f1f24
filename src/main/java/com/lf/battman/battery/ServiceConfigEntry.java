package com.lf.battman.battery;

/**
 * Names one SYSCONFIG row by its primary key (service id, qualifier, key) and carries the type
 * of its value (a class name, see ChangelogSettings.getSettingType).
 */
public class ServiceConfigEntry {

	public final String serviceId;

	public final String qualifier;

	public final String key;

	/**
	 * ServiceConfigForm compares this with Boolean's class name. A match gives a check box,
	 * anything else a text field.
	 */
	public final String type;

	public ServiceConfigEntry(String serviceId, String qualifier, String key, String type) {
		this.serviceId = serviceId;
		this.qualifier = qualifier;
		this.key = key;
		this.type = type;
	}

}
