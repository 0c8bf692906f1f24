/*
 * Stand-in for the framework type com.lf.commons.io.FileUtils, which is not available here.
 * File and directory helpers on the local file system.
 */
package com.lf.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class FileUtils {

	/** Creates the directory if missing; true if it then is a writable directory. */
	public static boolean checkDirectory(File dir) {
		if (dir == null)
			return false;
		if (!dir.isDirectory())
			dir.mkdirs();
		return dir.isDirectory() && dir.canWrite();
	}

	/**
	 * Deletes what is in dir (recursively) and, if self is set, dir itself; a plain file is deleted if self is
	 * set. True if everything asked for is gone.
	 */
	public static boolean delete(File dir, boolean self) {
		if (dir == null || !dir.exists())
			return true;
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				ok &= delete(child, true);
		}
		if (self)
			ok &= dir.delete();
		return ok;
	}

	public static boolean deleteDirectory(File dir, boolean self) {
		return delete(dir, self);
	}

	/** Whether the path (a device node such as /dev/ttyUSB0, or a file) can be read and written by this user. */
	public static boolean isReadWritable(String path) {
		Path p = Paths.get(path);
		return Files.isReadable(p) && Files.isWritable(p);
	}

	/** The files (not directories) in dir that the filter accepts. */
	public static File[] listFiles(File dir, FileTypeFilter filter) {
		File[] files = dir.listFiles(f -> f.isFile() && (filter == null || filter.accept(f)));
		return files != null ? files : new File[0];
	}

	/** The absolute path without "." and ".." parts. */
	public static File normalize(File file) {
		return file.toPath().toAbsolutePath().normalize().toFile();
	}

	public static String toDisplayPath(File file) {
		return normalize(file).getPath();
	}

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Writes data to the file, creating its directory and replacing an old file. */
	public static void writeBytes(String fileName, byte[] data) throws IOException {
		Path p = Paths.get(fileName);
		if (p.getParent() != null)
			Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	public static void writeFile(String fileName, byte[] data) throws IOException {
		writeBytes(fileName, data);
	}

	private static URLConnection open(String url, boolean head) throws IOException {
		URLConnection c = new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		if (head && c instanceof HttpURLConnection)
			((HttpURLConnection) c).setRequestMethod("HEAD");
		return c;
	}

	/** Whether the URL can be read (HTTP: answers 2xx). */
	public static boolean urlExists(String url) {
		try {
			URLConnection c = open(url, true);
			if (c instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) c).getResponseCode();
				((HttpURLConnection) c).disconnect();
				return code >= 200 && code < 300;
			}
			try (InputStream in = c.getInputStream()) {
				return true;
			}
		} catch (IOException ex) {
			return false;
		}
	}

	/** Whether the file exists and is not older than the URL's last-modified time. */
	public static boolean isUpToDate(String url, File file) {
		if (file == null || !file.isFile())
			return false;
		try {
			URLConnection c = open(url, true);
			long remote = c.getLastModified();
			if (c instanceof HttpURLConnection)
				((HttpURLConnection) c).disconnect();
			return remote == 0 || file.lastModified() >= remote;
		} catch (IOException ex) {
			return true;
		}
	}

	static File[] sorted(File[] files) {
		Arrays.sort(files);
		return files;
	}
}
