/*
 * Stand-in for the framework type com.lf.commons.download.DownloadTasks, which is not available here.
 * Creates download tasks (task.DownloadTask).
 */
package com.lf.commons.download;

import java.io.File;
import java.net.URL;

import javax.swing.Icon;

import com.lf.commons.task.DownloadTask;

public class DownloadTasks {

	/** Icon of download tasks. */
	public static final URL ICON = DownloadTask.ICON;

	/**
	 * A task that downloads url into file when it runs.
	 *
	 * @param overwrite replace the file if it exists
	 */
	public static DownloadTask createDownloadTask(String url, Icon icon, File file, String helpID, boolean overwrite) {
		return new DownloadTask(url, icon, file, helpID, overwrite);
	}
}
