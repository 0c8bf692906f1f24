/*
 * Stand-in for the framework type com.lf.commons.io.BufferSearch, which is not available here.
 */
package com.lf.commons.io;

import java.util.Arrays;

public class BufferSearch {

	/** All positions of value in data, ascending. */
	public static int[] indicesOf(byte[] data, byte value) {
		int[] found = new int[data.length];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == value)
				found[n++] = i;
		}
		return Arrays.copyOf(found, n);
	}
}
