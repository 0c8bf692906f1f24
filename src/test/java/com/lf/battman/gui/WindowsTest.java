package com.lf.battman.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Window menu, screen shots and the File System, Editor and Network windows, run in the started program. */
class WindowsTest {

	static MainWindow main;
	static DockingManager dm;

	@BeforeAll
	static void start() throws Exception {
		main = TestApp.start();
		dm = main.getDockingManager();
	}

	@AfterAll
	static void stop() throws Exception {
		TestApp.stop();
	}

	private static <T extends DockingWindow> T window(Class<T> type) throws Exception {
		T window = type.cast(TestApp.onEdt(() -> dm.findFirstBestWindow(type)));
		TestApp.onEdt(() -> {
			dm.showWindow(window, true);
			return null;
		});
		return window;
	}

	private static void clickWhenEnabled(String item) throws Exception {
		AbstractButton button = TestApp.menuItem(item);
		Ui.await(item + " enabled", () -> TestApp.onEdt(button::isEnabled));
		TestApp.click(button);
	}

	/** Answers the option pane (dialog) the program shows with the button of the UIManager key. */
	private static void answer(String buttonKey) throws Exception {
		JOptionPane pane = Ui.waitFor(JOptionPane.class, p -> true);
		TestApp.click(TestApp.button(pane, UIManager.getString(buttonKey)));
	}

	private static void choose(File file) throws Exception {
		JFileChooser chooser = Ui.waitFor(JFileChooser.class, c -> true);
		TestApp.onEdt(() -> {
			chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
			return null;
		});
	}

	/** The width of the image on the clipboard, -1 if there is none. */
	private static int clipboardImageWidth() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		return clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)
				? ((BufferedImage) clipboard.getData(DataFlavor.imageFlavor)).getWidth() : -1;
	}

	/** Expands the tree along the nodes whose user objects are given and selects the last one; false if one is missing. */
	private static boolean select(JTree tree, Object... path) throws Exception {
		return TestApp.onEdt(() -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Object step : path) {
				tree.expandPath(new TreePath(node.getPath()));
				DefaultMutableTreeNode next = null;
				for (int i = 0; i < node.getChildCount() && next == null; i++)
					if (step.equals(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()))
						next = (DefaultMutableTreeNode) node.getChildAt(i);
				if (next == null)
					return false;
				node = next;
			}
			tree.setSelectionPath(new TreePath(node.getPath()));
			return true;
		});
	}

	@Test
	void dockingWindowsAreListedShownHiddenAndReset() throws Exception {
		JMenu docking = (JMenu) TestApp.menuItem("menuDocking_I18N");
		List<String> listed = TestApp.onEdt(() -> {
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < docking.getItemCount(); i++)
				titles.add(docking.getItem(i).getText());
			return titles;
		});
		assertTrue(listed.containsAll(List.of("Output", "Tasks", "Find", "File System", "Network", "Editor")), listed.toString());
		FileSystemWindow files = (FileSystemWindow) TestApp.onEdt(() -> dm.findFirstBestWindow(FileSystemWindow.class));
		TestApp.click(docking.getItem(listed.indexOf("File System")));
		Ui.await("file system shown", () -> TestApp.onEdt(() -> dm.isWindowVisible(files)));
		window(FileSystemWindow.class);
		clickWhenEnabled("menuHideWindow_I18N");
		Ui.await("file system hidden", () -> TestApp.onEdt(() -> !dm.isWindowVisible(files)));

		JMenu resolutions = (JMenu) TestApp.menuItem("menuResolutions_I18N");
		AbstractButton first = TestApp.onEdt(() -> resolutions.getItem(0));
		TestApp.click(first);
		Ui.await("resized to " + first.getText(), () -> TestApp.onEdt(() -> first.getText().equals(main.getWidth() + " x " + main.getHeight())));

		TestApp.click(TestApp.menuItem("menuResetWindows_I18N"));
		ChoiceDialog ask = TestApp.waitForDialog(ChoiceDialog.class);
		TestApp.click(TestApp.button(ask, "BUTTON_RESET"));
		Ui.awaitStatus(BattmanApplication.getText(MainWindow.class, "WINDOWS_RESET"));
		assertTrue(TestApp.onEdt(() -> dm.findFirstBestWindow(FileSystemWindow.class) != files));
	}

	@Test
	void screenShotsGoToTheClipboardAFileAndTheCaptureTool() throws Exception {
		TestApp.click(TestApp.menuItem("actionWindowClipboard"));
		Ui.awaitStatus(Ui.text("COPIED_SELECTION"));
		assertEquals(TestApp.onEdt(main::getWidth).intValue(), clipboardImageWidth());

		// no printer here: the print dialog says so
		TestApp.click(TestApp.menuItem("actionWindowPrint"));
		answer("OptionPane.okButtonText");

		File shot = new File(TestApp.home(), "screen.png");
		TestApp.click(TestApp.menuItem("actionScreenSave"));
		choose(shot);
		Ui.awaitStatus(Ui.text("STORED_SELECTION"));
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width, ImageIO.read(shot).getWidth());

		TestApp.click(TestApp.menuItem("actionCapture"));
		CaptureFrame capture = TestApp.waitForDialog(CaptureFrame.class);
		TestApp.click(TestApp.button(capture, "Capture"));
		AbstractButton copy = TestApp.button(capture, "Copy");
		Ui.await("picture taken", () -> TestApp.onEdt(copy::isEnabled));
		TestApp.click(copy);
		Ui.await("picture copied", () -> clipboardImageWidth() == TestApp.onEdt(capture::getWidth));
		TestApp.click(capture.getButtonOK());
	}

	@Test
	void fileSystemWindowRenamesDeletesRefreshesAndFinds() throws Exception {
		File folder = new File(TestApp.home(), "files");
		folder.mkdirs();
		File note = new File(folder, "note.txt");
		Files.writeString(note.toPath(), "note");
		FileSystemWindow window = window(FileSystemWindow.class);
		JTree tree = Ui.waitFor(JTree.class, t -> SwingUtilities.isDescendingFrom(t, window));
		File home = TestApp.home();

		assertTrue(select(tree, home, folder, note));
		clickWhenEnabled("actionRename");
		JTextField name = Ui.waitFor(JTextField.class, f -> SwingUtilities.getAncestorOfClass(JOptionPane.class, f) != null);
		TestApp.onEdt(() -> {
			name.setText("renamed.txt");
			return null;
		});
		answer("OptionPane.okButtonText");
		File renamed = new File(folder, "renamed.txt");
		Ui.await("renamed", () -> renamed.exists() && !note.exists());

		File added = new File(folder, "added.txt");
		Files.writeString(added.toPath(), "added");
		clickWhenEnabled("menuRefresh_I18N");
		Ui.await("refreshed", () -> select(tree, home, folder, added));

		assertTrue(select(tree, home, folder, renamed));
		clickWhenEnabled("actionDelete");
		answer("OptionPane.yesButtonText");
		Ui.await("deleted", () -> !renamed.exists());

		clickWhenEnabled("actionFind");
		DockingWindow search = TestApp.onEdt(() -> dm.findFirstBestWindow(MultiViewSearchOptionsWindow.class));
		Ui.await("search options shown", () -> TestApp.onEdt(() -> dm.isWindowVisible(search)));
	}

	@Test
	void editorCutsCopiesPastesSavesAndClosesItsTab() throws Exception {
		File text = new File(TestApp.home(), "text.txt");
		Files.writeString(text.toPath(), "abc");
		TestApp.click(TestApp.menuItem("editorEditFile"));
		choose(text);
		EditorWindow editor = (EditorWindow) TestApp.onEdt(() -> dm.findFirstBestWindow(EditorWindow.class));
		JTextArea area = Ui.waitFor(JTextArea.class, a -> SwingUtilities.isDescendingFrom(a, editor));
		assertEquals("abc", TestApp.onEdt(area::getText));

		TestApp.onEdt(() -> {
			area.selectAll();
			return null;
		});
		clickWhenEnabled("actionCopy");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Ui.await("copied", () -> clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
				&& "abc".equals(clipboard.getData(DataFlavor.stringFlavor)));
		TestApp.onEdt(() -> {
			area.setCaretPosition(3);
			return null;
		});
		clickWhenEnabled("actionPaste");
		Ui.await("pasted", () -> "abcabc".equals(TestApp.onEdt(area::getText)));
		clickWhenEnabled("editorSave");
		Ui.await("saved", () -> "abcabc".equals(Files.readString(text.toPath())));
		TestApp.onEdt(() -> {
			area.select(0, 3);
			return null;
		});
		clickWhenEnabled("actionCut");
		Ui.await("cut", () -> "abc".equals(TestApp.onEdt(area::getText)));

		// closing the changed tab asks to save; No keeps the file as saved
		clickWhenEnabled("menuCloseTab_I18N");
		answer("OptionPane.noButtonText");
		Ui.await("tab closed", () -> TestApp.onEdt(() -> !area.isShowing()));
		assertEquals("abcabc", Files.readString(text.toPath()));
	}

	@Test
	void networkWindowConnectsToAnSftpServer() throws Exception {
		File root = new File(TestApp.home(), "remote");
		new File(root, "docs").mkdirs();
		Files.writeString(new File(root, "readme.txt").toPath(), "remote");
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		// commands are refused (the SFTP client asks for the user id with one)
		server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
			public void run() {
				onExit(1, "no commands");
			}
		});
		server.start();
		try {
			String url = "sftp://tester:secret@127.0.0.1:" + server.getPort() + "/";
			VFSSessionWindow window = window(VFSSessionWindow.class);
			clickWhenEnabled("vfsConnect");
			JComboBox<?> urls = Ui.waitFor(JComboBox.class, c -> SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null);
			TestApp.onEdt(() -> {
				urls.getEditor().setItem(url);
				return null;
			});
			answer("OptionPane.okButtonText");
			JTree tree = Ui.waitFor(JTree.class, t -> SwingUtilities.isDescendingFrom(t, window) && url.equals(t.getModel().getRoot().toString()));
			Ui.await("remote files listed", () -> TestApp.onEdt(() -> {
				DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
				List<String> names = new ArrayList<>();
				for (int i = 0; i < top.getChildCount(); i++)
					names.add(top.getChildAt(i).toString());
				return names.equals(List.of("docs", "readme.txt"));
			}));
			clickWhenEnabled("vfsDisconnect");
			Ui.await("disconnected", () -> TestApp.onEdt(() -> !tree.isShowing()));
		} finally {
			server.stop(true);
		}
	}
}
