/*
 * Stand-in for the framework type com.lf.commons.download.DownloadTasks, which is not available here.
 */
package com.lf.commons.download;

public class DownloadTasks {
}
