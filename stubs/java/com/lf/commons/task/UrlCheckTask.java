/*
 * Stand-in for the framework type com.lf.commons.task.UrlCheckTask, which is not available here.
 * Checks that a URL can be reached: status 2 when it answers (HTTP below 400), 5 when it answers with an
 * error or cannot be reached, 7 on a timeout, 4 for a malformed URL.
 */
package com.lf.commons.task;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;

import javax.swing.ImageIcon;

public class UrlCheckTask {

	static final int TIMEOUT_MILLIS = 15000;

	/**
	 * @param autoRemove remove the task as soon as it has finished
	 * @param title title of the task dialog, or null for a default one
	 */
	public static BackgroundTask create(final String url, ImageIcon icon, String helpID, boolean autoRemove, String title,
			String subTitle) {
		BackgroundTask task = new BackgroundTask(null, "URL Check", title != null ? title : "Checking " + url, subTitle, icon, helpID) {
			@Override
			protected void execute() throws Exception {
				setIndeterminate(true);
				addText(url + System.lineSeparator());
				try {
					URLConnection c = URI.create(url).toURL().openConnection();
					c.setConnectTimeout(TIMEOUT_MILLIS);
					c.setReadTimeout(TIMEOUT_MILLIS);
					if (c instanceof HttpURLConnection) {
						HttpURLConnection h = (HttpURLConnection) c;
						h.setRequestMethod("HEAD");
						int code = h.getResponseCode();
						h.disconnect();
						setStatus(code < 400 ? STATUS_DONE : STATUS_FAILED, "HTTP " + code + System.lineSeparator());
					} else {
						c.getInputStream().close();
						setStatus(STATUS_DONE, null);
					}
				} catch (IllegalArgumentException | MalformedURLException ex) {
					setStatus(STATUS_INVALID, ex.getMessage() + System.lineSeparator());
				} catch (SocketTimeoutException ex) {
					setStatus(STATUS_TIMEOUT, ex.getMessage() + System.lineSeparator());
				} catch (java.io.IOException ex) {
					setStatus(STATUS_FAILED, ex + System.lineSeparator());
				}
			}
		};
		task.setAutoRemove(autoRemove);
		return task;
	}
}
