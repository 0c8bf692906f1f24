/*
 * Stand-in for the framework type com.lf.vfslib.net.VFSFileSystemManager, which is not available here.
 * A commons-vfs2 file system manager with the standard providers (file, res, jar, zip, tmp, ram,
 * http(s) and the others whose libraries are on the class path), resolving URLs such as
 * ResourceLocator.class.getResource(name).toString().
 */
package com.lf.vfslib.net;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

public class VFSFileSystemManager extends StandardFileSystemManager {

	public VFSFileSystemManager() throws FileSystemException {
		setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
		init();
	}

	/** Resolves a URI; with VFSUtils.WARN_FOR_EVENT_DISPATCH_THREAD set, network access on the event dispatch thread is logged. */
	@Override
	public FileObject resolveFile(String uri) throws FileSystemException {
		if (VFSUtils.WARN_FOR_EVENT_DISPATCH_THREAD && SwingUtilities.isEventDispatchThread() && uri.matches("^(?i)(s?ftp|ftps|https?|webdav4?|smb|sftp)://.*")) {
			Logger.getLogger("com.lf.vfslib").log(Level.WARNING, "Network file access on the event dispatch thread: " + uri);
		}
		return super.resolveFile(uri);
	}
}
