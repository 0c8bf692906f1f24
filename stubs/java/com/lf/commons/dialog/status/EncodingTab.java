/*
 * Stand-in for the framework type com.lf.commons.dialog.status.EncodingTab, which is not available here.
 * The JVM's character encodings: default charset, encoding properties and the charsets available.
 */
package com.lf.commons.dialog.status;

import java.nio.charset.Charset;
import java.util.List;

public class EncodingTab extends PropertyTab {

	public String getTitle() {
		return "Encoding";
	}

	List<String[]> rows() {
		List<String[]> rows = newRows();
		add(rows, "Default Charset", Charset.defaultCharset().name());
		addSystemProperties(rows, "file.encoding", "sun.jnu.encoding", "native.encoding", "stdout.encoding", "sun.io.unicode");
		add(rows, "Available Charsets", String.join(" ", Charset.availableCharsets().keySet()));
		return rows;
	}
}
