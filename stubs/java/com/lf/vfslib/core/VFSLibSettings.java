/*
 * Stand-in for the framework type com.lf.vfslib.core.VFSLibSettings, which is not available here.
 * The library's shared settings: its file system managers, its logger and its release notes.
 */
package com.lf.vfslib.core;

import com.lf.vfslib.net.VFSFileSystemManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.apache.commons.vfs2.FileSystemException;

public class VFSLibSettings {

	private static VFSLibSettings sharedInstance = null;

	private static VFSFileSystemManager managerAllProtocols = null;

	private static VFSFileSystemManager managerNetwork = null;

	private final Logger logger = Logger.getLogger("com.lf.vfslib");

	public static synchronized VFSLibSettings getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new VFSLibSettings();
		}
		return sharedInstance;
	}

	private static VFSFileSystemManager createManager() {
		try {
			return new VFSFileSystemManager();
		} catch (FileSystemException ex) {
			throw new IllegalStateException("No file system manager: " + ex.getMessage(), ex);
		}
	}

	/** The manager for local, resource and archive files and all other protocols */
	public static synchronized VFSFileSystemManager getManagerAllProtocols() {
		if (managerAllProtocols == null) {
			managerAllProtocols = createManager();
		}
		return managerAllProtocols;
	}

	/** The manager of the network connections the user opens (its file systems may be closed as a whole) */
	public static synchronized VFSFileSystemManager getManagerNetwork() {
		if (managerNetwork == null) {
			managerNetwork = createManager();
		}
		return managerNetwork;
	}

	public Logger getLogger() {
		return logger;
	}

	/** The library's release notes (resource /com/lf/vfslib/resource/release_notes.xml), null if there are none */
	public byte[] getReleaseNotes() {
		try (InputStream in = VFSLibSettings.class.getResourceAsStream("/com/lf/vfslib/resource/release_notes.xml")) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} catch (IOException ex) {
			return null;
		}
	}
}
