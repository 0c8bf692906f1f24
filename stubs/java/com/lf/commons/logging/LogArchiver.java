/*
 * Stand-in for the framework type com.lf.commons.logging.LogArchiver, which is not available here.
 * Moves the log files of the last run out of the way before a new log is started.
 */
package com.lf.commons.logging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogArchiver {

	/** Archived logs are named "<base>-<yyyyMMdd-HHmmss>.log" (".log.N" for rotated ones). */
	public static final String STAMP_PATTERN = "yyyyMMdd-HHmmss";

	private LogArchiver() {
	}

	/**
	 * Moves "<base>.log" and "<base>.log.N" from the directory into the store directory, all
	 * stamped with the same time. Returns the number of files moved.
	 */
	public static int archive(File directory, String baseName, File storeDirectory) {
		File[] logs = directory != null ? directory.listFiles((d, n) -> n.matches(java.util.regex.Pattern.quote(baseName) + "[.]log([.][0-9]+)?")) : null;
		if (logs == null || logs.length == 0) {
			return 0;
		}
		storeDirectory.mkdirs();
		String stamp = new SimpleDateFormat(STAMP_PATTERN).format(new Date());
		int moved = 0;
		for (File log : logs) {
			String suffix = log.getName().substring(baseName.length());
			File target = new File(storeDirectory, baseName + "-" + stamp + suffix);
			try {
				Files.move(log.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				moved++;
			} catch (IOException e) {
				Logger.getLogger(LogArchiver.class.getName()).log(Level.WARNING, "Cannot archive " + log + ": " + e);
			}
		}
		return moved;
	}
}
