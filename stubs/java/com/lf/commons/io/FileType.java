/*
 * Stand-in for the framework type com.lf.commons.io.FileType, which is not available here.
 * Another name the program uses for FileTypeFilter.
 */
package com.lf.commons.io;

public class FileType extends FileTypeFilter {

	public FileType(String[] suffixes, String description, boolean ignoreCase, String id) {
		super(suffixes, description, ignoreCase, id);
	}
}
