/*
 * Stand-in for the framework type com.lf.commons.io.FileUtils, which is not available here.
 */
package com.lf.commons.io;

public class FileUtils {
}
