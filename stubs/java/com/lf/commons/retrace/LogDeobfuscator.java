/*
 * Stand-in for the framework type com.lf.commons.retrace.LogDeobfuscator, which is not available here.
 * Turns the obfuscated class and method names in a log back into the original ones, using a
 * ProGuard mapping file ("a.b.Original -> x.y:" and "    int method(int) -> a" lines).
 */
package com.lf.commons.retrace;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogDeobfuscator {

	private static final Pattern CLASS_LINE = Pattern.compile("(\\S+) -> (\\S+):");
	private static final Pattern METHOD_LINE = Pattern.compile("\\s+(?:\\d+:\\d+:)?\\S+ (\\S+)\\(.*\\)(?::\\d+(?::\\d+)?)? -> (\\S+)");
	private static final Pattern FRAME = Pattern.compile("([\\w$.]+)\\.([\\w$<>]+)\\(");
	private static final Pattern NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");

	private LogDeobfuscator() {
	}

	/**
	 * The text of the log (read in the charset) with the names mapped back. The retrace
	 * directory is where the mapping tools live; it must exist.
	 */
	public static String deobfuscate(File retraceDirectory, File logFile, File mapFile, String charsetName) throws IOException {
		if (retraceDirectory == null || !retraceDirectory.isDirectory()) {
			throw new IOException("Not a directory: " + retraceDirectory);
		}
		Map<String, String> classes = new HashMap<>();
		Map<String, String> methods = new HashMap<>();
		String current = null;
		for (String line : Files.readAllLines(mapFile.toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS_LINE.matcher(line);
			Matcher m = METHOD_LINE.matcher(line);
			if (!line.startsWith(" ") && c.matches()) {
				current = c.group(2);
				classes.put(current, c.group(1));
			} else if (current != null && m.matches()) {
				methods.putIfAbsent(current + "." + m.group(2), m.group(1));
			}
		}
		String log = new String(Files.readAllBytes(logFile.toPath()), Charset.forName(charsetName));
		StringBuilder out = new StringBuilder();
		for (String line : log.split("\n", -1)) {
			if (out.length() > 0) out.append('\n');
			Matcher f = FRAME.matcher(line);
			StringBuffer b = new StringBuffer();
			while (f.find()) {
				String cls = f.group(1);
				String method = methods.getOrDefault(cls + "." + f.group(2), f.group(2));
				f.appendReplacement(b, Matcher.quoteReplacement(classes.getOrDefault(cls, cls) + "." + method + "("));
			}
			f.appendTail(b);
			Matcher n = NAME.matcher(b.toString());
			StringBuffer b2 = new StringBuffer();
			while (n.find()) {
				n.appendReplacement(b2, Matcher.quoteReplacement(classes.getOrDefault(n.group(), n.group())));
			}
			n.appendTail(b2);
			out.append(b2);
		}
		return out.toString();
	}
}
