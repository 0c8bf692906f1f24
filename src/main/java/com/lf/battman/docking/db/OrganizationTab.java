package com.lf.battman.docking.db;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CoreSettings;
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
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.FindDialog;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.button.DropDownButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.link.LinkRenderer;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Language;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.PrintItem;
import com.lf.commons.report.PrintItemFactory;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.DataLoader;
import com.lf.commons.table.EnableCondition;
import com.lf.commons.table.RowMapper;
import com.lf.commons.table.TableAction;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.loader.SQLDataLoader;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.table.renderer.TextRenderer;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DelimitedList;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.ParameterMap;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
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

/**
 * Session tab listing the organizations (manufacturers).
 */
@SQL({
	// The statements are fetched later by id through getDatabaseValue; this class fills
	// %rowstates%, %constraints% and %ogids% with replaceAll, while %ORGANIZATION% is never
	// replaced in this class. The DATA_QUERY select list must keep the column order the row mapper
	// in setupLoaders reads, and SELECT_FOR_DELETE is declared CONCUR_UPDATABLE so deleteSelection
	// can call deleteRow on its result.
	@SQL.Statement(
			id="COUNT_QUERY",
			rpatterns="%ORGANIZATION%,%rowstates%,%constraints%",
			rvalues="BATTMANDATA.ORGANIZATION,\"('A', 'I', 'D')\",and OGID=42",
			replace=true,
			value="select count(*) from %ORGANIZATION% where OGROWSTATE in %rowstates% %constraints%"),
	@SQL.Statement(
			id="DATA_QUERY",
			rpatterns="%ORGANIZATION%,%rowstates%,%constraints%",
			rvalues="BATTMANDATA.ORGANIZATION,\"('A')\",and OGPHONE like '+49%'",
			replace=true,
			value="select OGID,OGROWSTATE,OGNAME,OGISO3166,OGPHONE,OGFAX,OGEMAIL,OGURL,OGCOMMENT,OGCREATED,OGCRUSER,OGCHANGED,OGCHUSER from %ORGANIZATION% where OGROWSTATE in %rowstates% %constraints% order by OGNAME asc"),
	@SQL.Statement(
			id="SELECT_FOR_DELETE",
			concurrency="CONCUR_UPDATABLE",
			rpatterns="%ORGANIZATION%,%ogids%",
			rvalues="BATTMANDATA.ORGANIZATION,1",
			replace=true,
			value="select %ORGANIZATION%.* from %ORGANIZATION% where OGID in (%ogids%)")})
public class OrganizationTab extends BattManTablePanelSessionTab
	implements PropertyChangeListener {

	// Columns in the same order as the DATA_QUERY select list and the row mapper output, so index
	// 0 is OGID, which startEditor reads by position. The four audit columns at the end have empty
	// titles and false as third argument, unlike the nine titled ones, and the delete enabler
	// passes this array to toRowMap to find OGROWSTATE by name.
	protected static final ColumnDefinition[]
			COLUMN_DEFS={
		new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGID"),
	    			"OGID",true),
		new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGROWSTATE"),
				"OGROWSTATE",true),
		new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGNAME"),
		    		"OGNAME",true),
		new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGISO3166"),
	    			"OGISO3166",true),
	    	new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGPHONE"),
	    			"OGPHONE",true),
	    	new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGFAX"),
	    			"OGFAX",true),
	    	new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGEMAIL"),
	    			"OGEMAIL",true),
	    	new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGURL"),
	    			"OGURL",true),
	    	new ColumnDefinition(BattmanApplication.getText(
					OrganizationTab.class,
					"COLUMN_OGCOMMENT"),
	    			"OGCOMMENT",true),
	    	new ColumnDefinition("",
					"OGCREATED",false),
	    	new ColumnDefinition("",
					"OGCRUSER",false),
	    	new ColumnDefinition("",
					"OGCHANGED",false),
	    	new ColumnDefinition("",
					"OGCHUSER",false)};
	// Session connector set by the public constructor; most methods check isConnected on it first
	// and take pooled connections from it.
	protected DatabaseConnector connector=null;

	// Filter units created in setupFilters and read by getFilterConstraints; they remain null when
	// the tab was built while not connected.
	protected ComboBoxUnit filterState=null;
	protected ComboBoxUnit filterCountry=null;
	protected DateRangeUnit filterCreated=null;
	protected DateRangeUnit filterChanged=null;

	// Check boxes created by setupSearch, one per searchable column; getSearchConstraints adds a
	// clause only for those that are selected.
	protected JCheckBox searchID=null;
	protected JCheckBox searchName=null;
	protected JCheckBox searchStreet=null;
	protected JCheckBox searchPostalCode=null;
	protected JCheckBox searchTown=null;
	protected JCheckBox searchState=null;
	protected JCheckBox searchCountry=null;
	protected JCheckBox searchPhone=null;
	protected JCheckBox searchFax=null;
	protected JCheckBox searchEMail=null;
	protected JCheckBox searchInternet=null;
	protected JCheckBox searchComment=null;
	protected JCheckBox searchCreatedBy=null;
	protected JCheckBox searchModifiedBy=null;

	// Default texts for every key this class looks up through BattmanApplication.getText; %count%,
	// %database%, %from%, %to% and %total% are markers replaced through getTextReplaced.
	@Translations({
		@I18nEntryAnnotation(key="COLUMN_OGID",value="Id"),
		@I18nEntryAnnotation(
				key="COLUMN_OGROWSTATE",
				value="St"),
		@I18nEntryAnnotation(
				key="COLUMN_OGNAME",
				value="Name"),
		@I18nEntryAnnotation(
				key="COLUMN_OGISO3166",
				value="Ctry"),
		@I18nEntryAnnotation(
				key="COLUMN_OGPHONE",
				value="Phone"),
		@I18nEntryAnnotation(
				key="COLUMN_OGFAX",
				value="Fax"),
		@I18nEntryAnnotation(
				key="COLUMN_OGEMAIL",
				value="eMail"),
		@I18nEntryAnnotation(
				key="COLUMN_OGURL",
				value="Internet"),
		@I18nEntryAnnotation(
				key="COLUMN_OGCOMMENT",
				value="Comment"),
		@I18nEntryAnnotation(
				key="TAB_TITLE",
				value="Manufacturers"),
		@I18nEntryAnnotation(
				key="TAB_TOOLTIP",
				value="Here you can edit the manufacturers "+
						"of batteries, devices, ..."),
		@I18nEntryAnnotation(
				key="TABLE_TITLE",
				value="Manufacturers"),
		@I18nEntryAnnotation(
				key="SEARCH_HINT",
				value="Enter name/address"),
		@I18nEntryAnnotation(
				key="TOOLTIP_ADD",
				value="Create a new manufacturer"),
		@I18nEntryAnnotation(
				key="TOOLTIP_EDIT",
				value="Edit the selected manufacturers"),
		@I18nEntryAnnotation(
				key="TOOLTIP_VIEW",
				value="View the selected manufacturers (read-only)"),
		@I18nEntryAnnotation(
				key="TOOLTIP_COPY",
				value="Copy the selected manufacturers"),
		@I18nEntryAnnotation(
				key="TOOLTIP_ACTIVE",
				value="Reactivate the selected manufacturers"),
		@I18nEntryAnnotation(
				key="TOOLTIP_INACTIVE",
				value="Deactivate the selected manufacturers"),
		@I18nEntryAnnotation(
				key="TOOLTIP_TRASH",
				value="Delete the selected manufacturers "+
						"(moved to trash)"),
		@I18nEntryAnnotation(
				key="TOOLTIP_DELETE",
				value="Delete the selected manufacturers from trash "+
						"(final delete)"),
		@I18nEntryAnnotation(
				key="TOOLTIP_REFRESH",
				value="Refresh the manufacturer list"),
		@I18nEntryAnnotation(
				key="TOOLTIP_PRINT",
				value="Print the manufacturer list, "+
						"press arrow to choose orientation"),
		@I18nEntryAnnotation(
				key="POPUP_ADD",
				value="New Manufacturer..."),
		@I18nEntryAnnotation(
				key="POPUP_EDIT",
				value="Edit..."),
		@I18nEntryAnnotation(
				key="POPUP_VIEW",
				value="View..."),
		@I18nEntryAnnotation(
				key="POPUP_COPY",
				value="Copy..."),
		@I18nEntryAnnotation(
				key="POPUP_ACTIVE",
				value="Reactivate"),
		@I18nEntryAnnotation(
				key="POPUP_INACTIVE",
				value="Deactivate"),
		@I18nEntryAnnotation(
				key="POPUP_TRASH",
				value="Move to Trash"),
		@I18nEntryAnnotation(
				key="POPUP_DELETE",
				value="Delete..."),
		@I18nEntryAnnotation(
				key="POPUP_REFRESH",
				value="Refresh List"),
		@I18nEntryAnnotation(
				key="POPUP_PRINT",
				value="Print..."),
		@I18nEntryAnnotation(
				key="ERROR_CHANGE",
				value="Error: The selected manufacturer(s) "+
						"could not be changed"),
		@I18nEntryAnnotation(
				key="SUCCESS_CHANGE",
				value="Successfully changed %count% manufacturer(s)"),
		@I18nEntryAnnotation(
				key="ERROR_DELETED",
				value="Error: The selected datasets could not be deleted"),
		@I18nEntryAnnotation(
				key="SUCCESS_DELETED",
				value="Successfully deleted %count% manufacturer(s)"),
		@I18nEntryAnnotation(
				key="ASK_DELETE",
				value="<html>"+
						"Shall the manufacturer dataset(s) be deleted?<br>"+
						"You will not be able to restore it, "+
						"the data will be lost!<br>"+
						"&nbsp;<br>"+
						"Dataset references will be also unlinked:<br>"+
						"&nbsp;<br>"+
						"Battery Types<br>"+
						"My Battery<br>"+
						"Device"+
					"</html>"),
		@I18nEntryAnnotation(
				key="BUTTON_DELETE",
				value="Delete"),
		@I18nEntryAnnotation(
				key="BUTTON_DELETE_KEEP",
				value="Keep"),
		@I18nEntryAnnotation(
				key="FILTER_VIEW",
				value="Manufacturer Filters"),
		@I18nEntryAnnotation(
				key="FILTER_STATE",
				value="By State"),
		@I18nEntryAnnotation(
				key="FILTER_COUNTRY",
				value="By Country"),
		@I18nEntryAnnotation(
				key="FILTER_CREATED",
				value="By Creation Date"),
		@I18nEntryAnnotation(
				key="FILTER_CHANGED",
				value="By Change Date"),
		@I18nEntryAnnotation(
				key="SEARCH_VIEW",
				value="Manufacturer Search"),
		@I18nEntryAnnotation(
				key="SEARCH_ID",
				value="Id"),
		@I18nEntryAnnotation(
				key="SEARCH_NAME",
				value="Name"),
		@I18nEntryAnnotation(
				key="SEARCH_STREET",
				value="Street"),
		@I18nEntryAnnotation(
				key="SEARCH_POSTALCODE",
				value="Postal code"),
		@I18nEntryAnnotation(
				key="SEARCH_TOWN",
				value="Town"),
		@I18nEntryAnnotation(
				key="SEARCH_STATE",
				value="State"),
		@I18nEntryAnnotation(
				key="SEARCH_COUNTRY",
				value="Country"),
		@I18nEntryAnnotation(
				key="SEARCH_PHONE",
				value="Phone"),
		@I18nEntryAnnotation(
				key="SEARCH_FAX",
				value="Fax"),
		@I18nEntryAnnotation(
				key="SEARCH_EMAIL",
				value="E-Mail"),
		@I18nEntryAnnotation(
				key="SEARCH_URL",
				value="Internet"),
		@I18nEntryAnnotation(
				key="SEARCH_COMMENT",
				value="Comment"),
		@I18nEntryAnnotation(
				key="SEARCH_CRUSER",
				value="Created by"),
		@I18nEntryAnnotation(
				key="SEARCH_CHUSER",
				value="Modified by"),
		@I18nEntryAnnotation(
				key="PRINT_TITLE",
				value="Manufacturers [%database%]"),
		@I18nEntryAnnotation(
				key="PRINT_SEARCH",
				value="searching for"),
		@I18nEntryAnnotation(
				key="PRINT_FILTER",
				value="filtering"),
		@I18nEntryAnnotation(
				key="PRINT_ITEMS",
				value="Items %from%...%to% of %total%")
	})
	public OrganizationTab()
		throws InstantiationException {
		super();
		// This constructor exists for bean design tools: outside design time it always throws, so
		// real tabs must be built with a connector.
		if (!Beans.isDesignTime())
			throw new InstantiationException(
					"Do not use this constructor!");
	}//ctor

	// Does all setup of actions, renderers, filters and search but loads no rows itself;
	// configureUnit and refresh load the list.
	public OrganizationTab(
			final DatabaseConnector connector) {
		// The main window is dereferenced here for its table menu, so it must exist before a tab
		// is constructed.
		super(
			BattmanApplication.getText(
					OrganizationTab.class,
					"TAB_TITLE"),
				BattmanApplication.getText(
					OrganizationTab.class,
					"TAB_TOOLTIP"),
			false,
			(ImageIcon)ResourceCache.getInstance().
				request(
					CoreConstants.ICON_OFFICE_BUILDING.toString()),
			BattmanApplication.
				getInstance().
				getMainWindow().
				getTableMenu(),
			BattmanApplication.getCoreValue(
					"COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
		// Page size comes from the DatabaseSessionUnitListEntries setting, 25 when unset; print
		// later reads the pager's first, last and total counts.
		super.tablePanel.getPager().
			setPageSize(
					(Integer)CoreSettings.
					getSetting("DatabaseSessionUnitListEntries",Integer.valueOf(25)));
		//remember also the connection
		this.connector=connector;
		//set the table title
		super.tablePanel.setTitle(
				BattmanApplication.getText(
						OrganizationTab.class,
						"TABLE_TITLE"));
		//get a suitable icon
		final ImageIcon imageIcon=
				(ImageIcon)ResourceCache.getInstance().
				request(CoreConstants.ICON_OFFICE_BUILDING.toString());
		//set the table icon
		super.tablePanel.setTableIcon(
				BalloonTips.scaleIcon(imageIcon,24));
		//add support for edit menu
		super.supportedActions=
			(String[])ArrayUtils.add(
					super.supportedActions,
					"Delete");
		// Each ArrayUtils.add result is written back, so Delete, Cut, Copy, Print and Find are
		// appended in turn; processAction and updateActions handle exactly these shared commands.
		super.supportedActions=
			(String[])ArrayUtils.add(
					super.supportedActions,
					"Cut");
		super.supportedActions=
			(String[])ArrayUtils.add(
					super.supportedActions,
					"Copy");
		super.supportedActions=
			(String[])ArrayUtils.add(
					super.supportedActions,
					"Print");
		super.supportedActions=
			(String[])ArrayUtils.add(
					super.supportedActions,
					"Find");
		//map actions in table
		super.tablePanel.getTable().getActionMap().put("cut",
				new AbstractAction("cut") {
			@Override
			public void actionPerformed(
					final ActionEvent ae) {
				// The table's cut binding moves the selection to trash with row state D, the same
				// as the Trash command.
				changeSelectionRowState('D');
			}//actionPerformed
		});
		super.tablePanel.getTable().getActionMap().put("copy",
				new AbstractAction("copy") {
			@Override
			public void actionPerformed(
					final ActionEvent ae) {
				// The table's copy binding opens the editor in copy mode instead of copying cells
				// to the clipboard.
				startEditor("Copy");
			}//actionPerformed
		});
		//final delete is only enabled if all selected rows are in the trash
		final EnableCondition deleteEnabled=
			(reference)-> {
			final TablePanel tablePanelArg=
				(TablePanel)reference;
			final Object[][] dataRows=
				tablePanelArg.getSelectedRows();
			// Final delete is enabled only with at least one selected row whose states are all D:
			// states D,D give true, D,A hit the A and give false, and an empty selection skips the
			// loop and returns the false held in allEntriesDelete.
			final boolean allEntriesDelete=
				dataRows.length>=1;
			for (final Object[] dataRow:dataRows) {
				// toRowMap pairs the cells with COLUMN_DEFS so the state is found by the name
				// OGROWSTATE rather than by a fixed index.
				if (!TableUtils.toRowMap(
						dataRow,
						COLUMN_DEFS).get("OGROWSTATE").equals("D")) {
					return(false);
				}//if
			}//for
			return(allEntriesDelete);
		};
		//setup popup context menu actions
		super.tablePanel.getActionBar().setActions(
				new TableAction[]{
			new TableAction(
						"Add",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_ADD"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_ADD")),
			new TableAction("Separator"),
		    new TableAction(
		    		"Edit",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_EDIT"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_EDIT")).setSelectionRule("+"),
			new TableAction(
						"View",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_VIEW"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_VIEW")).setSelectionRule("+"),
		    new TableAction(
		    		"Copy",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_COPY"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_COPY")).setSelectionRule("+"),
		    new TableAction("Separator"),
			new TableAction(
						"Active",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_ACTIVE"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_ACTIVE")),
		    new TableAction(
		    		"Inactive",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_INACTIVE"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_INACTIVE")),
			new TableAction(
						"Trash",
					BattmanApplication.getText(
							getClass(), 
							"TOOLTIP_TRASH"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_TRASH")).setSelectionRule("+"),
		    new TableAction(
		    		"Delete",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_DELETE"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_DELETE")).setEnabler(deleteEnabled),
		    new TableAction("Separator"),
			new TableAction(
						"Refresh",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_REFRESH"),
						BattmanApplication.getText(
							getClass(),
							"POPUP_REFRESH")),
			new TableAction(
						"Print",
					BattmanApplication.getText(
							getClass(),
							"TOOLTIP_PRINT"),
						null,
						BattmanApplication.getText(
							getClass(),
							"POPUP_PRINT"),
						TableUtils.createPrintChoices(super.tablePanel),
						"printLandscape",
						"always")});
		//set the column definitions
		super.tablePanel.setColumnDefinitions(COLUMN_DEFS);
		//setup column specific renderers
		RowStateRenderer rowStateRenderer=
			new RowStateRenderer();
		super.tablePanel.setColumnRenderer("OGROWSTATE",rowStateRenderer);
		LinkRenderer linkRenderer=
			new LinkRenderer();
		// Both link columns share one LinkRenderer; their cells are LinkValue objects created by
		// the row mapper in setupLoaders.
		super.tablePanel.setColumnRenderer("OGEMAIL",linkRenderer);
		super.tablePanel.setColumnRenderer("OGURL",linkRenderer);
		TextRenderer idDefaultRenderer=
			new TextRenderer();
		// Ids are right-aligned because the row mapper turns them into grouped number text.
		idDefaultRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setColumnRenderer(
			"OGID",
			idDefaultRenderer);
		//default command is edit
		JButton defaultCommand=
			(JButton)super.tablePanel.getActionBar().getButton(
				"Edit");
		// Sessions with access level USER_RO get View as the default button instead of Edit, so
		// the default action opens the read-only dialog.
		if ("USER_RO".equals(
				((BattManDatabaseManager)
					connector.getDatabaseManager()).
					getSessionAccessLevel(
						connector))) {
			defaultCommand=
				(JButton)super.tablePanel.getActionBar().getButton(
					"View");
		}//if
		super.tablePanel.setDefaultButton(defaultCommand);
		//finally install filters
		setupFilters();
		// setupFilters returns early when not connected and leaves the filter units null, while
		// setupSearch always builds the search view.
		setupSearch();
	}//ctor

	@Override
	protected void setupFilters() {
		// Without a connection no filter view is built, so getFilterConstraints later works on
		// null units.
		if (!this.connector.isConnected())
			return;
		// The panel's chosen logic operator is lower-cased by getFilterConstraints to join the
		// filter clauses; XOR is removed from its choices below.
		super.filterview=
				new CollapsibleOptionsView(
						BattmanApplication.getText(
								getClass(),
								"FILTER_VIEW"));
		//no XOR combination
		super.filterview.getOptionsPanel().removeLogicOperator("XOR");
		//attach listener
		super.filterview.getOptionsPanel().getApplyButton().
			addActionListener(this);
		//row state
		this.filterState=
			new ComboBoxUnit(
					BattmanApplication.getText(
							getClass(),
							"FILTER_STATE"));
		// Rebuilds the state combo box while keeping the user's choice. It saves the selected
		// item, clears the list, adds ITEM_NONE, refills from QUERY_ORG_STATE_ALL using the
		// row-state mask for 3, marks ITEM_NONE as the reset state and then reselects the saved
		// item by key. Any exception is logged and leaves whatever items were added so far.
		final Runnable refresher=
			()-> {
			try {
				// Read before removeAllItems, which would otherwise drop the current selection.
				final BatteryItem selectedState=
					(BatteryItem)
					filterState.getComboBoxPanel().getComboBox().
						getSelectedItem();
				filterState.getComboBoxPanel().
					getComboBox().removeAllItems();
				filterState.getComboBoxPanel().
					addItem(ComboBoxPanel.ITEM_NONE);
				//get element list
				if (connector.isConnected()) {
					final String queryString=
						BattmanApplication.
							getDatabaseValue(
							OrganizationUtils.class,
							"QUERY_ORG_STATE_ALL",
							connector,
							true).
							replaceAll(
								"(%rowstates%)",
								DBUtils.getRowStateMaskConstraint(3));
					final Connection conn=
						connector.getConnectionFromPool();
					ComboBoxUtils.fillFromQuery(
							filterState.getComboBoxPanel().getComboBox(),
							connector,
							conn,
							queryString,
							null,
							false,
							false,
							true);
					filterState.getComboBoxPanel().
						setSelectedItem(ComboBoxPanel.ITEM_NONE);
					filterState.getComboBoxPanel().setResetState();
					//restore selected item
					if (selectedState!=null) {
						// Matching uses the saved item's key, since the list now holds only the
						// items added by the refill.
						final Object object=
							ComboBoxUtils.findItem(
									(JComboBox)
									filterState.getComboBoxPanel().getComboBox(),
									selectedState.getKey());
						filterState.getComboBoxPanel().
							setSelectedItem(object);
					}//if
				}//if
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
			}//try-catch
		};
		//install combo box and refresher
		refresher.run();
		// The refresher already ran once above so the box is filled before the unit is added;
		// storing it lets the unit run it again later.
		this.filterState.setRefresher(refresher);
		//install filter
		super.filterview.addUnit(
				"filterState",
				this.filterState);
		//country
		this.filterCountry=
			new ComboBoxUnit(
					BattmanApplication.getText(
							getClass(),
							"FILTER_COUNTRY"));
		// The country filter is filled once from the country list with ITEM_NONE first and
		// selected as reset state; unlike the state filter it gets no refresher.
		this.filterCountry.
			getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		ComboBoxUtils.fillCountries(
				this.filterCountry.getComboBoxPanel().getComboBox(),
				null,
				false);
		this.filterCountry.getComboBoxPanel().
			setSelectedItem(ComboBoxPanel.ITEM_NONE);
		this.filterCountry.getComboBoxPanel().setResetState();
		super.filterview.addUnit(
				"filterCountry",
				this.filterCountry);
		//created
		final String dateFormat=
			CoreSettings.
				getClassValue(DateUnit.class,"DAY_FORMAT");
		final String quickFormat=
			CoreSettings.
				getClassValue(DateUnit.class,"DAY_QUICK_FORMAT");
		final String regEx=
			CoreSettings.
				getClassValue(DateUnit.class,"DAY_REGEX");
		// Both date ranges share the DateUnit day format, quick format and regular expression read
		// above from CoreSettings.
		this.filterCreated=
			new DateRangeUnit(
					BattmanApplication.getText(
							getClass(),
							"FILTER_CREATED"),
					dateFormat,
					regEx);
		this.filterCreated.getDateRangePanel().
			setQuickFormat(quickFormat);
		super.filterview.addUnit(
				"filterCreated",
				this.filterCreated);
		//changed
		this.filterChanged=
			new DateRangeUnit(
					BattmanApplication.getText(
							getClass(),
							"FILTER_CHANGED"),
					dateFormat,
					regEx);
		this.filterChanged.getDateRangePanel().
			setQuickFormat(quickFormat);
		super.filterview.addUnit(
				"filterChanged",
				this.filterChanged);
		//fill the table panel
		super.tablePanel.setFilterView(super.filterview);
		//register the options panel
		BattmanApplication.registerUnit(
				"SessionTabOrganization."+
				this.connector.
					getDatabaseManager().
					getDatabaseConnection(
						this.connector).
					getID("?")+".filter",
				super.filterview.getOptionsPanel());
	}//setupFilters

	// Builds the search options view whatever the connection state; its search button is wired to
	// actionPerformed here, and configureUnit also wires the table's own search button there.
	protected void setupSearch() {
		super.searchview=
			new DBTableSearchOptionsView(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_VIEW"));
		super.searchview.getSearchButton().addActionListener(this);
		//create check boxes
		final DBTableSearchOptionsPanel tableSearchPanel=
			super.searchview.getDBTableSearchOptionsPanel();
		// Each addField call pairs a label with a column name and returns the check box
		// getSearchConstraints tests; all fourteen fields pass true as second argument.
		this.searchID=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_ID"),
					true,
					"OGID");
		this.searchName=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_NAME"),
					true,
					"OGNAME");
		// Street, postal code, town, state and country can be searched although DATA_QUERY does
		// not select them, so a match can come from a value the table does not show.
		this.searchStreet=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_STREET"),
					true,
					"OGSTREET");
		this.searchPostalCode=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_POSTALCODE"),
					true,
					"OGPOSTALCODE");
		this.searchTown=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_TOWN"),
					true,
					"OGTOWN");
		this.searchState=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_STATE"),
					true,
					"OGSTATE");
		this.searchCountry=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_COUNTRY"),
					true,
					"OGCOUNTRY");
		this.searchPhone=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_PHONE"),
					true,
					"OGPHONE");
		this.searchFax=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_FAX"),
					true,
					"OGFAX");
		this.searchEMail=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_EMAIL"),
					true,
					"OGEMAIL");
		this.searchInternet=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_URL"),
					true,
					"OGURL");
		this.searchComment=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_COMMENT"),
					true,
					"OGCOMMENT");
		this.searchCreatedBy=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_CRUSER"),
					true,
					"OGCRUSER");
		this.searchModifiedBy=
			tableSearchPanel.addField(
					BattmanApplication.getText(
							getClass(),
							"SEARCH_CHUSER"),
					true,
					"OGCHUSER");
		// Runs once all fourteen boxes exist; afterwards the panel is set on the table and
		// registered as SessionTabOrganization.<connection id>.search, just as the filter panel is
		// registered with the suffix .filter.
		BalloonTips.adjustCheckBoxes(
				tableSearchPanel.getItemCheckBoxes());
		//fill the table panel
		super.tablePanel.setSearchView(super.searchview);
		//register the options panel
		BattmanApplication.registerUnit(
				"SessionTabOrganization."+
				this.connector.
					getDatabaseManager().
					getDatabaseConnection(
						this.connector).
					getID("?")+".search",
				tableSearchPanel);
	}//setupSearchView

	protected void changeSelectionRowState(
			final char rowState) {
		if (!this.connector.isConnected())
			return;
		//sql stuff
		Connection connectionRef=
			null;
		try {
			connectionRef=
				this.connector.getConnectionFromPool();
		} catch (Exception exc) {
		}//try-catch
		boolean transactionStarted=
			false;
		boolean success=
			false;
		int count=
			0;
		//try to start transaction
		try {
			// If starting the transaction throws, the exception is logged, the connection is
			// returned to the pool and nothing is changed.
			transactionStarted=
				DBUtils.startTransaction(connectionRef);
		} catch (Exception exc) {
			BattmanApplication.logException(exc);
			DBUtils.releaseConnectionFromPool(
					this.connector,
					connectionRef);
			return;
		}//try-catch
		//specify changelog event handler
		final BattManDatabaseManager dbManager=
			BattmanApplication.getInstance().
				getDatabaseManager();
		//create event handler
		final ChangelogUpdateProcessor eventHandler=
			dbManager::logUpdate;
		//row state change
		try {
			// Builds the IN list: selected rows with OGIDs 3 and 7 give 3,7 and the condition
			// where OGID in (3,7); a cell NumberParser cannot read as an int contributes -1.
			final DelimitedList
					ogIDs=
				new DelimitedList(",");
			final Object[][] dataRows=
				getTablePanel().getSelectedRows();
			// count is the number of selected rows, which the success message shows; it is not a
			// count returned by the update.
			count=
				dataRows.length;
			for (final Object[] dataRow:dataRows) {
				ogIDs.add(
						String.valueOf(NumberParser.toInt(
								dataRow[tablePanel.getColumnIndex("OGID")], -1)));
			}//for
			final String conditionString=
				"where OGID in ("+ogIDs.toString()+")";
			// An exception while building the list or updating is caught without logging, which
			// leaves success false, so the transaction is finished as failed and the error message
			// appears.
			success=
				DBUtils.updateRowState(
						connectionRef,
						this.connector,
						this.connector.getTableSchema("ORGANIZATION"),
						"ORGANIZATION",
						"OGROWSTATE",
						rowState,
						conditionString,
						"OGCHANGED",
						new Date(),
						"OGCHUSER",
						dbManager.getSessionUserLogin(
								this.connector),
						eventHandler);
		} catch (final Exception exc) {
		}//try-catch
		//close transaction
		try {
			// finishTransaction gets both the outcome and whether this method started the
			// transaction; if it throws, the change is reported as failed.
			DBUtils.finishTransaction(
					connectionRef,
					success,
					transactionStarted);
		} catch (final Exception exc) {
			success=
				false;
		}//try-catch
		// The connection is returned to the pool before any status-bar work, on both the success
		// and the failure path.
		DBUtils.releaseConnectionFromPool(
				this.connector,
				connectionRef);
		//show result in status bar
		if (success) {
			// SUCCESS_CHANGE has %count% replaced: trashing 4 selected rows shows Successfully
			// changed 4 manufacturer(s) for 5000 ms, and refresh then reloads the list with the
			// new states.
			BattmanApplication.getInstance().
				getMainWindow().getDockingManager().
				getStatusBar().
				showMessage(
						BattmanApplication.getTextReplaced(
								getClass(),
								"SUCCESS_CHANGE",
								new String[]{"(%count%)"},
								new String[]{String.valueOf(count)}),
						StatusLevel.SUCCESS,
						5000);
			refresh();
		} else {
			BattmanApplication.getInstance().
				getMainWindow().getDockingManager().
				getStatusBar().
				showMessage(
						BattmanApplication.getText(
								getClass(),
								"ERROR_CHANGE"),
						StatusLevel.ERROR);
		}//if
	}//changeSelectionRowState

	// Removes the selected organizations for good after confirmation. In one transaction it clears
	// their ids from the BATTERY, MYBATTERY (MYOGID and MYDEALOGID) and DEVICE rows returned by
	// the SELECT_FOR_UPDATE queries and writes an update changelog for each changed row. It then
	// deletes the ORGANIZATION rows and writes a delete changelog for each. References are cleared
	// before the delete so no remaining row still points to a removed organization id.
	protected void deleteSelection() {
		//ask first if datasets really should be deleted.
		final ChoiceDialog questionDialog=
			ChoiceDialog.createWarningDialog(
					BattmanApplication.getInstance().getMainWindow());
		questionDialog.
			setMessageText(
					BattmanApplication.getText(
							getClass(),
							"ASK_DELETE"));
		questionDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().
			attachMenu((JDialog)questionDialog);
		final Dimension dialogSize=
			new Dimension(440,350);
		questionDialog.setSize(dialogSize);
		questionDialog.
			setHelpID(
					CoreSettings.
					getHelpID("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		// Buttons are added in the order Delete, Keep, Cancel, and the default set below is index
		// 1, which is Keep.
		questionDialog.
			addButton(
					BattmanApplication.getText(
							getClass(),
							"BUTTON_DELETE")).
			setName("BUTTON_DELETE");
		questionDialog.
			addButton(
					BattmanApplication.getText(
							getClass(),
							"BUTTON_DELETE_KEEP")).
			setName("BUTTON_DELETE_KEEP");
		questionDialog.
			addButton(JOptionPane.CANCEL_OPTION).
			setName("BUTTON_CANCEL");
		//"Keep" is the default button
		questionDialog.setDefaultButton(1);
		final String chooseDeleteDialogUnit=
				"AskDeleteOrganizationDialog";
		// The dialog is registered as a unit only while it is shown and is removed right after
		// execute returns.
		BattmanApplication.registerUnit(
				chooseDeleteDialogUnit,
				questionDialog);
		final int questionAnswer=
			questionDialog.execute();
		BattmanApplication.removeUnit(chooseDeleteDialogUnit);
		// Only YES_OPTION continues; any other answer returns without touching the data. The
		// connection check comes after the question, so the dialog appears even when not
		// connected.
		if (questionAnswer!=JOptionPane.YES_OPTION)
			return;
		if (!this.connector.isConnected())
			return;
		//sql stuff
		Connection connectionRef=
			null;
		try {
			connectionRef=
				this.connector.getConnectionFromPool();
		} catch (Exception exc) {
		}//try-catch
		ResultSet resultSetRef=
			null;
		boolean transactionStarted=
			false;
		boolean success=
			false;
		int count=
			0;
		//try to start transaction
		try {
			// As in changeSelectionRowState, a failing start is logged, the connection goes back
			// to the pool and the method stops.
			transactionStarted=
				DBUtils.startTransaction(connectionRef);
		} catch (Exception exc) {
			BattmanApplication.logException(exc);
			DBUtils.releaseConnectionFromPool(
					this.connector,
					connectionRef);
			return;
		}//try-catch
		//specify changelog event handler
		final BattManDatabaseManager dbManager=
			BattmanApplication.getInstance().
				getDatabaseManager();
		//create delete handler
		final ChangelogDeleteProcessor deleteHandler=
			dbManager::logDelete;
		//create update handler
		final ChangelogUpdateProcessor updateHandler=
			dbManager::logUpdate;
		// An exception anywhere in the five passes below is logged and sets success to false, so
		// finishTransaction gets one outcome for all unlinking and deleting together.
		try {
			//obtain the ID list
			final DelimitedList
					ogIDs=
				new DelimitedList(",");
			final Object[][] dataRows=
				getTablePanel().getSelectedRows();
			count=
				dataRows.length;
			// The id list is the same one changeSelectionRowState builds; it replaces %ogids% in
			// each of the five queries below.
			for (final Object[] dataRow:dataRows) {
				ogIDs.add(
						String.valueOf(NumberParser.toInt(
								dataRow[tablePanel.getColumnIndex("OGID")], -1)));
			}//for
			//remove OGID links from BATTERY
			final String selectBaSQL=
				BattmanApplication.
				getDatabaseValue(
						BatteryUtils.class,
						"SELECT_FOR_UPDATE_BATTERY_BAOGID",
						this.connector,
						true).
				replaceAll(
						"(%ogids%)",
						ogIDs.toString());
			// Opened as updatable so each row can be changed in place through updateNull and
			// updateRow.
			resultSetRef=
				DBUtils.executeQuery(
						connectionRef,
						selectBaSQL,
						ResultSet.CONCUR_UPDATABLE);
			while (resultSetRef.next()) {
				// For the changelog, the BAPHOTO bytes are reduced to a checksum placeholder and
				// passed with the row to convertTupleDataNoLOBs. The same list serves both
				// snapshots because only BAOGID changes.
				final List originalBinaryValues=new ArrayList<>();
				final byte[] baPhoto=this.connector.getBytes(resultSetRef,"BAPHOTO");
				originalBinaryValues.add(new ImmutablePair("BAPHOTO",ChangelogUtils.calculateChecksumPlaceholder(baPhoto)));
				// The BAID value, held in a variable named ogID, is the key the changelog entry is
				// written for.
				final int ogID=resultSetRef.getInt("BAID");
				// The before snapshot is taken ahead of updateNull so the changelog keeps the old
				// BAOGID; the after snapshot follows updateRow.
				final JDBCConfiguration originalDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				resultSetRef.updateNull("BAOGID");
				resultSetRef.updateRow();
				final JDBCConfiguration updatedDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				updateHandler.
						createUPDATEChangelog(this.connector,"BATTERY",originalDataset,updatedDataset,ogID);
			}//while
			// Each result set is closed before resultSetRef is reused for the next query.
			DBUtils.closeRSAndStatement(resultSetRef);
			//remove OGID links from MYBATTERY
			final String selectMbaOGIDSQL=
				BattmanApplication.
				getDatabaseValue(
						BatteryUtils.class,
						"SELECT_FOR_UPDATE_MYBATTERY_MYOGID",
						this.connector,
						true).
				replaceAll(
						"(%ogids%)",
						ogIDs.toString());
			resultSetRef=
				DBUtils.executeQuery(
						connectionRef,
						selectMbaOGIDSQL,
						ResultSet.CONCUR_UPDATABLE);
			// Same unlink pattern for the MYBATTERY rows the MYOGID query returns, keyed by MYID
			// and with MYPHOTO as the checksummed column.
			while (resultSetRef.next()) {
				final List originalBinaryValues=new ArrayList<>();
				final byte[] maPhoto=this.connector.getBytes(resultSetRef,"MYPHOTO");
				originalBinaryValues.add(new ImmutablePair("MYPHOTO",ChangelogUtils.calculateChecksumPlaceholder(maPhoto)));
				final int myID=resultSetRef.getInt("MYID");
				final JDBCConfiguration originalDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				resultSetRef.updateNull("MYOGID");
				resultSetRef.updateRow();
				final JDBCConfiguration updatedDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				updateHandler.
					createUPDATEChangelog(this.connector,"MYBATTERY",originalDataset,updatedDataset,myID);
			}//while
			DBUtils.closeRSAndStatement(resultSetRef);
			//remove dealer OGID links from MYBATTERY
			final String selectMbaDealerSQL=
				BattmanApplication.
				getDatabaseValue(
						BatteryUtils.class,
						"SELECT_FOR_UPDATE_MYBATTERY_MYDEALOGID",
						this.connector,
						true).
				replaceAll(
						"(%ogids%)",
						ogIDs.toString());
			resultSetRef=
				DBUtils.executeQuery(
						connectionRef,
						selectMbaDealerSQL,
						ResultSet.CONCUR_UPDATABLE);
			// A second MYBATTERY pass clears MYDEALOGID; a row returned by both MYBATTERY queries
			// is updated once in each pass and gets two changelog entries.
			while (resultSetRef.next()) {
				final List originalBinaryValues=new ArrayList<>();
				final byte[] maPhoto=this.connector.getBytes(resultSetRef,"MYPHOTO");
				originalBinaryValues.add(new ImmutablePair("MYPHOTO",ChangelogUtils.calculateChecksumPlaceholder(maPhoto)));
				final int myID=resultSetRef.getInt("MYID");
				final JDBCConfiguration originalDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				resultSetRef.updateNull("MYDEALOGID");
				resultSetRef.updateRow();
				final JDBCConfiguration updatedDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, originalBinaryValues);
				updateHandler.
					createUPDATEChangelog(this.connector,"MYBATTERY",originalDataset,updatedDataset,myID);
			}//while
			DBUtils.closeRSAndStatement(resultSetRef);
			//remove OGID links from DEVICE
			final String selectDvOGIDSQL=
				BattmanApplication.
				getDatabaseValue(
						DeviceUtils.class,
						"SELECT_FOR_UPDATE_DEVICE_DVOGID",
						this.connector,
						true).
				replaceAll(
						"(%ogids%)",
						ogIDs.toString());
			resultSetRef=
				DBUtils.executeQuery(
						connectionRef,
						selectDvOGIDSQL,
						ResultSet.CONCUR_UPDATABLE);
			// DEVICE rows are snapshotted with null instead of a placeholder list, as no binary
			// column is handled for them.
			while (resultSetRef.next()) {
				final int dvID=resultSetRef.getInt("DVID");
				final JDBCConfiguration originalDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, null);
				resultSetRef.updateNull("DVOGID");
				resultSetRef.updateRow();
				final JDBCConfiguration updatedDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, null);
				updateHandler.
						createUPDATEChangelog(this.connector,"DEVICE",originalDataset,updatedDataset,dvID);
			}//while
			DBUtils.closeRSAndStatement(resultSetRef);
			//delete the organizations
			final String selectSQL=
				BattmanApplication.
				getDatabaseValue(
						OrganizationTab.class,
						"SELECT_FOR_DELETE",
						this.connector,
						true).
				replaceAll(
						"(%ogids%)",
						ogIDs.toString());
			resultSetRef=
				DBUtils.executeQuery(
						connectionRef,
						selectSQL,
						ResultSet.CONCUR_UPDATABLE);
			// Organizations are deleted last, after all references are cleared; each snapshot is
			// taken before deleteRow so the changelog records the full row.
			while (resultSetRef.next()) {
				final int orgID=resultSetRef.getInt("OGID");
				final JDBCConfiguration originalDataset=
					ChangelogUtils.convertTupleDataNoLOBs(resultSetRef, this.connector, null);
				resultSetRef.deleteRow();
				deleteHandler.
					createDELETEChangelog(this.connector,"ORGANIZATION",originalDataset,orgID);
			}//while
			DBUtils.closeRSAndStatement(resultSetRef);
			// success becomes true only when all five passes finished without an exception.
			success=
				true;
		} catch (final Exception exc) {
			BattmanApplication.logException(exc);
			success=
				false;
		}//try-catch
		//close transaction
		try {
			// Same closing as in changeSelectionRowState: an exception while finishing turns the
			// result into a failure.
			DBUtils.finishTransaction(
					connectionRef,
					success,
					transactionStarted);
		} catch (final Exception exc) {
			success=
				false;
		}//try-catch
		DBUtils.releaseConnectionFromPool(
				this.connector,
				connectionRef);
		//show result in status bar
		if (success) {
			// SUCCESS_DELETED shows the selected-row count, for example 2 for two selected
			// organizations, taken before the queries ran.
			BattmanApplication.getInstance().
				getMainWindow().getDockingManager().
				getStatusBar().
				showMessage(
						BattmanApplication.getTextReplaced(
								getClass(),
								"SUCCESS_DELETED",
								new String[]{"(%count%)"},
								new String[]{String.valueOf(count)}),
						StatusLevel.SUCCESS,
						5000);
			refresh();
		} else {
			BattmanApplication.getInstance().
				getMainWindow().getDockingManager().
				getStatusBar().
				showMessage(
						BattmanApplication.getText(
								getClass(),
								"ERROR_DELETED"),
						StatusLevel.ERROR);
		}//if
	}//deleteSelection

	// Restores the stored unit settings, loads the list through refresh, wires the table's search
	// button to actionPerformed and restores the Print drop-down under BUTTON_PRINT. The search
	// field gets a hint text, which the Find command treats like an empty field.
	@Override
	public void configureUnit(
			final String unitName,
			final Configuration configuration) {
		super.configureUnit(unitName, configuration);
		refresh();
		//listen to the search button
		super.tablePanel.getSearchButton().addActionListener(this);
		//restore print button settings
		ConfigurationBinder.load(
				unitName,
				configuration,
				(DropDownButton)super.tablePanel.getActionBar().getButton("Print"),
				"BUTTON_PRINT");
		//help for search field
		final String searchHint=
			BattmanApplication.getText(getClass(),"SEARCH_HINT");
		BalloonTips.installHint(
				super.tablePanel.getSearchField().getTextComponent(),
				searchHint);
	}//configureUnit

	// Stores the Print drop-down under the same BUTTON_PRINT key configureUnit loads it from.
	@Override
	public void storeUnit(
			final String unitName,
			final Configuration configuration) {
		super.storeUnit(unitName, configuration);
		//store print button settings
		ConfigurationBinder.store(
				unitName,
				configuration, 
				(DropDownButton)super.tablePanel.getActionBar().getButton("Print"),
				"BUTTON_PRINT");
	}//storeUnit

	// Installs the three loaders only when connected and when the table has no data loader yet, so
	// later calls do nothing. Each provider is a lambda run at load time, so it reads the current
	// row-state constraint, search text and filter units at that moment rather than when it was
	// built.
	protected void setupLoaders() {
		if (!this.connector.isConnected())
			return;
		if (super.tablePanel.getDataLoader()==null) {
			//plain data loader
			final SQLProvider plainDataProvider=
				()-> {
				// Plain loader: %constraints% becomes empty, so only the row-state constraint
				// applies; a constraint of ('A') gives ... where OGROWSTATE in ('A')  order by
				// OGNAME asc.
				String data=
					tablePanel.getRowStateConstraint();
				data=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"DATA_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",data).
						replaceAll("(%constraints%)","");
				return(data);
			};
			final SQLProvider plainCountProvider=
				()-> {
				// Each count provider mirrors its data provider with COUNT_QUERY and the same
				// replacements, so count and rows use the same conditions.
				String count=
					tablePanel.getRowStateConstraint();
				count=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"COUNT_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",count).
						replaceAll("(%constraints%)","");
				return(count);
			};
			final DataLoader plain=
				new SQLDataLoader(
						this.connector,
						plainCountProvider,
						plainDataProvider);
			//search data loader
			final SQLProvider searchDataProvider=
				()-> {
				String data=
					tablePanel.getRowStateConstraint();
				// Search loader: getSearchConstraints adds and (...) or, when nothing applies, and
				// 0=1.
				data=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"DATA_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",data).
						replaceAll("(%constraints%)",getSearchConstraints());
				return(data);
			};
			//search data count provider
			final SQLProvider searchCountProvider=
				() -> {
				String count=
					tablePanel.getRowStateConstraint();
				count=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"COUNT_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",count).
						replaceAll("(%constraints%)",getSearchConstraints());
				return(count);
			};
			final DataLoader search=
				new SQLDataLoader(
						this.connector,
						searchCountProvider,
						searchDataProvider);
			//filter data loader
			final SQLProvider filterDataProvider=
				()-> {
				String data=
					tablePanel.getRowStateConstraint();
				// Filter loader: getFilterConstraints is called again on every load, so changed
				// filter units take effect on the next refresh.
				data=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"DATA_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",data).
						replaceAll("(%constraints%)",getFilterConstraints());
				return(data);
			};
			//filter data count provider
			final SQLProvider filterCountProvider=
				()-> {
				String count=
					tablePanel.getRowStateConstraint();
				count=
					BattmanApplication.
						getDatabaseValue(
								OrganizationTab.class,
								"COUNT_QUERY",
								this.connector,
								true).
						replaceAll("(%rowstates%)",count).
						replaceAll("(%constraints%)",getFilterConstraints());
				return(count);
			};
			final DataLoader filter=
				new SQLDataLoader(
						this.connector,
						filterCountProvider,
						filterDataProvider);
			//data mapping from table datasets to table rows
			final RowMapper datasetsToRows=
				(record)-> {
				// Maps one DATA_QUERY record to a table row. lc indexes the row and rc the record,
				// and both advance once per column because the select list and COLUMN_DEFS have
				// the same thirteen columns in the same order. Adding or moving a column means
				// changing the query, COLUMN_DEFS and this mapper together.
				final Language locale=
					BattmanApplication.getInstance().getLocale();
				int lc=
					0;
				int rc=
					0;
				final Object[] row=
					new Object[COLUMN_DEFS.length];
				//id
				Object value=
					record[rc++];
				// The id is formatted with digit grouping for the user's locale, and the plain
				// decimal text of the id is passed as the last argument. Integer.parseInt is
				// evaluated before format is called, so an id that is not an integer string throws
				// here.
				row[lc++]=
					NumberParser.
						format(value,
								Language.toLocale(locale),
								"#,###,###,###",
								String.valueOf(Integer.parseInt(String.valueOf(value))));
				//rowstate, name, country, phone, fax
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				//eMail
				String sValue=
					Objects.toString(record[rc++], "");
				// A blank address gets a LinkValue without a target; a non-blank value v gets the
				// target mailto:v.
				row[lc++]=
					new LinkValue(
								sValue,
							sValue.trim().isEmpty()?
									null:
									"mailto:"+sValue,
							sValue);
				//Internet
				sValue=
					Objects.toString(record[rc++], "");
				// The Internet value is used unchanged as its own target; a blank value gets no
				// target.
				row[lc++]=
					new LinkValue(
								sValue,
							sValue.trim().isEmpty()?
									null:
									sValue,
							sValue);
				//comment
				sValue=
					String.valueOf(record[rc++]);
				// Carriage returns and line feeds become spaces so the comment shows on one table
				// line.
				row[lc++]=
					sValue.replaceAll("[\n\r]"," ");
				//created, creator, changed, changer
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				row[lc++]=
					record[rc++];
				return(row);
			};//datasetsToRows
			//install data mapper
			plain.setRowMapper(datasetsToRows);
			// All three loaders share the mapper, since each of them runs DATA_QUERY with the same
			// select list.
			search.setRowMapper(datasetsToRows);
			filter.setRowMapper(datasetsToRows);
			//install loaders
			super.tablePanel.setLoaders(
					plain,
					search,
					filter,
					false);
		}//if
	}//setupLoaders

	@Override
	public void refresh() {
		// Loaders are set up before the superclass refresh so the first refresh after connecting
		// has them; when not connected, setupLoaders returns and the superclass refresh runs with
		// whatever is installed.
		setupLoaders();
		super.refresh();
	}//refresh

	// Listeners are added to the Delete, Trash, Copy and Print buttons before the superclass
	// starts control, and updateActions then copies their current enabled state to the shared
	// actions once.
	@Override
	public void startControl(
			final SharedAction[] masters) {
		//add listener to button to enable shared actions
		super.tablePanel.getActionBar().
			getButton("Delete").
				addPropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Trash").
				addPropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Copy").
				addPropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Print").
				addPropertyChangeListener(this);
		super.startControl(masters);
		updateActions();
	}//startControl

	@Override
	public void stopControl() {
		// Removes the same four listeners startControl added, after the superclass has stopped
		// control.
		super.stopControl();
		super.tablePanel.getActionBar().
			getButton("Delete").
				removePropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Trash").
				removePropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Copy").
				removePropertyChangeListener(this);
		super.tablePanel.getActionBar().
			getButton("Print").
				removePropertyChangeListener(this);
	}//stopControl

	// Handles the shared edit-menu commands: Delete is the confirmed final delete, Cut moves to
	// trash, Copy opens the editor in copy mode, and Print uses the Print drop-down's current
	// action command as orientation. The superclass runs afterwards for every command, whether or
	// not one matched.
	@Override
	public void processAction(
			final SharedAction action) {
		//edit menu actions
		if (action.getCommand().equals(
				"Delete")) {
			deleteSelection();
		} else if (action.getCommand().equals(
				"Cut")) {
			changeSelectionRowState('D');
		} else if (action.getCommand().equals(
				"Copy")) {
			startEditor("Copy");
		} else if (action.getCommand().equals(
				"Print")) {
			print(
					((DropDownButton)
							super.tablePanel.getActionBar().getButton("Print")).getActionCommand());
		} else if (action.getCommand().equals(
				"Find")) {
			// The local variable named tablePanel holds the search field. Find opens a find dialog
			// when the field is empty or shows only the hint; otherwise it clicks the search
			// button, which reaches actionPerformed and refreshes.
			final SearchField
					tablePanel=
				super.tablePanel.getSearchField();
			if (tablePanel.getSearchText().isEmpty()||
					BalloonTips.isHint(
							tablePanel.getSearchText())) {
				new FindDialog(
						tablePanel);
			} else {
				super.tablePanel.getSearchButton().doClick();
			}//if
		}//if
		//use superclass implementation to process custom actions
		super.processAction(action);
	}//processAction

	// Opens the organization editor for the selected ids and refreshes when it reports edited ids.
	// Modes are 1 for Add with the single id -1, 3 for Copy, 4 for View, and 2 for Edit or any
	// other command. Ids come from column 0, which is OGID in COLUMN_DEFS; with no selection,
	// every command except Add returns without opening anything.
	final void startEditor(
			final String command) {
		//get the selected organizations
		final Object[][] dataRows=
			this.tablePanel.getSelectedRows();
		String[] ogIDs=
			new String[dataRows.length];
		for (int index=0;index<dataRows.length;index++) {
			ogIDs[index]=
			String.valueOf(NumberParser.toInt(dataRows[index][0], -1));
		}//for
		//determine editing mode
		int mode=
			2;
		if (command.equals(
				"Add")) {
			ogIDs=
				new String[]{"-1"};
			mode=
				1;
		} else if (command.equals(
				"View")) {
			mode=
				4;
		} else if (command.equals(
				"Copy")) {
			mode=
				3;
		}//if
		//check for empty list
		if (ogIDs.length==0)
			return;
		//create and execute the editor dialog
		String searchString=
			null;
		// The search string is passed only while a search is active, otherwise null.
		if (this.tablePanel.isSearchActive())
			searchString=
				this.tablePanel.getSearchString();
		final Vector<?> editedIDs=
			OrganizationUtils.editOrganizationDatasets(
					ogIDs,
					mode,
					searchString);
		//trigger refresh if one or more organizations were modified
		if (editedIDs!=null&&!editedIDs.isEmpty()) {
			// A null or empty result from the editor skips the reload.
			refresh();
		}//if
	}//startEditor

	// Builds the %constraints% text for the filter loader. addFilterConstraint is called with each
	// unit and the panel's lower-cased logic operator, on OGSTATE for the state unit, OGISO3166
	// for country, and OGCREATED and OGCHANGED for the date ranges. A collected clause c gives and
	// (c); with nothing collected, or after an exception, the result is and 0=1, so the filter
	// query matches no rows.
	private String getFilterConstraints() {
		StringBuilder filter=
			new StringBuilder(0);
		try {
			final String logicOperator=
				super.filterview.getOptionsPanel().getLogicOperator().toLowerCase();
			DBUtils.addFilterConstraint(
					this.filterState,
					filter,
					logicOperator,
					true,
					new String[]{"OGSTATE"});
			DBUtils.addFilterConstraint(
					this.filterCountry,
					filter,
					logicOperator,
					true,
					new String[]{"OGISO3166"});
			DBUtils.addFilterConstraint(
					this.filterCreated,
					filter,
					logicOperator,
					new String[]{"OGCREATED"});
			DBUtils.addFilterConstraint(
					this.filterChanged,
					filter,
					logicOperator,
					new String[]{"OGCHANGED"});
		} catch (final Exception exc) {
			BattmanApplication.logException(exc);
			filter=
				null;
		}//try-catch
		if ((filter==null)||(filter.length()<1))
			return("and 0=1");
		return("and ("+filter+")");
	}//getFilterConstraints

	// Builds the %constraints% text for the search loader from the search field text with every
	// single quote removed, so O'Brien is searched as OBrien. Clauses for the selected boxes are
	// joined with or; with none added, or after an exception, it returns and 0=1, so the search
	// shows no rows.
	private String getSearchConstraints() {
		StringBuilder search=
			new StringBuilder(0);
		final String searchString=
			super.tablePanel.getSearchField().getSearchText().
				replaceAll("(['])","");
		try {
			final String logicOperator=
				"or";
			//id
			int orgIDValue=
				-1;
			// The id clause needs text that parses as an int other than -1: 42 searches OGID 42
			// and also the text columns for 42, while abc or -1 skips the id clause.
			try {
				orgIDValue=
					Integer.parseInt(searchString);
			} catch (final Exception exc) {
				//ignore it
			}//try-catch
			final boolean useIDSearch=
				(orgIDValue!=-1);
			if (this.searchID.isSelected())
				if (useIDSearch)
					DBUtils.addSearchConstraint(
							search,
							logicOperator,
							orgIDValue,
							new String[]{"OGID"});
			//name
			if (this.searchName.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGNAME"});
			//street
			if (this.searchStreet.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGSTREET"});
			//postal code
			if (this.searchPostalCode.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGPOSTALCODE"});
			//town
			if (this.searchTown.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGTOWN"});
			//state
			if (this.searchState.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGSTATE"});
			//country
			if (this.searchCountry.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGCOUNTRY"});
			//phone
			if (this.searchPhone.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGPHONE"});
			//fax
			if (this.searchFax.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGFAX"});
			//eMail
			if (this.searchEMail.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGEMAIL"});
			//Internet
			if (this.searchInternet.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGURL"});
			//comment
			if (this.searchComment.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGCOMMENT"});
			//created by
			if (this.searchCreatedBy.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGCRUSER"});
			//modified by
			if (this.searchModifiedBy.isSelected())
				DBUtils.addSearchConstraint(
						search,
						logicOperator,
						searchString,
						new String[]{"OGCHUSER"});
		} catch (final Exception exc) {
			BattmanApplication.logException(exc);
			search=
				null;
		}//try-catch
		if ((search==null)||(search.length()<1))
			return("and 0=1");
		return("and ("+search+")");
	}//getSearchConstraints

	@Override
	public void actionPerformed(
			final ActionEvent ae) {
		// Handling is deferred with invokeLater so it runs after the current event has been
		// processed. Commands are the action bar names set in the constructor plus printPortrait
		// and printLandscape from the Print drop-down; Edit goes to startEditor, which treats it
		// as mode 2. A click whose source is the table's search button refreshes.
		SwingUtilities.invokeLater(()-> {
			final String command=
				ae.getActionCommand();
			final Object source=
				ae.getSource();
			if (command.equals(
					"Add")||
					command.equals(
							"Edit")||
					command.equals(
							"View")||
					command.equals(
							"Copy")) {
				startEditor(command);
			} else if (command.equals(
					"Active")) {
				changeSelectionRowState('A');
			} else if (command.equals(
					"Inactive")) {
				changeSelectionRowState('I');
			} else if (command.equals(
					"Trash")) {
				changeSelectionRowState('D');
			} else if (command.equals(
					"Delete")) {
				deleteSelection();
			} else if (command.equals(
					"Refresh")) {
				refresh();
			} else if (command.equals("printPortrait")||
					command.equals("printLandscape")) {
				print(command);
			} else if (source==this.tablePanel.getSearchButton()) {
				//search button pressed
				refresh();
			}//if
		});
	}//actionPerformed

	// Reads print options from the user's OptionsPrinting data, with preview and open PDF true,
	// scale 100 and paper size 6 when unset. Orientation is 1 for printPortrait and 2 for any
	// other command. It builds a title with the database name and a subtitle with the shown range
	// and any search or filter, creates a print item from the table panel and hands it to the
	// printing manager.
	private void print(
			final String command) {
		//get references to needed singletons
		final BattmanApplication application=
			BattmanApplication.getInstance();
		final ApplicationSettings applicationSettings=
			application.getSettings();
		final PrintingManager printingManager=
			application.getPrintingManager();
		final DeployInfo deployInfo=
			application.getDeployInfo();
		final BattManDatabaseManager dbManager=
			BattmanApplication.getInstance().
				getDatabaseManager();
		final DatabaseConnection databaseConnection=
			this.connector.getDatabaseManager().getDatabaseConnection(this.connector);
		//decide page orientation to be used for printing
		//(user choice)
		final int orientation=
			(command.equals("printPortrait")?1:2);
		final boolean preview=
			PrintingUnit.getShowPreview("OptionsPrinting",applicationSettings.getUserData(),true);
		final boolean openPDF=
			PrintingUnit.getOpenPDF("OptionsPrinting",applicationSettings.getUserData(),true);
		final float scale=
			PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting",applicationSettings.getUserData(),100));
		//arguments for the PDF metadata
		final String application_=
			deployInfo.getApplicationName();
		final int paperSize=
			PrintingUnit.getPaperSize("OptionsPrinting",applicationSettings.getUserData(),6);
		final String title=
			BattmanApplication.
				getTextReplaced(
						OrganizationTab.class,
						"PRINT_TITLE",
						new String[]{"(%database%)"},
						new String[]{databaseConnection.getName("?")});
		String subTitle;
		// Example: 57 rows in total with the pager at first index 26 and last index 50 gives Items
		// 26...50 of 57; a total of 0 forces the from value to 0.
		final String totalStr=String.valueOf(this.tablePanel.getPager().getTotalCount());
		final String itemsFrom=String.valueOf(totalStr.equals("0")?0:this.tablePanel.getPager().getFirstIndex());
		final String itemsTo=String.valueOf(this.tablePanel.getPager().getLastIndex());
		subTitle=
			BattmanApplication.
				getTextReplaced(
						OrganizationTab.class,
						"PRINT_ITEMS",
						new String[]{"(%from%)","(%to%)","(%total%)"},
						new String[]{itemsFrom,itemsTo,totalStr});
		// An active search takes precedence: the filter description is added only when no search
		// is active.
		if (this.tablePanel.isSearchActive())
			subTitle+=
				" ("+
				BattmanApplication.
				getText(OrganizationTab.class,"PRINT_SEARCH")+
				" "+
				"\""+this.tablePanel.getSearchString()+"\")";
		else if (this.tablePanel.isFilterActive())
			subTitle+=
				" ("+
				BattmanApplication.
				getText(OrganizationTab.class,"PRINT_FILTER")+
				" "+
				"\""+this.tablePanel.getFilterDescription()+"\")";
		final String owner=
			dbManager.getSessionUserLogin(connector);
		String creator=
			deployInfo.getCopyright().
				replaceAll("(^Copyright[ ]*)","");
		final BufferedImage icon=
				BalloonTips.
					toBufferedImage(
						ResourceCache.
							requestResource(
								MainWindow.batteryIconUrl.toString()));
		String keywords=
			deployInfo.getKeywords();
		final boolean autoCenterHorizontally=
			true;
		final boolean autoCenterVertically=
			false;
		final ParameterMap printingOverrides=
			null;
		final String[] pageFooters=
			null;
		final Double decimalScale=
			null;
		// The remaining arguments are fixed: centred horizontally but not vertically, with no
		// overrides, page footers or decimal scale.
		final PrintItem printableArtifact=
				PrintItemFactory.createPrintItem(
						this.tablePanel,
						(byte)orientation,
						scale,
						application_,
						paperSize,
						title,
						subTitle,
						owner,
						icon,
						creator,
						keywords,
						autoCenterHorizontally,
						autoCenterVertically,
						printingOverrides,
						pageFooters,
						decimalScale,
						3,
						null,
						null,
						true);
		//determine printer to use
		final String printerName=
			PrintingUnit.getDefaultPrinter("OptionsPrinting",applicationSettings.getUserData(),"");
		// A printer is passed only if its configured name is non-blank and reported available;
		// otherwise processAuto gets null.
		final boolean printerAvailable=
			printerName!=null&&
			!printerName.trim().isEmpty()&&
			PrintingManager.isPrinterAvailable(printerName,true);
		//start the print handler
		printingManager.processAuto(
				false,
				printerName!=null&&printerAvailable?
						PrintingManager.findPrinter(printerName):null,
				application.getMainWindow(),
				application.getMainWindow().getDockingManager(),
				printableArtifact,
				preview,
				openPDF);
	}//print

	// Reacts only to enabled changes and only once shared actions exist; each change re-syncs all
	// shared buttons through updateActions.
	@Override
	public void propertyChange(
			final PropertyChangeEvent pce) {
		//enabling of shared actions?
		if (super.getSharedActions()!=null&&
				pce.getPropertyName().equals("enabled")) {
			updateActions();
			return;
		}//if
	}//propertyChange
	 
	// Copies the enabled state of the tab's Delete, Trash, Copy and Print buttons to the shared
	// actions Delete, Cut, Copy and Print, so Cut follows Trash; Find is always enabled. Any
	// shared action for which getButtons returns null is skipped.
	protected void updateActions() {
		Component sourceComp=
			super.tablePanel.getActionBar().getButton("Delete");
		AbstractButton[] buttons=
			SharedAction.getButtons(
					super.getSharedActions(),
					"Delete");
		if (buttons!=null)
			for (AbstractButton button:buttons)
				button.setEnabled(sourceComp.isEnabled());
		//cut=trash
		sourceComp=
			super.tablePanel.getActionBar().getButton("Trash");
		buttons=
			SharedAction.getButtons(
					super.getSharedActions(),
					"Cut");
		if (buttons!=null)
			for (AbstractButton button:buttons)
				button.setEnabled(sourceComp.isEnabled());
		//copy
		sourceComp=
			super.tablePanel.getActionBar().getButton("Copy");
		buttons=
			SharedAction.getButtons(
					super.getSharedActions(),
					"Copy");
		if (buttons!=null)
			for (AbstractButton button:buttons)
				button.setEnabled(sourceComp.isEnabled());
		//print
		sourceComp=
			super.tablePanel.getActionBar().getButton("Print");
		buttons=
			SharedAction.getButtons(
					super.getSharedActions(),
					"Print");
		if (buttons!=null)
			for (AbstractButton button:buttons)
				button.setEnabled(sourceComp.isEnabled());
		//find always enabled
		buttons=
			SharedAction.getButtons(
					super.getSharedActions(),
					"Find");
		if (buttons!=null)
			for (AbstractButton button:buttons)
				button.setEnabled(
						true);
	}//updateActions

}//OrganizationTab
