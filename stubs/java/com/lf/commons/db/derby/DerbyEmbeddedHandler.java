/*
 * Stand-in for the framework type com.lf.commons.db.derby.DerbyEmbeddedHandler, which is not available here.
 * Boots and shuts down the encrypted embedded Derby database of its connector (the database
 * <derby.system.home>/<PARAM_DB_NAME>, booted with the connector's boot password) and runs
 * Derby's maintenance procedures on it.
 */
package com.lf.commons.db.derby;

import com.lf.commons.db.EmbeddedHandler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DerbyEmbeddedHandler extends EmbeddedHandler {

	private static final Logger LOGGER = Logger.getLogger("com.lf.commons.db");

	protected DerbyEmbeddedConnector connector = null;

	protected String dbUser = null;

	protected boolean debugMode = false;

	protected volatile boolean running = false;

	@Override
	public String getConnectorClassName() {
		return DerbyEmbeddedConnector.class.getName();
	}

	public DerbyEmbeddedConnector getConnector() {
		return connector;
	}

	public void setConnector(DerbyEmbeddedConnector connector) {
		this.connector = connector;
	}

	/** The user booting and shutting down the database when the connector names none */
	public void setDBUser(String user) {
		dbUser = user;
	}

	/** Lets Derby write every statement to derby.log */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		System.setProperty("derby.language.logStatementText", String.valueOf(debugMode));
	}

	protected String getUser() {
		String user = connector.getDatabaseUserName();
		return user != null && !user.isEmpty() ? user : dbUser;
	}

	/** A connection to the database with the given URL attributes (";attr=value...") */
	protected Connection open(String attributes) throws SQLException {
		Properties info = new Properties();
		info.setProperty("user", getUser());
		if (connector.getDatabaseUserPassword() != null) {
			info.setProperty("password", connector.getDatabaseUserPassword());
		}
		return DriverManager.getConnection("jdbc:derby:" + connector.getDatabaseName() + attributes, info);
	}

	@Override
	public boolean isEmbeddedRunning() {
		return running;
	}

	/** Marks the database as booted (the creator boots it when creating it). */
	void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public synchronized boolean startEmbedded() {
		if (running) {
			return true;
		}
		String bootPassword = connector.getBootPassword();
		try (Connection c = open(bootPassword != null ? ";bootPassword=" + bootPassword : "")) {
			running = true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Booting the database " + connector.getDatabaseName() + " failed: " + ex.getMessage());
		}
		return running;
	}

	@Override
	public synchronized boolean stopEmbedded() {
		if (!running) {
			return true;
		}
		try (Connection c = open(";shutdown=true")) {
			// Derby ends a shutdown with SQL state 08006
		} catch (SQLException ex) {
			if ("08006".equals(ex.getSQLState())) {
				running = false;
			} else {
				LOGGER.log(Level.WARNING, "Shutting down the database " + connector.getDatabaseName() + " failed: " + ex.getMessage());
			}
		}
		return !running;
	}

	/**
	 * Makes sure the authentication of the users stored in the database (NATIVE::LOCAL) is on;
	 * Derby switches it on itself when the creator stores the database owner. It takes effect when
	 * the database is booted again.
	 *
	 * @return true if the database runs
	 */
	public boolean runPostCreationActions() {
		if (running) {
			try (Connection c = open(""); CallableStatement get = c.prepareCall("VALUES SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY(?)")) {
				get.setString(1, "derby.authentication.provider");
				String provider = null;
				try (ResultSet rs = get.executeQuery()) {
					provider = rs.next() ? rs.getString(1) : null;
				}
				if (provider == null) {
					try (CallableStatement set = c.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
						set.setString(1, "derby.authentication.provider");
						set.setString(2, "NATIVE::LOCAL");
						set.execute();
					}
				}
			} catch (SQLException ex) {
				LOGGER.log(Level.WARNING, "Configuring the database " + connector.getDatabaseName() + " failed: " + ex.getMessage());
			}
		}
		return running;
	}

	private boolean call(String sql) {
		if (!running) {
			return false;
		}
		try (Connection c = open(""); Statement st = c.createStatement()) {
			st.execute(sql);
			return true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, sql + " failed: " + ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean flushEmbedded() {
		return call("CALL SYSCS_UTIL.SYSCS_CHECKPOINT_DATABASE()");
	}

	@Override
	public boolean freezeEmbedded() {
		return call("CALL SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
	}

	@Override
	public boolean unfreezeEmbedded() {
		return call("CALL SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
	}

	/** Changes the password of the connector's user, who must log in with the old one. */
	@Override
	public boolean changePassword(String oldPassword, String newPassword) {
		if (!running) {
			return false;
		}
		Properties info = new Properties();
		info.setProperty("user", getUser());
		info.setProperty("password", oldPassword);
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + connector.getDatabaseName(), info);
				CallableStatement cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_MODIFY_PASSWORD(?)")) {
			cs.setString(1, newPassword);
			cs.execute();
			connector.getParams().setProperty(DerbyEmbeddedConnector.PARAM_DB_USER_PWD, newPassword);
			return true;
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Changing the password failed: " + ex.getMessage());
			return false;
		}
	}
}
