/*
 * Stand-in for the framework type com.lf.commons.license.KeyReader, which is not available here.
 * Reads a key record: the algorithm name (modified UTF-8), the key length (int) and the key bytes.
 */
package com.lf.commons.license;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyReader {

	private KeyReader() {
	}

	/** The algorithm of the key record; throws unless the key has the given size. */
	public static String read(InputStream in, int keySize) throws IOException {
		DataInputStream data = new DataInputStream(in);
		String algorithm = data.readUTF();
		int length = data.readInt();
		if (length != keySize) {
			throw new IOException("Key of " + keySize + " bytes expected, found " + length);
		}
		data.readFully(new byte[length]);
		return algorithm;
	}
}
