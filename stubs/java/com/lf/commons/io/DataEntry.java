/*
 * Stand-in for the framework type com.lf.commons.io.DataEntry, which is not available here.
 * One named piece of a status report (a message, licence or status text); the io.ds sources are entries whose
 * content comes from a file or an image.
 */
package com.lf.commons.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DataEntry {

	private final String name;
	private final String text;
	private final int type;

	/**
	 * @param name the title
	 * @param text the content
	 * @param type what kind of entry it is, as the creator counts (e.g. 1 error, 2 user, 3 warning message)
	 */
	public DataEntry(String name, String text, int type) {
		this.name = name;
		this.text = text;
		this.type = type;
	}

	public DataEntry(String name, String text) {
		this(name, text, 0);
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	/** The content as stored in a report. */
	public byte[] getBytes() throws IOException {
		return text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[0];
	}

	/** The name of the content in a report archive. */
	public String getFileName() {
		return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]+", "_") + ".txt";
	}

	@Override
	public String toString() {
		return name;
	}
}
