/*
 * Stand-in for the framework type com.lf.commons.io.FileHelper, which is not available here.
 */
package com.lf.commons.io;

public class FileHelper {
}
