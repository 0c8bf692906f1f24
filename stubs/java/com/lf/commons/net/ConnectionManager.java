/*
 * Stand-in for the framework type com.lf.commons.net.ConnectionManager, which is not available here.
 * The network connections (URLs, most recent first) known for a VFS file system manager, kept in the program's
 * configuration: the program registers one as the settings unit "NetworkConnections".
 */
package com.lf.commons.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurationUnit;
import com.lf.vfslib.net.VFSFileSystemManager;

public class ConnectionManager implements ConfigurationUnit {

	public static final int MAX_CONNECTIONS = 10;

	private static final Map<VFSFileSystemManager, ConnectionManager> BY_MANAGER = new WeakHashMap<>();

	private final List<String> connections = new ArrayList<>();

	public ConnectionManager(VFSFileSystemManager manager) {
		synchronized (BY_MANAGER) {
			BY_MANAGER.put(manager, this);
		}
	}

	/** The connections of the manager (a new, empty set if none was created for it). */
	public static ConnectionManager forManager(VFSFileSystemManager manager) {
		synchronized (BY_MANAGER) {
			ConnectionManager cm = BY_MANAGER.get(manager);
			return cm != null ? cm : new ConnectionManager(manager);
		}
	}

	public synchronized List<String> getConnections() {
		return new ArrayList<>(connections);
	}

	/** Puts the URL first (once), keeping at most MAX_CONNECTIONS. */
	public synchronized void addConnection(String url) {
		connections.remove(url);
		connections.add(0, url);
		while (connections.size() > MAX_CONNECTIONS)
			connections.remove(connections.size() - 1);
	}

	public synchronized void clear() {
		connections.clear();
	}

	@Override
	public synchronized void configureUnit(String path, Configuration config) {
		connections.clear();
		int n = config.getInt(path + ":count", 0);
		for (int i = 0; i < n && i < MAX_CONNECTIONS; i++) {
			Object url = config.getObject(path + ":" + i, String.class, null);
			if (url != null)
				connections.add(url.toString());
		}
	}

	@Override
	public synchronized void storeUnit(String path, Configuration config) {
		config.removeStartsWith(path + ":");
		config.setInt(path + ":count", connections.size());
		for (int i = 0; i < connections.size(); i++)
			config.setObject(path + ":" + i, connections.get(i));
	}
}
