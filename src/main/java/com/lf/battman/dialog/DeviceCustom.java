/*
 * Swing panel that lists device rows from the database in a paged, searchable and filterable
 * TablePanel, and lets the user add, edit, view, copy, reactivate, deactivate, trash, finally
 * delete and print them. setConnector must run before any loading. It stores the connector and the
 * type filter and builds a DatabaseDataSource once. Its two SQL providers fill the row-state and
 * device-type placeholders on every load, and its row transformer turns each result row into the
 * shape of COLUMN_DEFS. actionPerformed dispatches toolbar and pager events on the Swing event
 * thread to the editor, row-state, delete and print methods, and each successful change ends in
 * refresh. Two static entry points wrap the panel in a CustomDialog, either as an editor window or
 * as a chooser whose OK button needs exactly one selected device.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.battman.db.util.OrganizationUtils;
import com.lf.battman.gui.MainWindow;
import com.lf.battman.gui.renderer.PortCellRenderer;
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
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.PrintingUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.table.HighlightRenderer;
import com.lf.commons.gui.table.LinkCell;
import com.lf.commons.gui.table.RowCallback;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.LocaleSettings;
import com.lf.commons.i18n.Translations;
import com.lf.commons.print.PrintData;
import com.lf.commons.print.PrintingHelper;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.printing.PrintingUtils;
import com.lf.commons.table.ActionDef;
import com.lf.commons.table.EnabledCheck;
import com.lf.commons.table.TableColumn;
import com.lf.commons.table.TableDataSource;
import com.lf.commons.table.TablePanel;
import com.lf.commons.table.TableRows;
import com.lf.commons.table.renderer.AlignedRenderer;
import com.lf.commons.table.renderer.StateRenderer;
import com.lf.commons.table.source.DatabaseDataSource;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitInfo;
import com.lf.commons.util.DeployInfo;
import com.lf.commons.util.ListJoiner;
import com.lf.commons.util.NumberParser;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The statements are looked up by id through BattmanApplication.getDatabaseValue. rpatterns names
 * each placeholder, and rvalues pairs a value with each one in the same order. At run time this
 * class replaces %rowstates% and %constraints% in the two list queries and %dvids% in
 * SELECT_FOR_DELETE itself. DATA_QUERY selects DVTYPE twice, so the result row can feed both the
 * icon column and the text column.
 */
@SQL({
	@SQL.Statement(
			id="COUNT_QUERY",
			value = "select count(*) from %DEVICE% where DVROWSTATE in %rowstates% %constraints%",
			rpatterns = "%DEVICE%,%rowstates%,%constraints%",
			rvalues = "BATTMANDATA.DEVICE,\"('A', 'I', 'D')\",and DVTYPE in ('Barcode Scanner (RS-232)')",
			replace = true),
	@SQL.Statement(
			id="DATA_QUERY",
			value = "select DVID,DVROWSTATE,DVNAME,OGNAME,DVTYPE,DVTYPE,DVCOMMENT,DVCREATED,DVCRUSER,DVCHANGED,DVCHUSER, OGID,OGROWSTATE from %DEVICE% left outer join %ORGANIZATION% on OGID=DVOGID and OGROWSTATE in ('A', 'I') where DVROWSTATE in %rowstates% %constraints% order by DVNAME asc",
			rpatterns = "%DEVICE%,%ORGANIZATION%,%rowstates%,%constraints%",
			rvalues = "BATTMANDATA.DEVICE,BATTMANDATA.ORGANIZATION,\"('A', 'I', 'D')\",\"and DVTYPE in ('Barcode Scanner (RS-232)','SkyRC MC3000 (USB)')\"",
			replace = true),
	@SQL.Statement(
			id = "SELECT_FOR_DELETE",
			value = "select %DEVICE%.* from %DEVICE% where DVID in (%dvids%)",
			concurrency = "CONCUR_UPDATABLE",
			rpatterns = "%DEVICE%,%dvids%",
			rvalues = "BATTMANDATA.DEVICE,1",
			replace = true)
	})
public class DeviceCustom extends JPanel implements ConfigurableUnit, ActionListener {

	// Column keys are used by setRenderer, getColumnIndex and TableRows.toRowMap, and the entry
	// order must match the arrays built by the row transformer in setupLoaders. The six trailing
	// entries have no header text and pass false, unlike the seven titled ones. They still hold
	// values the code reads, such as OGROWSTATE for highlighting.
	public static final TableColumn[] COLUMN_DEFS = {
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVID"), "DVID", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVROWSTATE"),"DVROWSTATE", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVNAME"),"DVNAME", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_OGNAME"),"OGNAME", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVTYPE_ICON"),"DVTYPE_ICON", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVTYPE"),"DVTYPE", true),
		new TableColumn(BattmanApplication.getText(DeviceCustom.class, "COLUMN_DVCOMMENT"),"DVCOMMENT", true),
		new TableColumn("", "DVCREATED", false),
		new TableColumn("", "DVCRUSER", false),
		new TableColumn("", "DVCHANGED", false),
		new TableColumn("", "DVCHUSER", false),
		new TableColumn("", "OGID", false),
		new TableColumn("", "OGROWSTATE", false)
	};

	/** the parent dialog */
	protected CustomDialog parent = null;

	/** the database connector, set via setConnector() */
	protected DatabaseConnector dbConnector = null;
	
	/** filter on device types (an empty list shall indicate that no filter should be applied 
	 * and therefore all matching devices should be retrieved */
	protected Vector types = null;

	/**
	 * Create a new custom panel
	 */
	@Translations({
		// Keys containing %count%, %database%, %from%, %to% or %total% are filled in later through
		// getTextReplaced, whose pattern arguments are regex groups that match those literal
		// markers.
		@I18nEntryAnnotation(key = "DIALOG_TITLE", text = "Edit Devices"),
		@I18nEntryAnnotation(key = "CHOOSER_DIALOG_TITLE", text = "Choose Devices"),
		@I18nEntryAnnotation(key = "BUTTON_CLOSE", text = "Close"),
		@I18nEntryAnnotation(key = "BUTTON_KEEP", text = "Keep"),
		@I18nEntryAnnotation(key = "TABLE_TITLE", text = "Devices"),
		@I18nEntryAnnotation(key = "COLUMN_DVID", text = "Id"),
		@I18nEntryAnnotation(key = "COLUMN_DVROWSTATE", text = "St"),
		@I18nEntryAnnotation(key = "COLUMN_DVNAME", text = "Name"),
		@I18nEntryAnnotation(key = "COLUMN_OGNAME", text = "Manufacturer"),
		@I18nEntryAnnotation(key = "COLUMN_DVTYPE_ICON", text = " "),
		@I18nEntryAnnotation(key = "COLUMN_DVTYPE", text = "Type"),
		@I18nEntryAnnotation(key = "COLUMN_DVCOMMENT", text = "Comment"),
		@I18nEntryAnnotation(key = "TOOLTIP_ADD", text = "Create a new device"),
		@I18nEntryAnnotation(key = "TOOLTIP_EDIT", text = "Edit the selected devices"),
		@I18nEntryAnnotation(key = "TOOLTIP_VIEW", text = "View the selected devices (read-only)"),
		@I18nEntryAnnotation(key = "TOOLTIP_COPY", text = "Copy the selected devices"),
		@I18nEntryAnnotation(key = "TOOLTIP_ACTIVE", text = "Reactivate the selected devices"),
		@I18nEntryAnnotation(key = "TOOLTIP_INACTIVE", text = "Deactivate the selected devices"),
		@I18nEntryAnnotation(key = "TOOLTIP_TRASH", text = "Delete the selected devices (moved to trash)"),
		@I18nEntryAnnotation(key = "TOOLTIP_DELETE", text = "Delete the selected devices from trash (final delete)"),
		@I18nEntryAnnotation(key = "TOOLTIP_REFRESH", text = "Refresh the device list"),
		@I18nEntryAnnotation(key = "TOOLTIP_PRINT", text = "Print the device list, press arrow to choose orientation"),
		@I18nEntryAnnotation(key = "POPUP_ADD", text = "New Device..."),
		@I18nEntryAnnotation(key = "POPUP_EDIT", text = "Edit..."),
		@I18nEntryAnnotation(key = "POPUP_VIEW", text = "View..."),
		@I18nEntryAnnotation(key = "POPUP_COPY", text = "Copy..."),
		@I18nEntryAnnotation(key = "POPUP_ACTIVE", text = "Reactivate"),
		@I18nEntryAnnotation(key = "POPUP_INACTIVE", text = "Deactivate"),
		@I18nEntryAnnotation(key = "POPUP_TRASH", text = "Move to Trash"),
		@I18nEntryAnnotation(key = "POPUP_DELETE", text = "Delete..."),
		@I18nEntryAnnotation(key = "POPUP_REFRESH", text = "Refresh List"),
		@I18nEntryAnnotation(key = "POPUP_PRINT", text = "Print..."),
		@I18nEntryAnnotation(key = "ERROR_CHANGE", text = "Error: The selected device(s) could not be changed"),
		@I18nEntryAnnotation(key = "SUCCESS_CHANGE", text = "Successfully changed %count% device(s)"),
		@I18nEntryAnnotation(key = "ERROR_DELETED", text = "Error: The selected datasets could not be deleted"),
		@I18nEntryAnnotation(key = "SUCCESS_DELETED", text = "Successfully deleted %count% device(s)"),
		@I18nEntryAnnotation(key = "ASK_DELETE", text = "<html>Shall the device dataset(s) be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>Dataset references will be also unlinked:<br>&nbsp;<br>Measurements</html>"),
		@I18nEntryAnnotation(key = "BUTTON_DELETE", text = "Delete"),
		@I18nEntryAnnotation(key = "BUTTON_DELETE_KEEP", text = "Keep"),
		@I18nEntryAnnotation(key = "PRINT_TITLE", text = "Devices [%database%]"),
		@I18nEntryAnnotation(key = "PRINT_SEARCH", text = "searching for"),
		@I18nEntryAnnotation(key = "PRINT_FILTER", text = "filtering"),
		@I18nEntryAnnotation(key = "PRINT_ITEMS", text = "Items %from%...%to% of %total%"),
	})
	public DeviceCustom() {
		// The table panel is created inside initComponents, so this call has to come before
		// anything that touches tablePanel. In a GUI designer the constructor stops here, which
		// keeps the application singleton and resource cache from being reached at design time.
		initComponents();
		if (Beans.isDesignTime()) return;

		// translate all components
		BattmanApplication.countTexts(this, this.getClass());

		// setup title and background image
		tablePanel.setTitle(BattmanApplication.getText(DeviceCustom.class, "TABLE_TITLE"));
		// The background is built from the same cached icon that the dialogs use as their window
		// icon, with the argument 24 passed to the balloon helper.
		ImageIcon bgIcon = (ImageIcon) ResourceCache.getInstance().request(CoreConstants.ICON_MDA.toString());
		tablePanel.setBackgroundImage(BalloonTips.createBackground(bgIcon,24));

		// Replaces the table's "cut" action, so the cut key binding moves the selected devices to
		// the trash (state 'D') instead of using the clipboard.
		tablePanel.getTable().getActionMap().put("cut", new AbstractAction("cut") {
			public void actionPerformed(ActionEvent e) {
				changeSelectionRowState('D');
			}
		});
		// Likewise, the "copy" binding opens the editor in Copy mode for the selection rather than
		// copying cell text.
		tablePanel.getTable().getActionMap().put("copy", new AbstractAction("copy") {
			public void actionPerformed(ActionEvent e) {
				startEditor("Copy");
			}
		});
		// final delete is only allowed if all selected rows are in the trash
		EnabledCheck deleteEnabled = new EnabledCheck(){
			@Override
			public boolean checkEnabled(Object comp) {
		    	TablePanel tp = (TablePanel) comp;
				Object[][] data = tp.getSelectedRows();
				boolean enabled = data.length >= 1;
				for (Object[] row : data) {
					Hashtable<String,Object> dataRow = TableRows.toRowMap(row, COLUMN_DEFS);
					if (!dataRow.get("DVROWSTATE").equals("D")) {
						return false;
					}
				}
				return enabled;
			}
		};
		// The first argument of each ActionDef is the action command that actionPerformed compares
		// against, so renaming one here requires the same change there. Active and Inactive carry
		// no selection requirement, unlike Edit, View, Copy and Trash. Print starts with the
		// "printLandscape" command and offers the orientation menu built by TableRows.
		tablePanel.getToolBar().setActions(
				new ActionDef[] {
						new ActionDef("Add", BattmanApplication.getText(this.getClass(), "TOOLTIP_ADD" ), BattmanApplication.getText(this.getClass(), "POPUP_ADD" )),
						new ActionDef("Separator"),
						new ActionDef("Edit", BattmanApplication.getText(this.getClass(), "TOOLTIP_EDIT" ), BattmanApplication.getText(this.getClass(), "POPUP_EDIT" )).setRequiredSelection("+"),
						new ActionDef("View", BattmanApplication.getText(this.getClass(), "TOOLTIP_VIEW" ), BattmanApplication.getText(this.getClass(), "POPUP_VIEW" )).setRequiredSelection("+"),
						new ActionDef("Copy", BattmanApplication.getText(this.getClass(), "TOOLTIP_COPY" ), BattmanApplication.getText(this.getClass(), "POPUP_COPY" )).setRequiredSelection("+"),
						new ActionDef("Separator"),
						new ActionDef("Active", BattmanApplication.getText(this.getClass(), "TOOLTIP_ACTIVE" ), BattmanApplication.getText(this.getClass(), "POPUP_ACTIVE" )),
						new ActionDef("Inactive", BattmanApplication.getText(this.getClass(), "TOOLTIP_INACTIVE" ), BattmanApplication.getText(this.getClass(), "POPUP_INACTIVE" )),
						new ActionDef("Trash", BattmanApplication.getText(this.getClass(), "TOOLTIP_TRASH" ), BattmanApplication.getText(this.getClass(), "POPUP_TRASH" )).setRequiredSelection("+"),
						new ActionDef("Delete", BattmanApplication.getText(this.getClass(), "TOOLTIP_DELETE" ), BattmanApplication.getText(this.getClass(), "POPUP_DELETE" )).setEnabledCheck(deleteEnabled),
						new ActionDef("Separator"),
						new ActionDef("Refresh", BattmanApplication.getText(this.getClass(), "TOOLTIP_REFRESH" ), BattmanApplication.getText(this.getClass(), "POPUP_REFRESH" )),
						new ActionDef("Print", BattmanApplication.getText(this.getClass(), "TOOLTIP_PRINT" ), null, BattmanApplication.getText(this.getClass(), "POPUP_PRINT" ), TableRows.createPrintMenu(tablePanel), "printLandscape", "always")
				});

		tablePanel.setColumns(COLUMN_DEFS);
		tablePanel.setSearchEnabled(true);
		tablePanel.setFilterEnabled(true);
		StateRenderer stateRenderer = new StateRenderer();
		tablePanel.setRenderer("DVROWSTATE", stateRenderer);
		HighlightRenderer orgHighlightRenderer = new HighlightRenderer();
		tablePanel.setRenderer("OGNAME", orgHighlightRenderer);
		// Organization names are highlighted when the hidden OGROWSTATE column of the same row is
		// "I". String.valueOf turns a missing state into "null", which simply fails the
		// comparison, and any lookup exception is logged and treated as no highlight.
		orgHighlightRenderer.setHighlightCheck((component, row, col) -> {
			try {
				Object ogState = tablePanel.getValueAt(row, "OGROWSTATE");
				return String.valueOf(ogState).equals("I");
			} catch (Exception e) {
				BattmanApplication.logException(e);
			}
			return false;
		});
		// DVTYPE_ICON receives a copy of the DVTYPE value, and this renderer draws it as an icon.
		PortCellRenderer portRenderer = new PortCellRenderer();
		tablePanel.setRenderer("DVTYPE_ICON", portRenderer);
		AlignedRenderer dvIdRenderer = new AlignedRenderer();
		dvIdRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		tablePanel.setRenderer("DVID", dvIdRenderer);
		tablePanel.getToolBar().setIconSize(15);
		// Automatic loading is off, so rows appear only when refresh is called, starting from
		// configureUnit, after the data source exists.
		tablePanel.setAutoLoad(false);
	}

	
	/**
     * Sets the {@link DatabaseConnector} object that refers to the database to be wrapped.
     * @param dbConnector the database connector
     * @param types a list of device type Strings for filtering the datasets (empty or {@code null} to ignore)
     */
    public void setConnector(DatabaseConnector dbConnector, Vector types){
		// The SQL providers read the types field on every query, so the next reload uses whatever
		// this vector holds at that time. Null or an empty vector removes the type constraint.
		this.dbConnector = dbConnector;
		this.types = types;
		
		// choose the default button depending on the access level
		JButton addButton = (JButton) tablePanel.getToolBar().getButton("Edit");
		// Read-only sessions, access level USER_RO, get View as the default button; all others get
		// Edit. The button variable holds the Edit button until that check.
		String userAccessLevel = ((BattManDatabaseManager)dbConnector.getDatabaseManager()).getSessionAccessLevel(dbConnector);
		if ("USER_RO".equals(userAccessLevel)){
			addButton = (JButton) tablePanel.getToolBar().getButton("View");
		}
		tablePanel.setDefaultButton(addButton);
		
		// update the table models
		setupLoaders();
	}

	/**
	 * @return the dbConnector
	 */
	public DatabaseConnector getConnector() {
		return dbConnector;
	}

	
    /**
     * Provides the table data source attached to the database, if there is none.
     */
    protected void setupLoaders(){
    	// check
    	if (!dbConnector.isConnected()) return;

    	// The data source is built only once. Later calls, including the one in every refresh, do
    	// nothing here, and the earlier return skips building while the connector is disconnected.
    	if (tablePanel.getDataSource() == null) {
	    	SQLProvider sqlProviderData = 
	    			() -> {
		    			// The row states come from the table panel's current state filter and
		    			// replace %rowstates%. The parentheses in the pattern form a regex group
		    			// that matches the literal marker.
		    			String rowStates = tablePanel.getRowStates();
		        		String sql = BattmanApplication.getDatabaseValue(DeviceCustom.class, "DATA_QUERY", dbConnector, true);
		        		sql = sql.replaceAll("(%rowstates%)", rowStates);
		        		
		        		// add device type constraint:
		                if (types != null && !types.isEmpty()){
		                	ListJoiner typesList = new ListJoiner(",");
		                	for (Iterator it = types.iterator(); it.hasNext();){
		                		typesList.add("'"+(String)it.next()+"'");
		                	}
		                	String defaultConstraint = "and DVTYPE in ("+typesList+")";
		                    sql = sql.replaceAll("(%constraints%)",defaultConstraint);
		                } else {
		                    sql = sql.replaceAll("(%constraints%)",""); 
		                }
		                
		                return sql;
	    	};
	    	// Builds the count query with the same two replacements as the data query. The pager's
	    	// total has to match the rows the data query returns, so both constraint blocks must
	    	// stay identical.
	    	SQLProvider sqlProviderRows = 
	    			() -> {
			    		String rowStates = tablePanel.getRowStates();
			    		String sql = BattmanApplication.getDatabaseValue(DeviceCustom.class, "COUNT_QUERY", dbConnector, true);
			    		sql = sql.replaceAll("(%rowstates%)", rowStates);

			    		// add device type constraint:
			            if (types != null && !types.isEmpty()){
			            	ListJoiner typesList = new ListJoiner(",");
			            	for (Iterator it = types.iterator(); it.hasNext();){
			            		typesList.add("'"+(String)it.next()+"'");
			            	}
			            	String defaultConstraint = "and DVTYPE in ("+typesList+")";
			                sql = sql.replaceAll("(%constraints%)",defaultConstraint);
			            } else {
			                sql = sql.replaceAll("(%constraints%)", "");
			            }
			            
			    		return sql;
			    	};

			// The constructor takes the count provider before the data provider.
			TableDataSource ds = new DatabaseDataSource(dbConnector, sqlProviderRows, sqlProviderData);
			// and add the row transformer:
	    	RowCallback callback = (cell) -> {
	    		int id = (Integer)cell.getId();
	    		OrganizationUtils.editOrganizationDatasets(new String[]{String.valueOf(id)}, tablePanel.isReadOnly() ? 4 : 2, null);
	    		cell.setSelected(false);
	    	};
	    	
	    	// Maps the 13 query columns one to one into a new array of COLUMN_DEFS length. col
	    	// tracks the source index and used the target index. Only DVID, which is reformatted,
	    	// and OGNAME, which is wrapped in a LinkCell, change form.
	    	ds.setRowTransformer((Object[] row) -> {
	    			LocaleSettings frm = BattmanApplication.getInstance().getLocale();
					int used = 0;
	    			int col = 0;
	    			Object[] rowRet = new Object[COLUMN_DEFS.length];
					Object nextId =  row[col++];
					// Formats the id with locale grouping; for example, 1234567 becomes
					// "1,234,567" where the comma groups digits. The last argument is the same
					// number as plain decimal text, computed through Integer.parseInt before the
					// call.
					rowRet[used++] = NumberParser.format(nextId, LocaleSettings.toLocale(frm), "#,###,###,###", String.valueOf(Integer.parseInt(String.valueOf(nextId))));
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					String organizationName = (String)row[col++]; 
					// Devices without a manufacturer have a null OGNAME from the left outer join
					// and get an empty link with no callback.
					LinkCell linkCell = (organizationName != null ?
								new LinkCell(organizationName,callback,organizationName) :
								new LinkCell("",(String)null,""));
					rowRet[used++] =  linkCell;
					// The first of the two DVTYPE copies goes to DVTYPE_ICON and the second to
					// DVTYPE. The five copies after them are DVCOMMENT, DVCREATED, DVCRUSER,
					// DVCHANGED and DVCHUSER.
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
					rowRet[used++] = row[col++];
	    			// ogId stays 0 when OGID is null, because parsing the text "null" throws and
	    			// the exception is ignored.
	    			int ogId = 0;
					rowRet[used++] = row[col++]; // OGID
					try {
						// col has already moved past OGID, so col - 1 reads the OGID value that
						// was just copied.
						Object nextOGId =  row[col - 1];
						ogId = Integer.parseInt(String.valueOf(nextOGId));
					} catch (Exception e) {
						// ignore
					}
					linkCell.setId(ogId); // the ID is not visible, but will be used to call the edit callback
					rowRet[used++] = row[col++]; // OGROWSTATE
					return rowRet;
	    	});
	    	tablePanel.setDataSource(ds,null,null,false);
    	} 
    }
    
	/*
	 * (non-Javadoc)
	 * @see ConfigurableUnit#configureUnit(java.lang.String, Configuration)
	 */
	public void configureUnit(String unitKey, Configuration config) {
		// Restores the panel's stored settings before the first load, because auto-loading is off.
		// The toolbar and pager listeners are attached after this first refresh and are added
		// again on every call.
		tablePanel.configureUnit(unitKey, config);
		
		// load the data and listen to the table actions
		refresh();
		tablePanel.getToolBar().addActionListener(this);
		tablePanel.getPager().addListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurableUnit#storeUnit(java.lang.String, Configuration)
	 */
	public void storeUnit(String unitKey, Configuration config) {
		// Saves the panel state under the same unit key that configureUnit restores from.
		tablePanel.storeUnit(unitKey, config);
		
	}


	/*
	 * (non-Javadoc)
	 * @see ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitInfo, java.lang.String)
	 */
	public void unitRegistered(UnitInfo info, String unitClass) {
		// ignore
	}

	/*
	 * (non-Javadoc)
	 * @see ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitInfo, java.lang.String)
	 */
	public void unitUnregistered(UnitInfo info, String unitClass) {
		// ignore
		
	}


	/**
	 * Refresh the view.
	 */
	public void refresh() {
		// setup loader in case we were not available yet
		setupLoaders();
		// setupLoaders runs first so that a connection established after setConnector still gets
		// its data source before reloading. The scroll position is then restored according to the
		// GUIUnitScrollRestore setting, which defaults to true.
		tablePanel.reload();
		boolean keepScroll = (Boolean)CommonsSettings.getSetting("GUIUnitScrollRestore",true);
		tablePanel.restoreScrollPosition(keepScroll);
	}

	    /**
     * Shows the device edit dialog
     * @param component the parent component (for alignment)
     * @param connector the database connector to use for retrieving the devices
     * @param types a list of device type Strings for filtering the datasets (or {@code null} for not filtering)
     */
    public static void showDeviceDialog(Component component, DatabaseConnector connector, Vector types){
    	// check if read-only
    	boolean edit = "USER_RO".equals(
    			((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		// The flag is true only for USER_RO sessions and is used as the table's read-only state,
		// so such users get a non-editing table.
		DeviceCustom deviceCustom = new DeviceCustom();
		deviceCustom.setConnector(connector, types);
		deviceCustom.getTablePanel().setReadOnly(edit);
		
    	// The panel's parent field is set to this dialog right after creation.
    	CustomDialog cd = CustomDialog.createDialog(component, BattmanApplication.getText(
    			DeviceCustom.class,"DIALOG_TITLE"), null,null, deviceCustom);
    	// connect dialog to panel functions:
    	deviceCustom.parent = cd;
    	// define the size
    	Dimension d = new Dimension(860,500);
    	// The fixed 860 x 500 size is centred on the parent only when it is a Window; otherwise
    	// the location is left as the dialog sets it.
    	cd.setSize(d);
    	if (component instanceof Window){
    		cd.setLocation(DialogUtils.centerForWindow((Window) component, d.width, d.height));
    	}
    	cd.setIconImage(((ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_MDA.toString())).getImage());
    	// Escape is enabled as a key to close the dialog.
    	cd.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    	// attach generic menu:
    	BattmanApplication.getInstance().attachMenu((JDialog) cd);
    	// The edit and chooser dialogs share this help id.
    	cd.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_DEVICES"));
    	// change ok button to close button:
    	cd.getButtonOK().setText(BattmanApplication.getText(DeviceCustom.class, "BUTTON_CLOSE"));
    	// The Cancel button is removed from its container, so the renamed OK button labelled Close
    	// is the only dialog button left.
    	cd.getButtonCancel().getParent().remove(cd.getButtonCancel());
    	String uniqueId = "DeviceCustom";
    	// The dialog is registered under the fixed id "DeviceCustom" while execute runs and
    	// removed once execute returns. The chooser uses the same id.
    	BattmanApplication.registerUnit(uniqueId, cd);
    	int rc = cd.execute();
    	BattmanApplication.removeUnit(uniqueId);
    	// The return code is not used here.
    	if (rc == 1) ;
    }	
    
	    /**
     * Shows the device chooser
     * @param component the parent component (for alignment)
     * @param connector the database connector to use for retrieving the devices
     * @param types a list of device type Strings for filtering the datasets (or {@code null} for not filtering)
     * @param restrictedTypes optional map that will be filled with the device id as key and the device type as value, the map may be {@code null} if not used
     * @return the ids of the selected devices (or {@code null} if the dialog was not confirmed)
     */
    public static String[] showDeviceChooser(Component component, DatabaseConnector connector, Vector types, Hashtable restrictedTypes){
    	// check if read-only
    	boolean edit = "USER_RO".equals(
    			((BattManDatabaseManager)connector.getDatabaseManager()).getSessionAccessLevel(connector));
		// Same setup as showDeviceDialog, except that the title uses CHOOSER_DIALOG_TITLE and the
		// Cancel button is kept, so rc can distinguish confirmation.
		DeviceCustom deviceCustom = new DeviceCustom();
		deviceCustom.setConnector(connector, types);
		deviceCustom.getTablePanel().setReadOnly(edit);
		
    	CustomDialog cd = CustomDialog.createDialog(component, BattmanApplication.getText(
    			DeviceCustom.class,"CHOOSER_DIALOG_TITLE"), null,null, deviceCustom);
    	// connect dialog to panel functions:
    	deviceCustom.parent = cd;
    	// define the size
    	Dimension d = new Dimension(860,500);
    	cd.setSize(d);
    	if (component instanceof Window){
    		cd.setLocation(DialogUtils.centerForWindow((Window) component, d.width, d.height));
    	}
    	cd.setIconImage(((ImageIcon)ResourceCache.getInstance().request(CoreConstants.ICON_MDA.toString())).getImage());
    	cd.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    	// attach generic menu:
    	BattmanApplication.getInstance().attachMenu((JDialog) cd);
    	cd.setHelpID(BattmanApplication.getCoreValue("BATTMAN_HELP_ID_EDIT_DEVICES"));
    	String uniqueId = "DeviceCustom";
    	BattmanApplication.registerUnit(uniqueId, cd);
    	// prepare the selection:
    	TablePanel tblDevices = deviceCustom.getTablePanel();
    	// Clears the Edit or View default button chosen in setConnector, so the chooser table does
    	// not open the editor.
    	tblDevices.setDefaultButton((JButton)null);
    	// The OK state is recomputed on every mouse click. A double click confirms the dialog only
    	// when that recomputation left OK enabled, meaning exactly one row is selected.
    	tblDevices.getTable().addMouseListener(new MouseAdapter() {
    		@Override
    		public void mouseClicked(MouseEvent e) {
    			updateChooserButtons(cd, tblDevices);
    			// automatically choose the selection on double-click:
    			if (e.getClickCount() == 2 && cd.getButtonOK().isEnabled()){
    				cd.getButtonOK().doClick();
    			}
    		}
    	});
    	// The initial call disables OK, since no row is selected when the dialog opens.
    	updateChooserButtons(cd, tblDevices);
    	// execute the dialog
    	int rc = cd.execute();
    	BattmanApplication.removeUnit(uniqueId);
    	String[] selectedIds = null;
    	// Ids are collected only for rc 1, the confirmed case; any other code returns null. A DVID
    	// that does not parse becomes "-1".
    	if (rc == 1){
    		Object[][] data = tblDevices.getSelectedRows();
    		selectedIds = new String[data.length];
    		for (int i=0; i<data.length; i++){
    			Object[] row = data[i];
    			selectedIds[i] = String.valueOf(NumberParser.toInt(row[tblDevices.getColumnIndex("DVID")], -1));
    			// When a map is given, it receives the device id as key and the DVTYPE text of the
    			// same row as value.
    			if (restrictedTypes != null){
    				restrictedTypes.put(selectedIds[i], String.valueOf(row[tblDevices.getColumnIndex("DVTYPE")]));
    			}
    		}
    	}
    	return selectedIds;
    }	
	/**
	 * Enables the OK button of the chooser depending on the current selection.
	 * @param cd the chooser dialog
	 * @param tblDevices the device table
	 */
	static void updateChooserButtons(CustomDialog cd, TablePanel tblDevices) {
		// The ids are built only to count the selection. With zero rows or two rows the OK button
		// is disabled; only one row enables it.
		Object[][] data = tblDevices.getSelectedRows();
		String[] selectedIds = new String[data.length];
		for (int i=0; i<data.length; i++){
			Object[] row = data[i];
			selectedIds[i] = String.valueOf(NumberParser.toInt(row[tblDevices.getColumnIndex("DVID")], -1));
		}
		// enable button only if exactly one row is selected
		cd.getButtonOK().setEnabled(selectedIds.length == 1);
	}

    /**
     * Start an editor for the current selection.
     * @param action the initial action (Add, Edit, View, Copy)
     */
    final void startEditor(String action){
		// Unparsable DVID values become "-1", the same marker that Add uses for a new dataset.
		Object[][] o = tablePanel.getSelectedRows();
		String[] dvids = new String[o.length];
		for (int i=0; i<o.length; i++){
			dvids[i] = String.valueOf(NumberParser.toInt(o[i][tablePanel.getColumnIndex("DVID")], -1));
		}
		// Job codes: Add uses 1, Edit keeps the default 2, Copy uses 3 and View uses 4. Any
		// unknown action is treated as Edit.
		int job = 2;
		if (action.equals("Add")){
			job = 1;
			dvids = new String[]{"-1"};
		} else if (action.equals("View")) {
			job = 4;
		} else if (action.equals("Copy")) {
			job = 3;
		}
		// Add has already replaced the ids with {"-1"}, so it runs even with no selection; every
		// other action stops here on an empty selection.
		if (dvids.length == 0) return;
		String qbeWhere = null;
		// The active search text is passed to the editor as the query-by-example condition.
		// Without an active search it stays null.
		if (tablePanel.isSearching()){
			qbeWhere = tablePanel.getSearchText();
		}
		Vector updates = null;
		updates = DeviceUtils.editDeviceDatasets(dbConnector, dvids, job, qbeWhere);
		// The list is reloaded only when the editor reports at least one change, so a null or
		// empty result leaves the view as it is.
		if (updates != null && !updates.isEmpty()){
			refresh();
		}
    }

    /**
     * Change the row state of the selected rows.
     * @param newState the new row state
     */
    protected void changeSelectionRowState(char newState){
    	// Does nothing while disconnected. A failure to get a pooled connection is ignored here
    	// and surfaces when the transaction is started.
    	if (!dbConnector.isConnected()) return;
		Connection con = null;
		try {
			con = dbConnector.getConnectionFromPool();
		} catch (Exception e){
			// ignore
		}
    	// update all selected 
    	boolean success = false;
    	int rowCount = 0;
    	boolean transactionState = false;
    	// If the transaction cannot start, the connection goes back to the pool and the method
    	// returns without any status message.
    	try {
			transactionState = DBUtils.startTransaction(con);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			DBUtils.releaseConnectionFromPool(dbConnector, con);
			return;
		}
    	BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
    	// The changelog processor delegates to the database manager, so every row-state update is
    	// logged through logUpdate.
    	ChangelogUpdateProcessor cup = dbManager::logUpdate;
    	try {
			// Builds the id list from the selection; for example, ids 3 and 7 give "where DVID in
			// (3,7)".
			ListJoiner dvIds = new ListJoiner(",");
			Object[][] o = tablePanel.getSelectedRows();
			rowCount = o.length;
			for (Object[] row : o) {
				dvIds.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("DVID")], -1)));
			}
			String where = "where DVID in (" + dvIds + ")";
			String tableSchemaName = dbConnector.getTableSchema("DEVICE");
	    	// The update sets DVROWSTATE to the new state, DVCHANGED to the current time and
	    	// DVCHUSER to the session login in a single call. Its result becomes the success flag;
	    	// an exception leaves success false.
	    	success = DBUtils.updateRowState(con, dbConnector, tableSchemaName, "DEVICE", "DVROWSTATE", newState, where, "DVCHANGED", new Date(), "DVCHUSER", dbManager.getSessionUserLogin(dbConnector), cup);
		} catch(Exception e){
		}
		try{
			// The outcome flag is passed when finishing, so the transaction ends according to it.
			// A failure while finishing also counts as an error.
			DBUtils.finishTransaction(con, success, transactionState);
    	} catch(Exception e) {
    		success = false;
    	}
		// The connection goes back to the pool in both the success and the failure case, before
		// any UI feedback.
		DBUtils.releaseConnectionFromPool(dbConnector, con);
    	// On success the count of selected rows replaces %count%, the message is shown with a 5000
    	// argument, and the list reloads. A failure shows ERROR_CHANGE and leaves the view
    	// unchanged.
    	if (success){
    		BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(
    				BattmanApplication.getTextReplaced(this.getClass(), "SUCCESS_CHANGE", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}), StatusLevel.INFO, 5000);
    		// refresh view
    		refresh();
    	} else {
    		BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(
    				BattmanApplication.getText(this.getClass(), "ERROR_CHANGE"), StatusLevel.ERROR);
    	}
    }
    
	/**
	 * Asks for confirmation and finally deletes the selected datasets,
	 * unlinking the measurements that refer to them.
	 */
	protected void deleteSelection(){
		// The warning lists Measurements as references that will be unlinked, which matches the
		// two measurement passes below.
		ChoiceDialog cd = ChoiceDialog.createWarningDialog(BattmanApplication.getInstance().getMainWindow());
		cd.setMessageText(BattmanApplication.getText(this.getClass(),"ASK_DELETE"));
		cd.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().attachMenu((JDialog) cd);
		cd.setSize(new Dimension(440, 350));
		cd.setHelpID(CommonsSettings.getString("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
		cd.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE")).setName("BUTTON_DELETE");
		cd.addButton(BattmanApplication.getText(this.getClass(), "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
		// The third button is added with the int argument 2.
		cd.addButton(2).setName("BUTTON_CANCEL");
		cd.setDefaultButton(1);
		String id = "DeleteDeviceDialog";
		BattmanApplication.registerUnit(id, cd);
		int result = cd.execute();
		BattmanApplication.removeUnit(id);
		// Any result other than 0 leaves the data untouched, so only that choice continues to the
		// database work.
		if (result != 0) {
			return;
		}

    	// check
    	if (!dbConnector.isConnected()) return;
		Connection con = null;
		try {
			con = dbConnector.getConnectionFromPool();
		} catch (Exception e){
			// ignore
		}
    	// delete all selected 
    	boolean success = true;
    	ResultSet rs = null;
    	int rowCount = 0;
    	boolean transactionState = false;
    	// As in changeSelectionRowState, a transaction that fails to start releases the connection
    	// and returns silently.
    	try {
			transactionState = DBUtils.startTransaction(con);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			DBUtils.releaseConnectionFromPool(dbConnector, con);
			return;
		}
    	BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
    	// Two changelog processors are used: updates record the cleared device links on
    	// measurement rows, and deletes record the removed device rows.
    	ChangelogDeleteProcessor cdp = dbManager::logDelete;
    	ChangelogUpdateProcessor cup = dbManager::logUpdate;
    	try {
			ListJoiner dvIds = new ListJoiner(",");
			Object[][] o = tablePanel.getSelectedRows();
			rowCount = o.length;
			for (Object[] row : o) {
				dvIds.add(String.valueOf(NumberParser.toInt(row[tablePanel.getColumnIndex("DVID")], -1)));
			}
			// Both measurement tables are processed before the devices are deleted, so no
			// MXRAWDATA or MXDATA row still holds a removed device id. All three passes share one
			// transaction, and an exception in any pass makes success false for all of them.
			String sql = BattmanApplication.getDatabaseValue(MeasurementUtils.class, "SELECT_FOR_UPDATE_MXRAWDATA_MRDVID", dbConnector, true);
			sql = sql.replaceAll("(%dvids%)", dvIds.toString());
			rs = DBUtils.executeQuery(con, sql, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()){
    			// MRDATA is kept out of the changelog tuple; the store carries a checksum
    			// placeholder computed from its bytes instead.
    			List<ImmutablePair<String,String>> oversizedDataChecksumStore = new ArrayList<>();
    			byte[] oversizedDataContent = dbConnector.getBytes(rs, "MRDATA");
    			oversizedDataChecksumStore.add(new ImmutablePair<String,String>("MRDATA",ChangelogUtils.calculateChecksumPlaceholder(oversizedDataContent)));
    			int txid = rs.getInt("MRID");
    			// The old values must be captured before updateNull, and the new values after
    			// updateRow, so that the changelog records the MRDVID change. MRID serves as the
    			// changelog row id.
    			JDBCConfiguration oldValues = ChangelogUtils.convertTupleDataNoLOBs(rs, dbConnector, oversizedDataChecksumStore);
    			rs.updateNull("MRDVID");
				rs.updateRow();
    			JDBCConfiguration newValues = ChangelogUtils.convertTupleDataNoLOBs(rs, dbConnector, oversizedDataChecksumStore);
    			cup.createUPDATEChangelog(dbConnector, "MXRAWDATA", oldValues, newValues, txid);
    		}
			DBUtils.closeRSAndStatement(rs);
			sql = BattmanApplication.getDatabaseValue(MeasurementUtils.class, "SELECT_FOR_UPDATE_MXDATA_MXDVID", dbConnector, true);
			sql = sql.replaceAll("(%dvids%)",dvIds.toString());
			rs = DBUtils.executeQuery(con, sql, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()){
    			int txid = rs.getInt("MXID");
    			// MXDATA has no large column handled here, so null is passed instead of a checksum
    			// store.
    			JDBCConfiguration oldValues = ChangelogUtils.convertTupleDataNoLOBs(rs, dbConnector, null);
    			rs.updateNull("MXDVID");
				rs.updateRow();
				JDBCConfiguration newValues = ChangelogUtils.convertTupleDataNoLOBs(rs, dbConnector, null);
    			cup.createUPDATEChangelog(dbConnector, "MXDATA", oldValues, newValues, txid);
    		}
			DBUtils.closeRSAndStatement(rs);
			sql = BattmanApplication.getDatabaseValue(DeviceCustom.class, "SELECT_FOR_DELETE", dbConnector, true);
			sql = sql.replaceAll("(%dvids%)", dvIds.toString());
			rs = DBUtils.executeQuery(con, sql, ResultSet.CONCUR_UPDATABLE);
			while (rs.next()){
    			// DVPARAMS and DVPHOTO are both replaced by checksum placeholders in the deletion
    			// record.
    			List<ImmutablePair<String,String>> oversizedDataChecksumStore = new ArrayList<>();
    			byte[] oversizedDataContent = dbConnector.getBytes(rs, "DVPARAMS");
    			oversizedDataChecksumStore.add(new ImmutablePair<String,String>("DVPARAMS",ChangelogUtils.calculateChecksumPlaceholder(oversizedDataContent)));
    			oversizedDataContent = dbConnector.getBytes(rs, "DVPHOTO");
    			oversizedDataChecksumStore.add(new ImmutablePair<String,String>("DVPHOTO",ChangelogUtils.calculateChecksumPlaceholder(oversizedDataContent)));
    			int dvid = rs.getInt("DVID");
    			// The old values are read before deleteRow, because the row can no longer be read
    			// once it is removed. DVID becomes the id of the DELETE changelog entry.
    			JDBCConfiguration oldValues = ChangelogUtils.convertTupleDataNoLOBs(rs, dbConnector, oversizedDataChecksumStore);
				rs.deleteRow();
				cdp.createDELETEChangelog(dbConnector, "DEVICE", oldValues, dvid);
    		}
			DBUtils.closeRSAndStatement(rs);
			success = true;
		} catch(Exception e){
			success = false;
		}
		try{
			// Finishing with the combined flag applies or discards the unlinking and the deletion
			// together.
			DBUtils.finishTransaction(con, success, transactionState);
    	} catch(Exception e) {
    		success = false;
    	}
		DBUtils.releaseConnectionFromPool(dbConnector, con);
    	// On success the count of selected rows replaces %count% and the list reloads; otherwise
    	// ERROR_DELETED is shown.
    	if (success){
    		BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(
    				BattmanApplication.getTextReplaced(this.getClass(), "SUCCESS_DELETED", new String[]{"(%count%)"}, new String[]{String.valueOf(rowCount)}), StatusLevel.INFO, 5000);
    		// refresh view
    		refresh();
    	} else {
    		BattmanApplication.getInstance().getMainWindow().getMainFrame().getStatusBar().showMessage(
    				BattmanApplication.getText(this.getClass(), "ERROR_DELETED"), StatusLevel.ERROR);
    	}
	}
	
    /**
	 * Prints the device list.
	 * @param action "printPortrait" or "printLandscape"
	 */
	private void print(String action) {
        BattmanApplication instance = BattmanApplication.getInstance();
        ApplicationSettings sett = instance.getSettings();
        PrintingManager pm = instance.getPrintingManager();
		DeployInfo deployInfo = instance.getDeployInfo();
		BattManDatabaseManager dbManager = BattmanApplication.getInstance().getDatabaseManager();
		DatabaseConnection databaseConnection = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		// Only "printPortrait" gives orientation 1; every other command, including
		// "printLandscape", gives 2.
		int orientation = action.equals("printPortrait") ? 1 : 2;
		
		// get print options
		boolean showPreview = PrintingUnit.getShowPreview("OptionsPrinting", sett.getConfiguration(), true);
		boolean openPDF = PrintingUnit.getOpenPDF("OptionsPrinting", sett.getConfiguration(), true);
		int scale = PrintingUnit.getScale("OptionsPrinting", sett.getConfiguration(), 100);
		float fscale = PrintingUtils.toFloatScale(scale);

    	String deviceName = deployInfo.getProductName();
    	
    	int paperSize = PrintingUnit.getPaperSize("OptionsPrinting", sett.getConfiguration(), 6);
		
		String title = BattmanApplication.getTextReplaced(this.getClass(),"PRINT_TITLE",
				new String[]{"(%database%)"},
				new String[]{databaseConnection.getName("?")});
		
		// When the pager total is 0, from is forced to 0 rather than the pager's first index.
		// Otherwise, a total of 120 with first index 1 and last index 50 gives "Items 1...50 of
		// 120".
		String total = String.valueOf(tablePanel.getPager().getTotalCount()); 
		String from = String.valueOf(total.equals("0") ? 0 : tablePanel.getPager().getFirstIndex());
		String to = String.valueOf(tablePanel.getPager().getLastIndex());
		String items = BattmanApplication.getTextReplaced(this.getClass(),"PRINT_ITEMS",
				new String[]{"(%from%)","(%to%)","(%total%)"},
				new String[]{from,to,total});
		// Search text takes precedence; the filter text is appended only when no search is active.
		if (tablePanel.isSearching()){
			items = items + " ("+BattmanApplication.getText(this.getClass(),"PRINT_SEARCH")+" \""+tablePanel.getSearchText()+"\")";
		} else if (tablePanel.isFiltering()){
			items = items + " ("+BattmanApplication.getText(this.getClass(),"PRINT_FILTER")+" \""+tablePanel.getFilterText()+"\")";
		}
		
		String user = dbManager.getSessionUserLogin(dbConnector);
		// strip the leading "Copyright" label
		String deployCopyright = deployInfo.getCopyright().replaceAll("(^Copyright[ ]*)", "");
		BufferedImage watermark4Print = BalloonTips.toBufferedImage(ResourceCache.loadResource(MainWindow.batteryIconUrl.toString()));
		String footer = deployInfo.getFooter();
		// The table panel itself is the print source, so the output shows the rows currently
		// loaded for the pager's page.
		PrintData printData = PrintingHelper.createPrintData(tablePanel, 
				(byte)orientation, 
				fscale, 
				deviceName, 
				paperSize,
				title, 
				items, 
				user, 
				watermark4Print, 
				deployCopyright, 
				footer, 
				true, 
				false, 
				null, 
				null, 
				null,
				3,
				null,
				null,
				true);

		String defaultPrinterName = PrintingUnit.getDefaultPrinter("OptionsPrinting", sett.getConfiguration(), "");
		// The configured printer is used only when its name is non-blank and PrintingManager
		// reports it as available. Otherwise null is passed and processAuto is left to choose.
		boolean defaultPrinterAvailable = defaultPrinterName != null && !defaultPrinterName.trim().isEmpty() && PrintingManager.isPrinterAvailable(defaultPrinterName, true);
		
		pm.processAuto(false, (defaultPrinterName != null && defaultPrinterAvailable) ? PrintingManager.findPrinter(defaultPrinterName) : null, instance.getMainWindow() , instance.getMainWindow().getMainFrame(), printData, showPreview, openPDF);
	}

	public TablePanel getTablePanel() {
		return tablePanel;
	}
	
	private void initComponents() {
		// The table panel is created outside the generated block, so the designer code below only
		// names it and places it.
		tablePanel = new TablePanel();
		
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		// A single FILL row and column make the table panel take the whole area of this panel.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL}}));

		//---- tablePanel ----
		tablePanel.setName("tablePanel");
		add(tablePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private com.lf.commons.table.TablePanel tablePanel;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
        // The handling is deferred to a later event-thread turn, so the toolbar or pager event
        // finishes before dialogs open or the table reloads.
        SwingUtilities.invokeLater(
    		() -> {
		        String cmd = e.getActionCommand();
		        Object src = e.getSource();
		        // Add, Edit, View and Copy all forward the command unchanged, since startEditor
		        // interprets the same strings.
		        if (cmd.equals("Add")) {
		        	startEditor(cmd);
		        } else if (cmd.equals("Edit")) {
		        	startEditor(cmd);
		        } else if (cmd.equals("View")) {
		        	startEditor(cmd);
		        } else if (cmd.equals("Copy")) {
		        	startEditor(cmd);
		        } else if (cmd.equals("Active")) {
		        	changeSelectionRowState('A');
		        } else if (cmd.equals("Inactive")) {
		        	changeSelectionRowState('I');
		        } else if (cmd.equals("Trash")) {
		        	changeSelectionRowState('D');
		        } else if (cmd.equals("Delete")) {
		        	deleteSelection();
		        } else if (cmd.equals("Refresh")) {
		        	refresh();
		        } else if (cmd.equals("printPortrait") || cmd.equals("printLandscape")) {
		        	print(cmd);
		        } else if (src == tablePanel.getPager()) {
		        	refresh();
		        }
    		}
    	);
	}

}
