package com.lf.battman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start, each run in a child JVM as BattManGUI.main starts it: a first start on a fresh
 * configuration directory creates the embedded database and opens a session with the five tabs, File > Exit saves the
 * settings and ends with code 0; a second start reads the settings back and opens the session again. Neither logs
 * an exception.
 */
class StartTest {

	/**
	 * One directory serves both runs, so the second start finds the first start's settings.
	 */
	@TempDir
	File home;

	@Test
	void startsOpensTheEmbeddedSessionAndExits() throws Exception {
		run("first start");
		// The configuration directory is battman under the home, since TestApp passes -configdir
		// battman.
		File config = new File(home, "battman/battman.conf");
		String settings = Files.readString(config.toPath());
		// Settings lines hold key, type and value separated by tabs.
		assertTrue(settings.contains("DatabaseManager:embedded.running\tjava.lang.Boolean\ttrue"), settings);
		assertTrue(settings.contains("Settings:locale\tcom.lf.commons.i18n.UserLocale\teng_US"), settings);
		assertTrue(new File(home, "battman/database/battman/service.properties").isFile());

		run("second start");
		String log = Files.readString(new File(home, "battman/battman.log").toPath());
		assertTrue(log.contains("Restored user locale from configuration"), log);
		assertTrue(log.contains("Application terminated properly"), log);
	}

	private void run(String what) throws Exception {
		Process child = TestApp.startChild(home);
		// The child waits up to TIMEOUT_SECONDS for its session; the extra 30 s cover start-up and
		// exit.
		boolean ended = child.waitFor(TestApp.TIMEOUT_SECONDS + 30, TimeUnit.SECONDS);
		if (!ended)
			child.destroyForcibly().waitFor();
		// Read before asserting, so every failure message carries the child's output.
		String out = Files.readString(new File(home, "child.out").toPath());
		assertTrue(ended, what + " did not end:\n" + out);
		assertEquals(0, child.exitValue(), what + ":\n" + out);
		// whatever the start path logs as an exception is a fault
		String log = Files.readString(new File(home, "battman/battman.log").toPath());
		assertFalse(out.contains("Exception") || log.contains("Exception"), what + ":\n" + out + log);
	}
}
