/*
 * Shows the battery-type table of one database connection in a docking tab, with paging, a filter
 * view, a search view, row-state changes, final deletion and printing. The constructor builds the
 * table panel, actions, renderers and the filter and search views. configureUnit then calls
 * refresh, which creates three SQL loaders (plain, search, filter) the first time. The loaders
 * share one row converter and fill the %rowstates% and %constraints% placeholders of the annotated
 * statements. Commands reach actionPerformed (deferred to the event thread) or processAction, and
 * both dispatch to startEditor, changeSelectionRowState, deleteSelection, refresh or print.
 * startControl and stopControl attach and detach property listeners on four action-bar buttons so
 * that updateActions can copy their enabled state onto the application's shared actions.
 */
package com.lf.battman.docking.db;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsSettings;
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
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SearchActivator;
import com.lf.commons.gui.SharedAction;
import com.lf.commons.gui.button.DropDownButton;
import com.lf.commons.gui.renderer.LinkAction;
import com.lf.commons.gui.table.LinkCell;
import com.lf.commons.gui.cell.StrikeOutRenderer;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboBoxUtils;
import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleSettings;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.report.PrintDataSource;
import com.lf.commons.report.TablePrinting;
import com.lf.commons.table.ActionDefinition;
import com.lf.commons.table.ColumnDefinition;
import com.lf.commons.table.EnableCheck;
import com.lf.commons.table.RowConverter;
import com.lf.commons.table.TableLoader;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableUtils;
import com.lf.commons.table.loader.SQLTableLoader;
import com.lf.commons.table.renderer.RowStateRenderer;
import com.lf.commons.table.renderer.TextRenderer;
import com.lf.commons.table.renderer.YesNoRenderer;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.DelimitedString;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.NumberParser;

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
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The loaders look these statements up by id through getDatabaseValue and then replace %rowstates%
 * and %constraints% themselves. COUNT_QUERY and DATA_QUERY must keep the same where clause, or the
 * paging total will not match the rows shown. The select list of DATA_QUERY must stay in the order
 * that COLUMN_DEFS and the row converter in setupLoaders use. SELECT_FOR_DELETE is opened
 * updatable so that deleteSelection can delete rows through its result set, with %baids% replaced
 * by the selected ids.
 */
@SQL({@SQL.Statement(id="COUNT_QUERY", replace=true, rpatterns="%BATTERY%,%rowstates%,%constraints%", rvalues="BATTMANDATA.BATTERY,\"('A', 'I', 'D')\",\"and BACELLTYPE in ('NiMH','LiIon')\"",
	                 value="select count(*) from %BATTERY% where BAROWSTATE in %rowstates% %constraints%"),
		 
                @SQL.Statement(id="DATA_QUERY", replace=true, rpatterns="%BATTERY%,%ORGANIZATION%,%rowstates%,%constraints%", rvalues="BATTMANDATA.BATTERY,BATTMANDATA.ORGANIZATION,\"('I', 'D')\",\"and BACELLTYPE in ('NiMH')\"",
		         value="select BAID,BAROWSTATE,BANAME,OGNAME,BASIZE,BACELLTYPE,BARECHARGEABLE,BAVOLTAGE,BACAPACITY,BACOMMENT,BACREATED,BACRUSER,BACHANGED,BACHUSER,OGID,BACAPAUNIT,OGROWSTATE " +
		    		  "from %BATTERY% left outer join %ORGANIZATION% on OGID=BAOGID and OGROWSTATE in ('A', 'I') " +
		    		  "where BAROWSTATE in %rowstates% %constraints% " +
		    		  "order by BANAME asc"),
		    		   
	       @SQL.Statement(id="SELECT_FOR_DELETE", replace=true, concurrency="CONCUR_UPDATABLE", rpatterns="%BATTERY%,%baids%", rvalues="BATTMANDATA.BATTERY,42",
		         value="select %BATTERY%.* from %BATTERY% where BAID in (%baids%)")
		    		   
})
public class BatteryTab extends BattManTablePanelSessionTab implements PropertyChangeListener {
	
  // The first ten columns are visible with translated headers; the last seven are hidden (false)
  // but stay in the model so code can read BACAPAUNIT, OGID or OGROWSTATE by name. The converter
  // fills the model by position, so adding a column means changing DATA_QUERY, this array and the
  // converter together; deleteCheck also maps rows through this array.
  protected static final ColumnDefinition[] COLUMN_DEFS = {
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BAID"), "BAID", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BAROWSTATE"), "BAROWSTATE", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BANAME"), "BANAME", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_OGNAME"), "OGNAME", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BASIZE"), "BASIZE", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BACELLTYPE"), "BACELLTYPE", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BARECHARGEABLE"), "BARECHARGEABLE", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BAVOLTAGE"), "BAVOLTAGE", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BACAPACITY"), "BACAPACITY", true),
	  new ColumnDefinition(BattmanApplication.getText(BatteryTab.class, "COLUMN_BACOMMENT"), "BACOMMENT", true),
	  new ColumnDefinition("", "BACREATED", false),
	  new ColumnDefinition("", "BACRUSER", false),
	  new ColumnDefinition("", "BACHANGED", false),
	  new ColumnDefinition("", "BACHUSER", false),
	  new ColumnDefinition("", "OGID", false),
	  new ColumnDefinition("", "BACAPAUNIT", false),
	  new ColumnDefinition("", "OGROWSTATE", false)
  };

  // Every database step of this tab uses this connector, and setupFilters, setupLoaders,
  // changeSelectionRowState and deleteSelection return early when it is not connected.
  protected DatabaseConnector connector = null;
  // The filter combo boxes are read by getFilterConstraints; all of them except filterRechargeable
  // are refilled from the database by a refresher set in setupFilters.
  protected ComboBoxUnit filterOrganization = null;
  protected ComboBoxUnit filterSize = null;
  protected ComboBoxUnit filterIEC = null;
  protected ComboBoxUnit filterCellType = null;
  protected ComboBoxUnit filterCapaUnit = null;
  protected ComboBoxUnit filterRechargeable = null;
  protected ComboBoxUnit filterYear = null;
  // Date range filters on creation and change time, turned into constraints on BACREATED and
  // BACHANGED.
  protected DateRangeUnit filterCreated = null;
  protected DateRangeUnit filterChanged = null;
  
  // Search checkboxes created in setupSearch; each one that is selected adds its column or column
  // pair to the search where clause in getSearchConstraints.
  protected JCheckBox searchBAID = null;
  protected JCheckBox searchName = null;
  protected JCheckBox searchSize = null;
  protected JCheckBox searchIEC = null;
  protected JCheckBox searchCellType = null;
  protected JCheckBox searchCapaUnit = null;
  protected JCheckBox searchID = null;
  protected JCheckBox searchYear = null;
  protected JCheckBox searchPhotoName = null;
  protected JCheckBox searchInternet = null;
  protected JCheckBox searchComment = null;
  protected JCheckBox searchCreatedBy = null;
  protected JCheckBox searchModifiedBy = null;
		
  // Default texts for the keys read with getText; placeholders such as %count%, %database%,
  // %from%, %to% and %total% are filled later through getTextReplaced.
  @Translations(entries={
	 @I18nEntryAnnotation(key="COLUMN_BAID",text="Id"),
     @I18nEntryAnnotation(key="COLUMN_BAROWSTATE",text="St"),
     @I18nEntryAnnotation(key="COLUMN_BANAME",text="Name"),
     @I18nEntryAnnotation(key="COLUMN_OGNAME",text="Manufacturer"),
     @I18nEntryAnnotation(key="COLUMN_BASIZE",text="Size"),
     @I18nEntryAnnotation(key="COLUMN_BACELLTYPE",text="Cell Type"),
     @I18nEntryAnnotation(key="COLUMN_BARECHARGEABLE",text="Re"), 
     @I18nEntryAnnotation(key="COLUMN_BAVOLTAGE",text="Volts"), 
     @I18nEntryAnnotation(key="COLUMN_BACAPACITY",text="Capacity"),
     @I18nEntryAnnotation(key="COLUMN_BACOMMENT",text="Comment"),
	 
	 @I18nEntryAnnotation(key="TAB_TITLE",text="Battery Types"),
	 @I18nEntryAnnotation(key="TAB_TOOLTIP",text="This is the place to add new battery types used as templates for \"My Batteries\""),
	 @I18nEntryAnnotation(key="TABLE_TITLE",text="Battery Types"),
	 @I18nEntryAnnotation(key="SEARCH_HINT",text="Enter name/value"),
		
	 @I18nEntryAnnotation(key="TOOLTIP_ADD",text="Create a new battery"),
	 @I18nEntryAnnotation(key="TOOLTIP_EDIT",text="Edit the selected batteries"),
	 @I18nEntryAnnotation(key="TOOLTIP_VIEW",text="View the selected batteries (read-only)"),
	 @I18nEntryAnnotation(key="TOOLTIP_COPY",text="Copy the selected batteries"),
	 @I18nEntryAnnotation(key="TOOLTIP_ACTIVE",text="Reactivate the selected batteries"),
	 @I18nEntryAnnotation(key="TOOLTIP_INACTIVE",text="Deactivate the selected batteries"),
	 @I18nEntryAnnotation(key="TOOLTIP_TRASH",text="Delete the selected batteries (moved to trash)"),
	 @I18nEntryAnnotation(key="TOOLTIP_DELETE",text="Delete the selected batteries from trash (final delete)"),
	 @I18nEntryAnnotation(key="TOOLTIP_REFRESH",text="Refresh the battery types"),
	 @I18nEntryAnnotation(key="TOOLTIP_PRINT",text="Print the battery types, press arrow to choose orientation"),
		
	 @I18nEntryAnnotation(key="POPUP_ADD",text="New Battery..."),
	 @I18nEntryAnnotation(key="POPUP_EDIT",text="Edit..."),
	 @I18nEntryAnnotation(key="POPUP_VIEW",text="View..."),
	 @I18nEntryAnnotation(key="POPUP_COPY",text="Copy..."),
	 @I18nEntryAnnotation(key="POPUP_ACTIVE",text="Reactivate"),
	 @I18nEntryAnnotation(key="POPUP_INACTIVE",text="Deactivate"),
	 @I18nEntryAnnotation(key="POPUP_TRASH",text="Move to Trash"),
	 @I18nEntryAnnotation(key="POPUP_DELETE",text="Delete..."),
	 @I18nEntryAnnotation(key="POPUP_REFRESH",text="Refresh List"),
	 @I18nEntryAnnotation(key="POPUP_PRINT",text="Print..."),
		
	 @I18nEntryAnnotation(key="ERROR_CHANGE",text="Error: The selected batteries could not be changed"),
	 @I18nEntryAnnotation(key="SUCCESS_CHANGE",text="Successfully changed %count% batteries"),
		
	 @I18nEntryAnnotation(key="ERROR_DELETED",text="Error: The selected datasets could not be deleted"),
	 @I18nEntryAnnotation(key="SUCCESS_DELETED",text="Successfully deleted %count% batteries"),
		
	 @I18nEntryAnnotation(key="ASK_DELETE",text="<html>Shall the battery dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>" +
		                                           "&nbsp;<br>Dataset references will be also unlinked:<br>" +
		                                           "&nbsp;<br>My Battery</html>"), 
	 @I18nEntryAnnotation(key="BUTTON_DELETE",text="Delete"),
	 @I18nEntryAnnotation(key="BUTTON_DELETE_KEEP",text="Keep"),
		
	 @I18nEntryAnnotation(key="FILTER_VIEW",text="Battery Types Filters"),
	 @I18nEntryAnnotation(key="FILTER_ORGANIZATION",text="By Manufacturer"),
	 @I18nEntryAnnotation(key="FILTER_SIZE",text="By Size"),
	 @I18nEntryAnnotation(key="FILTER_IEC",text="By IEC Name"),
	 @I18nEntryAnnotation(key="FILTER_CELLTYPE",text="By Cell Type"),
	 @I18nEntryAnnotation(key="FILTER_CAPAUNIT",text="By Capacity Unit"),
	 @I18nEntryAnnotation(key="FILTER_RECHARGEABLE",text="By Rechargeable Feature"),
	 @I18nEntryAnnotation(key="FILTER_YEAR",text="By Year"),
	 @I18nEntryAnnotation(key="FILTER_CREATED",text="By Creation Date"),
	 @I18nEntryAnnotation(key="FILTER_CHANGED",text="By Change Date"),
	
	 @I18nEntryAnnotation(key="SEARCH_VIEW",text="Battery Types Search"),
	 @I18nEntryAnnotation(key="SEARCH_BAID",text="Id"),
	 @I18nEntryAnnotation(key="SEARCH_NAME",text="Name"),
	 @I18nEntryAnnotation(key="SEARCH_SIZE",text="Sizes"),
	 @I18nEntryAnnotation(key="SEARCH_IEC",text="IEC Name"),
	 @I18nEntryAnnotation(key="SEARCH_CELLTYPE",text="Cell Type"),
	 @I18nEntryAnnotation(key="SEARCH_CAPAUNIT",text="Capacity Unit"),
	 @I18nEntryAnnotation(key="SEARCH_ID",text="ID 1/2"),
	 @I18nEntryAnnotation(key="SEARCH_YEAR",text="Year"),
	 @I18nEntryAnnotation(key="SEARCH_PHOTO_NAME",text="Photo Name"),
	 @I18nEntryAnnotation(key="SEARCH_URL",text="Internet"),
	 @I18nEntryAnnotation(key="SEARCH_COMMENT",text="Comment"),
	 @I18nEntryAnnotation(key="SEARCH_CRUSER",text="Created By"),
	 @I18nEntryAnnotation(key="SEARCH_CHUSER",text="Modified By"), 
		
	 @I18nEntryAnnotation(key="PRINT_TITLE",text="Battery Types [%database%]"),
	 @I18nEntryAnnotation(key="PRINT_SEARCH",text="searching for"),
	 @I18nEntryAnnotation(key="PRINT_FILTER",text="filtering"),
	 @I18nEntryAnnotation(key="PRINT_ITEMS",text="Items %from%...%to% of %total%"),
	 @I18nEntryAnnotation(key="ENABLED_RENDERER_TIP",text="This battery is rechargeable (secondary battery)")
  })
  public BatteryTab() throws InstantiationException {
	  // At run time this no-argument constructor throws; only design-time tools may create a tab
	  // without a connector.
	  if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  }
  
  // Order matters here: the connector is assigned before any code that builds loaders or filters,
  // and setupFilters and setupSearch run last because they need both the panel and the connector.
  public BatteryTab(DatabaseConnector c) {
	  
	//Super constructor
	super(BattmanApplication.getText(BatteryTab.class, "TAB_TITLE"), 
		  BattmanApplication.getText(BatteryTab.class, "TAB_TOOLTIP"), 
		  false, 
		  (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_DOCUMENT_TEXT.toString()),
		  BattmanApplication.getInstance().getMainWindow().getTableMenu(),
		  BattmanApplication.getCoreValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW"));
		  
	// Page size comes from the DatabaseSessionUnitListEntries setting, falling back to 25 rows per
	// page.
	tablePanel.getNavigator().setEntriesPerPage((Integer) CommonsSettings.getValue("DatabaseSessionUnitListEntries", 25)); //override default
	
	//Assign connector - must be set before any loaders are set (setupLoaders, refresh or startControl)
	this.connector = c;
	
	//Init GUI
	super.tablePanel.setTitle(BattmanApplication.getText(BatteryTab.class, "TABLE_TITLE"));
	// The same document icon used for the tab is scaled to 24 pixels for the table title.
	ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_DOCUMENT_TEXT.toString());	
	super.tablePanel.setIcon(BalloonTips.scaleIcon(icon, 24));
	
	//Register the shared actions supported by this tab
	super.supportedActions = (String[]) ArrayUtils.add(super.supportedActions,"Delete");
	// Adding these names lets the application's shared Delete, Cut, Copy, Print and Find commands
	// reach processAction while this tab is in control.
	super.supportedActions = (String[]) ArrayUtils.add(super.supportedActions,"Cut");
	super.supportedActions = (String[]) ArrayUtils.add(super.supportedActions,"Copy");
	super.supportedActions = (String[]) ArrayUtils.add(super.supportedActions, "Print");
	super.supportedActions = (String[]) ArrayUtils.add(super.supportedActions, "Find");

	//Link keys through ActionMaps: Impl cut for battery types simply refers to mark datasets as deleted
	super.tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") {  
		// The table's cut key does not use the clipboard; it moves the selected battery types to
		// trash by setting row state 'D'.
		@Override
		public void actionPerformed(ActionEvent e) {
		  changeSelectionRowState('D');
		}
	});
	super.tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") { 
		// The table's copy key opens the battery editor in copy mode instead of copying cell text.
		@Override
		public void actionPerformed(ActionEvent e) {
		  startEditor("Copy");
		}
	});
	
	//Custom delete check: Delete may be enabled for trash datasets only
	EnableCheck deleteCheck = table -> {
		Object[][] data = ((TablePanel) table).getSelectedRows();
		boolean hasData = (data.length >= 1);
		for(Object[] row : data) {
			 Object rowState = TableUtils.toMap(row, BatteryTab.COLUMN_DEFS).get("BAROWSTATE");
			 if (!rowState.equals("D")) {
				 return false;
			 }
		}
		return hasData;
	};
	
	//Add actions
	super.tablePanel.getActionBar().setActions(new ActionDefinition[] {
	  new ActionDefinition("Add", BattmanApplication.getText(getClass(),"TOOLTIP_ADD"), BattmanApplication.getText(getClass(),"POPUP_ADD")),//"New Battery..."
	  new ActionDefinition("Separator"),
	  new ActionDefinition("Edit", BattmanApplication.getText(getClass(),"TOOLTIP_EDIT"), BattmanApplication.getText(getClass(),"POPUP_EDIT")).setSelectionRule("+"),//"Edit..."
	  new ActionDefinition("View", BattmanApplication.getText(getClass(),"TOOLTIP_VIEW"), BattmanApplication.getText(getClass(),"POPUP_VIEW")).setSelectionRule("+"),//"View..."
	  new ActionDefinition("Copy", BattmanApplication.getText(getClass(),"TOOLTIP_COPY"), BattmanApplication.getText(getClass(),"POPUP_COPY")).setSelectionRule("+"),
	  new ActionDefinition("Separator"),
	  new ActionDefinition("Active", BattmanApplication.getText(getClass(),"TOOLTIP_ACTIVE"), BattmanApplication.getText(getClass(),"POPUP_ACTIVE")),//"Reactivate"
	  new ActionDefinition("Inactive", BattmanApplication.getText(getClass(),"TOOLTIP_INACTIVE"), BattmanApplication.getText(getClass(),"POPUP_INACTIVE")),//"Deactivate"
	  new ActionDefinition("Trash", BattmanApplication.getText(getClass(),"TOOLTIP_TRASH"), BattmanApplication.getText(getClass(),"POPUP_TRASH")).setSelectionRule("+"),//"Move to Trash",
	  new ActionDefinition("Delete", BattmanApplication.getText(getClass(),"TOOLTIP_DELETE"), BattmanApplication.getText(getClass(),"POPUP_DELETE")).setEnableCheck(deleteCheck),
	  new ActionDefinition("Separator"),
	  new ActionDefinition("Refresh", BattmanApplication.getText(getClass(),"TOOLTIP_REFRESH"), BattmanApplication.getText(getClass(),"POPUP_REFRESH")),
	
	  new ActionDefinition("Print", BattmanApplication.getText(getClass(),"TOOLTIP_PRINT"), null, 
			                     BattmanApplication.getText(getClass(),"POPUP_PRINT"), 
			                     TableUtils.createEnableCheck(tablePanel), "printLandscape", "always")//Landscape printing is default
	});
	
	//Setup table model
	super.tablePanel.setColumns(COLUMN_DEFS);
	
	//Setup cell renderers
	RowStateRenderer statusRenderer = new RowStateRenderer();
	// The row-state column shows its state code through a dedicated renderer.
	super.tablePanel.setRenderer("BAROWSTATE", statusRenderer); 
	StrikeOutRenderer ogRenderer = new StrikeOutRenderer();
	super.tablePanel.setRenderer("OGNAME", ogRenderer);
	// The manufacturer is struck out when its organization row state is "I". The join in
	// DATA_QUERY keeps only organizations in state A or I, and String.valueOf turns a missing
	// state into "null", which does not strike out.
	ogRenderer.setStrikeOutCondition((table, row, column) -> {
	  try {
	    return String.valueOf((Object) tablePanel.getValueAt(row, "OGROWSTATE")).equals("I");
	  } catch (Exception ex) {
	    BattmanApplication.logException(ex);
	    return false;
	  }
	});
	// One right-aligned text renderer is shared by the three numeric columns.
	TextRenderer rightRenderer = new TextRenderer();
	rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
	tablePanel.setRenderer("BACAPACITY", rightRenderer);
	tablePanel.setRenderer("BAVOLTAGE", rightRenderer);
	tablePanel.setRenderer("BAID", rightRenderer);
	// The rechargeable flag is shown as yes/no, with the tip text explaining what a rechargeable
	// battery is.
	YesNoRenderer yesNoRenderer = new YesNoRenderer(BattmanApplication.getText(getClass(), "ENABLED_RENDERER_TIP"), null, null, null);
	super.tablePanel.setRenderer("BARECHARGEABLE", yesNoRenderer);
	  
	//Add listeners, this is done later in configure method
    
    //Setup filter and search view
    JButton b = (JButton) super.tablePanel.getActionBar().getButton("Edit");
	// Sessions with access level USER_RO get View instead of Edit as the table's default button,
	// so the default action opens the read-only editor.
	if ("USER_RO".equals(((BattManDatabaseManager) c.getDatabaseManager()).getSessionAccessLevel(c))) {
      b = (JButton) super.tablePanel.getActionBar().getButton("View");
    }
    super.tablePanel.setDefaultButton(b);
    setupFilters();
    setupSearch();
  }
  
  @Override
  protected void setupFilters() {
	// Without a connection no filter view is built at all, and superclass code then sees
	// filterview unset for this tab.
	if (!connector.isConnected()) return;
	  
	super.filterview = new CollapsibleOptionsView(BattmanApplication.getText(getClass(), "FILTER_VIEW"));
	// XOR is removed from the operator choice; getFilterConstraints passes the chosen operator,
	// lowercased, to each filter constraint.
	super.filterview.getOptionsPanel().removeLogicOperator("XOR");
	// Clicks on the apply button are delivered to this tab's actionPerformed.
	super.filterview.getOptionsPanel().getApplyButton().addActionListener(this);
    	
	filterOrganization = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_ORGANIZATION"));
	// Each combo refresher keeps the user's choice across a reload: it remembers the selected
	// item, clears the list, adds ITEM_NONE, fills the list from the query, marks ITEM_NONE as the
	// reset state, then selects the item again by key. If key 7 was selected and still exists
	// after the reload, findItem finds it again; if the connection is gone, only ITEM_NONE
	// remains.
	Runnable organizationRefresh = () -> {
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterOrganization.getComboBoxPanel().getComboBox().getSelectedItem();
	    filterOrganization.getComboBoxPanel().getComboBox().removeAllItems();
	    filterOrganization.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
	    if (connector.isConnected()) {
	      // The organization query is fetched for this connection and its %rowstates% placeholder
	      // is replaced by the row-state mask constraint before filling.
	      String queryOrganization = BattmanApplication.getDatabaseValue(OrganizationUtils.class,"QUERY_ORGANIZATION_ALL", connector, true);
	      queryOrganization = queryOrganization.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
									   
	      // A pooled connection is passed to fillComboBox together with the connector.
	      Connection con = connector.getConnectionFromPool();										   
	      ComboBoxUtils.fillComboBox(filterOrganization.getComboBoxPanel().getComboBox(), connector, con, queryOrganization, null, false, false, true);
	      filterOrganization.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
	      // The reset state is set while ITEM_NONE is selected, so resetting the filter means no
	      // manufacturer restriction.
	      filterOrganization.getComboBoxPanel().setResetState();
	      if (item != null)
		  filterOrganization.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterOrganization.getComboBoxPanel().getComboBox(), item.getKey()));
		}
	  } catch (Exception ex) {
	    BattmanApplication.logException(ex);
	  }
	};
	// Run once now to fill the list, then register it so the filter view can reload the values
	// later.
	organizationRefresh.run();
	filterOrganization.setRefresher(organizationRefresh);
    super.filterview.addUnit("filterOrganization", filterOrganization);
    
    filterSize = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_SIZE"));
	// Size values use the same reload-and-reselect pattern as the manufacturer list, read from
	// QUERY_SIZE_ALL.
	Runnable sizeRefresh = () -> {  
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterSize.getComboBoxPanel().getComboBox().getSelectedItem();
		filterSize.getComboBoxPanel().getComboBox().removeAllItems();
		filterSize.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		  String querySize = BattmanApplication.getDatabaseValue(BatteryUtils.class,"QUERY_SIZE_ALL", connector, true);
		  querySize = querySize.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
			
		  Connection con = connector.getConnectionFromPool();
			
		  ComboBoxUtils.fillComboBox(filterSize.getComboBoxPanel().getComboBox(), connector, con, querySize, null, false, false, true);
		  filterSize.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		  filterSize.getComboBoxPanel().setResetState();
		  if (item != null)
			filterSize.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterSize.getComboBoxPanel().getComboBox(), item.getKey()));
		  }
		} catch (Exception ex) {
		  BattmanApplication.logException(ex);
	  }
	};
	sizeRefresh.run();
	filterSize.setRefresher(sizeRefresh);
	super.filterview.addUnit("filterSize", filterSize);
    
	filterIEC = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_IEC"));
	// IEC name values use the same reload-and-reselect pattern, read from QUERY_IEC_ALL.
	Runnable iecRefresh = () -> {
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterIEC.getComboBoxPanel().getComboBox().getSelectedItem();
		filterIEC.getComboBoxPanel().getComboBox().removeAllItems();
		filterIEC.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		  String queryIEC = BattmanApplication.getDatabaseValue(BatteryUtils.class,"QUERY_IEC_ALL", connector, true);
		  queryIEC = queryIEC.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
			
		  Connection con = connector.getConnectionFromPool();
			
		  ComboBoxUtils.fillComboBox(filterIEC.getComboBoxPanel().getComboBox(), connector, con, queryIEC, null, false, false, true);
		  filterIEC.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		  filterIEC.getComboBoxPanel().setResetState();
		  if (item != null)
			filterIEC.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterIEC.getComboBoxPanel().getComboBox(), item.getKey()));
		  }
		} catch (Exception ex) {
		  BattmanApplication.logException(ex);
	  }
	};
	iecRefresh.run();
	filterIEC.setRefresher(iecRefresh);
	super.filterview.addUnit("filterIEC", filterIEC);
		
	filterCellType = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CELLTYPE"));
	// Cell type values use the same reload-and-reselect pattern, read from QUERY_CELLTYPE_ALL.
	Runnable cellTypeRefresh = () -> {
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterCellType.getComboBoxPanel().getComboBox().getSelectedItem();
		filterCellType.getComboBoxPanel().getComboBox().removeAllItems();
		filterCellType.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		  String queryCellType = BattmanApplication.getDatabaseValue(BatteryUtils.class,"QUERY_CELLTYPE_ALL", connector, true);
		  queryCellType = queryCellType.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
			
		  Connection con = connector.getConnectionFromPool();
			
		  ComboBoxUtils.fillComboBox(filterCellType.getComboBoxPanel().getComboBox(), connector, con, queryCellType, null, false, false, true);
		  filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		  filterCellType.getComboBoxPanel().setResetState();
		  if (item != null)
			filterCellType.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterCellType.getComboBoxPanel().getComboBox(), item.getKey()));
		  }
		} catch (Exception ex) {
		  BattmanApplication.logException(ex);
	  }
	};
	cellTypeRefresh.run();
	filterCellType.setRefresher(cellTypeRefresh);
    super.filterview.addUnit("filterCellType", filterCellType);
		
	filterCapaUnit = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_CAPAUNIT"));
	// Capacity unit values use the same reload-and-reselect pattern, read from QUERY_CAPAUNIT_ALL.
	Runnable capaUnitRefresh = () -> {
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterCapaUnit.getComboBoxPanel().getComboBox().getSelectedItem();
		filterCapaUnit.getComboBoxPanel().getComboBox().removeAllItems();
		filterCapaUnit.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
		  String queryCapaUnit = BattmanApplication.getDatabaseValue(BatteryUtils.class,"QUERY_CAPAUNIT_ALL", connector, true);
		  queryCapaUnit = queryCapaUnit.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
			
		  Connection con = connector.getConnectionFromPool();
			
		  ComboBoxUtils.fillComboBox(filterCapaUnit.getComboBoxPanel().getComboBox(), connector, con, queryCapaUnit, null, false, false, true);
		  filterCapaUnit.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		  filterCapaUnit.getComboBoxPanel().setResetState();
		  if (item != null)
			 filterCapaUnit.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterCapaUnit.getComboBoxPanel().getComboBox(), item.getKey()));
		}
	  } catch (Exception ex) {
	    BattmanApplication.logException(ex);
	  }
	};
	capaUnitRefresh.run();
	filterCapaUnit.setRefresher(capaUnitRefresh);
    super.filterview.addUnit("filterCapaUnit", filterCapaUnit);
		
	// The rechargeable filter offers only ITEM_NONE plus fixed boolean items, so it needs no
	// database query and no refresher.
	filterRechargeable = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_RECHARGEABLE"));
	filterRechargeable.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
	ComboBoxUtils.fillBooleanItems(filterRechargeable.getComboBoxPanel().getComboBox(), null, false);
	filterRechargeable.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
	filterRechargeable.getComboBoxPanel().setResetState();
    super.filterview.addUnit("filterRechargeable", filterRechargeable);
	
    filterYear = new ComboBoxUnit(BattmanApplication.getText(getClass(), "FILTER_YEAR"));
	// Year values use the same reload-and-reselect pattern, read from QUERY_YEAR_ALL.
	Runnable yearRefresh = () -> {
	  //Set selectable values, prevents selected value to reset
	  try {
	    BatteryItem item = (BatteryItem) filterYear.getComboBoxPanel().getComboBox().getSelectedItem();
		filterYear.getComboBoxPanel().getComboBox().removeAllItems();
		filterYear.getComboBoxPanel().addItem(ComboBoxPanel.ITEM_NONE);
		if (connector.isConnected()) {
	      String queryYear = BattmanApplication.getDatabaseValue(BatteryUtils.class,"QUERY_YEAR_ALL", connector, true);
		  queryYear = queryYear.replaceAll("(%rowstates%)", DBUtils.getRowStateMaskConstraint(3));
			
		  Connection con = connector.getConnectionFromPool();
			
		  ComboBoxUtils.fillComboBox(filterYear.getComboBoxPanel().getComboBox(), connector, con, queryYear, null, false, false, true);
		  filterYear.getComboBoxPanel().setSelectedItem(ComboBoxPanel.ITEM_NONE);
		  filterYear.getComboBoxPanel().setResetState();
		  if (item != null)
			filterYear.getComboBoxPanel().setSelectedItem(ComboBoxUtils.findItem(filterYear.getComboBoxPanel().getComboBox(), item.getKey()));
		}
	  } catch (Exception ex) {
	    BattmanApplication.logException(ex);
	  }
	};
	yearRefresh.run();
	filterYear.setRefresher(yearRefresh);
	super.filterview.addUnit("filterYear", filterYear);
	
    // Both date range filters share the day format, quick format and input regex configured for
    // DateUnit.
    String dateFormat = CommonsSettings.getClassValue(DateUnit.class, "DAY_FORMAT");
    String quickDateFormat = CommonsSettings.getClassValue(DateUnit.class, "DAY_QUICK_FORMAT");
    String dateRegex = CommonsSettings.getClassValue(DateUnit.class, "DAY_REGEX");
		
	filterCreated = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CREATED"), dateFormat, dateRegex);
	filterCreated.getDateRangePanel().setQuickFormat(quickDateFormat);
	super.filterview.addUnit("filterCreated", filterCreated);
		
	filterChanged = new DateRangeUnit(BattmanApplication.getText(getClass(), "FILTER_CHANGED"), dateFormat, dateRegex);
	filterChanged.getDateRangePanel().setQuickFormat(quickDateFormat);
	super.filterview.addUnit("filterChanged", filterChanged);
	
    // The filter view is attached to the table and registered under a key that contains the
    // connection id, so each connection keeps its own filter settings.
    super.tablePanel.setFilterView(super.filterview);
    BattmanApplication.registerUnit("SessionTabBattery." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".filter", super.filterview.getOptionsPanel());
  }
  
  protected void setupSearch() {
	// Each addField call returns the checkbox bound to one BATTERY column. Columns such as BAIEC
	// or BAURL are searched in the where clause even though DATA_QUERY does not select them.
	super.searchview = new DBTableSearchOptionsView(BattmanApplication.getText(getClass(), "SEARCH_VIEW"));
	super.searchview.getSearchButton().addActionListener(this);
	DBTableSearchOptionsPanel searchPanel = super.searchview.getDBTableSearchOptionsPanel();
	searchBAID = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_BAID"), true, "BAID");
	searchName = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_NAME"), true, "BANAME");
	searchSize = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_SIZE"), true, "BASIZE");
	searchIEC = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_IEC"), true, "BAIEC");
	searchCellType = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CELLTYPE"), true, "BACELLTYPE");
	searchCapaUnit = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CAPAUNIT"), true, "BACAPAUNIT");
	searchID = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_ID"), true, "BAID1");
	searchYear = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_YEAR"), true, "BAYEAR");
	searchPhotoName = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_PHOTO_NAME"), true, "BAPHOTONAME");
	searchInternet = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_URL"), true, "BAURL");
	searchComment = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_COMMENT"), true, "BACOMMENT");
	searchCreatedBy = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CRUSER"), true, "BACRUSER");
	searchModifiedBy = searchPanel.addField(BattmanApplication.getText(getClass(), "SEARCH_CHUSER"), true, "BACHUSER");
	
    // Lines up the checkboxes of the search panel before the view is attached to the table.
    BalloonTips.alignCheckBoxes(searchPanel.getItemCheckBoxes());
	super.tablePanel.setSearchView(super.searchview);
    // Registered per connection id in the same way as the filter view, with the suffix ".search".
    BattmanApplication.registerUnit("SessionTabBattery." + connector.getDatabaseManager().getDatabaseConnection(connector).getID("?") + ".search", searchPanel);
  }
  
  // Sets BAROWSTATE of all selected battery types to newState ('A', 'I' or 'D' from the callers)
  // in one transaction, stamps BACHANGED and BACHUSER, and logs the update through the session
  // changelog. It then reports the result in the status bar and reloads the table on success.
  protected void changeSelectionRowState(char newState) {
	if (!connector.isConnected()) return;
	  
	// A failure to get a pooled connection is ignored here and leaves c null for the steps below.
	Connection c = null;
	try {
		c = connector.getConnectionFromPool();
	} catch (Exception ex) {}
	
	boolean cp = false;
	boolean ac = false;
	int cSelect = 0;
	
	//Start transaction
	try {
	  // The value returned by startTransaction is kept in cp and handed back to finishTransaction,
	  // together with the update result.
	  cp = DBUtils.startTransaction(c); 
	} catch (Exception ex) {
	  BattmanApplication.logException(ex);
	  DBUtils.releaseConnectionFromPool(connector, c);
	  return;
	}
	
	BattManDatabaseManager sessionDBManager = BattmanApplication.getInstance().getDatabaseManager();
	// The method reference adapts the session manager's logUpdate to the processor that
	// updateRowState calls for each changed row.
	ChangelogUpdateProcessor changelogUPDATE = sessionDBManager::logUpdate;
	
	//Execute statement
	try {
	  // Builds a comma list of the selected BAIDs; rows with ids 3 and 12 give "3,12" and so
	  // "where BAID in (3,12)". An id that cannot be read as a number becomes -1.
	  DelimitedString s = new DelimitedString(",");
	  
	  //Get battery ids from table
	  Object[][] data = getTablePanel().getSelectedRows();
	  cSelect = data.length;
	  for(Object[] row : data)
		s.append(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("BAID")], -1)));
		  
	  String sWhere = "where BAID in " + "(" + s.toString() + ")";
	  // The schema-qualified table name is passed together with the plain name "BATTERY".
	  String fullTableName = connector.getTableSchema("BATTERY"); 
	  // ac keeps the result of the update; any exception thrown by the update leaves it false.
	  ac = DBUtils.updateRowState(c, connector, fullTableName, "BATTERY", 
		                                     "BAROWSTATE", newState, sWhere, 
		                                     "BACHANGED", new Date(), "BACHUSER", sessionDBManager.getSessionUserLogin(connector), 
		                                     changelogUPDATE); //no lobs here
	  } catch (Exception ex) {}
		
	  //Finish transaction
	  try {
		  // Finishing the transaction can still fail, and that is reported as an error too.
		  DBUtils.finishTransaction(c, ac, cp); 
	  } catch (Exception ex) {
		  ac = false;
	  }
	  
	  // The connection goes back to the pool before any message, whatever the outcome.
	  DBUtils.releaseConnectionFromPool(connector, c);
      
	  // On success the message shows the number of selected rows for 5000 ms, and the table is
	  // reloaded so the new states and any active row-state selection apply.
	  if (ac) {
		BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getTextReplaced(getClass(),
      														       "SUCCESS_CHANGE", 
      														       new String[] {"(%count%)"},
                                      							   new String[] {String.valueOf(cSelect)}), 
      													 StatusLevel.INFO, 5000);
      	refresh();//executes query for table and updates it!
      } else {
      	BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_CHANGE"), 
        												 StatusLevel.ERROR);
      }
  }
  
  // Final delete of the selected battery types after confirmation. Inside one transaction it first
  // unlinks MYBATTERY rows that reference them (MYBAID set to null), then deletes the BATTERY
  // rows. Every changed or deleted row gets a changelog entry.
  protected void deleteSelection() {
	
	ChoiceDialog warningDialog = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
	warningDialog.setMessageText(BattmanApplication.getText(getClass(), "ASK_DELETE"));//confirmation
	warningDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
	BattmanApplication.getInstance().attachMenu(warningDialog);
	// The dialog gets a fixed size so that the multi-line HTML warning fits.
	warningDialog.setSize(new Dimension(440,350)); 
	warningDialog.setHelpID(CommonsSettings.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
	// The two added buttons and the library's standard button receive names so they can be found
	// by name.
	warningDialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE"); 
	warningDialog.addButton(BattmanApplication.getText(getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
	warningDialog.addButton(2).setName("BUTTON_CANCEL");
	warningDialog.setDefaultButton(1);
	String assignedTo = "AskDeleteBatteryDialog";
	
	// The dialog is registered under a fixed id only while it is open and is removed right after
	// execute returns.
	BattmanApplication.registerUnit(assignedTo, warningDialog);
	int warningChoice = warningDialog.execute();
	BattmanApplication.removeUnit(assignedTo); 
	// Only choice 0 (the first button added, Delete) continues; any other returned value ends the
	// method without touching the database.
	if (warningChoice != 0) return;
	
	// The connection is checked only after the user has confirmed.
	if (!connector.isConnected()) return;
	
	Connection c = null;
	try {
		c = connector.getConnectionFromPool();
	} catch (Exception ex) {}
	
	ResultSet rsMyBattery = null;
	ResultSet rsBattery = null;
	
	boolean cp = false;
	boolean ac = false;
	int cSelect = 0;
	
	//Start transaction
	try {
	  cp = DBUtils.startTransaction(c); 
	} catch (Exception ex) {
	  BattmanApplication.logException(ex);
	  DBUtils.releaseConnectionFromPool(connector, c);
	  return;
	}
	
	BattManDatabaseManager sessionDBManager = BattmanApplication.getInstance().getDatabaseManager();
	ChangelogDeleteProcessor changelogDELETE = sessionDBManager::logDelete;
	ChangelogUpdateProcessor changelogUPDATE = sessionDBManager::logUpdate;
		
	// The id list is built exactly as in changeSelectionRowState, and it is used in both
	// statements below.
	try {
	  DelimitedString s = new DelimitedString(",");
	  //Get battery ids from table
	  Object[][] data = getTablePanel().getSelectedRows();
	  cSelect = data.length;
	  for(Object[] row : data)
		s.append(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("BAID")], -1)));
	  
	  //Get all references and change reference key
	  rsMyBattery = DBUtils.executeQuery(c, 
	                                     BattmanApplication.getDatabaseValue(BatteryUtils.class,
		                                                                              "SELECT_FOR_UPDATE_MYBATTERY_MYBAID", 
		                                                                              connector, true).replaceAll("(%baids%)", s.toString()), 
	                                     ResultSet.CONCUR_UPDATABLE);
	  // Each referencing MYBATTERY row is unlinked and logged. The photo column is listed with a
	  // checksum placeholder so the changelog snapshots leave out its bytes. The snapshot before
	  // and the snapshot after updateRow go into an UPDATE changelog keyed by MYID.
	  while (rsMyBattery.next()) {
		List lobColumnInfo = new ArrayList<>();
		byte[] lobData = connector.getBytes(rsMyBattery, "MYPHOTO");
		lobColumnInfo.add(new ImmutablePair("MYPHOTO", ChangelogUtils.calculateChecksumPlaceholder(lobData)));
		int tupleId = rsMyBattery.getInt("MYID");
		
		JDBCConfiguration config = ChangelogUtils.convertTupleDataNoLOBs(rsMyBattery, connector, lobColumnInfo); 
		// Clearing MYBAID removes the reference before the battery rows are deleted below.
		rsMyBattery.updateNull("MYBAID");
		rsMyBattery.updateRow();
		JDBCConfiguration configAfter = ChangelogUtils.convertTupleDataNoLOBs(rsMyBattery, connector, lobColumnInfo); 
		changelogUPDATE.createUPDATEChangelog(connector, "MYBATTERY", config, configAfter, tupleId);
	  }
	  // The first result set is closed before the delete query runs on the same connection.
	  DBUtils.closeRSAndStatement(rsMyBattery);
		
	  //Delete batteries
	  rsBattery = DBUtils.executeQuery(c, 
                                       BattmanApplication.getDatabaseValue(BatteryTab.class,
		                                                                             "SELECT_FOR_DELETE", connector, true).replaceAll("(%baids%)", s.toString()),
                                       ResultSet.CONCUR_UPDATABLE);
	  // Each battery row is captured as a changelog snapshot, with BAPHOTO as a checksum
	  // placeholder, before deleteRow removes it; the DELETE changelog is keyed by BAID.
	  while (rsBattery.next()) {
		List lobColumnInfo = new ArrayList<>();
		byte[] lobData = connector.getBytes(rsBattery, "BAPHOTO");
		lobColumnInfo.add(new ImmutablePair("BAPHOTO", ChangelogUtils.calculateChecksumPlaceholder(lobData)));
		int tupleId = rsBattery.getInt("BAID");
			
		JDBCConfiguration config = ChangelogUtils.convertTupleDataNoLOBs(rsBattery, connector, lobColumnInfo); 
		rsBattery.deleteRow(); //does not commit here
		changelogDELETE.createDELETEChangelog(connector, "BATTERY", config, tupleId);
	  }
	  DBUtils.closeRSAndStatement(rsBattery);
	  
	  // ac becomes true only if both loops and both closes finish without an exception; otherwise
	  // finishTransaction gets false.
	  ac = true;
	} catch(Exception ex) {
	  BattmanApplication.logException(ex);
	  ac = false;
	}
		
	//Finish transaction
	try {
	  DBUtils.finishTransaction(c, ac, cp);     
	} catch(Exception ex) {
	  BattmanApplication.logException(ex);
	  ac = false;
	}
	  
	DBUtils.releaseConnectionFromPool(connector, c);
	  
	// Same reporting as changeSelectionRowState, using the deleted-count and delete-error texts.
	if (ac) {
	  BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getTextReplaced(getClass(),
      													           "SUCCESS_DELETED", 
      													           new String[] {"(%count%)"},
      										                       new String[] {String.valueOf(cSelect)}), 
      													       StatusLevel.INFO, 5000);
      refresh();//executes query for table and updates it!
    } else {
      BattmanApplication.getInstance().getMainWindow().getDockingManager().getStatusBar().showMessage(BattmanApplication.getText(getClass(), "ERROR_DELETED"), 
        												       StatusLevel.ERROR);
    }
  }
  
  @Override
  public void configureUnit(String id, Configuration c) {
	super.configureUnit(id, c);
	refresh();
	
	// Pressing Enter in the search field reaches actionPerformed, whose source check calls
	// refresh.
	tablePanel.getSearchField().addActionListener(this);
	
	//Print button
    ConfigurationBinder.restore(id, c, (DropDownButton) super.tablePanel.getActionBar().getButton("Print"), "BUTTON_PRINT");
    
	String searchHint = BattmanApplication.getText(getClass(), "SEARCH_HINT");
	BalloonTips.setHint(super.tablePanel.getSearchField().getTextField(),searchHint);
  }
  
  @Override
  public void storeUnit(String id, Configuration c) {
	super.storeUnit(id, c);
	
	//Print button
    ConfigurationBinder.store(id, c, (DropDownButton) super.tablePanel.getActionBar().getButton("Print"), "BUTTON_PRINT");
  } 
  
  protected void setupLoaders() {
    // Loaders are created only once per tab, on the first refresh with a live connection. Every
    // SQLProvider is a lambda, so each load reads the current row-state selection, search text and
    // filter values again.
    if (!connector.isConnected()) return;
    if (super.tablePanel.getLoader() == null) {
      
      //DATA Loader
      SQLProvider dataSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        // The plain loader removes the %constraints% placeholder entirely, leaving only the
        // row-state condition.
        statement = statement.replaceAll("(%constraints%)", "");
      
        return statement;
      };
      
      SQLProvider countSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        statement = statement.replaceAll("(%constraints%)", "");
      
        return statement;
      };
      
      // The count statement is passed first, then the data statement, for paging.
      TableLoader loaderData = new SQLTableLoader(connector, countSQL, dataSQL);
      
      //SEARCH Loader
      SQLProvider searchDataSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        // The search loader inserts the "and (...)" text from getSearchConstraints.
        statement = statement.replaceAll("(%constraints%)", getSearchConstraints());
      
        return statement;
      };
      
      SQLProvider searchCountSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        statement = statement.replaceAll("(%constraints%)", getSearchConstraints());
      
        return statement;
      };  
      
      TableLoader loaderSearch = new SQLTableLoader(connector, searchCountSQL, searchDataSQL);
      
      //FILTER Loader
      SQLProvider filterDataSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "DATA_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        // The filter loader inserts the "and (...)" text from getFilterConstraints; count and data
        // use the same text so the totals match.
        statement = statement.replaceAll("(%constraints%)", getFilterConstraints());
      
        return statement;
      };
      
      SQLProvider filterCountSQL = () -> {
        String rowStates = tablePanel.getRowStateConstraint();
        String statement = BattmanApplication.getDatabaseValue(BatteryTab.class,
                                                               "COUNT_QUERY", connector, true).replaceAll("(%rowstates%)", rowStates);
        statement = statement.replaceAll("(%constraints%)", getFilterConstraints());
      
        return statement;
      };
      
      TableLoader loaderFilter = new SQLTableLoader(connector, filterCountSQL, filterDataSQL);
      
      //Action for the manufacturer link
      LinkAction editAction = (item) -> {
    	// Opens the organization editor for the OGID stored in the clicked cell, passing 4 when
    	// the table is read-only and 2 otherwise, then resets the link item.
    	int id = (Integer) item.getData();
    	OrganizationUtils.editOrganizationDatasets(new String[] {String.valueOf(id)}, tablePanel.isReadOnly() ? 4 : 2, null);
    	item.setActive(false);
      };
      
      // Converts one DATA_QUERY row of 17 values into the 17 model columns. d walks the input and
      // c walks the output in the same order, so both must follow the select list.
      RowConverter dataConverter = (dataRow) -> {
    	//Initialize i18n
        LocaleSettings li = BattmanApplication.getInstance().getLocale();
    	
		int c = 0;
		int d = 0;
		Object[] values = new Object[COLUMN_DEFS.length];
		Object id = dataRow[d++];//BAID
		// BAID is formatted with the grouping pattern for the current locale; the plain integer
		// text is passed as the fallback text.
		values[c++] = NumberParser.format(id, LocaleSettings.toLocale(li),  "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(id))));
		values[c++] = dataRow[d++];//BAROWSTATE
		values[c++] = dataRow[d++];//BANAME
		String ogname = (String) dataRow[d++];//OGNAME
		LinkCell manufacturerCell = null;
		// A null manufacturer name, such as no organization or one dropped by the row-state
		// condition of the join, gives an empty link cell with no action.
		if ((ogname != null)) {
		  manufacturerCell = new LinkCell(ogname, editAction, ogname);
		  } else {
				manufacturerCell = new LinkCell("", (String) null, "");
        }
		values[c++] = manufacturerCell;
		values[c++] = dataRow[d++];//BASIZE
		values[c++] = dataRow[d++];//BACELLTYPE
		values[c++] = dataRow[d++];//BARECHARGEABLE
		  
		// String.valueOf turns a null voltage into "null", which is shown as empty; any other
		// value gets " V" appended, for example 1.2 gives "1.2 V" (the decimal separator depends
		// on the locale).
		Object v = dataRow[d++];
		String volts = NumberParser.format(v, LocaleSettings.toLocale(li), "##########.##########", String.valueOf(v));
		if(volts.equals("null")) volts = "";
		else  volts += " V";
		values[c++] = volts;//BAVOLTAGE
		  
		// Capacity is formatted now, but its slot (remembered as iCapa) is filled only after
		// BACAPAUNIT has been read further down.
		Object capacity = dataRow[d++];
		String capa = NumberParser.format(capacity, LocaleSettings.toLocale(li), "##########.##########", String.valueOf(capacity));
		int iCapa = c;
		values[c++] = "";//BACAPACITY
		
		String comment = String.valueOf(dataRow[d++]);//BACOMMENT
		// Line breaks in comments are replaced by spaces so that each cell stays on one line.
		values[c++] = comment.replaceAll("[\n\r]"," ");
		  
		values[c++] = dataRow[d++];//BACREATED
		values[c++] = dataRow[d++];//BACRUSER
		values[c++] = dataRow[d++];//BACHANGED
		values[c++] = dataRow[d++];//BACHUSER
		values[c++] = dataRow[d++];//OGID
		  
		// OGID is read back from the value just copied; null or non-numeric text leaves 0. The
		// result is stored as the manufacturer cell's data for editAction.
		int ic = 0;
		try {
		  ic = Integer.parseInt(String.valueOf(dataRow[d-1]));//OGID, see above
	    } catch (Exception ex) {}
		
		manufacturerCell.setData(Integer.valueOf(ic));
		values[c++] = dataRow[d++];//BACAPAUNIT	
		  
		// Completes the capacity cell: 2500 with unit "mAh" gives "2500 mAh", and a null capacity
		// gives an empty cell.
		String capaUnit = String.valueOf(dataRow[d-1]);
		values[iCapa] = (capa.equals("null")) ? "" : (capa + " " + capaUnit);
		values[c++] = dataRow[d++];//OGROWSTATE
		  
		return values;
      };
      
      //Set the converter for the DATA, SEARCH and FILTER Loader
      loaderData.setConverter(dataConverter);
      loaderSearch.setConverter(dataConverter);
      loaderFilter.setConverter(dataConverter);
      
      super.tablePanel.setLoaders(loaderData,loaderSearch,loaderFilter,false);
    }
  }
  
  // Makes sure the loaders exist before the superclass reloads, because they cannot be built until
  // a connection is present.
  @Override
  public void refresh() {
	setupLoaders();
    super.refresh();
  }
  
  @Override
  public void startControl(SharedAction[] sharedActionsList) {
    super.tablePanel.getActionBar().getButton("Delete").addPropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Trash").addPropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Copy").addPropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Print").addPropertyChangeListener(this);
    super.startControl(sharedActionsList);
    updateActions();
  }
	
  @Override
  public void stopControl() {
    // Removes the same four listeners that startControl added, so a tab that is not in control no
    // longer changes the shared actions.
    super.stopControl();

    super.tablePanel.getActionBar().getButton("Delete").removePropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Trash").removePropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Copy").removePropertyChangeListener(this);
    super.tablePanel.getActionBar().getButton("Print").removePropertyChangeListener(this);
  }
  
  @Override
  public void processAction(SharedAction action) {
    if (action.getCommand().equals("Delete")) {
      deleteSelection();
    } else if (action.getCommand().equals("Cut")) {
      changeSelectionRowState('D'); 
    } else if (action.getCommand().equals("Copy")) {
      startEditor("Copy");
    } else if (action.getCommand().equals("Print")) {
	  print(((DropDownButton) super.tablePanel.getActionBar().getButton("Print")).getActionCommand());
    } else if (action.getCommand().equals("Find")) {
	  SearchField theTable = super.tablePanel.getSearchField();
	  if (!theTable.getText().isEmpty() && !BalloonTips.isHintShown(theTable.getTextField())) {
		super.tablePanel.getSearchButton().doClick();//click event launches search
	  } else { //activate feature
	    new SearchActivator(theTable);
      }
    }
    super.processAction(action);
  }
	
  // Passes the selected BAIDs to the battery editor in a numeric mode. Add sends the single id
  // "-1" with mode 1, View uses 4, Copy uses 3, and any other mode (Edit) uses 2.
  final void startEditor(String mode) {
    //Determine selection
	Object[][] p = tablePanel.getSelectedRows();
	String[] values = new String[p.length];     
	for (int i=0;i<p.length;i++)
	  values[i] = String.valueOf(NumberParser.toInt(p[i][tablePanel.getColumnIndex("BAID")], -1));
    
    int iput_mode = 2;
	if (mode.equals("Add")) {
      values = new String[] {"-1"};
      iput_mode = 1;
    } else if (mode.equals("View"))  {
      iput_mode = 4;
    } else if (mode.equals("Copy")) {
      iput_mode = 3;
    }
		
	// Only Add can go ahead with nothing selected, because it replaces the list with "-1".
	if (values.length == 0) return;
	// The active search text is passed to the editor.
	String id = null;
	if (super.tablePanel.isSearchActive()) id = super.tablePanel.getSearchText();
	
	//Launch battery dialog editor
	Vector vid = BatteryUtils.editBatteryDatasets(values, iput_mode, id);
		  
	//Refresh the list if datasets were returned
	if (vid != null && !vid.isEmpty())
	  refresh();
  }
    
  // Builds the filter clause with the operator chosen in the filter view, lowercased. If nothing
  // was added or an exception occurred, it returns "and 0=1", which matches no rows. Otherwise it
  // returns "and (" + conditions + ")", which is appended after the row-state condition in the
  // templates.
  private String getFilterConstraints() {
	  
	StringBuilder where = new StringBuilder(0);
	try {
	  String logicOperator = super.filterview.getOptionsPanel().getLogicOperator().toLowerCase();
	  //Filter by organization
	  DBUtils.addFilterConstraint(filterOrganization, where, logicOperator, false/*not quoted*/, "BAOGID");
	  DBUtils.addFilterConstraint(filterSize, where, logicOperator, true, "BASIZE");
	  DBUtils.addFilterConstraint(filterIEC, where, logicOperator, true, "BAIEC");
	  DBUtils.addFilterConstraint(filterCellType, where, logicOperator, true, "BACELLTYPE");
	  DBUtils.addFilterConstraint(filterCapaUnit, where, logicOperator, true, "BACAPAUNIT");
	  DBUtils.addFilterConstraint(filterRechargeable, where, logicOperator, true, "BARECHARGEABLE");
	  DBUtils.addFilterConstraint(filterYear, where, logicOperator, false, "BAYEAR");
	  DBUtils.addFilterConstraint(filterCreated, where, logicOperator, "BACREATED");
	  DBUtils.addFilterConstraint(filterChanged, where, logicOperator, "BACHANGED");
	} catch (Exception ex) {
	  BattmanApplication.logException(ex);
	  where = null; //don't build on error!
	}
	if (where == null || where.length() < 1)
	  return "and 0=1"; //always false
	else
	  return "and (" + where + ")";
  }
    
  private String getSearchConstraints() { 
	//No support for logical operators in search
	StringBuilder where = new StringBuilder(0);
	// Apostrophes are removed from the search text before it goes into SQL, so O'Neil is searched
	// as ONeil.
	String spattern = super.tablePanel.getSearchField().getText();
	spattern = spattern.replaceAll("([\'])","");
	try {
	  String logicOperator = "or";
	  // -1 marks "not a number". "2010" makes the BAID and BAYEAR conditions take part next to the
	  // text ones, "AA" skips both, and the input "-1" is also treated as not a number.
	  int id = -1;
	  try {
	    id = Integer.parseInt(spattern);
	  } catch(Exception ex) {}
	  boolean isInt = (id != -1);

	  // Each selected checkbox adds a condition joined with "or"; the size and ID checkboxes match
	  // on two columns each.
	  if (searchBAID.isSelected() && isInt) 
	    DBUtils.addSearchConstraint(where, logicOperator, id, "BAID");
	  if (searchName.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BANAME");
	  if (searchSize.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BASIZE", "BASIZEOTHER");
	  if (searchIEC.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BAIEC");
	  if (searchCellType.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BACELLTYPE");
	  if (searchCapaUnit.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BACAPAUNIT");
	  if (searchID.isSelected()) {
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BAID1", "BAID2");
	  }
	  if (searchYear.isSelected() && isInt) 
	    DBUtils.addSearchConstraint(where, logicOperator, id, "BAYEAR");
	  if (searchPhotoName.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BAPHOTONAME");
	  if (searchInternet.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BAURL");
      if (searchComment.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BACOMMENT");
      if (searchCreatedBy.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BACRUSER");
      if (searchModifiedBy.isSelected()) 
	    DBUtils.addSearchConstraint(where, logicOperator, spattern, "BACHUSER");   
    } catch (Exception ex) {
	  BattmanApplication.logException(ex);
	  where = null; //don't build on error!
	}
	// As with filters, an empty or failed search clause becomes "and 0=1", which matches no rows.
	if (where == null || where.length() < 1) {
	  return "and 0=1"; //always false
	} else {
	  return "and (" + where + ")";
	}
  }
    
  @Override
  public void actionPerformed(ActionEvent e) {
	//Execute later on the event dispatch thread
	final Runnable onAction = new Runnable() {
	  @Override
	  public void run() {
	      
	    String command = e.getActionCommand();
	    Object source = e.getSource();
			  
	    //BEGIN: "EDIT" Actions
	    if (command.equals("Add") || command.equals("Edit") || command.equals("View") || command.equals("Copy")) {
		  startEditor(command);
		} else if (command.equals("Active")) {
		  changeSelectionRowState('A');
		} else if (command.equals("Inactive")) {
	      changeSelectionRowState('I');
	    } else if (command.equals("Trash")) {
	      changeSelectionRowState('D');
	    } else if (command.equals("Delete")) {
	      deleteSelection();
	    } else if (command.equals("Refresh")) {
		  refresh();
	    } else if (command.equals("printPortrait") || command.equals("printLandscape")) {
		  print(command);
		} else if (source == tablePanel.getSearchField() ) {
		  refresh();
		}
	  }
	};
	SwingUtilities.invokeLater(onAction);  
  }
    
  // Builds a print data source from the current table page and sends it to the printing manager.
  // The printing options come from the "OptionsPrinting" configuration, each with a default when
  // nothing is stored.
  private void print(String command) {
	//Get references
	BattmanApplication app = BattmanApplication.getInstance();
	ApplicationSettings appSettings = app.getSettings();
	PrintingManager printingManager = app.getPrintingManager();
	DeployInfo deploy = app.getDeployInfo();
	BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
    DatabaseConnection dbCon = connector.getDatabaseManager().getDatabaseConnection(connector);
	  
    //Get Printing options
	int printOrientation = command.equals("printPortrait")?1:2;
	boolean printPreview = PrintingUnit.getShowPreview("OptionsPrinting", appSettings.getConfiguration(), true);
	boolean printOpen = PrintingUnit.getOpenPDF("OptionsPrinting", appSettings.getConfiguration(), true);
	float printScale = PrintingUtils.toFloatScale(PrintingUnit.getScale("OptionsPrinting", appSettings.getConfiguration(), 100));
	String printFont = deploy.getPrintFont();
	int printPaperSize = PrintingUnit.getPaperSize("OptionsPrinting", appSettings.getConfiguration(), 6);
		  
	//Get infos
	String title = BattmanApplication.getTextReplaced(BatteryTab.class,"PRINT_TITLE",new String[] {"(%database%)"},new String[] {dbCon.getName("?")});
	// Subtitle example: 40 rows in total with 1 to 25 shown gives "Items 1...25 of 40". With a
	// total of 0 the first index is forced to 0. An active search is described before an active
	// filter, so only one of them is added.
	String c = String.valueOf(tablePanel.getNavigator().getTotalCount());
	String from = String.valueOf(((c.equals("0")) ? 0 : tablePanel.getNavigator().getFirstIndex()));
	String to = String.valueOf(tablePanel.getNavigator().getLastIndex());
	String cs = BattmanApplication.getTextReplaced(BatteryTab.class,"PRINT_ITEMS",new String[] {"(%from%)","(%to%)","(%total%)"},new String[] {from,to,c});
	if (tablePanel.isSearchActive()) {
	  cs += " (" + BattmanApplication.getText(BatteryTab.class, "PRINT_SEARCH");
	  cs += " \"" + tablePanel.getSearchText() + "\")";
	} else if (tablePanel.isFilterActive()) {
	  cs += " (" + BattmanApplication.getText(BatteryTab.class, "PRINT_FILTER");
	  cs += " \"" + tablePanel.getFilterText() + "\")";
	}
		  
	String user = dbManager.getSessionUserLogin(connector);
	String copyright = deploy.getCopyright().replaceAll("(^Copyright[ ]*)","");
	BufferedImage logo =  BalloonTips.toBufferedImage(ResourceCache.getIcon(MainWindow.batteryIconUrl.toString()));
	String configFileName = deploy.getConfigFileName();
		  
	PrintDataSource dataSrc = TablePrinting.createDataSource(this.tablePanel, (byte) printOrientation, printScale, printFont, printPaperSize, title, cs, user, logo, copyright, configFileName, true, false, null, null, null, 3, null, null, true);
		
	String printerName = PrintingUnit.getDefaultPrinter("OptionsPrinting", appSettings.getConfiguration(), "");	  
	// A blank printer name, or a printer that is not available, makes processAuto receive null
	// instead of a printer.
	boolean printerAvailable = ((printerName != null && !printerName.trim().isEmpty()) && PrintingManager.isPrinterAvailable(printerName, true)); 
	printingManager.processAuto(false, ((printerName == null || !printerAvailable)?null:PrintingManager.findPrinter(printerName)), app.getMainWindow(), app.getMainWindow().getDockingManager(), dataSrc, printPreview, printOpen);
  }
    
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
	String property = evt.getPropertyName();
	if (super.getSharedActions() != null && property.equals("enabled")) {
	  updateActions();
	} else
	  return;
  }
    
  // Copies the enabled state of the table's action-bar buttons onto the matching shared buttons.
  // The trash button drives the shared "Cut" buttons, and each call sets the shared Find buttons
  // enabled.
  protected void updateActions() {
	Component delete = super.tablePanel.getActionBar().getButton("Delete");
	AbstractButton[] deleteAB = SharedAction.findButtons(super.getSharedActions(),
                                               "Delete");
	if (deleteAB != null)
	  for (AbstractButton cb : deleteAB) {
	    cb.setEnabled(delete.isEnabled());
	  }
	Component trash = super.tablePanel.getActionBar().getButton("Trash");
	AbstractButton[] trashAB = SharedAction.findButtons(super.getSharedActions(),
                                              "Cut");
	if (trashAB != null)
	  for (AbstractButton cb : trashAB) {
	    cb.setEnabled(trash.isEnabled());
	  }
	Component copy = super.tablePanel.getActionBar().getButton("Copy");
	AbstractButton[] copyAB = SharedAction.findButtons(super.getSharedActions(),
                                              "Copy");
	if (copyAB != null)
	  for (AbstractButton cb : copyAB) {
	    cb.setEnabled(copy.isEnabled());
	  }
	Component print = super.tablePanel.getActionBar().getButton("Print");
	AbstractButton[] printAB = SharedAction.findButtons(super.getSharedActions(),
                                               "Print");
	if (printAB != null)
	  for (AbstractButton cb : printAB) {
	    cb.setEnabled(print.isEnabled());
	  }
    AbstractButton[] findAB = SharedAction.findButtons(super.getSharedActions(),"Find");
    if (findAB != null)
      for (AbstractButton cb : findAB) {      
		cb.setEnabled(true);
	  }
  }
}
