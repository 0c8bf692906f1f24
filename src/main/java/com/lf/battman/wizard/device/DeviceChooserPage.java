/*
 * Wizard page that lists the devices of every connected database, one tab per connection, and lets
 * the user pick one row. While the page is showing, updateTabs loads the connectors on a
 * background worker and rebuilds the tabs on the event thread. It then switches a card layout
 * between the tab pane and a "connect first" label. Every click in a tab's table reruns
 * updateDialogButtons, which validates the selected row and enables Next or Finish depending on
 * whether a next page was set. The getSelected methods read that same single selected row. Nothing
 * loads or validates until pageAdded has supplied the parent dialog.
 */
package com.lf.battman.wizard.device;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.DeviceBase;
import com.lf.battman.device.SerialDevice;
import com.lf.battman.dialog.DeviceCustom;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.RowUtils;
import com.lf.commons.table.TablePanel;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class DeviceChooserPage extends JPanel implements ConfigurableUnit, WizardPage {
	
	/**
	 * getIcon uses this URL's string form as the resource-cache key, so a missing resource leaves
	 * IMAGE null and makes getIcon throw.
	 */
	protected static final URL IMAGE = DeviceChooserPage.class.getResource("/com/lf/battman/resource/mda_16.png");
	
	/**
	 * Set by pageAdded; while it is null, updateDialogButtons and updateTabs return at once.
	 */
	WizardDialog parent = null;
	/**
	 * When this is set, a valid choice enables Next; when it is null, a valid choice enables
	 * Finish instead.
	 */
	private WizardPage nextPage = null;
	
	/**
	 * Holds the loading worker until the worker's own finally block or reset clears it.
	 */
	private BackgroundWorker worker = null;
	
	@Translations({
		@I18nEntryAnnotation(key = "TITLE", text = "Please choose a device from a database"),
		@I18nEntryAnnotation(key = "OVERVIEW_TEXT", text = "Choose device"),
		@I18nEntryAnnotation(key = "LOADING", text = "Loading devices from database..."),
		@I18nEntryAnnotation(key = "ERROR_ACTIVE", text = "Please select an active device"),
		@I18nEntryAnnotation(key = "ERROR_TYPE", text = "Please select a device of a supported type"),
		@I18nEntryAnnotation(key = "ERROR_USED", text = "Please select a free device not used by any port window"),
		
		@I18nEntryAnnotation(key = "ERROR_MSG", text = "Please select a device"),
	})
	public DeviceChooserPage() {
		
		initComponents();
		// At design time, construction stops after building the components, before the text
		// counting that uses the running application.
		if (Beans.isDesignTime()) return;
		
		BattmanApplication.countTexts(this, DeviceChooserPage.class);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public String getTitle() { return BattmanApplication.getText(DeviceChooserPage.class, "TITLE"); }
	public String getOverviewText() { return BattmanApplication.getText(DeviceChooserPage.class, "OVERVIEW_TEXT"); }
	
	public ImageIcon getIcon() { return (ImageIcon) ResourceCache.getInstance().request(IMAGE.toString()); }
	
	public Component getComponent() { return this; }

	public void pageAdded(WizardDialog parent) {
		this.parent = parent;
	}
	
	public void pageBecomesShown() {
		updateDialogButtons();
	}
	
	/**
	 * Takes the device id from the single selected row of the visible tab, or leaves it at -1 with
	 * a warning. A value of -1 disables both Next and Finish. The checks run in order: the row
	 * state must be "A", DVTYPE must be non-blank, and DVID must not be used by any port window.
	 * Example: a row with DVID 7, state "A" and a type set, with used ids {3, 7}, gives ERROR_USED
	 * and leaves both buttons off.
	 */
	final void updateDialogButtons() {
		if (parent == null) return;
		int deviceId = -1;
		String statusMessage = null;
		int selectedTab = tabbedPane.getSelectedIndex();
		if (selectedTab != -1) {
			Object rowValues[][] = ((DeviceCustom) tabbedPane.getComponentAt(selectedTab)).getTablePanel().getSelectedRows();
			// With zero or several selected rows no message is set, so both buttons are disabled
			// and the status bar is cleared rather than warned.
			if (rowValues.length == 1) {
				Hashtable rowValuesHT = RowUtils.toHashtable(rowValues[0], DeviceCustom.COLUMN_DEFS);
				int usedDeviceIds[] = findAllUsedDevices();
				
				// DVID is parsed before any check runs, so a non-numeric value throws
				// NumberFormatException out of this method.
				int checkedId = Integer.parseInt(String.valueOf(rowValuesHT.get("DVID")));
				if (!rowValuesHT.get("DVROWSTATE").equals("A")) {
					statusMessage = BattmanApplication.getText(DeviceChooserPage.class, "ERROR_ACTIVE");
				}
				else if (rowValuesHT.get("DVTYPE") == null || ((String) rowValuesHT.get("DVTYPE")).trim().isEmpty()) {
					statusMessage = BattmanApplication.getText(DeviceChooserPage.class, "ERROR_TYPE");
				}
				else if (ArrayUtils.contains(Integer.valueOf(checkedId), usedDeviceIds)) {
					statusMessage = BattmanApplication.getText(DeviceChooserPage.class, "ERROR_USED");
				}
				else {
					deviceId = checkedId;
				}
			}
		}
		else statusMessage = BattmanApplication.getText(DeviceChooserPage.class, "ERROR_MSG");
		
		// At most one of Next and Finish can be enabled; which one depends on whether nextPage is
		// set.
		parent.setEnabledNext((nextPage != null) && (deviceId != -1));
		parent.setEnabledFinish((nextPage == null) && (deviceId != -1));
		
		if (statusMessage != null) {
			parent.getStatusBar().showMessage(statusMessage, StatusLevel.WARNING, 15000);
		}
		else {
			parent.getStatusBar().setMessage((String) null);
		}
	}
	
	/**
	 * Concatenates the device ids in use by serial, USB and custom device windows, in that order,
	 * appending one id at a time and keeping duplicates. Example: {1}, {2, 3} and {} give {1, 2,
	 * 3}. The AtomicReference only gives the lambdas a holder they can update, since a captured
	 * local variable cannot be reassigned.
	 */
	private int[] findAllUsedDevices() {
		int dvids[];
		int usedDeviceIds2[] = SerialPortWindow.getAllUsedDevices(-1);
		int usedDeviceIds3[] = USBDeviceWindow.getAllUsedDevices(-1);
		int usedDeviceIds4[] = CustomDeviceWindow.getAllUsedDevices(-1);
		AtomicReference<int[]> usedDeviceIds = new AtomicReference<>(usedDeviceIds2);
		Arrays.stream(usedDeviceIds3).forEach(dvid -> usedDeviceIds.set((int[]) ArrayUtils.add(usedDeviceIds.get(), Integer.valueOf(dvid))));
		Arrays.stream(usedDeviceIds4).forEach(dvid -> usedDeviceIds.set((int[]) ArrayUtils.add(usedDeviceIds.get(), Integer.valueOf(dvid))));
		dvids = usedDeviceIds.get();
		return dvids;
	}
	
	public void pageBecomesHidden() {
	}
	
	public void pageIsShowing() {
		// The tabs are reloaded every time the wizard reports this page as showing, so connections
		// opened in the meantime appear.
		updateTabs();
	}
	
	public void pageIsHiding() {
	}
	
	public WizardPage getNextPage() {
		return nextPage;
	}
	
	public WizardPage[] getPossibleNextPages() {
		// Returns null, not an empty array, when no next page is set.
		return (nextPage != null) ? new WizardPage[] { nextPage } : null;
	}
	
	public Configuration getConfiguration() {
		// This page contributes an empty configuration, which DeviceWizard merges after the port
		// page's.
		Configuration config = new Configuration();
		return config;
	}

	public void configureUnit(String name, Configuration config) {
	}
	
	public void storeUnit(String name, Configuration config) {
	}

	public void unitRegistered(UnitRegistry unit, String name) {
	}
	
	public void unitUnregistered(UnitRegistry unit, String name) {
	}
	
	public void setNextPage(WizardPage page) {
		nextPage = page;
	}
	
	public void reset() {
		// Only drops the reference; a worker that is already running still chooses the card itself
		// in its finally block.
		worker = null;
		((CardLayout) panelSurrounder.getLayout()).show(panelSurrounder, "tabs");
	}
	
	protected void updateTabs() {
		if (parent == null) return;
		// The lambda runs off the event thread; touching Swing components is handed to
		// invokeAndWait below.
		worker = BackgroundWorker.createWorker(1, null, 
			() -> {
				StatusBar statusBar = null;
				MainWindow mainWindow = BattmanApplication.getInstance().getMainWindow();
				Vector<DatabaseConnector> connectorsUnique = new Vector<>(0);
				try {
					statusBar = parent.getStatusBar();
					// Both buttons are disabled while the tabs are rebuilt. The call to
					// updateDialogButtons in the finally block sets them again.
					parent.setEnabledNext(false);
					parent.setEnabledFinish(false);
					if (statusBar != null) {
						statusBar.getProgressPanel().getProgressBar().setIndeterminate(true);
						statusBar.showMessage(BattmanApplication.getText(DeviceChooserPage.class, "LOADING"), StatusLevel.INFO);
					}
					
					BattManDatabaseSessionWindow databaseWindow = (BattManDatabaseSessionWindow) mainWindow.getDockingManager().findFirstBestWindow(BattManDatabaseSessionWindow.class);
					if (databaseWindow != null) {
						for (DatabaseConnector connector: databaseWindow.getAllConnectedUniqueConnectors()) {
							// Only connectors that are both available and connected get a tab, and
							// the order of the vector becomes the tab order.
							if (connector.isAvailable() && connector.isConnected()) {
								connectorsUnique.addElement(connector);
							}
						}
						
						// invokeAndWait blocks the worker until the event thread has rebuilt the
						// tabs. The finally block therefore validates against the new tabs.
						SwingUtilities.invokeAndWait(() -> {
							tabbedPane.removeAll();
							for (int i=0, l=connectorsUnique.size(); i<l; i++) {
								DatabaseConnector connector = connectorsUnique.elementAt(i);
								String tabCaption = connector.getDatabaseName();
								DeviceCustom panel = createNewTab(connector);
								tabbedPane.addTab(tabCaption, connector.getIcon(), panel);
							}
						});
					}
				}
				catch (Throwable t) {
					BattmanApplication.logException(t);
				}
				finally {
					// The card depends only on how many connectors were collected. With no
					// database window, or none connected, the "label" card is shown.
					if (!connectorsUnique.isEmpty()) 
						((CardLayout) panelSurrounder.getLayout()).show(panelSurrounder, "tabs");
					else 
						((CardLayout) panelSurrounder.getLayout()).show(panelSurrounder, "label");
					
					worker = null;
					
					if (statusBar != null) {
						statusBar.getProgressPanel().getProgressBar().setIndeterminate(false);
					}
					updateDialogButtons();
					if (statusBar != null) {
						parent.getStatusBar().setMessage((String) null);
					}
					// The vector is emptied only after its last use, the card choice above.
					connectorsUnique.removeAllElements();
				}
			}, null
		);
		worker.start();
	}
	
	
	/**
	 * Builds one tab's device table. The wizard's previous page must be a PortChooserPage, or the
	 * cast throws ClassCastException.
	 */
	public DeviceCustom createNewTab(DatabaseConnector connector) {
		DeviceCustom deviceCustom = new com.lf.battman.dialog.DeviceCustom();
		
		PortChooserPage portWizard = (PortChooserPage) parent.getPreviousPage();
		// The selected port name decides which models are offered. A name with the prefix "USB "
		// gives USB models and exactly "CUSTOM_DEVICE" gives network models; anything else, for
		// example "COM3", gives serial models.
		boolean isUsbPort = portWizard.getSelectedPort().startsWith("USB ");
		boolean isNetworkPort = portWizard.getSelectedPort().equals("CUSTOM_DEVICE");
		String modelNames[];
		if (isUsbPort) {
			modelNames = DeviceBase.getUsbModels(false);
		}
		else {
			if (isNetworkPort) {
				modelNames = CustomDevice.getNetworkModels(false);
			}
			else {
				modelNames = SerialDevice.getSerialModels(false);
			}
		}
		
		Vector<String> modelNamesV = new Vector<>(0);
		for (String modelName : modelNames) {
			modelNamesV.addElement(modelName);
		}
		// Model names are sorted in natural String order before being handed to the table.
		Collections.sort(modelNamesV);
		
		deviceCustom.setConnector(connector, modelNamesV);
		
		// A session access level of "USER_RO" makes the table read-only; any other level,
		// including null, leaves it editable.
		boolean isReadOnly = "USER_RO".equals(((com.lf.battman.core.BattManDatabaseManager) connector.getDatabaseManager()).getSessionAccessLevel(connector));
		deviceCustom.getTablePanel().setReadOnly(isReadOnly);

		TablePanel tablePanel = deviceCustom.getTablePanel();
		tablePanel.setActionButton((JButton) null);
		// Every click revalidates first, so the buttons reflect the clicked row. A double-click
		// then presses Finish if it is enabled, otherwise Next, which completes the step for a
		// valid row.
		tablePanel.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked (MouseEvent e) {
				updateDialogButtons();
				if (e.getClickCount() == 2) {
					if (parent.getButtonFinish().isEnabled()) {
						parent.getButtonFinish().doClick();
					}
					else if (parent.getButtonNext().isEnabled()) {
						parent.getButtonNext().doClick();
					}
				}
			}
		});
		String uname = "DeviceCustom";
		BattmanApplication.registerUnit(uname, deviceCustom);
		BattmanApplication.removeUnit(uname);
		return deviceCustom;
	}
	
	/**
	 * @return the currently visible databaseConnector, depending on the currently selected tab.
	 * If it cannot be determined, null is returned
	 */
	public DatabaseConnector getSelectedConnector() {
		DatabaseConnector connector = null;
		int selectedTab = tabbedPane.getSelectedIndex();
		if (selectedTab != -1) {
			DeviceCustom tab = (DeviceCustom) tabbedPane.getComponentAt(selectedTab);
			connector = tab.getConnector();
		}
		return connector;
	}
	
	/**
	 * @return the dvid of the currently selected device. <p>
	 * If it cannot be determined (no valid dvid row is selected), -1 is returned
	 */
	public int getSelectedDevice() {
		int selectedDeviceId = -1;
		int selectedTab = tabbedPane.getSelectedIndex();
		if (selectedTab != -1) {
			Object rowValues[][] = ((DeviceCustom) tabbedPane.getComponentAt(selectedTab)).getTablePanel().getSelectedRows();
			if (rowValues.length == 1) {
				Hashtable rowValuesHT = RowUtils.toHashtable(rowValues[0], DeviceCustom.COLUMN_DEFS);
				// No state, type or in-use check is made here, so an inactive or already used
				// device id is also returned.
				selectedDeviceId = Integer.parseInt(String.valueOf(rowValuesHT.get("DVID")));
			}
		}
		return selectedDeviceId;
	}
	
	/**
	 * @return the type of the currently selected device. <p>
	 * If it cannot be determined (no valid dvid row is selected), null is returned
	 */
	public String getSelectedType() {
		String deviceType = null;
		int selectedTab = tabbedPane.getSelectedIndex();
		if (selectedTab != -1) {
			Object rowValues[][] = ((DeviceCustom) tabbedPane.getComponentAt(selectedTab)).getTablePanel().getSelectedRows();
			if (rowValues.length == 1) {
				Hashtable rowValuesHT = RowUtils.toHashtable(rowValues[0], DeviceCustom.COLUMN_DEFS);
				deviceType = String.valueOf(rowValuesHT.get("DVTYPE"));
			}
		}
		return deviceType;
	}
	
	private void initComponents() {
		panelSurrounder = new JPanel();
		tabbedPane = new JTabbedPane();
		panelNone = new JPanel();
		labelNone_I18N = new JLabel();
		panelHint = new JPanel();
		labelIcon = new JLabel();
		textPaneHint_I18N = new JTextPane();

		//======== this ========
		setBorder(null);
		setName("this");
		// One filling column. The card panel takes the remaining height and the hint panel its
		// preferred height below it.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.FILL, TableLayout.PREFERRED}}));

		//======== panelSurrounder ========
		{
			panelSurrounder.setName("panelSurrounder");
			// The card names "tabs" and "label" are the ones reset and updateTabs show; renaming
			// one here breaks those calls.
			panelSurrounder.setLayout(new CardLayout());

			//======== tabbedPane ========
			{
				tabbedPane.setName("tabbedPane");
			}
			panelSurrounder.add(tabbedPane, "tabs");

			//======== panelNone ========
			{
				panelNone.setBorder(new EmptyBorder(35, 35, 35, 35));
				panelNone.setName("panelNone");
				panelNone.setLayout(new BorderLayout());

				//---- labelNone_I18N ----
				labelNone_I18N.setText("<html><b>&lt;Please connect to a database first&gt;</b></html>");
				labelNone_I18N.setVerticalAlignment(SwingConstants.TOP);
				labelNone_I18N.setToolTipText("Sorry, not a single serial port could be found on this computer. Consider attaching a supported USB serial port.");
				labelNone_I18N.setName("labelNone_I18N");
				panelNone.add(labelNone_I18N, BorderLayout.CENTER);
			}
			panelSurrounder.add(panelNone, "label");
		}
		add(panelSurrounder, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

		//======== panelHint ========
		{
			panelHint.setBackground(Color.white);
			panelHint.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
			panelHint.setName("panelHint");
			// Columns are a 5 px gap, the icon, a 15 px gap and the hint text filling the rest.
			// Rows are a 5 px gap, then 70 px for the icon and text.
			panelHint.setLayout(new TableLayout(new double[][] {
				{5, TableLayout.PREFERRED, 15, TableLayout.FILL},
				{5, 70}}));

			//---- labelIcon ----
			labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_32.png")));
			labelIcon.setVerticalAlignment(SwingConstants.TOP);
			labelIcon.setBorder(new EmptyBorder(5, 0, 0, 0));
			labelIcon.setName("labelIcon");
			panelHint.add(labelIcon, new TableLayoutConstraints(1, 1, 1, 1, 2, 2));

			//---- textPaneHint_I18N ----
			textPaneHint_I18N.setText("The tabs present all devices from the connected databases. Please choose a device of a supported type by selecting the device from the list, then continue with \"Next\" (or double-click the device name).");
			textPaneHint_I18N.setEditable(false);
			textPaneHint_I18N.setName("textPaneHint_I18N");
			panelHint.add(textPaneHint_I18N, new TableLayoutConstraints(3, 1, 3, 1, 2, 2));
		}
		add(panelHint, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));
	}

	private JPanel panelSurrounder;
	private JTabbedPane tabbedPane;
	private JPanel panelNone;
	private JLabel labelNone_I18N;
	private JPanel panelHint;
	private JLabel labelIcon;
	private JTextPane textPaneHint_I18N;
}
