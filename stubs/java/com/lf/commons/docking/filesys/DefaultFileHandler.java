/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.DefaultFileHandler, which is not available here.
 */
package com.lf.commons.docking.filesys;

public class DefaultFileHandler {
}
