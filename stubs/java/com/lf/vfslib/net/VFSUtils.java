/*
 * Stand-in for the framework type com.lf.vfslib.net.VFSUtils, which is not available here.
 * The shared file system manager of the program.
 */
package com.lf.vfslib.net;

import com.lf.vfslib.core.VFSLibSettings;

public class VFSUtils {

	/** If set, network file access on the event dispatch thread is logged as a warning */
	public static volatile boolean WARN_FOR_EVENT_DISPATCH_THREAD = false;

	private VFSUtils() {
	}

	/** The manager resolving all protocols */
	public static VFSFileSystemManager getManager() {
		return VFSLibSettings.getManagerAllProtocols();
	}
}
