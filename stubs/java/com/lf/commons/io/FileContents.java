/*
 * Stand-in for the framework type com.lf.commons.io.FileContents, which is not available here.
 */
package com.lf.commons.io;

import java.io.File;
import java.io.IOException;

public class FileContents {

	public static byte[] readBytes(File file) throws IOException {
		return FileUtils.readBytes(file);
	}
}
