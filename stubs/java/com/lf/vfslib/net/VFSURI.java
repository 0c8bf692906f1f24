/*
 * Stand-in for the framework type com.lf.vfslib.net.VFSURI, which is not available here.
 * The URI a link points to (any scheme, also ones no provider serves).
 */
package com.lf.vfslib.net;

import java.net.URI;

public class VFSURI {

	protected final URI uri;

	public VFSURI(String uri) {
		this.uri = URI.create(uri);
	}

	public URI toURI() {
		return uri;
	}

	public String getScheme() {
		return uri.getScheme();
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
