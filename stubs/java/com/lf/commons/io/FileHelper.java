/*
 * Stand-in for the framework type com.lf.commons.io.FileHelper, which is not available here.
 * File helpers taking path names.
 */
package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class FileHelper {

	/** The entries of dir whose names the regex finds a match in (sorted by name); none if dir is no directory. */
	public static File[] listFiles(File dir, String regex) {
		Pattern p = Pattern.compile(regex);
		File[] files = dir != null ? dir.listFiles(f -> p.matcher(f.getName()).find()) : null;
		return files != null ? FileUtils.sorted(files) : new File[0];
	}

	/** Copies the directory tree source into target (created if needed), replacing files of the same name. */
	public static void copyDirectory(String source, String target) throws IOException {
		Path from = Paths.get(source), to = Paths.get(target);
		try (Stream<Path> tree = Files.walk(from)) {
			for (Path p : (Iterable<Path>) tree::iterator) {
				Path dest = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(dest);
				else
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	/** Copies the file into the directory (created if needed) under its own name. */
	public static void copyToDirectory(String file, String dir) throws IOException {
		Path from = Paths.get(file), to = Paths.get(dir);
		Files.createDirectories(to);
		Files.copy(from, to.resolve(from.getFileName()), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	public static void writeFile(String fileName, byte[] data) {
		try {
			FileUtils.writeBytes(fileName, data);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
