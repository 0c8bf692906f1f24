/*
 * Edits one lifecycle-phase record in a two-tab Swing form and writes it back to the LIFECYCLE
 * table. The caller gets one parameter table per id from createParams4 and passes it to
 * prepareWithParams, which checks it and builds the components on the first call. Then
 * loadDataset, readRow and finishLoad load the record: loadDataset opens a pooled connection and a
 * result set and binds both panels to it, and the other two fill the fields. saveDataset writes
 * the fields back, either as an insert (modes 1 and 3) or as an update of the loaded row, and
 * records the change in the changelog. The connection and result set stay open in fields from load
 * through save, and resetFields or finalize releases them. The location toolbar opens location
 * editors and then reloads the location combo box, selecting the id the editor returned.
 */
package com.lf.battman.battery;

import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.LifecycleUtils;
import com.lf.battman.db.util.LocationUtils;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ComponentRegistry;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.combo.BatteryItem;

import javax.swing.JTextField;

public class LifecyclePhasePanel extends javax.swing.JPanel implements com.lf.commons.gui.form.DatasetEditor, com.lf.commons.unit.ConfigurableUnit, java.awt.event.ActionListener {
	/**
	 * Resolved once when the class loads; getIcon passes its string form to the shared
	 * ResourceCache, so the same icon instance is reused.
	 */
	static protected final java.net.URL iconUrl= LifecyclePhasePanel.class.getResource("/com/lf/battman/resource/recycle_24.png");
	/**
	 * The three keys below are shared by createParams4, which writes them, and prepareWithParams,
	 * which reads them back, so they must stay in step.
	 */
	static protected final String liidParamKey= "PARAM_LIID";
	static protected final String myIdParamKey= "PARAM_MYID";
	static protected final String connectorParamKey= "PARAM_CONNECTOR";
	/**
	 * Builds one Hashtable per id, and every table shares the same myId and connector. For
	 * example, liids {"5","9"} gives two tables that differ only in PARAM_LIID. An empty array
	 * gives an empty result.
	 */
	static public Object[] createParams4(String[] liids, int myId, com.lf.commons.db.DatabaseConnector connector) {
		Object retVal[]= new Object[liids.length];
		for(int i=0; i<liids.length; i++) {
			java.util.Hashtable params= new java.util.Hashtable(2);
			params.put(liidParamKey, liids[i]);
			params.put(myIdParamKey, myId);
			params.put(connectorParamKey, connector);
			retVal[i]= params;
		}
		return retVal;
	}
	
	/**
	 * Operation code taken from prepareWithParams; it stays -1 until then. The code gives special
	 * handling to 1 and 3 (insert into a new row), to 4 (read-only), and treats every other value
	 * as an update.
	 */
	protected int mode= -1;
	/**
	 * May be null only when mode is 1, because loadDataset then queries "-1" instead.
	 */
	protected String liid= null;
	/**
	 * Written into LIMYID when a new row is inserted.
	 */
	protected int myId= -1;
	protected com.lf.commons.db.DatabaseConnector connector= null;
	/**
	 * Opened by loadDataset and kept open so saveDataset can update or insert through resultSet;
	 * resetFields and finalize release both.
	 */
	protected java.sql.Connection connection= null;
	protected java.sql.ResultSet resultSet= null;
	protected com.lf.commons.gui.StatusBar progressHandler= null;
	protected javax.swing.JButton okButton= null, cancelButton= null, applyButton= null, helpButton= null, closeButton= null;
	/**
	 * Ensures the component tree and its listeners are built only once, however many times
	 * prepareWithParams is called.
	 */
	protected boolean initialized= false;
	/**
	 * Filled by collectComponents and emptied by releaseComponents, so the two must be called as a
	 * pair.
	 */
	protected java.util.Vector collectedComponents= null;
	/**
	 * Created in loadDataset; it ties result-set columns to components inside lifecyclePanel and
	 * commentPanel and does the bulk load and write.
	 */
	protected com.lf.commons.db.ResultSetBinding binding= null;
	/**
	 * Stored by configureUnit, even before initialization, so that prepareWithParams can apply
	 * them again once the components exist.
	 */
	protected String unitId= null;
	protected com.lf.commons.config.Configuration configuration= null;
	
	@com.lf.commons.i18n.Translations(entries= {
		@com.lf.commons.i18n.I18nEntryAnnotation(key="TITLE", text="Lifecycle Phases"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="LOADING", text="Loading lifecycle phase data..."),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="SAVING", text="Saving lifecycle phase data..."),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="ERROR_SAVE", text="Error: The dataset could not be stored!"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="ERROR_BEGIN", text="Please specify a valid begin date"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="ERROR_UNIQUE", text="Begin date already used for phase %phase%"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="ERROR_CHECK", text="Please correct the invalid values"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="AUTO_INCREMENT", text="<Automatic>"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="TAB_LIFECYCLE", text="Lifecycle"),
		@com.lf.commons.i18n.I18nEntryAnnotation(key="TAB_COMMENT", text="Comment")
	})
	public LifecyclePhasePanel() {
		// Outside a GUI builder the components are not built here; prepareWithParams builds them
		// on first use, so the panel is empty until then.
		if(java.beans.Beans.isDesignTime()) {
			this.initComponents();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// Releases whatever the panel still holds if resetFields was never called: the collected
		// component list, the result set with its statement, and the pooled connection.
		if(this.collectedComponents!= null) {
			this.collectedComponents.removeAllElements();			
		}
		com.lf.commons.db.DBUtils.closeRSAndStatement(this.resultSet);
		com.lf.commons.db.DBUtils.releaseConnectionFromPool(this.connector, this.connection);
	}
	
	public String getTitle() {
		String name= null;		
		// Any failure while looking up the connection name is swallowed, and the title is then
		// just the TITLE text. Otherwise the name is appended in parentheses.
		if(this.connector!= null) {
			try {
				name= this.connector.getDatabaseManager().getDatabaseConnectionName(this.connector);
			}catch(Exception e) {
			}
		}		
		return BattmanApplication.getText(LifecyclePhasePanel.class, "TITLE")+ (name!= null? " ("+ name+ ")": "");
	}
	
	public javax.swing.ImageIcon getIcon() {
		return (javax.swing.ImageIcon)ResourceCache.getInstance().request(iconUrl.toString());
	}

	public void setProgressHandler(com.lf.commons.gui.StatusBar statusBar) {
		this.progressHandler= statusBar;
	}
	
	/**
	 * Stores buttons by numeric code: 17 is ok, 23 is cancel, 47 is apply, 103 is help and 111 is
	 * close. Any other code is ignored. The ok button must be set before the first
	 * prepareWithParams call, or no balloon tips are attached to it.
	 */
	public void setButton(int type, javax.swing.JButton button) {
		if(type==17) {
			this.okButton= button;
		}else if(type==23) {
			this.cancelButton= button;
		}else if(type==47) {
			this.applyButton= button;
		}else if(type==103) {
			this.helpButton= button;
		}else if(type==111) {
			this.closeButton= button;
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Enables or disables both panels recursively, then calls updateButtonStates so the
		// location buttons follow their own rules again: a read-only mode or a missing selection
		// keeps them disabled even after a blanket enable. Exceptions are swallowed, for example
		// when the panels have not been built yet.
		try {
			BalloonTips.setEnabledRecursively(this.lifecyclePanel, enabled);
			BalloonTips.setEnabledRecursively(this.commentPanel, enabled);
			this.updateButtonStates();
		}catch(Exception e) {		
		}
	}
	
	public int collectComponents(String purpose) {
		// Each call starts a fresh vector, so a second call without releaseComponents drops the
		// earlier list without unregistering it.
		this.collectedComponents= new java.util.Vector(0);		
		BalloonTips.collectComponents(this, this.collectedComponents, null);
		ComponentRegistry.register(this.collectedComponents, purpose);
		return this.collectedComponents.size();
	}
	
	public void releaseComponents(String purpose) {
		// Needs a prior collectComponents call; otherwise collectedComponents is null here.
		ComponentRegistry.unregister(this.collectedComponents, purpose);
		this.collectedComponents.removeAllElements();
		this.collectedComponents= null;
	}
	
	/**
	 * Maps each tab title to its panel. After prepareWithParams the titles are the translated
	 * texts, so the keys follow the current language.
	 */
	public com.lf.commons.util.ParameterMap buildFormState() {
		com.lf.commons.util.ParameterMap map= new com.lf.commons.util.ParameterMap(3);
		
		map.put(this.tabbedPane.getTitleAt(0), this.lifecyclePanel);
		map.put(this.tabbedPane.getTitleAt(1), this.commentPanel);
		
		return com.lf.commons.gui.form.FormStateBuilder.build(map, new java.util.Hashtable(1), null);
	}

	public java.awt.Component prepareWithParams(Object params, int operation) {
		// Valid input is a Hashtable with a liid (which may be absent only in mode 1), an Integer
		// myId, and a connector that is available and connected. Any other input throws
		// IllegalArgumentException.
		boolean ok= params instanceof java.util.Hashtable;
		
		if(ok) {
			try {
				this.mode= operation;
				java.util.Hashtable ht= (java.util.Hashtable)params;
				this.liid= (String)ht.get(liidParamKey);
				ok= this.liid!= null || this.mode==1;
				// A missing myId makes the unboxing throw NullPointerException, which the catch
				// logs and turns into a failed check.
				this.myId= (Integer)ht.get(myIdParamKey);
				this.connector= (com.lf.commons.db.DatabaseConnector)ht.get(connectorParamKey);
				ok= this.connector!= null && this.connector.isAvailable() && this.connector.isConnected() && ok;
			}catch(Exception e) {
				BattmanApplication.logException(e);
				ok= false;
			}
		}		
		if(!ok) {
			throw new IllegalArgumentException("Parameter params is invalid, call createParams() properly first");
		}
		
		// The one-time setup below needs okButton to be set already, and it replaces the builder's
		// default tab titles and id text with translated ones.
		if(!this.initialized) {
			this.initComponents();

			this.tabbedPane.setTitleAt(0, BattmanApplication.getText(this.getClass(), "TAB_LIFECYCLE"));
			this.tabbedPane.setTitleAt(1, BattmanApplication.getText(this.getClass(), "TAB_COMMENT"));
			
			this.labelLIID_I18N.setLabelFor(this.idLabel);
			this.idLabel.setText(BattmanApplication.getText(LifecyclePhasePanel.class, "AUTO_INCREMENT"));
			
			BattmanApplication.countTexts(this, LifecyclePhasePanel.class);
			
			// Uses the same 7 that loadDataset passes to getLifecycleDatasets.
			com.lf.commons.gui.combo.ComboBoxUtils.populateWithRowStates(this.rowStateComboBox, null, 7);
			
			LifecycleUtils.populateWithPhases(this.phaseComboBox, null);
			
			// Collects every JTextField on both tabs and gives each one balloon tips. If an ok
			// button is known, it is linked to the same fields as an array.
			java.util.Vector vector= new java.util.Vector(0);
			BalloonTips.collectComponents(this.lifecyclePanel, vector, JTextField.class.getName());
			BalloonTips.collectComponents(this.commentPanel, vector, JTextField.class.getName());
			for(Object comp : vector) {		
				BalloonTips.install((JTextField)comp);
			}
			if(this.okButton!= null) {
				int size= vector.size();
				JTextField fields[]= new JTextField[size];
				for(int i=0; i<size; i++) {
					fields[i]= (JTextField)vector.elementAt(i);
				}
				BalloonTips.installForButton(this.okButton, fields);
			}
			BalloonTips.highlight(new java.awt.Component[] {this.labelLIBEGIN_I18N, this.labelLICOMMENT_I18N});
			
			// When the selected tab changes, focus moves to that tab's main input through
			// onTabChanged.
			this.tabbedPane.addChangeListener((javax.swing.event.ChangeEvent ev)->{
	            this.onTabChanged();
	        });
			this.buttonAddLoc_I18N.addActionListener(this);
			this.buttonEditLoc_I18N.addActionListener(this);
			this.buttonViewLoc_I18N.addActionListener(this);
			this.buttonCopyLoc_I18N.addActionListener(this);
			// A change in the location or phase selection re-runs the button rules, so Edit, View
			// and Copy follow whether a location is chosen.
			java.awt.event.ActionListener l= (java.awt.event.ActionEvent event)->{
				this.updateButtonStates();
			};	
			this.locationComboBox.addActionListener(l);
			this.phaseComboBox.addActionListener(l);
			
			// initialized is set before configureUnit runs, so that configureUnit does not stop at
			// its not-initialized guard.
			this.initialized= true;
			if(this.configuration!= null) {
				this.configureUnit(this.unitId, this.configuration);
			}
		}
		// Busy state is turned on here and turned off in finishLoad's finally block, so the two
		// calls are expected to follow each other.
		if(this.progressHandler!= null) {
			this.progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			this.progressHandler.setMessage(BattmanApplication.getText(LifecyclePhasePanel.class, "LOADING"), com.lf.commons.gui.status.StatusLevel.BUSY);
		}
		
		return this;
	}

	public void loadDataset(Object params, java.util.Properties cache) {
		try {
			// The location list is loaded first, through the connector's default connection, so
			// the binding below can select the stored location.
			this.populateLocations(-1);
			
			this.connection= this.connector.getConnectionFromPool();
			// Mode 1 queries id "-1" because liid may be null. Mode 4 opens the result set
			// read-only; the other modes need it updatable so saveDataset can update or insert
			// through it.
			this.resultSet= LifecycleUtils.getLifecycleDatasets(this.connector, this.connection, this.mode==1? new String[]{"-1"}: new String[]{this.liid}, 7, this.mode==4? java.sql.ResultSet.CONCUR_READ_ONLY: java.sql.ResultSet.CONCUR_UPDATABLE);
			this.resultSet.beforeFirst();
			// Copies the first row into cache, then rewinds so readRow's next() lands on that same
			// row.
			if(this.resultSet.next()) {
				com.lf.commons.db.DBUtils.convertTupleDataProperties(this.resultSet, cache, this.connector);
				this.resultSet.beforeFirst();
			}
			
			this.binding= new com.lf.commons.db.ResultSetBinding(this.getClass().getSimpleName());
			this.binding.addBinding(this.connector, this.resultSet, new java.awt.Container[] {this.lifecyclePanel, this.commentPanel});
		}catch(Exception e) {
			// Failures are only logged. binding and resultSet may then be null, and readRow and
			// saveDataset will fail on them.
			BattmanApplication.logException(e);
		}
	}
	
	public boolean readRow(Object params) {
		boolean ok= false;
		try {
			ok= true;
			// In mode 1, or when no row exists, nothing is read and the begin date defaults to
			// today. In mode 3 the row is read but idLabel keeps its automatic text, because the
			// save inserts a new row.
			if(this.mode!= 1 && this.resultSet.next()) {
				ok= this.binding.loadComponentsThr(this.resultSet);
				if(this.mode!=3) {
					this.idLabel.setText(this.resultSet.getString("LIID").trim());
				}
				// Changed information is shown only when both the timestamp and the user are
				// present, so a row that has never been updated leaves that panel empty.
				if(this.resultSet.getObject("LICHANGED")!= null && this.resultSet.getString("LICHUSER")!= null) {
					this.changedTimestampPanel.setTimestamp(this.resultSet.getTimestamp("LICHANGED"));
					this.changedTimestampPanel.setUser(this.resultSet.getString("LICHUSER").trim());
				}
				this.createdTimestampPanel.setTimestamp(this.resultSet.getTimestamp("LICREATED"));
				this.createdTimestampPanel.setUser(this.resultSet.getString("LICRUSER").trim());
				
				java.sql.Date date= this.resultSet.getDate("LIBEGIN");
				// A null LIBEGIN leaves the date field as it was.
				if(date!= null) {
					this.beginDateField.setDate(date);
				}
			}else {
				this.beginDateField.setDate(new java.util.Date());
			}	
		}catch(Exception e) {
			BattmanApplication.logException(e);
			ok= false;
		}
		return ok;
	}
	
	/**
	 * Second loading pass after readRow, through the binding's EDT method; mode 1 has no row to
	 * apply. The finally block always clears the busy state that prepareWithParams set.
	 */
	public boolean finishLoad(Object params) {
		boolean ok= false;
		try {
			if(this.mode!= 1) {
				ok= this.binding.loadComponentsEDT(this.resultSet);
				this.binding.debugPrintLoadLosers();
			}else {
				ok= true;
			}
		}catch(Exception e) {
			BattmanApplication.logException(e);
			ok= false;
		}finally {
			if(this.progressHandler!= null) {
				this.progressHandler.setMessage("", com.lf.commons.gui.status.StatusLevel.IDLE);
				this.progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
			}		
		}
		return ok;
	}
	
	public void onActivated(Object params) {
		// Modes 1 and 3 always open on the Lifecycle tab; other modes keep the current tab. Focus
		// then follows the selected tab.
		if(this.mode==1 || this.mode==3) {		
			this.tabbedPane.setSelectedComponent(this.lifecycleScrollPane);
		}
		this.onTabChanged();
	}
	
	public boolean canLeave(Object params) {
		return true;
	}
	
	public boolean saveDataset(Object params, java.util.Properties cache) {
		// The begin date is checked before any database work, and a missing date returns false at
		// once.
		boolean ok= this.checkBeginDate();
		
		com.lf.commons.db.JDBCConfiguration previousVersion= null;
		Integer liid= null;
		
		if(!ok) {
			return ok;
		}

		if(this.progressHandler!= null) {
			this.progressHandler.getStatusPanel().getProgressBar().setIndeterminate(true);
			this.progressHandler.setMessage(BattmanApplication.getText(LifecyclePhasePanel.class, "SAVING"), com.lf.commons.gui.status.StatusLevel.BUSY);
		}
		
		try {		
			ok= false;		
			// Modes 1 and 3 write into the insert row, so nothing existing needs a snapshot. In
			// the other modes the row as loaded is captured before the binding overwrites it, so
			// logUpdate can compare old and new values.
			if(this.mode!=1 && this.mode!=3) {
				previousVersion= com.lf.commons.db.changelog.ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, null);
				liid= this.resultSet.getInt("LIID");
			}else {
				this.resultSet.moveToInsertRow();	
			}
			// Writes the components into the current row, or into the insert row in modes 1 and 3.
			// If the write reports failure, nothing is stored and the error message is shown.
			ok= this.binding.writeComponentsThr(this.resultSet);
			this.binding.debugPrintWriteLosers();
			
			if(ok) {
				int liid4Add= -1;
				
				// For an insert, a new id is taken from the LIFECYCLE sequence in BATTMANDATA. If
				// the sequence returns -1, LIID keeps whatever the binding wrote, and -1 is still
				// passed to logInsert.
				if(this.mode==1 || this.mode==3) {
					// A new id comes from the LIFECYCLE sequence. If the sequence returns -1, LIID
					// is left as the binding wrote it, and -1 is still passed to logInsert.
					liid4Add= this.connector.getSequenceNextValue("BATTMANDATA", "LIFECYCLE");
					if(liid4Add!= -1) {
						this.resultSet.updateInt("LIID", liid4Add);
					}
					this.resultSet.updateInt("LIMYID", this.myId);
				}
				
				BattManDatabaseManager databaseManager= BattmanApplication.getInstance().getDatabaseManager();
				// An insert stamps the created columns and clears the changed columns, so a copied
				// row in mode 3 does not carry its source's change data. An update stamps only the
				// changed columns.
				if(this.mode==1 || this.mode==3) {
					this.resultSet.updateTimestamp("LICREATED", new java.sql.Timestamp(new java.util.Date().getTime()));
					this.resultSet.updateString("LICRUSER", databaseManager.getSessionUserLogin(this.connector));
					this.resultSet.updateObject("LICHANGED", null);
					this.resultSet.updateObject("LICHUSER", null);
				}else {
					this.resultSet.updateTimestamp("LICHANGED", new java.sql.Timestamp(new java.util.Date().getTime()));
					String changedUsername= databaseManager.getSessionUserLogin(this.connector);
					this.resultSet.updateString("LICHUSER", changedUsername);
				}
				
				// LIBEGIN is written from the date field directly. A failure here is only logged,
				// and the row is saved with whatever value LIBEGIN already had.
				try {
					java.util.Date date= this.beginDateField.getDate();
					this.resultSet.updateDate("LIBEGIN", new java.sql.Date(date.getTime()));
				}catch(Exception e) {
					BattmanApplication.logException(e);
				}
				
				// The cache gets the final column values before the insert or update, so the
				// caller sees exactly what is about to be written.
				com.lf.commons.db.DBUtils.convertTupleDataProperties(this.resultSet, cache, this.connector);
				// An insert takes its changelog snapshot before insertRow. An update takes its
				// snapshot after updateRow and logs it with the copy taken at the start and with
				// liid.
				if(this.mode==1 || this.mode==3) {
					com.lf.commons.db.JDBCConfiguration addedLifecycle= com.lf.commons.db.changelog.ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, null);
					this.connector.insertRow(this.resultSet);
					databaseManager.logInsert(this.connector, "LIFECYCLE", addedLifecycle, liid4Add);
				}else {
					this.connector.updateRow(this.resultSet);
					com.lf.commons.db.JDBCConfiguration changedLifecycle= com.lf.commons.db.changelog.ChangelogUtils.convertTupleDataNoLOBs(this.resultSet, this.connector, null);
					databaseManager.logUpdate(this.connector, "LIFECYCLE", previousVersion, changedLifecycle, liid);					
				}
			}
		}catch(Exception e) {
			BattmanApplication.logException(e);
			// On any exception the cache is emptied, so the caller does not take the half-written
			// values as stored. The finally block then shows ERROR_SAVE.
			cache.clear();
			ok= false;
		}finally {
			if(this.progressHandler!= null) {
				this.progressHandler.getStatusPanel().getProgressBar().setIndeterminate(false);
				if(ok) {
					this.progressHandler.setMessage("", com.lf.commons.gui.status.StatusLevel.IDLE);
				}else {
					String message= BattmanApplication.getText(LifecyclePhasePanel.class, "ERROR_SAVE");
					this.progressHandler.setMessage(message, com.lf.commons.gui.status.StatusLevel.ERROR);
				}
			}
		}
		return ok;
	}
	
	/**
	 * Returns true as soon as the date field holds a date. An empty field shows ERROR_BEGIN. If
	 * reading the field throws, the exception is logged and the code falls through to ERROR_CHECK.
	 * The pooled connection taken here is released in the finally block in every case.
	 */
	private boolean checkBeginDate() {
		java.sql.Connection connection= null;
		try {
			connection= this.connector.getConnectionFromPool();
		}catch(Exception e) {			
		}
		java.sql.ResultSet rs= null;
		try {
			if(this.beginDateField.getDate()!= null) {
				return true;
			}else {
				this.progressHandler.setMessage(BattmanApplication.getText(this.getClass(), "ERROR_BEGIN"), com.lf.commons.gui.status.StatusLevel.ERROR);
				return false;
			}			
		}catch(Exception e) {
			BattmanApplication.logException(e);
		}finally {
			com.lf.commons.db.DBUtils.closeRSAndStatement(rs);
			com.lf.commons.db.DBUtils.releaseConnectionFromPool(this.connector, connection);
		}
		this.progressHandler.setMessage(BattmanApplication.getText(this.getClass(), "ERROR_CHECK"), com.lf.commons.gui.status.StatusLevel.ERROR);
		return false;
	}

	/**
	 * Resets the three combo boxes to their first entries and releases the result set and
	 * connection. After this the panel must be loaded again before it can save.
	 */
	public void resetFields(Object params) {
		this.locationComboBox.setSelectedIndex(0);
		this.phaseComboBox.setSelectedIndex(0);
		this.rowStateComboBox.setSelectedIndex(0);
		
		com.lf.commons.db.DBUtils.closeRSAndStatement(this.resultSet);
		com.lf.commons.db.DBUtils.releaseConnectionFromPool(this.connector, this.connection);
	}
	
	/**
	 * Clears every text field on both tabs, the comment area, the id label and both timestamp
	 * panels. The combo boxes are left alone; resetFields handles those.
	 */
	public void clearFields(Object params) {
		java.util.Vector vector= new java.util.Vector(0);
		BalloonTips.collectComponents(this.lifecyclePanel, vector, JTextField.class.getName());
		BalloonTips.collectComponents(this.commentPanel, vector, JTextField.class.getName());
		for(Object comp : vector){
			((JTextField)comp).setText("");
		}
		this.commentArea.setText("");	
		this.idLabel.setText(BattmanApplication.getText(LifecyclePhasePanel.class, "AUTO_INCREMENT"));
		this.changedTimestampPanel.clear();
		this.createdTimestampPanel.clear();
	}
	
	/**
	 * Only stores the key and configuration. Before initialization it returns early, and
	 * prepareWithParams calls it again once the components exist.
	 */
	public void configureUnit(String key, com.lf.commons.config.Configuration config) {
		this.unitId= key;
		this.configuration= config;
		
		if(!this.initialized) {
			return;
		}
	}
	
	public void storeUnit(String key, com.lf.commons.config.Configuration config) {
	}
	
	public void unitRegistered(com.lf.commons.unit.UnitManager unit, String key) {
	}
	
	public void unitUnregistered(com.lf.commons.unit.UnitManager unit, String key) {
	}
	
	/**
	 * Each tab change creates a FocusRequester for that tab's main input: the begin date on the
	 * Lifecycle tab, the comment area on the Comment tab.
	 */
	protected void onTabChanged() {
        if(this.tabbedPane.getSelectedComponent() == this.lifecycleScrollPane) {
        	new com.lf.commons.gui.FocusRequester(this.beginDateField);
        }else if(this.tabbedPane.getSelectedComponent() == this.commentScrollPane) {
        	new com.lf.commons.gui.FocusRequester(this.commentArea);
        }        
    }
	
	/**
	 * Clears the box, then fills it from the QUERY_LOCATION_ALL statement after replacing every
	 * %rowstates% with the row-state constraint for 3. A selectLoid of -1 selects nothing; any
	 * other value is passed as a string to be preselected.
	 */
	protected void populateLocations(int selectLoid) {
		this.locationComboBox.removeAllItems();
		String sql= BattmanApplication.getDatabaseValue(LocationUtils.class, "QUERY_LOCATION_ALL", this.connector, true).replaceAll("(%rowstates%)", com.lf.commons.db.DBUtils.getRowStateMaskConstraint(3));
		com.lf.commons.gui.combo.ComboBoxUtils.populateFromQuery(this.locationComboBox, this.connector, this.connector.getDefaultConnection(), sql, selectLoid!= -1? String.valueOf(selectLoid): null, true, false, false);
		
	}
	
	protected void updateButtonStates() {
		// Any failure to read the selected key, such as no selection or a key that is not a
		// number, leaves loid at -1. That disables Edit, View and Copy.
		int loid= -1;
		try {
			loid= Integer.parseInt(String.valueOf((Object)((BatteryItem)this.locationComboBox.getSelectedItem()).getKey()));
		}catch(Exception e) {
		}
		// For example, in mode 4 with location 12 selected, only View is enabled. In mode 2 with
		// no selection, only Add is enabled.
		final boolean readOnly= this.mode==4;
		this.buttonAddLoc_I18N.setEnabled(!readOnly);
		this.buttonEditLoc_I18N.setEnabled(loid!= -1 && !readOnly);
		this.buttonViewLoc_I18N.setEnabled(loid!= -1);
		this.buttonCopyLoc_I18N.setEnabled(loid!= -1 && !readOnly);
	}

	private void initComponents() {
        tabbedPane = new javax.swing.JTabbedPane();
        lifecycleScrollPane = new javax.swing.JScrollPane();
        lifecyclePanel = new javax.swing.JPanel();
        labelLIID_I18N = new javax.swing.JLabel();
        idPanel = new javax.swing.JPanel();
        idLabel = new javax.swing.JLabel();
        labelLIPHASE_I18N = new javax.swing.JLabel();
        phasePanel = new javax.swing.JPanel();
        phaseComboBox = new javax.swing.JComboBox();
        labelLILOID_I18N = new javax.swing.JLabel();
        locationPanel = new javax.swing.JPanel();
        locationComboBox = new javax.swing.JComboBox();
        locationToolBar = new javax.swing.JToolBar();
        buttonAddLoc_I18N = new javax.swing.JButton();
        buttonEditLoc_I18N = new javax.swing.JButton();
        buttonViewLoc_I18N = new javax.swing.JButton();
        buttonCopyLoc_I18N = new javax.swing.JButton();
        labelLIBEGIN_I18N = new javax.swing.JLabel();
        javax.swing.JPanel panel10 = new javax.swing.JPanel();
        beginDateField = new com.lf.commons.gui.field.DateField();
        labelBeginRight_I18N = new javax.swing.JLabel();
        labelLIROWSTATE_I18N = new javax.swing.JLabel();
        rowStateComboBox = new javax.swing.JComboBox();
        labelLICHANGED_I18N = new javax.swing.JLabel();
        changedTimestampPanel = new com.lf.commons.gui.widget.TimestampPanel();
        labelLICREATED_I18N = new javax.swing.JLabel();
        createdTimestampPanel = new com.lf.commons.gui.widget.TimestampPanel();
        commentScrollPane = new javax.swing.JScrollPane();
        commentPanel = new javax.swing.JPanel();
        labelLICOMMENT_I18N = new javax.swing.JLabel();
        commentTextScrollPane = new javax.swing.JScrollPane();
        commentArea = new javax.swing.JTextArea();

        setBorder(null);
        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        tabbedPane.setName("tabbedPane"); // NOI18N

        lifecycleScrollPane.setViewportBorder(null);
        lifecycleScrollPane.setBorder(null);
        lifecycleScrollPane.setName("scrollPaneLifecycle"); // NOI18N

        lifecyclePanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 20)));
        lifecyclePanel.setAutoscrolls(true);
        lifecyclePanel.setName("panelLifecycle"); // NOI18N
        // In TableLayout, -2.0 means preferred size and -1.0 means fill. The rows are a 20-pixel
        // id row, three preferred rows (phase, location, begin date), a 10-pixel spacer, the
        // status row, then two 20-pixel rows for changed and created. That is why the status row
        // is index 5.
        lifecyclePanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {20.0, -2.0, -2.0, -2.0, 10.0, -2.0, 20.0, 20.0}}));
        ((info.clearthought.layout.TableLayout)lifecyclePanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)lifecyclePanel.getLayout()).setVGap(5);

        labelLIID_I18N.setText("Lifecycle:");
        labelLIID_I18N.setName("labelLIID_I18N"); // NOI18N
        lifecyclePanel.add(labelLIID_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.BOTTOM));

        idPanel.setName("panel1"); // NOI18N
        idPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0, -2.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout)idPanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)idPanel.getLayout()).setVGap(5);

        // Style 1 is Font.BOLD, so the id is shown in bold at size 13.
        idLabel.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        idLabel.setName("labelLIID"); // NOI18N
        idPanel.add(idLabel, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        lifecyclePanel.add(idPanel, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        labelLIPHASE_I18N.setText("Phase:");
        labelLIPHASE_I18N.setName("labelLIPHASE_I18N"); // NOI18N
        lifecyclePanel.add(labelLIPHASE_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 1, 0, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        phasePanel.setName("panel3"); // NOI18N
        phasePanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout)phasePanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)phasePanel.getLayout()).setVGap(5);

        phaseComboBox.setName("comboBox_LIPHASE"); // NOI18N
        phasePanel.add(phaseComboBox, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.CENTER));

        lifecyclePanel.add(phasePanel, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        labelLILOID_I18N.setText("Location:");
        labelLILOID_I18N.setLabelFor(locationComboBox);
        labelLILOID_I18N.setName("labelLILOID_I18N"); // NOI18N
        lifecyclePanel.add(labelLILOID_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        locationPanel.setName("panel2"); // NOI18N
        locationPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout)locationPanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)locationPanel.getLayout()).setVGap(5);

        locationComboBox.setName("comboBox_LILOID"); // NOI18N
        locationPanel.add(locationComboBox, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.CENTER));

        locationToolBar.setFloatable(false);
        locationToolBar.setName("toolBar2"); // NOI18N

        buttonAddLoc_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png"))); // NOI18N
        buttonAddLoc_I18N.setToolTipText("Add new battery type");
        buttonAddLoc_I18N.setName("buttonAddLoc_I18N"); // NOI18N

        locationToolBar.add(buttonAddLoc_I18N);

        buttonEditLoc_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png"))); // NOI18N
        buttonEditLoc_I18N.setToolTipText("Edit the selected battery type");
        buttonEditLoc_I18N.setName("buttonEditLoc_I18N"); // NOI18N

        locationToolBar.add(buttonEditLoc_I18N);

        buttonViewLoc_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/eyeglasses_16.png"))); // NOI18N
        buttonViewLoc_I18N.setToolTipText("View the selected battery type (read-only)");
        buttonViewLoc_I18N.setName("buttonViewLoc_I18N"); // NOI18N

        locationToolBar.add(buttonViewLoc_I18N);

        buttonCopyLoc_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png"))); // NOI18N
        buttonCopyLoc_I18N.setToolTipText("Copy the selected battery type");
        buttonCopyLoc_I18N.setName("buttonCopyLoc_I18N"); // NOI18N

        locationToolBar.add(buttonCopyLoc_I18N);

        locationPanel.add(locationToolBar, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        lifecyclePanel.add(locationPanel, new info.clearthought.layout.TableLayoutConstraints(1, 2, 1, 2, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        labelLIBEGIN_I18N.setText("Begin Date:");
        labelLIBEGIN_I18N.setName("labelLIBEGIN_I18N"); // NOI18N
        lifecyclePanel.add(labelLIBEGIN_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 3, 0, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        panel10.setName("panel10"); // NOI18N
        // Gives the date field a fixed 100 pixels and the format hint its preferred width, with a
        // 5-pixel gap between them.
        panel10.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{100.0, 5.0, -2.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout)panel10.getLayout()).setVGap(5);

        beginDateField.setToolTipText("Set the key expiration date, leave empty to let the key never expire");
        beginDateField.setOpaque(false);
        beginDateField.setName("dateFieldLIBEGIN"); // NOI18N
        panel10.add(beginDateField, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        labelBeginRight_I18N.setText("Format: yyyy-MM-dd");
        labelBeginRight_I18N.setName("labelBeginRight_I18N"); // NOI18N
        panel10.add(labelBeginRight_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        lifecyclePanel.add(panel10, new info.clearthought.layout.TableLayoutConstraints(1, 3, 1, 3, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        labelLIROWSTATE_I18N.setText("Status:");
        labelLIROWSTATE_I18N.setLabelFor(rowStateComboBox);
        labelLIROWSTATE_I18N.setName("labelLIROWSTATE_I18N"); // NOI18N
        lifecyclePanel.add(labelLIROWSTATE_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 5, 0, 5, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        // The row-state box starts disabled, so users cannot choose the state in this form.
        rowStateComboBox.setEnabled(false);
        rowStateComboBox.setName("comboBox_LIROWSTATE"); // NOI18N
        lifecyclePanel.add(rowStateComboBox, new info.clearthought.layout.TableLayoutConstraints(1, 5, 1, 5, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.FULL));

        labelLICHANGED_I18N.setText("Changed:");
        labelLICHANGED_I18N.setLabelFor(changedTimestampPanel);
        labelLICHANGED_I18N.setName("labelLICHANGED_I18N"); // NOI18N
        lifecyclePanel.add(labelLICHANGED_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 6, 0, 6, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        changedTimestampPanel.setName("timestampPanelChanged"); // NOI18N
        lifecyclePanel.add(changedTimestampPanel, new info.clearthought.layout.TableLayoutConstraints(1, 6, 1, 6, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.CENTER));

        labelLICREATED_I18N.setText("Created:");
        labelLICREATED_I18N.setLabelFor(createdTimestampPanel);
        labelLICREATED_I18N.setName("labelLICREATED_I18N"); // NOI18N
        lifecyclePanel.add(labelLICREATED_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 7, 0, 7, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        createdTimestampPanel.setName("timestampPanelCreated"); // NOI18N
        lifecyclePanel.add(createdTimestampPanel, new info.clearthought.layout.TableLayoutConstraints(1, 7, 1, 7, info.clearthought.layout.TableLayout.LEFT, info.clearthought.layout.TableLayout.CENTER));

        lifecycleScrollPane.setViewportView(lifecyclePanel);

        tabbedPane.addTab("Lifecycle", lifecycleScrollPane);

        commentScrollPane.setViewportBorder(null);
        commentScrollPane.setBorder(null);
        commentScrollPane.setName("scrollPaneComment"); // NOI18N

        commentPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 20)));
        commentPanel.setAutoscrolls(true);
        commentPanel.setName("panelComment"); // NOI18N
        commentPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{-2.0, -1.0}, {-2.0}}));
        ((info.clearthought.layout.TableLayout)commentPanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)commentPanel.getLayout()).setVGap(5);

        labelLICOMMENT_I18N.setText("Comment:");
        labelLICOMMENT_I18N.setLabelFor(commentArea);
        labelLICOMMENT_I18N.setName("labelLICOMMENT_I18N"); // NOI18N
        commentPanel.add(labelLICOMMENT_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.TOP));

        commentTextScrollPane.setName("scrollPane"); // NOI18N

        commentArea.setRows(20);
        commentArea.setColumns(50);
        commentArea.setName("textArea_LICOMMENT"); // NOI18N
        commentTextScrollPane.setViewportView(commentArea);

        commentPanel.add(commentTextScrollPane, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        commentScrollPane.setViewportView(commentPanel);

        tabbedPane.addTab("Comment", commentScrollPane);

        // Placing the tabs at NORTH keeps them at their preferred height instead of stretching to
        // fill the panel.
        add(tabbedPane, java.awt.BorderLayout.NORTH);
    }
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent event) {
		// The work is deferred with invokeLater, so the location editors open after the current
		// event has finished.
		javax.swing.SwingUtilities.invokeLater(()->{
			Object src= event.getSource();
			int selected= -1;
			try {
				// Reads the selected location id the same way updateButtonStates does, and keeps
				// -1 on failure.
				selected= Integer.parseInt(String.valueOf((Object)((BatteryItem)this.locationComboBox.getSelectedItem()).getKey()));
			}catch(Exception e) {
			}
			if(src==this.buttonAddLoc_I18N) {
				// Add, Edit, View and Copy open the location editor with modes 1, 2, 4 and 3, the
				// same codes this panel uses. Add passes id "-1" because no location exists yet.
				java.util.Vector result= LocationUtils.editLocationDatasets(new String[] {"-1"}, 1, null);
				if(result!= null && !result.isEmpty()) {
					try {
						// The LOID of the last entry returned by the editor becomes the new
						// selection once the list is reloaded. A missing or non-numeric LOID is
						// ignored, and the list is left unchanged.
						int id= Integer.parseInt(((java.util.Properties)result.elementAt(result.size()-1)).getProperty("LOID"));
						this.populateLocations(id);
					}catch(Exception e) {
					}
				}				
			}else if(src==this.buttonEditLoc_I18N) {
				java.util.Vector result= LocationUtils.editLocationDatasets(new String[] {String.valueOf(selected)}, 2, null);
				if(result!= null && !result.isEmpty()) {
					try {
						int id= Integer.parseInt(((java.util.Properties)result.elementAt(result.size()-1)).getProperty("LOID"));
						this.populateLocations(id);
					}catch(Exception e) {
					}
				}				
			}else if(src==this.buttonViewLoc_I18N) {
				// View ignores the result, since a read-only editor changes nothing that needs
				// reloading.
				LocationUtils.editLocationDatasets(new String[] {String.valueOf(selected)}, 4, null);				
			}else if(src==this.buttonCopyLoc_I18N) {
				java.util.Vector result= LocationUtils.editLocationDatasets(new String[] {String.valueOf(selected)}, 3, null);
				if(result!= null && !result.isEmpty()) {
					try {
						int id= Integer.parseInt(((java.util.Properties)result.elementAt(result.size()-1)).getProperty("LOID"));
						this.populateLocations(id);
					}catch(Exception e) {
					}
				}				
			}
		});
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JScrollPane lifecycleScrollPane;
    private javax.swing.JPanel lifecyclePanel;
    private javax.swing.JLabel labelLIID_I18N;
    private javax.swing.JPanel idPanel;
    /**
     * Shows LIID for a loaded row, or the translated AUTO_INCREMENT text while a new row has no
     * id.
     */
    private javax.swing.JLabel idLabel;
    private javax.swing.JLabel labelLIPHASE_I18N;
    private javax.swing.JPanel phasePanel;
    private javax.swing.JComboBox phaseComboBox;
    private javax.swing.JLabel labelLILOID_I18N;
    private javax.swing.JPanel locationPanel;
    /**
     * Its items are BatteryItem objects whose keys are parsed as int location ids by
     * updateButtonStates and actionPerformed.
     */
    private javax.swing.JComboBox locationComboBox;
    private javax.swing.JToolBar locationToolBar;
    private javax.swing.JButton buttonAddLoc_I18N;
    private javax.swing.JButton buttonEditLoc_I18N;
    private javax.swing.JButton buttonViewLoc_I18N;
    private javax.swing.JButton buttonCopyLoc_I18N;
    private javax.swing.JLabel labelLIBEGIN_I18N;
    /**
     * readRow, checkBeginDate and saveDataset read and write this field directly, alongside the
     * binding.
     */
    private com.lf.commons.gui.field.DateField beginDateField;
    private javax.swing.JLabel labelBeginRight_I18N;
    private javax.swing.JLabel labelLIROWSTATE_I18N;
    private javax.swing.JComboBox rowStateComboBox;
    private javax.swing.JLabel labelLICHANGED_I18N;
    private com.lf.commons.gui.widget.TimestampPanel changedTimestampPanel;
    private javax.swing.JLabel labelLICREATED_I18N;
    private com.lf.commons.gui.widget.TimestampPanel createdTimestampPanel;
    private javax.swing.JScrollPane commentScrollPane;
    private javax.swing.JPanel commentPanel;
    private javax.swing.JLabel labelLICOMMENT_I18N;
    private javax.swing.JScrollPane commentTextScrollPane;
    private javax.swing.JTextArea commentArea;
    // End of variables declaration//GEN-END:variables
	
}
