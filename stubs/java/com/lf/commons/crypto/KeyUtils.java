/*
 * Stand-in for the framework type com.lf.commons.crypto.KeyUtils, which is not available here.
 * Reads a key from a file of random bytes (the program's admin.random) as lower-case hex text.
 */
package com.lf.commons.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.util.ArrayUtils;

public class KeyUtils {

	/** The first keySize bytes of the file as 2*keySize lower-case hex digits. */
	public static String readKey(FileObject file, int keySize) throws IOException {
		byte[] key;
		try (InputStream in = file.getContent().getInputStream()) {
			key = in.readNBytes(keySize);
		}
		if (key.length < keySize)
			throw new EOFException(file + " holds " + key.length + " bytes, " + keySize + " needed");
		return ArrayUtils.toHexString(key, false, false);
	}
}
