package com.lf.battman.dialog;

import com.lf.battman.charge.LogImporter;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.resource.ResourceProvider;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;
import com.lf.commons.unit.UnitParent;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.task.BackgroundTask;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * The panel for importing log files into Battman.
 */
public class LogImportCustom extends JPanel implements ConfigurableUnit
{
	//The parent dialog
	protected CustomDialog parent = null;
	//The columns of the table
	protected String[] tableColumns = null;
	//The types of the columns
	protected Class[] tableClasses = {Integer.class,String.class,String.class,String.class,String.class};
	//The current model data
	protected Object[][] tableData = new Object[0][tableClasses.length];
	
	//The tree model
	protected DefaultTreeModel model = null;
	
	private JTable tableFiles;
	
    @Translations(entries = {
        @I18nEntryAnnotation(
            key = "COLUMN_NO", 
            text = "#"
        )
        , @I18nEntryAnnotation(
            key = "COLUMN_FILE", 
            text = "File"
        )
        , @I18nEntryAnnotation(
            key = "COLUMN_DATASETS", 
            text = "Datasets"
        )
        , @I18nEntryAnnotation(
            key = "COLUMN_DATABASE", 
            text = "Database"
        )
        , @I18nEntryAnnotation(
            key = "COLUMN_COMMENT", 
            text = "Comment"
        )
        , @I18nEntryAnnotation(
            key = "CUSTOM_TITLE", 
            text = "Measurement Import Dialog"
        )
        , @I18nEntryAnnotation(
            key = "CUSTOM_SUBTITLE", 
            text = "The list shows the recognized measurement datasets"
        )
        , @I18nEntryAnnotation(
            key = "CUSTOM_HINT", 
            text = "Note: You must be connected to the database."
        )
        , @I18nEntryAnnotation(
            key = "BUTTON_IMPORT", 
            text = "Import"
        )
        , @I18nEntryAnnotation(
            key = "FLAG_TEXT", 
            text = "Delete files after successful import"
        )
        , @I18nEntryAnnotation(
            key = "COMMENT_OK", 
            text = "OK"
        )
        , @I18nEntryAnnotation(
            key = "COMMENT_INVALID", 
            text = "Invalid measurement file"
        )
        , @I18nEntryAnnotation(
            key = "COMMENT_INVALID_DB", 
            text = "Invalid database (reconnect?)"
        )
    })
    public LogImportCustom()
	{
		//Fill in the fields
		initComponents();
		// In a GUI builder, only the generated components are created; translation and the custom
		// model are skipped.
		if(Beans.isDesignTime()) return;
		
		//Translate GUI
		BattmanApplication.countTexts(this,getClass());
		//Set the column names
		tableColumns = new String[] {
				BattmanApplication.getText(LogImportCustom.class,"COLUMN_NO"),
				BattmanApplication.getText(LogImportCustom.class,"COLUMN_FILE"),
				BattmanApplication.getText(LogImportCustom.class,"COLUMN_DATASETS"),
				BattmanApplication.getText(LogImportCustom.class,"COLUMN_DATABASE"),
				BattmanApplication.getText(LogImportCustom.class,"COLUMN_COMMENT")};
		// The model reads the tableData field on every call, so replacing the array in addToList
		// is picked up without swapping models. Callers must still fire change events if rows are
		// added after display.
		AbstractTableModel tableModel = new AbstractTableModel()
	    {
			@Override
			public int getColumnCount()
			{
				return tableColumns.length;
			}
			
			@Override
			public String getColumnName(int column)
			{
				return tableColumns[column];
			}
			
			@Override
			public Class getColumnClass(int column)
			{
				return tableClasses[column];
			}
			
			@Override
			public int getRowCount()
			{
				return tableData.length;
			}
			
			@Override
			public Object getValueAt(int row, int column)
			{
				return tableData[row][column];
			}

			@Override
			public void setValueAt(Object aValue, int row, int column)
			{
				tableData[row][column] = aValue;
			}
			
			// The table is read-only; rows are only ever appended through addToList.
			@Override
			public boolean isCellEditable(int row, int column)
			{
				//All fields are not editable
				return false;
			}
	    };
	    try {
			// The model must be set on the event dispatch thread. invokeAndWait blocks so that the
			// column widths set below apply to the new model's columns.
			Runnable r = () -> {
				tableFiles.setModel(tableModel);
			};
			if(SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
	    } catch(Exception ex1) {}
		
	    //Adjust column widths
	    tableFiles.getColumnModel().getColumn(0).setPreferredWidth(30);
	    // Column widths are indexed by position, so they must follow the order of tableColumns and
	    // tableClasses.
	    tableFiles.getColumnModel().getColumn(1).setPreferredWidth(300);
	    tableFiles.getColumnModel().getColumn(2).setPreferredWidth(70);
	    tableFiles.getColumnModel().getColumn(3).setPreferredWidth(150);
	    tableFiles.getColumnModel().getColumn(4).setPreferredWidth(200);
	    
		//Table has grid
	    tableFiles.setShowGrid(true);
		//Disable re-ordering and selection
	    tableFiles.getTableHeader().setReorderingAllowed(false);
	    // Selection is off, so the single-selection mode from initComponents has no visible
	    // effect.
	    tableFiles.setRowSelectionAllowed(false);
	}
	
	/**
	 * Loads unit specific configuration.
	 * 
	 * @param unit the unit ID
	 * @param config the config
	 */
	@Override
	public void configureUnit(String unit, Configuration config)
	{
		//Load the table settings
		ConfigurationBinder.load(unit,config,tableFiles,"tableFiles");
	}
	
	/**
	 * Stores unit specific configuration.
	 * 
	 * @param unit the unit ID
	 * @param config the config
	 */
	@Override
	public void storeUnit(String unit, Configuration config)
	{
		//Save the table settings
		ConfigurationBinder.store(unit,config,tableFiles,"tableFiles");
	}
	
	/**
	 * Called when the unit is registered.
	 * 
	 * @param parent the parent
	 * @param unit the unit ID
	 */
	@Override
	public void unitRegistered(UnitParent parent, String unit)
	{
	}
	
	/**
	 * Called when the unit is unregistered.
	 * 
	 * @param parent the parent
	 * @param unit the unit ID
	 */
	@Override
	public void unitUnregistered(UnitParent parent, String unit)
	{
	}
	
	/**
	 * Appends one row for the file and returns its dataset count, which is counted only when the
	 * file maps to a configuration whose connector is not null. An invalid or unmapped file adds
	 * 0.
	 */
	@SuppressWarnings("unchecked")
	public int addToList(int number, File file, ParameterMap fileMap, Hashtable information)
	{
		//Number of found datasets
		int count = 0;
		
		//Append a new row
		tableData = (Object[][])ArrayUtils.add(tableData,new Object[tableClasses.length]);
		int row = tableData.length - 1;

	    //Get log file output values
		tableData[row][0] = number;
		tableData[row][1] = file.getName();
		// A missing count leaves the cell as an empty string rather than null, so the Integer
		// column may also hold a String.
		Integer c = (Integer)information.get(file);
		tableData[row][2] = (c != null) ? c : "";
		JDBCConfiguration config = (JDBCConfiguration)fileMap.get(file);
		if(config != null) {
			//Get the target connector for this file
			DatabaseConnector connector = null;
			String db = null;
			if((connector = config.getConnector()) != null) {
				db = connector.getDatabaseManager().getDatabaseConnectionName(connector);
				if(c != null) count += c;
			}
			//Fill database name and process result
			tableData[row][3] = (db != null) ? db : "";
			// The database name can only be non-null when a connector was found, so "OK" here
			// means a connection name was resolved.
			tableData[row][4] = BattmanApplication.getText(LogImportCustom.class,(db == null) ? "COMMENT_INVALID_DB" : "COMMENT_OK");
		} else {
			//Fill database name and process result
			tableData[row][3] = (c != null) ? c : "";
			tableData[row][4] = BattmanApplication.getText(LogImportCustom.class,"COMMENT_INVALID");
		}
		//Done
		return count;
	}
	
	/**
	 * Builds the import table from files, shows the dialog, and on OK starts the import task. The
	 * Import button is enabled only when at least one file has a known dataset count and a
	 * connector. The information table is cleared whether the dialog is confirmed or cancelled.
	 */
	@SuppressWarnings("unchecked")
	public static void showImportDialog(Component parent, File[] files, ParameterMap fileMap, Hashtable information, FileSystemWindow fileSys)
	{
		//Set the dialog contents
		LogImportCustom importCustom = new LogImportCustom();
		// Reset before filling, so the row count matches the files array exactly; a zero-length
		// array yields an empty table and a disabled Import button.
		importCustom.tableData = new Object[0][importCustom.tableClasses.length];
		int count = 0;
		for(int index=0;index<files.length;index++)
			count += importCustom.addToList(index+1,files[index],fileMap,information);

		//Create the dialog
		CustomDialog customDialog = CustomDialog.createDialog(parent,
				BattmanApplication.getText(LogImportCustom.class,"CUSTOM_TITLE"),
				BattmanApplication.getText(LogImportCustom.class,"CUSTOM_SUBTITLE"),
				BattmanApplication.getText(LogImportCustom.class,"CUSTOM_HINT"),importCustom);
		importCustom.parent = customDialog;
		customDialog.setSize(800,450);
		// The same icon is reused for the dialog and for the background task.
		ImageIcon imageWarn = (ImageIcon)ResourceProvider.getInstance().request(CoreConstants.IMPORT_ICON.toString());
		customDialog.setIconImage(imageWarn.getImage());
		customDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		BattmanApplication.getInstance().attachMenu((JDialog)customDialog);
		customDialog.setFlagText(BattmanApplication.getText(LogImportCustom.class,"FLAG_TEXT"),true);
		
		//Enable/disable button according to the number of found datasets
		customDialog.getButtonOK().setText(BattmanApplication.getText(LogImportCustom.class,"BUTTON_IMPORT"));
		customDialog.getButtonOK().setEnabled(count >= 1);
		
		//Register custom dialog to gather configuration
		final String unit = "CustomDialogFileLogs";
		BattmanApplication.registerUnit(unit,customDialog);
		//Run the dialog
		final int response = customDialog.execute();
		// Removed right after the modal execute returns, so the unit's table settings are stored
		// once per dialog run and the name can be registered again.
		BattmanApplication.removeUnit(unit);
		//Clear the collected file information
		information.clear();
		
		//OK was selected
		if(response == 1) {
			//Get the importer and start it
			BackgroundTask importer = LogImporter.createImporter(imageWarn,null,files,fileMap,fileSys,customDialog.isFlagSelected(),true);
			//Build lists of all involved databases and MXMYIDs, so that each database will be refreshed only once
			Hashtable<DatabaseConnector,String[]> mxmyids = new Hashtable<DatabaseConnector,String[]>(0);
			// Every configuration in the map is scanned, not only those of the listed files.
			Vector<JDBCConfiguration> configs = (Vector<JDBCConfiguration>)fileMap.getValues();
			for(JDBCConfiguration config:configs) {
				DatabaseConnector connector = config.getConnector();
				String[] mx = null;
				// Only connected connectors contribute, so a database disconnected at this moment
				// is never refreshed afterwards.
				if(connector != null && connector.isConnected()) {
					//Get the involved MXMYIDs
					if((mx = mxmyids.get(connector)) == null) mx = new String[0];
					//Check if the ID was already parsed
					int id = config.getInt("MXMYID",-1);
					// An MXMYID of -1 means the setting is missing and is skipped. IDs are kept as
					// strings and deduplicated per connector, e.g. two configs with MXMYID 7 on
					// one connector give {"7"}.
					if(id != -1 && !ArrayUtils.contains(String.valueOf(id),mx)) {
						//Add the ID to the list
						mxmyids.put(connector,(String[])ArrayUtils.add(mx,String.valueOf(id)));
					}
				}
			}
			//Prognoses and waste prevention are updated when the log importer is finished
			if(!mxmyids.isEmpty()) {
				// The listener is added before the task is started below, so a fast finish cannot
				// be missed.
				importer.addTaskListener(taskEvent -> {
					// Only status 2 triggers the follow-up analysis; other statuses leave the
					// collected IDs unused.
					if(taskEvent.getStatus() == 2) {
						final String u1 = "CustomDialogPrognosis";
						//Get settings
						Configuration config = BattmanApplication.getInstance().getSettings().getConfiguration();
						Enumeration enu = mxmyids.keys();
						while(enu.hasMoreElements()) {
							//Run prognosis and refresh waste prevention afterwards
							DatabaseConnector connector = (DatabaseConnector)enu.nextElement();
							String[] mx = mxmyids.get(connector);
							// The prognosis result decides the waste prevention argument: 0 after
							// errors, 5 otherwise.
							boolean errors = PrognosisCustom.analyzeNewMXDATA(mx,connector,u1,config,0,false);
							final String u2 = "CustomDialogWaste";
							WastePreventionCustom.analyzeNewMXDATA(mx,connector,u2,config,true,errors ? 0 : 5,false);
						}
					}
				});
			}
			//Run task
			BattmanApplication.getInstance().getMainWindow().getDockingManager().startBackgroundTask(importer,imageWarn,"LogImporterTaskDialog",null);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initComponents()//GEN-BEGIN:initComponents
	{
		JScrollPane scrollPane = new JScrollPane();
		tableFiles = new JTable();

		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new TableLayout(new double[][]{
			{TableLayout.FILL},
			{TableLayout.FILL}}));

		scrollPane.setName("scrollPane");

		// This placeholder model only provides design-time column headers; the constructor
		// replaces it outside design time.
		tableFiles.setModel(new DefaultTableModel(
			new Object[][]{
			},
			new String[]{
				"#", "File", "Datasets", "Database", "Comment"
			}
		));
		tableFiles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// With auto-resize off, the preferred widths are kept and the scroll pane scrolls
		// horizontally instead of squeezing columns.
		tableFiles.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		tableFiles.setName("tableFiles");
		scrollPane.setViewportView(tableFiles);

		add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
	}//GEN-END:initComponents
}
