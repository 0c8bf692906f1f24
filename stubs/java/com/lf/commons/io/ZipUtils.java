/*
 * Stand-in for the framework type com.lf.commons.io.ZipUtils, which is not available here.
 */
package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/** Extracts every entry of the zip file into destDir (created if needed), replacing existing files. */
	public static void extract(File zipFile, File destDir) throws IOException {
		Path dest = destDir.toPath();
		Files.createDirectories(dest);
		try (InputStream fin = Files.newInputStream(zipFile.toPath()); ZipInputStream zin = new ZipInputStream(fin)) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				Path p = dest.resolve(e.getName());
				if (e.isDirectory()) {
					Files.createDirectories(p);
				} else {
					Files.createDirectories(p.getParent());
					Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
