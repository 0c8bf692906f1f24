/*
 * Stand-in for the framework type com.lf.commons.dialog.options.FileTypeUnit, which is not available here.
 */
package com.lf.commons.dialog.options;

public class FileTypeUnit {
}
