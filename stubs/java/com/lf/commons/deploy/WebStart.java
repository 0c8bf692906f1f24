/*
 * Stand-in for the framework type com.lf.commons.deploy.WebStart, which is not available here.
 * What the program needs to know when it was started by Java Web Start (which sets the system
 * property "javawebstart.version"); Java 17 has no Web Start, so normally it was not.
 */
package com.lf.commons.deploy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

public class WebStart {

	public static final String RESTART_COMMAND_PROPERTY = "com.lf.restart.command";

	private static final Vector CACHED_LOCALES = new Vector();

	private WebStart() {
	}

	public static boolean isWebStart() {
		return System.getProperty("javawebstart.version") != null;
	}

	/** The locales whose resources Web Start has downloaded; null outside Web Start. */
	public static Vector getCachedLocales() {
		return isWebStart() ? CACHED_LOCALES : null;
	}

	/** The command the Web Start launcher runs when the program restarts. */
	public static void setRestartCommand(String command) {
		System.setProperty(RESTART_COMMAND_PROPERTY, command);
	}

	/** Writes the file the launcher restarts the program from: the JNLP URL. */
	public static void writeRestartFile(File file, String jnlp) {
		try {
			Files.write(file.toPath(), (jnlp + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}
}
