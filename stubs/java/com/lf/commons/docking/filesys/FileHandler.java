/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.FileHandler, which is not available here.
 * Handles files chosen in the file system, VFS and editor windows: handle() gives the menu items it offers for them;
 * open, edit and hexedit return the files they took care of (the others go on to the next handler).
 */
package com.lf.commons.docking.filesys;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

public interface FileHandler {

	JMenuItem[] handle(File[] files);

	File[] open(File[] files, boolean preferCustom);

	File[] edit(File[] files, boolean preferCustom);

	File[] hexedit(File[] files);

	JMenuItem[] handle(FileObject[] files);

	FileObject[] open(FileObject[] files, boolean preferCustom);

	FileObject[] edit(FileObject[] files, boolean preferCustom);

	FileObject[] hexedit(FileObject[] files);
}
