/*
 * Reads, checks and edits application user rows of the system user table and turns them into
 * labels and login dialogs for the GUI. Queries come from the SQL templates annotated on the
 * class, fetched through BattmanApplication.getDatabaseValue, and their %placeholders% are filled
 * by regex replacement. Single-row readers convert a row into a JDBCConfiguration, and the extract
 * methods then read one typed column from it. Helpers that take a Connection leave it open for the
 * caller. Those that take one from the pool release it before returning, except getUserDataset on
 * success.
 */
package com.lf.battman.db.util;

import com.lf.battman.battery.UserForm;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattManSessionData;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.dialog.UserCustom;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.LoginDialog;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.form.EditorForm;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ListJoiner;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Each rvalues entry holds sample values for the placeholders named in rpatterns. Only the USLOGIN
 * query asks for an updatable concurrency, which updateUserPasswordHash needs in order to call
 * updateRow.
 */
@SQL({
		@SQL.Statement(id = "QUERY_SYSUSER_USID",
				value = "select %SYSUSER%.* from %SYSUSER% where USROWSTATE in %rowstates% and USID in (%usids%)",
				rpatterns = "%SYSUSER%,%rowstates%,%usids%",
				rvalues = "BATTMANSYS.SYSUSER,\"('A', 'I', 'D')\",42",
				replace = true),
		@SQL.Statement(id = "QUERY_SYSUSER_USLOGIN",
				value = "select %SYSUSER%.* from %SYSUSER% where USROWSTATE in %rowstates% and USLOGIN = '%uslogin%'",
				rpatterns = "%SYSUSER%,%rowstates%,%uslogin%",
				rvalues = "BATTMANSYS.SYSUSER,\"('A', 'I', 'D')\",42",
				replace = true, concurrency = "CONCUR_UPDATABLE"),
		@SQL.Statement(id = "QUERY_SYSUSER_ALL_FULL",
				value = "select %SYSUSER%.* from %SYSUSER% where USROWSTATE in %rowstates%",
				rpatterns = "%SYSUSER%,%rowstates%",
				rvalues = "BATTMANSYS.SYSUSER,\"('A')\"",
				replace = true),
		@SQL.Statement(id = "QUERY_SYSUSER_UNIQUE_USLOGIN",
				value = "select USLOGIN,USID from %SYSUSER% where USLOGIN='%uslogin%'",
				rpatterns = "%SYSUSER%,%uslogin%",
				rvalues = "BATTMANSYS.SYSUSER,testuser",
				replace = true)})
public class UserUtils {
	
	// These keys are read by editUserDatasets and getUserOverview. The %user%, %name% and %access%
	// markers are swapped in through getTextReplaced.
	@Translations(entries = {
			@I18nEntryAnnotation(key = "USER_EDITOR_NO_CONNECTOR", text="Please connect to a database first"),
			@I18nEntryAnnotation(key = "USER_EDITOR_CANCEL", text="User data remains unchanged"),
			@I18nEntryAnnotation(key = "USER_EDITOR_SAVED", text="Successfully updated user data"),
			@I18nEntryAnnotation(key = "USER_EDITOR_ERROR", text="Error: User data could not be opened!"),
			@I18nEntryAnnotation(key = "USER_DATA", text = "%user% (%access%)"),
			@I18nEntryAnnotation(key = "USER_DATA_TOOLTIP", text = "Current application user is %user% (%name%), the access level is %access%"),
			@I18nEntryAnnotation(key = "NO_USER_DATA", text = "<NONE>"),
			@I18nEntryAnnotation(key = "NO_USER_DATA_TOOLTIP", text = "No application user is currently logged in"),
			@I18nEntryAnnotation(key = "NO_ACCESS_CONTROL_TOOLTIP", text = "<html>Access control is not active, the database user with full access is used instead.<br>Please create at least one application user first</html>")})
	public UserUtils() throws InstantiationException {
		// Instantiation is allowed only in a bean design tool, and every member is static, so at
		// runtime the class is used without an instance.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Escapes a login for use inside a quoted SQL literal and as a regex replacement.
	 */
	private static String quoteLogin(String login) {
		// Doubling single quotes keeps the login inside the quoted SQL literal, so O'Hara becomes
		// O''Hara. quoteReplacement then escapes backslashes and dollar signs, so replaceAll
		// inserts the text literally instead of reading $1 as a group reference.
		return Matcher.quoteReplacement(login.replace("'", "''"));
	}
	
	// The caller owns conn and must close the returned ResultSet and its statement. Null is
	// returned when the query fails, after a warning is logged.
	public static ResultSet getUserDatasets(DatabaseConnector connector, Connection conn, String[] usids, int states, int concurrency) {
		if (conn == null || usids == null || usids.length == 0)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			// states is a row-state bit mask that DBUtils turns into the SQL list for %rowstates%.
			// The usids are joined with commas into the IN list, so {"3","7"} yields "3,7".
			String statement = BattmanApplication.getDatabaseValue(UserUtils.class, "QUERY_SYSUSER_USID", connector, true)
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(states))
					.replaceAll("(%usids%)", new ListJoiner(",", usids).toString());
			rs = DBUtils.executeQuery(conn, statement, concurrency);
		} catch (Exception e) {
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0029", Level.WARNING, 
					new String[] {"(%caller%)", "%message%"}, 
					new String[] {ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
			
		}
		return rs;
	}
	
	// The login is matched across row states under mask 7, the bits 1, 2 and 4 combined. On
	// success the pooled connection stays open, and the caller must recover it through
	// rs.getStatement().getConnection() and release it, as updateUserPasswordHash does.
	public static ResultSet getUserDataset(DatabaseConnector connector, String code, int concurrency) {
		if (!connector.isConnected()) {
			return null;
		}
		ResultSet rs = null;
		Connection conn = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(UserUtils.class, "QUERY_SYSUSER_USLOGIN", connector, true)
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7))
					.replaceAll("(%uslogin%)", quoteLogin(code));
			conn = connector.getConnectionFromPool();
			rs = DBUtils.executeQuery(conn, statement, concurrency);
			// With no result set the caller has no handle to reach the connection, so it is
			// released here.
			if (rs == null) {
				DBUtils.releaseConnectionFromPool(connector, conn);
			}
		} catch (Exception e) {
			DBUtils.releaseConnectionFromPool(connector, conn);
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0030", Level.WARNING, 
					new String[] {"(%caller%)", "%message%"}, 
					new String[] {ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		return rs;
	}
	
	// The hash is SHA-512 over the password text followed by the salt string, both encoded as
	// UTF-8. Each of the 64 digest bytes goes through ArrayUtils.toHex and the pieces are appended
	// in order. Null is returned when any step throws.
	public static String calculatePasswordHash(char[] pwd) {
		String algorithm = "UTF-8";
		StringBuilder sb = new StringBuilder(0);
        try{
        	MessageDigest digest = MessageDigest.getInstance("SHA-512");
        	// the charset name also serves as the salt
        	String salt = algorithm;
        	digest.update(String.valueOf(pwd).getBytes(salt));
        	digest.update(salt.getBytes(salt));
            byte byteData[] = digest.digest();
            // convert the bytes to hex format
            for (byte aByte : byteData)
                sb.append(ArrayUtils.toHex(aByte, false));
            return sb.toString();
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
        return null;
	}
	
	public static boolean checkPasswordHash(char[] pwd, String hash) {
		// An empty password matches a null stored hash, which covers a user with no password set.
		// An empty password never matches a stored hash, because updateUserPasswordHash stores
		// null for empty passwords.
		if (pwd != null && pwd.length == 0 && hash == null) {
			return true;
		}
		String h2 = calculatePasswordHash(pwd);
		// A null h2 means hashing failed, and that counts as a mismatch.
		return h2 != null && h2.equals(hash);
	}
	
	/**
	 * Fetch the user data. Use a separate connection, the separate statement must be closed!
	 */
	public static ResultSet getAllUserDatasets(DatabaseConnector connector, Connection conn, int states, int concurrency) {
		// Only conn is checked here, and a null connector is passed on to getDatabaseValue.
		if (conn == null)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(UserUtils.class, "QUERY_SYSUSER_ALL_FULL", connector, true)
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(states));
			rs = DBUtils.executeQuery(conn, statement, concurrency);
		} catch (Exception e) {
			BattmanApplication.logMessageKeyWithValues("BATTMAN-0026", Level.WARNING, 
					new String[] {"(%caller%)", "%message%"}, 
					new String[] {ArrayUtils.getCallerName(false), String.valueOf(e.getMessage())});
		}
		return rs;
	}
	
	/**
	 * Load all active user configurations.
	 */
	public static Hashtable loadUserDatasets(DatabaseConnector connector) {
		if (!connector.isConnected()) {
			return null;
		}
		ResultSet rs = null;
		Connection conn = null;
		Hashtable table = new Hashtable(0);
		try {
			conn = connector.getConnectionFromPool();
			// Mask 1 limits the query to the state that the class comment calls active.
			rs = getAllUserDatasets(connector, conn, 1, ResultSet.CONCUR_READ_ONLY);
			if (rs != null) {
				while (rs.next()) {
					table.put(rs.getString("USLOGIN"),
							DBUtils.convertTupleData(rs, connector));
				}
			}
		} catch (Exception e) {
			// A partly filled table is dropped so callers never see an incomplete user list.
			table.clear();
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(connector, conn);
		}
		return table;
	}
	
	// Only the first row for the login is converted. The finally block closes the statement and
	// releases the connection even after the early return.
	public static JDBCConfiguration loadUserDataset(DatabaseConnector connector, String login) {
		if (!connector.isConnected()) {
			return null;
		}
		ResultSet rs = null;
		Connection conn = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(UserUtils.class, "QUERY_SYSUSER_USLOGIN", connector, true)
					.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(7))
					.replaceAll("(%uslogin%)", quoteLogin(login));
			conn = connector.getConnectionFromPool();
			rs = DBUtils.executeQuery(conn, statement, ResultSet.CONCUR_READ_ONLY);
			if (rs != null && rs.next()) {
				return DBUtils.convertTupleData(rs, connector);
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(connector, conn);
		}
		return null;
	}
	
	// The dialog is opened through UserCustom.showUserDialog.
	public static void editUsers(DatabaseConnector connector, Component parent) {
		UserCustom.showUserDialog(parent, connector);
	}
	
	// Null is returned, and an error is shown for 15 seconds, when no connected connector is
	// selected. Otherwise the form's result comes back whatever showForm returned.
	public static Vector editUserDatasets(String[] usids, int access, String adminlogin) {
		DialogFactory df = DialogFactory.getInstance();
		MainWindow mw = BattmanApplication.getInstance().getMainWindow();
		DatabaseConnector connector = DatabaseSetup.getSelectedConnector();
		if (connector != null && !connector.isConnected())
			connector = null;
		if (connector == null) {
			String msg = BattmanApplication.getText(UserUtils.class, "USER_EDITOR_NO_CONNECTOR");
			mw.getDockingManager().getStatusBar().showMessage(msg,
					StatusLevel.ERROR, 15 * 1000);
			return null;
		}
		// The cast assumes the factory returns an EditorForm for USER_FORM_KEY.
		EditorForm form = (EditorForm) df.request(DialogFactory.USER_FORM_KEY);
		form.setAccessLevel(access);
		form.setContent(UserForm.createContent(usids,
				CoreConstants.getAccessLevels(), CoreConstants.getApplicationUserTypes(), connector));
		// adminlogin is passed to the form only when it is non-empty.
		if (adminlogin != null && !adminlogin.isEmpty()) {
			form.setLogin(adminlogin);
		}
		String msg = null;
		int ret = form.showForm();
		// Return code 1 means saved and 2 means cancelled, both shown for 5 seconds. Any other
		// code is treated as an error and shown for 30 seconds.
		if (ret == 1) {
			msg = BattmanApplication.getText(UserUtils.class, "USER_EDITOR_SAVED");
			mw.getDockingManager().getStatusBar().showMessage(msg,
					StatusLevel.INFO, 5 * 1000);
		} else if (ret == 2) {
			msg = BattmanApplication.getText(UserUtils.class, "USER_EDITOR_CANCEL");
			mw.getDockingManager().getStatusBar().showMessage(msg,
					StatusLevel.INFO, 5 * 1000);
		} else {
			msg = BattmanApplication.getText(UserUtils.class, "USER_EDITOR_ERROR");
			mw.getDockingManager().getStatusBar().showMessage(msg,
					StatusLevel.ERROR, 30 * 1000);
		}
		return form.getResult();
	}
	
	// The check uses the connector's default connection rather than a pooled one, so only the
	// result set and statement are closed here. Any active row makes the result true.
	public static boolean checkActiveUserExists(DatabaseConnector connector) {
		if (!connector.isConnected()) {
			return false;
		}
		ResultSet rs = null;
		Connection conn = null;
		try {
			rs = getAllUserDatasets(connector, connector.getDefaultConnection(), 1, ResultSet.CONCUR_READ_ONLY);
			if (rs == null) {
				return false;
			}
			return rs.next();
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
		return false;
	}
	
	// Active rows are scanned until one has USACCESS equal to ADMIN. The finally block still
	// closes the result set and releases the connection after the early return.
	public static boolean checkActiveAdminExists(DatabaseConnector connector) {
		if (!connector.isConnected()) {
			return false;
		}
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = connector.getConnectionFromPool();
			rs = getAllUserDatasets(connector, conn, 1, ResultSet.CONCUR_READ_ONLY);
			if (rs != null) {
				while (rs.next()) {
					String access = rs.getString("USACCESS");
					if ("ADMIN".equals(access))
						return true;
				}
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
			DBUtils.releaseConnectionFromPool(connector, conn);
		}
		return false;
	}
	
	public static LoginDialog createApplicationLoginDialog(Component parent, String title, boolean emptyAllowed, boolean showUserDB,
			boolean showNewSession, String user, boolean newSession, String helpId) {
		// The title is passed to the factory and set again afterwards. The dialog is registered
		// with the WindowRegistry before it is returned.
		LoginDialog dialog = LoginDialog.createDefaultDialog(parent, title, user);
		dialog.setSize(400, 220);
		dialog.setHelpID(helpId);
		dialog.setTitle(title);
		dialog.setEmptyAllowed(emptyAllowed);
		if (!showUserDB) {
			dialog.hideUser();
		}
		if (!showNewSession) {
			dialog.hideFlag();
		}
		dialog.setFlagSelected(newSession);
		// This lets the Escape key close the dialog.
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		com.lf.commons.core.WindowRegistry.getInstance().register(dialog);
		return dialog;
	}
	
	// The USID of the first row with this login is returned, in any row state, because this query
	// has no row-state filter. Null means no row was found or the query failed. The caller keeps
	// ownership of conn.
	public static Integer checkUserDatasetExists(DatabaseConnector connector,
			Connection conn, String userlogin) {
		if (conn == null || userlogin == null)
			throw new NullPointerException();
		ResultSet rs = null;
		try {
			String statement = BattmanApplication.getDatabaseValue(UserUtils.class, "QUERY_SYSUSER_UNIQUE_USLOGIN", connector, true)
					.replaceAll("(%uslogin%)", quoteLogin(userlogin));
			rs = DBUtils.executeQuery(conn, statement, ResultSet.CONCUR_READ_ONLY);
			if (rs != null && rs.next()) {
				return rs.getInt("USID");
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
		}
		return null;
	}
	
	public static String extractUserLogin(JDBCConfiguration conf) {
		if (conf != null) {
			return (String) conf.getObject("USLOGIN", String.class, null);
		}
		return null;
	}
	
	public static String extractUserPasswordHash(JDBCConfiguration conf) {
		if (conf != null) {
			return (String) conf.getObject("USPWDHASH", String.class, null);
		}
		return null;
	}
	
	public static String extractUserName(JDBCConfiguration conf) {
		if (conf != null) {
			return (String) conf.getObject("USNAME", String.class, null);
		}
		return null;
	}
	
	// Only the value APPLICATION_USER is passed through. Any other stored type, or a missing
	// column value, gives null.
	public static String extractUserType(JDBCConfiguration conf) {
		if (conf == null) {
			return null;
		}
		String type = (String) conf.getObject("USTYPE", String.class, null);
		if ("APPLICATION_USER".equals(type)) {
			return "APPLICATION_USER";
		}
		return null;
	}
	
	// Unknown access strings map to null, so callers see only ADMIN, USER_RO, USER_RW or null.
	public static String extractUserAccessLevel(JDBCConfiguration conf) {
		if (conf == null) {
			return null;
		}
		String access = (String) conf.getObject("USACCESS", String.class, null);
		if ("ADMIN".equals(access))
			return "ADMIN";
		else if ("USER_RO".equals(access))
			return "USER_RO";
		else if ("USER_RW".equals(access))
			return "USER_RW";
		else
			return null;
	}
	
	// photoName receives USPHOTONAME only when a non-empty photo exists, so it keeps its earlier
	// value otherwise. The icon is built from the raw blob bytes, and null is returned if decoding
	// throws.
	public static ImageIcon extractUserPhoto(JDBCConfiguration conf, AtomicReference photoName) {
		if (conf == null) {
			return null;
		}
		try {
			byte[] blob = (byte[]) conf.getObject("USPHOTO", byte[].class, null);
			if (blob == null || blob.length < 1)
				return null;
			else {
				if (photoName != null) {
					String photoname = (String) conf.getObject("USPHOTONAME", String.class, null);
					photoName.set(photoname);
				}
				ImageIcon icon = BalloonTips.createIcon(new ByteArrayInputStream(blob));
				return icon;
			}
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
		return null;
	}
	
	public static String extractUserComment(JDBCConfiguration conf) {
		if (conf == null) {
			return null;
		}
		Object temp = conf.getObject("USCOMMENT", String.class, null);
		return (String) temp;
	}
	
	public static Date extractUserCreated(JDBCConfiguration conf) {
		if (conf == null) {
			return null;
		}
		Object temp = conf.getObject("USCREATED", Timestamp.class, null);
		// Timestamp is turned into a plain Date through its millisecond value.
		if (temp != null)
			return new Date(((Timestamp) temp).getTime());
		return null;
	}
	
	// Only the states 0, 1, 2 and 4 are returned as they are. Any other value, or a null conf,
	// gives -1.
	public static int extractUserStatus(JDBCConfiguration conf) {
		if (conf != null) {
			int state = conf.getInt("USROWSTATE");
			if (state == 1)
				return 1;
			else if (state == 2)
				return 2;
			else if (state == 4)
				return 4;
			else if (state == 0)
				return 0;
		}
		return -1;
	}
	
	// tooltip must not be null, because it is set on every path. The label is the USER_DATA text.
	// For example, login operator with USER_RO access gives "operator (USER_RO)".
	public static String getUserOverview(DatabaseConnector connector, AtomicReference tooltip) {
		if (connector == null || !connector.isConnected()) {
			tooltip.set(BattmanApplication.getText(UserUtils.class, "NO_USER_DATA_TOOLTIP"));
			return BattmanApplication.getText(UserUtils.class, "NO_USER_DATA");
		}
		try {
			boolean getActiveUser = UserUtils.checkActiveUserExists(connector);
			boolean enterprise = BattmanApplication.getInstance().getLicense().isEnterprise();
			String user = connector.getDatabaseUserName();
			String name = "";
			String access = "ADMIN";
			// Session user data is shown only when an active application user exists and the
			// licence is not enterprise. Otherwise the database user is shown with ADMIN access
			// and the access-control tooltip.
			if (getActiveUser && !enterprise) {
				JDBCConfiguration jc = null;
				BattManSessionData sessionData = (BattManSessionData) connector.getSessionData();
				// Without session configuration the label falls back to the database user name, an
				// empty name and ADMIN.
				if (sessionData != null && sessionData.getJdbcConfiguration() != null) {
					jc = sessionData.getJdbcConfiguration();
					user = extractUserLogin(jc);
					name = extractUserName(jc);
					access = extractUserAccessLevel(jc);
				}
				String label = BattmanApplication.getTextReplaced(UserUtils.class, "USER_DATA",
						new String[] {"(%user%)", "(%access%)"},
						new String[] {user, access});
				tooltip.set(BattmanApplication.getTextReplaced(UserUtils.class, "USER_DATA_TOOLTIP",
						new String[] {"(%user%)", "(%name%)", "(%access%)"},
						new String[] {user, name, access}));
				return label;
			} else {
				String label = BattmanApplication.getTextReplaced(UserUtils.class, "USER_DATA",
						new String[] {"(%user%)", "(%access%)"},
						new String[] {user, access});
				tooltip.set(BattmanApplication.getText(UserUtils.class, "NO_ACCESS_CONTROL_TOOLTIP"));
				return label;
			}
		} catch (Exception e) {
			// Any failure gives the same result as having no connection.
			tooltip.set(BattmanApplication.getText(UserUtils.class, "NO_USER_DATA_TOOLTIP"));
			return BattmanApplication.getText(UserUtils.class, "NO_USER_DATA");
		}
	}
	
	// The user row is loaded again with an updatable cursor, the hash, change time and changing
	// user are written, and the change is logged. The refreshed row is returned as a
	// configuration. Null means the row was not found or the update failed.
	public static JDBCConfiguration updateUserPasswordHash(JDBCConfiguration conf, char[] password) {
		ResultSet rs = null;
		Connection conn = null;
		BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
		try {
			DatabaseConnector connector = conf.getConnector();
			String userlogin = UserUtils.extractUserLogin(conf);
			rs = UserUtils.getUserDataset(connector, userlogin, ResultSet.CONCUR_UPDATABLE);
			if (rs != null) {
				// The connection is captured only when a result set exists. In the other case
				// getUserDataset has already released it, and the finally block must not release
				// it a second time.
				conn = rs.getStatement().getConnection();
			}
			if (rs == null || !rs.next()) {
				return null;
			}
			List checksums = new ArrayList();
			// The photo bytes are written back unchanged, and a placeholder checksum for them is
			// recorded. The changelog snapshots taken before and after the update then compare the
			// photo by that entry and not by its bytes.
			byte[] blob = connector.getBytes(rs, "USPHOTO");
			if (blob != null) {
				checksums.add(new ImmutablePair("USPHOTO", ChangelogUtils.calculateChecksumPlaceholder(blob)));
				connector.updateBytes(rs, "USPHOTO", blob);
			} else {
				checksums.add(new ImmutablePair("USPHOTO", ChangelogUtils.calculateChecksumPlaceholder((byte[]) null)));
				rs.updateObject("USPHOTO", null);
			}
			// The old snapshot must be taken before any hash update, so the logged difference
			// shows the previous values.
			JDBCConfiguration oldConfig = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, checksums);
			int usid = rs.getInt("USID");
			// An empty password stores SQL NULL, which checkPasswordHash then accepts only for an
			// empty password. A hashing failure also leads to NULL.
			String passwordHash = password.length >= 1 ? UserUtils.calculatePasswordHash(password) : null;
			if (passwordHash != null) {
				rs.updateString("USPWDHASH", passwordHash);
			} else {
				rs.updateNull("USPWDHASH");
			}
			rs.updateTimestamp("USCHANGED", new Timestamp(new Date().getTime()));
			// The changing user is recorded as the user whose password is being changed.
			rs.updateString("USCHUSER", userlogin);
			rs.updateRow();
			dbManager.logUpdate(connector, "SYSUSER",
					oldConfig,
					ChangelogUtils.convertTupleDataNoLOBs(rs, connector, checksums),
					usid);
			// This builds the configuration from the row after updateRow, so it carries the new
			// hash and change time.
			return DBUtils.convertTupleData(rs, connector);
		} catch (Exception e) {
			BattmanApplication.logException(e);
		} finally {
			DBUtils.closeRSAndStatement(rs);
			if (conn != null) {
				DBUtils.releaseConnectionFromPool(conf.getConnector(), conn);
			}
		}
		return null;
	}
}
