/*
 * Stand-in for the framework type com.lf.commons.task.KeepAliveTasks, which is not available here.
 * The commands of the database keep-alive tasks: a ping of the database host, or a small query on each
 * connected connector of a connection. A failure is thrown, so the periodic task records it.
 */
package com.lf.commons.task;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Statement;

public class KeepAliveTasks {

	public static Runnable createPing(final String host, final int timeoutMillis) {
		return () -> {
			try {
				if (!InetAddress.getByName(host).isReachable(timeoutMillis))
					throw new IllegalStateException(host + " did not answer within " + timeoutMillis + " ms");
			} catch (java.io.IOException ex) {
				throw new IllegalStateException(host + ": " + ex.getMessage(), ex);
			}
		};
	}

	public static Runnable createQuery(final DatabaseConnection connection, final String sql) {
		return () -> {
			for (DatabaseConnector c : connection.getDatabaseManager().getConnectors(connection.getID(null))) {
				if (!c.isConnected())
					continue;
				Connection con = c.getConnectionFromPool();
				try (Statement st = con.createStatement()) {
					st.execute(sql);
				} catch (java.sql.SQLException ex) {
					throw new IllegalStateException(c.getDisplayURL() + ": " + ex.getMessage(), ex);
				} finally {
					c.releaseConnectionToPool(con);
				}
			}
		};
	}
}
