/*
 * Runs the GUI's main class in a child JVM, on the same Java runtime and class path, with
 * user.home pointed at a fresh temporary folder, so all configuration the program writes lands
 * there. start() builds and launches the process with stderr merged into stdout. readUntil()
 * collects that output until the expected texts appear or the program ends, then kills it and
 * waits for it to exit, so exitValue() is defined afterwards. The tests then check the exit codes,
 * the printed messages and the folders created under the home folder.
 */
package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line as a user gives it: battmangui runs in a JVM of its own whose home is a
 * temporary folder, so the configuration directory lands there.
 */
class CommandLineTest {

	/**
	 * A new folder for each test. It is passed as user.home, so each run starts with no earlier
	 * settings.
	 */
	@TempDir
	Path home;

	private Process start(String... args) throws Exception {
		// Uses the java executable of the running JVM, so the child runs on the same runtime and
		// class path as the test.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), BattManGUI.class.getName()));
		command.addAll(List.of(args));
		// Stderr is merged into stdout, so warnings and log lines arrive in the one stream that
		// readUntil reads.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** Reads the output until it holds all the texts (or the program ends), then stops the program. */
	private String readUntil(Process process, String... texts) throws Exception {
		StringBuilder out = new StringBuilder();
		// A watchdog that kills the child after 60 seconds, so a blocking readLine cannot hang the
		// test when the texts never appear.
		CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(process::destroyForcibly);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.append(line).append('\n');
				// The length check matters because allMatch over no texts is true, which would
				// stop after the first line. With no texts given, the loop reads until the program
				// closes its output.
				if (texts.length > 0 && Arrays.stream(texts).allMatch(out.toString()::contains))
					break;
			}
		} finally {
			process.destroyForcibly();
			// Waits for the process to end so that exitValue() does not throw.
			process.waitFor(30, TimeUnit.SECONDS);
		}
		return out.toString();
	}

	@Test
	void helpAndVersionPrintAndExit() throws Exception {
		// The odd path mixes a doubled slash and a backslash, and the assertion below expects it
		// to resolve to a/b/c under home.
		Process process = start("-configdir", "a//b\\c", "-version");
		// No texts are given, so this waits for -version to exit by itself.
		String out = readUntil(process);
		assertEquals(0, process.exitValue());
		assertTrue(out.matches("(?s).*Battery Manager \\S+ Build \\S+ \\(\\d{4}-\\d{2}-\\d{2}\\).*"), out);
		// the configuration directory is chosen (under the home folder) before the early options
		assertTrue(Files.isDirectory(home.resolve("a/b/c")));

		process = start("-?");
		out = readUntil(process);
		assertEquals(0, process.exitValue());
		assertTrue(out.contains("Usage: battmangui [-options]") && out.contains("-configdir <value>"), out);
	}

	@Test
	void optionsAreAppliedAndBadOnesWarned() throws Exception {
		// A plain file named blocker, so that "-configdir blocker" cannot be used as a directory
		// and the program has to fall back.
		Files.writeString(home.resolve("blocker"), "a file where the folder should be");
		// the settings of an earlier run in the fallback directory name a locale the program does not have
		Files.createDirectories(home.resolve(".battman-1.x.x"));
		Files.writeString(home.resolve(".battman-1.x.x/battman.conf"),
			"LFCONFIG 1 NONE UTF-8\nSettings:locale\tcom.lf.commons.i18n.UserLocale\tqqq_QQ\n");
		Path argFile = home.resolve("args.txt");
		// The argument file holds a comment line and a quoted title. The Arguments line checked
		// below expects the file expanded in place, with the quotes removed.
		Files.writeString(argFile, "# options from a file\n-title \"Test Title\"\n-loglevel config\n");
		Process process = start("-configdir", "blocker", "@" + argFile, "-logconsole", "-logpipe", "-locale", "xyz_QQ",
			"-logenc", "BOGUS", "-foo", "-bar", "val");
		// The GUI keeps running, so the output is read only until both unknown-option warnings
		// have appeared.
		String out = readUntil(process, "BATTMAN-0003", "BATTMAN-0004");

		assertTrue(out.contains("Command line configuration directory blocker cannot be used"), out);
		File fallback = home.resolve(".battman-1.x.x").toFile();
		assertTrue(out.contains("Using configuration directory " + fallback), out);
		assertTrue(out.contains("Arguments: -configdir blocker -title Test Title -loglevel config -logconsole"), out);
		assertTrue(out.contains("CONFIG Loaded internationalized texts"), out);
		assertTrue(out.contains("Output channels are piped to log engine"), out);
		assertTrue(out.contains("Command line user locale xyz_QQ is not available"), out);
		assertTrue(out.contains("Previous user locale from configuration is invalid!"), out);
		assertTrue(out.contains("User locale set to best guess eng_US"), out);
		assertTrue(out.contains("BATTMAN-0002: Illegal value BOGUS for option -logenc"), out);
		assertTrue(out.contains("BATTMAN-0004: Unknown option -foo"), out);
		// The regex allows any non-blank text between -bar and val.
		assertTrue(out.matches("(?s).*BATTMAN-0003: Unknown option -bar\\S*val.*"), out);
	}
}
