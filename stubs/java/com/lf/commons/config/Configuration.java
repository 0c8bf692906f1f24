/*
 * Stand-in for the framework type com.lf.commons.config.Configuration, which is not available here.
 * Typed values under keys such as "Settings:locale", read from and written to a stream. A stream
 * starts with the ASCII line "LFCONFIG 1 <compression> <encoding>" (compression NONE, GZIPPED or
 * DEFLATED); the body holds one "key<TAB>type<TAB>value" line per entry, compressed as the header
 * says. A stream without that header line is refused before any of it is decompressed.
 */
package com.lf.commons.config;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class Configuration {

	static final String MAGIC = "LFCONFIG 1 ";
	private static final String NULL_TYPE = "null";
	private static final Object NULL = new Object() {
		@Override
		public String toString() {
			return "null";
		}
	};

	/** A value read from a stream whose type has no handler yet. */
	private static final class Raw {
		final String type;
		final String text;

		Raw(String type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final TreeMap<String, Object> cache = new TreeMap<>();
	private final Map<String, TypeHandler> handlers = new LinkedHashMap<>();
	private String compression = "NONE";
	private String encoding = "UTF-8";

	public Configuration() {
	}

	/** "NONE", "GZIPPED" or "DEFLATED": how the body is written by {@link #write(OutputStream)}. */
	public void setCompression(String compression) {
		if (!compression.equals("NONE") && !compression.equals("GZIPPED") && !compression.equals("DEFLATED")) {
			throw new IllegalArgumentException("Unknown compression " + compression);
		}
		this.compression = compression;
	}


	public void setEncoding(String encoding) {
		Charset.forName(encoding);
		this.encoding = encoding;
	}


	/** Registers a handler for its type; stored values of that type that were not readable yet are converted. */
	public synchronized void setHandler(TypeHandler handler) {
		handlers.put(handler.getType(), handler);
		for (Map.Entry<String, Object> e : cache.entrySet()) {
			if (e.getValue() instanceof Raw && ((Raw) e.getValue()).type.equals(handler.getType())) {
				try {
					e.setValue(handler.deserialize(((Raw) e.getValue()).text));
				} catch (Exception ex) {
					// stays unconverted
				}
			}
		}
	}

	public synchronized TypeHandler getHandler(Class type) {
		for (TypeHandler handler : handlers.values()) {
			if (handler.getClassType() == type) {
				return handler;
			}
		}
		return ConfigFactory.createTypeHandler(type);
	}

	/** Drops the handlers registered with {@link #setHandler(TypeHandler)}; the standard ones stay. */
	public synchronized void removeAllHandlers() {
		handlers.clear();
	}

	private TypeHandler handlerOfType(String type, boolean serialized) {
		TypeHandler handler = handlers.get(type);
		return handler != null ? handler : ConfigFactory.findTypeHandler(type, serialized);
	}

	private TypeHandler handlerOfValue(Object value) {
		for (TypeHandler handler : handlers.values()) {
			if (handler.getClassType() == value.getClass()) {
				return handler;
			}
		}
		return ConfigFactory.createTypeHandler(value.getClass());
	}

	// Typed access

	public synchronized void setObject(String key, Object value) {
		if (key == null) throw new NullPointerException();
		cache.put(key, value == null ? NULL : value);
	}

	/**
	 * The value of the key as the given type. Throws for an unknown key or a value that cannot be
	 * had as that type; a key set to null gives null.
	 */
	public synchronized Object getObject(String key, Class type) {
		if (!cache.containsKey(key)) {
			throw new IllegalArgumentException("Unknown configuration key " + key);
		}
		Object value = cache.get(key);
		if (value == NULL) {
			return null;
		}
		if (value instanceof Raw) {
			Raw raw = (Raw) value;
			TypeHandler own = handlerOfType(raw.type, true);
			if (own != null) {
				value = own.deserialize(raw.text);
				cache.put(key, value);
			} else {
				return convert(getHandler(type).deserialize(raw.text), type);
			}
		}
		if (type.isInstance(value)) {
			return value;
		}
		return convert(getHandler(type).deserialize(handlerOfValue(value).serialize(value)), type);
	}

	private static Object convert(Object value, Class type) {
		if (value != null && !type.isInstance(value)) {
			throw new ClassCastException(value.getClass().getName() + " is not a " + type.getName());
		}
		return value;
	}

	/** Like {@link #getObject(String, Class)}, but the default for an unknown key or an unreadable value. */
	public synchronized Object getObject(String key, Class type, Object defaultValue) {
		if (!cache.containsKey(key)) {
			return defaultValue;
		}
		try {
			return getObject(key, type);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public String getProperty(String key, String defaultValue) {
		return (String) getObject(key, String.class, defaultValue);
	}

	public int getInt(String key) {
		return (Integer) getObject(key, Integer.class);
	}

	public int getInt(String key, int defaultValue) {
		Object value = getObject(key, Integer.class, defaultValue);
		return value != null ? (Integer) value : defaultValue;
	}

	public void setInt(String key, int value) {
		setObject(key, value);
	}

	public boolean getBoolean(String key) {
		return (Boolean) getObject(key, Boolean.class);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = getObject(key, Boolean.class, defaultValue);
		return value != null ? (Boolean) value : defaultValue;
	}

	public void setBoolean(String key, boolean value) {
		setObject(key, value);
	}

	public synchronized boolean contains(String key) {
		return cache.containsKey(key);
	}

	public synchronized void remove(String key) {
		cache.remove(key);
	}

	public synchronized void removeStartsWith(String prefix) {
		cache.keySet().removeIf(k -> k.startsWith(prefix));
	}

	public synchronized void clear() {
		cache.clear();
	}

	public synchronized boolean isEmpty() {
		return cache.isEmpty();
	}

	/** The live key/value map (values not yet converted show as their stored text). */
	public Map<String, Object> getCache() {
		return cache;
	}

	// Streams

	/** Adds the entries of a stream written by {@link #write(OutputStream)}, replacing keys already present. */
	public void read(InputStream in) throws IOException {
		StringBuilder header = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0 || c > 126 || header.length() > 64) {
				throw new IOException("Not a configuration stream");
			}
			header.append((char) c);
		}
		String h = header.toString().trim();
		if (!h.startsWith(MAGIC)) {
			throw new IOException("Not a configuration stream");
		}
		String[] parts = h.substring(MAGIC.length()).split(" ");
		if (parts.length != 2) {
			throw new IOException("Bad configuration header " + h);
		}
		InputStream body;
		switch (parts[0]) {
			case "NONE": body = in; break;
			case "GZIPPED": body = new GZIPInputStream(in); break;
			case "DEFLATED": body = new InflaterInputStream(in); break;
			default: throw new IOException("Unknown compression " + parts[0]);
		}
		Map<String, Object> entries = new LinkedHashMap<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(body, Charset.forName(parts[1])));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f.length != 3) {
				throw new IOException("Bad configuration line: " + line);
			}
			String key = unescape(f[0]);
			String type = f[1];
			String text = unescape(f[2]);
			if (type.equals(NULL_TYPE)) {
				entries.put(key, NULL);
				continue;
			}
			// Values of types without a handler yet stay as text until a handler or a caller asks
			TypeHandler handler = handlerOfType(type, false);
			Object value = new Raw(type, text);
			if (handler != null) {
				try {
					value = handler.deserialize(text);
				} catch (RuntimeException e) {
					throw new IOException("Bad value of " + key + ": " + e.getMessage(), e);
				}
			}
			entries.put(key, value == null ? NULL : value);
		}
		synchronized (this) {
			cache.putAll(entries);
		}
	}

	public void write(OutputStream out) throws IOException {
		out.write((MAGIC + compression + " " + encoding + "\n").getBytes(StandardCharsets.US_ASCII));
		OutputStream body = out;
		if (compression.equals("GZIPPED")) {
			body = new GZIPOutputStream(out);
		} else if (compression.equals("DEFLATED")) {
			body = new DeflaterOutputStream(out);
		}
		Writer writer = new OutputStreamWriter(body, Charset.forName(encoding));
		ArrayList<Map.Entry<String, Object>> entries;
		synchronized (this) {
			entries = new ArrayList<>(cache.entrySet());
		}
		for (Map.Entry<String, Object> e : entries) {
			Object value = e.getValue();
			String type;
			String text;
			if (value == NULL) {
				type = NULL_TYPE;
				text = "";
			} else if (value instanceof Raw) {
				type = ((Raw) value).type;
				text = ((Raw) value).text;
			} else {
				TypeHandler handler = handlerOfValue(value);
				type = handler.getType();
				text = handler.serialize(value);
			}
			writer.write(escape(e.getKey()) + "\t" + type + "\t" + escape(text) + "\n");
		}
		writer.flush();
		if (body instanceof DeflaterOutputStream) {
			((DeflaterOutputStream) body).finish();
		}
		out.flush();
	}

	byte[] toBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			write(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Configuration fromBytes(byte[] bytes) {
		try {
			Configuration config = new Configuration();
			config.read(new ByteArrayInputStream(bytes));
			return config;
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '\\': b.append("\\\\"); break;
				case '\t': b.append("\\t"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	static String unescape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	@Override
	public synchronized String toString() {
		return "Configuration" + cache.keySet();
	}
}
