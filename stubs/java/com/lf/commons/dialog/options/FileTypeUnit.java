/*
 * Stand-in for the framework type com.lf.commons.dialog.options.FileTypeUnit, which is not available here.
 * Options page "File Types": the suffixes of each file type of the application, which the user may change.
 * A type is kept under "<path>:<id>.suffixes", ".mime", ".actions", ".viewable", ".editable", ".version";
 * getSuffixFilter builds the file filter of a type from them.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.io.SuffixFilter;
import com.lf.commons.util.ParameterMap;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FileTypeUnit extends AbstractOptionsUnit {

	private final List<String> ids = new ArrayList<>();
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "File Type", "Suffixes" }, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}
	};
	private final List<String> loaded = new ArrayList<>();

	public FileTypeUnit() {
		super("File Types", "Suffixes of the file types (separated by blanks)");
		add(new JScrollPane(new JTable(model)));
	}

	/** Lists a type under its id with its description. */
	public void addFileType(String id, String description) {
		ids.add(id);
		model.addRow(new Object[] { description, "" });
		loaded.add("");
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		super.configureUnit(path, config);
		for (int i = 0; i < ids.size(); i++) {
			String s = getString(path, config, ids.get(i) + ".suffixes", "");
			model.setValueAt(s, i, 1);
			loaded.set(i, s);
		}
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		super.storeUnit(path, config);
		for (int i = 0; i < ids.size(); i++) {
			String s = String.valueOf(model.getValueAt(i, 1)).trim().replaceAll("\\s+", " ");
			if (!s.equals(loaded.get(i)))
				setString(path, config, ids.get(i) + ".suffixes", s);
			loaded.set(i, s);
		}
	}

	@Override
	public boolean isModified() {
		for (int i = 0; i < ids.size(); i++)
			if (!loaded.get(i).equals(model.getValueAt(i, 1)))
				return true;
		return super.isModified();
	}

	@Override
	public boolean isInputValid() {
		for (int i = 0; i < ids.size(); i++)
			if (String.valueOf(model.getValueAt(i, 1)).trim().isEmpty())
				return false;
		return true;
	}

	private static void store(String path, Configuration config, FileTypeDef d, boolean withSuffixes) {
		if (withSuffixes)
			setString(path, config, d.id + ".suffixes", d.suffixes);
		setString(path, config, d.id + ".mime", d.mimeType);
		setInt(path, config, d.id + ".version", d.version);
		setInt(path, config, d.id + ".actions", d.actions);
		setBoolean(path, config, d.id + ".viewable", d.viewable);
		setBoolean(path, config, d.id + ".editable", d.editable);
	}

	/**
	 * Stores the definitions (id to FileTypeDef).
	 * @param ignoreCase suffixes are matched ignoring case
	 */
	public static void storeDefaultValues(String path, Configuration config, boolean ignoreCase, ParameterMap defs) {
		setBoolean(path, config, "ignoreCase", ignoreCase);
		for (String id : defs.keySet())
			store(path, config, (FileTypeDef) defs.get(id), true);
	}

	/**
	 * Brings stored types up to the given definitions: the user's suffixes stay (a type stored with a
	 * lower version, or not stored, gets the defined suffixes), the other attributes are replaced.
	 */
	public static void storeOverrideValues(String path, Configuration config, ParameterMap defs) {
		for (String id : defs.keySet()) {
			FileTypeDef d = (FileTypeDef) defs.get(id);
			String suffixes = getString(path, config, id + ".suffixes", "");
			boolean outdated = getInt(path, config, id + ".version", 0) < d.version;
			store(path, config, d, suffixes.isEmpty() || outdated);
		}
	}

	/**
	 * The file filter of a type, from its stored suffixes.
	 * @param description text of the filter
	 * @param filterId id given to the filter
	 * @return null if the type has no suffixes stored
	 */
	public static SuffixFilter getSuffixFilter(Configuration config, String path, String type, String description,
			boolean ignoreCase, String filterId) {
		String suffixes = getString(path, config, type + ".suffixes", "").trim();
		if (suffixes.isEmpty())
			return null;
		return new SuffixFilter(suffixes.split("\\s+"), description, ignoreCase && getBoolean(path, config, "ignoreCase", true),
				filterId);
	}
}
