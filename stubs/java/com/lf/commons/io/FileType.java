/*
 * Stand-in for the framework type com.lf.commons.io.FileType, which is not available here.
 * Another name the program uses for FileTypeFilter; the image filters (BalloonTips.getImageFileFilters) are
 * copied into arrays of FileType, ExtensionFileFilter and FileTypeFilter, so a FileType is all three.
 */
package com.lf.commons.io;

public class FileType extends ExtensionFileFilter {

	public FileType(String[] suffixes, String description, boolean ignoreCase, String id) {
		super(suffixes, description, ignoreCase, id);
	}
}
