/*
 * Stand-in for the framework type com.lf.commons.docking.vfs.VFSFindTab, which is not available here.
 * The result tab of a search in a remote (VFS) folder.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.docking.filesys.FileSystemFindTab;

import java.util.function.Consumer;
import java.util.function.Function;

public class VFSFindTab extends FileSystemFindTab {

	public VFSFindTab(String title, Function<Object, String> describe, Consumer<Object[]> opener) {
		super(title, describe, opener);
	}
}
