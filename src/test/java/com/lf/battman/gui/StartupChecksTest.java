package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.dialog.LogImportCustom;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.tasks.PeriodicTask;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * What the program does by itself once it has started: the Community Edition hint, the look at the log of a run
 * that did not end properly, the offer to import device data files, the EDT monitor, the auto-save of the settings
 * and the out-of-memory handler. The configuration directory holds such a log and a device data file before the start.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class StartupChecksTest {

	/**
	 * Test methods run in name order, so the first test handles the prompts of the start before
	 * any other test opens a window.
	 */
	static MainWindow main;
	static File config;
	static final List<String> opened = new CopyOnWriteArrayList<>();
	static final List<String> logged = new CopyOnWriteArrayList<>();
	static final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@BeforeAll
	static void start() throws Exception {
		File home = Files.createTempDirectory("battman-test").toFile();
		config = new File(home, "battman");
		new File(config, "devdata").mkdirs();
		// A log without its final line, as left by a run that did not end properly. Its JVM-ID
		// line is looked for in the archived copy.
		Files.writeString(new File(config, "battman.log").toPath(), "2024-01-01 10:00:00.000 INFO JVM-ID: 1\n");
		// Content that holds no dataset, so the import dialog lists the file but offers no import.
		Files.writeString(new File(config, "devdata/charger.data").toPath(), "not a dataset\n");
		// Added before the start so the hint's opening is recorded even if it closes before the
		// first test.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED)
				opened.add(((Window) e.getSource()).getName());
		}, AWTEvent.WINDOW_EVENT_MASK);
		main = TestApp.start(home);
		// Added after the start, so only messages logged from then on are collected.
		Logger.getLogger("").addHandler(handler);
	}

	@AfterAll
	static void stop() throws Exception {
		Logger.getLogger("").removeHandler(handler);
		TestApp.stop();
	}

	@Test
	void communityEditionHintUncleanExitAndDeviceDataImportPrompt() throws Exception {
		assertTrue(opened.contains("CommunityEditionHint"), opened.toString());
		// the previous log lacks its final line: it is archived; the report of it is only for other editions
		File[] archived = new File(config, "store").listFiles((d, n) -> n.startsWith("battman-") && n.endsWith(".log"));
		assertEquals(1, archived.length);
		assertTrue(Files.readString(archived[0].toPath()).contains("JVM-ID: 1"));

		ChoiceDialog ask = TestApp.waitForDialog(ChoiceDialog.class);
		assertTrue(Ui.text(ask).contains("Files with device measurement data do exist"), Ui.text(ask));
		// The support data report must not show in the Community Edition.
		assertFalse(TestApp.onEdt(() -> Stream.of(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof SupportDataDialog)));
		TestApp.click(TestApp.button(ask, "BUTTON_IMPORT"));
		// the file holds no dataset: the import dialog lists it and offers no import
		String title = BattmanApplication.getText(LogImportCustom.class, "CUSTOM_TITLE");
		CustomDialog imports = Ui.waitFor(CustomDialog.class, d -> title.equals(d.getTitle()));
		JTable table = Ui.waitFor(JTable.class, t -> SwingUtilities.isDescendingFrom(t, imports));
		// Column 1 holds the file name; any row count other than one yields null and fails.
		assertEquals("charger.data", TestApp.onEdt(() -> table.getRowCount() == 1 ? table.getModel().getValueAt(0, 1) : null));
		assertFalse(imports.getButtonOK().isEnabled());
		assertTrue(logged.stream().anyMatch(m -> m.contains("charger.data not readable")), logged.toString());
		TestApp.click(imports.getButtonCancel());
		// After Cancel this dialog is still set to show.
		assertTrue(SuppressedDialogUnit.getShowDialog("OptionsSuppressed",
				BattmanApplication.getInstance().getSettings().getConfiguration(), "SUPPRESSED_FILE_LOGS", false));
	}

	@Test
	void edtMonitorReportsAFreezeSetInThePreferences() throws Exception {
		TestApp.click(TestApp.menuItem("actionPreferences"));
		OptionsDialog dialog = TestApp.waitForDialog(OptionsDialog.class);
		JTree tree = Ui.waitFor(JTree.class, t -> SwingUtilities.isDescendingFrom(t, dialog));
		TestApp.onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++)
				if ("OptionsGUI".equals(((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject()))
					tree.setSelectionRow(row);
			return null;
		});
		JSpinner seconds = (JSpinner) Ui.waitFor(JLabel.class, l -> "Freeze time (seconds):".equals(l.getText())).getLabelFor();
		TestApp.onEdt(() -> {
			// One second, so the 2.5-second block below exceeds it.
			seconds.setValue(1);
			return null;
		});
		TestApp.click(dialog.getButtonOK());
		Ui.awaitStatus(Ui.text("OPTIONS_APPLIED"));
		TestApp.onEdt(() -> {
			// Blocks the event thread itself for 2.5 s, longer than the freeze time.
			Thread.sleep(2500);
			return null;
		});
		Ui.await("freeze logged", () -> logged.stream().anyMatch(m -> m.contains("AWT event dispatching took")));
	}

	@Test
	void settingsAreSavedAutomaticallyEveryHour() throws Exception {
		PeriodicTask task = BattmanApplication.getInstance().getPeriodicTasks().getTask("PERIODIC_TASK_AUTO_SAVE");
		// 3600 s is one hour; this program starts with fresh settings in a new temporary
		// directory.
		assertEquals(3600, task.getIntervalSeconds());
	}

	@Test
	void outOfMemoryOffersTheMemorySize() throws Exception {
		// more than 1 % of the heap in use
		byte[] ballast = new byte[(int) Math.min(Integer.MAX_VALUE - 8, Runtime.getRuntime().maxMemory() / 50)];
		// The ballast above is maxMemory / 50, i.e. 2 % of the maximum heap; with 4 GiB that is
		// about 85.9 MB. It is capped below Integer.MAX_VALUE because larger arrays cannot be
		// allocated.
		TestApp.onEdt(() -> {
			main.statusBar.setMemoryThreshold(1);
			return null;
		});
		// The memory warning is the choice dialog offering BUTTON_MEMORY; button returns null
		// where it is absent.
		ChoiceDialog warning = Ui.waitFor(ChoiceDialog.class, d -> TestApp.button(d, "BUTTON_MEMORY") != null);
		TestApp.click(TestApp.button(warning, "BUTTON_CLOSE"));
		// Reading the array here keeps it reachable until the warning has been shown.
		assertTrue(ballast.length > 0);
		TestApp.onEdt(() -> {
			main.statusBar.setMemoryThreshold(0);
			return null;
		});
		// Waits until the closed warning has really gone.
		Ui.await("warning closed", () -> !TestApp.onEdt(warning::isShowing));
	}
}
