/*
 * Shows the rows of the LOCATION table in a paged, searchable table tab. From it the user can
 * create, edit, copy, view, reactivate, deactivate, trash and finally delete locations. The
 * constructor builds the columns, actions, renderers and the filter and search panels. On the
 * first refresh, setupLoaders installs three database loaders whose SQL comes from the statements
 * declared on the class, completed with the row-state, search or filter constraint. Table commands
 * arrive through actionPerformed and shared menu actions through processAction; both lead to
 * startEditor, changeSelectionRowState, deleteSelection, refresh or print. Row-state changes and
 * final deletes each run in one pooled-connection transaction, write changelog entries and then
 * report to the status bar.
 */
package com.lf.battman.docking.db;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.battman.db.util.LocationUtils;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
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
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.unit.ComboBoxPanel;
import com.lf.commons.docking.options.unit.ComboBoxUnit;
import com.lf.commons.docking.options.unit.DateRangeUnit;
import com.lf.commons.docking.options.unit.DateUnit;
import com.lf.commons.docking.search.DBTableSearchOptionsPanel;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.gui.ActionEntry;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SearchDialog;
import com.lf.commons.gui.action.ActionButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.table.LinkCell;
import com.lf.commons.gui.link.LinkRenderer;
import com.lf.commons.gui.search.SearchableTable;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleInfo;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.PrintJob;
import com.lf.commons.report.ReportBuilder;
import com.lf.commons.table.ActionDescriptor;
import com.lf.commons.table.ColumnDef;
import com.lf.commons.table.DataLoader;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.RowProvider;
import com.lf.commons.table.RowSelectionCheck;
import com.lf.commons.table.RowUtils;
import com.lf.commons.table.loader.DatabaseLoader;
import com.lf.commons.table.renderer.AlignedRenderer;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.ListJoiner;
import com.lf.commons.util.NumberParser;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/** Location tab.
 */
@SQL({
    // Statements are fetched by id through BattmanApplication.getDatabaseValue, and their
    // placeholders are replaced by regex. %rowstates% receives the table's row-state list.
    // %constraints% receives either an empty string or a fragment starting with "and", because it
    // is appended straight after the LOROWSTATE condition. The select list of DATA_QUERY fixes the
    // order in which the row mapper in setupLoaders reads its input, so a column added here must
    // also be read there at the same position.
    @SQL.Statement(id="COUNT_QUERY", rpatterns="%LOCATION%,%rowstates%,%constraints%", rvalues="BATTMANDATA.LOCATION,\"('A', 'I', 'D')\", ", replace=true, value="select count(*) from %LOCATION% where LOROWSTATE in %rowstates% %constraints%"),
    @SQL.Statement(id="DATA_QUERY", rpatterns="%LOCATION%,%rowstates%,%constraints%", rvalues="BATTMANDATA.LOCATION,\"('A', 'I', 'D')\",and LOTOWN='Sampletown'", replace=true, value="select LOID,LOROWSTATE,LONAME,LOISO3166,LOPHONE,LOFAX,LOEMAIL,LOURL,LOCOMMENT,LOCREATED,LOCRUSER,LOCHANGED,LOCHUSER,LOTEMPMIN,LOTEMPMAX,LOTEMPUNIT from %LOCATION% where LOROWSTATE in %rowstates% %constraints% order by LONAME asc"),
    @SQL.Statement(id="SELECT_FOR_DELETE", concurrency="CONCUR_UPDATABLE", rpatterns="%LOCATION%,%loids%", rvalues="BATTMANDATA.LOCATION,1", replace=true, value="select %LOCATION%.* from %LOCATION% where LOID in (%loids%)")
})
public class LocationTab extends BattManTablePanelSessionTab implements PropertyChangeListener {

	// The order here must equal the order in which the row mapper in setupLoaders fills its result
	// array, which is sized from this array's length; cells are later found by key through
	// getColumnIndex and RowUtils.toMap. TEMPERATURE is not a query column: the mapper composes
	// its text from the LOTEMPMIN, LOTEMPMAX and LOTEMPUNIT query values.
	protected static final ColumnDef COLUMN_DEFS[] = {
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOID"), "LOID", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOROWSTATE"), "LOROWSTATE", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LONAME"), "LONAME", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOISO3166"), "LOISO3166", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOPHONE"), "LOPHONE", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOFAX"), "LOFAX", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOEMAIL"), "LOEMAIL", true), 
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOURL"), "LOURL", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_TEMPERATURE"), "TEMPERATURE", true),
		new ColumnDef(BattmanApplication.getText(LocationTab.class, "COLUMN_LOCOMMENT"), "LOCOMMENT", true),
		
		// hidden columns
		new ColumnDef("", "LOCREATED", false),
		new ColumnDef("", "LOCRUSER", false),
		new ColumnDef("", "LOCHANGED", false),
		new ColumnDef("", "LOCHUSER", false),
		new ColumnDef("", "LOTEMPMIN", false),
		new ColumnDef("", "LOTEMPMAX", false),
		new ColumnDef("", "LOTEMPUNIT", false)		
	};	
	
	// Default texts for every key read through BattmanApplication.getText with LocationTab.class.
	// Patterns such as %count%, %database%, %from%, %to% and %total% are filled in later by
	// getTextReplaced in the status and print code.
	@Translations(value={
		@I18nEntryAnnotation(key="COLUMN_LOID", text="Id"),
		@I18nEntryAnnotation(key="COLUMN_LOROWSTATE", text="St"),
		@I18nEntryAnnotation(key="COLUMN_LONAME", text="Name"),
		@I18nEntryAnnotation(key="COLUMN_LOISO3166", text="Ctry"),
		@I18nEntryAnnotation(key="COLUMN_LOPHONE", text="Phone"),
		@I18nEntryAnnotation(key="COLUMN_LOFAX", text="Fax"),
		@I18nEntryAnnotation(key="COLUMN_LOEMAIL", text="eMail"),
		@I18nEntryAnnotation(key="COLUMN_LOURL", text="Internet"),
		@I18nEntryAnnotation(key="COLUMN_TEMPERATURE", text="Temperature"),
		@I18nEntryAnnotation(key="COLUMN_LOCOMMENT", text="Comment"),
			
		@I18nEntryAnnotation(key="TAB_TITLE", text="Locations"),
		@I18nEntryAnnotation(key="TAB_TOOLTIP", text="The locations where batteries are being deployed"),
		@I18nEntryAnnotation(key="TABLE_TITLE", text="Locations"),
		@I18nEntryAnnotation(key="SEARCH_HINT", text="Enter name/address"),
		@I18nEntryAnnotation(key="TOOLTIP_ADD", text="Create a new location"),
		@I18nEntryAnnotation(key="TOOLTIP_EDIT", text="Edit the selected locations"),
		@I18nEntryAnnotation(key="TOOLTIP_VIEW", text="View the selected locations (read-only)"),
		@I18nEntryAnnotation(key="TOOLTIP_COPY", text="Copy the selected locations"),
		@I18nEntryAnnotation(key="TOOLTIP_ACTIVE", text="Reactivate the selected locations"),
		@I18nEntryAnnotation(key="TOOLTIP_INACTIVE", text="Deactivate the selected locations"),
		@I18nEntryAnnotation(key="TOOLTIP_TRASH", text="Delete the selected locations (moved to trash)"),
		@I18nEntryAnnotation(key="TOOLTIP_DELETE", text="Delete the selected locations from trash (final delete)"),
		@I18nEntryAnnotation(key="TOOLTIP_REFRESH", text="Refresh the location list"),
		@I18nEntryAnnotation(key="TOOLTIP_PRINT", text="Print the location list, press arrow to choose orientation"),
		@I18nEntryAnnotation(key="POPUP_ADD", text="New Location..."),
		@I18nEntryAnnotation(key="POPUP_EDIT", text="Edit..."),
		@I18nEntryAnnotation(key="POPUP_VIEW", text="View..."),
		@I18nEntryAnnotation(key="POPUP_COPY", text="Copy..."),
		@I18nEntryAnnotation(key="POPUP_ACTIVE", text="Reactivate"),
		@I18nEntryAnnotation(key="POPUP_INACTIVE", text="Deactivate"),
		@I18nEntryAnnotation(key="POPUP_TRASH", text="Move to Trash"),
		@I18nEntryAnnotation(key="POPUP_DELETE", text="Delete..."),
		@I18nEntryAnnotation(key="POPUP_REFRESH", text="Refresh List"),
		@I18nEntryAnnotation(key="POPUP_PRINT", text="Print..."),
		@I18nEntryAnnotation(key="ERROR_CHANGE", text="Error: The selected location(s) could not be changed"),
		@I18nEntryAnnotation(key="SUCCESS_CHANGE", text="Successfully changed %count% location(s)"),
		@I18nEntryAnnotation(key="ERROR_DELETED", text="Error: The selected datasets could not be deleted"),
		@I18nEntryAnnotation(key="SUCCESS_DELETED", text="Successfully deleted %count% location(s)"),
		@I18nEntryAnnotation(key="ASK_DELETE", text="<html>Shall the location dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Dataset references will be also unlinked:<br>&nbsp;<br>Lifecycle<br>Device</html>"),
		@I18nEntryAnnotation(key="BUTTON_DELETE", text="Delete"),
		@I18nEntryAnnotation(key="BUTTON_DELETE_KEEP", text="Keep"),
		
		@I18nEntryAnnotation(key="FILTER_VIEW", text="Location Filters"),
		@I18nEntryAnnotation(key="FILTER_STATE", text="By State"),
		@I18nEntryAnnotation(key="FILTER_COUNTRY", text="By Country"),
		@I18nEntryAnnotation(key="FILTER_CREATED", text="By Creation Date"),
		@I18nEntryAnnotation(key="FILTER_CHANGED", text="By Change Date"),
		
		@I18nEntryAnnotation(key="SEARCH_VIEW", text="Location Search"),
		@I18nEntryAnnotation(key="SEARCH_ID", text="Id"),
		@I18nEntryAnnotation(key="SEARCH_NAME", text="Name"),
		@I18nEntryAnnotation(key="SEARCH_STREET", text="Street"),
		@I18nEntryAnnotation(key="SEARCH_POSTALCODE", text="Postal code"),
		@I18nEntryAnnotation(key="SEARCH_TOWN", text="Town"),
		@I18nEntryAnnotation(key="SEARCH_STATE", text="State"),
		@I18nEntryAnnotation(key="SEARCH_COUNTRY", text="Country"),
		@I18nEntryAnnotation(key="SEARCH_PHONE", text="Phone"),
		@I18nEntryAnnotation(key="SEARCH_FAX", text="Fax"),
		@I18nEntryAnnotation(key="SEARCH_EMAIL", text="E-Mail"),
		@I18nEntryAnnotation(key="SEARCH_URL", text="Internet"),
		@I18nEntryAnnotation(key="SEARCH_COMMENT", text="Comment"),
		@I18nEntryAnnotation(key="SEARCH_CRUSER", text="Created by"),
		@I18nEntryAnnotation(key="SEARCH_CHUSER", text="Modified by"),
		
		@I18nEntryAnnotation(key="PRINT_TITLE", text="Locations [%database%]"),
		@I18nEntryAnnotation(key="PRINT_SEARCH", text="searching for"),
		@I18nEntryAnnotation(key="PRINT_FILTER", text="filtering"),	
		@I18nEntryAnnotation(key="PRINT_ITEMS", text="Items %from%...%to% of %total%")
	})
    public LocationTab() throws InstantiationException {
		// Outside design mode this no-argument constructor always throws, so working instances
		// must come from the constructor that takes a DatabaseConnector.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	// db connector
	protected DatabaseConnector connector = null;
	
	// docking
	
	public LocationTab(final DatabaseConnector connector) {
		// The parent receives title, tooltip, icon, the main window's table menu and a help id
		// before any other step here; every following step then works on tablePanel.
		super(
				BattmanApplication.getText(LocationTab.class, "TAB_TITLE"), 
				BattmanApplication.getText(LocationTab.class, "TAB_TOOLTIP"), 
				false, 
				(ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_EARTH_LOCATION.toString()), 
				BattmanApplication.getInstance().getMainWindow().getTableMenu(),
				BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
		
		// page size
		tablePanel.getTable().setPageSize((Integer)com.lf.commons.core.CommonsCore.getConfigValue("DatabaseSessionUnitListEntries", 25));
		
		// Every later database step reads this field, including loaders, filters, search
		// registration, row-state changes, deletes and printing. It must therefore be set before
		// setupFilters and setupSearch run at the end of the constructor.
		this.connector = connector;
		tablePanel.setTitle(BattmanApplication.getText(LocationTab.class, "TABLE_TITLE"));	
		
		// The same earth-location icon used for the tab is scaled to 24 for the table header.
		final ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_EARTH_LOCATION.toString());		
		tablePanel.setIcon(BalloonTips.scaleIcon(icon, 24));
		
		// Adds the shared menu actions this tab answers, each handled in processAction.
		// updateActions mirrors the enabled state of Delete, Cut, Copy and Print from table
		// buttons, while Find is always enabled.
		supportedActions = (String[])ArrayUtils.append(supportedActions, "Delete");
		supportedActions = (String[])ArrayUtils.append(supportedActions, "Cut");
		supportedActions = (String[])ArrayUtils.append(supportedActions, "Copy");
		supportedActions = (String[])ArrayUtils.append(supportedActions, "Print");
		supportedActions = (String[])ArrayUtils.append(supportedActions, "Find");
		
		// for keyboard
		tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") {
			// The keyboard cut binding moves the selection to the trash by setting row state D,
			// the same path as the Trash command.
			public void actionPerformed(final ActionEvent e) {
				changeSelectionRowState('D');
			}
		});
		
		// The keyboard copy binding replaces the table's copy action and opens the location editor
		// in copy mode for the selected rows.
		tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") {
			public void actionPerformed(final ActionEvent e) {
				startEditor("Copy");
			}
		});
		
		// construct table panel
		final RowSelectionCheck rowCheck = new RowSelectionCheck() {
			// Enables the final Delete action only when at least one row is selected and every
			// selected row has row state D. Example: states D and D give true; D and A return
			// false at the A row; an empty selection gives false through valid.
			public boolean isValid(final Object owner) {
				// check for "D" row state					
				final Object[][] rows = ((RowProvider)owner).getRows();
				final boolean valid = rows.length >= 1;	
				for (Object[] row : rows) {
					// RowUtils.toMap keys the cells by the keys of COLUMN_DEFS, so LOROWSTATE is
					// found by name. equals is called on the cell value, so that cell must not be
					// null.
					if (!RowUtils.toMap(row, COLUMN_DEFS).get("LOROWSTATE").equals("D"))
						return false;
				}	
				
				return valid;
			}			
		};

		// Actions appear in this order in toolbar and popup, and their names double as the action
		// commands actionPerformed dispatches on. Edit, View, Copy and Trash carry group "+", and
		// Delete carries rowCheck as its enabled check. Print is given printLandscape, one of the
		// two commands print accepts.
		tablePanel.getTable().setActions(new ActionDescriptor[] {
			// row global actions
			new ActionDescriptor("Add", BattmanApplication.getText(getClass(), "TOOLTIP_ADD"), BattmanApplication.getText(getClass(), "POPUP_ADD")),
			new ActionDescriptor("Separator"),
			// row selection actions
			new ActionDescriptor("Edit", BattmanApplication.getText(getClass(), "TOOLTIP_EDIT"), BattmanApplication.getText(getClass(), "POPUP_EDIT")).setGroup("+"),
			new ActionDescriptor("View", BattmanApplication.getText(getClass(), "TOOLTIP_VIEW"), BattmanApplication.getText(getClass(), "POPUP_VIEW")).setGroup("+"),
			new ActionDescriptor("Copy", BattmanApplication.getText(getClass(), "TOOLTIP_COPY"), BattmanApplication.getText(getClass(), "POPUP_COPY")).setGroup("+"),
			new ActionDescriptor("Separator"),
			new ActionDescriptor("Active", BattmanApplication.getText(getClass(), "TOOLTIP_ACTIVE"), BattmanApplication.getText(getClass(), "POPUP_ACTIVE")),
			new ActionDescriptor("Inactive", BattmanApplication.getText(getClass(), "TOOLTIP_INACTIVE"), BattmanApplication.getText(getClass(), "POPUP_INACTIVE")),
			new ActionDescriptor("Trash", BattmanApplication.getText(getClass(), "TOOLTIP_TRASH"), BattmanApplication.getText(getClass(), "POPUP_TRASH")).setGroup("+"),
			new ActionDescriptor("Delete", BattmanApplication.getText(getClass(), "TOOLTIP_DELETE"), BattmanApplication.getText(getClass(), "POPUP_DELETE")).setEnabledCheck(rowCheck),
			new ActionDescriptor("Separator"),
				// refresh rows
			new ActionDescriptor("Refresh", BattmanApplication.getText(getClass(), "TOOLTIP_REFRESH"), BattmanApplication.getText(getClass(), "POPUP_REFRESH")),
			new ActionDescriptor("Print", BattmanApplication.getText(getClass(), "TOOLTIP_PRINT"), null, BattmanApplication.getText(getClass(), "POPUP_PRINT"), RowUtils.getPrintState(tablePanel), "printLandscape", "always")
		});
		
		// Renderers below are attached by column key, so the column definitions must be installed
		// first.
		tablePanel.setColumns(COLUMN_DEFS);

		// render row state
		final RowStateRenderer rowStateRenderer = new RowStateRenderer();
		tablePanel.setRenderer("LOROWSTATE", rowStateRenderer);		
		
		// render link 
		final LinkRenderer linkRenderer = new LinkRenderer();
		// The email and URL columns share one LinkRenderer; the row mapper puts a LinkCell into
		// both, so each cell carries display text and target.
		tablePanel.setRenderer("LOEMAIL", linkRenderer);	
		tablePanel.setRenderer("LOURL", linkRenderer);
		
		// align right
		final AlignedRenderer alignRenderer = new AlignedRenderer();
		// The grouped LOID text is right-aligned so the digits line up.
		alignRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setRenderer("LOID", alignRenderer);

		// default button
		JButton defButton = (JButton)tablePanel.getTable().getButton("Edit");
		
		// A session whose access level is USER_RO gets View as the default button, so its default
		// action opens the editor read-only; every other level defaults to Edit.
		final String sAccessLevel = ((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector);
		if ("USER_RO".equals(sAccessLevel))
			defButton = (JButton)tablePanel.getTable().getButton("View");	
		tablePanel.setDefaultButton(defButton);
		
		// activate filters
		setupFilters();		
		
		// activate search
		setupSearch();
	}
	
	// ---
	
	@Override
	protected void setupFilters() {		
      // Without a live connection the method returns before filterview and the filter units are
      // created, so they stay null.
      if (!connector.isConnected())
    		return;
         
      // add the shared filter
      filterview = new CollapsibleOptionsView(BattmanApplication.getText(getClass(), "FILTER_VIEW"));
      ((CollapsibleOptionsView)filterview).getOptionsPanel().removeLogicOperator("XOR");
      // This tab is registered as listener on the Apply button, so its actionPerformed receives
      // the apply event.
      filterview.getOptionsPanel().getApplyButton().addActionListener(this);
      
      // - use builtin filter panel states
      filterState = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_STATE"));
      // Refills the state combo from the database while keeping the user's choice. It saves the
      // selected item, clears the list, and refills it with ITEM_NONE plus the query result. It
      // then marks ITEM_NONE as reset state and selects the saved key again if there was one. Any
      // exception is only logged, leaving the combo as it stood at that point.
      Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					final BatteryItem item = (BatteryItem)filterState.getComboBoxPanel().getComboBox().getSelectedItem();
			
					filterState.getComboBoxPanel().getComboBox().removeAllItems();
					filterState.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
					if (connector.isConnected()) {
						// QUERY_LOC_STATE_ALL is taken from LocationUtils' statements. Before the
						// query runs, its %rowstates% placeholder is replaced by the mask
						// constraint from DBUtils.
						final String sel = BattmanApplication.getDatabaseValue(LocationUtils.class, "QUERY_LOC_STATE_ALL", connector, true).replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
						final Connection pooledConn = connector.getConnectionFromPool();
						ComboBoxUtils.fillFromQuery((JComboBox)filterState.getComboBoxPanel().getComboBox(), connector, pooledConn, sel, null, false, false, true);
						filterState.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
						// The reset state is recorded while ITEM_NONE is selected and before the
						// saved choice is restored.
						filterState.getComboBoxPanel().setResetState();
						
						// restore?
						if (item != null)
							filterState.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem((JComboBox)filterState.getComboBoxPanel().getComboBox(), (Object)item.getKey()));
					}
				} catch (Exception e) {
					BattmanApplication.logException(e);
				}
			}        	
        };
        // Run once now to fill the combo, and registered as refresher so the unit can run the same
        // fill again later.
        runnable.run();
        filterState.setRefresher(runnable);
        ((CollapsibleOptionsView)filterview).addUnit("filterState", filterState);
        
        // country filter
        filterCountry = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_COUNTRY"));
        // The country combo is filled once from the ComboBoxUtils defaults after ITEM_NONE. Unlike
        // the state combo, it has no refresher.
        filterCountry.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		ComboBoxUtils.fillDefaults(filterCountry.getComboBoxPanel().getComboBox(), null, false);
		filterCountry.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);	
		filterCountry.getComboBoxPanel().setResetState();

        ((CollapsibleOptionsView)filterview).addUnit("filterCountry", filterCountry);

        // Both date range units use the day format, quick format and input pattern configured for
        // DateUnit, so created and changed dates are entered the same way.
        final String day_format =  com.lf.commons.core.CommonsCore.getClassConfigValue(DateUnit.class, "DAY_FORMAT");
        final String quick_day_format = com.lf.commons.core.CommonsCore.getClassConfigValue(DateUnit.class, "DAY_QUICK_FORMAT");
        final String day_regex = com.lf.commons.core.CommonsCore.getClassConfigValue(DateUnit.class, "DAY_REGEX");
        filterCreated = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CREATED"), day_format, day_regex);
        filterCreated.getDateRangePanel().setQuickFormat(quick_day_format);
        ((CollapsibleOptionsView)filterview).addUnit("filterCreated", filterCreated);
        filterChanged = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CHANGED"), day_format, day_regex);
        filterChanged.getDateRangePanel().setQuickFormat(quick_day_format);
        ((CollapsibleOptionsView)filterview).addUnit("filterChanged", filterChanged);
		
		// add to panel
		tablePanel.addFilter(filterview);
		
		// register to options
		BattmanApplication.registerUnit("SessionTabLocation." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".filter", ((CollapsibleOptionsView)filterview).getOptionsPanel());
	}
	
	// Builds the search view whose check boxes decide which columns getSearchConstraints matches
	// the search text against. The fields set here are read on every search query, and the panel
	// is registered under a name built from the connection id.
	protected void setupSearch() {		
		// add the shared search
      searchview = new DBTableSearchOptionsView(BattmanApplication.getText(getClass(), "SEARCH_VIEW"));
      ((DBTableSearchOptionsView)searchview).getSearchButton().addActionListener(this);
      
      // Each addField takes a label, true and a column name, and returns the check box stored in
      // the matching field. Several of these columns are not in DATA_QUERY's select list; search
      // only uses them in the WHERE clause.
      DBTableSearchOptionsPanel panel = ((DBTableSearchOptionsView)searchview).getDBTableSearchOptionsPanel();
      searchID = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_ID"), true, "LOID");
      searchName = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_NAME"), true, "LONAME");
      searchStreet = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_STREET"), true, "LOSTREET");
      searchPostalCode = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_POSTALCODE"), true, "LOPOSTALCODE");
      searchTown = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_TOWN"), true, "LOTOWN");
      searchState = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_STATE"), true, "LOSTATE");
      searchCountry = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_COUNTRY"), true, "LOCOUNTRY");
      searchPhone = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_PHONE"), true, "LOPHONE");
      searchFax = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_FAX"), true, "LOFAX");
      searchEMail = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_EMAIL"), true, "LOEMAIL");
      searchInternet = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_URL"), true, "LOURL");
      searchComment = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_COMMENT"), true, "LOCOMMENT");
      searchCreatedBy = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_CRUSER"), true, "LOCRUSER");
      searchModifiedBy = panel.addField(BattmanApplication.getText(getClass(), "SEARCH_CHUSER"), true, "LOCHUSER");

      // Balloon tips are attached to all item check boxes of the panel in one call.
      BalloonTips.setItemTips(panel.getItemCheckBoxes());
      
		// add to table panel
		tablePanel.addSearch(searchview);
      
      // register to options
		BattmanApplication.registerUnit("SessionTabLocation." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".search", panel);
	}	
	
	// ---
	
	protected void changeSelectionRowState(final char rowState) {
	  // Without a connection the change is skipped without any status message.
	  if (!connector.isConnected())
	  		return;	
	  
		// If the pool throws, the exception is dropped and pooledConn stays null for the following
		// steps.
		Connection pooledConn = null;
		try {
			pooledConn = connector.getConnectionFromPool();
		} catch (Exception e) {			
		}
		
		boolean success = false;
		int resultCount = 0;
		boolean startedTransaction;
		// If starting the transaction fails, the exception is logged, the connection is released
		// and the method returns before any update.
		try {
			startedTransaction = DBUtils.startTransaction(pooledConn);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			DBUtils.releaseConnectionFromPool(connector, pooledConn);
			return;
		}	
		
		// create changelog processors
		final BattManDatabaseManager unit = BattmanApplication.getInstance().getDatabaseManager();
		// UPDATE changelog entries are written through the database manager's logUpdate, bound
		// here as a ChangelogUpdateProcessor.
		final ChangelogUpdateProcessor updateProcessor = unit::logUpdate;
		
		// change the row state of the selected rows
		try {
			// construct "where" string
			final ListJoiner loids = new ListJoiner(",");
			// These are the rows the table panel returns as selection. resultCount is the number
			// selected, not the number of rows the update touched, and the success message reports
			// that count.
			final Object[][] data = getTablePanel().getRows();
			resultCount = data.length;
			for (Object[] row : data)
				loids.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("LOID")], -1)));		
			// The WHERE clause is built from the LOID cells, and a cell that does not parse to an
			// int contributes -1. Example: selected LOIDs 3, 17 and 42 give "where LOID in
			// (3,17,42)".
			final StringBuilder where = new StringBuilder();
			where.append("where ").append("LOID in (").append(loids.toString()).append(")");
			
			// The schema comes from the connector, so the update addresses LOCATION in the schema
			// this connection uses.
			final String schema = connector.getTableSchema("LOCATION");
			
			// update row state
			success = DBUtils.updateRowState(pooledConn, connector, schema, "LOCATION", "LOROWSTATE", rowState, where.toString(), "LOCHANGED", new Date(), "LOCHUSER", unit.getSessionUserLogin(connector), updateProcessor);		
		} catch (Exception e) {
			// Any exception while building or running the update counts as failure. Unlike in
			// deleteSelection, it is not logged here.
			success = false;
		}			
		
		// evaluate transaction
		try {
			// finishTransaction receives the outcome and the start flag. If this call throws, the
			// change is reported as failed even when the update itself succeeded.
			DBUtils.finishTransaction(pooledConn, success, startedTransaction);
		} catch (Exception e) {
			success = false;
		}	
		
		// The connection is released on every path past the transaction start, before the UI
		// reacts.
		DBUtils.releaseConnectionFromPool(connector, pooledConn);
		
		// show result
		if (success) {
			// %count% is replaced by resultCount, so three selected rows give "Successfully
			// changed 3 location(s)". The table is then reloaded to show the new states.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().setStatus(BattmanApplication.getTextReplaced(getClass(), "SUCCESS_CHANGE",  new String[] { "(%count%)" }, new String[] { String.valueOf(resultCount) }), StatusLevel.SUCCESS, 5000);	
			refresh();
		} else {
			// On failure the status bar shows ERROR_CHANGE, and the table is not reloaded.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().setStatus(BattmanApplication.getText(getClass(), "ERROR_CHANGE"), StatusLevel.ERROR);
		}
	}
	
	
	// Performs a final delete of the selected locations after the user confirms. References to
	// them in LIFECYCLE and DEVICE are set to null, then the LOCATION rows are deleted. All three
	// steps go through updatable result sets on one pooled connection inside one transaction, and
	// each changed or deleted row gets its own changelog entry.
	protected void deleteSelection() {	
		// ask for choice
	      ChoiceDialog dialog = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
	      dialog.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));
	      // Escape closes the dialog.
	      dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
	      BattmanApplication.getInstance().attachMenu((JDialog)dialog);
	      dialog.setSize(new Dimension(440, 350));
	      dialog.setHelpID(com.lf.commons.core.CommonsCore.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
	      dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
	      dialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
	      dialog.addButton(JOptionPane.CANCEL_OPTION).setName("BUTTON_CANCEL");
	      // default to keep
	      dialog.setDefaultButton(1);
	      final String name = "AskDeleteLocationDialog";
	      // The dialog is registered as a unit under a fixed name only while it is shown, and
	      // removed as soon as execute returns.
	      BattmanApplication.registerUnit(name, dialog); 
	      // execute blocks until the user chooses. Only a result equal to JOptionPane.YES_OPTION
	      // continues; any other result returns without touching the data.
	      int result = dialog.execute();
	      BattmanApplication.removeUnit(name);
	      
	      // delete chosen?
	      if (result != JOptionPane.YES_OPTION)
	    		return;	      
		
	  // The connection is checked only after the dialog, so the user is asked even when the delete
	  // then cannot run.
	  if (!connector.isConnected())
		    return;	
	  
		// As in changeSelectionRowState, a pool failure leaves pooledConn null, and a failed
		// transaction start logs, releases the connection and returns.
		Connection pooledConn = null;
		try {
			pooledConn = connector.getConnectionFromPool();
		} catch (Exception e) {			
		}
		
		boolean success = false;
		int resultCount = 0;
		boolean startedTransaction;
		try {
			startedTransaction = DBUtils.startTransaction(pooledConn);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			DBUtils.releaseConnectionFromPool(connector, pooledConn);
			return;
		}	
		
		// create changelog processors
		final BattManDatabaseManager unit = BattmanApplication.getInstance().getDatabaseManager();
		// Both processors are needed: clearing references writes UPDATE entries, and removing
		// location rows writes DELETE entries.
		final ChangelogDeleteProcessor deleteProcessor = unit::logDelete;
		final ChangelogUpdateProcessor updateProcessor = unit::logUpdate;
		
		// delete selected rows
		try {
			// construct query
			final ListJoiner loids = new ListJoiner(",");
			// The joined LOID list is reused for all three statements, so the same ids are first
			// unlinked and then deleted. Example: LOIDs 5 and 9 give "5,9" for every %loids%
			// placeholder.
			final Object[][] data = getTablePanel().getRows();
			resultCount = data.length;
			for (Object[] row : data)
				loids.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("LOID")], -1)));
		
			ResultSet rs = null;			
						
			// delete references --- LIFECYCLE
			String sql = BattmanApplication.getDatabaseValue(LifecycleUtils.class, "SELECT_FOR_UPDATE_LIFECYCLE_LILOID", connector, true);
			// The LIFECYCLE select comes from LifecycleUtils' statements, and its %loids%
			// placeholder receives the joined ids.
			sql = sql.replaceAll("(%loids%)", loids.toString());

			// CONCUR_UPDATABLE lets the loop change each fetched row in place through updateNull
			// and updateRow.
			rs = DBUtils.executeQuery(pooledConn, sql, ResultSet.CONCUR_UPDATABLE);			
			
			// The changelog entry is keyed by the lifecycle row's LIID; rows whose LILOID points at
			// a selected location get their reference cleared in place through the updatable
			// result set.
			while (rs.next()) {
				// get dataset id
				int myID = rs.getInt("LIID");
				// The before image is taken without LOB columns before LILOID is cleared, and the
				// after image after updateRow, so the entry records the change from the location
				// id to null.
				final JDBCConfiguration beforeData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
						
				// set null
				rs.updateNull("LILOID");
				rs.updateRow();
				
				// gather *after* data
				final JDBCConfiguration afterData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
					
				updateProcessor.createUPDATEChangelog(connector, "LIFECYCLE", beforeData, afterData, myID);			
			}
			
			// The result set and its statement are closed before rs is reused for the next query.
			DBUtils.closeRSAndStatement(rs);
			
			// delete references --- DEVICE
			sql = BattmanApplication.getDatabaseValue(DeviceUtils.class, "SELECT_FOR_UPDATE_DEVICE_DVLOID", connector, true);
			// The DEVICE rows returned by DeviceUtils' statement for the same ids have DVLOID
			// cleared the same way, with UPDATE entries keyed by DVID.
			sql = sql.replaceAll("(%loids%)", loids.toString());

			rs = DBUtils.executeQuery(pooledConn, sql, ResultSet.CONCUR_UPDATABLE);
		
			while (rs.next()) {
				// get dataset id
				int myID = rs.getInt("DVID");
				final JDBCConfiguration beforeData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
										
				// set null
				rs.updateNull("DVLOID");
				rs.updateRow();
				
				// gather *after* data
				final JDBCConfiguration afterData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, null);
					
				updateProcessor.createUPDATEChangelog(connector, "DEVICE", beforeData, afterData, myID);											
			}
			
			DBUtils.closeRSAndStatement(rs);			
			
			// delete selected rows
			sql = BattmanApplication.getDatabaseValue(LocationTab.class, "SELECT_FOR_DELETE", connector, true);
			// SELECT_FOR_DELETE, declared on this class, selects every column of the chosen
			// LOCATION rows in an updatable result set. The loop can therefore read the full
			// before data and then call deleteRow.
			sql = sql.replaceAll("(%loids%)", loids.toString());
			
			rs = DBUtils.executeQuery(pooledConn, sql, ResultSet.CONCUR_UPDATABLE);
			
			// References were cleared first, so no row returned by the LIFECYCLE or DEVICE query
			// still points at a location when it is removed here. Id and data are read before
			// deleteRow, because the deleted row can no longer be read afterwards.
			while (rs.next()) {
				// get binary data for placeholder
				final List binVals = new ArrayList<>();		
				// LOPHOTO is read as bytes and entered in the changelog data only as a checksum
				// placeholder. convertTupleDataNoLOBs collects the other columns without LOBs and
				// adds that placeholder from the pair list under the column name.
				final byte[] r = connector.getBytes(rs, "LOPHOTO");				
				binVals.add(new ImmutablePair<>("LOPHOTO", ChangelogUtils.calculateChecksumPlaceholder(r)));	
				
				// get pk
				final int myID = rs.getInt("LOID");
					
				// gather data
				final JDBCConfiguration oldData = ChangelogUtils.convertTupleDataNoLOBs(rs, connector, binVals);
										
				// delete!
				rs.deleteRow();
				
				// log deletion (use table and before values)
				deleteProcessor.createDELETEChangelog(connector, "LOCATION", oldData, myID);											
			}
			
			// close RS
			DBUtils.closeRSAndStatement(rs);
			
			// all deleted
			success = true;			
		} catch (Exception e) {
			// A failure in any of the three phases is logged and marks the whole delete as failed.
			// Unlinking and deleting therefore share one outcome in finishTransaction.
			BattmanApplication.logException(e);
			success = false;
		}			
		
		// evaluate transaction
		try {
			// If finishing the transaction throws, the delete is reported as failed even when
			// every statement ran.
			DBUtils.finishTransaction(pooledConn, success, startedTransaction);
		} catch (Exception e) {
			success = false;
		}	
		
		// The connection is released before the status bar and table are updated.
		DBUtils.releaseConnectionFromPool(connector, pooledConn);
		
		// show result
		if (success) {
			// The reported count is the number of selected rows, for example "Successfully deleted
			// 2 location(s)". The list is then reloaded.
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().setStatus(BattmanApplication.getTextReplaced(getClass(), "SUCCESS_DELETED",  new String[] { "(%count%)" }, new String[] { String.valueOf(resultCount) }), StatusLevel.SUCCESS, 5000);	
			refresh();
		} else {
			BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().setStatus(BattmanApplication.getText(getClass(), "ERROR_DELETED"), StatusLevel.ERROR);
		}		
	}	

	// ---
	
	@Override
	public void configureUnit(final String unitName, final Configuration config) {
		// The parent's settings are restored first, then the content is loaded. That refresh is
		// also where the loaders get built when a connection exists.
		super.configureUnit(unitName, config);
		
		// refresh content?
		refresh();
				
		// listen to table actions
		tablePanel.getTable().addActionListener(this);
		
		// print buttons
		ConfigurationBinder.load(unitName, config, (ActionButton)tablePanel.getTable().getButton("Print"), "BUTTON_PRINT");	

		// search hint
		final String sHint = BattmanApplication.getText(getClass(), "SEARCH_HINT");
		// Shows the search hint inside the table's search field.
		BalloonTips.setHint(tablePanel.getTable().getSearchField(), sHint);
	}
	
	// Saves the parent's settings and the print button's state under BUTTON_PRINT, the key
	// configureUnit loads it from.
	@Override
	public void storeUnit(final String unitName, final Configuration config) {
		super.storeUnit(unitName, config);

		// print
		ConfigurationBinder.store(unitName, config, (ActionButton)tablePanel.getTable().getButton("Print"), "BUTTON_PRINT");	
	}	
	
	// ---
	
	protected void setupLoaders() {
		// Without a connection no loaders are built. getLoader then stays null, so a later refresh
		// tries again.
		if (!connector.isConnected())
    		return;   	

  	  	final DatabaseConnector conn = connector;
  	  	
		// Loaders are built only once and reused by later refreshes. Each provider builds its SQL
		// anew on every call, so the current row-state choice, search text and filter settings
		// apply at load time.
		if (tablePanel.getLoader() == null) {
			// For the default display, DATA_QUERY gets the table's row states and an emptied
			// %constraints%, so only the row-state condition applies.
			SQLProvider rprv = new SQLProvider() {				
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "DATA_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", "");				
				}				
			};
			
			// The count query receives the same replacements as the row query above, so count and
			// rows describe the same set.
			SQLProvider crprv = new SQLProvider() {				
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "COUNT_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", "");
				}				
			};			
			
			// Each DatabaseLoader pairs a count provider with a row provider on the same
			// connector.
			DataLoader defaultDispLoader = new DatabaseLoader(conn, crprv, rprv);
			
			// search to display source
			rprv = new SQLProvider() {		
				// In the search variant, the fragment from getSearchConstraints narrows both rows
				// and count.
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "DATA_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", getSearchConstraints());					
				}				
			};			
			
			// search to display count
			crprv = new SQLProvider() {		
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "COUNT_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", getSearchConstraints());					
				}				
			};			
			
			DataLoader searchLoader = new DatabaseLoader(conn, crprv, rprv);
			
			// filter to display source
			rprv = new SQLProvider() {		
				// In the filter variant, getFilterConstraints supplies the fragment for both rows
				// and count.
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "DATA_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", getFilterConstraints());					
				}				
			};			
			
			// filter to display count
			crprv = new SQLProvider() {		
				public String getSQL() {
					String sel = tablePanel.getRowStateConstraint();
					final String prepared = BattmanApplication.getDatabaseValue(LocationTab.class, "COUNT_QUERY", conn, true).replaceAll("(%rowstates%)", sel);
					return prepared.replaceAll("(%constraints%)", getFilterConstraints());					
				}				
			};	
			
			DataLoader filterLoader = new DatabaseLoader(conn, crprv, rprv);

			// add mapper to all loaders
			final RowMapper rm = new RowMapper() {
		
				// Turns one DATA_QUERY row into one table row. index walks the 16 query columns in
				// select order, while offset walks the positions of COLUMN_DEFS. They differ
				// because TEMPERATURE has no query column: its slot is reserved at tempIndex and
				// filled at the end, once LOTEMPMIN, LOTEMPMAX and LOTEMPUNIT have been read.
				public Object[] mapRow(final Object[] input) {
					final LocaleInfo locale = BattmanApplication.getInstance().getLocale();
					int index = 0, offset = 0;

					final Object[] result = new Object[COLUMN_DEFS.length];
	
					// LOID
					Object obj = input[index++];
					// The LOID is formatted with the grouping pattern for the user's locale. The
					// fallback argument is evaluated before the call, so an LOID whose text is not
					// an integer throws NumberFormatException here.
					result[offset++] = NumberParser.format(obj, LocaleInfo.toLocale(locale), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(obj))));	
					
					// LOROWSTATE
					result[offset++] = input[index++];					
					
					// LONAME
					result[offset++] = input[index++];					
					
					// LOISO3166
					result[offset++] = input[index++];
					
					// LOPHONE
					result[offset++] = input[index++];
					
					// LOFAX
					result[offset++] = input[index++];
					
					// LOEMAIL
					String val = String.valueOf(input[index++]);
					// String.valueOf turns a null cell into the text "null". A blank address gives
					// a LinkCell without target; any other address becomes the target with mailto:
					// in front.
					result[offset++] = new LinkCell(val, val.trim().isEmpty()?null:("mailto:" + val), val);
								
					// LOURL
					String internet = String.valueOf(input[index++]);
					// A blank URL gives a LinkCell without target; any other text is used as the
					// target unchanged, with no scheme added.
					result[offset++] = new LinkCell(internet, internet.trim().isEmpty()?null:internet, internet);					
										
					// TEMPERATURE
					final int tempIndex = offset;
					// Placeholder for the temperature text, overwritten at tempIndex once the
					// three temperature values are known.
					result[offset++] = "";					
					
					// LOCOMMENT
					String comment = String.valueOf(input[index++]);
					// Line breaks in the comment become spaces so it stays on one table line;
					// "a\r\nb" becomes "a  b" with two spaces.
					result[offset++] = comment.replaceAll("[\n\r]", " ");	
					
					// LOCREATED
					result[offset++] = input[index++];
					
					// LOCRUSER
					result[offset++] = input[index++];					
					
					// LOCHANGED
					result[offset++] = input[index++];
					
					// LOCHUSER
					result[offset++] = input[index++];	
					
					// LOTEMPMIN
					Object tempmin = input[index++];
					String stempmin;
					// Values arriving as BigDecimal are cut to their int value, so 12.7 becomes
					// 12. A null becomes the text "null", which the checks below treat as absent.
					if (tempmin instanceof BigDecimal)
						stempmin = String.valueOf(((BigDecimal)tempmin).intValue());
					else
						stempmin = String.valueOf(tempmin);
					
					// LOTEMPMAX
					Object tempmax = input[index++];
					String stempmax;
					if (tempmax instanceof BigDecimal)
						stempmax = String.valueOf(((BigDecimal)tempmax).intValue());
					else
						stempmax = String.valueOf(tempmax);					
					
					// LOTEMPUNIT
					String tempunit = String.valueOf(input[index++]);
					// Example: min 5, max 40 and unit C give "5°...40° C"; only max 40 and unit C
					// give "...40° C". With all three absent the cell stays the empty string;
					// otherwise it holds the StringBuilder itself.
					final StringBuilder temperature = new StringBuilder(0);
					if (!stempmin.equals("null") ) {
						temperature.append(stempmin + "\u00B0" );						
					}
					if (!stempmax.equals("null") ) {
						temperature.append("..." + stempmax + "\u00B0" );						
					}
					if (!tempunit.equals("null") ) {
						temperature.append(" "   + tempunit);						
					}
					result[tempIndex] = temperature.length() == 0 ? "" : temperature;

					return result;
				}				
			};
			// One mapper instance serves all three loaders, so default, search and filter views
			// produce rows in the same column layout.
			defaultDispLoader.setRowMapper(rm);
			searchLoader.setRowMapper(rm);
			filterLoader.setRowMapper(rm);
			
			tablePanel.setLoaders(defaultDispLoader, searchLoader, filterLoader, false);	
		}
	}
	
	// setupLoaders must run before the parent refresh so the table has loaders to load from. With
	// the connection down it does nothing, and the parent refresh runs anyway.
	@Override
	public void refresh() {
		// set up loaders if not done yet
		setupLoaders();		
		
		super.refresh();		
	}

	// Listeners go on the four table buttons before the parent starts the shared actions.
	// updateActions then copies their current enabled states once, since the listeners only report
	// later changes.
	@Override
	public void startControl(SharedAction actions[]) {
		tablePanel.getTable().getButton("Delete").addPropertyChangeListener(this);
		tablePanel.getTable().getButton("Trash").addPropertyChangeListener(this);
		tablePanel.getTable().getButton("Copy").addPropertyChangeListener(this);		
		tablePanel.getTable().getButton("Print").addPropertyChangeListener(this);
		super.startControl(actions);
		
		updateActions();
	}
	
	// Removes the same four listeners after the parent has stopped control, in reverse of
	// startControl.
	@Override
	public void stopControl() {
		super.stopControl();

		tablePanel.getTable().getButton("Delete").removePropertyChangeListener(this);
		tablePanel.getTable().getButton("Trash").removePropertyChangeListener(this);
		tablePanel.getTable().getButton("Copy").removePropertyChangeListener(this);
		tablePanel.getTable().getButton("Print").removePropertyChangeListener(this);
	}
	
	// Handles the shared actions this tab added in the constructor, then passes every action on to
	// the parent, handled or not. Cut trashes the selection like the Trash command. Print uses the
	// print button's current action command as orientation.
	@Override
	public void processAction(final SharedAction action) {
		// delete
		if (action.getName().equals("Delete"))
			deleteSelection();
		// cut entry to trash
		else if (action.getName().equals("Cut"))
			changeSelectionRowState('D');
		// copy
		else if (action.getName().equals("Copy"))
			startEditor("Copy");
		// printing
		else if (action.getName().equals("Print"))
			print(((ActionButton)tablePanel.getTable().getButton("Print")).getActionCommand());
		else if (action.getName().equals("Find")) {
			// run the search or open the search dialog
			final SearchableTable stable = tablePanel.getTable();
			// With an empty or blank search text the search dialog opens; otherwise the search
			// button is clicked, so the typed text is searched directly.
			if (stable.getSearchText().isEmpty() || BalloonTips.isBlank(stable.getSearchText()))  {
				// invoke the search dialog
				new SearchDialog(stable);
			} else {
				tablePanel.getSearchButton().doClick();
			}			
			
		}
		
		// process regular actions
		super.processAction(action);
	}
	
	// Collects the LOIDs of the selected rows and opens the location editor with an operation code
	// derived from the name. Example: Copy with LOIDs 7 and 8 selected passes {"7","8"} and 3. Any
	// name other than Add, View or Copy, such as Edit, passes 2. The search text goes along when a
	// search is active.
	final void startEditor(final String operation) {
		// get row selection
		final Object[][] data = tablePanel.getRows();	
		String loids[] = new String[data.length];

		for (int r = 0; r < data.length; r++)
			loids[r] = String.valueOf(NumberParser.toInt(data[r][tablePanel.getColumnIndex("LOID")], -1));	
			
		// start location editor (1 = insert, 2 = change, 3 = copy, 4 = read-only)
		int typeOp = 2;
		// Add ignores the selection and passes the single id -1, so it works even when nothing is
		// selected.
		if (operation.equals("Add")) {
			loids = new String[] { "-1" };
			typeOp = 1;
		} else if (operation.equals("View")) {
			typeOp = 4;
		} else if (operation.equals("Copy")) {
			typeOp = 3;			
		}
		
		// check selection count
		if (loids.length == 0)
			return;		
		
		// For every other operation an empty selection already returned, so the editor only opens
		// with at least one id.
		String search = null;
		if (tablePanel.hasSearch())
			search = tablePanel.getSearchText();
		
		// The table is reloaded only when the editor returns a non-empty change list; null or
		// empty means nothing changed.
		final Vector changes = LocationUtils.editLocationDatasets(loids, typeOp, search);
		if (changes != null && !changes.isEmpty())
			refresh();
	}
	
	// --- constraints for database querying
	
	// filter
	protected ComboBoxUnit filterState = null, filterCountry = null;
	// Filter units are created in setupFilters and read by getFilterConstraints; they stay null
	// when no connection existed at setup.
	protected DateRangeUnit filterCreated = null, filterChanged = null;

   // Builds the filter fragment for %constraints%. DBUtils.addFilterConstraint appends the
   // condition of each unit, joined by the lowercase logic operator chosen in the options panel:
   // state on LOSTATE, country on LOISO3166, and the two date ranges on LOCREATED and LOCHANGED.
   // An exception, including one from units that were never created, or an empty result gives "and
   // 0=1", so the view shows no rows. Otherwise the conditions are wrapped as "and (...)".
   private String getFilterConstraints() {
   	// create constraint
   	StringBuilder constraint = new StringBuilder(0);   	
   	try {   		
   		// logical operator from the filter settings
   		final String logicalOperator = ((CollapsibleOptionsView)filterview).getOptionsPanel().getLogicOperator().toLowerCase();

         // state
   		DBUtils.addFilterConstraint(filterState, constraint, logicalOperator, true, new String[] { "LOSTATE" });
   	
   		// country
   		DBUtils.addFilterConstraint(filterCountry, constraint, logicalOperator, true, new String[] { "LOISO3166" });   		
   		
   		// created (all, from, until, between)
   		DBUtils.addFilterConstraint(filterCreated, constraint, logicalOperator, new String[] { "LOCREATED" });   		
   	
   		// changed (all, from, until, between)
   		DBUtils.addFilterConstraint(filterChanged, constraint, logicalOperator, new String[] { "LOCHANGED" });   		
   	} catch (Exception e) {
   		BattmanApplication.logException(e);
   		
   		// treat as no match
   		constraint = null;
   	}
   	
   	// return query fragment
   	if (constraint == null || constraint.length () < 1)
   		return "and 0=1"; // no rows...
   	else
   		return "and (" + constraint + ")";   	
	}	
	
	// search
	protected JCheckBox searchID = null, searchName = null,
		searchStreet = null, searchPostalCode = null, searchTown = null, searchState = null, searchCountry = null,
		searchPhone = null, searchFax = null, searchEMail = null, searchInternet = null,
		searchComment = null,
		searchCreatedBy = null, searchModifiedBy = null;

	// Builds the search fragment for %constraints% from the table's search text, joining every
	// condition with or. The check box fields declared above decide which columns take part. No
	// selected column, or an exception, gives "and 0=1" and thus no rows; otherwise the result is
	// "and (...)".
	private String getSearchConstraints() {
		// create constraint
		StringBuilder constraint = new StringBuilder(0);
		// Single quotes are removed before the text is used, so "it's" is searched as "its".
		String text = tablePanel.getTable().getSearchText();
		
		// remove single quotes
		text = text.replaceAll("([\'])", "");
		
		try {
			// always OR in our case...
			String logicalOperator = "or";
			
			// search
			int value = -1;
			// LOID takes part only when the text parses as an int other than -1 and the Id box is
			// checked. "42" adds an LOID condition plus every checked text column, "Main" adds
			// text columns only, and "-1" counts as not parseable.
			try {
				value = Integer.parseInt(text);
			} catch (Exception e) {				
			}
			boolean canParse = value != -1;			
			if (searchID.isSelected() && canParse)
				DBUtils.addSearchConstraint(constraint, logicalOperator, value, new String[] { "LOID" });
			
			if (searchName.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LONAME" });
			
			if (searchStreet.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOSTREET" });
			
			if (searchPostalCode.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOPOSTALCODE" });
			
			if (searchTown.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOTOWN" });
			
			if (searchState.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOSTATE" });
			
			if (searchCountry.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOCOUNTRY" });
			
			if (searchPhone.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOPHONE" });

			if (searchFax.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOFAX" });

			if (searchEMail.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOEMAIL" });
			
			if (searchInternet.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOURL" });
			
			if (searchComment.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOCOMMENT" });
			
			if (searchCreatedBy.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOCRUSER" });
			
			if (searchModifiedBy.isSelected())
				DBUtils.addSearchConstraint(constraint, logicalOperator, text, new String[] { "LOCHUSER" });
		} catch (Exception e) {
			BattmanApplication.logException(e);			
			
			// treat as no match
			constraint = null;
		}
		
		// return query fragment
		if (constraint == null || constraint.length () < 1)
			return "and 0=1"; // no rows...
		else
			return "and (" + constraint + ")";   	
	}

	// --- actionlistener interface
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		// launch on swing thread
		SwingUtilities.invokeLater(new Runnable() {
			// invokeLater defers the work to the Swing event thread after the current event has
			// finished. Commands are the action names set in the constructor plus the two print
			// orientations. Any other event whose source is the table reloads the list; unknown
			// commands from other sources do nothing.
			public void run() {
				final String cmd = e.getActionCommand();
				final Object src = e.getSource();			
				
				// check table internal commands
				if (cmd.equals("Add") || cmd.equals("Edit") || cmd.equals("View") || cmd.equals("Copy"))
					startEditor(cmd);
				else if (cmd.equals("Active"))
					changeSelectionRowState('A');
				else if (cmd.equals("Inactive"))
					changeSelectionRowState('I');
				else if (cmd.equals("Trash"))
					changeSelectionRowState('D');
				else if (cmd.equals("Delete"))
					deleteSelection();
				else if (cmd.equals("Refresh"))
					refresh();	
				else if (cmd.equals("printPortrait") || cmd.equals("printLandscape"))
					print(cmd);	
				else if (src == tablePanel.getTable()) {
					// reload
					refresh(); 
				}	
			}
		});	
	}	
	
   private void print(final String cmd) {
   	final BattmanApplication app = BattmanApplication.getInstance();
   	final ApplicationSettings settings = app.getSettings();
   	final PrintingManager pmanager = app.getPrintingManager();   
   	
   	// get deployment
   	final DeployInfo dinfo = app.getDeployInfo();   	
   	
   	// get parameters
   	final BattManDatabaseManager unit = BattmanApplication.getInstance().getDatabaseManager();
   	final DatabaseConnection dcon = connector.getDatabaseManager().getDatabaseConnection(connector);   	
   	
   	// get orientation from command (1 = portrait, 2 = landscape)
   	int orientation = cmd.equals("printPortrait") ? 1 : 2;   

   	// get options
   	final boolean showPreview = PrintingUnit.getShowPreview("OptionsPrinting", settings.getConfiguration(), true);
   	final boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting", settings.getConfiguration(), true);
   	final float scale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", settings.getConfiguration(), 100));
   	final String org = dinfo.getCompany();
   	final int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", settings.getConfiguration(), 6);
   	
   	// construct infos
   	final String title = BattmanApplication.getTextReplaced(LocationTab.class, "PRINT_TITLE", new String[] { "(%database%)" }, new String[] { dcon.getName("?") });   	
   	final String totalCount = String.valueOf(tablePanel.getTable().getTotalCount());
   	// When the total is "0" the from index is printed as 0 instead of the table's from index.
   	// Example: from 26, to 50 and total 80 give "Items 26...50 of 80".
   	final String fromCount = String.valueOf(totalCount.equals("0") ? 0 : tablePanel.getTable().getFromIndex());
   	final String toCount = String.valueOf(tablePanel.getTable().getToIndex());
   	String head = BattmanApplication.getTextReplaced(LocationTab.class, "PRINT_ITEMS", new String[] { "(%from%)", "(%to%)", "(%total%)" }, new String[] { fromCount, toCount, totalCount });
   	// A search takes precedence over a filter in the header: with both active, only the search
   	// text is named, as in (searching for "x").
   	if (tablePanel.hasSearch()) {
   		head += " (" + BattmanApplication.getText(LocationTab.class, "PRINT_SEARCH");
   		head += " \"" + tablePanel.getSearchText() + "\")";
   	} else if (tablePanel.hasFilter()) {
   		head += " (" + BattmanApplication.getText(LocationTab.class, "PRINT_FILTER");
   		head += " \"" + tablePanel.getFilterText() + "\")";		   		
   	}
   	final String login = unit.getSessionUserLogin(connector);
   	String info = dinfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
   	
   	final BufferedImage orgLogo = BalloonTips.toImage(ResourceCache.getResource(MainWindow.batteryIconUrl.toString()));
   	
   	final String version = dinfo.getVersion();
   	
   	// page header/footer
   	boolean showPageHeaderFooter = true;
   	
   	// generate print job
   	final PrintJob printJob = ReportBuilder.build(tablePanel, (byte)orientation, scale, org, paperSize, title, head, login, orgLogo, info, version, showPageHeaderFooter, false, null, null, null, 3, null, null, true);							

		// get printer
   	String name = PrintingUnit.getDefaultPrinter("OptionsPrinting", settings.getConfiguration(), "");
   	// The configured default printer is used only when its name is non-blank and the printer is
   	// available; otherwise null is passed as printer.
   	final boolean isValidName = name != null && !name.trim().isEmpty() && PrintingManager.isPrinterAvailable(name, true);
   	
		// print auto
		pmanager.processAuto(false, (isValidName ? PrintingManager.findPrinter(name) : null), app.getMainWindow(), app.getMainWindow().getDockingManager(), printJob, showPreview, openPDF);   	
   }

	// The listener fires for any property of the four watched buttons. Only "enabled" changes, and
	// only while shared actions exist, lead to updateActions.
	@Override
	public void propertyChange(final PropertyChangeEvent pce) {
		// update enabled state manually of:
		// basic action buttons
		if (super.getSharedActions() != null && pce.getPropertyName().equals("enabled"))
			updateActions();	
	}
	
	// Copies the enabled state of table buttons to the shared menu buttons with matching action
	// names: Delete to Delete, Trash to Cut, Copy to Copy and Print to Print. A null from
	// getButtons means no shared entry exists and is skipped.
	protected void updateActions() {
		// update enabled state manually of:
		// delete button
		final Component srcBut1 = tablePanel.getTable().getButton("Delete");
		AbstractButton dstAction[] = ActionEntry.getButtons(super.getSharedActions(), "Delete");
		if (dstAction != null)
			for (AbstractButton dst : dstAction)				
				dst.setEnabled(srcBut1.isEnabled());
		
		// trash button
		Component srcBut2 = tablePanel.getTable().getButton("Trash");
		dstAction = ActionEntry.getButtons(super.getSharedActions(), "Cut");
		if (dstAction != null)
			for (AbstractButton dst : dstAction) 								
				dst.setEnabled(srcBut2.isEnabled());
		
		// copy button
		srcBut2 = tablePanel.getTable().getButton("Copy");
		dstAction = ActionEntry.getButtons(super.getSharedActions(), "Copy");
		if (dstAction != null)
			for (AbstractButton dst : dstAction)
				dst.setEnabled(srcBut2.isEnabled());
		
		// print button
		srcBut2 = tablePanel.getTable().getButton("Print");
		dstAction = ActionEntry.getButtons(super.getSharedActions(), "Print");
		if (dstAction != null)
			for (AbstractButton dst : dstAction)
				dst.setEnabled(srcBut2.isEnabled());
		
		// find button
		dstAction = ActionEntry.getButtons(super.getSharedActions(), "Find");
		// Find has no table button to mirror and is always enabled.
		if (dstAction != null)
			for (AbstractButton dst : dstAction)
				dst.setEnabled(true);		
	}	
}
