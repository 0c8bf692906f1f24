/*
 * Shows the rows of a measurement ResultTable as a checkbox table and adds each series' value
 * ranges, read from the database, so the user can choose rows. The constructor builds the widgets
 * and a table model that reads the shared tableData and tableClasses arrays on every call.
 * setMeasurements fills the connection labels, rebuilds tableData through addToList and records in
 * cacheMapping which source row each table row came from. The two buttons toggle column 0, and
 * getSelectedMeasurements turns the checked rows back into source rows, so it returns nothing
 * useful before setMeasurements has run.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.MeasurementUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.unit.UnitManager;
import com.lf.commons.unit.Unit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.data.ResultTable;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

public class MxSeriesCustom extends JPanel implements Unit, ActionListener
{
	protected DatabaseConnector dbConnector = null;
	protected StatusBar statusBar = null;
	protected String tableColumns[] = null;
	/**
	 * Seven entries, and this length sets the width of every tableData row. Column 0 is Boolean so
	 * JTable renders and edits it as a checkbox.
	 */
	protected Class tableClasses[] = new Class[] { Boolean.class, String.class, String.class, String.class, String.class, String.class, String.class };
	/**
	 * Starts empty. The model reads this field on each call, so replacing the array takes effect
	 * once fireTableDataChanged is sent.
	 */
	protected Object tableData[][] = new Object[0][tableClasses.length];
	protected DefaultTreeModel model = null;
    /** Maps a table row back to its source measurement row */
    protected Hashtable cacheMapping = new Hashtable(0);
    
	/**
	 * These annotations give the default texts for the keys that BattmanApplication.getText looks
	 * up when building tableColumns below.
	 */
	@Translations(value =
	{
		@I18nEntryAnnotation(key = "COLUMN_USE", text = "Use"),
		@I18nEntryAnnotation(key = "COLUMN_CREATED", text = "Created"),
		@I18nEntryAnnotation(key = "COLUMN_VALUES", text = "Values"),
		@I18nEntryAnnotation(key = "COLUMN_MYBATTERY", text = "My Battery"),	
		@I18nEntryAnnotation(key = "COLUMN_STATUS", text = "Status"),		
		@I18nEntryAnnotation(key = "COLUMN_RANGE1", text = "Range 1"),
		@I18nEntryAnnotation(key = "COLUMN_RANGE2", text = "Range 2"),		
	})
	public MxSeriesCustom()
	{
		initComponents();
		// In a GUI builder the panel stops here and keeps the DefaultTableModel and placeholder
		// texts from initComponents.
		if (Beans.isDesignTime())
		{
			return;
		}
		BattmanApplication.countTexts(this, this.getClass());

		tableColumns = new String[] {
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_USE"),
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_CREATED"),
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_VALUES"),
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_MYBATTERY"),		
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_STATUS"),	

			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_RANGE1"),
			BattmanApplication.getText(MxSeriesCustom.class, "COLUMN_RANGE2"),
		};

		// The model holds no copy of its own; it reads tableColumns, tableClasses and tableData at
		// each call. Only column 0 is editable, so the user can change nothing but the Use
		// checkbox.
		AbstractTableModel tm = new AbstractTableModel() {
			@Override
			public int getColumnCount() { return tableColumns.length; }
			@Override
			public String getColumnName(int column) { return tableColumns[column]; }
			@Override
			public Class getColumnClass(int columnIndex) { return tableClasses[columnIndex]; }
			@Override
			public int getRowCount() { return tableData.length; }
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				return tableData[rowIndex][columnIndex];
			}
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				tableData[rowIndex][columnIndex] = aValue;
			}
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if(columnIndex == 0) return true;
				return false;
			}
		};
		
		try
		{
			// setModel runs on the event thread, and invokeAndWait blocks until it is done, so the
			// columns exist before their widths are set below. Any exception from this is dropped.
			Runnable r = () -> tableMXDATA.setModel(tm);
			if ( SwingUtilities.isEventDispatchThread() )
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
		}
		catch (Exception e)
		{
		}
		// Widths must be set after setModel because the table builds its columns again from the
		// new model. Indices 0 to 6 follow the order of tableColumns.
		tableMXDATA.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableMXDATA.getColumnModel().getColumn(1).setPreferredWidth(120);
		tableMXDATA.getColumnModel().getColumn(2).setPreferredWidth(50);
		tableMXDATA.getColumnModel().getColumn(3).setPreferredWidth(140);
		tableMXDATA.getColumnModel().getColumn(4).setPreferredWidth(50);
		tableMXDATA.getColumnModel().getColumn(5).setPreferredWidth(130);
		tableMXDATA.getColumnModel().getColumn(6).setPreferredWidth(130);

		tableMXDATA.setShowGrid(true);
		tableMXDATA.getTableHeader().setReorderingAllowed(false);
		tableMXDATA.setRowSelectionAllowed(false);
		
		buttonSelectAll_I18N.addActionListener(this);
		buttonSelectNone_I18N.addActionListener(this);

		// Clears the placeholder texts from initComponents until setDatabaseConnector fills them.
		labelConnection.setText("");
		labelDBHost.setText("");
		labelDB.setText("");
	}

	
	/**
	 * A null connector throws before any field or label changes. For example, product "Oracle"
	 * with version "11.2" shows "Oracle 11.2", while version "Oracle Database 11g" is shown
	 * unchanged because it already starts with the name (ignoring case). A null name or version
	 * becomes "", and a blank name leaves the version as it is.
	 */
	protected void setDatabaseConnector(DatabaseConnector dbConnector)
	{
		if (dbConnector == null)
		{
			throw new NullPointerException();
		}
		this.dbConnector = dbConnector;
		DatabaseConnection dbc = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		String text = dbc.getName("");
		labelConnection.setText(text);
		labelDBHost.setText(dbConnector.getParamDatabaseHost());
		String productName = dbConnector.getDatabaseProductName();
		if (productName == null)
		{
			productName = "";
		}
		String productVersion = dbConnector.getDatabaseProductVersion();
		if (productVersion == null)
		{
			productVersion = "";
		}
		// Avoid repeating the product name if the version string already contains it
		if (!productVersion.toLowerCase().startsWith(productName.toLowerCase()))
		{
			productVersion = productName + " " + productVersion;
		}
		labelDB.setText(productVersion);
		labelDB.setToolTipText(productVersion);
	}


	/**
	 * Replaces the table content with one row per row of bi. First and last datasets for all
	 * serials are fetched with two queries, then matched to each row by MXSERIES. Column lookups
	 * go by name, so bi must have MXSERIES, CREATED, COUNT, MYNAME and MXSTATUS columns.
	 */
	public void setMeasurements(ResultTable bi, DatabaseConnector dbc)
	{
		setDatabaseConnector(dbc);
    	
		Object o[][] = bi.getRows();
		
		// The table is emptied and the view told before the queries run. After a failure, it
		// therefore shows only the rows added before the exception.
		tableData = new Object[0][tableClasses.length];
		((AbstractTableModel)tableMXDATA.getModel()).fireTableDataChanged();
		tableMXDATA.invalidate();
		tableMXDATA.repaint();
		
		cacheMapping.clear();
		
		Connection conn = null;
		ResultSet min = null;
		ResultSet max = null;
		try
		{
			
	        // serials[i] belongs to o[i]. A value that is not a String throws ClassCastException
	        // here; like every exception in this block, it is caught below and logged, and the
	        // table stays empty.
	        String serials[] = new String[o.length];
	        for(int i = 0; i < o.length; i++)
	        	serials[i] = (String) o[i][bi.getColumnIndex("MXSERIES")];
	        conn = dbConnector.getConnectionFromPool();
	        min = MeasurementUtils.getFirstMeasurementDatasets(dbc, conn, serials, 7, 1007);
	        max = MeasurementUtils.getLastMeasurementDatasets(dbc, conn, serials, 7, 1007);
	        
			// Each row scans both result sets from the start, so n rows against m datasets costs
			// about n times m reads. JDBC's beforeFirst throws for a forward-only result set, so
			// both queries must return scrollable sets.
			for (Object[] row : o)
			{				
				String created = String.valueOf(row[bi.getColumnIndex("CREATED")]);
				String values = String.valueOf(row[bi.getColumnIndex("COUNT")]);
				String mybattery = String.valueOf(row[bi.getColumnIndex("MYNAME")]);
				// A null status is shown as an empty string, not as "null" as String.valueOf would
				// give.
				String status = row[bi.getColumnIndex("MXSTATUS")] == null ? "" : String.valueOf(row[bi.getColumnIndex("MXSTATUS")]);
				
				String myserial = (String)row[bi.getColumnIndex("MXSERIES")];

				// Move both cursors to the dataset of this series
				min.beforeFirst();
				boolean hasMin;
				while((hasMin = min.next()) && !min.getString("MXSERIES").equals(myserial));
				// If no dataset carries this serial, the loop leaves the cursor after the last row;
				// the values of that side are then treated as missing.
				max.beforeFirst();
				boolean hasMax;
				while((hasMax = max.next()) && !max.getString("MXSERIES").equals(myserial));
				
				String r1min = hasMin ? min.getString("MXVALUE1") : null;
				String r1max = hasMax ? max.getString("MXVALUE1") : null;
				
				// For example, r1min "3.1" and r1max "4.2" give "3.1 .. 4.2". If either side is
				// null or its dataset was not found, the cell is empty.
				String range1 = r1min != null && r1max != null ? r1min + " .. " + r1max : "";
				
				String r2min = hasMin ? min.getString("MXVALUE2") : null;
				String r2max = hasMax ? max.getString("MXVALUE2") : null;
				
				String range2 = r2min != null && r2max != null ? r2min + " .. " + r2max : "";
								
				// The returned row array becomes the key for the source row. Arrays use identity
				// for equals and hashCode, so only that same array object finds it again.
				Object unit = addToList(true, created, values, mybattery, status, range1, range2);
				cacheMapping.put(unit, row);
				
			}

		}catch(Exception e)
		{

			BattmanApplication.logException(e);
		}
		finally
		{
			// Runs on success and on failure, so both statements and the pooled connection are
			// released even when a query or a row throws.
			DBUtils.closeRSAndStatement(min);
			DBUtils.closeRSAndStatement(max);
			DBUtils.releaseConnectionFromPool(dbConnector, conn);
		}
		
		((AbstractTableModel)tableMXDATA.getModel()).fireTableDataChanged();
		tableMXDATA.invalidate();
		tableMXDATA.repaint();
	}
	
	/**
	 * Appends one row and fills it in the order of tableColumns, with use as the Boolean checkbox
	 * value. Each call builds a new outer array, so filling n rows costs about n squared copies.
	 */
	private Object[] addToList(boolean use, String created, String values, String myBattery, String status, String range1, String range2)
	{
		tableData = (Object[][]) ArrayUtils.append(tableData, new Object[tableClasses.length]);
		int i = tableData.length - 1;
		tableData[i][0] = use;
		tableData[i][1] = created;
		tableData[i][2] = values;		
		tableData[i][3] = myBattery;
		tableData[i][4] = status;
		
		tableData[i][5] = range1;
		tableData[i][6] = range2;
		
		// The caller needs this row array itself as its cacheMapping key.
		return tableData[i];
	}
	
	public void setStatusBar(StatusBar statusBar)
	{
		this.statusBar = statusBar;
	}
	
	/**
	 * configureUnit and storeUnit hand the table to ConfigurationBinder under the name
	 * "tableMXDATA" for the given alias, so both methods must use the same name.
	 */
	public void configureUnit(String alias, Configuration config)
	{
		ConfigurationBinder.configure(alias, config, tableMXDATA, "tableMXDATA");		
	}

	public void storeUnit(String alias, Configuration config)
	{
		ConfigurationBinder.store(alias, config, tableMXDATA, "tableMXDATA");
	}
	
	/**
	 * Both registration callbacks are required by Unit and have no effect here.
	 */
	public void unitRegistered(UnitManager pl, String alias)
	{
	}
	
	public void unitUnregistered(UnitManager pl, String alias)
	{
	}
	
	/**
	 * Returns the source rows of the checked table rows in table order, each found through its row
	 * array in cacheMapping. The result is empty when nothing is checked or no measurements were
	 * set. The Boolean cast relies on column 0 always holding a Boolean, which addToList, the
	 * buttons and the checkbox editor all write.
	 */
	public Object[][] getSelectedMeasurements()
	{
		Object o[][] = new Object[0][0];
		for(Object r[] : tableData)
			if((Boolean) r[0])
				o = (Object[][]) ArrayUtils.append(o, cacheMapping.get(r));
		return o;
		
	}
	
	/**
	 * panel1 stacks three areas: connection details at the top, the table in a scroll pane that
	 * takes all spare height, and the button bar at the bottom right. Label texts and the table
	 * model set here are placeholders that the constructor and setDatabaseConnector replace.
	 */
	private void initComponents()
	{
		panel1 = new JPanel();
		panel2 = new JPanel();
		labelConnection_I18N = new JLabel();
		labelConnection = new JLabel();
		labelDBHost_I18N = new JLabel();
		labelDBHost = new JLabel();
		labelDB_I18N = new JLabel();
		labelDB = new JLabel();
		var scrollPane1 = new JScrollPane();
		tableMXDATA = new JTable();
		var panel5 = new JPanel();
		var panel4 = new JPanel();
		buttonSelectAll_I18N = new JButton();
		buttonSelectNone_I18N = new JButton();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new BorderLayout());

		//======== panel1 ========
		{
			panel1.setName("panel1");
			panel1.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)panel1.getLayout()).setHGap(5);

			//======== panel2 ========
			{
				panel2.setBorder(new EmptyBorder(5, 10, 20, 10));
				panel2.setName("panel2");
				panel2.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)panel2.getLayout()).setHGap(15);
				((TableLayout)panel2.getLayout()).setVGap(5);

				//---- labelConnection_I18N ----
				labelConnection_I18N.setText("Connection");
				labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelConnection_I18N.setName("labelConnection_I18N");
				panel2.add(labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelConnection ----
				labelConnection.setText("Oracle");
				labelConnection.setHorizontalTextPosition(SwingConstants.LEADING);
				labelConnection.setIconTextGap(10);
				labelConnection.setName("labelConnection");
				panel2.add(labelConnection, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

				//---- labelDBHost_I18N ----
				labelDBHost_I18N.setText("Server");
				labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDBHost_I18N.setName("labelDBHost_I18N");
				panel2.add(labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelDBHost ----
				labelDBHost.setText("dbhost.example");
				labelDBHost.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDBHost.setIconTextGap(10);
				labelDBHost.setName("labelDBHost");
				panel2.add(labelDBHost, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

				//---- labelDB_I18N ----
				labelDB_I18N.setText("Database");
				labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDB_I18N.setName("labelDB_I18N");
				panel2.add(labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

				//---- labelDB ----
				labelDB.setText("Oracle Database 11g");
				labelDB.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDB.setIconTextGap(10);
				labelDB.setName("labelDB");
				panel2.add(labelDB, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
			}
			panel1.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

			//======== scrollPane1 ========
			{
				scrollPane1.setName("scrollPane");

				//---- tableMXDATA ----
				tableMXDATA.setModel(new DefaultTableModel(
					new Object[0][],
					new String[] {
						"Use", "Created", "Values", "My Battery", "Status", "Range 1", "Range2"
					}
				));
				tableMXDATA.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// With auto resize off, the widths set in the constructor stay as they are and a
				// wide table scrolls sideways.
				tableMXDATA.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				tableMXDATA.setName("tableMXDATA");
				scrollPane1.setViewportView(tableMXDATA);
			}
			panel1.add(scrollPane1, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

			//======== panel5 ========
			{
				panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
				panel5.setName("panel5");
				panel5.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel5.getLayout()).setHGap(5);

				//======== panel4 ========
				{
					panel4.setName("panel4");
					panel4.setLayout(new FlowLayout());

					//---- buttonSelectAll_I18N ----
					buttonSelectAll_I18N.setText("Select All");
					buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
					panel4.add(buttonSelectAll_I18N);

					//---- buttonSelectNone_I18N ----
					buttonSelectNone_I18N.setText("Select None");
					buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
					panel4.add(buttonSelectNone_I18N);
				}
				panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
			}
			panel1.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
		}
		add(panel1, BorderLayout.CENTER);
	}


	/**
	 * Work is passed to invokeLater so that tableData and the view change on the event thread.
	 * Select All sets column 0 of every row to true, Select None sets it to false, and either way
	 * the view is told the data changed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			if (source == this.getRootPane() || source == buttonSelectAll_I18N )
			{
				for(int i = 0; i < tableData.length; i++)
					tableData[i][0] = true;
				((AbstractTableModel)tableMXDATA.getModel()).fireTableDataChanged();
				tableMXDATA.invalidate();
				tableMXDATA.repaint();
			}
			else if (source == this.getRootPane() || source == buttonSelectNone_I18N)
			{
				for(int i = 0; i < tableData.length; i++)
					tableData[i][0] = false;
				((AbstractTableModel)tableMXDATA.getModel()).fireTableDataChanged();
				tableMXDATA.invalidate();
				tableMXDATA.repaint();
			}
		});
	}
	
	
	
	/**
	 * Created in initComponents. Later code changes only the three value labels, the table and the
	 * two buttons' listeners.
	 */
	private JPanel panel1;
	private JPanel panel2;
	private JLabel labelConnection_I18N;
	private JLabel labelConnection;
	private JLabel labelDBHost_I18N;
	private JLabel labelDBHost;
	private JLabel labelDB_I18N;
	private JLabel labelDB;
	private JTable tableMXDATA;
	private JButton buttonSelectAll_I18N;
	private JButton buttonSelectNone_I18N;
}
