/*
 * Stand-in for the framework type com.lf.commons.util.ArrayUtils, which is not available here.
 * Array helpers (add/append/contains/indexOf on any array type), byte dumps for device logs, caller names for
 * log lines, platform and development flags, and opening URLs, files and help topics on the desktop.
 */
package com.lf.commons.util;

import java.awt.Desktop;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URI;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lf.commons.core.CommonsCore;

public class ArrayUtils {

	public static final String LINE_SEPARATOR = System.lineSeparator();
	public static final String LINE_BREAK = "\n";

	/** Set -Dcom.lf.development=true to run as a development build. */
	public static final String DEVELOPMENT_PROPERTY = "com.lf.development";

	/**
	 * Returns a new array of the same component type as array with element added at the end. Primitive arrays
	 * take the boxed element; a null array gives a one-element array of the element's class.
	 */
	public static Object append(Object array, Object element) {
		if (array == null) {
			Object result = Array.newInstance(element != null ? element.getClass() : Object.class, 1);
			Array.set(result, 0, element);
			return result;
		}
		int length = Array.getLength(array);
		Object result = Array.newInstance(array.getClass().getComponentType(), length + 1);
		System.arraycopy(array, 0, result, 0, length);
		Array.set(result, length, element);
		return result;
	}

	public static Object add(Object array, Object element) {
		return append(array, element);
	}

	/** Index of value in array (equals on boxed values), -1 if absent or array is null. */
	public static int indexOf(Object value, Object array) {
		if (array == null)
			return -1;
		for (int i = 0, n = Array.getLength(array); i < n; i++) {
			if (Objects.equals(value, Array.get(array, i)))
				return i;
		}
		return -1;
	}

	public static boolean contains(Object value, Object array) {
		return indexOf(value, array) >= 0;
	}

	public static void copyInto(Vector vector, Object[] array) {
		vector.copyInto(array);
	}

	public static byte[] subArray(byte[] data, int from, int to) {
		return java.util.Arrays.copyOfRange(data, from, to);
	}

	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/**
	 * True when the id found and the id compared with are different values (compared as text). The editors call
	 * it as "!differs(existingId, ownId)" (one as isDifferent): a name is free when nobody else holds it.
	 */
	public static boolean differs(Object found, Object own) {
		return !Objects.equals(found != null ? String.valueOf(found) : null, own != null ? String.valueOf(own) : null);
	}

	public static boolean isDifferent(Object found, Object own) {
		return differs(found, own);
	}

	public static String toHex(byte b, boolean upperCase) {
		String s = String.format("%02x", b & 0xff);
		return upperCase ? s.toUpperCase() : s;
	}

	/** Hex digits of every byte, separated by blanks if spaced. */
	public static String toHexString(byte[] data, boolean upperCase, boolean spaced) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (spaced && i > 0)
				sb.append(' ');
			sb.append(toHex(data[i], upperCase));
		}
		return sb.toString();
	}

	/**
	 * The bytes as text: printable ASCII as it is, other bytes as &lt;XX&gt; if escape is set, else as '.'.
	 */
	public static String bytesToString(byte[] data, boolean escape, boolean upperCase) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(data.length);
		for (byte b : data) {
			if (b >= 0x20 && b < 0x7f)
				sb.append((char) b);
			else if (escape)
				sb.append('<').append(toHex(b, upperCase)).append('>');
			else
				sb.append('.');
		}
		return sb.toString();
	}

	public static String bytesToString(byte[] data, boolean escape) {
		return bytesToString(data, escape, true);
	}

	public static String toDebugString(byte[] data, boolean escape, boolean upperCase) {
		return bytesToString(data, escape, upperCase);
	}

	/**
	 * "Class.method" of the method that called the ArrayUtils method; the full class name if fullName.
	 */
	public static String getCallerName(boolean fullName) {
		return StackWalker.getInstance().walk(frames -> frames
				.filter(f -> !f.getClassName().equals(ArrayUtils.class.getName()))
				.findFirst()
				.map(f -> {
					String cls = f.getClassName();
					if (!fullName)
						cls = cls.substring(cls.lastIndexOf('.') + 1);
					return cls + "." + f.getMethodName();
				})
				.orElse("?"));
	}

	public static String getCaller(boolean fullName) {
		return getCallerName(fullName);
	}

	public static String callerName(boolean fullName) {
		return getCallerName(fullName);
	}

	public static String getMethodName(boolean fullName) {
		return getCallerName(fullName);
	}

	public static String describe(boolean fullName) {
		return getCallerName(fullName);
	}

	public static String getLogPrefix(boolean fullName) {
		return getCallerName(fullName);
	}

	/** The heap figures of this JVM in MB, or in bytes if inBytes. */
	public static String getMemoryStatus(boolean inBytes) {
		Runtime rt = Runtime.getRuntime();
		long div = inBytes ? 1 : 1024 * 1024;
		String unit = inBytes ? " bytes" : " MB";
		long total = rt.totalMemory(), free = rt.freeMemory();
		return "Memory: used=" + (total - free) / div + unit + ", free=" + free / div + unit + ", total=" + total / div + unit
				+ ", max=" + rt.maxMemory() / div + unit;
	}

	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	public static boolean isMacOS() {
		return osName().startsWith("mac");
	}

	public static boolean isLinux() {
		return osName().startsWith("linux");
	}

	public static boolean isSupportedPlatform() {
		return isWindows() || isMacOS() || isLinux();
	}

	public static boolean isDevelopment() {
		return Boolean.getBoolean(DEVELOPMENT_PROPERTY);
	}

	public static boolean isDevelopmentMode() {
		return isDevelopment();
	}

	/** @argfile arguments are expanded by ArgumentExpander on every platform. */
	public static boolean supportsFileArgs() {
		return true;
	}

	/**
	 * Opens a help URL (javahelp://...) in the help browser, any other URL (http, https, mailto, file...) with the
	 * desktop's browser or mail client, and a plain path with the desktop's program for the file.
	 */
	public static boolean open(String target) {
		if (target == null || target.trim().isEmpty())
			return false;
		if (target.startsWith("javahelp:"))
			return openHelp(target);
		try {
			if (!Desktop.isDesktopSupported())
				throw new UnsupportedOperationException("No desktop support");
			Desktop desktop = Desktop.getDesktop();
			if (target.matches("^[a-zA-Z][a-zA-Z0-9+.\\-]+:.*") && !new File(target).isAbsolute()) {
				URI uri = new URI(target);
				if ("mailto".equalsIgnoreCase(uri.getScheme()))
					desktop.mail(uri);
				else if ("file".equalsIgnoreCase(uri.getScheme()))
					desktop.open(new File(uri));
				else
					desktop.browse(uri);
			} else {
				desktop.open(new File(target));
			}
			return true;
		} catch (Exception ex) {
			Logger.getLogger(ArrayUtils.class.getName()).log(Level.WARNING, "Cannot open " + target + ": " + ex);
			return false;
		}
	}

	public static boolean browse(String url) {
		return open(url);
	}

	/** Shows the help topic (a javahelp:// URL as the help provider maps it) in the help browser. */
	public static boolean openHelp(String helpUrl) {
		if (helpUrl == null)
			return false;
		try {
			CommonsCore.getInstance().getHelpProvider().showHelp(helpUrl);
			return true;
		} catch (Exception ex) {
			Logger.getLogger(ArrayUtils.class.getName()).log(Level.WARNING, "Cannot show help " + helpUrl + ": " + ex);
			return false;
		}
	}

	public static boolean showHelp(String helpUrl) {
		return openHelp(helpUrl);
	}
}
