/*
 * Shows the application's user records in a sortable, pageable table panel and lets the operator
 * add, edit, view, copy, reactivate, deactivate, trash, finally delete and print them. The static
 * showUserDialog builds the panel, calls setConnector (which picks the default button and installs
 * the loader), wraps the panel in a CustomDialog, stores that dialog in parent and runs it
 * modally. configureUnit loads the table and subscribes the panel to table actions. Toolbar and
 * popup commands then arrive in actionPerformed, which dispatches on the Swing event thread to
 * startEditor, changeSelectionRowState, deleteSelection, refresh or print. State changes and
 * deletions each run as one transaction on a pooled connection, write changelog entries, and
 * refresh the table after success. dbConnector, readOnly, parent and tablePanel are the state
 * shared by all of these steps.
 */
package com.lf.battman.dialog;

import com.lf.battman.battery.UserForm;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.UserUtils;
import com.lf.battman.docking.db.MeasurementTab;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQLProvider;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.db.changelog.ChangelogUtils;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.ReportFactory;
import com.lf.commons.report.ReportJob;
import com.lf.commons.table.ActionEnabler;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.RowConverter;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.ToolbarAction;
import com.lf.commons.table.loader.DatabaseTableLoader;
import com.lf.commons.table.renderer.ConfigurableCellRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.UnitClient;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.JoinedStringBuilder;
import com.lf.commons.util.ParameterMap;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The custom panel to manage application users.
 * 
 *
 */
@SQL({
	// The %rowstates% and %constraints% placeholders of the two table queries are filled in
	// setupLoaders, and %usids% of SELECT_FOR_DELETE is filled in deleteSelection. DATA_QUERY
	// selects 13 columns, one for each entry of COLUMN_DEFS, and the row converter reads them
	// strictly by position. USCREATED appears twice: the third value becomes the formatted CREATED
	// column, and the tenth stays raw.
	@SQL.Statement(id="COUNT_QUERY", value="select count(*) from %SYSUSER% where USROWSTATE in %rowstates% %constraints%", 
					replace=true,
					rpatterns="%SYSUSER%,%rowstates%,%constraints%",
					rvalues="BATTMANSYS.SYSUSER,\"('D')\", "
					),
	@SQL.Statement(id="DATA_QUERY", value="select USID,USROWSTATE,USCREATED,USLOGIN,USNAME,USPWDHASH,USTYPE,USACCESS,USCOMMENT,"
								+ "USCREATED,USCRUSER,USCHANGED,USCHUSER from %SYSUSER% where "
								+ "USROWSTATE in %rowstates% %constraints% order by USLOGIN asc",
								replace=true,
								rpatterns="%SYSUSER%,%rowstates%,%constraints%",
								rvalues="BATTMANSYS.SYSUSER,\"('D')\", "
								),
	@SQL.Statement(id="SELECT_FOR_DELETE",
			value="select %SYSUSER%.* from %SYSUSER% where USID in (%usids%)",
			concurrency="CONCUR_UPDATABLE", replace=true, 
			rpatterns="%SYSUSER%,%usids%", rvalues="BATTMANSYS.SYSUSER,42"),
})
public class UserCustom extends JPanel implements UnitClient, ActionListener
{
	/** The table column definitions. */
	public static final ColumnDef[] COLUMN_DEFS = new ColumnDef[]{
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USID"), "USID", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USROWSTATE"), "USROWSTATE", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_CREATED"), "CREATED", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USLOGIN"), "USLOGIN", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USNAME"), "USNAME", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USPWDHASH"), "USPWDHASH", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USTYPE"), "USTYPE", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USACCESS"), "USACCESS", true),
		new ColumnDef(BattmanApplication.getText(UserCustom.class, "COLUMN_USCOMMENT"), "USCOMMENT", true),
		new ColumnDef("", "USCREATED", false),
		new ColumnDef("", "USCRUSER", false),
		new ColumnDef("", "USCHANGED", false),
		new ColumnDef("", "USCHUSER", false),
	};
	
	/** The dialog showing this panel. */
	protected CustomDialog parent = null;
	
	/**
	 * Creates the user management panel.
	 */
	@Translations(value = {
			@I18nEntryAnnotation(key="DIALOG_TITLE", text="Manage Application Users"),
			@I18nEntryAnnotation(key="BUTTON_CLOSE", text="Close"),
			@I18nEntryAnnotation(key="BUTTON_KEEP", text="Keep"),
			@I18nEntryAnnotation(key="TABLE_TITLE", text="Users"),
			@I18nEntryAnnotation(key="COLUMN_USID", text="ID"),
			@I18nEntryAnnotation(key="COLUMN_USROWSTATE", text="St"),
			@I18nEntryAnnotation(key="COLUMN_CREATED", text="Created"),
			@I18nEntryAnnotation(key="COLUMN_USLOGIN", text="Login"),
			@I18nEntryAnnotation(key="COLUMN_USNAME", text="Name"),
			@I18nEntryAnnotation(key="COLUMN_USPWDHASH", text="Pwd"),
			@I18nEntryAnnotation(key="COLUMN_USTYPE", text="Type"),
			@I18nEntryAnnotation(key="COLUMN_USACCESS", text="Access Level"),
			@I18nEntryAnnotation(key="COLUMN_USCOMMENT", text="Comment"),
			@I18nEntryAnnotation(key="TOOLTIP_ADD", text="Create a new user"),
			@I18nEntryAnnotation(key="TOOLTIP_EDIT", text="Edit the selected users"),
			@I18nEntryAnnotation(key="TOOLTIP_VIEW", text="View the selected users (read-only)"),
			@I18nEntryAnnotation(key="TOOLTIP_COPY", text="Copy the selected users"),
			@I18nEntryAnnotation(key="TOOLTIP_ACTIVE", text="Reactivate the selected users"),
			@I18nEntryAnnotation(key="TOOLTIP_INACTIVE", text="Deactivate the selected users"),
			@I18nEntryAnnotation(key="TOOLTIP_TRASH", text="Delete the selected users (moved to trash)"),
			@I18nEntryAnnotation(key="TOOLTIP_DELETE", text="Delete the selected users from trash (final delete)"),
			@I18nEntryAnnotation(key="TOOLTIP_REFRESH", text="Refresh the user list"),
			@I18nEntryAnnotation(key="TOOLTIP_PRINT", text="Print the user list, press arrow to choose orientation"),
			@I18nEntryAnnotation(key="POPUP_ADD", text="New User..."),
			@I18nEntryAnnotation(key="POPUP_EDIT", text="Edit..."),
			@I18nEntryAnnotation(key="POPUP_VIEW", text="View..."),
			@I18nEntryAnnotation(key="POPUP_COPY", text="Copy..."),
			@I18nEntryAnnotation(key="POPUP_ACTIVE", text="Reactivate"),
			@I18nEntryAnnotation(key="POPUP_INACTIVE", text="Deactivate"),
			@I18nEntryAnnotation(key="POPUP_TRASH", text="Move to Trash"),
			@I18nEntryAnnotation(key="POPUP_DELETE", text="Delete..."),
			@I18nEntryAnnotation(key="POPUP_REFRESH", text="Refresh List"),
			@I18nEntryAnnotation(key="POPUP_PRINT", text="Print..."),
			@I18nEntryAnnotation(key="ERROR_CHANGE", text="Error: The selected user(s) could not be changed"),  
			@I18nEntryAnnotation(key="SUCCESS_CHANGE", text="Successfully changed %count% user(s)"),  
			@I18nEntryAnnotation(key="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),  
			@I18nEntryAnnotation(key="SUCCESS_DELETED", text="Successfully deleted %count% user(s)"),  
			@I18nEntryAnnotation(key="ASK_DELETE", text="<html>Shall the user dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@I18nEntryAnnotation(key="BUTTON_DELETE", text="Delete"), 
			@I18nEntryAnnotation(key="BUTTON_DELETE_KEEP", text="Keep"), 
			@I18nEntryAnnotation(key="HINT_NO_CONTROL", text="Access control is currently disabled, at least one active user must exist"),
			@I18nEntryAnnotation(key="HINT_NO_ADMIN", text="No active administrator available! You will not be able to modify access control settings"),
			@I18nEntryAnnotation(key="HINT_SAVED", text="Users must reconnect to get new access control settings effective"),
			@I18nEntryAnnotation(key="PRINT_PWD_SET", text="Set"),
			@I18nEntryAnnotation(key="PRINT_PWD_NOT_SET", text="Not Set"),
			@I18nEntryAnnotation(key="PRINT_TITLE", text="Users [%database%]"),
			@I18nEntryAnnotation(key="PRINT_SEARCH", text="searching for"),
			@I18nEntryAnnotation(key="PRINT_FILTER", text="filtering"),
			@I18nEntryAnnotation(key="PRINT_ITEMS", text="Items %from%...%to% of %total%")
			})
	public UserCustom() 
	{
		super();
		// The table panel is built before the design-time check, so a GUI builder that
		// instantiates the panel still gets its only child component.
		initComponents();
		
		// Beans.isDesignTime is true inside a GUI builder, where application texts, icons and
		// actions are not available, so setup stops here.
		if(Beans.isDesignTime())
			return;
		
		BattmanApplication.countTexts(this, getClass());
		
		tablePanel.setTitle(BattmanApplication.getText(UserCustom.class, "TABLE_TITLE"));
		
		ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_USERS.toString()); 
        tablePanel.setTitleIcon(BalloonTips.scaleIcon(icon, 24));
		
        // Replacing the table's standard "cut" action-map entry makes the cut keystroke move the
        // selected users to the trash (state D), the same as the Trash toolbar command.
        tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") 
			{
				public void actionPerformed(java.awt.event.ActionEvent evt) { changeSelectionRowState('D'); }
			});
		// Likewise, the table's "copy" keystroke opens the user editor in copy mode instead of
		// copying cells to the clipboard.
		tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") 
			{
				public void actionPerformed(java.awt.event.ActionEvent evt) { startEditor("Copy"); }
			});
		
		// final delete is only enabled if all selected users are in the trash
		ActionEnabler deleteEnabler = (component) ->
				{
					// An empty selection disables final Delete.
					Object[][] data = ((TablePanel)component).getSelectedRows();
					if(data.length < 1)
						return false;
					for(Object[] row : data)
					{
						if(!TableUtils.toRowMap(row, COLUMN_DEFS).get("USROWSTATE").equals("D"))
							return false;
					}
					return true;
				};
		// Each first argument is the action command that actionPerformed dispatches on. Edit,
		// View, Copy and Trash carry the "+" selection rule. Add, Active, Inactive, Refresh and
		// Print have no rule. Delete uses deleteEnabler instead. The Print entry adds a menu built
		// from the table panel, and actionPerformed sends only printPortrait and printLandscape to
		// print.
		tablePanel.getTable().setActions(new ToolbarAction[]{
				new ToolbarAction("Add", 
									   BattmanApplication.getText(getClass(), "TOOLTIP_ADD"), 
									   BattmanApplication.getText(getClass(), "POPUP_ADD")),
				new ToolbarAction("Separator"),
				new ToolbarAction("Edit", 
									BattmanApplication.getText(getClass(), "TOOLTIP_EDIT"), 
									BattmanApplication.getText(getClass(), "POPUP_EDIT")).withSelectionRule("+"),
				new ToolbarAction("View", 
								 BattmanApplication.getText(getClass(), "TOOLTIP_VIEW"), 
								 BattmanApplication.getText(getClass(), "POPUP_VIEW")).withSelectionRule("+"),
				new ToolbarAction("Copy", 
								 BattmanApplication.getText(getClass(), "TOOLTIP_COPY"), 
								 BattmanApplication.getText(getClass(), "POPUP_COPY")).withSelectionRule("+"),
				new ToolbarAction("Separator"),
				new ToolbarAction("Active", 
										BattmanApplication.getText(getClass(), "TOOLTIP_ACTIVE"), 
										BattmanApplication.getText(getClass(), "POPUP_ACTIVE")),
				new ToolbarAction("Inactive", 
										 BattmanApplication.getText(getClass(), "TOOLTIP_INACTIVE"), 
										 BattmanApplication.getText(getClass(), "POPUP_INACTIVE")),
				new ToolbarAction("Trash", 
										 BattmanApplication.getText(getClass(), "TOOLTIP_TRASH"), 
										 BattmanApplication.getText(getClass(), "POPUP_TRASH")).withSelectionRule("+"),
				new ToolbarAction("Delete", 
										 BattmanApplication.getText(getClass(), "TOOLTIP_DELETE"), 
										 BattmanApplication.getText(getClass(), "POPUP_DELETE")).withEnabler(deleteEnabler),
				new ToolbarAction("Separator"),
				new ToolbarAction("Refresh", 
										BattmanApplication.getText(getClass(), "TOOLTIP_REFRESH"), 
										BattmanApplication.getText(getClass(), "POPUP_REFRESH")),
				new ToolbarAction("Print", 
										BattmanApplication.getText(getClass(), "TOOLTIP_PRINT"), 
										null,
										BattmanApplication.getText(getClass(), "POPUP_PRINT"), 
										TableUtils.createPrintMenu(tablePanel), 
										"printLandscape", "always"),

		});
		
		// Converted rows must have the same length and order as COLUMN_DEFS. The last four
		// definitions have empty titles and a false flag, unlike the nine titled columns.
		tablePanel.setColumns(COLUMN_DEFS);
		tablePanel.setSortingEnabled(true);
		// The row-state filter selected here feeds tablePanel.getRowStates, which the SQL
		// providers insert for %rowstates% every time they build a query.
		tablePanel.setRowStateFilterEnabled(true);
		
		// row state column
		RowStateRenderer rowStateRenderer = new RowStateRenderer();
		tablePanel.setRenderer("USROWSTATE", rowStateRenderer);
		
		// column for check/forbidden sign for password set or not
		ConfigurableCellRenderer passwordRenderer = new ConfigurableCellRenderer();
		passwordRenderer.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// The configurator reads the raw USPWDHASH value of the rendered row from the table
		// itself. It shows a check icon when a hash is present and a forbidden icon when it is
		// null, with tooltip texts taken from UserForm.
		passwordRenderer.setConfigurator((value) -> {
			try
			{
				String pass = (String)tablePanel.getValueAt(value.row, "USPWDHASH");
				// The text is cleared, so the hash value itself is never drawn in the cell; only
				// the icon is shown.
				passwordRenderer.setText(null);
				if(pass != null)
				{
					passwordRenderer.setIcon(new ImageIcon(UserForm.class.getResource("/com/lf/commons/resource/check_16.png")));
					passwordRenderer.setToolTipText(BattmanApplication.getText(UserForm.class, "TOOLTIP_PWD_SET"));
				}
				else
				{
					passwordRenderer.setIcon(new ImageIcon(UserForm.class.getResource("/com/lf/commons/resource/sign_forbidden_16.png")));
					passwordRenderer.setToolTipText(BattmanApplication.getText(UserForm.class, "TOOLTIP_PWD_NOT_SET"));
				}
				return true;
			}
			catch(Exception e)
			{
				// Any failure, such as a non-String cell value, is reported to the renderer as an
				// unsuccessful configuration instead of being thrown during painting.
				return false;
			}
		});
		// Printed tables cannot use the icons, so the column prints "Set" or "Not Set". A null
		// value, or a value whose cast to String fails, prints "Not Set".
		passwordRenderer.setPrintConverter((value) -> {
			try
			{
				if((String)value != null)
				{
					return BattmanApplication.getText(UserCustom.class, "PRINT_PWD_SET");
				}
			}catch(Exception e){}
			return BattmanApplication.getText(UserCustom.class, "PRINT_PWD_NOT_SET");
		});
		tablePanel.setRenderer("USPWDHASH", passwordRenderer);
		
		tablePanel.getTable().setButtonSize(15);
		tablePanel.setFooterVisible(false);
        
	}
	
	/**
	 * Sets the database connector
	 * 
	 * @param connector the new connector to use
	 */
	public void setConnector(DatabaseConnector connector)
	{
		// The connector is stored first because setupLoaders and the read-only check both read
		// dbConnector.
		dbConnector = connector;
		JButton editButton = (JButton)tablePanel.getTable().getButton("Edit");
		// The session counts as read-only only when its access level is exactly "USER_RO". Any
		// other level, including null, keeps editing enabled.
		readOnly = "USER_RO".equals(((BattManDatabaseManager)dbConnector.getDatabaseManager()).getSessionAccessLevel(connector));
		// In a read-only session View replaces Edit as the panel's default button.
		if(readOnly)
			editButton = (JButton)tablePanel.getTable().getButton("View");
		tablePanel.setDefaultButton(editButton);
		// setupLoaders returns without installing anything while the connector is disconnected. A
		// later refresh calls it again.
		setupLoaders();
	}
	
	/**
	 * Gets the database connector
	 * 
	 * @return the connector
	 */
	public DatabaseConnector getConnector()
	{
		return dbConnector;
	}
	
	/**
	 * Sets up the table loaders. Does nothing if a loader is already set.
	 */
	protected void setupLoaders()
	{
		// Without a live connection no loader is created. The next refresh retries, because
		// refresh always calls this method first.
		if(!dbConnector.isConnected())
			return;
		
		// The loader is created only once. Its SQL providers are lambdas that read the current row
		// states on every call, so later filter changes still apply without rebuilding the loader.
		if(tablePanel.getLoader() == null)
		{
			SQLProvider queryProvider = () -> {
		    	String rowStates = tablePanel.getRowStates();
		    	
		    	String sql = BattmanApplication.getSQL(UserCustom.class, "DATA_QUERY", 
		    												dbConnector, 
		    												true);

		    	sql = sql.replaceAll("(%rowstates%)", rowStates);
		    	// %constraints% is always replaced with nothing here. The table therefore lists
		    	// every user in the chosen row states, and the search text is not passed into this
		    	// SQL.
		    	sql = sql.replaceAll("(%constraints%)", "");
		    	return sql;
		    };

			// The count query gets exactly the same substitutions as the data query, so the total
			// used for paging matches the rows the data query can return.
			SQLProvider countProvider = () -> {
		    	String rowStates = tablePanel.getRowStates();
		    	
		    	String sql = BattmanApplication.getSQL(UserCustom.class, "COUNT_QUERY", 
		    												dbConnector, 
		    												true);
		    	sql = sql.replaceAll("(%rowstates%)", rowStates);
		    	sql = sql.replaceAll("(%constraints%)", "");
		    	return sql;
		    	};
		    	
			TableLoader loader = new DatabaseTableLoader(dbConnector, countProvider, queryProvider);
			// converts the loaded rows for display
			loader.setRowConverter(new RowConverter()
				{
					// The lookup maps are read once for each converter instance and reused for
					// every row.
					private final ParameterMap accessLevels = CoreConstants.getAccessLevels();
					private final ParameterMap userTypes = CoreConstants.getApplicationUserTypes();
					
					public Object[] convertRow(Object[] row) 
					{
						// i indexes the output and rowIndex indexes the query result. Both advance
						// one step per column, and only CREATED, the user type and the access
						// level are transformed.
						int i = 0, rowIndex = 0;
						Object[] converted = new Object[COLUMN_DEFS.length];

						converted[i++] = row[rowIndex++]; // USID
						converted[i++] = row[rowIndex++]; // USROWSTATE
						// The third selected column, USCREATED, is shown as text formatted with
						// the measurement tab's creation-date format, built from its millisecond
						// value.
						Timestamp created = (Timestamp)row[rowIndex++];
						converted[i++] = MeasurementTab.FORMAT_CREATED.format(Long.valueOf(created.getTime())); 
						converted[i++] = row[rowIndex++]; // USLOGIN
						converted[i++] = row[rowIndex++]; // USNAME
						converted[i++] = row[rowIndex++]; // USPWDHASH
						// The type and access codes are turned into display names. A code that has
						// no entry in its map is shown as it is; for example, a type "X" missing
						// from userTypes displays "X". A null value becomes the string "null"
						// through String.valueOf.
						String type = String.valueOf(row[rowIndex++]);
						String userType = (String)userTypes.get(type);
						converted[i++] = userType != null ? userType : type;
						String access = String.valueOf(row[rowIndex++]);
						String accessLevelName = (String)accessLevels.get(access);
						converted[i++] = accessLevelName != null ? accessLevelName : access;
						converted[i++] = row[rowIndex++]; // USCOMMENT
						converted[i++] = row[rowIndex++]; // USCREATED
						converted[i++] = row[rowIndex++]; // USCRUSER
						converted[i++] = row[rowIndex++]; // USCHANGED
						converted[i++] = row[rowIndex++]; // USCHUSER
						return converted;
					}
				});
			tablePanel.setLoader(loader, null, null, false);
		}
	}
	
	@Override
	public void configureUnit(String unitID, Configuration config)
	{
		// The table's stored settings are applied first. Then the data loads, and only after that
		// does the panel listen to table actions and become the table's owner.
		tablePanel.configureUnit(unitID, config);
		refresh();
		tablePanel.getTable().addActionListener(this);
		tablePanel.getTable().setOwner(this);
	}

	@Override
	public void storeUnit(String unitID, Configuration config)
	{
		// The table panel's view state is saved under the same unit id that configureUnit restores
		// from.
		tablePanel.storeUnit(unitID, config);
	}
	
	// Registering other units needs no reaction from this panel.
	@Override
	public void unitRegistered(Unit unit, String unitID)
	{}
	
	// Unregistering other units needs no reaction from this panel either.
	@Override
	public void unitUnregistered(Unit unit, String unitID)
	{}
	
	/**
	 * Refreshes the table.
	 */
	public void refresh()
	{
		// Calling setupLoaders again lets a connection that was made after setConnector get its
		// loader before loading.
		setupLoaders();
		tablePanel.resetView();
		// The scroll-restore unit setting defaults to true when it is absent and decides whether
		// the load restores the maximum scroll position.
		boolean setMaxScroll = (boolean)CommonsCore.getUnitValue("GUIUnitScrollRestore", true);
		// A null worker means no background load was started, and in that case the status hints
		// below are not updated.
		BackgroundWorker worker = tablePanel.load(setMaxScroll);
		if(worker != null)
		{
			// wait for the loader in a separate thread
			new java.lang.Thread(() -> {
				worker.join();
				javax.swing.SwingUtilities.invokeLater(() -> { 
					try 
					{
						// A read-only session gets a disabled table panel once loading has
						// finished.
						tablePanel.setEnabled(!readOnly);
						// This depends on parent, which showUserDialog sets. Any exception here,
						// including one caused by a missing parent, is logged rather than thrown.
						parent.getStatusBar().setMessage(null);
						
						// check for data set for application access control 
						// if none is available for application access, activate hint
						if(!UserUtils.checkActiveUserExists(dbConnector))
						{
							parent.getStatusBar().showTimedMessage(BattmanApplication.getText(UserCustom.class, "HINT_NO_CONTROL"), 
										  StatusLevel.INFO, 15000);
						}
						// Without an active administrator, an error message is shown with no time
						// limit.
						if(!UserUtils.checkActiveAdminExists(dbConnector))
						{
							parent.getStatusBar().showMessage(BattmanApplication.getText(UserCustom.class, "HINT_NO_ADMIN"), 
										  StatusLevel.ERROR);
						}
					} catch (Exception ex) {BattmanApplication.logException(ex);}
 				});
			}, "[battman] User Refresher").start();
		}
	}
	
	// Null until setConnector runs. Most of the methods below use this field without a null check.
	protected DatabaseConnector dbConnector = null;
	// Set in setConnector from the session access level. refresh uses it to disable the table
	// panel.
	protected boolean readOnly = false;
	
	/**
	 * Shows the user management dialog.
	 * 
	 * @param parentWindow the parent window
	 * @param connector the database connector to use
	 */
	public static void showUserDialog(java.awt.Component parentWindow, DatabaseConnector connector)
	{
		// The same "USER_RO" test as in setConnector is repeated here to put the table panel
		// itself into read-only mode.
		boolean readOnly = "USER_RO".equals(((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		
		UserCustom custom = new UserCustom();
        custom.setConnector(connector);
        custom.getTablePanel().setReadOnly(readOnly);
        
		CustomDialog dialog = CustomDialog.createDialog(parentWindow, 
													    BattmanApplication.getText(UserCustom.class, "DIALOG_TITLE"),
													    null,
													    null, 
													    custom);
        // parent has to be set before any refresh finishes, because the completion step writes to
        // the dialog's status bar.
        custom.parent = dialog;
        
        // The 860 by 500 dialog is centered only when the parent is a Window. Otherwise the dialog
        // keeps its default location.
        Dimension size = new Dimension(860, 500);
		dialog.setSize(size);
		
		if(parentWindow instanceof Window) 
		{
			Point p = DialogUtils.centerForWindow((Window)parentWindow, size.width, size.height);
			dialog.setLocation(p);
		}
		
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		// must attach the battman menu
		BattmanApplication.getInstance().attachMenu(dialog);
		
		dialog.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_USERS"));

		// The OK button becomes "Close".
		dialog.getButtonOK().setText(BattmanApplication.getText(UserCustom.class, "BUTTON_CLOSE"));

		// The Cancel button is removed, so Close is the only button left to end the dialog.
		dialog.getButtonCancel().getParent().remove(dialog.getButtonCancel());

        String unitID = "UserCustom";
        // The dialog is registered as a unit under "UserCustom" only while it is open. It is
        // removed again after execute returns.
        BattmanApplication.registerUnit(unitID, dialog);

        int result = dialog.execute();

        BattmanApplication.removeUnit(unitID);

        // Only when execute returns 1 does the main window remind users that they must reconnect
        // for access changes to take effect.
        if(result == 1)
        {
        	BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showTimedMessage(BattmanApplication.getText(UserCustom.class, "HINT_SAVED"), 
					   StatusLevel.INFO, 15000);
        }
	}
	
	// Gathers the USIDs of the selected rows and opens the user editor. The mode codes are 1 add,
	// 2 edit, 3 copy and 4 view. Add ignores the selection and passes the single id "-1".
	final void startEditor(String type)
	{
		Object[][] data;
		String[] usids;
		int mode;
		data = tablePanel.getSelectedRows();
		usids = new String[data.length];
		for(int i = 0; i < data.length; i++)
			usids[i] = String.valueOf(data[i][tablePanel.getColumnIndex("USID")]);
		mode = 2; // edit
		if(type.equals("Add"))
		{
			usids = new String[]{String.valueOf(-1)};
			mode = 1; // add
		}
		else if(type.equals("View"))
			mode = 4; // read-only
		else if(type.equals("Copy"))
			mode = 3; // copy
		
		// Edit, View and Copy with nothing selected stop here. Add always has one id, so it never
		// stops here.
		if(usids.length == 0)
			return;
		
		// An active search passes its text to the editor as constraints. Otherwise the editor gets
		// null.
		String constraints = null;
		if(tablePanel.isSearchActive())
			constraints = tablePanel.getSearchText();
		
		java.util.Vector<Integer> changes = UserUtils.editUserDatasets(usids, mode, constraints);
		// The table reloads only when the editor reports at least one change. A null or empty
		// result leaves the view as it is.
		if(changes == null || changes.isEmpty())
			return;
		refresh();
	}
	
	/**
	 * Change the row state of the selected user(s)
	 * 
	 * @param newState the new row state, <code>D</code> for deleted, <code>A</code> for active and <code>I</code> for inactive
	 */
	protected void changeSelectionRowState(char newState) {
		if(!dbConnector.isConnected())
			return;
		
		Connection con = null;
		try 
			{ con = dbConnector.getConnectionFromPool(); } 
			catch (Exception e1) {} 	            

		int rowCount = 0;
		boolean success = false;
		boolean oldAutoCommit = false;
		try{
			// startTransaction returns the previous auto-commit setting, which finishTransaction
			// later restores. If starting fails, the error is logged, the connection is returned
			// to the pool, and no status message is shown.
			oldAutoCommit = DBUtils.startTransaction(con);
		} catch (Exception e)
			{
				BattmanApplication.logException(e);
				DBUtils.releaseConnectionFromPool(dbConnector, con);
				return;
			}

		BattManDatabaseManager dmgr = BattmanApplication.getInstance().getDatabaseManager();

		// The database manager's logUpdate is passed down so that every changed row gets an update
		// changelog entry.
		ChangelogUpdateProcessor logger = dmgr::logUpdate;

			try
			{
				// The selected USIDs are joined with commas. For example, ids 3, 7 and 12 give
				// "where USID in (3,7,12)".
				JoinedStringBuilder idList = new JoinedStringBuilder(",");
				Object[][] data = tablePanel.getSelectedRows();
				rowCount = data.length;
				for(Object[] row : data)
					idList.append(String.valueOf(row[tablePanel.getColumnIndex("USID")]));

				String id;
				// get selected rows
				id = "where " + "USID" + " in (" + idList + ")";
				String schema = dbConnector.getTableSchema("SYSUSER");
				// Within this one transaction, USROWSTATE is set to newState and the change is
				// stamped with the current time in USCHANGED and the session login in USCHUSER.
				success = DBUtils.updateRowState(con,
											 dbConnector,
						    				 schema, "SYSUSER",
										     "USROWSTATE", 
										     newState, id,
										     "USCHANGED", new java.util.Date(),
					"USCHUSER", dmgr.getSessionUserLogin(dbConnector),
										     logger);
			} catch (Exception e)
			{
				// Any exception marks the operation as failed, so the transaction is finished with
				// success false and the error message is shown.
				success = false;
			}

		// The success flag decides how the transaction ends. A failure while finishing also turns
		// the result into an error.
		try { DBUtils.finishTransaction(con, success, oldAutoCommit); } 
		catch (Exception e) { success = false; }
		// The connection goes back to the pool after every path that got past the transaction
		// start.
		DBUtils.releaseConnectionFromPool(dbConnector, con);

		if(success)
		{
			// The count is the number of selected rows, which is put into %count%. For example,
			// three selected users give "Successfully changed 3 user(s)".
			BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showTimedMessage(BattmanApplication.getTextReplaced(getClass(), "SUCCESS_CHANGE", 
					new String[]{"(%count%)"}, 
					new String[]{String.valueOf(rowCount)}),
				StatusLevel.INFO, 5000);
		    // refresh because the change must be displayed
			refresh();
		}
		else
		{
			BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_CHANGE"), 
					  StatusLevel.ERROR);
		}
	}
	
	/**
	 * Deletes the selected user datasets from the database. Will show a dialog for confirmation.
	 */
    protected void deleteSelection()
    {
        // The warning dialog asks for confirmation before anything is touched in the database.
        ChoiceDialog dialog = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
		dialog.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        // must attach the battman menu
        BattmanApplication.getInstance().attachMenu(dialog);
		dialog.setSize(new Dimension(440, 180));
        dialog.setHelpID(CommonsCore.getCoreValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		// Delete is added first, Keep second and Cancel third. The default is index 1 and only
		// result 0 goes on, so the default choice does not delete.
		dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
		dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		dialog.addButton(JOptionPane.CANCEL_OPTION).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);
        
        String unitID = "DeleteUserDialog";
        BattmanApplication.registerUnit(unitID, dialog);
        
        int result = dialog.execute();
        
        BattmanApplication.removeUnit(unitID);
        
        if(result != 0)
        	return;
        
        // The connection is checked only after the user has confirmed.
        if(!dbConnector.isConnected())
			return;

		Connection con = null;
		// may throw an exception on a new connection - we ignore it
		try 
			{ con = dbConnector.getConnectionFromPool(); } 
			catch (Exception e1) {} 	            

		ResultSet rs = null;

		int rowCount = 0;
		boolean success = false;
		boolean oldAutoCommit = false;
		try{
			oldAutoCommit = DBUtils.startTransaction(con);
		} catch (Exception e)
			{
				BattmanApplication.logException(e);
				DBUtils.releaseConnectionFromPool(dbConnector, con);
				return;
			}

		BattManDatabaseManager dmgr = BattmanApplication.getInstance().getDatabaseManager();

		ChangelogDeleteProcessor logger = dmgr::logDelete;
		
		String stmt = null;

		try
		{
			JoinedStringBuilder idList = new JoinedStringBuilder(",");
			Object[][] data = tablePanel.getSelectedRows();
			rowCount = data.length;
			for(Object[] row : data)
				idList.append(String.valueOf(row[tablePanel.getColumnIndex("USID")]));

			// get selected rows
			stmt = BattmanApplication.getSQL(UserCustom.class, "SELECT_FOR_DELETE",
																	dbConnector, 
																	true).replaceAll("(%usids%)", idList.toString());
			rs = DBUtils.executeQuery(con, 
									   stmt,
									   ResultSet.CONCUR_UPDATABLE);
			while(rs.next())
			{
				List<ImmutablePair<String, String>> lobs2checksums = new ArrayList<ImmutablePair<String,String>>();

				// The USPHOTO bytes are reduced to a checksum placeholder, so the changelog
				// records the photo without its binary content.
				lobs2checksums.add(new ImmutablePair<String,String>("USPHOTO", ChangelogUtils.calculateChecksumPlaceholder(dbConnector.getBytes(rs, "USPHOTO"))));
				
				int usid = rs.getInt("USID");
				// The row is converted for the changelog before deleteRow, because the current
				// row's values are not available once it has been deleted.
				JDBCConfiguration config = ChangelogUtils
						.convertTupleDataNoLOBs(rs, 
																				dbConnector, 
																				lobs2checksums);
	
				rs.deleteRow();

				// One DELETE changelog entry is written for each removed user, keyed by its USID.
				logger.createDELETEChangelog(dbConnector,
										"SYSUSER", config, usid);
			}
			DBUtils.closeRSAndStatement(rs);
			// Success is set only after every selected row has been deleted and logged. An
			// exception in any row fails the whole transaction.
			success = true;
		} catch (Exception e)
		{
			success = false;
		}

		try { DBUtils.finishTransaction(con, success, oldAutoCommit); } 
		catch (Exception e) { success = false; }
		DBUtils.releaseConnectionFromPool(dbConnector, con);

		if(success)
		{
			BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showTimedMessage(BattmanApplication.getTextReplaced(getClass(), "SUCCESS_DELETED",
					new String[]{"(%count%)"}, 
					new String[]{String.valueOf(rowCount)}),
				StatusLevel.INFO, 5000);
		    // refresh because the change must be displayed
			refresh();
		}
		else
		{
			BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_DELETED"), 
					  StatusLevel.ERROR);
		}
    }
    
    /**
     * Prints the current records
     * 
     * @param type the print type, either <code>printPortrait</code> or <code>printLandscape</code>
     */
    private void print(String type)
	{
		// get printing/ general settings
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings appSettings = app.getSettings();
		PrintingManager pm = app.getPrintingManager();
		DeployInfo id = app.getDeployInfo();
		BattManDatabaseManager bdm = BattmanApplication.getInstance().getDatabaseManager();
		DatabaseConnection c = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		
		// 1 = portrait, 2 = landscape
		int orientation = type.equals("printPortrait") ? 1 : 2;
		
		// The printing options are read from the "OptionsPrinting" unit. Defaults are preview on,
		// open PDF on, scale 100 and paper size 6.
		boolean previewOnWindows = PrintingUnit.getShowPreview("OptionsPrinting", appSettings.getConfiguration(), true);
		boolean openPDFWindows = PrintingUnit.getOpenPDF("OptionsPrinting", appSettings.getConfiguration(), true);
		float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", appSettings.getConfiguration(), 100));
		String level = id.getProductLabel();
		int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", appSettings.getConfiguration(), 6); 

		// The database name replaces %database% in the title, or "?" is used when there is no
		// name.
		String title = BattmanApplication.getTextReplaced(getClass(), "PRINT_TITLE",
										new String[]{"(%database%)"}, 
										new String[]{c.getName("?")});

		String total = String.valueOf(tablePanel.getTable().getTotalCount());
		// With a total of "0", from is forced to 0 whatever getFirstIndex returns. The text then
		// reads "Items 0...to of 0".
		String from = String.valueOf(total.equals("0") ? 0 : tablePanel.getTable().getFirstIndex());
		String to = String.valueOf(tablePanel.getTable().getLastIndex());
		String range = BattmanApplication.getTextReplaced(getClass(), "PRINT_ITEMS",
										new String[]{"(%from%)", "(%to%)", "(%total%)"}, 
										new String[]{from, to, total});

		// An active search takes precedence over a filter. For example, searching for adm appends
		// (searching for "adm") to the range line.
		if(tablePanel.isSearchActive())
		{
			range += " (" + BattmanApplication.getText(getClass(), "PRINT_SEARCH");
			range += " \"" + tablePanel.getSearchText() + "\")";
		}
		else if(tablePanel.isFilterActive())
		{
			range += " (" + BattmanApplication.getText(getClass(), "PRINT_FILTER");
			range += " \"" + tablePanel.getFilterText() + "\")";
		}

		String login = bdm.getSessionUserLogin(dbConnector);
		String junction = id.getCopyright();
		junction = junction.replaceAll("(^Copyright[ ]*)", "");
		java.awt.image.BufferedImage batteryIcon = BalloonTips.toBufferedImage(ResourceCache.getResource(MainWindow.batteryIconUrl.toString()));
		String sign = id.getSignature();
		ReportJob job = ReportFactory.createJob(tablePanel, 
				(byte)orientation, scale, level,
				paperSize, 
				title, range, login, batteryIcon, junction, sign, 
				true, false,
				null, null, null, 3, null, null,
				true);

		// determine printer and preview/PDF using priority
        String printer = PrintingUnit.getDefaultPrinter("OptionsPrinting", appSettings.getConfiguration(), "");
        // The configured printer is used only if it is non-blank and reported as available.
        // Otherwise processAuto receives a null printer and relies on the preview and PDF flags.
        boolean printerAvailable = (printer != null && !printer.trim().isEmpty()) ? 
        							PrintingManager.isPrinterAvailable(printer, true) : false;
        
        pm.processAuto(false, 
        				printer != null && printerAvailable ? PrintingManager.findPrinter(printer) : null,
        				app.getMainWindow(), 
	    			    app.getMainWindow().getMainFrame(), 
	    			    job, 
	    			    previewOnWindows, openPDFWindows);
	}
    
    /**
     * Gets the table panel.
     * 
     * @return the userTablePanel
     */
    public TablePanel getTablePanel() 
    {
    	return tablePanel;
    }

    private TablePanel tablePanel;

	private void initComponents() {
		// The table panel fills the single cell of a one-row, one-column TableLayout, where -1.0
		// is the layout's fill size.
		tablePanel = new TablePanel();

		setBorder(javax.swing.BorderFactory.createEmptyBorder());
		setName("this"); // NOI18N
		setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-1.0},{-1.0}}));

		tablePanel.setName("tablePanel"); // NOI18N
		add(tablePanel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));
	}


	@Override
	public void actionPerformed(ActionEvent e) 
	{
        // Work is deferred with invokeLater, so each handler runs after the current event has
        // finished, still on the Swing event thread.
        SwingUtilities.invokeLater(() -> { 
			String actionCommand = e.getActionCommand();
			Object source = e.getSource();
			
			// Add, Edit, View and Copy all go to startEditor, which chooses the mode from the
			// command text.
			if(actionCommand.equals("Add") || actionCommand.equals("Edit") || actionCommand.equals("View") || actionCommand.equals("Copy"))
				startEditor(actionCommand);
			else if(actionCommand.equals("Active"))
				changeSelectionRowState('A');
			else if(actionCommand.equals("Inactive"))
				changeSelectionRowState('I');
			else if(actionCommand.equals("Trash"))
				changeSelectionRowState('D');
			else if(actionCommand.equals("Delete"))
				deleteSelection();
			else if(actionCommand.equals("Refresh"))
				refresh();
			else if(actionCommand.equals("printPortrait") || actionCommand.equals("printLandscape"))
				print(actionCommand);
			else if(source == tablePanel.getTable())
				refresh();
        });
	}
}
