/*
 * Runs the Help menu actions and the licence checks in a program started once for the whole class,
 * with the shared main window kept in a static field. Menu items are clicked through TestApp.
 * Ui.await then polls for the effect, whether that is the page the help broker shows, the dialog
 * that opens, a logged warning or a status text. Each test closes what it opened, so the tests do
 * not depend on one another's order.
 */
package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.LicenseInfo;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.ArgumentTab;
import com.lf.commons.dialog.status.FontTab;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.help.HelpBroker;
import com.lf.commons.util.DeployInfo;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Help menu and the licence (the program runs as the Community Edition), run in the started program. */
class HelpTest {

	static MainWindow main;

	@BeforeAll
	static void start() throws Exception {
		main = TestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	private static HelpBroker help() {
		// The help broker comes from the dialog factory. Each assertion asks it again for the page
		// currently displayed.
		return (HelpBroker) DialogFactory.getInstance().request(DialogFactory.HELP_DIALOG_CLASS);
	}

	@Test
	void helpTopicsAndContextHelpShowTheirPages() throws Exception {
		TestApp.click(TestApp.menuItem("actionTopics"));
		// The topics action must both display the help and land on the main window page.
		Ui.await("help topics", () -> TestApp.onEdt(() -> help().isDisplayed() && "html.mainwindow".equals(help().getCurrentID().id)));
		// the Help button of a dialog opens the dialog's page
		TestApp.click(TestApp.menuItem("actionPreferences"));
		OptionsDialog options = TestApp.waitForDialog(OptionsDialog.class);
		TestApp.click(TestApp.button(options, "Help"));
		Ui.await("options help", () -> TestApp.onEdt(() -> "html.options".equals(help().getCurrentID().id)));
		// Closing the options dialog first leaves the main window active for the F1 checks.
		TestApp.click(options.getButtonCancel());
		// Help (F1) shows the page of the active window: here the session with its tabs
		TestApp.onEdt(() -> {
			DockingManager dm = main.getDockingManager();
			// The page F1 shows follows the active docking window, so each window is shown and
			// activated before F1 is clicked.
			dm.showWindow(dm.findFirstBestWindow(BattManDatabaseSessionWindow.class), true);
			return null;
		});
		AbstractButton f1 = TestApp.menuItem("actionHelp");
		// The Help action can be disabled until a window is active, so the test waits for it
		// before clicking.
		Ui.await("Help enabled", () -> TestApp.onEdt(f1::isEnabled));
		TestApp.click(f1);
		Ui.await("session help", () -> TestApp.onEdt(() -> "html.sessionwindow".equals(help().getCurrentID().id)));
		TestApp.onEdt(() -> {
			DockingManager dm = main.getDockingManager();
			dm.showWindow(dm.findFirstBestWindow(FileSystemWindow.class), true);
			return null;
		});
		TestApp.click(f1);
		Ui.await("file system help", () -> TestApp.onEdt(() -> "html.filesystemwindow".equals(help().getCurrentID().id)));
		TestApp.onEdt(() -> {
			// Hides the help so that the other tests start without it.
			help().setDisplayed(false);
			return null;
		});
	}

	@Test
	void releaseNotesAndAboutShowTheProgram() throws Exception {
		TestApp.click(TestApp.menuItem("actionWhat"));
		ReleaseNotesDialog notes = TestApp.waitForDialog(ReleaseNotesDialog.class);
		String version = BattmanApplication.getInstance().getDeployInfo().getVersion();
		// The release notes must name the running version, read from the deploy info.
		Ui.await("release notes text", () -> Ui.text(notes).contains(version));
		TestApp.click(notes.getButtonOK());

		TestApp.click(TestApp.menuItem("actionAbout"));
		StatusDialog about = TestApp.waitForDialog(StatusDialog.class);
		// Takes the tabbed pane inside this About dialog, not one in another window.
		JTabbedPane tabs = Ui.waitFor(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, about));
		List<Class<?>> shown = TestApp.onEdt(() -> Stream.of(tabs.getComponents()).<Class<?>>map(Component::getClass).toList());
		// Exactly 8 tabs, including About and Arguments. The font tab is expected to be absent, as
		// the message below states.
		assertEquals(8, shown.size(), shown.toString());
		assertTrue(shown.contains(AboutTab.class) && shown.contains(ArgumentTab.class), shown.toString());
		assertFalse(shown.contains(FontTab.class), "development tabs are not shown: " + shown);
		TestApp.click(about.getButtonOK());
	}

	@Test
	void communityEditionHasNoSupportToolsNorStatusReport() throws Exception {
		LicenseInfo license = BattmanApplication.getInstance().getLicense();
		assertTrue(license.isCommunityEdition() && !license.isLicensed());
		assertFalse(TestApp.menuItem("actionSupport").isEnabled());
		// The support menu is also expected to be hidden, not just the action disabled.
		assertFalse(TestApp.onEdt(() -> main.menuSupport_I18N.isVisible()));
	}

	@Test
	void homepageAndPurchaseOpenTheBrowser() throws Exception {
		// there is no browser here: the call is made and fails without harm
		List<String> warnings = new CopyOnWriteArrayList<>();
		// Collects the message of every record that reaches the root logger, so the browser
		// failures can be seen.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		try {
			DeployInfo info = BattmanApplication.getInstance().getDeployInfo();
			TestApp.click(TestApp.menuItem("actionHomepage"));
			TestApp.click(TestApp.menuItem("actionBuy"));
			// Each URL from the deploy info must appear in a "Cannot open" warning. That is proof
			// the action tried to open it.
			for (String url : new String[] { info.getHomepageUrl().toString(), info.getPurchaseUrl().toString() })
				Ui.await("open " + url, () -> warnings.stream().anyMatch(w -> w.contains("Cannot open " + url)));
		} finally {
			// Removes the handler so later tests do not keep filling this list.
			Logger.getLogger("").removeHandler(handler);
		}
	}

	@Test
	void registerRefusesEveryKey() throws Exception {
		TestApp.click(TestApp.menuItem("actionRegister"));
		RegisterDialog dialog = TestApp.waitForDialog(RegisterDialog.class);
		JTextArea key = Ui.waitFor(JTextArea.class, t -> SwingUtilities.isDescendingFrom(t, dialog));
		TestApp.onEdt(() -> {
			key.setText("BATTMAN-ENTERPRISE-0000-1111-2222-3333");
			return null;
		});
		TestApp.click(dialog.getButtonOK());
		// The refusal is matched by a window other than the register dialog, because the message
		// pane opens in its own window.
		JOptionPane refusal = Ui.waitFor(JOptionPane.class, p -> SwingUtilities.getWindowAncestor(p) != dialog);
		assertTrue(String.valueOf(refusal.getMessage()).contains("not valid"), String.valueOf(refusal.getMessage()));
		TestApp.onEdt(() -> {
			// Closes the message box by disposing of its window.
			SwingUtilities.getWindowAncestor(refusal).dispose();
			return null;
		});
		TestApp.click(dialog.getButtonCancel());
		// Cancelling after the refusal must report that the licence is unchanged and leave the
		// Community Edition in place.
		Ui.awaitStatus(Ui.text("LICENSE_UNCHANGED"));
		assertTrue(BattmanApplication.getInstance().getLicense().isCommunityEdition());
	}
}
