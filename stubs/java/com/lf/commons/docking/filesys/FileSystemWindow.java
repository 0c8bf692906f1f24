/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.FileSystemWindow, which is not available here.
 */
package com.lf.commons.docking.filesys;

public class FileSystemWindow {
}
