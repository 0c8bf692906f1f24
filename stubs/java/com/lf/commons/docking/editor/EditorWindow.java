/*
 * Stand-in for the framework type com.lf.commons.docking.editor.EditorWindow, which is not available here.
 * A docking window with one tab per file: local or remote (VFS) text files are edited as UTF-8 text, or their bytes
 * are shown as a read-only hex dump. It adds Open/Edit File/Save/Save As/Save As URL to the program's File menu and
 * tool bar; while it is active it handles the shared actions Save, Save As, Save As URL, Cut, Copy and Paste.
 */
package com.lf.commons.docking.editor;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.gui.toolbar.ToolBarComponent;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

public class EditorWindow extends TabbedWindow {

	private static final int MAX_TEXT = 10 * 1024 * 1024, MAX_HEX = 1024 * 1024;

	private final JMenuItem menuItemOpen = new JMenuItem("Open File...");
	private final JMenuItem menuItemEditFile = new JMenuItem("Edit File...");
	private final JMenuItem menuItemSave = new JMenuItem("Save");
	private final JMenuItem menuItemSaveAs = new JMenuItem("Save As...");
	private final JMenuItem menuItemSaveAsURL = new JMenuItem("Save As URL...");
	private final List<FileHandler> handlers = new ArrayList<>();

	public EditorWindow() {
		super("Editor", EditorWindow.class.getResource("/com/lf/commons/resource/pencil2_16.png"));
		helpKey = "COMMONS_HELP_ID_EDITOR_WINDOW";
		menuItemOpen.setActionCommand("editorOpenFile");
		menuItemEditFile.setActionCommand("editorEditFile");
		menuItemSave.setActionCommand("editorSave");
		menuItemSaveAs.setActionCommand("editorSaveAs");
		menuItemSaveAsURL.setActionCommand("editorSaveAsURL");
		menuItemOpen.addActionListener(e -> chooseAndOpen(false));
		menuItemEditFile.addActionListener(e -> chooseAndOpen(true));
	}

	public void addFileHandler(FileHandler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public JMenuItem getMenuItemEditFile() {
		return menuItemEditFile;
	}

	public JMenuItem getMenuItemSave() {
		return menuItemSave;
	}

	public JMenuItem getMenuItemSaveAs() {
		return menuItemSaveAs;
	}

	public JMenuItem getMenuItemSaveAsURL() {
		return menuItemSaveAsURL;
	}

	/**
	 * Puts the editor's items into the menu, before the item "before" (at the end if it is not in the menu), followed by
	 * a separator if asked.
	 */
	public void populateMenu(JMenu menu, JMenuItem before, FileHandler handler, boolean separator) {
		addFileHandler(handler);
		// the items an earlier editor window put there go first
		for (java.awt.Component c : menu.getMenuComponents())
			if (c instanceof JComponent && ((JComponent) c).getClientProperty(EditorWindow.class) != null)
				menu.remove(c);
		int index = menu.getMenuComponentCount();
		for (int i = 0; i < menu.getMenuComponentCount(); i++)
			if (menu.getMenuComponent(i) == before)
				index = i;
		for (JMenuItem item : new JMenuItem[] { menuItemOpen, menuItemEditFile, menuItemSave, menuItemSaveAs, menuItemSaveAsURL }) {
			item.putClientProperty(EditorWindow.class, Boolean.TRUE);
			menu.insert(item, index++);
		}
		if (separator) {
			menu.insertSeparator(index);
			((JComponent) menu.getMenuComponent(index)).putClientProperty(EditorWindow.class, Boolean.TRUE);
		}
	}

	/** Tool bar entries for Open and Save, with the action commands of the menu items. */
	public ToolBarComponent[] createToolBarComps(JToolBar toolBar, int iconSize, boolean captions) {
		List<ToolBarComponent> comps = new ArrayList<>();
		for (JMenuItem item : new JMenuItem[] { menuItemOpen, menuItemSave }) {
			JButton b = new JButton(item == menuItemOpen ? getIcon() : null);
			if (b.getIcon() == null)
				b.setText(item.getText());
			b.setActionCommand(item.getActionCommand());
			b.setToolTipText(item.getText());
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			if (item == menuItemOpen)
				b.addActionListener(e -> chooseAndOpen(false));
			ToolBarComponent comp = new ToolBarComponent();
			comp.setComponent(b);
			comp.setCaption(item.getText().replace("...", ""));
			comp.setCaptionVisible(captions);
			comps.add(comp);
		}
		return comps.toArray(new ToolBarComponent[0]);
	}

	/** Enables the Open and Edit items and asks the action manager again about Save and the others. */
	public void updateMenuAndToolbar() {
		menuItemOpen.setEnabled(true);
		menuItemEditFile.setEnabled(true);
		updateActions();
	}

	private void chooseAndOpen(boolean edit) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] rest = chooser.getSelectedFiles();
		for (FileHandler h : handlers) {
			if (rest.length == 0)
				break;
			List<File> done = Arrays.asList(edit ? h.edit(rest, true) : h.open(rest, false));
			rest = Arrays.stream(rest).filter(f -> !done.contains(f)).toArray(File[]::new);
		}
		for (File f : rest)
			openFile(f, false);
	}

	/** Shows the local file in a tab (as hex dump if asked); false if it cannot be read. */
	public boolean openFile(File file, boolean hex) {
		try {
			if (file.length() > (hex ? MAX_HEX : MAX_TEXT))
				throw new IllegalArgumentException(file + " is too large");
			show(new EditorTab(file, null, Files.readAllBytes(file.toPath()), hex));
			return true;
		} catch (Exception e) {
			error(e);
			return false;
		}
	}

	/** Shows the remote file in a tab (as hex dump if asked); false if it cannot be read. */
	public boolean openFile(FileObject file, boolean hex) {
		try (InputStream in = file.getContent().getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				if (out.size() > (hex ? MAX_HEX : MAX_TEXT))
					throw new IllegalArgumentException(file + " is too large");
			}
			show(new EditorTab(null, file, out.toByteArray(), hex));
			return true;
		} catch (Exception e) {
			error(e);
			return false;
		}
	}

	private void show(EditorTab tab) {
		addTab(tab);
		DockingManager dm = getDockingManager();
		if (dm != null)
			dm.showWindow(this, true);
	}

	private void error(Exception e) {
		DockingManager.edt(() -> JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE));
	}

	/** Asks before a tab with unsaved changes is closed. */
	@Override
	public void removeTab(TabbedWindowTab tab) {
		if (tab instanceof EditorTab && ((EditorTab) tab).modified) {
			int answer = JOptionPane.showConfirmDialog(this, "Save the changes to " + tab.getTitle() + "?", getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION
					|| answer == JOptionPane.YES_OPTION && !((EditorTab) tab).save())
				return;
		}
		super.removeTab(tab);
	}

	// shared actions

	@Override
	public String[] getSupportedActions() {
		return new String[] { "Hide Window", "Close Tab", "Save", "Save As", "Save As URL", "Cut", "Copy", "Paste", "Help" };
	}

	@Override
	protected boolean isActionAvailable(String name) {
		TabbedWindowTab t = getSelectedTab();
		if (!(t instanceof EditorTab))
			return super.isActionAvailable(name);
		EditorTab tab = (EditorTab) t;
		switch (name) {
		case "Save":
			return tab.modified && !tab.hex;
		case "Save As":
		case "Save As URL":
		case "Cut":
		case "Copy":
		case "Paste":
			return !tab.hex;
		default:
			return super.isActionAvailable(name);
		}
	}

	@Override
	protected void performAction(String name) {
		TabbedWindowTab t = getSelectedTab();
		if (!(t instanceof EditorTab))
			return;
		EditorTab tab = (EditorTab) t;
		switch (name) {
		case "Save":
			tab.save();
			break;
		case "Save As":
			JFileChooser chooser = new JFileChooser();
			if (tab.file != null)
				chooser.setSelectedFile(tab.file);
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				tab.file = chooser.getSelectedFile();
				tab.fileObject = null;
				tab.save();
			}
			break;
		case "Save As URL":
			String url = JOptionPane.showInputDialog(this, "URL", tab.fileObject != null ? tab.fileObject.getName().getURI() : "");
			if (url != null && !url.trim().isEmpty()) {
				try {
					tab.fileObject = VFSLibSettings.getManagerAllProtocols().resolveFile(url.trim());
					tab.file = null;
					tab.save();
				} catch (Exception e) {
					error(e);
				}
			}
			break;
		case "Cut":
			tab.area.cut();
			break;
		case "Copy":
			tab.area.copy();
			break;
		case "Paste":
			tab.area.paste();
			break;
		default:
		}
	}

	/** One open file. */
	private class EditorTab extends TabbedWindowTab {
		File file;
		FileObject fileObject;
		final boolean hex;
		final JTextArea area = new JTextArea();
		boolean modified;

		EditorTab(File file, FileObject fileObject, byte[] data, boolean hex) {
			super(null, null, true, null);
			this.file = file;
			this.fileObject = fileObject;
			this.hex = hex;
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			area.setText(hex ? hexDump(data) : new String(data, StandardCharsets.UTF_8));
			area.setCaretPosition(0);
			area.setEditable(!hex);
			area.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changed();
				}

				public void removeUpdate(DocumentEvent e) {
					changed();
				}

				public void changedUpdate(DocumentEvent e) {
				}
			});
			add(new JScrollPane(area), BorderLayout.CENTER);
			updateTitle();
		}

		private void changed() {
			if (!modified) {
				modified = true;
				updateTitle();
				updateActions();
			}
		}

		void updateTitle() {
			String name = file != null ? file.getName() : fileObject.getName().getBaseName();
			title = (modified ? "*" : "") + name + (hex ? " (hex)" : "");
			tooltip = file != null ? file.getAbsolutePath() : fileObject.getName().getURI();
			if (tabbedWindow != null)
				tabbedWindow.updateTab(this);
		}

		boolean save() {
			byte[] data = area.getText().getBytes(StandardCharsets.UTF_8);
			try {
				if (file != null) {
					Files.write(file.toPath(), data);
				} else {
					try (OutputStream out = fileObject.getContent().getOutputStream()) {
						out.write(data);
					}
				}
				modified = false;
				updateTitle();
				updateActions();
				return true;
			} catch (Exception e) {
				error(e);
				return false;
			}
		}
	}

	private static String hexDump(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int off = 0; off < data.length; off += 16) {
			sb.append(String.format("%08x  ", off));
			StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				if (off + i < data.length) {
					int b = data[off + i] & 0xff;
					sb.append(String.format("%02x ", b));
					ascii.append(b >= 32 && b < 127 ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(' ').append(ascii).append('\n');
		}
		return sb.toString();
	}
}
