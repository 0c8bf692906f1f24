/*
 * Stand-in for the framework type com.lf.commons.db.EmbeddedHandler, which is not available here.
 * Runs a database inside this program: boots and shuts it down and offers its maintenance calls.
 * The database manager keeps handlers by the class name of the connector they serve.
 */
package com.lf.commons.db;

public abstract class EmbeddedHandler {

	/** The class name of the connector type this handler runs the database for */
	public abstract String getConnectorClassName();

	public abstract boolean isEmbeddedRunning();

	/** @return true if the database runs afterwards */
	public abstract boolean startEmbedded();

	/** @return true if the database is stopped afterwards */
	public abstract boolean stopEmbedded();

	/** Writes all cached data to disk */
	public abstract boolean flushEmbedded();

	/** Holds all writes so that the database files can be copied */
	public abstract boolean freezeEmbedded();

	public abstract boolean unfreezeEmbedded();

	/** Changes the password of the database user */
	public abstract boolean changePassword(String oldPassword, String newPassword);
}
