/*
 * Stand-in for the framework type com.lf.commons.io.ds.FileDataSource, which is not available here.
 * A report entry whose content is a file.
 */
package com.lf.commons.io.ds;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.lf.commons.io.DataEntry;

public class FileDataSource extends DataEntry {

	private final File file;

	/** @param name the title, the file name if null */
	public FileDataSource(String name, File file, int type) {
		super(name != null ? name : file.getName(), file.getAbsolutePath(), type);
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public byte[] getBytes() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Override
	public String getFileName() {
		return file.getName();
	}
}
