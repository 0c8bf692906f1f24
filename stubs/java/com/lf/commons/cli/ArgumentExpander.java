/*
 * Stand-in for the framework type com.lf.commons.cli.ArgumentExpander, which is not available here.
 * Replaces "@file" arguments by the arguments written in that file.
 */
package com.lf.commons.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ArgumentExpander {

	private ArgumentExpander() {
	}

	/**
	 * Each "@file" argument naming a readable file is replaced by the arguments in it: separated by
	 * white space, double quotes keep spaces together, lines starting with '#' are skipped. Other
	 * arguments are kept as they are.
	 */
	public static String[] expand(String[] args) {
		List<String> result = new ArrayList<>();
		for (String arg : args) {
			File file = arg.startsWith("@") ? new File(arg.substring(1)) : null;
			if (file == null || !file.isFile()) {
				result.add(arg);
				continue;
			}
			try {
				for (String line : Files.readAllLines(file.toPath())) {
					if (!line.trim().startsWith("#")) {
						split(line, result);
					}
				}
			} catch (IOException e) {
				result.add(arg);
			}
		}
		return result.toArray(new String[0]);
	}

	private static void split(String line, List<String> out) {
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (any) out.add(token.toString());
				token.setLength(0);
				any = false;
			} else {
				token.append(c);
				any = true;
			}
		}
		if (any) out.add(token.toString());
	}
}
