/*
 * Stand-in for the framework type com.lf.commons.io.FileTypeFilter, which is not available here.
 * A file type given by its name suffixes and a description; usable in a JFileChooser and as a java.io.FileFilter.
 * FileType, ExtensionFileFilter and SuffixFilter are the other names the program uses for it.
 */
package com.lf.commons.io;

import java.io.File;

public class FileTypeFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

	private final String[] suffixes;
	private final String description;
	private final boolean ignoreCase;
	private final String id;

	/**
	 * @param suffixes the suffixes without dot, e.g. "log"
	 * @param description e.g. "Log file"
	 * @param ignoreCase whether "LOG" matches "log"
	 * @param id the identifier of the type
	 */
	public FileTypeFilter(String[] suffixes, String description, boolean ignoreCase, String id) {
		this.suffixes = java.util.Arrays.stream(suffixes).map(s -> s.trim().replaceFirst("^[*]?[.]", "")).filter(s -> !s.isEmpty())
				.toArray(String[]::new);
		this.description = description;
		this.ignoreCase = ignoreCase;
		this.id = id;
	}

	/** Directories (to browse a chooser) and files whose name ends with one of the suffixes. */
	@Override
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		String name = file.getName();
		for (String s : suffixes) {
			String end = "." + s;
			if (name.regionMatches(ignoreCase, name.length() - end.length(), end, 0, end.length()))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder(description != null ? description : id).append(" (");
		for (int i = 0; i < suffixes.length; i++)
			sb.append(i > 0 ? ", " : "").append("*.").append(suffixes[i]);
		return sb.append(')').toString();
	}


	public String getId() {
		return id;
	}
}
