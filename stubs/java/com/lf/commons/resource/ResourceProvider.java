/*
 * Stand-in for the framework type com.lf.commons.resource.ResourceProvider, which is not available here.
 * Icons by the URL of their image, loaded once.
 */
package com.lf.commons.resource;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public class ResourceProvider {

	private static final ResourceProvider INSTANCE = new ResourceProvider();

	private final Map<String, ImageIcon> icons = new ConcurrentHashMap<>();

	public static ResourceProvider getInstance() {
		return INSTANCE;
	}

	/** The icon of the image at the URL, or null if it cannot be loaded. */
	public Object request(String url) {
		if (url == null) {
			return null;
		}
		ImageIcon icon = icons.get(url);
		if (icon == null) {
			try {
				icon = new ImageIcon(new URL(url));
			} catch (Exception e) {
				return null;
			}
			if (icon.getIconWidth() <= 0) {
				return null;
			}
			icons.put(url, icon);
		}
		return icon;
	}
}
