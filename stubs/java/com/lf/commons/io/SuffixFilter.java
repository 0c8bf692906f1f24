/*
 * Stand-in for the framework type com.lf.commons.io.SuffixFilter, which is not available here.
 * Another name the program uses for FileTypeFilter.
 */
package com.lf.commons.io;

public class SuffixFilter extends FileTypeFilter {

	public SuffixFilter(String[] suffixes, String description, boolean ignoreCase, String id) {
		super(suffixes, description, ignoreCase, id);
	}
}
