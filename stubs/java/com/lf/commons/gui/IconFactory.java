/*
 * Stand-in for the framework type com.lf.commons.gui.IconFactory, which is not available here.
 * The same cache as ResourceCache under another name (DialogFactory).
 */
package com.lf.commons.gui;

public class IconFactory extends ResourceCache {

	private static final IconFactory INSTANCE = new IconFactory();

	public static IconFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public Object request(String url) {
		return ResourceCache.getInstance().request(url);
	}
}
