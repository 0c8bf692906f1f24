/*
 * Stand-in for the framework type com.lf.commons.logging.LogFileFinder, which is not available here.
 * Finds the logs of the last run that did not end properly.
 */
package com.lf.commons.logging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileFinder {

	private LogFileFinder() {
	}

	/**
	 * Among the logs archived by LogArchiver in the directory whose names start with the prefix,
	 * takes those of the latest run and returns the ones whose last line does not end with the
	 * final line text.
	 */
	public static File[] findPreviousLogs(String prefix, File directory, String finalLine) {
		Pattern pattern = Pattern.compile(Pattern.quote(prefix) + ".*-([0-9]{8}-[0-9]{6})[.]log([.][0-9]+)?");
		File[] files = directory != null ? directory.listFiles() : null;
		String latest = null;
		List<File> candidates = new ArrayList<>();
		for (File f : files != null ? files : new File[0]) {
			Matcher m = pattern.matcher(f.getName());
			if (!f.isFile() || !m.matches()) {
				continue;
			}
			int cmp = latest == null ? 1 : m.group(1).compareTo(latest);
			if (cmp > 0) {
				latest = m.group(1);
				candidates.clear();
			}
			if (cmp >= 0) {
				candidates.add(f);
			}
		}
		List<File> unfinished = new ArrayList<>();
		for (File f : candidates) {
			if (!lastLine(f).endsWith(finalLine)) {
				unfinished.add(f);
			}
		}
		return unfinished.toArray(new File[0]);
	}

	private static String lastLine(File file) {
		try {
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
			for (int i = lines.size() - 1; i >= 0; i--) {
				if (!lines.get(i).trim().isEmpty()) {
					return lines.get(i).trim();
				}
			}
		} catch (IOException e) {
			// an unreadable log counts as not ended properly
		}
		return "";
	}
}
