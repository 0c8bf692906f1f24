/*
 * Builds the application's main frame: a menu bar, a tool bar derived from menu items that carry
 * icons, a central docking area and a status bar that shows the database logging queue. The
 * constructor wires the menu items and tool bar buttons to the application's UI handler by action
 * command and registers shared edit actions with an ActionManager. The docking windows themselves
 * are built later by createDockingWindows, and refreshState calls it after closeAllWindows when
 * connections must be rebuilt. updateEnabledStates makes database, device and statistics items
 * follow the selected session and renders per-connector figures kept in connectionStats. Device
 * windows are saved as numbered menuDevices_ entries by storeUnit and rebuilt from those entries
 * by restoreDeviceWindows; removeDeviceWindows and the close buttons on device menu items tear
 * them down.
 */
package com.lf.battman.gui;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattManDatabaseManager;
import com.lf.battman.core.BattManSessionData;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.DatabaseSetup;
import com.lf.battman.core.DialogFactory;
import com.lf.battman.core.LicenseInfo;
import com.lf.battman.db.util.UserUtils;
import com.lf.battman.dialog.options.DeviceUnit;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.CustomDeviceRegistry;
import com.lf.battman.device.DeviceDescriptorUtils;
import com.lf.battman.device.PortScanner;
import com.lf.battman.docking.db.BattManDatabaseSessionWindow;
import com.lf.battman.docking.filesys.LogImportHandler;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.battman.docking.io.SerialPortWindow;
import com.lf.battman.docking.io.USBDeviceWindow;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.JavaHelpMenu;
import com.lf.commons.core.TextResources;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowConfigurator;
import com.lf.commons.docking.db.DatabaseUpdateLogWindow;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.DefaultFileHandler;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.gui.ActionManager;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.UIAction;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ItemComboBox;
import com.lf.commons.gui.toolbar.ToolBarComponent;
import com.lf.commons.gui.tools.EditorMenus;
import com.lf.commons.gui.widgets.ImageLabel;
import com.lf.commons.gui.widgets.MessageType;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.FlagIcons;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.installer.InstallerSupport;
import com.lf.commons.laf.LookAndFeelManager;
import com.lf.commons.plaf.ui.ToggleButtonUI;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.UnitManager;
import com.lf.commons.util.NumberParser;
import com.lf.commons.util.StringUtils;
import com.lf.commons.util.SystemUtils;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import org.apache.commons.vfs2.FileObject;

/**
 * Main window of the application. Provides menu and toolbar, central docking
 * area, and a status bar with log progress display.
 */
public class MainWindow extends JFrame implements ConfigurableUnit {

	/**
	 * Created in the constructor and handed to the docking manager. createDockingWindows replaces
	 * the VFS connect/disconnect and the editor save actions in it by first removing any action
	 * with the same id, so a rebuild leaves exactly one registration per id.
	 */
	protected ActionManager actionManager = null;
	/**
	 * Status-bar icons for the embedded database button: setEmbeddedRunning shows the up icon
	 * while the embedded database runs and the down icon while it is stopped.
	 */
	public static final URL dataUpIconUrl = com.lf.battman.gui.MainWindow.class.getResource("/com/lf/battman/resource/data_up_16.png");
	public static final URL dataDownIconUrl = com.lf.battman.gui.MainWindow.class.getResource("/com/lf/battman/resource/data_down_16.png");
	public static final URL dataOutIconUrl = com.lf.battman.gui.MainWindow.class.getResource("/com/lf/battman/resource/data_out_16.png");
	public static final URL dataIntoIconUrl = com.lf.battman.gui.MainWindow.class.getResource("/com/lf/battman/resource/data_into_16.png");
	public static final URL batteryIconUrl = com.lf.battman.gui.MainWindow.class.getResource("/com/lf/battman/resource/battery_256.png");
	
	/**
	 * Popup items on the status bar menu; updateToggleLabels rewrites their texts from the current
	 * time visibility and memory threshold after every toggle.
	 */
	protected JMenuItem mcToggleItem, timeToggleItem;
	/**
	 * View menu toggles. toolBarViewItem and statusBarViewItem are created by
	 * BalloonTips.addVisibilityToggle in the constructor. toolBarLabelsItem is created right here
	 * so that its selected state can already be read while tool bar captions are built, which
	 * happens before configureUnit applies the stored value.
	 */
	protected JCheckBoxMenuItem toolBarViewItem, statusBarViewItem, toolBarLabelsItem = new JCheckBoxMenuItem();
	/**
	 * Applies the stored docking layout at the end of createDockingWindows unless a reset is
	 * requested; it is registered with the settings as unit "WindowConfigurator".
	 */
	protected WindowConfigurator windowConfigurator;
	/**
	 * Threshold restored when the memory-controller popup switches the controller back on after it
	 * was set to 0; the configured threshold is not read back here.
	 */
	protected int savedMcThreshold = 100;
	/** Button that starts a new database session */
	protected JButton newSessionButton = null,
	/** Button showing status of embedded database, also used to start/stop embedded database */
	embeddedButton = null;
	/** Listener on status bar that shows-hides tooltip when status bar moves */
	protected HierarchyBoundsListener hierarchyListener = null;
	/** Help related menu items returned by getHelpMenuItems() */
	protected JMenuItem helpMenuItems[] = null;
	
	/**
	 * Tool bar components created by the VFS window. They are kept so that a later
	 * createDockingWindows call can remove the previous set before inserting new ones; without
	 * that, the buttons would appear twice after a rebuild.
	 */
	protected ToolBarComponent vfsToolBarComps[] = null;
	/** Default file handler shared by file system, VFS and editor windows */
	protected DefaultFileHandler fileHandler = null;
	/**
	 * Tool bar components created by the editor window; kept for the same removal step as the VFS
	 * components on rebuild.
	 */
	protected ToolBarComponent fileToolBarComps[] = null;
	/**
	 * Holds the connection combo together with its caption link; built by addConnectionsControl
	 * and inserted into the tool bar directly before the New Session component.
	 */
	protected ToolBarComponent connectionsToolBarComp = null;
	/**
	 * Items carry DatabaseConnection values via BatteryItem.getValue. Its action listener calls
	 * updateEnabledStates, which detaches the combo's listeners while it refreshes the items so
	 * that the refresh does not call back into itself.
	 */
	protected ItemComboBox connectionCombo = null;
	/** Progress bar showing currently pending device datasets */
	protected JProgressBar logProgressBar = null;
	
	/* Hashtable<DatabaseConnector,Integer[]{count,batterygram,rechargeablegram}> */
	protected Hashtable connectionStats = null;
	/**
	 * Set by refreshState around the docking window rebuild and cleared in a finally block, so it
	 * does not stay true when the rebuild throws.
	 */
	protected boolean busy = false;
	
	/**
	 * Constructs the window.
	 */
	@Translations(entries =	{	@I18nEntryAnnotation(key = "MENU_VIEW_TOOLBAR",text = "Tool Bar"),
			@I18nEntryAnnotation(key = "MENU_VIEW_STATUSBAR",text = "Status Bar"),
			@I18nEntryAnnotation(key = "TOOLBAR_POPUP_HIDE",text = "Hide Tool Bar"),
			@I18nEntryAnnotation(key = "STATUSBAR_POPUP_HIDE",text = "Hide Status Bar"),
			@I18nEntryAnnotation(key = "MC_POPUP_HIDE",text = "Hide Memory Controller"),
			@I18nEntryAnnotation(key = "MC_POPUP_SHOW",text = "Show Memory Controller"),
			@I18nEntryAnnotation(key = "TIME_POPUP_HIDE",text = "Hide Time"),
			@I18nEntryAnnotation(key = "TIME_POPUP_SHOW",text = "Show Time"),
			@I18nEntryAnnotation(key = "NOT_AVAILABLE",text = "<Not Available>"),
			@I18nEntryAnnotation(key = "WINDOWS_RESET",text = "Docking windows have been reset"),
			@I18nEntryAnnotation(key = "WELCOME",text = "Welcome!"),
			@I18nEntryAnnotation(key = "BUTTON_MEMORY",text = "Memory Size..."),
			@I18nEntryAnnotation(key = "OUTOFMEMORY_TASKS",text = "<html>The application has not enough memory to proceed." 
				+"<br>All running tasks have been interrupted programmatically."
				+"<br>Please adjust the memory settings and start tasks again.</html>"),
			@I18nEntryAnnotation(key = "EMBEDDED_STARTED",text 
					= "Embedded database is running, click here to stop the embedded database"),
			@I18nEntryAnnotation(key = "EMBEDDED_STOPPED",text 
							= "Embedded database is stopped, click here to start the embedded database"),
			@I18nEntryAnnotation(key = "OPTIONS_VIEW_FILE_SYSTEM",text = "File System"),
			@I18nEntryAnnotation(key = "FILTER_TITLE",text = "Filter"),
			@I18nEntryAnnotation(key = "FILTER_TOOLTIP",text = "Adjust the filter options here"),
			@I18nEntryAnnotation(key = "DB_LOGGING_OFF",text = "Device logging is off"),
			@I18nEntryAnnotation(key = "DB_LOGGING_OK",text = "Device data is logged into database (%count% of max. %maxcount% samples pending)"),
			@I18nEntryAnnotation(key = "DB_LOGGING_WARN",text = "Too many data samples pending, switching to file logging soon (%count% samples, max. %maxcount% samples)"),
			@I18nEntryAnnotation(key = "TIP_GOOD",text = "All device datasets have been successfully logged into database"),
			@I18nEntryAnnotation(key = "TIP_FILE_LOGGING",text = "Datasets are logged into files due to database errors"),
			@I18nEntryAnnotation(key = "GOOD",text = "Good"),
			@I18nEntryAnnotation(key = "TIP_WASTE",text = "<html>Totally <b>%battcount%</b> primary batteries (non-rechargeables) have been prevented by recharging." 
					+"<br>This means that you saved about <b>%battweight% kg</b> of toxic waste to protect our environment." 
					+"<br> "
					+"<br><b>Notice:</b> The total weight of all rechargeables in this database is approximately"
					+" <b>%rechargeableweight% kg.</b><html>"),
			@I18nEntryAnnotation(key = "menuItemRescan_NOUSB",text = "Rescan Ports"),
			@I18nEntryAnnotation(key = "menuItemEditDevices_TOOLBAR",text = "Devices"),
			@I18nEntryAnnotation(key = "menuItemEditConnections_TOOLBAR",text = "Databases"),
			@I18nEntryAnnotation(key = "menuDevices_CLOSE",text = "Remove this device (ID=%name%) from this list"),
			@I18nEntryAnnotation(key = "menuDevices_CUSTOM",text = "Custom"),
			@I18nEntryAnnotation(key = "NO_CLOSE_LOGGING",text 
					= "This device window must not be closed due to active logging")
	})
	public MainWindow(){
		 // Components must exist before the design-time check so a GUI builder can render the
		 // frame; everything after the check needs the running application singleton.
		 initComponents();
		 
		 if(Beans.isDesignTime())
			 return;
		 
		 toolBar.setVisible(false);
		 
		BattmanApplication.countTexts(this,
				com.lf.battman.gui.MainWindow.class);
		
		// The frame never disposes itself when closed; the handler added as a window listener
		// further down decides what happens on close.
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// The UI handler receives the action events of the menu items, tool bar buttons, caption
		// links and the waste button wired below; the settings object holds configurable units by
		// name.
		BattmanApplication app = BattmanApplication.getInstance();
		MainWindowHandler handler = app.getUiSupport();
		ApplicationSettings settings = app.getSettings();

		// Set size and location
		Toolkit tk = getToolkit();
		Dimension screen = tk.getScreenSize();
		// Fixed 1024x768 start size, centred horizontally and 100 px from the top. For example, a
		// 1920 px wide screen gives x = (1920 - 1024) / 2 = 448. configureUnit may later apply
		// stored window settings on top of this.
		int w = 1024, h = 768,
		x = (int) ((screen.width - w) / 2.0), y = 100;
		
		super.setSize(w, h);
		super.setLocation(x, y);
		
		this.updateTitle();
		
		// Empty until setConnectionStats records figures for a connector; updateEnabledStates
		// reads it.
		connectionStats = new Hashtable(0);
		
		// Colours the waste toggle button for its states. The cast assumes the installed UI
		// delegate is a ToggleButtonUI; otherwise a ClassCastException ends construction here.
		ToggleButtonUI ui = (ToggleButtonUI) wasteButton.getUI();
		ui.setColors(wasteButton, BalloonTips.GOOD_COLOR, BalloonTips
				.GOOD_COLOR.darker(), Color.WHITE, BalloonTips.GOOD_COLOR, Color.WHITE,
				Color.WHITE, Color.GRAY, BalloonTips.GOOD_COLOR);
		wasteButton.addActionListener(handler);
		
		/**
		 *  Construct window configurator
		 */
		windowConfigurator = new WindowConfigurator(dockingManager);
		// Registered under a fixed name so that the settings can pass the matching configuration
		// section to the configurator.
		settings.registerUnit("WindowConfigurator",
				windowConfigurator);
		
		// Icon too
		try{
			
			// Get icon
			FileObject favicon = app.getAppDirectory().getChild("battery_32.png");
			
			// Load the high-res icon under certain conditions
			if(SystemUtils.isMacOS() || SystemUtils.isWindows() && BalloonTips.isHighResolution()) {
				// Because && binds tighter than ||, the 256 px icon is chosen on macOS, or on
				// Windows with a high-resolution display; every other case keeps the 32 px file.
				// Any failure loading either file is swallowed and the frame keeps its default
				// icon.
				favicon = app.getAppDirectory().getChild("battery_256.png");
			}
			
			// Set window icon
			super.setIconImage(BalloonTips.loadIcon(favicon).getImage());
		}catch(Exception e) {}
		
		// contentPanel already holds the tool bar panel, the docking manager and the status bar,
		// as laid out by initComponents.
		super.setContentPane(contentPanel);
		
		// Activates CLOSE operation, windowClosing() is the handler
		super.addWindowListener(handler);
		
		// Add menu to frame
		super.setJMenuBar(menuBar);
		
		// Add handler to menu items recursively
		JMenuItem item;
		// Scratch vector reused by both collection passes below and cleared after each use, so no
		// item is processed twice.
		Vector items = new Vector(0);
		
		// Two passes by class name gather plain and checkbox menu items; the handler is then
		// attached to each collected item once.
		BalloonTips.collectMenuItems(menuBar, items, JMenuItem.class.getName());
		BalloonTips.collectMenuItems(menuBar, items, JCheckBoxMenuItem.class.getName());
		int max = items.size();
		for(int i = 0; i < max; i++) {
			item = (JMenuItem)items.elementAt(i);
			item.addActionListener(handler);
		}
		items.removeAllElements();
		
		// Populate data dependent menu
		menuTable_I18N.addMenuListener(new TableMenuListener(this));
		
		// Switching language and changing the memory size need a restart; when restarting is not
		// allowed, the language entries for other locales and the Restart and Memory Size items
		// stay disabled.
		boolean langChangeAllowed = SystemUtils.isRestartAllowed();
		ImageIcon icon;
		JButton button;
		ToolBarComponent comp;
		int itemMax;
		
		// Create tool bar from menu items with icons
		max = menuBar.getMenuCount();
		// Buttons are built menu by menu and item by item, so their order on the tool bar follows
		// the order of the menu bar.
		for(int i = 0; i < max; i++) {
			BalloonTips.collectMenuItems(menuBar.getMenu(i),
					items, JMenuItem.class.getName());
			
			itemMax = items.size();
			for(int j = 0; j < itemMax; j++) {
				item = (JMenuItem)items.elementAt(j);
				
				/**
				 * Skip items that get no tool bar button
				 */
				if(item.getActionCommand().equals(menuItemExit_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemAbout_I18N.getActionCommand()))
					continue;
				
				// These items have icons but get no tool bar button; Exit and About were skipped
				// just above. Items listed here stay reachable through the menu only.
				if(item.getActionCommand().equals(menuItemCalcDiscount_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemPrint_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemDeviceWizard_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemWaste_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemDatabaseWizard_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemManageUsers_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemServiceConfig_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemPassword_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemStartEmbedded_I18N.getActionCommand()) ||
						item.getActionCommand().equals(menuItemStopEmbedded_I18N.getActionCommand()))
					continue;
				
				// Items without an icon, or whose icon cannot be scaled to exactly 24 px wide, get
				// no button. For example, a scale result of null or of 23 px width skips the item.
				if(item.getIcon() == null)
					continue;
				
				// Tool bar button gets the menu icon scaled to 24 pixels
				icon = BalloonTips.scaleIcon((ImageIcon)item.getIcon(), 24);
				
				if(icon == null)
					continue;
				
				if(icon.getIconWidth() != 24)
					continue;
				
				// Icon above text, top aligned, with slim margins so the 24 px icons line up with
				// their captions.
				button = new JButton();
				button.setVerticalTextPosition(SwingConstants.BOTTOM);
				button.setHorizontalTextPosition(SwingConstants.CENTER);
				button.setVerticalAlignment(SwingConstants.TOP);
				button.setMargin(new Insets(1, 3, 1, 3));
				button.setIcon(icon);
				// The button shares the menu item's action command, so the handler treats button
				// and item alike, and BalloonTips.findButton can locate the button by that command
				// when shared actions are registered.
				button.setActionCommand(item.getActionCommand());
				
				comp = new ToolBarComponent();
				
				// Set tooltip
				if(!item.getText().isEmpty()) {
					
					button.setToolTipText(item.getText());
					
					// New Session keeps its full menu text as caption, Devices and Databases use
					// short tool bar captions from the translations, and all other captions are
					// derived from the menu text by StringUtils.toCaption.
					if(item.getActionCommand().equals(menuItemNewSession_I18N.getActionCommand())) {
						comp.setCaption(item.getText());
					} else
					if(item == menuItemEditDevices_I18N) {
						comp.setCaption(BattmanApplication.getText(MainWindow.class,
								"menuItemEditDevices_TOOLBAR"));
					} else
					if(item == menuItemEditConnections_I18N) {
						comp.setCaption(BattmanApplication.getText(MainWindow.class,
								"menuItemEditConnections_TOOLBAR"));
					} else {
						comp.setCaption(StringUtils.toCaption(item.getText()));
					}
					// Caption visibility follows toolBarLabelsItem, which still has its field
					// default at this point; configureUnit later applies the stored choice to the
					// whole tool bar.
					comp.setCaptionVisible(toolBarLabelsItem.isSelected());
					
					// The caption is a link-styled button; giving it the same action command and
					// handler makes a click on the caption act like a click on the icon.
					LinkButton linkButton = comp.getCaptionButton();
					
					linkButton.setUnderlined(false);
					linkButton.setHoverUnderline(false);
					
					try{
						
						// A URI is assigned to the caption link; if building it throws, the
						// exception is ignored and the link stays without one.
						linkButton.setLinkURI(new VFSURI("dummy://test"));
						
					}catch(Exception e) {
						
					}
					
					linkButton.setActionCommand(item.getActionCommand());
					linkButton.addActionListener(handler);
					
					// The combo component is added before the New Session component, which is
					// added at the end of this iteration, so the combo sits directly to the left
					// of the New Session button.
					if(item.getActionCommand().equals(menuItemNewSession_I18N.getActionCommand())) {
						
						addConnectionsControl(24,
								toolBarLabelsItem.isSelected());
						
						toolBar.add(connectionsToolBarComp);
						
						// Kept so that updateEnabledStates can enable and disable it together with
						// the New Session menu item.
						newSessionButton = button;
					}
				}
				
				// Items with empty text also reach this point; they get a button without tooltip
				// and without caption.
				comp.setComponent(button);
				toolBar.add(comp);
				
				// Set action listener
				button.addActionListener(handler);
			}
			items.removeAllElements();
		}
		
		/**
		 * Construct look&feel dependent items
		 */
		LookAndFeelManager laf = LookAndFeelManager.getInstance();
		
		laf.populateMenu(menuLookAndFeel_I18N, true,
				1);
		
		/*
		 * The 'language' menu
		 */
		AppLocale locale, curLocale;
		JCheckBoxMenuItem langItem;
		String text;
		
		Vector locales = app.getAvailableLocales(false);
		
		if(locales != null && !locales.isEmpty()) {
			curLocale = app.getLocale();
			// One checkbox item per available locale; the display name is rendered in the current
			// locale.
			for(int i = 0, count = locales.size(); i < count; i++) {
				locale = (AppLocale)locales.elementAt(i);
				
				text = AppLocale.getDisplayName(locale, curLocale);
				
				langItem = new JCheckBoxMenuItem();
				// The current locale is checked and disabled, since choosing it again would change
				// nothing; the other locales are enabled only when a restart is allowed.
				if(locale.equals(curLocale)) langItem.setSelected(true);
				langItem.setText(text);
				langItem.setEnabled(langChangeAllowed && !locale.equals(curLocale));
				// Action command is "language" followed by the locale's string form; the handler
				// receives it through the listener added below.
				langItem.setActionCommand("language" + locale);
				
				// Locales without a flag get the empty 16 px icon instead.
				if((icon = FlagIcons.getFlag(locale)) != null) {
					langItem.setIcon(icon);
				} else
					langItem.setIcon(ResourceCache.getIcon(String.valueOf(getClass().getResource("/com/lf/commons/resource/empty_16.png"))));
				
				langItem.addActionListener(handler);
				
				menuLanguage_I18N.add(langItem);
			}
		} else {
			// Without any available locale the menu holds a single disabled placeholder item.
			JMenuItem newItem = new JMenuItem();
			newItem.setText(BattmanApplication.getText(MainWindow.class,
					"NOT_AVAILABLE"));
			newItem.setEnabled(false);
			menuLanguage_I18N.add(newItem);
		}
		
		/**
		 * Configure action manager
		 */
		actionManager = new ActionManager();
		// The docking manager shares this action manager, so actions registered here and in
		// createDockingWindows are the ones its windows use.
		dockingManager.setActionManager(actionManager);
		
		/*
		 * Register menu items together with their tool bar buttons
		 */
		AbstractButton crossButton;
		AbstractButton crossRefs[];
		
		// Each shared action binds the menu item and the tool bar button that carry the same
		// action command, so the action controls both together.
		crossButton = BalloonTips.findButton(toolBar, menuItemCut_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemCut_I18N, crossButton};
		actionManager.addAction(UIAction.cut(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemCopy_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemCopy_I18N, crossButton};
		actionManager.addAction(UIAction.copy(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemPaste_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemPaste_I18N, crossButton};
		actionManager.addAction(UIAction.paste(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemDelete_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemDelete_I18N, crossButton};
		actionManager.addAction(UIAction.delete(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemFind_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemFind_I18N, crossButton};
		actionManager.addAction(UIAction.find(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuRefresh_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuRefresh_I18N, crossButton};
		actionManager.addAction(UIAction.refresh(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemCSHelp_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemCSHelp_I18N, crossButton};
		actionManager.addAction(UIAction.help(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemConnect_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemConnect_I18N, crossButton};
		actionManager.addAction(UIAction.connect(crossRefs));
		
		crossButton = BalloonTips.findButton(toolBar, menuItemDisconnect_I18N.getActionCommand());
		crossRefs = new AbstractButton[]{menuItemDisconnect_I18N, crossButton};
		actionManager.addAction(UIAction.disconnect(crossRefs));
		
		// Print, Close Tab, Rename and Hide have no tool bar button: Print is excluded when
		// buttons are built, and the other three have no icon. Only the menu item is bound.
		actionManager.addAction(UIAction.print(new AbstractButton[]{menuItemPrint_I18N}));
		actionManager.addAction(UIAction.closeTab(new AbstractButton[]{menuCloseTab_I18N}));
		actionManager.addAction(UIAction.rename(new AbstractButton[]{menuItemRename_I18N}));
		actionManager.addAction(UIAction.hideWindow(new AbstractButton[]{menuHideWindow_I18N}));
		
		// Docking windows are listed in the Docking Windows menu, report to the status bar and use
		// this frame as their parent.
		dockingManager.setMenu(menuDocking_I18N);
		dockingManager.setStatusBar(statusBar);
		dockingManager.setParentWindow(this);
		
		// The menu items whose accelerators the docking manager handles; the list matches the
		// actions registered above except Print.
		JMenuItem menuItems[] = new JMenuItem[]{menuItemCut_I18N, menuItemCopy_I18N, menuItemPaste_I18N,
				menuItemDelete_I18N, menuItemFind_I18N, menuRefresh_I18N, menuItemCSHelp_I18N, 
				menuItemConnect_I18N, menuItemDisconnect_I18N, menuCloseTab_I18N, menuItemRename_I18N,
				menuHideWindow_I18N};
		
		dockingManager.setDockingAccelerators(menuItems);
		
		/* Splash image label */
		ImageLabel splash;
		
		splash = new ImageLabel();
		// Splash picture scaled to 65 percent and centred on a black background.
		splash.setScalePercent(65);
		
		URL splashURL = getClass().getResource("/com/lf/battman/resource/splash.png");
		// The cast assumes the resource cache returns an ImageIcon for a PNG URL.
		ImageIcon splashImgIcon = (ImageIcon)(ResourceCache.getInstance().request(splashURL.toString()));
		
		splash.setIcon(splashImgIcon);
		splash.setHorizontalAlignment(SwingConstants.CENTER);
		splash.setVerticalAlignment(SwingConstants.CENTER);
		splash.setOpaque(true);
		splash.setBackground(Color.BLACK);
		
		// Set single large splash picture as background
		dockingManager.setNonCenterBackgroundComponent(splash);
		
		/**
		 * Configure menu and window
		 */
		menuItemTooltips_I18N.addActionListener(handler);
		
		String caption;
		
		// The two visibility toggles are appended to the View menu after Tool Tips; storeUnit and
		// configureUnit persist their selected states.
		caption = BattmanApplication.getText(MainWindow.class,
				"MENU_VIEW_TOOLBAR");
		toolBarViewItem = BalloonTips.addVisibilityToggle(menuView_I18N,
				toolBar, caption);
		
		caption = BattmanApplication.getText(MainWindow.class,
				"MENU_VIEW_STATUSBAR");
		statusBarViewItem = BalloonTips.addVisibilityToggle(menuView_I18N, 
				statusBar, caption);
		
		statusBar.setLayoutMode(2);
		
		embeddedButton = new JButton();
		embeddedButton.addActionListener(handler);
		// Starts in the stopped state; the button must exist before setEmbeddedRunning sets its
		// icon, tooltip and command.
		setEmbeddedRunning(false);
		
		logProgressBar = new JProgressBar();
		logProgressBar.setMinimum(0);
	
		/* Make progressbar appear smaller */
		Dimension dim = logProgressBar.getPreferredSize();
		// Half the default preferred width, keeping the height; for example, a preferred width of
		// 146 becomes 73.
		logProgressBar.setPreferredSize(new Dimension((int)(dim.width * 0.5), dim.height));
		
		statusBar.addComponent(logProgressBar);
		
		// The status bar calls updateLogProgress periodically, so the bar, its text and tooltip
		// keep following the database queue without extra listeners.
		statusBar.addPeriodicTask(this::updateLogProgress);
		
		statusBar.addComponent(embeddedButton);
		statusBar.addComponent(labelUserData_I18N);
		
		// With a null connector the label shows whatever UserUtils reports when no session is
		// selected.
		this.updateUserLabel(null);
		
		statusBar.setVisible(true);
		statusBar.setTimeVisible(true);
		
		/**
		 * Configure memory controller threshold
		 */
		Configuration config = settings.getConfiguration();
		// Threshold read from the "OptionsGUI" section, with 75 when the value is absent.
		int threshold = GUIUnit.getMCThreshold("OptionsGUI", config, 75);
		
		statusBar.setMemoryThreshold(threshold);
		
		menuItemRestart_I18N.setEnabled(langChangeAllowed);
		menuItemMaxMem_I18N.setEnabled(langChangeAllowed);
		
		// When the installer cannot perform updates, every update, schedule and uninstall item is
		// disabled.
		boolean updateCheckEnabled = InstallerSupport.isUpdateSupported();
		
		menuItemUpdate_I18N.setEnabled(updateCheckEnabled);
		menuItemUpdateCheckOnStart_I18N.setEnabled(updateCheckEnabled);
		menuItemUpdateCheckDaily_I18N.setEnabled(updateCheckEnabled);
		menuItemUpdateCheckWeekly_I18N.setEnabled(updateCheckEnabled);
		menuItemUpdateCheckMonthly_I18N.setEnabled(updateCheckEnabled);
		menuItemUpdateCheckNever_I18N.setEnabled(updateCheckEnabled);
		menuItemUninstall_I18N.setEnabled(updateCheckEnabled);
		
		// Set update schedule to monthly on first run
		if(updateCheckEnabled)
			if(settings.isFirstStart())
				UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.MONTHLY);
		
		// Syncs the schedule check marks with the registry after the first-start schedule may have
		// been set above.
		updateUpdateScheduleItems();
		
		JPopupMenu pop;
		
		/**
		 * Create popup menu for toolbar
		 */
		pop = new JPopupMenu();
		// Popup for the tool bar with a single Hide entry.
		caption = BattmanApplication.getText(MainWindow.class,
				"TOOLBAR_POPUP_HIDE");
		JMenuItem hideToolItem = new JMenuItem(caption);
		// Runs after the popup event finishes; the View menu check mark is cleared as well so both
		// places show the same state.
		hideToolItem.addActionListener((e) -> {
			SwingUtilities.invokeLater(
					() -> {
						toolBar.setVisible(false);
						toolBarViewItem.setSelected(false);
					}
			);
		});
		pop.add(hideToolItem);
		
		BalloonTips.setPopupMenu(toolBar, pop);
		
		/**
		 * Create popup menu for status bar
		 */
		JMenuItem hideStatusItem;
		pop = new JPopupMenu();
		caption = BattmanApplication.getText(MainWindow.class,
				"STATUSBAR_POPUP_HIDE");
		hideStatusItem = new JMenuItem(caption);
		hideStatusItem.addActionListener((e) -> {
			SwingUtilities.invokeLater(
					() -> {
						// Flips the status bar visibility and copies the result to the View menu
						// item so the two stay in sync.
						statusBar.setVisible(!statusBar.isVisible());
						statusBarViewItem.setSelected(statusBar.isVisible());
					}
			);			
		});
		pop.add(hideStatusItem);
		
		BalloonTips.setPopupMenu(statusBar, pop);
		
		/**
		 * Popup for memory controller
		 */
		mcToggleItem = new JMenuItem();
		// A threshold of 0 switches the memory controller off; switching back restores
		// savedMcThreshold, which is 100, not the configured threshold read at construction.
		mcToggleItem.addActionListener((e) -> {
			SwingUtilities.invokeLater(
					() -> {
						if(statusBar.getMemoryThreshold() != 0) {
							statusBar.setMemoryThreshold(0);
						} else {
							statusBar.setMemoryThreshold(
									savedMcThreshold);
						}
						
						updateToggleLabels();
					}
			);
		});
		// pop still refers to the status bar popup, so this item joins that same menu, which is
		// then attached to the memory controller as well.
		pop.add(mcToggleItem);
		
		BalloonTips.setPopupMenu(statusBar.getMemoryController(), pop);
		
		/**
		 * Popup for time
		 */
		timeToggleItem = new JMenuItem();
		// Flips the time display and refreshes the popup texts.
		timeToggleItem.addActionListener((e) -> {
			
			SwingUtilities.invokeLater(
					() -> {
						boolean visible = !statusBar.isTimeVisible();
						statusBar.setTimeVisible(visible);
						updateToggleLabels();
					}
			);
		});
		pop.add(timeToggleItem);
		
		BalloonTips.setPopupMenu(statusBar.getMemoryController(), pop);
		
		statusBar.getMemoryController().addOutOfMemoryHandler(new OutOfMemoryHandler(this));
		
		/*
		 * Enable release notes menu if available
		 */
		menuItemNotes_I18N.setEnabled(app.getReleaseNotesFile() != null);
		
		// Registered so the status bar settings are stored and restored with the other units.
		settings.registerUnit("StatusBar", statusBar);
		
		// Sets the initial popup texts now that both toggle items exist.
		updateToggleLabels();
		
		// Changing the selected connection re-evaluates menu states. connectionCombo exists here
		// only because addConnectionsControl ran while the New Session button was built; without
		// that button this line throws a NullPointerException.
		connectionCombo.addActionListener((e) -> {
			updateEnabledStates();
		});
		
		// Adding a component that is already in this popup moves it to the end, because Swing
		// containers remove a component from its old position first.
		pop.add(hideStatusItem);
		BalloonTips.populateResolutionsMenu(menuResolutions_I18N, this);
		// Hidden until refreshState finds a development edition license.
		menuSupport_I18N.setVisible(false);
		
		// Returned by getHelpMenuItems for use by other parts of the application.
		helpMenuItems = new JMenuItem[]{menuItemHelp_I18N, menuItemCapture_I18N, menuItemPreferences_I18N};
	}
	
	/**
	 * Shows main window and add hierarchy listener to status bar
	 * to adjust visiblity of tooltips.
	 * @param visible Set true to show, false to hide
	 */
	@Override
	public void setVisible(boolean visible) {
		// The tooltip hierarchy listener is attached once, on the event thread after the frame has
		// become visible; hierarchyListener stays null until then.
		super.setVisible(visible);
		
		if(visible) {
			if(hierarchyListener == null)
				SwingUtilities.invokeLater(
						() -> {
							hierarchyListener = BalloonTips.addTooltipHierarchyListener(statusBar, this);
						}
				);
		}
	}
	
	/**
	 * Updates labels in status bar toggling menu.
	 */
	private void updateToggleLabels() {
		// The time item shows the hide text while the time is visible and the show text otherwise.
		// The memory item shows the hide text when the threshold is 0 and the show text for any
		// other threshold.
		String caption, toggleState;
		boolean enable;
		
		caption = BattmanApplication.getText(MainWindow.class,
				"TIME_POPUP_HIDE");
		toggleState = BattmanApplication.getText(MainWindow.class,
				"TIME_POPUP_SHOW");
		
		timeToggleItem.setText(
				statusBar.isTimeVisible() ? caption : toggleState
		);
		
		enable = statusBar.getMemoryThreshold() == 0;
		
		caption = BattmanApplication.getText(MainWindow.class,
				"MC_POPUP_HIDE");
		toggleState = BattmanApplication.getText(MainWindow.class,
				"MC_POPUP_SHOW");
		
		mcToggleItem.setText(
				enable ? caption : toggleState
		);
	}
	
	/**
	 * Returns docking manager maintaining this window.
	 * @return The docking manager
	 */
	public DockingManager getDockingManager() {
		return dockingManager;
	}

	/**
	 * Alias that returns the docking manager, not the frame.
	 */
	public DockingManager getMainFrame() {
		return getDockingManager();
	}

	/**
	 * Updates the connection items, icons and statistics, and the connection actions
	 * (Connect/Disconnect) of the active session.
	 */
	public void refreshConnections() {
		// Re-evaluates enabled states and connection statistics, then lets the docking manager
		// update its controls.
		updateEnabledStates();
		dockingManager.updateControl();
	}
	
	/**
	 * Updates title and license dependent menus, optionally rebuilding
	 * all docking windows.
	 * @param connections Whether to rebuild the docking windows
	 */
	public void refreshState(boolean connections) {

		// The title is refreshed first because the license or application state may have changed.
		updateTitle();
		
		// Rebuild docking windows if requested
		if(connections) {
			// The busy flag is cleared in finally, so a failing rebuild does not leave the window
			// marked busy.
			try {
				setBusy(true);
				closeAllWindows();
				createDockingWindows(false);
			}
			finally{
				setBusy(false);
			}
		}

		// Brought to front later on the event thread, after the current event and any rebuild
		// above have finished.
		SwingUtilities.invokeLater(
				this::toFront
		);
		
		BattmanApplication app = BattmanApplication.getInstance();
		LicenseInfo license = app.getLicense();
		// The Support menu and its editor and help link submenus are filled only for a development
		// edition.
		boolean developmentEdition = license.isDevelopmentEdition();
		
		// Activate support tools in development edition
		menuSupport_I18N.setVisible(
				developmentEdition
		);
		
		if(developmentEdition) {
			
			DockingWindow arr[];
			HelpDialog helpDialog;
			
			// Editor menus are filled from the first EditorWindow found; when none exists, those
			// submenus are left untouched.
			arr = dockingManager.findWindows(
					EditorWindow.class
			);
			
			if(arr.length >= 1) {
				EditorMenus.populate(menuEditors_I18N, (EditorWindow)arr[0], app.getPreviousLogFile(),
						app.getReleaseNotesFile(), false, app.getSettings().getConfigDirectory());
				EditorMenus.populate(menuEditorsReadOnly_I18N, (EditorWindow)arr[0], app.getPreviousLogFile(),
						app.getReleaseNotesFile(), true, app.getSettings().getConfigDirectory());
			}
			
			// The cast assumes the dialog factory returns a HelpDialog for this class key.
			helpDialog = (HelpDialog)DialogFactory.getInstance().request(
					DialogFactory.HELP_DIALOG_CLASS);
			
			JavaHelpMenu.populate(menuJavaHelp_I18N, 
					app.getEventLogger(), new java.io.File(app.getLogFilePath()),
					helpDialog);
		}
		
		// Sending a status report requires a license or a development edition.
		menuItemSupport_I18N.setEnabled(license.isLicensed() || license.isDevelopmentEdition());
		
		boolean updateCheckEnabled = InstallerSupport.isUpdateSupported();
		// When updates are restricted, update check and schedule are disabled and the schedule is
		// forced to NEVER so no automatic check runs.
		boolean libUnitOnly = license.isUpdateRestricted();
		
		menuItemUpdate_I18N.setEnabled(updateCheckEnabled && !libUnitOnly);
		menuUpdateSchedule_I18N.setEnabled(updateCheckEnabled && !libUnitOnly);
		
		if(libUnitOnly) {
			UpdateScheduleRegistry.setUpdateSchedule(UpdateSchedule.NEVER);
			updateUpdateScheduleItems();
		}
		
		// Release unused dialog objects
		DialogFactory.getInstance().releaseForced();
	}
	
	/**
	 * (re-)Construct docking windows
	 * @param reset Whether to reset the stored window configuration
	 */
	public void createDockingWindows(boolean reset) {
			
		// Any exception while building is logged and the remaining windows are not built; the
		// finally block still syncs tool bar visibility.
		try
		{
				
			Configuration config;
			BattmanApplication app;
			MainWindow main;
			ApplicationSettings settings;
			
			app = BattmanApplication.getInstance();
			// The main window obtained from the application is used below to reach the status bar
			// for the task manager.
			main = app.getMainWindow();
			
			settings = app.getSettings();
			config = settings.getConfiguration();
			
			// Create output window
			OutputWindow output;
			
			// Every window follows the same sequence: configure it, pick its location, register it
			// with the settings under its ID, then add it to the docking manager.
			output = new OutputWindow();
			output.setMode(1);
			output.setAutomatic(true);
			output.setPreferredWidth(190);
			output.setPreferredHeight(190);
			output.setButtonVisible(true);
			output.setID("Output");
			
			// Default location 3. Without reset, the stored location for "Output" overrides it;
			// with reset, the default is kept and the stored unit is released and fetched anew.
			int loc = 3;
				
			if(reset) {
				
				settings.releaseUnit("Output");
				settings.getUnit("Output");
					
			} else
				loc = DockingUtils.getWindowLocation(
						"Output", config, loc);
					
			settings.registerUnit("Output", output);
				
			dockingManager.addWindow(output, loc);
			
			TaskWindow tasks;
			
			tasks = new TaskWindow();
			tasks.setMode(2);
			tasks.setAutomatic(false);
			tasks.setPreferredWidth(190);
			tasks.setPreferredHeight(190);
			tasks.setButtonVisible(true);
			tasks.setID("Tasks");
			
			// Task window with default location 3, handled like the output window.
			int taskLocation = 3;
			
			if(reset) {
				
				settings.releaseUnit("Tasks");
				settings.getUnit("Tasks");
				
			} else
				taskLocation = DockingUtils.getWindowLocation(
						"Tasks", config, taskLocation);
			
			settings.registerUnit("Tasks", tasks);
			
			// After the task window is added, the status bar is given the docking manager's
			// background task manager.
			dockingManager.addWindow(tasks, taskLocation);

			// Add task manager to status bar
			main.getDockingManager().getStatusBar()
					.setTaskManager(dockingManager.getBackgroundTaskManager());
				
			// Create search options window
			MultiViewSearchOptionsWindow searchOptions;
			
			searchOptions = new MultiViewSearchOptionsWindow();
			searchOptions.setMode(2);
			
			searchOptions.setAutomatic(true);
			searchOptions.setPreferredWidth(220);
			searchOptions.setPreferredHeight(220);
			searchOptions.setButtonVisible(true);
			searchOptions.setID("SearchOptions");
			
			// Default location 4 for the search options window, overridden by the stored location
			// unless resetting.
			int searchOptionsLocation = 4;
			
			if(reset) {
				
				settings.releaseUnit("SearchOptions");
				settings.getUnit("SearchOptions");
					
			} else
				searchOptionsLocation = DockingUtils.getWindowLocation(
						"SearchOptions", config, searchOptionsLocation);
					
			// The window is registered, released, and registered again at the end of this block
			// after its file view is added, so the final registration happens with the view in
			// place.
			settings.registerUnit("SearchOptions",
					searchOptions);
			
			settings.releaseUnit("SearchOptions");
			
			dockingManager.addWindow(searchOptions, searchOptionsLocation);
				
			// Add file options view to search options
			FileSearchOptionsView fileSearchOptions;
			String caption;
			
			caption = BattmanApplication.getText(MainWindow.class,
					"OPTIONS_VIEW_FILE_SYSTEM");
			// One file search options view is shared by the file system and VFS windows, and
			// registered as its own unit.
			fileSearchOptions = new FileSearchOptionsView(caption);
			
			settings.registerUnit("FileSearchOptions",
					fileSearchOptions);
			searchOptions.addView(fileSearchOptions);
			
			settings.registerUnit("SearchOptions", searchOptions);
			
			// Create find window
			FindWindow findWindow;
			
			findWindow = new FindWindow();
			findWindow.setMode(2);
			findWindow.setAutomatic(true);
			findWindow.setPreferredWidth(220);
			findWindow.setPreferredHeight(220);
			findWindow.setID("Find");
			
			int findWindowLocation = 3;
			
			if(reset) {
				
				settings.releaseUnit("Find");
				settings.getUnit("Find");
				
			} else
				findWindowLocation = DockingUtils.getWindowLocation(
						"Find", config, findWindowLocation);
			
			settings.registerUnit("Find",
					findWindow);
			
			dockingManager.addWindow(findWindow, findWindowLocation);
			
			// Create DB session window
			BattManDatabaseSessionWindow session;
			
			session = new BattManDatabaseSessionWindow();
			session.setMode(1);
			session.setAutomatic(true);
			session.setGrowing(true);
			session.setPreferredWidth(190);
			session.setPreferredHeight(190);
			
			// The session window's button starts pressed on first start or after a reset.
			if(settings.isFirstStart() || reset)
				session.setButtonPressed(true);
			
			session.setID("DBSessionEmbedded");
			
			// Default location 2 for the database session window, overridden by the stored
			// location unless resetting.
			int sessionLocation = 2;
			
			if(reset) {
					
				settings.releaseUnit("DBSessionEmbedded");
				settings.getUnit("DBSessionEmbedded");
					
			} else
				sessionLocation = DockingUtils.getWindowLocation(
						"DBSessionEmbedded", config, sessionLocation);
				
			dockingManager.addWindow(session, sessionLocation);
			
			// Create options window for filter options
			MultiViewOptionsWindow options;
			
			options = new MultiViewOptionsWindow();
			options.setMode(2);
			options.setAutomatic(true);
			options.setPreferredWidth(410);
			options.setPreferredHeight(410);
			options.setButtonVisible(true);
			
			// The options window hosts the filter options and gets a translated title, tooltip and
			// funnel icon.
			options.setTitle(BattmanApplication.getText(MainWindow.class,
					"FILTER_TITLE"));
			options.setTooltip(BattmanApplication.getText(MainWindow.class,
					"FILTER_TOOLTIP"));
			options.setIcon(
					getClass().getResource("/com/lf/commons/resource/funnel_16.png")
			);
			options.setID("FilterOptions");
			
			/* Where to put this window */
			int optionsLocation = 4;

			if(reset) {
				
				settings.releaseUnit("FilterOptions");
				settings.getUnit("FilterOptions");
					
			} else
				optionsLocation = DockingUtils.getWindowLocation(
						"FilterOptions", config, optionsLocation);
					
			settings.registerUnit("FilterOptions", options);
			
			// Have window added now
			dockingManager.addWindow(options, optionsLocation);
			
			/**
			 * Keep the tab tooltips of the DB session window up to date
			 */
			session.addTask(() -> {
					
					// Task added to the session window that sets each connector tab's tooltip to
					// the connector details; when the task runs is decided by the session window.
					for(DatabaseConnector connector : session.getAllConnectors()) {
						
						session.setToolTipTextForTab(
							session.findFirstTab(connector),
							DBUtils.getConnectorDetails(connector)
						);
					}
				}
			);
				
			// Create file system
			FileSystemWindow filesys;
			
			filesys = new FileSystemWindow();
			filesys.setMode(1);
			filesys.setAutomatic(true);
			filesys.setGrowing(true);
			
			// The find window created above is linked to the file system window.
			filesys.setFindWindow(findWindow);
			
			// Adds a file hander that imports battery logs
			filesys.addFileHandler(new LogImportHandler());
			
			// Dragging requires both the global drag and drop switch and the window's own drag
			// gesture. For example, global on with DND_FSWINDOW_DRAG off leaves dragging disabled.
			boolean dndActive = DragAndDropUnit.getDragAndDropEnabled("OptionsDragAndDrop",
						settings.getConfiguration())
			,
			dndDragGesture = DragAndDropUnit.getGestureEnabled("OptionsDragAndDrop",
					settings.getConfiguration(), "DND_FSWINDOW_DRAG");
			
			
			filesys.setDragEnabled(dndActive && dndDragGesture);
			filesys.setID("FileSystem");
			
			int fileSysLocation = 2;
			
			if(reset) {
				
				settings.releaseUnit("FileSystem");
				settings.getUnit("FileSystem");
				
			} else
				fileSysLocation = DockingUtils.getWindowLocation(
						"FileSystem", config, fileSysLocation);

			filesys.setSearchOptions(fileSearchOptions);
			settings.registerUnit("FileSystem", filesys);
			dockingManager.addWindow(filesys, fileSysLocation);

			// Tab listener created with the reset flag and settings; the VFS window gets its own
			// listener of the same kind below.
			FileFindTabListener fileFindTabListener = new FileFindTabListener(
					this, reset, settings
			);
			filesys.addTabListener(fileFindTabListener);
			
			DatabaseUpdateLogWindow updateLog;
			
			updateLog = new DatabaseUpdateLogWindow();
			updateLog.setMode(2);
			updateLog.setAutomatic(true);
			updateLog.setPreferredWidth(190);
			updateLog.setPreferredHeight(190);
			updateLog.setID("Updates");
			
			int updateWindowLocation = 3;
			
			if(reset) {
				
				settings.releaseUnit("Updates");
				settings.getUnit("Updates");
				
			} else
				updateWindowLocation = DockingUtils.getWindowLocation(
						"Updates", config, updateWindowLocation);
			
			settings.registerUnit("Updates", updateLog);
			
			dockingManager.addWindow(updateLog, updateWindowLocation);
			
			VFSSessionWindow vfs;
			
			vfs = new VFSSessionWindow();
			vfs.setMode(1);
			vfs.setAutomatic(true);
			vfs.setGrowing(true);
			vfs.setPreferredWidth(190);
			vfs.setPreferredHeight(190);
			vfs.setID("VFS");
			
			vfs.setSearchOptions(fileSearchOptions);
			// The VFS window runs its periodic work through the application's periodic task
			// manager.
			vfs.setPeriodicTaskManager(app.getPeriodicTasks());
			
			boolean dndVFSDragGesture = DragAndDropUnit.getGestureEnabled("OptionsDragAndDrop",
					settings.getConfiguration(), "DND_VFSWINDOW_DRAG");
				
			vfs.setDragEnabled(dndActive && dndVFSDragGesture);
			
			int vfsWindowLocation = 2;
			
			if(reset) {
				
				settings.releaseUnit("VFS");
				settings.getUnit("VFS");
				
			} else
				vfsWindowLocation = DockingUtils.getWindowLocation(
						"VFS", config, vfsWindowLocation);
			
			VfsFindTabListener vfsFindTabListener = new VfsFindTabListener(
					this, reset, settings
			);
			
			vfs.addTabListener(vfsFindTabListener);
			
			// The Network menu and the VFS tool bar components are rebuilt from scratch, so
			// repeated calls do not duplicate entries.
			menuNetwork_I18N.removeAll();
			if(vfsToolBarComps != null)
				for(ToolBarComponent vfsComp : vfsToolBarComps)
					toolBar.remove(vfsComp);
			vfs.populateMenu(menuNetwork_I18N);
			vfsToolBarComps = vfs.createToolBarComps(toolBar, 24,
					toolBarLabelsItem.isSelected(),
					false, false);
			
			// Insert VFS tool bar components before the refresh button
			ToolBarComponent refreshButtonComp = BalloonTips.findToolBarComponent(toolBar, menuRefresh_I18N.getActionCommand());
			
			// Index of the Refresh component, computed before any insertion. If the component is
			// missing, the index is -1 and Container.add appends at the end.
			int refreshButtonComp_idx = toolBar.getComponentIndex(refreshButtonComp);
			ToolBarComponent buttonComp;
			
			// Inserting from last to first at the same index keeps the original order. For
			// components A, B, C and Refresh at index 5: C goes to 5, then B to 5, then A to 5,
			// giving A, B, C, Refresh.
			for(int i = vfsToolBarComps.length - 1; i >=0; i--) {
				buttonComp = vfsToolBarComps[i];
				toolBar.add(buttonComp, refreshButtonComp_idx);
			}
			
			settings.registerUnit("VFS", vfs);
			dockingManager.addWindow(vfs, vfsWindowLocation);
			vfs.updateMenuAndToolbar();
			
			UIAction cmp;
			
			// vfsConnect and vfsDisconnect replace any earlier registration with the same id, so
			// after a rebuild the action is bound to the new window's menu items.
			JMenuItem refConnectMi = vfs.getMenuItemConnect();
			cmp = UIAction.vfsConnect(new AbstractButton[]{refConnectMi});
			actionManager.removeAction(cmp.getId());
			actionManager.addAction(cmp);
			
			JMenuItem refDisconnectMi = vfs.getMenuItemDisconnect();
			cmp = UIAction.vfsDisconnect(new AbstractButton[]{refDisconnectMi});
			actionManager.removeAction(cmp.getId());
			actionManager.addAction(cmp);
			
			EditorWindow editor;
			
			editor = new EditorWindow();
			editor.setMode(1);
			editor.setAutomatic(true);
			editor.setGrowing(true);
			editor.setID("FileEditor");
			
			int editorLocation = 2;
			
			if(reset) {
				
				settings.releaseUnit("FileEditor");
				settings.getUnit("FileEditor");
				
			} else
				editorLocation = DockingUtils.getWindowLocation(
						"FileEditor", config, editorLocation);
			
			FileTypeUnit fileHandlingUnit;
			
			// The cast assumes the "OptionsFileTypes" unit is a FileTypeUnit.
			fileHandlingUnit = (FileTypeUnit)settings.getUnit("OptionsFileTypes");
			
			// One handler instance is shared by the file system, VFS and editor windows so they
			// open files the same way.
			fileHandler = new DefaultFileHandler(settings, "OptionsFileTypes",
					fileHandlingUnit, editor, null, null, null);
			
			filesys.addFileHandler(fileHandler);
			vfs.addFileHandler(fileHandler);
			editor.addFileHandler(fileHandler);
			
			// Old editor tool bar components are removed before the editor fills the File and
			// Backup menus and creates new components.
			if(fileToolBarComps != null)
				for(ToolBarComponent fileComp : fileToolBarComps)
					toolBar.remove(fileComp);
			editor.populateMenu(menuFile_I18N, menuBackup_I18N, fileHandler, true);
			
			// Ctrl+E edits and Ctrl+S saves; Save Preferences uses Ctrl+Alt+S and Preferences uses
			// Alt+S, so these shortcuts do not collide.
			editor.getMenuItemEditFile().setAccelerator
			(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
			
			editor.getMenuItemSave().setAccelerator(KeyStroke.
					getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
			
			fileToolBarComps = editor.createToolBarComps(toolBar, 24,
					toolBarLabelsItem.isSelected());
			
			// Insert editor tool bar components before the cut button
			ToolBarComponent refCutButtonComp =
					BalloonTips.findToolBarComponent(toolBar, menuItemCut_I18N.getActionCommand());
			
			// Editor components go before Cut, using the same reverse insertion as the VFS
			// components so they keep their order.
			int refCutButtonComp_idx = toolBar.getComponentIndex(refCutButtonComp);
			for(int i = fileToolBarComps.length - 1; i >=0; i--) {
				buttonComp = fileToolBarComps[i];
				toolBar.add(buttonComp, refCutButtonComp_idx);
			}
			
			// The Save action binds the editor's menu item and its tool bar button, found by the
			// shared action command.
			JMenuItem menuItemSave = editor.getMenuItemSave();
			AbstractButton cmpButton =
					BalloonTips.findButton(toolBar, menuItemSave.getActionCommand());
			cmp = UIAction.save(new AbstractButton[]{menuItemSave, cmpButton});
			actionManager.removeAction(cmp.getId());
			actionManager.addAction(cmp);
			
			JMenuItem menuItemSaveAs = editor.getMenuItemSaveAs();
			cmp = UIAction.saveAs(new AbstractButton[]{menuItemSaveAs});
			actionManager.removeAction(cmp.getId());
			actionManager.addAction(cmp);
			
			JMenuItem menuItemSaveAsURL = editor.getMenuItemSaveAsURL();
			cmp = UIAction.saveAsUrl(new AbstractButton[]{menuItemSaveAsURL});
			actionManager.removeAction(cmp.getId());
			actionManager.addAction(cmp);
			
			// The editor is registered and added last, after the handler and the actions exist.
			settings.registerUnit("FileEditor", editor);
			
			dockingManager.addWindow(editor, editorLocation);
			editor.updateMenuAndToolbar();
			
			// Configure docking windows from saved configuration
			if(!reset)
				windowConfigurator.configureUnit("WindowConfigurator", config);
			
			// Close current window with ESCAPE key if configured
			boolean active = DockingUnit.getCloseOnEscape("OptionsDocking",
					settings.getConfiguration(), false);
			
			// When close-on-escape is off, the Hide item loses the Escape accelerator it got in
			// initComponents; when on, Escape is set again.
			dockingManager.setWindowCloseOnEscape(active);
			KeyStroke ks = active ? KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0) : null;
			
			menuHideWindow_I18N.setAccelerator(ks);
			
			// Close action read from the docking options, CLOSE_DOCK_SHOW when absent.
			int windowCloseAction = DockingUnit.getCloseAction(
					"OptionsDocking", settings.getConfiguration(), DockingUnit.CLOSE_DOCK_SHOW);
			dockingManager.setWindowCloseAction(windowCloseAction);
			
			// Get active states
			boolean iconifyActive = DockingUnit.getMainIconify("OptionsDocking",
					settings.getConfiguration(), true)
			,
			deiconifyActive = DockingUnit.getMainDeiconify("OptionsDocking",
					settings.getConfiguration(), true)
			,
			tofrontActive = DockingUnit.getMainToFront("OptionsDocking",
					config, true);
			
			// Whether the main frame iconifies, deiconifies and comes to front with the docking
			// windows; each defaults to true.
			dockingManager.setMainWindowActions(iconifyActive,
					deiconifyActive, tofrontActive);
			
			// The tool bar, hidden since construction, now follows the View menu toggle.
			toolBar.setVisible(toolBarViewItem.isSelected());
			
			// Close automatic update log window if visible
			if(updateLog.isAutomatic()) {
				// An automatic update log window that the restored layout made visible is closed
				// again.
				if(dockingManager.isWindowVisible(updateLog))
					dockingManager.closeWindow(updateLog);
			}
		} catch(Exception e) {
			BattmanApplication.logException(e);
		} finally {
			toolBar.setVisible(toolBarViewItem.isSelected());
		}
	}
	
	/**
	 * Removes the device windows of the selected connection, stops device
	 * scanning and closes all docking windows.
	 */
	public void closeAllWindows() {
			
			BattmanApplication app = BattmanApplication.getInstance();
			ApplicationSettings settings = app.getSettings();
				
			// Device windows of the selected connection are removed first, with removeConfig true
			// so their stored window settings and menuDevices entries are deleted. Then port
			// scanning and device lookup stop and custom device registrations are cleared before
			// the remaining windows go.
			removeDeviceWindows(DatabaseSetup.getSelectedConnector(), true);

			PortScanner.getInstance().stop();
			DeviceDescriptorUtils.getInstance().stop();
			CustomDeviceRegistry.getInstance().clear();
			
			// Each window is unregistered, then hidden, closed and removed. A window that is not a
			// ConfigurableUnit fails the cast; the exception is logged and the window is still
			// removed.
			for(DockingWindow window : dockingManager.getAllWindows()) {
				
				try {
					settings.unregisterUnit((ConfigurableUnit)window);
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
				
				dockingManager.hideWindow(window);
				dockingManager.closeWindow(window);
				dockingManager.removeWindow(window);
			}
	}
	
	/**
	 * Recreates the device windows stored in the MainWindow:menuDevices_&lt;connection id&gt;
	 * options of the selected connection.
	 */
	public void restoreDeviceWindows() {
		
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		Configuration config = settings.getConfiguration();
		
		// Without a selected connector there is nothing to restore.
		DatabaseConnector dci = DatabaseSetup.getSelectedConnector();
		if(dci == null) return;
		
		DatabaseManager dbManager = app.getDatabaseManager();
		DatabaseConnection dc = dbManager.getDatabaseConnection(dci);
		String id = dc.getID(null);
		// Key base for the connection's device list; for connection id "db1" the count is read
		// from "MainWindow:menuDevices_db1.count". This is the same layout storeUnit writes when
		// the window is registered with the prefix "MainWindow".
		String prop = "MainWindow:menuDevices_"+id+"";
		
		// Number of windows
		int count = config.getInt(prop + ".count", 0);

		USBDeviceWindow usbDeviceWindow;
		SerialPortWindow serialPortWindow;
		
		// Entries are numbered from 1, so entry i lives under "_" + (i + 1), for example
		// "MainWindow:menuDevices_db1_1.type".
		for(int i = 0; i < count; i++) {

			// A missing type reads as the empty string and matches no branch, so that entry is
			// skipped.
			String type = (String)config.getObject(prop + "_" + (i + 1) + ".type", String.class, "");
			
			if(type.equals("Serial")) {
				
				String serialPort = null;
				boolean portSelected;
				
				try {

					serialPort = (String)config.getObject(prop + "_" + 
							(i + 1) + ".port", String.class, null);
					
					portSelected = config.getBoolean(prop + "_" + (i + 1)
							+ ".selected", false);
					
					// The serial window is created for the port looked up by its stored name and
					// bound to the selected connector.
					serialPortWindow = SerialPortWindow.createNewWindow(dci,
							PortScanner.getInstance().getPort(serialPort), serialPort);
					
					// Only entries stored as selected are shown; the others still get a window and
					// an unchecked menu item.
					if(portSelected)
						dockingManager.showWindow(serialPortWindow, true);
					
					addSerialMenuItem(serialPortWindow, portSelected, serialPort, serialPortWindow.getConfigID());
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
			} else
			if(type.equals("USB")) {
				
				String uniqueId = null;
				boolean portSelected;

				try {

					uniqueId = (String)config.getObject(prop + "_" + 
							(i + 1) + ".usbdevid", String.class, null);
					
					portSelected = config.getBoolean(prop + "_" + (i + 1)
							+ ".selected", false);
					
					// The USB window is created for the device looked up by its stored unique id.
					usbDeviceWindow = USBDeviceWindow.createNewWindow(dci, DeviceDescriptorUtils.getInstance()
							.getDevice(uniqueId), uniqueId);
					
					if(portSelected)
						dockingManager.showWindow(usbDeviceWindow, true);
					
					addUsbMenuItem(usbDeviceWindow, portSelected, uniqueId);
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
			} else
			if(type.equals("Custom")) {
				
				String uniqueId = null, type2;
				boolean portSelected;
				CustomDevice device;
				CustomDeviceWindow customUsbWindow;
				
				try {
					uniqueId = (String)config.getObject(prop + "_" + 
							(i + 1) + ".uniqueid", String.class, null);

					portSelected = config.getBoolean(prop + "_" + (i + 1)
							+ ".selected", false);
					
					String name = (String)config.getObject(prop + "_" + 
							(i + 1) + ".name", String.class, null);

					// The stored name is type and index separated by the last colon. For example,
					// "a:b:7" gives type "a:b" and index 7; a non-numeric suffix gives the
					// fallback -1. A missing name throws, and the exception is logged.
					type2 = name.substring(0, name.lastIndexOf(':'));
					int index = NumberParser.parseInt(name.substring(name.lastIndexOf(':') + 1), -1);

					device = CustomDevice.createDevice(type2, index, dci);
					// The device is registered under its unique id before its window is created,
					// and the window is attached to the device afterwards.
					CustomDeviceRegistry.getInstance().register(device, uniqueId);
					
					customUsbWindow = CustomDeviceWindow.createNewWindow(dci, uniqueId, device);
					
					if(portSelected)
						dockingManager.showWindow(customUsbWindow, true);
					
					device.attachWindow(customUsbWindow);
					addCustomMenuItem(customUsbWindow, portSelected, device, customUsbWindow.getConfigID());
				} catch(Exception e) {
					BattmanApplication.logException(e);
				}
			}
		}
	}
	
	/**
	 * Removes all device windows and the device entries of the devices menu.
	 * @param db Connection to affected database
	 * @param removeConfig Whether to remove the corresponding configuration sections,
	 * to be triggered by the caller based on the operation type
	 */
	public void removeDeviceWindows(DatabaseConnector db, boolean removeConfig) {

		// A null connector leaves windows and menu untouched.
		if(db == null) return;
		
		BattmanApplication app = BattmanApplication.getInstance();
		ApplicationSettings settings = app.getSettings();
		Configuration config = settings.getConfiguration();
		DatabaseConnection dc = app.getDatabaseManager().getDatabaseConnection(db);
		
		// ID of datasource to remove
		String id = dc.getID(null);
		
		// storeUnit writes the device list from the Devices menu, and the menu items are removed
		// further down, so the main window is saved first while the list is still complete.
		try {

			// Store main window settings first
			settings.saveUnit(app.getMainWindow());
		} catch(Exception e) {
			BattmanApplication.logException(e);
		}
		
		// Only serial, USB and custom device windows are selected; other docking windows stay.
		List<DockingWindow> removed = (List<DockingWindow>)Arrays.stream(dockingManager.getAllWindows()).filter((o) -> {
			
			if(o instanceof SerialPortWindow || o instanceof USBDeviceWindow 
					|| o instanceof CustomDeviceWindow) return true;
			
			return false;
		}).collect(Collectors.toList());
		
		// Make array from list and assign list -> array for processing
		DockingWindow window, w[] = removed.toArray(new DockingWindow[0]);
		// Removal works on an array copy of the filtered list, taken before any window is removed
		// from the docking manager.
		for(int i = 0 ; i < w.length; i++) {
			window = w[i];
			try {
				settings.unregisterUnit((ConfigurableUnit)window);

				// Clean up this datasource from config
				if(removeConfig) {
						
					String serialPortName;
					if(window instanceof SerialPortWindow) {
						// Settings of the window are removed by prefix; for connection id "db1"
						// and port "COM3" the prefix is "SerialPortWindow_db1_COM3".
						serialPortName = ((SerialPortWindow)window).getSystemSerialPort().getSystemPortName();
						config.removeStartsWith(StringUtils.join(
								new String[]{"SerialPortWindow", id, serialPortName}, "_")
						);
						
					} else if(window instanceof USBDeviceWindow) {
						
						String uniqueID = ((USBDeviceWindow)window).getUniqueId();
						config.removeStartsWith(StringUtils.join(
								new String[]{"USBDeviceWindow", id, uniqueID}, "_")
						);
					} else if(window instanceof CustomDeviceWindow) {
						
						CustomDeviceWindow customWindow = (CustomDeviceWindow)window;
						String uniqueID = customWindow.getCustomDevice().getCustomId();
						config.removeStartsWith(StringUtils.join(
								new String[]{"CustomDeviceWindow", id, uniqueID}, "_")
						);
					}
				}
			} catch(Exception e) {
				BattmanApplication.logException(e);
			}
			
			dockingManager.hideWindow(window);
			dockingManager.closeWindow(window);
			dockingManager.removeWindow(window);
		}
		
		// Also remove whole config section
		if(removeConfig && id != null)
			config.removeStartsWith("MainWindow:menuDevices_"+id+"_");
			config.removeStartsWith("MainWindow:menuDevices_"+id+".count");

		// Remove all serial, USB and custom device entries from the devices menu
		List<JCheckBoxMenuItem> collMenuVector = new ArrayList();
		JMenuItem item;
		JCheckBoxMenuItem checkBoxItem;
		String actionCommand;
		
		for(int i = 0, itemCount = menuDevices_I18N.getItemCount();
				i < itemCount; i++) {
			
			item = menuDevices_I18N.getItem(i);
			
			if((item instanceof JCheckBoxMenuItem)) {
				
				checkBoxItem = (JCheckBoxMenuItem)item;
				actionCommand = checkBoxItem.getActionCommand();
				
				// Device entries are recognised by their action command prefixes, as set by
				// addSerialMenuItem, addUsbMenuItem and addCustomMenuItem; the wizard and edit
				// items are kept.
				if(actionCommand.startsWith("menuDevices_" + "Serial" + ":")
					|| actionCommand.startsWith("menuDevices_" + "USB" + ":")
					|| actionCommand.startsWith("menuDevices_" + "Custom" + ":"))
					collMenuVector.add(checkBoxItem);
					
			}
		}
		
		collMenuVector.forEach((menuItem) -> {
			menuDevices_I18N.remove(menuItem);
		});
	}
	
	/**
	 * Sets the window title from the application title.
	 */
	public void updateTitle() {
		BattmanApplication app = BattmanApplication.getInstance();
		setTitle(app.getTitle());
	}
	
	/**
	 * Configure the MainWindow from saved configuration. Hint: When adding
	 * new options, they must also be added at storeUnit()
	 * @param prefix Prefix string
	 * @param config Configuration object
	 */
	public void configureUnit(String prefix, Configuration config) {
		
		// Window dimensions
		ConfigurationBinder.configureWindow(prefix, config, this, "this");
		// The Tool Tips item is configured from the stored button state; tooltips are switched
		// globally below.
		ConfigurationBinder.configureButton(prefix, config, menuItemTooltips_I18N,
				"menuItemTooltips");
		// Set to true right before configuring, so true is the state the binder starts from for
		// the tool bar toggle.
		toolBarViewItem.setSelected(true);
		ConfigurationBinder.configureButton(prefix, config, toolBarViewItem, "menuItemToolBar");
		ConfigurationBinder.configureButton(prefix, config, statusBarViewItem, "menuItemStatusBar");
		// Same for tool bar labels, which start from true before the stored value is applied.
		toolBarLabelsItem.setSelected(true);
		ConfigurationBinder.configureButton(prefix, config, toolBarLabelsItem, "menuItemToolBarLabels");
		
		// Update toolbar label positions
		BalloonTips.setToolBarCaptionsVisible(toolBar, toolBarLabelsItem.isSelected());
		BalloonTips.configureToolBar(toolBar, toolBarViewItem, toolBarLabelsItem,
				toolBarLabelsItem.isSelected());
		
		// The tooltip switch applies to the whole application through the shared ToolTipManager.
		ToolTipManager.sharedInstance().setEnabled(menuItemTooltips_I18N.isSelected());
		statusBar.setVisible(statusBarViewItem.isSelected());
	}
	
	/**
	 * Store the MainWindow to config. When adding new options, they
	 * must be added to configureUnit()
	 * @param prefix A prefix string
	 * @param config Configuration object
	 */
	public void storeUnit(String prefix, Configuration config) {
		
		// Window bounds and the four toggle states are stored first; they are written even when
		// the device list below is skipped.
		ConfigurationBinder.storeWindow(prefix, config, this, "this");
		ConfigurationBinder.storeButton(prefix, config, menuItemTooltips_I18N,
				"menuItemTooltips");
		ConfigurationBinder.storeButton(prefix, config, toolBarViewItem, "menuItemToolBar");
		ConfigurationBinder.storeButton(prefix, config, statusBarViewItem, "menuItemStatusBar");
		ConfigurationBinder.storeButton(prefix, config, toolBarLabelsItem, "menuItemToolBarLabels");
		
		// Get database connector selected currently for configuring devices
		DatabaseConnector db = null;
		try {
			db = DatabaseSetup.getSelectedConnector();
			// Without a selected connector, the device list is not written and any list stored
			// earlier stays.
			if(db == null) {
				return;
			}
			
			BattmanApplication app = BattmanApplication.getInstance();
			DatabaseConnection dc = app.getDatabaseManager().getDatabaseConnection(db);
			String id = dc.getID(null);
			String prop = prefix+":menuDevices_"+id+"";
			
			// Remove old actual properties only
			config.removeStartsWith(prop + "_");
			config.removeStartsWith(prop + ".count");

			String id_value, actionCommand;
			JCheckBoxMenuItem checkBoxItem;
			JMenuItem menuItem;
			
			int itemCount = menuDevices_I18N.getItemCount();
			// Entry numbers start at 1 and only device items advance them, so separators and fixed
			// items leave no gaps. With two devices, item_idx ends at 3 and the count written is
			// 2.
			int item_idx = 1;
			
			for(int itemNo = 0;	itemNo < itemCount; itemNo++) {
				
				menuItem = menuDevices_I18N.getItem(itemNo);
				
				if(!(menuItem instanceof JCheckBoxMenuItem)) {
					continue;
				}
				
				checkBoxItem = (JCheckBoxMenuItem)menuItem;
				actionCommand = checkBoxItem.getActionCommand();
				
				if(actionCommand.startsWith("menuDevices_" + "Serial" + ":")) {
					
					// The value after the first colon is stored; for "menuDevices_Serial:COM3"
					// this gives "COM3".
					id_value = actionCommand.substring(actionCommand.indexOf(':') + 1);
					config.setObject(prop + "_" + item_idx + ".type", "Serial");
					config.setObject(prop + "_" + item_idx + ".port", id_value);
					config.setBoolean(prop + "_" + item_idx + ".selected", checkBoxItem.isSelected());
					
					item_idx++;
				} else
				if(actionCommand.startsWith("menuDevices_" + "USB" + ":")) {
					
					id_value = actionCommand.substring(actionCommand.indexOf(':') + 1);
					config.setObject(prop + "_" + item_idx + ".type", "USB");
					config.setObject(prop + "_" + item_idx + ".usbdevid", id_value);
					config.setBoolean(prop + "_" + item_idx + ".selected", checkBoxItem.isSelected());

					item_idx++;
				} else
				if(actionCommand.startsWith("menuDevices_" + "Custom" + ":")) {
					
					id_value = actionCommand.substring(actionCommand.indexOf(':') + 1);
					config.setObject(prop + "_" + item_idx + ".type", "Custom");
					config.setObject(prop + "_" + item_idx + ".uniqueid", id_value);
					config.setBoolean(prop + "_" + item_idx + ".selected", checkBoxItem.isSelected());
					// Custom devices also store the item name "type:deviceId", which
					// restoreDeviceWindows splits at the last colon.
					config.setObject(prop + "_" + item_idx + ".name", checkBoxItem.getName());
					
					item_idx++;
				}
			}
			
			config.setInt(prop + ".count", item_idx - 1);
		}catch(Exception e) {
			BattmanApplication.logException(e);
		}
	}
	
	public void unitRegistered(UnitManager unit, String prefix) {
		
	}
	
	public void unitUnregistered(UnitManager unit, String prefix) {
		
	}
	
	public void updateEnabledStates() {
		
		// Disable action temporarily to prevent recursion
		ActionListener comboActions[] = connectionCombo.getActionListeners();
		
		// All combo listeners are detached, including the one added in the constructor that calls
		// this method.
		for(ActionListener comboAction : comboActions) {
			connectionCombo.removeActionListener(comboAction);
		}
		
		try{
			// Refresh combo items
			connectionCombo.refreshItems();
		}catch(Exception e) {
			
		}finally{
			// Re-enable action
			
			SwingUtilities.invokeLater(
				() -> {
					// Listeners are re-attached later on the event thread, so events fired
					// synchronously by refreshItems reach no listener and cannot call back into
					// this method.
					for(ActionListener comboAction : comboActions) {
						
						connectionCombo.addActionListener(comboAction);
					}
					
					connectionCombo.invalidate();
					connectionCombo.repaint();
				}
			);
		}
		
		BattmanApplication app = BattmanApplication.getInstance();
		BattManDatabaseManager dbManager = app.getDatabaseManager();
		
		MainWindow main = app.getMainWindow();
		// The first database session window found supplies the selected connector; without one,
		// the session counts as not connected.
		DockingWindow windows[] = main.dockingManager.findWindows(BattManDatabaseSessionWindow.class);
		BattManDatabaseSessionWindow dbSession;
		boolean sessionOk = false;
		DatabaseConnector dci = null;

		BattManSessionData bsd;
		JDBCConfiguration jdbcConfig = null;
		if(windows.length >= 1) {
			
			dbSession = (BattManDatabaseSessionWindow)windows[0];
			dci = dbSession.getSelectedConnector();
			
			// A session is usable only when its connector is connected; the JDBC configuration
			// comes from its session data when present.
			if(dci != null) {
				sessionOk = dci.isConnected();
				bsd = (BattManSessionData)dci.getSessionData();
				if(bsd != null) {
					if(bsd.getJdbcConfiguration() != null)
						jdbcConfig = bsd.getJdbcConfiguration();
				}
			}
		}
		
		// Password changes are offered only when the session has a JDBC configuration.
		boolean b = (jdbcConfig != null);
		
		// ADMIN unlocks backups and database management; ADMIN or USER_RW unlocks importing
		// measurement logs.
		String role = dbManager.getSessionAccessLevel(dci);
		
		boolean isAdmin = "ADMIN".equals(role);
		
		boolean canAccess = isAdmin || "USER_RW".equals(role);
		
		/* Logs can be added only if RW access */
		menuItemFileLogs_I18N.setEnabled(sessionOk && canAccess);

		menuItemCreateBackup_I18N.setEnabled(sessionOk && isAdmin);
		menuItemRestoreBackup_I18N.setEnabled(sessionOk && isAdmin);
		
		boolean ok = false;
		// The cast assumes combo items are BatteryItem instances.
		BatteryItem batteryItem = (BatteryItem)connectionCombo.getSelectedItem();

		if(batteryItem != null) {

			// A new session needs a connection with a connector type that is available and valid;
			// a null result from isValid counts as valid.
			DatabaseConnection dc = (DatabaseConnection)batteryItem.getValue();
			
			// Connection needs a connector type, must be available and valid
			ok = dc.getConnectorType(null) != null && dc.isAvailable() 
					&& dc.isValid(dbManager.getAllDatabaseConnectionsVector(), dbManager) == null;
		}
		
		// Menu item and tool bar button are enabled together; newSessionButton must have been
		// created during construction.
		menuItemNewSession_I18N.setEnabled(ok);
		newSessionButton.setEnabled(ok);
		
		menuItemPassword_I18N.setEnabled(sessionOk && b);
		menuItemManageUsers_I18N.setEnabled(sessionOk && isAdmin);
		menuItemManageTables_I18N.setEnabled(sessionOk && isAdmin);
		menuItemManageSequences_I18N.setEnabled(sessionOk && isAdmin);
		menuItemServiceConfig_I18N.setEnabled(sessionOk && isAdmin);

		wasteButton.setEnabled(sessionOk);
		menuItemGenerateData_I18N.setEnabled(sessionOk);
		menuItemEditDevices_I18N.setEnabled(sessionOk);
		
		menuItemPrognosis_I18N.setEnabled(sessionOk);
		menuItemWaste_I18N.setEnabled(sessionOk);
		
		wasteButton.setEnabled(sessionOk);
		
		// Statistics are shown only for a connected session with a recorded entry whose count is
		// not -1; every other case falls back to "0" without tooltip.
		boolean setStatsNotAvailable = true;
		if(wasteButton.isEnabled()) {
			
			Integer stats[];
			int count, wastePerKg, rechargeablePerKg;
			// dci is non-null here, since the waste button is enabled only when a connected
			// connector was found, so the Hashtable lookup cannot receive a null key.
			if(connectionStats.containsKey(dci)) {

				stats = (Integer[])(connectionStats.get(dci));
				count = stats[0];
				wastePerKg = stats[1];
				rechargeablePerKg = stats[2];
				
				if(count != -1) {
						
					setStatsNotAvailable = false;
					
					/**
					 * Display battery count on waste button
					 */
					DecimalFormat f = new DecimalFormat("####0.0");
					// Weights are stored in grams and shown in kilograms with one decimal; for
					// example, 12345 g becomes "12.3", with count 42 shown as the button text.
					wasteButton.setText(String.valueOf(count));
					wasteButton.setToolTipText(BattmanApplication.getTextReplaced(MainWindow.class,
							"TIP_WASTE",
							new String[]{"(%battcount%)", "(%battweight%)", "(%rechargeableweight%)"},
							new String[]{String.valueOf(count), f.format(wastePerKg / 1000.0), 
									f.format(rechargeablePerKg / 1000.0)}));
				}
			}
		}
		
		if(setStatsNotAvailable) {
			
			wasteButton.setText("0");
			wasteButton.setToolTipText(null);
		}
		
		dbManager.setActiveConnection((DatabaseConnection)null);
		
		// The user label follows the connector evaluated here, or shows the no-session text when
		// none was found.
		this.updateUserLabel(dci);
	}
	
	/**
	 * Returns menu item for serial or USB device specified.
	 * @param prefix Action command prefix
	 * @param ID Device ID the action command ends with
	 * @return Menu item or null
	 */
	public JCheckBoxMenuItem findDeviceMenuItem(String prefix, String ID) {
		
		JCheckBoxMenuItem item;
		JMenuItem menuItem;
		String actionCommand;
		// The search runs from the bottom of the menu, so the lowest item whose command starts
		// with the prefix and ends with the ID is returned.
		for(int i = menuDevices_I18N.getItemCount() - 1; i >= 0; i--) {
				
			menuItem = menuDevices_I18N.getItem(i);
			
			if(!(menuItem instanceof JCheckBoxMenuItem))
				continue;

			item = (JCheckBoxMenuItem)menuItem;
			actionCommand = item.getActionCommand();
			// Items without an action command are skipped instead of failing the prefix test.
			if(actionCommand == null) continue;
			if(!actionCommand.startsWith(prefix))
				continue;
			if(actionCommand.endsWith(ID))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Returns dynamically populated table menu from databases
	 * @return Table menu
	 */
	public JMenu getTableMenu() {
		return menuTable_I18N;
	}
	
	/**
	 * Returns the action manager of this window.
	 */
	public ActionManager getActionManager() {
		return actionManager;
	}
	
	/**
	 * Re-set the status of embedded database.
	 * @param running true for running status, false otherwise
	 */
	public void setEmbeddedRunning(boolean running) {
		
		if(running) {
			ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(dataUpIconUrl.toString());
			embeddedButton.setIcon(icon);
			
			embeddedButton.setToolTipText(BattmanApplication.getText(MainWindow.class,
					"EMBEDDED_STARTED"));
			
			// While running, the status bar button carries the stop command, and while stopped the
			// start command, so one click through the handler toggles the state.
			embeddedButton.setActionCommand(menuItemStopEmbedded_I18N.getActionCommand());
		} else {
			ImageIcon icon = (ImageIcon)ResourceCache.getInstance().request(dataDownIconUrl.toString());
			embeddedButton.setIcon(icon);
			
			embeddedButton.setToolTipText(BattmanApplication.getText(MainWindow.class,
					"EMBEDDED_STOPPED"));
			embeddedButton.setActionCommand(menuItemStartEmbedded_I18N.getActionCommand());
		}
		
		// Start is enabled only when stopped, stop and access only when running
		menuItemStartEmbedded_I18N.setEnabled(!running);
		menuItemStopEmbedded_I18N.setEnabled(running);
		menuItemAccessEmbedded_I18N.setEnabled(running);
	}
	
	/**
	 * Called periodically to display number of outstanding log events for current connection.
	 */
	protected void updateLogProgress() {
		
		BattmanApplication app = BattmanApplication.getInstance();
		DatabaseManager databaseManager = app.getDatabaseManager();
		ApplicationSettings settings = app.getSettings();
		
		// Maximum pending samples before file logging, read from the device options with 2500 when
		// absent.
		int maxvalue = DeviceUnit.getFileLogThreshold(
				"OptionsDevices",
				settings.getConfiguration(), 2500);
		
		// The warning level is 75 percent of the maximum; for 2500 it is 1875.
		int warnvalue = (int)(maxvalue * 0.75);
		// A maximum of 0 would give an empty range, so the bar uses 1 instead.
		logProgressBar.setMaximum(maxvalue != 0 ? maxvalue : 1);
		
		// Logging counts as active when the database manager has at least one queue; without a
		// manager it is off and the count is -1.
		boolean ok = (databaseManager != null ? databaseManager.getQueueCount() >= 1 : false);
		logProgressBar.setStringPainted(ok);
		
		int count = (databaseManager != null ? databaseManager.getTotalQueueSize() : -1);
		logProgressBar.setValue(count);
		
		String tooltip = null, warnmsg;
		if(!ok) {
			tooltip = BattmanApplication.getText(MainWindow.class,
					"DB_LOGGING_OFF");
			logProgressBar.setToolTipText(tooltip);
			logProgressBar.setString(null);
		} else 
		if(count > maxvalue) {
			// More pending samples than the maximum means file logging. For example, 3000 of 2500
			// shows the error colour and the bar is clamped to 2500.
			logProgressBar.setForeground(BalloonTips.ERROR_COLOR);
			logProgressBar.setBackground(Color.WHITE);
			
			tooltip = BattmanApplication.getText(MainWindow.class,
					"TIP_FILE_LOGGING");
			logProgressBar.setToolTipText(tooltip);
			logProgressBar.setValue(maxvalue);
			logProgressBar.setString(null);
		} else
		if(count >= 1) {
			// Between 1 and the maximum the bar shows "count/max", for example "2000/2500", in the
			// warning colour with the warning tooltip.
			logProgressBar.setForeground(BalloonTips.WARNING_COLOR);
			logProgressBar.setBackground(Color.WHITE);
			
			tooltip = BattmanApplication.getTextReplaced(MainWindow.class,
					"DB_LOGGING_WARN",
					new String[]{"(%count%)", "(%maxcount%)"},
					new String[]{String.valueOf(count), 
					String.valueOf(maxvalue)});
			
			logProgressBar.setToolTipText(tooltip);
			logProgressBar.setString(String.valueOf(count) + "/"+maxvalue);

			// Display warning message as soon as 75% of maxvalue
			// is reached (if msg not already displayed)
			if(count >= warnvalue && !statusBar.getStatusText().equals(tooltip)) {
				// From the warning level on, the message is shown for 5 seconds, unless the status
				// text already equals it, so the same message is not posted again on every
				// periodic call.
				statusBar.showMessage(tooltip,
						MessageType.WARNING, 5000);
			}
		} else 
		if(count == 0) {
			// An empty queue shows the good colour; the "Good" text and tooltip appear only while
			// a serial, USB or custom device window is logging.
			logProgressBar.setForeground(BalloonTips.GOOD_COLOR.darker());
			logProgressBar.setBackground(Color.WHITE);
			tooltip = BattmanApplication.getText(MainWindow.class,
					"TIP_GOOD");
			warnmsg = BattmanApplication.getText(MainWindow.class,
					"GOOD");
			
			if(SerialPortWindow.isAnyLoggingActive() || USBDeviceWindow.isAnyLoggingActive()
					|| CustomDeviceWindow.isAnyLoggingActive()) {
				logProgressBar.setToolTipText(tooltip);
				logProgressBar.setString(warnmsg);
			} else {
				logProgressBar.setToolTipText(null);
				logProgressBar.setString("");
			}
		}
	}

	public void updateUserLabel(DatabaseConnector dci) {
		// UserUtils returns the summary and fills the reference with the detail text, which
		// becomes the tooltip.
		AtomicReference<String> details = new AtomicReference();
		String summary = UserUtils.getUserOverview(dci, details);
		labelUserData_I18N.setText(summary);
		labelUserData_I18N.setToolTipText(details.get());
	}
	
	public ItemComboBox getConnectionCombo() {
		return connectionCombo;
	}
	
	public JMenuItem[] getHelpMenuItems() {
		return helpMenuItems;
	}
	
	private void addConnectionsControl(int iconSize, boolean displayCaption) {
		
		Dimension dim;
		
		connectionsToolBarComp = new ToolBarComponent();
		connectionCombo = new ItemComboBox();
		
		// The combo's tooltip is the Edit Connections text, and its caption link triggers the Edit
		// Connections command.
		connectionCombo.setToolTipText(menuItemEditConnections_I18N.getText());
		
		connectionsToolBarComp.setComponent(connectionCombo);
		
		LinkButton linkButton = connectionsToolBarComp.getCaptionButton();
		
		linkButton.setHorizontalAlignment(SwingConstants.LEFT);
		linkButton.setHoverUnderline(false);
		
		try{
			
			// As with the other captions, a failure to build the link URI is ignored.
			linkButton.setLinkURI(new VFSURI("dummy://test"));
			
		}catch(Exception e) {
			
		}
		
		linkButton.setActionCommand(menuItemEditConnections_I18N.getActionCommand());
		linkButton.addActionListener(BattmanApplication.getInstance().getUiSupport());
		
		connectionsToolBarComp.setCaption(TextResources.getText(VFSSessionWindow.class,
				"ITEM_EDIT_CONNECTION"));
		connectionsToolBarComp.setCaptionVisible(displayCaption);
		
		// A regular tool bar component for New Session is built only to measure its height; it is
		// not added to the tool bar.
		dim = createToolBarComp(menuItemNewSession_I18N,iconSize,
				displayCaption).getContentPanel().getPreferredSize();
		
		// Pad rows so the combo matches the height of the other tool bar components
		JPanel mainPanel = connectionsToolBarComp.getContentPanel();
		TableLayout layout = (TableLayout)mainPanel.getLayout();
		// The combo is centred vertically by padding rows of equal size; for example, a height of
		// 46 and a combo panel of 26 give 10 above and 10 below.
		double p = (dim.height - mainPanel.getPreferredSize().height) / 2.0;	
		double rows[] = {p, TableLayout.PREFERRED, p};
		layout.setRow(rows);
	}
	
	/**
	 * Creates and returns a toolbar component from specified menu item.
	 * @param fromItem Source menu item with icon
	 * @param size Icon size
	 * @param displayCaption Whether to show the caption
	 * @return The Toolbar component
	 */
	protected ToolBarComponent createToolBarComp(JMenuItem fromItem, int size, boolean displayCaption) {
		
		ToolBarComponent comp = new ToolBarComponent();
		JButton button = new JButton();
		
		button.setMargin(new Insets(1, 3, 1, 3));
		
		// The icon falls back to the unscaled menu icon when scaling returns null.
		ImageIcon icon = BalloonTips.scaleIcon((ImageIcon)fromItem.getIcon(), size);
		button.setIcon(icon != null ? icon : fromItem.getIcon());
		button.setToolTipText(fromItem.getText());
		button.setActionCommand(fromItem.getActionCommand());
		button.addActionListener(BattmanApplication.getInstance().getUiSupport());
		
		comp.setComponent(button);
		
		// The caption is derived from the tooltip, which holds the menu item text.
		comp.setCaption(StringUtils.toCaption(button.getToolTipText()));
		comp.setCaptionVisible(displayCaption);
		
		LinkButton linkButton = comp.getCaptionButton();
		
		linkButton.setHoverUnderline(false);
		
		try{
			
			linkButton.setLinkURI(new VFSURI("dummy://test"));
			
		}catch(Exception e) {
			
		}
		
		linkButton.setActionCommand(fromItem.getActionCommand());
		linkButton.addActionListener(BattmanApplication.getInstance().getUiSupport());
		
		return comp;
	}
	
	/**
	 * Sets a record of current statistics for specified datasource/user.
	 * @param dci DB connector
	 * @param count Battery count, for -1 the statistics are remove (= not available)
	 * @param gram Battery weight in g
	 * @param rechargeableGram Weight of all rechargeables in g
	 * @param cleanup If true, updates the icons and menu after modification
	 */
	public void setConnectionStats(DatabaseConnector dci, int count, int gram, int rechargeableGram, boolean cleanup) {
		// A count of -1 deletes the entry, so updateEnabledStates shows "0"; any other count
		// stores the triple count, grams, rechargeable grams.
		if(count == -1) {
			connectionStats.remove(dci);
		} else {
			// Hashtable rejects null keys, so dci must be non-null when storing figures.
			connectionStats.put(dci, new Integer[]{count, gram, rechargeableGram});
		}
		
		// With cleanup false the caller refreshes the display itself later, which allows several
		// updates before one refresh.
		if(cleanup){
			this.updateEnabledStates();
		}
	}
	
	public boolean isBusy() {
		return busy;
	}
	
	public void setBusy(boolean busy) {
		this.busy = busy;
	}
	
	protected void addSerialMenuItem(final SerialPortWindow w, boolean selected, String name, String prefix) {
		
		// Text is the port name plus device name; the command "menuDevices_Serial:" + port is what
		// storeUnit parses and what removeDeviceWindows matches.
		String s = name+" "+w.getDeviceName();
		final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(s);
		mi.setActionCommand("menuDevices_"+"Serial"+":" + name);
		mi.addActionListener(BattmanApplication.getInstance().getUiSupport());
		mi.setSelected(selected);
		
		// The close button removes configuration by the window's config ID; its tooltip shows the
		// port name.
		addCloseButton(mi, w, prefix, name);
		
		menuDevices_I18N.add(mi);
	}
	
	protected void addUsbMenuItem(final USBDeviceWindow w, boolean selected, String id) {
		
		// The unique id serves as action command suffix, configuration prefix and tooltip name
		// alike.
		String s = "USB "+w.getDeviceName();
		final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(s);
		mi.setActionCommand("menuDevices_"+"USB"+":" + id);
		mi.addActionListener(BattmanApplication.getInstance().getUiSupport());
		mi.setSelected(selected);
		
		addCloseButton(mi, w, id, id);
		
		menuDevices_I18N.add(mi);
	}
	
	protected void addCustomMenuItem(final CustomDeviceWindow w, boolean selected,
			CustomDevice cd, String configId) {
		String id = cd.getCustomId();
		
		String s = BattmanApplication.getText(MainWindow.class,
		"menuDevices_CUSTOM")+" "+w.getDeviceName();
		final JCheckBoxMenuItem mi = new JCheckBoxMenuItem(s);
		// The command carries the custom id, which storeUnit writes as "uniqueid".
		mi.setActionCommand("menuDevices_"+"Custom"+":" + id);
		
		/**
		 * Store device type:id, read back by restoreDeviceWindows()
		 */
		mi.setName(cd.getType() + ":" + cd.getDeviceId());
		
		mi.addActionListener(BattmanApplication.getInstance().getUiSupport());
		mi.setSelected(selected);
		
		// Removal uses the window's config ID as prefix, while the tooltip shows the custom id.
		addCloseButton(mi, w, configId, id);
		
		menuDevices_I18N.add(mi);
	}
	
	private void addCloseButton(final JCheckBoxMenuItem mi, final DockingWindow w, 
			final String prefix, final String IDStr)
		{
			// The close button is attached to the menu item and runs the removal when clicked.
			JButton closeButton = BalloonTips.createCloseButton(mi);
			closeButton.setName("buttonClose");
			closeButton.setToolTipText(BattmanApplication.getTextReplaced(MainWindow.class,
					"menuDevices_CLOSE",
					new String[]{"(%name%)"},
					new String[]{IDStr}));
			
			closeButton.addActionListener((e) -> {
				
				// A device window that is logging must not be closed; the click shows a 10 second
				// warning and leaves window and menu item in place.
				if(w instanceof SerialPortWindow) {
					
					if(((SerialPortWindow)w).isLoggingActive()) {
							
						String msg = BattmanApplication.getText(MainWindow.class,
								"NO_CLOSE_LOGGING");
						
						dockingManager.getStatusBar().showMessage(msg, MessageType.WARNING, 10000);
						return;
					}
				} else
				if(w instanceof USBDeviceWindow) {
					
					if(((USBDeviceWindow)w).isLoggingActive()) {
							
						String msg = BattmanApplication.getText(MainWindow.class,
								"NO_CLOSE_LOGGING");
						
						dockingManager.getStatusBar().showMessage(msg, MessageType.WARNING, 10000);
						return;
					}
				} else
				if(w instanceof CustomDeviceWindow) {
					
					if(((CustomDeviceWindow)w).isLoggingActive()) {
							
						String msg = BattmanApplication.getText(MainWindow.class,
								"NO_CLOSE_LOGGING");
						
						dockingManager.getStatusBar().showMessage(msg, MessageType.WARNING, 10000);
						return;
					}
				}
				
				BattmanApplication app = BattmanApplication.getInstance();
				ApplicationSettings settings = app.getSettings();
				
				// Clean up all traces of the device, be it USB or serial,
				// first from docking windows and window menu
				settings.unregisterUnit((ConfigurableUnit)w);
				
				// Remove config entries of the device
				settings.getConfiguration().removeStartsWith(prefix);
				
				// Configuration entries starting with the given prefix are gone at this point, so
				// the device is not restored later; the window is then hidden, closed and removed.
				dockingManager.hideWindow(w);
				dockingManager.closeWindow(w);
				dockingManager.removeWindow(w);
				menuDevices_I18N.remove(mi);
				// A synthetic Escape key press closes the open Devices menu after its item is
				// removed.
				menuDevices_I18N.dispatchEvent(new KeyEvent(menuDevices_I18N, 
						KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE));
			}
		);
	}

	protected void replaceCloseButton(final JCheckBoxMenuItem mi, final DockingWindow w, 
			final String prefix, final String IDStr) {
		
		// When the item's first child is a panel, it is replaced with a new close button bound to
		// the given window; other items are left unchanged.
		if((mi.getComponent(0) instanceof JPanel)) {
			mi.remove((JPanel)mi.getComponent(0));
			addCloseButton(mi, w, prefix, IDStr);
		}
	}
	
	protected void updateUpdateScheduleItems() {
		
		boolean updateCheckEnabled = InstallerSupport.isUpdateSupported();
		
		UpdateSchedule schedule = UpdateScheduleRegistry.getUpdateSchedule();
		
		// At most one schedule item is checked, the one matching the registry; when updates are
		// not supported, none is checked.
		menuItemUpdateCheckOnStart_I18N.setSelected(updateCheckEnabled ?
				schedule == UpdateSchedule.ON_EVERY_START : false);
		menuItemUpdateCheckDaily_I18N.setSelected(updateCheckEnabled ?
				schedule == UpdateSchedule.DAILY : false);
		menuItemUpdateCheckWeekly_I18N.setSelected(updateCheckEnabled ?
				schedule == UpdateSchedule.WEEKLY : false);
		menuItemUpdateCheckMonthly_I18N.setSelected(updateCheckEnabled ?
				schedule == UpdateSchedule.MONTHLY : false);
		menuItemUpdateCheckNever_I18N.setSelected(updateCheckEnabled ?
				schedule == UpdateSchedule.NEVER : false);
	}
	
	/**
	 * Builds the static component tree; the constructor and the other methods rely on every field
	 * assigned here.
	 */
	private void initComponents() {

		// All components are created first and then configured and nested in the blocks below.
		contentPanel = new JPanel();
		JPanel panelToolBar = new JPanel();
		toolBar = new JToolBar();
		wastePanel = new JPanel();
		wasteButton = new ColorToggleButton();
		dockingManager = new DockingManager();
		JPanel panel1 = new JPanel();
		statusBar = new StatusBar();
		menuBar = new JMenuBar();
		menuFile_I18N = new JMenu();
		menuItemFileLogs_I18N = new JMenuItem();
		menuBackup_I18N = new JMenu();
		menuItemCreateBackup_I18N = new JMenuItem();
		menuItemRestoreBackup_I18N = new JMenuItem();
		menuFilePreferences_I18N = new JMenu();
		menuItemSavePreferences_I18N = new JMenuItem();
		menuItemImportPreferences_I18N = new JMenuItem();
		menuItemExportPreferences_I18N = new JMenuItem();
		menuItemPrint_I18N = new JMenuItem();
		menuItemRestart_I18N = new JMenuItem();
		menuItemExit_I18N = new JMenuItem();
		menuEdit_I18N = new JMenu();
		menuItemCut_I18N = new JMenuItem();
		menuItemCopy_I18N = new JMenuItem();
		menuItemPaste_I18N = new JMenuItem();
		menuItemDelete_I18N = new JMenuItem();
		menuItemRename_I18N = new JMenuItem();
		menuItemFind_I18N = new JMenuItem();
		menuSetup_I18N = new JMenu();
		menuLanguage_I18N = new JMenu();
		menuLookAndFeel_I18N = new JMenu();
		menuItemLookAndFeel_I18N = new JMenuItem();
		menuFontSize_I18N = new JMenu();
		menuItemLargerFonts_I18N = new JMenuItem();
		menuItemSmallerFonts_I18N = new JMenuItem();
		menuItemResetFonts_I18N = new JMenuItem();
		menuMC_I18N = new JMenu();
		menuItemRelease_I18N = new JMenuItem();
		menuItemMaxMem_I18N = new JMenuItem();
		menuItemGC_I18N = new JMenuItem();
		menuView_I18N = new JMenu();
		menuItemTooltips_I18N = new JCheckBoxMenuItem();
		menuInstaller_I18N = new JMenu();
		menuItemUpdate_I18N = new JMenuItem();
		menuUpdateSchedule_I18N = new JMenu();
		menuItemUpdateCheckOnStart_I18N = new JCheckBoxMenuItem();
		menuItemUpdateCheckDaily_I18N = new JCheckBoxMenuItem();
		menuItemUpdateCheckWeekly_I18N = new JCheckBoxMenuItem();
		menuItemUpdateCheckMonthly_I18N = new JCheckBoxMenuItem();
		menuItemUpdateCheckNever_I18N = new JCheckBoxMenuItem();
		installerSeparator = new JSeparator();
		menuItemUninstall_I18N = new JMenuItem();
		menuItemPreferences_I18N = new JMenuItem();
		menuDevices_I18N = new JMenu();
		menuItemDeviceWizard_I18N = new JMenuItem();
		menuItemEditDevices_I18N = new JMenuItem();
		menuDatabase_I18N = new JMenu();
		menuItemPassword_I18N = new JMenuItem();
		menuStatistics_I18N = new JMenu();
		menuItemPrognosis_I18N = new JMenuItem();
		menuItemWaste_I18N = new JMenuItem();
		menuItemDatabaseWizard_I18N = new JMenuItem();
		menuItemEditConnections_I18N = new JMenuItem();
		menuItemNewSession_I18N = new JMenuItem();
		menuItemConnect_I18N = new JMenuItem();
		menuItemDisconnect_I18N = new JMenuItem();
		menuManageDB_I18N = new JMenu();
		menuItemManageUsers_I18N = new JMenuItem();
		menuItemManageTables_I18N = new JMenuItem();
		menuItemManageSequences_I18N = new JMenuItem();
		menuItemServiceConfig_I18N = new JMenuItem();
		menuEmbedded_I18N = new JMenu();
		menuItemStartEmbedded_I18N = new JMenuItem();
		menuItemStopEmbedded_I18N = new JMenuItem();
		embeddedSeparator = new JSeparator();
		menuItemAccessEmbedded_I18N = new JMenuItem();
		menuTable_I18N = new JMenu();
		menuItemNotAvailable_I18N = new JMenuItem();
		menuNetwork_I18N = new JMenu();
		menuSupport_I18N = new JMenu();
		menuItemStatusReport_I18N = new JMenuItem();
		menuItemDeobfuscate_I18N = new JMenuItem();
		menuEditors_I18N = new JMenu();
		menuEditorsReadOnly_I18N = new JMenu();
		menuJavaHelp_I18N = new JMenu();
		menuItemGenerateData_I18N = new JMenuItem();
		menuItemDefaultConnections_I18N = new JMenuItem();
		menuItemInitialDatasets_I18N = new JMenuItem();
		menuItemCalcDiscount_I18N = new JMenuItem();
		menuPurchase_I18N = new JMenu();
		menuItemTrialLicense_I18N = new JMenuItem();
		menuItemPurchaseFS_I18N = new JMenuItem();
		menuItemEDTHang_I18N = new JMenuItem();
		menuItemVFSDefaults_I18N = new JMenuItem();
		menuItemBalloon_I18N = new JMenuItem();
		menuItemEvaluationExceeded_I18N = new JMenuItem();
		menuWindow_I18N = new JMenu();
		menuDocking_I18N = new JMenu();
		menuScreenShot_I18N = new JMenu();
		menu1_I18N = new JMenu();
		menuItemWindowPrint_I18N = new JMenuItem();
		menuItemWindowSave_I18N = new JMenuItem();
		menuItemWindowClipboard_I18N = new JMenuItem();
		menu2_I18N = new JMenu();
		menuItemScreenPrint_I18N = new JMenuItem();
		menuItemScreenSave_I18N = new JMenuItem();
		menuItemScreenClipboard_I18N = new JMenuItem();
		menuItemCapture_I18N = new JMenuItem();
		menuResolutions_I18N = new JMenu();
		menuResetWindows_I18N = new JMenuItem();
		menuCloseTab_I18N = new JMenuItem();
		menuHideWindow_I18N = new JMenuItem();
		menuRefresh_I18N = new JMenuItem();
		menuHelp_I18N = new JMenu();
		menuItemCSHelp_I18N = new JMenuItem();
		menuItemHelp_I18N = new JMenuItem();
		menuItemNotes_I18N = new JMenuItem();
		menuItemSupport_I18N = new JMenuItem();
		menuItemHomepage_I18N = new JMenuItem();
		menuItemBuy_I18N = new JMenuItem();
		menuItemRegister_I18N = new JMenuItem();
		menuItemAbout_I18N = new JMenuItem();
		labelUserData_I18N = new JLabel();

		//======== contentPanel ========
		{
			contentPanel.setName("panelContent");
			contentPanel.setLayout(new BorderLayout());

			//======== panelToolBar ========
			{
				panelToolBar.setName("panelToolBar");
				// Three columns: tool bar and waste panel use their preferred widths, the middle
				// fills the rest of the row.
				panelToolBar.setLayout(new TableLayout(new double[][]{{-2.0, -1.0, -2.0},{-1.0}}));

				//======== toolBar ========
				{
					toolBar.setFloatable(false);
					toolBar.setName("toolBar");
				}
				panelToolBar.add(toolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//======== wastePanel ========
				{
					wastePanel.setBorder(new EmptyBorder(0, 0, 0, 3));
					wastePanel.setName("panelWaste");
					wastePanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.FILL}}));

					//---- wasteButton ----
					wasteButton.setActionCommand("actionWaste");
					// Shares the action command "actionWaste" with the Calculate Waste Prevention
					// menu item, so both open the same function through the handler.
					wasteButton.setFont(new Font("Tahoma", Font.BOLD, 30));
					wasteButton.setText("0");
					wasteButton.setName("touchButtonWaste");
					wastePanel.add(wasteButton, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
				}
				panelToolBar.add(wastePanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
			}
			// Tool bar panel on top, docking manager in the centre, status bar at the bottom.
			contentPanel.add(panelToolBar, BorderLayout.NORTH);

			//======== dockingManager ========
			{
				dockingManager.setName("dockingManager");
			}
			contentPanel.add(dockingManager, BorderLayout.CENTER);

			//======== panel1 ========
			{
				panel1.setBorder(new EmptyBorder(0, 0, 2, 0));
				panel1.setName("panel1");
				panel1.setLayout(new BorderLayout());

				//======== statusBar ========
				{
					statusBar.setOpaque(false);
					statusBar.setName("statusBar");
				}
				panel1.add(statusBar, BorderLayout.CENTER);
			}
			contentPanel.add(panel1, BorderLayout.SOUTH);
		}

		//======== menuBar ========
		{
			menuBar.setName("menuBar");

			//======== menuFile_I18N ========
			{
				menuFile_I18N.setText("File");
				menuFile_I18N.setName("menuFile_I18N");

				//---- menuItemFileLogs_I18N ----
				menuItemFileLogs_I18N.setText("Import Measurements...");
				menuItemFileLogs_I18N.setIcon(null);
				menuItemFileLogs_I18N.setActionCommand("actionFileLogs");
				menuItemFileLogs_I18N.setName("menuItemFileLogs_I18N");
				menuFile_I18N.add(menuItemFileLogs_I18N);
				menuFile_I18N.addSeparator();

				//======== menuBackup_I18N ========
				{
					menuBackup_I18N.setText("Database Backup");
					menuBackup_I18N.setName("menuBackup_I18N");

					//---- menuItemCreateBackup_I18N ----
					menuItemCreateBackup_I18N.setText("Create Backup...");
					menuItemCreateBackup_I18N.setIcon(null);
					menuItemCreateBackup_I18N.setActionCommand("actionCreateBackup");
					menuItemCreateBackup_I18N.setName("menuItemCreateBackup_I18N");
					menuBackup_I18N.add(menuItemCreateBackup_I18N);

					//---- menuItemRestoreBackup_I18N ----
					menuItemRestoreBackup_I18N.setText("Restore Backup...");
					menuItemRestoreBackup_I18N.setIcon(null);
					menuItemRestoreBackup_I18N.setActionCommand("actionRestoreBackup");
					menuItemRestoreBackup_I18N.setName("menuItemRestoreBackup_I18N");
					menuBackup_I18N.add(menuItemRestoreBackup_I18N);
				}
				menuFile_I18N.add(menuBackup_I18N);

				//======== menuFilePreferences_I18N ========
				{
					menuFilePreferences_I18N.setText("Preferences");
					menuFilePreferences_I18N.setName("menuFilePreferences_I18N");

					//---- menuItemSavePreferences_I18N ----
					menuItemSavePreferences_I18N.setText("Save Preferences...");
					menuItemSavePreferences_I18N.setActionCommand("actionSavePreferences");
					// Ctrl+Alt+S saves preferences; plain Ctrl+S is given to the editor's Save in
					// createDockingWindows.
					menuItemSavePreferences_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
					menuItemSavePreferences_I18N.setName("menuItemSavePreferences_I18N");
					menuFilePreferences_I18N.add(menuItemSavePreferences_I18N);

					//---- menuItemImportPreferences_I18N ----
					menuItemImportPreferences_I18N.setText("Import Preferences...");
					menuItemImportPreferences_I18N.setActionCommand("actionImportPreferences");
					menuItemImportPreferences_I18N.setName("menuItemImportPreferences_I18N");
					menuFilePreferences_I18N.add(menuItemImportPreferences_I18N);

					//---- menuItemExportPreferences_I18N ----
					menuItemExportPreferences_I18N.setText("Export Preferences...");
					menuItemExportPreferences_I18N.setActionCommand("actionExportPreferences");
					menuItemExportPreferences_I18N.setName("menuItemExportPreferences_I18N");
					menuFilePreferences_I18N.add(menuItemExportPreferences_I18N);
				}
				menuFile_I18N.add(menuFilePreferences_I18N);

				//---- menuItemPrint_I18N ----
				menuItemPrint_I18N.setText("Print");
				menuItemPrint_I18N.setActionCommand("actionPrint");
				// Uses the platform's menu shortcut key, so the modifier follows the operating
				// system.
				menuItemPrint_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemPrint_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/printer_16.png")));
				menuItemPrint_I18N.setName("menuItemPrint_I18N");
				menuFile_I18N.add(menuItemPrint_I18N);
				menuFile_I18N.addSeparator();

				//---- menuItemRestart_I18N ----
				menuItemRestart_I18N.setText("Restart");
				menuItemRestart_I18N.setIcon(null);
				menuItemRestart_I18N.setActionCommand("actionRestart");
				menuItemRestart_I18N.setName("menuItemRestart_I18N");
				menuFile_I18N.add(menuItemRestart_I18N);

				//---- menuItemExit_I18N ----
				menuItemExit_I18N.setText("Exit");
				menuItemExit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/exit_16.png")));
				menuItemExit_I18N.setActionCommand("actionExit");
				menuItemExit_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemExit_I18N.setName("menuItemExit_I18N");
				menuFile_I18N.add(menuItemExit_I18N);
			}
			menuBar.add(menuFile_I18N);

			//======== menuEdit_I18N ========
			{
				menuEdit_I18N.setText("Edit");
				menuEdit_I18N.setName("menuEdit_I18N");

				//---- menuItemCut_I18N ----
				menuItemCut_I18N.setText("Cut");
				menuItemCut_I18N.setActionCommand("actionCut");
				menuItemCut_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemCut_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/cut_16.png")));
				menuItemCut_I18N.setName("menuItemCut_I18N");
				menuEdit_I18N.add(menuItemCut_I18N);

				//---- menuItemCopy_I18N ----
				menuItemCopy_I18N.setText("Copy");
				menuItemCopy_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/copy_16.png")));
				menuItemCopy_I18N.setActionCommand("actionCopy");
				menuItemCopy_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemCopy_I18N.setName("menuItemCopy_I18N");
				menuEdit_I18N.add(menuItemCopy_I18N);

				//---- menuItemPaste_I18N ----
				menuItemPaste_I18N.setText("Paste");
				menuItemPaste_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/paste_16.png")));
				menuItemPaste_I18N.setActionCommand("actionPaste");
				menuItemPaste_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemPaste_I18N.setName("menuItemPaste_I18N");
				menuEdit_I18N.add(menuItemPaste_I18N);
				menuEdit_I18N.addSeparator();

				//---- menuItemDelete_I18N ----
				menuItemDelete_I18N.setText("Delete");
				menuItemDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/delete2_16.png")));
				menuItemDelete_I18N.setActionCommand("actionDelete");
				// Delete has no modifier, which is why it is bound through the shared action with
				// the docking manager.
				menuItemDelete_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
				menuItemDelete_I18N.setName("menuItemDelete_I18N");
				menuEdit_I18N.add(menuItemDelete_I18N);

				//---- menuItemRename_I18N ----
				menuItemRename_I18N.setText("Rename");
				menuItemRename_I18N.setIcon(null);
				menuItemRename_I18N.setActionCommand("actionRename");
				menuItemRename_I18N.setName("menuItemRename_I18N");
				menuEdit_I18N.add(menuItemRename_I18N);
				menuEdit_I18N.addSeparator();

				//---- menuItemFind_I18N ----
				menuItemFind_I18N.setText("Find...");
				menuItemFind_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/view_16.png")));
				menuItemFind_I18N.setActionCommand("actionFind");
				menuItemFind_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuItemFind_I18N.setName("menuItemFind_I18N");
				menuEdit_I18N.add(menuItemFind_I18N);
			}
			menuBar.add(menuEdit_I18N);

			//======== menuSetup_I18N ========
			{
				menuSetup_I18N.setText("Setup");
				menuSetup_I18N.setName("menuSetup_I18N");

				//======== menuLanguage_I18N ========
				{
					menuLanguage_I18N.setText("Language");
					menuLanguage_I18N.setName("menuLanguage_I18N");
				}
				menuSetup_I18N.add(menuLanguage_I18N);

				//======== menuLookAndFeel_I18N ========
				{
					menuLookAndFeel_I18N.setText("Look & Feel");
					menuLookAndFeel_I18N.setName("menuLookAndFeel_I18N");
					menuLookAndFeel_I18N.addSeparator();

					//---- menuItemLookAndFeel_I18N ----
					menuItemLookAndFeel_I18N.setText("Show Overview...");
					menuItemLookAndFeel_I18N.setName("menuItemLookAndFeel_I18N");
					menuLookAndFeel_I18N.add(menuItemLookAndFeel_I18N);
				}
				menuSetup_I18N.add(menuLookAndFeel_I18N);

				//======== menuFontSize_I18N ========
				{
					menuFontSize_I18N.setText("Fonts");
					menuFontSize_I18N.setName("menuFontSize_I18N");

					//---- menuItemLargerFonts_I18N ----
					menuItemLargerFonts_I18N.setText("Larger Fonts");
					menuItemLargerFonts_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
					menuItemLargerFonts_I18N.setName("menuItemLargerFonts_I18N");
					menuFontSize_I18N.add(menuItemLargerFonts_I18N);

					//---- menuItemSmallerFonts_I18N ----
					menuItemSmallerFonts_I18N.setText("Smaller Fonts");
					menuItemSmallerFonts_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
					menuItemSmallerFonts_I18N.setName("menuItemSmallerFonts_I18N");
					menuFontSize_I18N.add(menuItemSmallerFonts_I18N);

					//---- menuItemResetFonts_I18N ----
					menuItemResetFonts_I18N.setText("Reset Font Size");
					menuItemResetFonts_I18N.setName("menuItemResetFonts_I18N");
					menuFontSize_I18N.add(menuItemResetFonts_I18N);
				}
				menuSetup_I18N.add(menuFontSize_I18N);

				//======== menuMC_I18N ========
				{
					menuMC_I18N.setText("Memory       ");
					menuMC_I18N.setName("menuMC_I18N");

					//---- menuItemRelease_I18N ----
					menuItemRelease_I18N.setText("Release Caches");
					menuItemRelease_I18N.setName("menuItemRelease_I18N");
					menuMC_I18N.add(menuItemRelease_I18N);

					//---- menuItemMaxMem_I18N ----
					menuItemMaxMem_I18N.setText("Memory Size...");
					menuItemMaxMem_I18N.setName("menuItemMaxMem_I18N");
					menuMC_I18N.add(menuItemMaxMem_I18N);

					//---- menuItemGC_I18N ----
					menuItemGC_I18N.setText("Collect Garbage");
					menuItemGC_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
					menuItemGC_I18N.setName("menuItemGC_I18N");
					menuMC_I18N.add(menuItemGC_I18N);
				}
				menuSetup_I18N.add(menuMC_I18N);

				//======== menuView_I18N ========
				{
					menuView_I18N.setText("View");
					menuView_I18N.setName("menuView_I18N");

					//---- menuItemTooltips_I18N ----
					menuItemTooltips_I18N.setText("Tool Tips");
					menuItemTooltips_I18N.setActionCommand("tooltips");
					// Tooltips start enabled; configureUnit applies the stored choice.
					menuItemTooltips_I18N.setSelected(true);
					menuItemTooltips_I18N.setName("menuItemTooltips_I18N");
					menuView_I18N.add(menuItemTooltips_I18N);
				}
				menuSetup_I18N.add(menuView_I18N);

				//======== menuInstaller_I18N ========
				{
					menuInstaller_I18N.setText("Installer");
					menuInstaller_I18N.setName("menuInstaller_I18N");

					//---- menuItemUpdate_I18N ----
					menuItemUpdate_I18N.setText("Check for Updates...");
					menuItemUpdate_I18N.setIcon(null);
					menuItemUpdate_I18N.setActionCommand("actionUpdate");
					menuItemUpdate_I18N.setName("menuItemUpdate_I18N");
					menuInstaller_I18N.add(menuItemUpdate_I18N);

					//======== menuUpdateSchedule_I18N ========
					{
						menuUpdateSchedule_I18N.setText("Update Check Schedule");
						menuUpdateSchedule_I18N.setName("menuUpdateSchedule_I18N");

						//---- menuItemUpdateCheckOnStart_I18N ----
						menuItemUpdateCheckOnStart_I18N.setText("On Every Start");
						menuItemUpdateCheckOnStart_I18N.setIcon(null);
						menuItemUpdateCheckOnStart_I18N.setActionCommand("actionUpdateCheckOnStart");
						menuItemUpdateCheckOnStart_I18N.setName("menuItemUpdateCheckOnStart_I18N");
						menuUpdateSchedule_I18N.add(menuItemUpdateCheckOnStart_I18N);

						//---- menuItemUpdateCheckDaily_I18N ----
						menuItemUpdateCheckDaily_I18N.setText("Daily");
						menuItemUpdateCheckDaily_I18N.setIcon(null);
						menuItemUpdateCheckDaily_I18N.setActionCommand("actionUpdateCheckDaily");
						menuItemUpdateCheckDaily_I18N.setName("menuItemUpdateCheckDaily_I18N");
						menuUpdateSchedule_I18N.add(menuItemUpdateCheckDaily_I18N);

						//---- menuItemUpdateCheckWeekly_I18N ----
						menuItemUpdateCheckWeekly_I18N.setText("Weekly");
						menuItemUpdateCheckWeekly_I18N.setIcon(null);
						menuItemUpdateCheckWeekly_I18N.setActionCommand("actionUpdateCheckWeekly");
						menuItemUpdateCheckWeekly_I18N.setName("menuItemUpdateCheckWeekly_I18N");
						menuUpdateSchedule_I18N.add(menuItemUpdateCheckWeekly_I18N);

						//---- menuItemUpdateCheckMonthly_I18N ----
						menuItemUpdateCheckMonthly_I18N.setText("Monthly");
						menuItemUpdateCheckMonthly_I18N.setIcon(null);
						menuItemUpdateCheckMonthly_I18N.setActionCommand("actionUpdateCheckMonthly");
						menuItemUpdateCheckMonthly_I18N.setName("menuItemUpdateCheckMonthly_I18N");
						menuUpdateSchedule_I18N.add(menuItemUpdateCheckMonthly_I18N);

						//---- menuItemUpdateCheckNever_I18N ----
						menuItemUpdateCheckNever_I18N.setText("Never");
						menuItemUpdateCheckNever_I18N.setIcon(null);
						menuItemUpdateCheckNever_I18N.setActionCommand("actionUpdateCheckNever");
						menuItemUpdateCheckNever_I18N.setName("menuItemUpdateCheckNever_I18N");
						menuUpdateSchedule_I18N.add(menuItemUpdateCheckNever_I18N);
					}
					menuInstaller_I18N.add(menuUpdateSchedule_I18N);

					//---- installerSeparator ----
					installerSeparator.setName("separator19");
					menuInstaller_I18N.add(installerSeparator);

					//---- menuItemUninstall_I18N ----
					menuItemUninstall_I18N.setText("Uninstall...");
					menuItemUninstall_I18N.setName("menuItemUninstall_I18N");
					menuInstaller_I18N.add(menuItemUninstall_I18N);
				}
				menuSetup_I18N.add(menuInstaller_I18N);
				menuSetup_I18N.addSeparator();

				//---- menuItemPreferences_I18N ----
				menuItemPreferences_I18N.setText("Preferences...");
				menuItemPreferences_I18N.setActionCommand("actionPreferences");
				menuItemPreferences_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/gearwheel_16.png")));
				// Alt+S opens the preferences.
				menuItemPreferences_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK));
				menuItemPreferences_I18N.setName("menuItemPreferences_I18N");
				menuSetup_I18N.add(menuItemPreferences_I18N);
			}
			menuBar.add(menuSetup_I18N);

			//======== menuDevices_I18N ========
			{
				menuDevices_I18N.setText("Devices");
				menuDevices_I18N.setName("menuDevices_I18N");

				//---- menuItemDeviceWizard_I18N ----
				menuItemDeviceWizard_I18N.setText("Device Wizard...");
				menuItemDeviceWizard_I18N.setActionCommand("actionDeviceWizard");
				menuItemDeviceWizard_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/magic-wand_16.png")));
				menuItemDeviceWizard_I18N.setName("menuItemDeviceWizard_I18N");
				menuDevices_I18N.add(menuItemDeviceWizard_I18N);

				//---- menuItemEditDevices_I18N ----
				menuItemEditDevices_I18N.setText("Edit Devices...");
				menuItemEditDevices_I18N.setActionCommand("actionEditDevices");
				menuItemEditDevices_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/mda_16.png")));
				menuItemEditDevices_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
				menuItemEditDevices_I18N.setName("menuItemEditDevices_I18N");
				menuDevices_I18N.add(menuItemEditDevices_I18N);
				// The separator closes the fixed items; the device entries added at runtime are
				// appended after it.
				menuDevices_I18N.addSeparator();
			}
			menuBar.add(menuDevices_I18N);

			//======== menuDatabase_I18N ========
			{
				menuDatabase_I18N.setText("Database");
				menuDatabase_I18N.setName("menuDatabase_I18N");

				//---- menuItemPassword_I18N ----
				menuItemPassword_I18N.setText("Change My Password...");
				menuItemPassword_I18N.setActionCommand("actionPassword");
				menuItemPassword_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/window_key_16.png")));
				menuItemPassword_I18N.setName("menuItemPassword_I18N");
				menuDatabase_I18N.add(menuItemPassword_I18N);

				//======== menuStatistics_I18N ========
				{
					menuStatistics_I18N.setText("Reports & Statistics");
					menuStatistics_I18N.setName("menuStatistics_I18N");

					//---- menuItemPrognosis_I18N ----
					menuItemPrognosis_I18N.setText("Analyze States of Charge...");
					menuItemPrognosis_I18N.setActionCommand("actionPrognosis");
					menuItemPrognosis_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/percent_16.png")));
					menuItemPrognosis_I18N.setSelectedIcon(null);
					menuItemPrognosis_I18N.setName("menuItemPrognosis_I18N");
					menuStatistics_I18N.add(menuItemPrognosis_I18N);

					//---- menuItemWaste_I18N ----
					menuItemWaste_I18N.setText("Calculate Waste Prevention...");
					menuItemWaste_I18N.setActionCommand("actionWaste");
					menuItemWaste_I18N.setSelectedIcon(null);
					menuItemWaste_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/recycle_16.png")));
					menuItemWaste_I18N.setName("menuItemWaste_I18N");
					menuStatistics_I18N.add(menuItemWaste_I18N);
				}
				menuDatabase_I18N.add(menuStatistics_I18N);
				menuDatabase_I18N.addSeparator();

				//---- menuItemDatabaseWizard_I18N ----
				menuItemDatabaseWizard_I18N.setText("Database Wizard...");
				menuItemDatabaseWizard_I18N.setActionCommand("actionDatabaseWizard");
				menuItemDatabaseWizard_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/magic-wand_16.png")));
				menuItemDatabaseWizard_I18N.setName("menuItemDatabaseWizard_I18N");
				menuDatabase_I18N.add(menuItemDatabaseWizard_I18N);

				//---- menuItemEditConnections_I18N ----
				menuItemEditConnections_I18N.setText("Edit Connections...");
				menuItemEditConnections_I18N.setActionCommand("actionEditDBConnections");
				menuItemEditConnections_I18N.setSelectedIcon(null);
				menuItemEditConnections_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/data_16.png")));
				menuItemEditConnections_I18N.setName("menuItemEditConnections_I18N");
				menuDatabase_I18N.add(menuItemEditConnections_I18N);

				//---- menuItemNewSession_I18N ----
				menuItemNewSession_I18N.setText("New Session");
				menuItemNewSession_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/data_add_16.png")));
				menuItemNewSession_I18N.setActionCommand("actionNewDBSession");
				menuItemNewSession_I18N.setName("menuItemNewSession_I18N");
				menuDatabase_I18N.add(menuItemNewSession_I18N);
				menuDatabase_I18N.addSeparator();

				//---- menuItemConnect_I18N ----
				menuItemConnect_I18N.setText("Connect...");
				menuItemConnect_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/data_connection_16.png")));
				menuItemConnect_I18N.setActionCommand("actionDBConnect");
				menuItemConnect_I18N.setName("menuItemConnect_I18N");
				menuDatabase_I18N.add(menuItemConnect_I18N);

				//---- menuItemDisconnect_I18N ----
				menuItemDisconnect_I18N.setText("Disconnect");
				menuItemDisconnect_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/link_broken_16.png")));
				menuItemDisconnect_I18N.setActionCommand("actionDBDisconnect");
				menuItemDisconnect_I18N.setName("menuItemDisconnect_I18N");
				menuDatabase_I18N.add(menuItemDisconnect_I18N);
				menuDatabase_I18N.addSeparator();

				//======== menuManageDB_I18N ========
				{
					menuManageDB_I18N.setText("Manage Database");
					menuManageDB_I18N.setName("menuManageDB_I18N");

					//---- menuItemManageUsers_I18N ----
					menuItemManageUsers_I18N.setText("Manage Users...");
					menuItemManageUsers_I18N.setActionCommand("actionManageUsers");
					menuItemManageUsers_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/users_16.png")));
					menuItemManageUsers_I18N.setName("menuItemManageUsers_I18N");
					menuManageDB_I18N.add(menuItemManageUsers_I18N);

					//---- menuItemManageTables_I18N ----
					menuItemManageTables_I18N.setText("Manage Tables...");
					menuItemManageTables_I18N.setActionCommand("actionManageTables");
					menuItemManageTables_I18N.setName("menuItemManageTables_I18N");
					menuManageDB_I18N.add(menuItemManageTables_I18N);

					//---- menuItemManageSequences_I18N ----
					menuItemManageSequences_I18N.setText("Manage Sequences...");
					menuItemManageSequences_I18N.setActionCommand("actionManageSequences");
					menuItemManageSequences_I18N.setName("menuItemManageSequences_I18N");
					menuManageDB_I18N.add(menuItemManageSequences_I18N);
					menuManageDB_I18N.addSeparator();

					//---- menuItemServiceConfig_I18N ----
					menuItemServiceConfig_I18N.setText("Service Configuration...");
					menuItemServiceConfig_I18N.setActionCommand("actionServiceConfig");
					menuItemServiceConfig_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/window_gear_16.png")));
					menuItemServiceConfig_I18N.setName("menuItemServiceConfig_I18N");
					menuManageDB_I18N.add(menuItemServiceConfig_I18N);
				}
				menuDatabase_I18N.add(menuManageDB_I18N);

				//======== menuEmbedded_I18N ========
				{
					menuEmbedded_I18N.setText("Embedded Database");
					menuEmbedded_I18N.setName("menuEmbedded_I18N");

					//---- menuItemStartEmbedded_I18N ----
					menuItemStartEmbedded_I18N.setText("Start Embedded Database");
					menuItemStartEmbedded_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/data_down_16.png")));
					menuItemStartEmbedded_I18N.setActionCommand("actionStartEmbedded");
					menuItemStartEmbedded_I18N.setName("menuItemStartEmbedded_I18N");
					menuEmbedded_I18N.add(menuItemStartEmbedded_I18N);

					//---- menuItemStopEmbedded_I18N ----
					menuItemStopEmbedded_I18N.setText("Stop Embedded Database");
					menuItemStopEmbedded_I18N.setActionCommand("actionStopEmbedded");
					menuItemStopEmbedded_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/data_up_16.png")));
					menuItemStopEmbedded_I18N.setName("menuItemStopEmbedded_I18N");
					menuEmbedded_I18N.add(menuItemStopEmbedded_I18N);

					//---- embeddedSeparator ----
					embeddedSeparator.setName("separator13");
					menuEmbedded_I18N.add(embeddedSeparator);

					//---- menuItemAccessEmbedded_I18N ----
					menuItemAccessEmbedded_I18N.setText("Allow Access On Port 1527");
					menuItemAccessEmbedded_I18N.setIcon(null);
					menuItemAccessEmbedded_I18N.setActionCommand("actionAccessEmbedded");
					menuItemAccessEmbedded_I18N.setName("menuItemAccessEmbedded_I18N");
					menuEmbedded_I18N.add(menuItemAccessEmbedded_I18N);
				}
				menuDatabase_I18N.add(menuEmbedded_I18N);
			}
			menuBar.add(menuDatabase_I18N);

			//======== menuTable_I18N ========
			{
				menuTable_I18N.setText("Table");
				menuTable_I18N.setName("menuTable_I18N");

				//---- menuItemNotAvailable_I18N ----
				menuItemNotAvailable_I18N.setText("<Not available>");
				// Disabled placeholder shown in the Table menu.
				menuItemNotAvailable_I18N.setActionCommand("actionClearTables");
				menuItemNotAvailable_I18N.setEnabled(false);
				menuItemNotAvailable_I18N.setName("menuItemNotAvailable_I18N");
				menuTable_I18N.add(menuItemNotAvailable_I18N);
			}
			menuBar.add(menuTable_I18N);

			//======== menuNetwork_I18N ========
			{
				// Filled by the VFS window in createDockingWindows and emptied on each rebuild.
				menuNetwork_I18N.setText("Network");
				menuNetwork_I18N.setName("menuNetwork_I18N");
			}
			menuBar.add(menuNetwork_I18N);

			//======== menuSupport_I18N ========
			{
				// Hidden by the constructor and shown by refreshState for a development edition.
				menuSupport_I18N.setText("[Support]");
				menuSupport_I18N.setName("menuSupport_I18N");

				//---- menuItemStatusReport_I18N ----
				menuItemStatusReport_I18N.setText("Open Status Report...");
				menuItemStatusReport_I18N.setActionCommand("actionStatusReport");
				menuItemStatusReport_I18N.setName("menuItemStatusReport_I18N");
				menuSupport_I18N.add(menuItemStatusReport_I18N);

				//---- menuItemDeobfuscate_I18N ----
				menuItemDeobfuscate_I18N.setText("De-obfuscate Log File...");
				menuItemDeobfuscate_I18N.setActionCommand("actionDeobfuscate");
				menuItemDeobfuscate_I18N.setName("menuItemDeobfuscate_I18N");
				menuSupport_I18N.add(menuItemDeobfuscate_I18N);
				menuSupport_I18N.addSeparator();

				//======== menuEditors_I18N ========
				{
					menuEditors_I18N.setText("Editors");
					menuEditors_I18N.setName("menuEditors_I18N");
				}
				menuSupport_I18N.add(menuEditors_I18N);

				//======== menuEditorsReadOnly_I18N ========
				{
					menuEditorsReadOnly_I18N.setText("Editors (Read-only)");
					menuEditorsReadOnly_I18N.setSelectedIcon(null);
					menuEditorsReadOnly_I18N.setName("menuEditorsReadOnly_I18N");
				}
				menuSupport_I18N.add(menuEditorsReadOnly_I18N);

				//======== menuJavaHelp_I18N ========
				{
					menuJavaHelp_I18N.setText("JavaHelp Links");
					menuJavaHelp_I18N.setName("menuJavaHelp_I18N");
				}
				menuSupport_I18N.add(menuJavaHelp_I18N);
				menuSupport_I18N.addSeparator();

				//---- menuItemGenerateData_I18N ----
				menuItemGenerateData_I18N.setText("Generate Data");
				menuItemGenerateData_I18N.setActionCommand("actionGenerateData");
				menuItemGenerateData_I18N.setName("menuItemGenerateData_I18N");
				menuSupport_I18N.add(menuItemGenerateData_I18N);

				//---- menuItemDefaultConnections_I18N ----
				menuItemDefaultConnections_I18N.setText("Default DB Connections");
				menuItemDefaultConnections_I18N.setActionCommand("actionDefaultConnections");
				menuItemDefaultConnections_I18N.setName("menuItemDefaultConnections_I18N");
				menuSupport_I18N.add(menuItemDefaultConnections_I18N);

				//---- menuItemInitialDatasets_I18N ----
				menuItemInitialDatasets_I18N.setText("Save Initial Datasets...");
				menuItemInitialDatasets_I18N.setActionCommand("actionInitialDatasets");
				menuItemInitialDatasets_I18N.setName("menuItemInitialDatasets_I18N");
				menuSupport_I18N.add(menuItemInitialDatasets_I18N);
				menuSupport_I18N.addSeparator();

				//---- menuItemCalcDiscount_I18N ----
				menuItemCalcDiscount_I18N.setText("Calculate Volume Discount...");
				menuItemCalcDiscount_I18N.setActionCommand("actionCalcDiscount");
				menuItemCalcDiscount_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/currency_euro_16.png")));
				menuItemCalcDiscount_I18N.setName("menuItemCalcDiscount_I18N");
				menuSupport_I18N.add(menuItemCalcDiscount_I18N);

				//======== menuPurchase_I18N ========
				{
					menuPurchase_I18N.setText("Simulate Purchase");
					menuPurchase_I18N.setName("menuPurchase_I18N");

					//---- menuItemTrialLicense_I18N ----
					menuItemTrialLicense_I18N.setText("Trial License...");
					menuItemTrialLicense_I18N.setActionCommand("actionTrialLicense");
					menuItemTrialLicense_I18N.setName("menuItemTrialLicense_I18N");
					menuPurchase_I18N.add(menuItemTrialLicense_I18N);

					//---- menuItemPurchaseFS_I18N ----
					menuItemPurchaseFS_I18N.setText("FastSpring...");
					menuItemPurchaseFS_I18N.setActionCommand("actionPurchaseFS");
					menuItemPurchaseFS_I18N.setName("menuItemPurchaseFS_I18N");
					menuPurchase_I18N.add(menuItemPurchaseFS_I18N);
				}
				menuSupport_I18N.add(menuPurchase_I18N);

				//---- menuItemEDTHang_I18N ----
				menuItemEDTHang_I18N.setText("Freeze GUI");
				menuItemEDTHang_I18N.setActionCommand("actionEDTHang");
				menuItemEDTHang_I18N.setName("menuItemEDTHang_I18N");
				menuSupport_I18N.add(menuItemEDTHang_I18N);

				//---- menuItemVFSDefaults_I18N ----
				menuItemVFSDefaults_I18N.setText("Default VFS Connections");
				menuItemVFSDefaults_I18N.setActionCommand("actionVFSDefaults");
				menuItemVFSDefaults_I18N.setName("menuItemVFSDefaults_I18N");
				menuSupport_I18N.add(menuItemVFSDefaults_I18N);

				//---- menuItemBalloon_I18N ----
				menuItemBalloon_I18N.setText("Show BalloonTip...");
				menuItemBalloon_I18N.setActionCommand("actionBalloon");
				menuItemBalloon_I18N.setName("menuItemBalloon_I18N");
				menuSupport_I18N.add(menuItemBalloon_I18N);

				//---- menuItemEvaluationExceeded_I18N ----
				menuItemEvaluationExceeded_I18N.setText("Show Evaluation Exceeded Dialog...");
				menuItemEvaluationExceeded_I18N.setActionCommand("actionEvaluationExceeded");
				menuItemEvaluationExceeded_I18N.setName("menuItemEvaluationExceeded_I18N");
				menuSupport_I18N.add(menuItemEvaluationExceeded_I18N);
			}
			menuBar.add(menuSupport_I18N);

			//======== menuWindow_I18N ========
			{
				menuWindow_I18N.setText("Window");
				menuWindow_I18N.setName("menuWindow_I18N");

				//======== menuDocking_I18N ========
				{
					// Listed entries come from the docking manager, which was given this menu in
					// the constructor.
					menuDocking_I18N.setText("Docking Windows");
					menuDocking_I18N.setIcon(null);
					menuDocking_I18N.setName("menuDocking_I18N");
				}
				menuWindow_I18N.add(menuDocking_I18N);
				menuWindow_I18N.addSeparator();

				//======== menuScreenShot_I18N ========
				{
					menuScreenShot_I18N.setText("Screen Shot");
					menuScreenShot_I18N.setIcon(null);
					menuScreenShot_I18N.setName("menuScreenShot_I18N");

					//======== menu1_I18N ========
					{
						menu1_I18N.setText("This Window");
						menu1_I18N.setIcon(null);
						menu1_I18N.setName("menu1_I18N");

						//---- menuItemWindowPrint_I18N ----
						menuItemWindowPrint_I18N.setText("Print...");
						menuItemWindowPrint_I18N.setActionCommand("actionWindowPrint");
						menuItemWindowPrint_I18N.setName("menuItemWindowPrint_I18N");
						menu1_I18N.add(menuItemWindowPrint_I18N);

						//---- menuItemWindowSave_I18N ----
						menuItemWindowSave_I18N.setText("Save As...");
						menuItemWindowSave_I18N.setActionCommand("actionWindowSave");
						menuItemWindowSave_I18N.setName("menuItemWindowSave_I18N");
						menu1_I18N.add(menuItemWindowSave_I18N);

						//---- menuItemWindowClipboard_I18N ----
						menuItemWindowClipboard_I18N.setText("Copy To Clipboard");
						menuItemWindowClipboard_I18N.setActionCommand("actionWindowClipboard");
						menuItemWindowClipboard_I18N.setName("menuItemWindowClipboard_I18N");
						menu1_I18N.add(menuItemWindowClipboard_I18N);
					}
					menuScreenShot_I18N.add(menu1_I18N);

					//======== menu2_I18N ========
					{
						menu2_I18N.setText("Full Screen");
						menu2_I18N.setIcon(null);
						menu2_I18N.setName("menu2_I18N");

						//---- menuItemScreenPrint_I18N ----
						menuItemScreenPrint_I18N.setText("Print...");
						menuItemScreenPrint_I18N.setActionCommand("actionScreenPrint");
						menuItemScreenPrint_I18N.setName("menuItemScreenPrint_I18N");
						menu2_I18N.add(menuItemScreenPrint_I18N);

						//---- menuItemScreenSave_I18N ----
						menuItemScreenSave_I18N.setText("Save As...");
						menuItemScreenSave_I18N.setActionCommand("actionScreenSave");
						menuItemScreenSave_I18N.setName("menuItemScreenSave_I18N");
						menu2_I18N.add(menuItemScreenSave_I18N);

						//---- menuItemScreenClipboard_I18N ----
						menuItemScreenClipboard_I18N.setText("Copy To Clipboard");
						menuItemScreenClipboard_I18N.setActionCommand("actionScreenClipboard");
						menuItemScreenClipboard_I18N.setName("menuItemScreenClipboard_I18N");
						menu2_I18N.add(menuItemScreenClipboard_I18N);
					}
					menuScreenShot_I18N.add(menu2_I18N);
					menuScreenShot_I18N.addSeparator();

					//---- menuItemCapture_I18N ----
					menuItemCapture_I18N.setText("Capture Tool...");
					menuItemCapture_I18N.setIcon(null);
					menuItemCapture_I18N.setActionCommand("actionCapture");
					// Ctrl+Alt+C starts the capture tool, while Copy uses the menu shortcut key
					// plus C.
					menuItemCapture_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
					menuItemCapture_I18N.setName("menuItemCapture_I18N");
					menuScreenShot_I18N.add(menuItemCapture_I18N);
				}
				menuWindow_I18N.add(menuScreenShot_I18N);
				menuWindow_I18N.addSeparator();

				//======== menuResolutions_I18N ========
				{
					menuResolutions_I18N.setText("Resolutions");
					menuResolutions_I18N.setName("menuResolutions_I18N");
				}
				menuWindow_I18N.add(menuResolutions_I18N);

				//---- menuResetWindows_I18N ----
				menuResetWindows_I18N.setText("Reset Windows");
				menuResetWindows_I18N.setName("menuResetWindows_I18N");
				menuWindow_I18N.add(menuResetWindows_I18N);
				menuWindow_I18N.addSeparator();

				//---- menuCloseTab_I18N ----
				menuCloseTab_I18N.setText("Close Tab");
				menuCloseTab_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
				menuCloseTab_I18N.setName("menuCloseTab_I18N");
				menuWindow_I18N.add(menuCloseTab_I18N);

				//---- menuHideWindow_I18N ----
				menuHideWindow_I18N.setText("Hide");
				// Escape is the initial accelerator; createDockingWindows keeps or clears it
				// according to the close-on-escape option.
				menuHideWindow_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
				menuHideWindow_I18N.setName("menuHideWindow_I18N");
				menuWindow_I18N.add(menuHideWindow_I18N);

				//---- menuRefresh_I18N ----
				menuRefresh_I18N.setText("Refresh");
				menuRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/refresh_16.png")));
				// F5 is bound through the Refresh shared action and the docking accelerators.
				menuRefresh_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
				menuRefresh_I18N.setName("menuRefresh_I18N");
				menuWindow_I18N.add(menuRefresh_I18N);
			}
			menuBar.add(menuWindow_I18N);

			//======== menuHelp_I18N ========
			{
				menuHelp_I18N.setText("Help");
				menuHelp_I18N.setName("menuHelp_I18N");

				//---- menuItemCSHelp_I18N ----
				menuItemCSHelp_I18N.setText("Help...");
				menuItemCSHelp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/help2_16.png")));
				menuItemCSHelp_I18N.setActionCommand("actionHelp");
				// F1 is bound through the help shared action, together with its tool bar button.
				menuItemCSHelp_I18N.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
				menuItemCSHelp_I18N.setName("menuItemCSHelp_I18N");
				menuHelp_I18N.add(menuItemCSHelp_I18N);

				//---- menuItemHelp_I18N ----
				menuItemHelp_I18N.setText("Help Topics...");
				menuItemHelp_I18N.setActionCommand("actionTopics");
				menuItemHelp_I18N.setName("menuItemHelp_I18N");
				menuHelp_I18N.add(menuItemHelp_I18N);

				//---- menuItemNotes_I18N ----
				menuItemNotes_I18N.setText("Release Notes...");
				menuItemNotes_I18N.setIcon(null);
				menuItemNotes_I18N.setActionCommand("actionWhat");
				menuItemNotes_I18N.setName("menuItemNotes_I18N");
				menuHelp_I18N.add(menuItemNotes_I18N);
				menuHelp_I18N.addSeparator();

				//---- menuItemSupport_I18N ----
				menuItemSupport_I18N.setText("Send Status Report...");
				menuItemSupport_I18N.setActionCommand("actionSupport");
				menuItemSupport_I18N.setName("menuItemSupport_I18N");
				menuHelp_I18N.add(menuItemSupport_I18N);
				menuHelp_I18N.addSeparator();

				//---- menuItemHomepage_I18N ----
				menuItemHomepage_I18N.setText("Product Homepage...");
				menuItemHomepage_I18N.setIcon(null);
				menuItemHomepage_I18N.setActionCommand("actionHomepage");
				menuItemHomepage_I18N.setName("menuItemHomepage_I18N");
				menuHelp_I18N.add(menuItemHomepage_I18N);

				//---- menuItemBuy_I18N ----
				menuItemBuy_I18N.setText("Buy License...");
				menuItemBuy_I18N.setIcon(null);
				menuItemBuy_I18N.setActionCommand("actionBuy");
				menuItemBuy_I18N.setName("menuItemBuy_I18N");
				menuHelp_I18N.add(menuItemBuy_I18N);

				//---- menuItemRegister_I18N ----
				menuItemRegister_I18N.setText("Register...");
				menuItemRegister_I18N.setIcon(null);
				menuItemRegister_I18N.setActionCommand("actionRegister");
				menuItemRegister_I18N.setName("menuItemRegister_I18N");
				menuHelp_I18N.add(menuItemRegister_I18N);
				menuHelp_I18N.addSeparator();

				//---- menuItemAbout_I18N ----
				menuItemAbout_I18N.setText("About Battery Manager...");
				menuItemAbout_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/about_16.png")));
				menuItemAbout_I18N.setActionCommand("actionAbout");
				menuItemAbout_I18N.setName("menuItemAbout_I18N");
				menuHelp_I18N.add(menuItemAbout_I18N);
			}
			menuBar.add(menuHelp_I18N);

			//---- labelUserData_I18N ----
			labelUserData_I18N.setText("<NONE>");
			// Placeholder text until updateUserLabel runs in the constructor; the label is then
			// added to the status bar.
			labelUserData_I18N.setName("labelUserData_I18N");
		}
	}

	protected JPanel contentPanel;
	/**
	 * Filled in the constructor from menu items with icons, extended by createDockingWindows with
	 * VFS and editor components, and hidden until the end of the first rebuild.
	 */
	protected JToolBar toolBar;
	protected JPanel wastePanel;
	/**
	 * Shows the battery count of the selected session; enabled only while a session is connected.
	 */
	protected ColorToggleButton wasteButton;
	/**
	 * Centre of the content panel; all docking windows are added to it by createDockingWindows.
	 */
	protected DockingManager dockingManager;
	/**
	 * Hosts the log progress bar, the embedded database button and the user label, and runs
	 * updateLogProgress periodically.
	 */
	protected StatusBar statusBar;
	protected JMenuBar menuBar;
	protected JMenu menuFile_I18N;
	protected JMenuItem menuItemFileLogs_I18N;
	protected JMenu menuBackup_I18N;
	protected JMenuItem menuItemCreateBackup_I18N;
	protected JMenuItem menuItemRestoreBackup_I18N;
	protected JMenu menuFilePreferences_I18N;
	protected JMenuItem menuItemSavePreferences_I18N;
	protected JMenuItem menuItemImportPreferences_I18N;
	protected JMenuItem menuItemExportPreferences_I18N;
	protected JMenuItem menuItemPrint_I18N;
	protected JMenuItem menuItemRestart_I18N;
	protected JMenuItem menuItemExit_I18N;
	protected JMenu menuEdit_I18N;
	protected JMenuItem menuItemCut_I18N;
	protected JMenuItem menuItemCopy_I18N;
	protected JMenuItem menuItemPaste_I18N;
	protected JMenuItem menuItemDelete_I18N;
	protected JMenuItem menuItemRename_I18N;
	protected JMenuItem menuItemFind_I18N;
	protected JMenu menuSetup_I18N;
	protected JMenu menuLanguage_I18N;
	protected JMenu menuLookAndFeel_I18N;
	protected JMenuItem menuItemLookAndFeel_I18N;
	protected JMenu menuFontSize_I18N;
	protected JMenuItem menuItemLargerFonts_I18N;
	protected JMenuItem menuItemSmallerFonts_I18N;
	protected JMenuItem menuItemResetFonts_I18N;
	protected JMenu menuMC_I18N;
	protected JMenuItem menuItemRelease_I18N;
	protected JMenuItem menuItemMaxMem_I18N;
	protected JMenuItem menuItemGC_I18N;
	protected JMenu menuView_I18N;
	protected JCheckBoxMenuItem menuItemTooltips_I18N;
	protected JMenu menuInstaller_I18N;
	protected JMenuItem menuItemUpdate_I18N;
	protected JMenu menuUpdateSchedule_I18N;
	protected JCheckBoxMenuItem menuItemUpdateCheckOnStart_I18N;
	protected JCheckBoxMenuItem menuItemUpdateCheckDaily_I18N;
	protected JCheckBoxMenuItem menuItemUpdateCheckWeekly_I18N;
	protected JCheckBoxMenuItem menuItemUpdateCheckMonthly_I18N;
	protected JCheckBoxMenuItem menuItemUpdateCheckNever_I18N;
	protected JSeparator installerSeparator;
	protected JMenuItem menuItemUninstall_I18N;
	protected JMenuItem menuItemPreferences_I18N;
	/**
	 * Fixed wizard and edit items followed by one checkbox item per device window; storeUnit saves
	 * that list and removeDeviceWindows clears it.
	 */
	protected JMenu menuDevices_I18N;
	protected JMenuItem menuItemDeviceWizard_I18N;
	protected JMenuItem menuItemEditDevices_I18N;
	protected JMenu menuDatabase_I18N;
	protected JMenuItem menuItemPassword_I18N;
	protected JMenu menuStatistics_I18N;
	protected JMenuItem menuItemPrognosis_I18N;
	protected JMenuItem menuItemWaste_I18N;
	protected JMenuItem menuItemDatabaseWizard_I18N;
	protected JMenuItem menuItemEditConnections_I18N;
	protected JMenuItem menuItemNewSession_I18N;
	protected JMenuItem menuItemConnect_I18N;
	protected JMenuItem menuItemDisconnect_I18N;
	protected JMenu menuManageDB_I18N;
	protected JMenuItem menuItemManageUsers_I18N;
	protected JMenuItem menuItemManageTables_I18N;
	protected JMenuItem menuItemManageSequences_I18N;
	protected JMenuItem menuItemServiceConfig_I18N;
	protected JMenu menuEmbedded_I18N;
	protected JMenuItem menuItemStartEmbedded_I18N;
	protected JMenuItem menuItemStopEmbedded_I18N;
	protected JSeparator embeddedSeparator;
	protected JMenuItem menuItemAccessEmbedded_I18N;
	/**
	 * Filled on demand by a menu listener added in the constructor.
	 */
	protected JMenu menuTable_I18N;
	protected JMenuItem menuItemNotAvailable_I18N;
	protected JMenu menuNetwork_I18N;
	protected JMenu menuSupport_I18N;
	protected JMenuItem menuItemStatusReport_I18N;
	protected JMenuItem menuItemDeobfuscate_I18N;
	protected JMenu menuEditors_I18N;
	protected JMenu menuEditorsReadOnly_I18N;
	protected JMenu menuJavaHelp_I18N;
	protected JMenuItem menuItemGenerateData_I18N;
	protected JMenuItem menuItemDefaultConnections_I18N;
	protected JMenuItem menuItemInitialDatasets_I18N;
	protected JMenuItem menuItemCalcDiscount_I18N;
	protected JMenu menuPurchase_I18N;
	protected JMenuItem menuItemTrialLicense_I18N;
	protected JMenuItem menuItemPurchaseFS_I18N;
	protected JMenuItem menuItemEDTHang_I18N;
	protected JMenuItem menuItemVFSDefaults_I18N;
	protected JMenuItem menuItemBalloon_I18N;
	protected JMenuItem menuItemEvaluationExceeded_I18N;
	protected JMenu menuWindow_I18N;
	protected JMenu menuDocking_I18N;
	protected JMenu menuScreenShot_I18N;
	protected JMenu menu1_I18N;
	protected JMenuItem menuItemWindowPrint_I18N;
	protected JMenuItem menuItemWindowSave_I18N;
	protected JMenuItem menuItemWindowClipboard_I18N;
	protected JMenu menu2_I18N;
	protected JMenuItem menuItemScreenPrint_I18N;
	protected JMenuItem menuItemScreenSave_I18N;
	protected JMenuItem menuItemScreenClipboard_I18N;
	protected JMenuItem menuItemCapture_I18N;
	protected JMenu menuResolutions_I18N;
	protected JMenuItem menuResetWindows_I18N;
	protected JMenuItem menuCloseTab_I18N;
	/**
	 * Its accelerator is controlled by the close-on-escape option in createDockingWindows.
	 */
	protected JMenuItem menuHideWindow_I18N;
	protected JMenuItem menuRefresh_I18N;
	protected JMenu menuHelp_I18N;
	protected JMenuItem menuItemCSHelp_I18N;
	protected JMenuItem menuItemHelp_I18N;
	protected JMenuItem menuItemNotes_I18N;
	protected JMenuItem menuItemSupport_I18N;
	protected JMenuItem menuItemHomepage_I18N;
	protected JMenuItem menuItemBuy_I18N;
	protected JMenuItem menuItemRegister_I18N;
	protected JMenuItem menuItemAbout_I18N;
	/**
	 * Summary of the current user for the selected connector, with details in its tooltip.
	 */
	protected JLabel labelUserData_I18N;
}
