/*
 * Stand-in for the framework type com.lf.commons.wizard.DatabaseWizard, which is not available here.
 * The database wizard: one DatabaseSetupPage on which the embedded database or an existing connection is chosen.
 */
package com.lf.commons.wizard;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.wizard.db.DatabaseSetupPage;

import java.awt.Frame;

public class DatabaseWizard extends WizardDialog {

	private final DatabaseSetupPage setupPage;

	/** @param presets connections to offer besides the manager's; none are used here (the program passes null) */
	public DatabaseWizard(Frame owner, DatabaseManager manager, Object presets) {
		super(owner);
		setTitle("Database Wizard");
		setupPage = new DatabaseSetupPage(manager);
		setStartingPage(setupPage);
	}

	public DatabaseSetupPage getSetupPage() {
		return setupPage;
	}

	/** The embedded database offered first. */
	public void setEmbeddedConnection(DatabaseConnection connection) {
		setupPage.setEmbeddedConnection(connection);
	}

	public void reset() {
		setupPage.reset();
	}

	@Override
	protected boolean finish() {
		return setupPage.finish();
	}
}
