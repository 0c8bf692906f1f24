/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.FileHandler, which is not available here.
 */
package com.lf.commons.docking.filesys;

public interface FileHandler {
}
