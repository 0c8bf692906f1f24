/*
 * Stand-in for the framework type com.lf.commons.dialog.FileSystemDialog, which is not available here.
 */
package com.lf.commons.dialog;

public class FileSystemDialog {
}
