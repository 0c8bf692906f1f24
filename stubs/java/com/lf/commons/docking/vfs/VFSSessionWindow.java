/*
 * Stand-in for the framework type com.lf.commons.docking.vfs.VFSSessionWindow, which is not available here.
 */
package com.lf.commons.docking.vfs;

public class VFSSessionWindow {
}
