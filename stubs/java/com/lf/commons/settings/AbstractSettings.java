/*
 * Stand-in for the framework type com.lf.commons.settings.AbstractSettings, which is not available here.
 * The settings file of the application ("<dir>/<name>", Configuration format) and the registry of
 * the units whose state it keeps: a unit reads its state when it is registered and writes it back
 * when it is unregistered or the settings are saved. The defaults a subclass copies in
 * (copyConfigVariables) are overwritten by the stored values, then applyOverrideValues runs.
 */
package com.lf.commons.settings;

import com.lf.commons.config.Configuration;
import com.lf.commons.model.OptionsModel;
import com.lf.commons.unit.ConfigUnitRegistry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationUnit;
import com.lf.commons.unit.UnitComponent;
import com.lf.commons.unit.UnitInfo;
import com.lf.commons.unit.UnitManager;
import com.lf.commons.unit.UnitParent;
import com.lf.commons.unit.UnitPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AbstractSettings implements OptionsModel, UnitManager, ConfigUnitRegistry, UnitParent, UnitInfo, UnitComponent, UnitPool {

	protected File settingsDir;
	protected File configFile;
	protected Configuration configuration;

	private final Map<String, Object> units = new LinkedHashMap<>();
	private final Map<String, Object> optionsUnits = new LinkedHashMap<>();
	private final Map<String, SettingsOption> options = new LinkedHashMap<>();
	private boolean firstStart;
	private boolean modified;

	/** Only for visual design tools: settings without a file. */
	public AbstractSettings() {
		configuration = new Configuration();
	}

	/** The settings kept in the file of the given name in the directory. */
	public AbstractSettings(File dir, String name) {
		settingsDir = dir;
		configFile = new File(dir, name);
		configuration = new Configuration();
		firstStart = !configFile.isFile();
		copyConfigVariables();
		if (!firstStart) {
			try (InputStream in = new FileInputStream(configFile)) {
				configuration.read(in);
			} catch (Exception e) {
				log(Level.WARNING, "Settings " + configFile + " could not be read, using the defaults: " + e);
			}
		}
		applyOverrideValues();
	}

	/** Copies the default values into the configuration; subclasses provide them. */
	protected void copyConfigVariables() {
	}

	/** Sets the values that replace stored ones after loading; subclasses provide them. */
	protected void applyOverrideValues() {
	}

	@Override
	protected void finalize() {
		// nothing held outside the object
	}

	private static void log(Level level, String message) {
		Logger.getLogger(AbstractSettings.class.getName()).log(level, message);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/** The same configuration (the program asks for it under these names too). */
	public Configuration getUserConfiguration() {
		return configuration;
	}

	public Configuration getUserData() {
		return configuration;
	}

	/** True if there was no settings file when the settings were created. */
	public boolean isFirstStart() {
		return firstStart;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	// Files and directories

	public File getConfigFile() {
		return configFile;
	}

	public File getConfigDirectory() {
		return settingsDir;
	}

	private File subDirectory(String name) {
		File dir = new File(settingsDir, name);
		dir.mkdirs();
		return dir;
	}

	public File getDataDirectory() {
		return subDirectory("data");
	}

	public File getTempDirectory() {
		return subDirectory("temp");
	}

	public File getDocumentDirectory() {
		return subDirectory("doc");
	}

	/** Where product keys and archived logs are kept. */
	public File getStoreDirectory() {
		return subDirectory("store");
	}

	/** Where the logs of earlier runs are (LogArchiver puts them into the store directory). */
	public File getLogDirectory() {
		return getStoreDirectory();
	}

	/**
	 * Writes the state of every registered unit into the configuration and the configuration into
	 * the settings file. Returns false if the file could not be written.
	 */
	public boolean save() {
		for (Map.Entry<String, Object> e : snapshot()) {
			storeState(e.getKey(), e.getValue());
		}
		if (configFile == null) {
			return false;
		}
		try {
			settingsDir.mkdirs();
			File temp = new File(settingsDir, configFile.getName() + ".tmp");
			try (OutputStream out = new FileOutputStream(temp)) {
				configuration.write(out);
			}
			Files.move(temp.toPath(), configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			modified = false;
			return true;
		} catch (Exception e) {
			log(Level.WARNING, "Settings " + configFile + " could not be written: " + e);
			return false;
		}
	}

	// Units

	private synchronized List<Map.Entry<String, Object>> snapshot() {
		return new ArrayList<>(units.entrySet());
	}

	private void configureState(String path, Object unit) {
		if (unit instanceof ConfigurationUnit) {
			try {
				((ConfigurationUnit) unit).configureUnit(path, configuration);
			} catch (RuntimeException e) {
				log(Level.WARNING, "Unit " + path + " could not read its settings: " + e);
			}
		}
	}

	private void storeState(String path, Object unit) {
		if (unit instanceof ConfigurationUnit) {
			try {
				((ConfigurationUnit) unit).storeUnit(path, configuration);
				modified = true;
			} catch (RuntimeException e) {
				log(Level.WARNING, "Unit " + path + " could not store its settings: " + e);
			}
		}
	}

	/** Registers the unit under the path (a unit there before is unregistered) and lets it read its state. */
	public void registerUnit(String path, Object unit) {
		Object previous;
		synchronized (this) {
			previous = units.get(path);
		}
		if (previous != null && previous != unit) {
			unregisterComponent(path);
		}
		synchronized (this) {
			units.put(path, unit);
		}
		configureState(path, unit);
		if (unit instanceof ConfigurationUnit) {
			ConfigurationUnit.fireRegistered((ConfigurationUnit) unit, this, path, true);
		}
	}

	public void addObject(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void addUnit(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerComponent(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerTab(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerWindow(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerDialog(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerNamedDialog(String path, Object unit) {
		registerUnit(path, unit);
	}

	public void registerNamedTab(String path, Object unit) {
		registerUnit(path, unit);
	}

	/** The unit registered under the path if it is a configurable unit, else null. */
	public synchronized ConfigurableUnit getUnit(String path) {
		Object unit = units.get(path);
		return unit instanceof ConfigurableUnit ? (ConfigurableUnit) unit : null;
	}

	public synchronized boolean hasUnit(String path) {
		return units.containsKey(path) || optionsUnits.containsKey(path);
	}

	private synchronized String pathOf(Object unit) {
		for (Map.Entry<String, Object> e : units.entrySet()) {
			if (e.getValue() == unit) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Stores the state of the unit under the path and removes it. */
	public void unregisterComponent(String path) {
		Object unit;
		synchronized (this) {
			unit = units.remove(path);
		}
		if (unit != null) {
			storeState(path, unit);
			if (unit instanceof ConfigurationUnit) {
				ConfigurationUnit.fireRegistered((ConfigurationUnit) unit, this, path, false);
			}
		}
	}

	public void removeUnit(String path) {
		unregisterComponent(path);
	}

	public void unregisterNamed(String path) {
		unregisterComponent(path);
	}

	/** Stores the state of the unit and removes it, under whatever path it is registered. */
	public void unregisterUnit(Object unit) {
		String path = pathOf(unit);
		if (path != null) {
			unregisterComponent(path);
		}
	}

	public void unregisterTab(Object unit) {
		unregisterUnit(unit);
	}

	/** Removes the unit under the path and drops its stored state, so it starts from the defaults. */
	public void releaseUnit(String path) {
		Object unit;
		synchronized (this) {
			unit = units.remove(path);
		}
		configuration.removeStartsWith(path + ":");
		modified = true;
		if (unit instanceof ConfigurationUnit) {
			ConfigurationUnit.fireRegistered((ConfigurationUnit) unit, this, path, false);
		}
	}

	/** Writes the state of the registered unit now. */
	public void saveUnit(Object unit) {
		String path = pathOf(unit);
		if (path != null) {
			storeState(path, unit);
		}
	}

	/** Lets the unit read the state stored under the path and keeps it registered there, so its state is stored again. */
	public void restoreUnit(String path, Object unit) {
		registerUnit(path, unit);
	}

	// Options

	/** Adds a unit of the options dialog; it is registered under the same name. */
	protected void addOptionsUnit(String name, Object unit) {
		synchronized (this) {
			optionsUnits.put(name, unit);
		}
		registerUnit(name, unit);
	}

	protected synchronized void addNamedOption(String name, SettingsOption option) {
		options.put(name, option);
	}

	protected void addOption(SettingsOption option) {
		addNamedOption(option.getName(), option);
	}

	protected synchronized void removeOption(String name) {
		options.remove(name);
	}

	public synchronized SettingsOption getOption(String name) {
		return options.get(name);
	}

	/** Forgets the option of that name and the state stored under it. */
	public void resetNamedOption(String name) {
		removeOption(name);
		configuration.removeStartsWith(name + ":");
		modified = true;
	}
}
