/*
 * Stand-in for the framework type com.lf.vfslib.VFSLib, which is not available here.
 * Registers the cloud storage providers (Amazon S3, Dropbox, Google Drive) with a file system
 * manager. These are remote services needing the user's sign-in, which are not rebuilt here: the
 * stand-in registers no provider for them and logs so; their schemes stay unknown to the manager.
 */
package com.lf.vfslib;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.util.logging.Level;

public class VFSLib {

	private void notAvailable(String provider, VFSFileSystemManager manager) {
		VFSLibSettings.getSharedInstance().getLogger().log(Level.CONFIG, provider + " is not available here; schemes known: " + String.join(",", manager.getSchemes()));
	}

	public void addProviderAmazonS3(VFSFileSystemManager manager) {
		notAvailable("Amazon S3", manager);
	}

	public void addProviderDropbox(VFSFileSystemManager manager, DbxAppInfo appInfo, DbxRequestConfig config) {
		notAvailable("Dropbox (" + config.getClientIdentifier() + ")", manager);
	}

	public void addProviderGoogleDrive(VFSFileSystemManager manager, String clientSecrets, String applicationName, String accessType, String tokenDirectory) {
		notAvailable("Google Drive (" + applicationName + ")", manager);
	}
}
