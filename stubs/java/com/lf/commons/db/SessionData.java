/*
 * Stand-in for the framework type com.lf.commons.db.SessionData, which is not available here.
 * The data of the application user logged in on a connector.
 */
package com.lf.commons.db;

public interface SessionData {

	/** The login of the session's application user, null if no application user is logged in. */
	String getSessionUserName();
}
