/*
 * Stand-in for the framework type com.lf.commons.gui.ResourceCache, which is not available here.
 * Loads images by their URL (as a string) once and keeps them: request() gives the ImageIcon, null for
 * a URL that holds no image. The static methods are short cuts on the shared cache.
 */
package com.lf.commons.gui;

import java.awt.Image;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ResourceCache {

	private static final ResourceCache INSTANCE = new ResourceCache();
	private static final Object NONE = new Object();

	private final Map<String, Object> cache = new ConcurrentHashMap<>();

	protected ResourceCache() {
	}

	public static ResourceCache getInstance() {
		return INSTANCE;
	}

	/** @return the image at the URL as an ImageIcon, null if there is none */
	public Object request(String url) {
		if (url == null || url.equals("null")) return null;
		Object o = cache.computeIfAbsent(url, u -> {
			try {
				java.awt.image.BufferedImage img = ImageIO.read(new URL(u));
				return img != null ? new ImageIcon(img) : NONE;
			} catch (Exception ex) {
				return NONE;
			}
		});
		return o == NONE ? null : o;
	}

	public Object request(URL url) {
		return url != null ? request(url.toString()) : null;
	}

	public static ImageIcon getIcon(String url) {
		return (ImageIcon) INSTANCE.request(url);
	}

	public static Image getImage(String url) {
		ImageIcon icon = getIcon(url);
		return icon != null ? icon.getImage() : null;
	}

	public static ImageIcon getResource(String url) {
		return getIcon(url);
	}

	public static ImageIcon load(String url) {
		return getIcon(url);
	}

	public static ImageIcon loadIcon(String url) {
		return getIcon(url);
	}

	public static ImageIcon loadResource(String url) {
		return getIcon(url);
	}

	public static ImageIcon requestResource(String url) {
		return getIcon(url);
	}
}
