/*
 * Stand-in for the framework type com.lf.commons.io.StreamUtils, which is not available here.
 */
package com.lf.commons.io;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.commons.vfs2.FileObject;

public class StreamUtils {

	/** The whole content of a VFS file. */
	public static byte[] readBytes(FileObject file) throws IOException {
		try (InputStream in = file.getContent().getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** All characters of the reader, which is closed afterwards. */
	public static char[] readFully(Reader reader) throws IOException {
		try (Reader r = reader) {
			CharArrayWriter w = new CharArrayWriter();
			r.transferTo(w);
			return w.toCharArray();
		}
	}
}
