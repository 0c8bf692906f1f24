/*
 * Stand-in for the framework type com.lf.commons.io.ExtensionFileFilter, which is not available here.
 * Another name the program uses for FileTypeFilter.
 */
package com.lf.commons.io;

public class ExtensionFileFilter extends FileTypeFilter {

	public ExtensionFileFilter(String[] suffixes, String description, boolean ignoreCase, String id) {
		super(suffixes, description, ignoreCase, id);
	}
}
