/*
 * Stand-in for the framework type com.lf.commons.docking.vfs.VFSFindTab, which is not available here.
 */
package com.lf.commons.docking.vfs;

public class VFSFindTab {
}
