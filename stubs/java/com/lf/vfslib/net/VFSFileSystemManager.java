/*
 * Stand-in for the framework type com.lf.vfslib.net.VFSFileSystemManager, which is not available here.
 */
package com.lf.vfslib.net;

public class VFSFileSystemManager {
}
