/*
 * Stand-in for the framework type com.lf.commons.license.LicenseManager, which is not available here.
 * Keeps the product keys that licence files are verified with. Licences are LicenseManagers too: they carry the licence data.
 */
package com.lf.commons.license;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class LicenseManager implements LicenseCounter, VersionInfo {

	private static boolean enabled = true;

	private final Map<String, LicenseKey> keys = new LinkedHashMap<>();
	protected String algorithm;
	protected File keyDirectory;
	/** The bytes of the licence file read last, or null. */
	protected byte[] licenseData;
	/** The properties of a verified licence, or null. */
	protected Properties properties;

	protected LicenseManager() {
	}

	public LicenseManager(String algorithm, File keyDirectory) {
		this.algorithm = algorithm;
		this.keyDirectory = keyDirectory;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Reads a key record: the key id (modified UTF-8), then the record KeyReader reads. */
	public void importKey(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		String keyId = data.readUTF();
		String keyAlgorithm = data.readUTF();
		int length = data.readInt();
		byte[] key = new byte[length];
		data.readFully(key);
		if (algorithm != null && !algorithm.equals(keyAlgorithm)) {
			throw new IOException("Key " + keyId + " is not a " + algorithm + " key");
		}
		addKey(new BasicLicenseKey(keyId, key, length));
	}

	public void addKey(LicenseKey key) {
		keys.put(key.getKeyID(), key);
	}

	/** The key with the id; throws if there is none. */
	public LicenseKey getKey(String keyId) {
		LicenseKey key = keys.get(keyId);
		if (key == null) {
			throw new IllegalArgumentException("No key " + keyId);
		}
		return key;
	}

	public byte[] getLicenseData() {
		return licenseData;
	}

	public Properties getProperties() {
		return properties;
	}
}
