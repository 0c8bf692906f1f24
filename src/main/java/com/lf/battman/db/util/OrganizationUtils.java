/*
 * Static helpers open the manufacturer editor dialog and read organization rows, using SQL
 * templates declared in the class-level @SQL annotation. editOrganizationDatasets checks for a
 * connected database connector, configures the edit form, shows it, and reports the outcome in the
 * main window's status bar. getOrganizationDatasets fills a statement's placeholders with
 * row-state and id lists, and checkOrganizationDatasetExists looks up an id by exact name. Query
 * failures are logged rather than thrown, so callers see null.
 */
package com.lf.battman.db.util;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.battery.OrganizationPanel;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.SQL;
import com.lf.commons.gui.form.EditForm;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.TextJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Database helpers for organization (manufacturer) datasets.
 */
@SQL( {

	// Each statement is looked up by its id. The %…% tokens are placeholders, and the query
	// methods below fill %rowstates%, %ogids% and %ogname% at run time.
	@SQL.Statement( id = "QUERY_ORGANIZATION_ALL", rpatterns = "%ORGANIZATION%,%rowstates%", rvalues = "BATTMANDATA.ORGANIZATION,\"('A', 'I')\"", replace = true, value = "select %ORGANIZATION%.OGID as OBJECT, %ORGANIZATION%.OGNAME as TEXT, %ORGANIZATION%.OGROWSTATE as ROWSTATE from %ORGANIZATION% where OGROWSTATE in %rowstates% and trim(%ORGANIZATION%.OGNAME) <> ' ' order by OGNAME" ),
	@SQL.Statement( id = "QUERY_ORG_STATE_ALL", rpatterns = "%ORGANIZATION%,%rowstates%", rvalues = "BATTMANDATA.ORGANIZATION,\"('A', 'I')\"", replace = true, value = "select distinct(%ORGANIZATION%.OGSTATE) as OBJECT, %ORGANIZATION%.OGSTATE as TEXT, %ORGANIZATION%.OGROWSTATE as ROWSTATE from %ORGANIZATION% where OGROWSTATE in %rowstates% and length(trim(OGSTATE)) >= 1 order by OGSTATE" ),
	@SQL.Statement( id = "QUERY_ORGANIZATION_OGID", concurrency = "CONCUR_UPDATABLE", rpatterns = "%ORGANIZATION%,%rowstates%,%ogids%", rvalues = "BATTMANDATA.ORGANIZATION,\"('A', 'I', 'D')\",1", replace = true, value = "select %ORGANIZATION%.* from %ORGANIZATION% where OGROWSTATE in %rowstates% and OGID in (%ogids%)" ),
	@SQL.Statement( id = "QUERY_ORGANIZATION_UNIQUE_OGNAME", rpatterns = "%ORGANIZATION%,%ogname%", rvalues = "BATTMANDATA.ORGANIZATION,MYORG", replace = true, value = "select OGNAME,OGID from %ORGANIZATION% where OGNAME='%ogname%'" )

} )
public class OrganizationUtils {

	@Translations( entries = {
			@I18nEntryAnnotation( key = "EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
			@I18nEntryAnnotation( key = "ORGANIZATION_EDITOR_CANCEL", text = "Manufacturer data remains unchanged"),
			@I18nEntryAnnotation( key = "ORGANIZATION_EDITOR_SAVED", text = "Successfully updated manufacturer data"),
			@I18nEntryAnnotation( key = "ORGANIZATION_EDITOR_ERROR", text = "Error: Manufacturer data could not be opened!") })
	public OrganizationUtils() throws InstantiationException {
		// Outside a bean design tool the class cannot be instantiated, so its methods are used
		// statically.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public static Vector editOrganizationDatasets(final String[] rowStates, final int mode, final String selectSQL) {
		final DialogFactory df = DialogFactory.getInstance();
		final MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		DatabaseConnector dc = DatabaseSetup.getSelectedConnector();
		// A connector that exists but is not connected is treated the same as no connector.
		dc = (dc != null && dc.isConnected()) ? dc : null;
		String t;
		if (dc == null) {
			t = BattmanApplication.getText(OrganizationUtils.class, "EDITOR_NO_CONNECTOR");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.ERROR, 15000);
			return null;
		}

		// instantiate the dialog:
		final EditForm dlg = (EditForm) df.request(DialogFactory.ORGANIZATION_FORM_KEY);

		// mode and data to display:
		dlg.setMode(mode);
		// The form's parameters combine the requested row states with the connector that was just
		// checked.
		dlg.setParameters(OrganizationPanel.createParams7(rowStates, dc));
		// Null or empty SQL keeps the form's own select statement.
		if (selectSQL != null && !selectSQL.isEmpty()) {
			dlg.setSelectSQL(selectSQL);
		}

		// show the form and wait for the user to complete (1 = saved, 2 = cancelled):
		final int retv = dlg.showDialog();
		// Any return value other than 1 or 2 is reported as an error, with a longer display time
		// than the informational messages.
		if (retv == 1) {
			t = BattmanApplication.getText(OrganizationUtils.class, "ORGANIZATION_EDITOR_SAVED");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.INFO, 5000);
		} else if (retv == 2) {
			t = BattmanApplication.getText(OrganizationUtils.class, "ORGANIZATION_EDITOR_CANCEL");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.INFO, 5000);
		} else {
			t = BattmanApplication.getText(OrganizationUtils.class, "ORGANIZATION_EDITOR_ERROR");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.ERROR, 30000);
		}

		// The form's result is returned for every outcome, including cancel and error.
		return dlg.getResult();
	}

	public static ResultSet getOrganizationDatasets(final DatabaseConnector connector, final Connection connection, final String[] ogids, final int statesMask, final int cursorType) {

		// An empty id list is rejected together with null input, since it would leave "OGID in ()"
		// in the query.
		if (connection == null || ogids == null || ogids.length == 0) {
			throw new NullPointerException();
		}

		ResultSet resultSet = null;
		try {
			// The fetched statement still contains %rowstates% and %ogids%, which the next line
			// fills.
			String query = BattmanApplication.getDatabaseValue(OrganizationUtils.class, "QUERY_ORGANIZATION_OGID", connector, true);
			// The mask becomes the row-state constraint, and ids are joined with commas. For
			// example, ogids {"3","7"} give "OGID in (3,7)".
			resultSet = DBUtils.executeQuery(connection, query.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(statesMask)).replaceAll("(%ogids%)", new TextJoiner(",", ogids).toString()), cursorType);
		} catch (final Exception e) {
			// On failure the message is logged with the caller's name, and null is returned
			// instead of an exception.
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0046", Level.WARNING, new String[] { "(%caller%)", "%message%" }, new String[] { ArrayUtils.getCallerName(false), String.valueOf(e.getMessage()) });
		}

		// The caller owns the returned ResultSet and its statement and must close them.
		return resultSet;

	}

	public static Integer checkOrganizationDatasetExists(final DatabaseConnector connector, final Connection connection, final String ogname) {

		// A null connector is not checked here; it is passed on to getDatabaseValue.
		if (connection == null || ogname == null) {
			throw new NullPointerException();
		}

		ResultSet resultSet = null;
		final Integer ogid = null;
		try {
			// Quotes in the name are doubled so the name stays inside its SQL literal: O'Neil
			// becomes O''Neil. quoteReplacement keeps any $ or \ in the name literal for
			// replaceAll.
			resultSet = DBUtils
					.executeQuery(connection, BattmanApplication.getDatabaseValue(OrganizationUtils.class, "QUERY_ORGANIZATION_UNIQUE_OGNAME", connector, true).replaceAll("(%ogname%)", Matcher.quoteReplacement(ogname.replace("'", "''"))), ResultSet.CONCUR_READ_ONLY);
			// Only the first matching row is used; any further rows with the same name are
			// ignored.
			if (resultSet != null && resultSet.next()) {
				int id = resultSet.getInt("OGID");
				return id;
			}
		} catch (final Exception e) {
			BattmanApplication.logException(e);
		} finally {
			// Runs on every path, including the early return of a found id.
			DBUtils.closeRSAndStatement(resultSet);
		}

		// Reached when no row matches or the query failed; both cases yield null.
		return ogid;
	}

}
