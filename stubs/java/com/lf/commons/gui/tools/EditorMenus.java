/*
 * Stand-in for the framework type com.lf.commons.gui.tools.EditorMenus, which is not available here.
 * Fills a menu with the program's own text files (the previous log, the release notes, the files of the
 * configuration directory); choosing one opens it in the editor window.
 */
package com.lf.commons.gui.tools;

import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.docking.editor.EditorWindow;

public class EditorMenus {

	private EditorMenus() {
	}

	/**
	 * @param readOnly the menu is the read-only one (the editor window opens files one way only)
	 */
	public static void populate(JMenu menu, EditorWindow editor, File previousLog, FileObject releaseNotes, boolean readOnly,
			File configDirectory) {
		menu.removeAll();
		if (previousLog != null && previousLog.isFile()) add(menu, previousLog.getName(), () -> editor.openFile(previousLog, false));
		if (releaseNotes != null) add(menu, releaseNotes.getName().getBaseName(), () -> editor.openFile(releaseNotes, false));
		File[] files = configDirectory != null ? configDirectory.listFiles(File::isFile) : null;
		if (files != null) {
			Arrays.sort(files);
			if (menu.getItemCount() > 0 && files.length > 0) menu.addSeparator();
			for (File f : files)
				add(menu, f.getName(), () -> editor.openFile(f, false));
		}
		menu.setEnabled(menu.getItemCount() > 0);
	}

	private static void add(JMenu menu, String text, Runnable open) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> open.run());
		menu.add(item);
	}
}
