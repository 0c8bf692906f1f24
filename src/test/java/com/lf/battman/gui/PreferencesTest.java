/*
 * Tests the preferences menus and dialog in a program started once for the class with Metal, the
 * Ocean theme and a custom title. config points at the battman.conf the program writes under the
 * test home. Settings are checked both live, through LookAndFeelManager and the periodic tasks,
 * and on disk, by reading the file with a new ApplicationSettings, the way a next start would. The
 * font, look and feel, tool tip and bar changes are put back within each test, so the tests do not
 * depend on their order. replaced() builds the expected status texts, and choose() answers the
 * file chooser the program opens.
 */
package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.TestApp;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.laf.LookAndFeelManager;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** File > Preferences, Setup > Preferences and the Setup menu, run in the started program. */
class PreferencesTest {

	/**
	 * The window returned by the start call; its menu bar, bars and view items are used directly.
	 */
	static MainWindow main;
	static File config;

	@BeforeAll
	static void start() throws Exception {
		main = TestApp.start("-plaf", MetalLookAndFeel.class.getName(), "-theme", "Ocean", "-title", "Battery Test");
		// The configuration file sits in a battman folder under the test home.
		config = new File(TestApp.home(), "battman/battman.conf");
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	private static String replaced(Class<?> type, String key, String pattern, String value) {
		// Puts one value into a program text. For example, LARGER_FONTS with "(%value%)" and "110"
		// gives the status expected after a font step to 110%.
		return BattmanApplication.getTextReplaced(type, key, new String[] { pattern }, new String[] { value });
	}

	/** Picks the file in the file chooser the program shows and approves it. */
	private static void choose(File file) throws Exception {
		// Takes the first file chooser that appears, so only one may be open at a time.
		JFileChooser chooser = Ui.waitFor(JFileChooser.class, c -> true);
		TestApp.onEdt(() -> {
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
			return null;
		});
	}

	private static float fontSize(Component component) throws Exception {
		// Font sizes are read on the EDT as floats, so scaled sizes such as 13.2 can be compared.
		return TestApp.onEdt(() -> component.getFont().getSize2D());
	}

	@Test
	void commandLineLookAndFeelAndTitleAreApplied() throws Exception {
		// Checks the options given at start: Metal as the look and feel, and a title that begins
		// with the -title text.
		assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
		assertTrue(TestApp.onEdt(main::getTitle).startsWith("Battery Test"), main.getTitle());
	}

	@Test
	void savedPreferencesAreReadByTheNextStart() throws Exception {
		JMenu menu = TestApp.onEdt(() -> main.getJMenuBar().getMenu(0));
		float size = fontSize(menu);
		TestApp.click(TestApp.menuItem("menuItemLargerFonts_I18N"));
		Ui.awaitStatus(replaced(MainWindowHandler.class, "LARGER_FONTS", "(%value%)", "110"));
		assertEquals(110, LookAndFeelManager.getInstance().getFontSizeScale());
		// One step makes the scale 110%. For example, a 12 point menu font becomes 13.2, within
		// the 0.01 tolerance.
		assertEquals(size * 1.1f, fontSize(menu), 0.01f);

		TestApp.click(TestApp.menuItem("actionSavePreferences"));
		Ui.awaitStatus(Ui.text("CONFIG_SAVED"));
		// Reads the saved file the way a new start would. It must not count as a first start, and
		// it must hold the 110 scale.
		ApplicationSettings next = new ApplicationSettings(config.getParentFile(), config.getName());
		assertFalse(next.isFirstStart());
		assertEquals(110, GUIUnit.getFontSizeScale("OptionsGUI", next.getConfiguration(), 100));

		TestApp.click(TestApp.menuItem("menuItemResetFonts_I18N"));
		Ui.awaitStatus(Ui.text("RESET_FONTS"));
		assertEquals(100, LookAndFeelManager.getInstance().getFontSizeScale());
		// Resetting returns both the scale and the font to their starting values, which leaves a
		// clean state for other tests.
		assertEquals(size, fontSize(menu), 0.01f);
	}

	@Test
	void preferencesAreExportedToAndImportedFromTheConfigurationArchive() throws Exception {
		File archive = new File(TestApp.home(), "preferences.zip");
		TestApp.click(TestApp.menuItem("actionExportPreferences"));
		choose(archive);
		Ui.awaitStatus(replaced(ToolActions.class, "EXPORT_DONE", "(%file%)", archive.getPath()));
		byte[] saved = Files.readAllBytes(config.toPath());
		try (ZipFile zip = new ZipFile(archive)) {
			// The archive entry named battman.conf must match the saved file byte for byte.
			assertArrayEquals(saved, zip.getInputStream(zip.getEntry(config.getName())).readAllBytes());
		}

		// importing asks first; cancelled, the settings stay as they are
		TestApp.click(TestApp.menuItem("actionImportPreferences"));
		choose(archive);
		ChoiceDialog ask = TestApp.waitForDialog(ChoiceDialog.class);
		assertTrue(Ui.text(ask).contains(archive.getPath()));
		TestApp.click(TestApp.button(ask, "BUTTON_CANCEL"));
		// Cancelling must remove the staged battman.conf.import and leave the configuration
		// unchanged.
		Ui.await("the import dropped", () -> !new File(config.getPath() + ".import").exists());
		assertArrayEquals(saved, Files.readAllBytes(config.toPath()));

		// a file that holds no preferences is refused
		TestApp.click(TestApp.menuItem("actionImportPreferences"));
		// battman.conf itself is not an archive, so the import must report failure.
		choose(config);
		Ui.awaitStatus(replaced(ToolActions.class, "IMPORT_FAILED", "(%file%)", config.getPath()));
	}

	@Test
	void preferencesDialogShowsAllUnitsAndAppliesThemLive() throws Exception {
		TestApp.click(TestApp.menuItem("actionPreferences"));
		OptionsDialog dialog = TestApp.waitForDialog(OptionsDialog.class);
		JTree tree = Ui.waitFor(JTree.class, t -> SwingUtilities.isDescendingFrom(t, dialog));
		List<DefaultMutableTreeNode> nodes = TestApp.onEdt(() -> {
			List<DefaultMutableTreeNode> all = new ArrayList<>();
			// Depth-first over the whole tree. Only nodes whose user object is a String id are
			// kept as pages.
			for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration()))
				if (((DefaultMutableTreeNode) n).getUserObject() instanceof String)
					all.add((DefaultMutableTreeNode) n);
			return all;
		});
		List<Object> ids = nodes.stream().map(DefaultMutableTreeNode::getUserObject).toList();
		// Each of these 17 page ids must be in the tree. Other pages may be present as well.
		for (String id : new String[] { "OptionsFiles", "OptionsFileTypes", "OptionsDownload", "OptionsDocking", "OptionsFileSystem",
				"OptionsVFS", "OptionsDatabaseSession", "OptionsEditor", "OptionsOutput", "OptionsDevices", "OptionsDialogs",
				"OptionsSuppressed", "OptionsDragAndDrop", "OptionsGUI", "OptionsSupport", "OptionsEnergy", "OptionsPrinting" })
			assertTrue(ids.contains(id), id + " in " + ids);
		// every page shows; the GUI page comes last
		nodes.sort((a, b) -> "OptionsGUI".equals(a.getUserObject()) ? 1 : "OptionsGUI".equals(b.getUserObject()) ? -1 : 0);
		for (DefaultMutableTreeNode node : nodes)
			TestApp.onEdt(() -> {
				tree.setSelectionPath(new TreePath(node.getPath()));
				return null;
			});
		// The spinners are found through the labels attached to them.
		JSpinner minutes = (JSpinner) Ui.waitFor(JLabel.class, l -> "Every (minutes):".equals(l.getText())).getLabelFor();
		JSpinner font = (JSpinner) Ui.waitFor(JLabel.class, l -> "Font size (%):".equals(l.getText())).getLabelFor();
		TestApp.onEdt(() -> {
			// 5 minutes for the auto save is expected to come out as 300 seconds on the periodic
			// task.
			minutes.setValue(5);
			font.setValue(120);
			return null;
		});
		TestApp.click(dialog.getButtonOK());
		Ui.awaitStatus(Ui.text("OPTIONS_APPLIED"));
		assertEquals(300, BattmanApplication.getInstance().getPeriodicTasks().getTask("PERIODIC_TASK_AUTO_SAVE").getIntervalSeconds());
		assertEquals(120, LookAndFeelManager.getInstance().getFontSizeScale());
		// Puts the font back to 100% for the other tests.
		TestApp.click(TestApp.menuItem("menuItemResetFonts_I18N"));
		Ui.awaitStatus(Ui.text("RESET_FONTS"));
	}

	@Test
	void setupMenuOffersLanguagesLookAndFeelMemoryAndViewItems() throws Exception {
		// the one locale the program has is the current one, so it is checked and not offered
		JMenu languages = (JMenu) TestApp.menuItem("menuLanguage_I18N");
		// Because the program has only this one locale, it is the first item, checked and
		// disabled.
		JCheckBoxMenuItem language = TestApp.onEdt(() -> (JCheckBoxMenuItem) languages.getItem(0));
		assertEquals("languageeng_US", language.getActionCommand());
		assertTrue(language.isSelected() && !language.isEnabled());
		// a look and feel chosen in the menu is applied at once
		TestApp.click(TestApp.menuItem("laf:" + NimbusLookAndFeel.class.getName()));
		Ui.await("Nimbus", () -> UIManager.getLookAndFeel() instanceof NimbusLookAndFeel);
		// Nimbus' fonts follow the font size too
		JLabel label = Ui.waitFor(JLabel.class, l -> SwingUtilities.isDescendingFrom(l, main) && l.getFont() instanceof UIResource);
		float size = fontSize(label);
		TestApp.click(TestApp.menuItem("menuItemSmallerFonts_I18N"));
		// One smaller step gives 90%. For example, 12 points becomes 10.8.
		Ui.await("smaller Nimbus fonts", () -> Math.abs(fontSize(label) - size * 0.9f) < 0.01f);
		TestApp.click(TestApp.menuItem("menuItemResetFonts_I18N"));
		Ui.await("Nimbus fonts reset", () -> fontSize(label) == size);
		// Switches back to Metal so the rest of the run keeps the look and feel it started with.
		TestApp.click(TestApp.menuItem("laf:" + MetalLookAndFeel.class.getName()));
		Ui.await("Metal", () -> UIManager.getLookAndFeel() instanceof MetalLookAndFeel);

		TestApp.click(TestApp.menuItem("menuItemLookAndFeel_I18N"));
		StatusDialog overview = TestApp.waitForDialog(StatusDialog.class);
		JTabbedPane tabs = Ui.waitFor(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, overview));
		// The look-and-feel item opens the status dialog on its look-and-feel tab.
		assertTrue(TestApp.onEdt(() -> tabs.getSelectedComponent() instanceof LookAndFeelTab));
		TestApp.click(overview.getButtonOK());

		TestApp.click(TestApp.menuItem("menuItemRelease_I18N"));
		Ui.awaitStatus(Ui.text("CACHES_RELEASED"));
		TestApp.click(TestApp.menuItem("menuItemGC_I18N"));
		Ui.awaitStatus(Ui.text("GARBAGE_COLLECTED"));
		TestApp.click(TestApp.menuItem("menuItemMaxMem_I18N"));
		InputDialog memory = TestApp.waitForDialog(InputDialog.class);
		assertTrue(Ui.text(memory).contains(Ui.text("ASK_MEM_SIZE")));
		// Only checks that the memory question is asked; cancelling keeps the current size.
		TestApp.click(memory.getButtonCancel());

		TestApp.click(TestApp.menuItem("menuItemTooltips_I18N"));
		Ui.await("tool tips off", () -> !ToolTipManager.sharedInstance().isEnabled());
		// Tool tips are switched off and then on again, ending as they started.
		TestApp.click(TestApp.menuItem("menuItemTooltips_I18N"));
		Ui.await("tool tips on", () -> ToolTipManager.sharedInstance().isEnabled());
		TestApp.click(main.toolBarViewItem);
		Ui.await("tool bar hidden", () -> !TestApp.onEdt(main.toolBar::isVisible));
		TestApp.click(main.statusBarViewItem);
		Ui.await("status bar hidden", () -> !TestApp.onEdt(main.statusBar::isVisible));
		TestApp.click(main.toolBarViewItem);
		TestApp.click(main.statusBarViewItem);
		// Each bar item is clicked twice, so both bars end up visible again.
		Ui.await("bars shown", () -> TestApp.onEdt(() -> main.toolBar.isVisible() && main.statusBar.isVisible()));
	}

	@Test
	void restartAndInstallerItemsTakeTheNotInstalledPath() throws Exception {
		TestApp.click(TestApp.menuItem("actionRestart"));
		// Not run from an installation, so restarting reports failure and the installer items
		// below are disabled.
		Ui.awaitStatus(Ui.text("RESTART_FAILED"));
		for (String item : new String[] { "actionUpdate", "menuUpdateSchedule_I18N", "menuItemUninstall_I18N" })
			assertFalse(TestApp.menuItem(item).isEnabled(), item);
		// the first start sets a monthly update check; with no update support no schedule item is checked
		assertEquals(UpdateSchedule.MONTHLY, UpdateScheduleRegistry.getUpdateSchedule());
		// The registry says monthly, yet no schedule item is checked.
		assertFalse(TestApp.menuItem("actionUpdateCheckMonthly").isSelected());
	}
}
