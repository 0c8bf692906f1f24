package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.options.GUIUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; Preferences &gt; Import ends the program (so each run is a child JVM): the preferences of the archive
 * replace the current ones, and the next start runs with them.
 */
class ImportPreferencesTest {

	@TempDir
	File home;

	@Test
	void importedPreferencesAreUsedByTheNextStart() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The child runs this class's main with the same Java and class path, using the temporary
		// directory as its home. Its output goes to import.out so that a failure can show it.
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), getClass().getName(),
				home.getPath()).redirectErrorStream(true).redirectOutput(new File(home, "import.out")).start();
		// waitFor returns false on timeout, which means the import never ended the child.
		assertTrue(child.waitFor(TestApp.TIMEOUT_SECONDS, TimeUnit.SECONDS), "the import did not end the program");
		// Exit code 0 can only come from the program ending itself, because main ends with 2
		// otherwise.
		assertEquals(0, child.exitValue(), Files.readString(new File(home, "import.out").toPath()));
		File config = new File(home, "battman");
		// 110 is the larger-font scale that was exported before the fonts were reset.
		assertEquals(110, GUIUnit.getFontSizeScale("OptionsGUI", new ApplicationSettings(config, "battman.conf").getConfiguration(), 100));

		// the next start opens its session with the imported preferences and exits as usual
		child = TestApp.startChild(home);
		assertTrue(child.waitFor(TestApp.TIMEOUT_SECONDS, TimeUnit.SECONDS));
		// On failure the message is the child's output in child.out.
		assertEquals(0, child.exitValue(), Files.readString(new File(home, "child.out").toPath()));
		assertEquals(110, GUIUnit.getFontSizeScale("OptionsGUI", new ApplicationSettings(config, "battman.conf").getConfiguration(), 100));
	}

	/** Picks the file in the file chooser the program shows and approves it. */
	private static void choose(File file) throws Exception {
		// Takes the first showing file chooser found in any window.
		JFileChooser chooser = Ui.waitFor(JFileChooser.class, c -> true);
		TestApp.onEdt(() -> {
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * In the child JVM: exports the preferences with larger fonts, goes back to the normal fonts, then imports the
	 * exported preferences (the program ends the JVM). Exit code 2 if anything fails before.
	 */
	public static void main(String[] args) {
		try {
			TestApp.start(new File(args[0]));
			File archive = new File(args[0], "preferences.zip");
			TestApp.click(TestApp.menuItem("menuItemLargerFonts_I18N"));
			Ui.await("larger fonts", () -> GUIUnit.getFontSizeScale("OptionsGUI",
					BattmanApplication.getInstance().getSettings().getConfiguration(), 100) == 110);
			TestApp.click(TestApp.menuItem("actionExportPreferences"));
			choose(archive);
			Ui.await("exported", archive::isFile);
			TestApp.click(TestApp.menuItem("menuItemResetFonts_I18N"));
			Ui.awaitStatus(Ui.text("RESET_FONTS"));
			TestApp.click(TestApp.menuItem("actionImportPreferences"));
			choose(archive);
			TestApp.click(TestApp.button(TestApp.waitForDialog(ChoiceDialog.class), "BUTTON_IMPORT"));
			// Sleeping for a full timeout gives the import time to end the JVM; getting past the
			// sleep means it did not.
			Thread.sleep(TimeUnit.SECONDS.toMillis(TestApp.TIMEOUT_SECONDS));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reached only when the program did not exit by itself or a step threw.
		System.exit(2);
	}
}
