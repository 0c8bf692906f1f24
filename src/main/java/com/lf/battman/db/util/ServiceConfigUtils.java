/*
 * Static helpers read and seed the SYSCONFIG table, where each row holds one key and value under a
 * service id and qualifier. The two getServiceConfigDatasets overloads fill the class-level SQL
 * templates, either by a row-state mask or by an OR-list of primary keys built by generatePKs.
 * loadServiceConfig groups rows into one Configuration per service id and qualifier inside a
 * ChangelogSettings. createDefaultKeysAndValues and updateKeysAndValues insert the keys held by a
 * freshly reset ChangelogSettings through an updatable ResultSet's insert row, and log each
 * insert. The editor methods open dialogs and report the outcome in the status bar.
 */
package com.lf.battman.db.util;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.ChangelogSettings;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.dialog.ServiceConfigCustom;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.battery.ServiceConfigEntry;
import com.lf.battman.battery.ServiceConfigForm;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.gui.form.EditForm;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.TextJoiner;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

@SQL( {
	
	// %pks% takes a parenthesised OR-list of service id, qualifier and key conditions, as produced
	// by generatePKs.
	@SQL.Statement( id = "QUERY_SYSCONFIG_PKS", rpatterns = "%SYSCONFIG%,%pks%", rvalues = "BATTMANSYS.SYSCONFIG,\"(CFSERVICEID='database' and CFQUALIFIER='Default' and CFKEY='changelog.delete.enabled')\"", replace = true, value = "select %SYSCONFIG%.* from %SYSCONFIG% where %pks%" ),
	@SQL.Statement( id = "QUERY_SYSCONFIG_ALL_FULL", rpatterns = "%SYSCONFIG%,%rowstates%", rvalues = "BATTMANSYS.SYSCONFIG,\"('A', 'I', 'D')\"", replace = true, value = "select %SYSCONFIG%.* from %SYSCONFIG% where CFROWSTATE in %rowstates%" )

} )
public class ServiceConfigUtils {

	@Translations( entries = {
			@I18nEntryAnnotation( key = "SERVICE_CONFIG_EDITOR_NO_CONNECTOR", text = "Please connect to a database first"),
					@I18nEntryAnnotation( key = "SERVICE_CONFIG_EDITOR_CANCEL", text = "Service configuration remains unchanged"),
					@I18nEntryAnnotation( key = "SERVICE_CONFIG_EDITOR_SAVED", text = "Successfully updated service configuration"),
					@I18nEntryAnnotation( key = "SERVICE_CONFIG_EDITOR_ERROR", text = "Error: Service configuration could not be opened!") })
	public ServiceConfigUtils() throws InstantiationException {
		// Outside a bean design tool the class cannot be instantiated, so its methods are used
		// statically.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public static ResultSet getServiceConfigDatasets(final DatabaseConnector connector, final Connection connection, final int statesMask, final int cursorType) {
		if (connection == null) {
			throw new NullPointerException();
		}
		ResultSet resultSet = null;
		try {
			// The table name in the template is replaced with the connector's fully qualified
			// SYSCONFIG name, then the mask becomes the row-state constraint.
			resultSet = DBUtils.executeQuery(connection, connector.replaceTableFQN(BattmanApplication.getDatabaseValue(ServiceConfigUtils.class, "QUERY_SYSCONFIG_ALL_FULL", connector, true), "SYSCONFIG")
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(statesMask)), cursorType);
		} catch (final Exception e) {
			// On failure the message is logged with the caller's name, and null is returned; the
			// caller closes any ResultSet it receives.
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0027", Level.WARNING, new String[] { "(%caller%)", "%message%" }, new String[] { ArrayUtils.getCallerName(false), String.valueOf(e.getMessage()) });
		}
		return resultSet;
	}

	public static ResultSet getServiceConfigDatasets(final DatabaseConnector connector, final Connection connection, final ServiceConfigEntry[] entries, final int cursorType) {
		if (connection == null) {
			throw new NullPointerException();
		}
		ResultSet resultSet = null;
		try {
			// quoteReplacement keeps quotes, $ and \ from the built key list literal when it is
			// substituted.
			resultSet = DBUtils.executeQuery(connection, BattmanApplication.getDatabaseValue(ServiceConfigUtils.class, "QUERY_SYSCONFIG_PKS", connector, true).replaceAll("(%pks%)", Matcher.quoteReplacement(generatePKs(entries))), cursorType);
		} catch (final Exception e) {
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0028", Level.WARNING, new String[] { "(%caller%)", "%message%" }, new String[] { ArrayUtils.getCallerName(false), String.valueOf(e.getMessage()) });
		}
		return resultSet;
	}
	
	public static ChangelogSettings loadServiceConfig(DatabaseConnector connector) {
		
		// Not connected yields null, while a failed query later yields an empty ChangelogSettings.
		if(!connector.isConnected()) {
			return null;
		}
		
		ChangelogSettings changelogSettings = new ChangelogSettings();
		
		Map<Pair<String,String>,Configuration> configs = new HashMap<>();
		
		ResultSet resultSet = null;
		Connection connection = null;
		
		try {
			
			connection = connector.getDefaultConnection();
			
			// Mask 7 is the same value the insert methods use when they read the table.
			resultSet = getServiceConfigDatasets(connector, connection, 7, ResultSet.CONCUR_READ_ONLY);
			
			if(resultSet != null) {
				
				while(resultSet.next()) {
					
					String serviceId = resultSet.getString("CFSERVICEID");
					String qualifier = resultSet.getString("CFQUALIFIER");
					String key = resultSet.getString("CFKEY");
					// The value is read as a char array through the connector rather than as a
					// String.
					char[] value = connector.getCharacters(resultSet, "CFVALUE");
					
					// A HashMap key must compare by value, so the pair type's content-based
					// equality lets rows with the same service id and qualifier share one
					// Configuration.
					ImmutablePair<String,String> entry = new ImmutablePair<>(serviceId, qualifier);
					
					//
					// one configuration per service id and qualifier
					//
					Configuration config = configs.get(entry);
					
					if(config == null) {
						
						config = new Configuration();
						
						configs.put(entry, config);
						
					}
					
					// A later row with the same service id, qualifier and key replaces the earlier
					// value.
					config.setObject(key, value);
					
				}
				
				// Settings are filled only after all rows are read, so each Configuration is
				// complete when stored.
				for(Pair<String,String> key : configs.keySet()) {
					
					changelogSettings.putConfiguration(key.getLeft(), key.getRight(), configs.get(key));
					
				}
				
			}
			
		} catch (Exception ex) {
			
			BattmanApplication.logException(ex);
			
		} finally {
			
			// The connection came from getDefaultConnection but is handed to the pool release, as
			// in the insert methods.
			DBUtils.closeRSAndStatement(resultSet);
			
			//
			// hand the connection back to the pool
			//
			DBUtils.releaseConnectionFromPool(connector, connection);
			
		}
		
		return changelogSettings;
		
	}

	public static void editServiceConfig(final DatabaseConnector dc) {
		ServiceConfigCustom.showServiceConfigDialog(dc);
	}

	public static Vector editServiceConfigDatasets(final ServiceConfigEntry[] entries, final int mode, final String selectSQL) {
		final DialogFactory df = DialogFactory.getInstance();
		final MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		DatabaseConnector dc = DatabaseSetup.getSelectedConnector();
		dc = (dc != null && dc.isConnected()) ? dc : null;
		String t;
		if (dc == null) {
			t = BattmanApplication.getText(ServiceConfigUtils.class, "SERVICE_CONFIG_EDITOR_NO_CONNECTOR");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.ERROR, 15000);
			return null;
		}

		// instantiate the dialog:
		final EditForm dlg = (EditForm) df.request(DialogFactory.SERVICE_CONFIG_FORM_KEY);

		// mode and data to display:
		dlg.setMode(mode);
		// The form's parameters combine the given entries with the connector that was just
		// checked.
		dlg.setParameters(ServiceConfigForm.createParams7(entries, dc));
		if (selectSQL != null && !selectSQL.isEmpty()) {
			dlg.setSelectSQL(selectSQL);
		}

		// show the form and wait for the user to complete (1 = saved, 2 = cancelled):
		final int retv = dlg.showDialog();
		// Any return value other than 1 or 2 is reported as an error, with a longer display time.
		if (retv == 1) {
			t = BattmanApplication.getText(ServiceConfigUtils.class, "SERVICE_CONFIG_EDITOR_SAVED");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.INFO, 5000);
		} else if (retv == 2) {
			t = BattmanApplication.getText(ServiceConfigUtils.class, "SERVICE_CONFIG_EDITOR_CANCEL");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.INFO, 5000);
		} else {
			t = BattmanApplication.getText(ServiceConfigUtils.class, "SERVICE_CONFIG_EDITOR_ERROR");
			mw.getDockingManager().getStatusBar().showMessage(t, StatusLevel.ERROR, 30000);
		}

		// The form's result is returned for every outcome, including cancel and error.
		return dlg.getResult();
	}

	public static boolean createDefaultKeysAndValues(final DatabaseConnector connector) {
		if (!connector.isConnected()) {
			return false;
		}

		ResultSet resultSet = null;
		Connection connection = null;
		boolean retv = false;

		try {

			ChangelogSettings internalSettings = new ChangelogSettings();
			// The reset settings supply the service ids, qualifiers, keys and values to insert.
			internalSettings.reset();

			BattmanApplication app = BattmanApplication.getInstance();
			BattManDatabaseManager dbManager = app.getDatabaseManager();

			connection = connector.getConnectionFromPool();
			// The ResultSet must be updatable so that moveToInsertRow and insertRow work on it.
			resultSet = getServiceConfigDatasets(connector, connection, 7, ResultSet.CONCUR_UPDATABLE);

			if (resultSet == null) {
				return false;
			}

			// only fill an empty table:
			if (resultSet.next()) {
				// If any row exists under mask 7, nothing is inserted and false is returned.
				return false;
			}

			//
			// get names and keys from changelog settings service:
			//
			Map<? extends Pair<String, String>, Configuration> configs = internalSettings.getConfigurations();

			for (Pair<String,String> pair : configs.keySet()) {

				
					Configuration config = configs.get(pair);

					// The cache keys are cast through a raw Set so they can be iterated as
					// Strings.
					for (String key : (Set<String>) (Set) config.getCache().keySet()) {

						String value = (String) config.getObject(key, String.class);

						List<Pair<String, String>> checksumPlaceHolders = new ArrayList<>();

						// Each key becomes one row, built column by column in the insert row.
						resultSet.moveToInsertRow();

						// CFSERVICEID
						resultSet.updateString("CFSERVICEID", pair.getLeft());
						// CFQUALIFIER
						resultSet.updateString("CFQUALIFIER", pair.getRight());
						
						// CFKEY
						resultSet.updateString("CFKEY", key);

						// CFVALUE
						if (value != null) {

							resultSet.updateString("CFVALUE", value);

						} else {

							resultSet.updateObject("CFVALUE", null);

						}

						// The checksum placeholder for CFVALUE is computed from the same value,
						// which may be null.
						checksumPlaceHolders.add(new ImmutablePair<String, String>("CFVALUE", ChangelogUtils.calculateChecksumPlaceholder(value)));

						// CFCREATED
						resultSet.updateTimestamp("CFCREATED", new Timestamp(new Date().getTime()));
						// CFCRUSER
						resultSet.updateString("CFCRUSER", dbManager.getSessionUserLogin(connector));
						// CFCHANGED
						resultSet.updateObject("CFCHANGED", null);
						// CFCHUSER
						resultSet.updateObject("CFCHUSER", null);
						// CFROWSTATE
						resultSet.updateString("CFROWSTATE", "A");

						// The change record is taken from the insert row before insertRow, and is
						// logged only after the insert succeeds.
						JDBCConfiguration change = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksumPlaceHolders);

						connector.insertRow(resultSet);

						// log the insert action in the transaction logger:
						dbManager.logInsert(connector, "SYSCONFIG", change, null);

					}

				}

				// True is returned after every key is inserted. The finally block still closes the
				// result set and releases the connection.
				return true;

		} catch (final Exception e) {
			// An exception partway through leaves the rows already inserted in place and returns
			// false.
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(resultSet);
			DBUtils.releaseConnectionFromPool(connector, connection);
		}

		return retv;

	}
	
	public static boolean updateKeysAndValues(final DatabaseConnector connector) {
		if (!connector.isConnected()) {
			return false;
		}

		ResultSet resultSet = null;
		Connection connection = null;
		boolean retv = false;

		try {

			ChangelogSettings internalSettings = new ChangelogSettings();
			internalSettings.reset();

			BattmanApplication app = BattmanApplication.getInstance();
			BattManDatabaseManager dbManager = app.getDatabaseManager();

			connection = connector.getConnectionFromPool();
			// Unlike createDefaultKeysAndValues, this runs whether or not the table already holds
			// rows.
			resultSet = getServiceConfigDatasets(connector, connection, 7, ResultSet.CONCUR_UPDATABLE);

			if (resultSet == null) {
				return false;
			}

			// drop the keys that already exist, so only missing ones are inserted:
			while(resultSet.next()) {
				
				// Each existing row removes its key from the matching default Configuration. For
				// example, if the defaults hold a and b for ("database", "Default") and the table
				// holds a, only b is inserted.
				String serviceId = resultSet.getString("CFSERVICEID");
				String qualifier = resultSet.getString("CFQUALIFIER");
				String key = resultSet.getString("CFKEY");
				
				Configuration removeFromConfig = internalSettings.getConfiguration(serviceId, qualifier);
				
				// Rows whose service id and qualifier have no default Configuration are skipped.
				if(removeFromConfig != null) {
					
					removeFromConfig.remove(key);
					
				}

			}
			
			Map<? extends Pair<String, String>, Configuration> configs = internalSettings.getConfigurations();

			for (Pair<String,String> pair : configs.keySet()) {

				
					Configuration config = configs.get(pair);

					for (String key : (Set<String>) (Set) config.getCache().keySet()) {

						String value = (String) config.getObject(key, String.class);

						List<Pair<String, String>> checksumPlaceHolders = new ArrayList<>();

						resultSet.moveToInsertRow();

						// CFSERVICEID
						resultSet.updateString("CFSERVICEID", pair.getLeft());
						// CFQUALIFIER
						resultSet.updateString("CFQUALIFIER", pair.getRight());
						
						// CFKEY
						resultSet.updateString("CFKEY", key);

						// CFVALUE
						if (value != null) {

							resultSet.updateString("CFVALUE", value);

						} else {

							resultSet.updateObject("CFVALUE", null);

						}

						checksumPlaceHolders.add(new ImmutablePair<String, String>("CFVALUE", ChangelogUtils.calculateChecksumPlaceholder(value)));

						// CFCREATED
						resultSet.updateTimestamp("CFCREATED", new Timestamp(new Date().getTime()));
						// CFCRUSER
						resultSet.updateString("CFCRUSER", dbManager.getSessionUserLogin(connector));
						// CFCHANGED
						resultSet.updateObject("CFCHANGED", null);
						// CFCHUSER
						resultSet.updateObject("CFCHUSER", null);
						// CFROWSTATE
						resultSet.updateString("CFROWSTATE", "A");

						JDBCConfiguration change = ChangelogUtils.convertTupleDataNoLOBs(resultSet, connector, checksumPlaceHolders);

						connector.insertRow(resultSet);

						// log the insert action in the transaction logger:
						dbManager.logInsert(connector, "SYSCONFIG", change, null);

					}

				}

				// True is also returned when nothing was missing and no row was inserted.
				retv = true;

		} catch (final Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(resultSet);
			DBUtils.releaseConnectionFromPool(connector, connection);
		}

		return retv;

	}
	
	public static String generatePKs(final ServiceConfigEntry[] activePKs) {
		// Entries are joined with " or ". For example, ("database", "Default", "k") gives
		// "(CFSERVICEID='database' and CFQUALIFIER='Default' and CFKEY='k')".
		final TextJoiner joiner = new TextJoiner(" or ");
		try {
			// If an exception stops the loop, the conditions appended before it are still
			// returned.
			for (ServiceConfigEntry pk : activePKs) {
				joiner.append("(CFSERVICEID='" + escapeLiteral(pk.serviceId) + "' and CFQUALIFIER='" + escapeLiteral(pk.qualifier) + "' and CFKEY='" + escapeLiteral(pk.key) + "')");
			}
		} catch (final Exception e) {
			// incomplete entries end the list
		}
		return joiner.toString();
	}

	// doubles single quotes so a value cannot leave its SQL string literal
	private static String escapeLiteral(final String value) {
		// A null value stays null and appears as the text null when concatenated.
		return value == null ? null : value.replace("'", "''");
	}

}
