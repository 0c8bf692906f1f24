/*
 * Builds the "Import Measurements" menu entry for files picked in the local file system view and
 * starts the log import when it is chosen. handle stores the selection in fileParams and enables
 * the item only if every file is an existing regular file accepted by the "FILTER_FILE_LOGS" type
 * filter; actionPerformed later reads that stored array, so handle must run before the item can
 * fire. All open, edit and hexedit methods, and every FileObject variant, return empty arrays.
 */
package com.lf.battman.docking.filesys;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.gui.LogImporter;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileTypeFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

public class LogImportHandler implements FileHandler, ActionListener {
	/**
	 * Shared between handle and actionPerformed; each handle call replaces the previous selection.
	 */
	File[] fileParams = null;
	
	@Translations(entries = {
		@I18nEntryAnnotation(key="ITEM_IMPORT_FILE",text="Import Measurements")
	})
	public LogImportHandler() {
	}

	public JMenuItem[] handle(File[] file) {
		this.fileParams = file;
		FileTypeFilter filterFilesys = BattmanApplication.getInstance().getSettings().getFileTypeFilter("FILTER_FILE_LOGS");
		
		// An empty selection leaves the item disabled, and the loop stops at the first failing
		// file; for example, with two files where the second fails the log filter, the item is
		// disabled.
		boolean enable = file.length > 0;
		for(File f : file) {
			if (!f.isFile() || !f.exists()) {
				enable = false;
				break;
			}
			
			if (!filterFilesys.accept(f)) {
				enable = false;
				break;
			}
		}
		
		String text = BattmanApplication.getText(this.getClass(), "ITEM_IMPORT_FILE");
		JMenuItem item = new JMenuItem(text);
		item.setEnabled(enable);
		item.addActionListener(this);
		
		return new JMenuItem[]{item,item};
	}

	public File[] open(File[] file, boolean preferCustom) {
		return new File[0];
	}

	public File[] edit(File[] file, boolean preferCustom) {
		return new File[0];
	}

	public File[] hexedit(File[] file) {
		return new File[0];
	}

	public void actionPerformed(ActionEvent evt) {
		
		// The import is queued with invokeLater, so it runs after the current menu event has been
		// handled.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				if (fileParams!=null) {
					
					//find a filesystem window
					DockingWindow[] win =BattmanApplication.getInstance().getMainWindow().getDockingManager().findWindows(FileSystemWindow.class);
					FileSystemWindow fileSystemWindow=null;
					// Only the first matching window is used; if none is docked, null is passed on
					// to importLogs.
					if (win.length>=1){
						fileSystemWindow=(FileSystemWindow)win[0];
					}
					
					LogImporter.importLogs(fileParams,fileSystemWindow);
				}
				
			}
			
		});
		
	}

	public JMenuItem[] handle(FileObject[] file) {
		return new JMenuItem[0];
	}

	public FileObject[] open(FileObject[] file, boolean preferCustom) {
		return FileObject.EMPTY_ARRAY;
	}

	public FileObject[] edit(FileObject[] file, boolean preferCustom) {
		return FileObject.EMPTY_ARRAY;
	}

	public FileObject[] hexedit(FileObject[] file) {
		return FileObject.EMPTY_ARRAY;
	}
}
