/*
 * Stand-in for the framework type com.lf.commons.config.ConfigUtils, which is not available here.
 * Copies and converts configurations, and splits a command line into options and file arguments.
 */
package com.lf.commons.config;

import com.lf.commons.util.OptionDef;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigUtils {

	private ConfigUtils() {
	}

	/** Copies every entry of the source into the target, replacing entries of the same key. */
	public static void copyVariables(Configuration source, Configuration target) {
		copyVariablesStartsWith(source, target, "", false);
	}

	/** Copies the entries whose key starts with the prefix; the prefix is cut off the keys if asked to. */
	public static void copyVariablesStartsWith(Configuration source, Configuration target, String prefix, boolean removePrefix) {
		List<Map.Entry<String, Object>> entries;
		synchronized (source) {
			entries = new ArrayList<>(source.getCache().entrySet());
		}
		for (Map.Entry<String, Object> e : entries) {
			if (e.getKey().startsWith(prefix)) {
				String key = removePrefix ? e.getKey().substring(prefix.length()) : e.getKey();
				synchronized (target) {
					target.getCache().put(key, e.getValue());
				}
			}
		}
	}

	/** Every entry as text, as a configuration file holds it; entries set to null are left out. */
	public static Properties convertToProperties(Configuration config) {
		Properties props = new Properties();
		for (String key : new ArrayList<>(config.getCache().keySet())) {
			Object value = config.getObject(key, String.class, null);
			if (value != null) {
				props.setProperty(key, (String) value);
			}
		}
		return props;
	}

	public static Configuration convertFromProperties(Properties props) {
		Configuration config = new Configuration();
		for (String key : props.stringPropertyNames()) {
			config.setObject(key, props.getProperty(key));
		}
		return config;
	}

	/**
	 * The plain file arguments: those that are neither options nor option values. An option given
	 * in the definitions takes as many values as defined; any other option takes every following
	 * argument up to the next option.
	 */
	public static String[] parseFileArgs(String[] args, OptionDef[] defs) {
		List<String> files = new ArrayList<>();
		int i = 0;
		while (i < args.length) {
			String arg = args[i++];
			if (!isOption(arg)) {
				files.add(arg);
				continue;
			}
			OptionDef def = findDef(defs, arg.substring(1));
			if (def != null) {
				for (int n = def.getValueCount(); n > 0 && i < args.length && !isOption(args[i]); n--) {
					i++;
				}
			} else {
				while (i < args.length && !isOption(args[i])) {
					i++;
				}
			}
		}
		return files.toArray(new String[0]);
	}

	/**
	 * Puts every option under its dash-prefixed name with its values (a String array, empty for a
	 * flag). Arguments listed among the file arguments are not taken as values.
	 */
	public static void parseOptions(String[] args, Hashtable options, String[] fileArgs) {
		List<String> files = new ArrayList<>(List.of(fileArgs));
		String option = null;
		List<String> values = new ArrayList<>();
		for (String arg : args) {
			if (isOption(arg)) {
				if (option != null) {
					options.put(option, values.toArray(new String[0]));
				}
				option = arg;
				values.clear();
			} else if (!files.remove(arg) && option != null) {
				values.add(arg);
			}
		}
		if (option != null) {
			options.put(option, values.toArray(new String[0]));
		}
	}

	private static boolean isOption(String arg) {
		return arg.startsWith("-") && arg.length() > 1;
	}

	private static OptionDef findDef(OptionDef[] defs, String name) {
		if (defs != null) {
			for (OptionDef def : defs) {
				if (def.getName().equals(name)) {
					return def;
				}
			}
		}
		return null;
	}
}
