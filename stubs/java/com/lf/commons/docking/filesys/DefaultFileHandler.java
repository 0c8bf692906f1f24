/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.DefaultFileHandler, which is not available here.
 * The handler every file window ends with: open gives a file to the program the desktop associates with it (or, with
 * preferCustom or when the desktop cannot, to the editor window); edit opens it in the editor window; hexedit shows
 * its bytes there, read-only. Remote files (VFS) always go to the editor.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.settings.AbstractSettings;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

public class DefaultFileHandler implements FileHandler {

	private final EditorWindow editor;

	/**
	 * @param settings, unitName, fileTypes the program's file type options; files are opened as the desktop
	 *        associates them, so these are not consulted
	 * @param editor the window that edits and shows files
	 * @param viewer, hexEditor, other further viewers; none is used here
	 */
	public DefaultFileHandler(AbstractSettings settings, String unitName, FileTypeUnit fileTypes, EditorWindow editor,
			Object viewer, Object hexEditor, Object other) {
		this.editor = editor;
	}

	public JMenuItem[] handle(File[] files) {
		return new JMenuItem[0];
	}

	public File[] open(File[] files, boolean preferCustom) {
		List<File> done = new ArrayList<>();
		for (File f : files) {
			if (f.isDirectory())
				continue;
			try {
				if (!preferCustom && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
					Desktop.getDesktop().open(f);
					done.add(f);
					continue;
				}
			} catch (Exception e) {
				// no associated program: the editor shows it
			}
			if (editor != null && editor.openFile(f, false))
				done.add(f);
		}
		return done.toArray(new File[0]);
	}

	public File[] edit(File[] files, boolean preferCustom) {
		List<File> done = new ArrayList<>();
		for (File f : files)
			if (f.isFile() && editor != null && editor.openFile(f, false))
				done.add(f);
		return done.toArray(new File[0]);
	}

	public File[] hexedit(File[] files) {
		List<File> done = new ArrayList<>();
		for (File f : files)
			if (f.isFile() && editor != null && editor.openFile(f, true))
				done.add(f);
		return done.toArray(new File[0]);
	}

	public JMenuItem[] handle(FileObject[] files) {
		return new JMenuItem[0];
	}

	public FileObject[] open(FileObject[] files, boolean preferCustom) {
		return edit(files, preferCustom);
	}

	public FileObject[] edit(FileObject[] files, boolean preferCustom) {
		List<FileObject> done = new ArrayList<>();
		for (FileObject f : files)
			if (editor != null && editor.openFile(f, false))
				done.add(f);
		return done.toArray(FileObject.EMPTY_ARRAY);
	}

	public FileObject[] hexedit(FileObject[] files) {
		List<FileObject> done = new ArrayList<>();
		for (FileObject f : files)
			if (editor != null && editor.openFile(f, true))
				done.add(f);
		return done.toArray(FileObject.EMPTY_ARRAY);
	}
}
