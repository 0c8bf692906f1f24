/*
 * Stand-in for the framework type com.lf.commons.net.HttpClient, which is not available here.
 * Plain HTTP requests over HttpURLConnection (the network power sockets are driven with it).
 */
package com.lf.commons.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class HttpClient {

	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 10000;

	public static String urlEncode(String text, String encoding) throws IOException {
		return URLEncoder.encode(text, encoding);
	}

	/** GET: the body of the answer. */
	public static byte[] readBytes(URL url) throws IOException {
		URLConnection c = url.openConnection();
		c.setConnectTimeout(CONNECT_TIMEOUT);
		c.setReadTimeout(READ_TIMEOUT);
		return read(c);
	}

	/**
	 * POST of body with the content type: the body of the answer.
	 *
	 * @param user, password basic authentication, if user is not null
	 * @param headers more request headers, or null
	 */
	public static byte[] post(String url, byte[] body, String user, String password, Map<String, String> headers, String contentType)
			throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(CONNECT_TIMEOUT);
		c.setReadTimeout(READ_TIMEOUT);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (contentType != null)
			c.setRequestProperty("Content-Type", contentType);
		if (user != null) {
			String auth = user + ":" + (password != null ? password : "");
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		}
		if (headers != null)
			headers.forEach(c::setRequestProperty);
		c.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return read(c);
	}

	private static byte[] read(URLConnection c) throws IOException {
		try {
			if (c instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) c).getResponseCode();
				if (code < 200 || code >= 300)
					throw new IOException("HTTP " + code + " " + ((HttpURLConnection) c).getResponseMessage() + " from " + c.getURL());
			}
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			if (c instanceof HttpURLConnection)
				((HttpURLConnection) c).disconnect();
		}
	}
}
