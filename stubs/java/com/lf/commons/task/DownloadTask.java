/*
 * Stand-in for the framework type com.lf.commons.task.DownloadTask, which is not available here.
 * Downloads a URL into a file, with progress (when the size is known) and cancel. Status 2 when the file
 * is complete; a partial file is deleted.
 */
package com.lf.commons.task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DownloadTask extends BackgroundTask {

	/** Icon of download tasks. */
	public static final URL ICON = DownloadTask.class.getResource("/com/lf/commons/resource/download_16.png");

	private final String url;
	private final File file;
	private final boolean overwrite;

	/**
	 * @param overwrite replace a file that exists (else the task ends with status 4)
	 */
	public DownloadTask(String url, Icon icon, File file, String helpID, boolean overwrite) {
		super(null, "Download", "Downloading " + file.getName(), url, icon, helpID);
		this.url = url;
		this.file = file;
		this.overwrite = overwrite;
	}

	public static BackgroundTask create(String url, ImageIcon icon, File file, String helpID, boolean overwrite) {
		return new DownloadTask(url, icon, file, helpID, overwrite);
	}

	@Override
	protected void execute() throws Exception {
		if (file.exists() && !overwrite) {
			setStatus(STATUS_INVALID, file + " exists" + System.lineSeparator());
			return;
		}
		addText(url + " -> " + file + System.lineSeparator());
		File part = new File(file.getPath() + ".part");
		boolean done = false;
		try {
			URLConnection c = URI.create(url).toURL().openConnection();
			c.setConnectTimeout(UrlCheckTask.TIMEOUT_MILLIS);
			c.setReadTimeout(UrlCheckTask.TIMEOUT_MILLIS);
			long total = c.getContentLengthLong();
			if (total <= 0)
				setIndeterminate(true);
			long read = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
				byte[] buf = new byte[16384];
				for (int n; (n = in.read(buf)) > 0;) {
					if (isCancelled())
						throw new InterruptedException();
					out.write(buf, 0, n);
					read += n;
					if (total > 0)
						setProgress(read * 100F / total);
				}
			}
			Files.move(part.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			done = true;
			addText(read + " bytes" + System.lineSeparator());
		} catch (IOException ex) {
			setStatus(STATUS_FAILED, ex + System.lineSeparator());
		} finally {
			if (!done)
				part.delete();
		}
	}
}
