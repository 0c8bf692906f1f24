/*
 * Stand-in for the framework type com.lf.commons.db.derby.DerbyCreator, which is not available here.
 * Creates the embedded Derby database of a handler's connector as a background task: encrypted
 * with the connector's algorithm and boot password, owned by the connector's user, whose password
 * is stored for Derby's NATIVE authentication (switched on by the handler's post-creation actions).
 */
package com.lf.commons.db.derby;

import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.ProgressTask;
import com.lf.commons.util.TaskIdGenerator;

import java.awt.Component;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DerbyCreator implements Runnable {

	protected DerbyEmbeddedHandler handler;

	protected BackgroundTask task;

	/**
	 * @param parent the parent of the task dialog (null for the main window)
	 * @param helpID the help topic of the task dialog
	 * @param modal whether the task dialog is modal
	 * @return the task; its status is 2 once the database has been created (5 if that failed)
	 */
	public static BackgroundTask createBackgroundTask(Component parent, String helpID, DerbyEmbeddedHandler handler, boolean modal) {
		DerbyCreator creator = new DerbyCreator();
		creator.handler = handler;
		String title = "Creating Database " + handler.getConnector().getDatabaseName();
		creator.task = new ProgressTask(creator, title, title, "Database Creator", TaskIdGenerator.nextId(), true, true, -1, false, null, modal, false, true, false, null, false);
		return creator.task;
	}

	@Override
	public void run() {
		DerbyEmbeddedConnector connector = handler.getConnector();
		StringBuilder attributes = new StringBuilder(";create=true");
		if (connector.getBootPassword() != null) {
			attributes.append(";dataEncryption=true;bootPassword=").append(connector.getBootPassword());
			if (connector.getEncryptionAlgorithm() != null) {
				attributes.append(";encryptionAlgorithm=").append(connector.getEncryptionAlgorithm());
			}
		}
		try (Connection c = handler.open(attributes.toString()); CallableStatement cs = c.prepareCall("CALL SYSCS_UTIL.SYSCS_CREATE_USER(?, ?)")) {
			handler.setRunning(true);
			cs.setString(1, handler.getUser());
			cs.setString(2, connector.getDatabaseUserPassword());
			cs.execute();
			task.setStatus(2, "Database " + connector.getDatabaseName() + " created" + System.lineSeparator());
		} catch (SQLException ex) {
			task.setStatus(5, "Creating the database failed: " + ex.getMessage() + System.lineSeparator());
		}
	}
}
