/*
 * Stand-in for the framework type com.lf.commons.dialog.FileSystemDialog, which is not available here.
 * Open/save file choosers: a Swing JFileChooser, or the platform's dialog when the settings ask for the
 * OS style ("FileChooserStyle"). The folder last used is kept in the settings under the caller's key.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.settings.AbstractSettings;
import com.lf.commons.settings.SettingsProvider;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public class FileSystemDialog {

	public static final int SHOW_OPEN = 0;
	public static final int SHOW_SAVE = 1;

	/** File chooser styles (option "FileChooserStyle"). */
	public static final int STYLE_JAVA = 0;
	public static final int STYLE_OS = 1;

	/**
	 * Shows a chooser and returns the files chosen, or null if cancelled.
	 * @param filters file filters offered (javax.swing.filechooser.FileFilter elements), or null
	 * @param acceptAll offer the "all files" filter too
	 * @param selectedFilter the filter selected first, or null
	 * @param selectionMode JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
	 * @param multiSelection allow several files
	 * @param defaultDirectory folder to start in when none is kept for the key, or null
	 * @param key name under which the folder last used is kept, or null
	 * @param mode SHOW_OPEN or SHOW_SAVE
	 * @param selectedFile file proposed, or null
	 * @param approveText text of the approve button, or null
	 * @param accessory component shown beside the list, or null
	 * @param fileView file view, or null
	 */
	public static File[] showDefaultDialog(Component parent, String title, String helpID, Object[] filters, boolean acceptAll,
			FileFilter selectedFilter, int selectionMode, boolean multiSelection, File defaultDirectory, AbstractSettings settings,
			String key, int mode, File selectedFile, String approveText, JComponent accessory, FileView fileView) {
		Configuration config = settings != null ? settings.getConfiguration() : null;
		String dirKey = key != null ? key + ":directory" : null;
		File dir = defaultDirectory;
		try {
			if (config != null && dirKey != null && config.contains(dirKey))
				dir = new File((String) config.getObject(dirKey, String.class, null));
		} catch (Exception ex) {
			// no folder kept
		}

		File[] result;
		if (getStyle(settings) == STYLE_OS && selectionMode == JFileChooser.FILES_ONLY && !multiSelection)
			result = showNative(parent, title, dir, mode, selectedFile);
		else {
			JFileChooser chooser = new JFileChooser(dir);
			chooser.setDialogTitle(title);
			chooser.setFileSelectionMode(selectionMode);
			chooser.setMultiSelectionEnabled(multiSelection);
			chooser.setAcceptAllFileFilterUsed(acceptAll || filters == null || filters.length == 0);
			if (filters != null)
				for (Object f : filters)
					if (f instanceof FileFilter)
						chooser.addChoosableFileFilter((FileFilter) f);
			if (selectedFilter != null)
				chooser.setFileFilter(selectedFilter);
			else if (filters != null && filters.length > 0 && filters[0] instanceof FileFilter)
				chooser.setFileFilter((FileFilter) filters[0]);
			if (selectedFile != null)
				chooser.setSelectedFile(selectedFile);
			if (accessory != null)
				chooser.setAccessory(accessory);
			if (fileView != null)
				chooser.setFileView(fileView);
			int answer;
			if (approveText != null)
				answer = chooser.showDialog(parent, approveText);
			else
				answer = mode == SHOW_SAVE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
			if (answer != JFileChooser.APPROVE_OPTION)
				return null;
			result = multiSelection ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		}
		if (result == null || result.length == 0 || result[0] == null)
			return null;
		try {
			if (config != null && dirKey != null) {
				File kept = result[0].isDirectory() && selectionMode != JFileChooser.FILES_ONLY ? result[0] : result[0].getParentFile();
				if (kept != null)
					config.setObject(dirKey, kept.getPath());
			}
		} catch (Exception ex) {
			// folder not kept
		}
		return result;
	}

	private static int getStyle(AbstractSettings settings) {
		Object v = settings instanceof SettingsProvider ? ((SettingsProvider) settings).getOptionValue("FileChooserStyle", STYLE_JAVA) : null;
		return v instanceof Integer ? (Integer) v : STYLE_JAVA;
	}

	private static File[] showNative(Component parent, String title, File dir, int mode, File selectedFile) {
		FileDialog fd = new FileDialog(DialogUtils.getFrameParent(parent), title, mode == SHOW_SAVE ? FileDialog.SAVE : FileDialog.LOAD);
		if (dir != null)
			fd.setDirectory(dir.getPath());
		if (selectedFile != null)
			fd.setFile(selectedFile.getName());
		fd.setVisible(true);
		return fd.getFile() == null ? null : new File[] { new File(fd.getDirectory(), fd.getFile()) };
	}
}
