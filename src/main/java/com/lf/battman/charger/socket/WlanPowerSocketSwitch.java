/*
 * Drives a networked power socket from the application's docking window: the first of four sockets
 * is switched and queried over HTTP, and an extra row turns it off as "all off". getSettingsPanel,
 * getStatusPanel and getControlPanel each build their Swing parts lazily and only once;
 * attachWindow builds the latter two, while configureUnit and storeUnit bind host, password,
 * refresh period, socket names and initial/exit choices to the configuration. Clicks arrive in
 * actionPerformed, which hands HTTP work to background workers that call switchSocket or
 * connect2/queryStates, and each switching or query path ends in refreshUi, which redraws from the
 * shared socketStates array. A request started while the busy flag is set returns at once with a
 * busy message.
 */
package com.lf.battman.charger.socket;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.battman.docking.io.power.PowerSwitchOptionsPanel;
import com.lf.battman.docking.io.power.PowerSwitchPanel;
import com.lf.battman.gui.MainWindowHandler;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.docking.ApplicationStateListener;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ProgressHandle;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.image.ImagePanel;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.net.HttpClient;
import com.lf.commons.plaf.ui.ToggleButtonUI;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.java.balloontip.BalloonTip;

public class WlanPowerSocketSwitch extends CustomDevice implements ApplicationStateListener, ActionListener, DocumentListener {
	public static final String TITLE = "Delock WLAN Power Socket Switch (11826)";
	public static final String ENCODING = "UTF-8";
	public static final String USER_NAME = "admin";
	/**
	 * Used only by the options panel's browse action; only the host placeholder is substituted.
	 */
	public static final String HOST_URL_TEMPLATE = "http://%host%/";
	/**
	 * Placeholders are filled by queryStates and switchSocket: host, the URL-encoded password, and
	 * a state suffix that is empty for a read and %20ON or %20OFF (an encoded space plus the word)
	 * for a switch; the user name is fixed.
	 */
	public static final String COMMAND_URL_TEMPLATE = "http://%host%/" + "cm?user="+USER_NAME+"&password=%password%&cmnd=Power%state%";
	
	/**
	 * Image-overlay buttons for sockets 1 to 4, created in getStatusPanel; refreshUi updates only
	 * index 0.
	 */
	protected ColorToggleButton[] socketButtons = null;
	protected Component imagePanel = null;
	protected Component optionsComponent = null;
	protected PowerSwitchOptionsPanel optionsPanel = null;
	protected Properties defaultProperties = null;
	/**
	 * Known socket state, one element for socket 1: TRUE on, FALSE off, null unknown or
	 * unreachable. It is replaced as a whole array by query results and failed switches;
	 * switchSocket is the only place that writes into an existing array.
	 */
	protected Boolean[] socketStates = new Boolean[]{null};
	/**
	 * Time of the last finished query, set by queryStates even when the request failed (but not on
	 * the busy early return); stop compares it with the refresh period.
	 */
	protected Date lastRefresh = null;
	/**
	 * Set while an HTTP request runs in queryStates or switchSocket; a request seen while it is
	 * true returns at once with a busy message.
	 */
	protected boolean busy = false;
	protected Component listComponent = null;
	/**
	 * Rows 0 to 3 hold sockets 1 to 4 with an editable name; row 4 is the all-off button.
	 */
	protected PowerSwitchPanel[] socketPanels = null;
	/**
	 * False until the first connect2 query finishes, so connect2 calls applyInitialStates only
	 * after that first query.
	 */
	protected boolean refreshed = false;
	
	/**
	 * Fallback palette read from the all-off button's UI in getControlPanel; used for any state
	 * that does not set its own colours.
	 */
	protected Color colorBackgroundOn = null;
	protected Color colorForegroundOn = null;
	protected Color colorBackgroundOff = null;
	protected Color colorForegroundOff = null;
	protected Color colorBorder = null;
	protected Color colorText = null;
	protected Color colorShadow = null;
	protected Color colorHighlight = null;

	/**
	 * Text keys looked up through BattmanApplication.getText for status messages, tooltips and
	 * button labels; the %name% placeholder is filled by updateButtonAppearance.
	 */
	@Translations(entries = {
			@I18nEntryAnnotation(key = "RECOGNIZED",
					text = "[%text%]"
					),
			@I18nEntryAnnotation(key = "TIP_IMAGE",
					text = "Click here to toggle the state of this socket"
					),
			@I18nEntryAnnotation(key = "TIP_IMAGE_OFF",
					text = "Click here to turn off device%name%"
					),
			@I18nEntryAnnotation(key = "TIP_IMAGE_ON",
					text = "Click here to turn on device%name%"
					),
			@I18nEntryAnnotation(key = "CONNECTING",
					text = "Connecting to device..."
					),
			@I18nEntryAnnotation(key = "SWITCHING",
					text = "Setting new socket state(s)..."
					),
			@I18nEntryAnnotation(key = "MSG_OK",
					text = "Please adjust the sockets"
					),
			@I18nEntryAnnotation(key = "MSG_SOCKETS_INVALID",
					text = "Device not found (wrong password?)"
					),
			@I18nEntryAnnotation(key = "MSG_BUSY",
					text = "Sorry, device is busy"
					),
			@I18nEntryAnnotation(key = "ON_STATE",
					text = "ON"
					),
			@I18nEntryAnnotation(key = "OFF_STATE",
					text = "OFF"
					),
			@I18nEntryAnnotation(key = "ALL_OFF_STATE",
					text = "ALL OFF"
					),
			@I18nEntryAnnotation(key = "MSG_ALL_OFF",
					text = "Successfully turned off all devices"
					),
			@I18nEntryAnnotation(key = "MSG_ALL_OFF_ERR",
					text = "Error while turning off all devices"
					),
			@I18nEntryAnnotation(key = "TIP_IMAGE_ALL_OFF",
					text = "Click here to turn all devices off"
					),
	})
	public WlanPowerSocketSwitch() {
		// The image resource becomes the inherited url that getStatusPanel loads through
		// ResourceCache.
		super(TITLE, WlanPowerSocketSwitch.class.getResource("/com/lf/battman/resource/PowerSwitch_SVG1600.png"));
	}
	
	/**
	 * Delegates to the parent finalizer and rethrows whatever it throws as unchecked through
	 * sneakyThrow, because this override declares no exceptions.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	
	/**
	 * Chains three balloon tips when the options enable them, balloon tips are allowed and a
	 * window is attached: each tip's callback shows the next, all anchored on the window's
	 * collapsible panel figure. The last tip carries a link button whose click reaches
	 * actionPerformed, which opens the settings tab.
	 */
	@Override
	public void start2() {
		final ApplicationSettings settings = BattmanApplication.getInstance().getSettings();
		if (GUIUnit.getShowBalloonTips("OptionsGUI", settings.getConfiguration(), true)
			&& settings.isBalloonTipsAllowed() && window != null) {
			// Show the balloon tips one after another
			BalloonTips.show("BALLOON_MOVE_WINDOW", window.getCollapsiblePanelFigure().getAnchorComponent(),
					BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MOVE_WINDOW"),
					180, true, null,
					new Consumer<BalloonTip>() {
				@Override
				public void accept(BalloonTip t) {
					BalloonTips.show("BALLOON_USE_COLLAPSIBLES", window.getCollapsiblePanelFigure().getAnchorComponent(),
							BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_COLLAPSIBLES"), 180, true, null,
							new Consumer<BalloonTip>() {
						public void accept(BalloonTip t) {
							// Show balloon tip for using power sockets
							final LinkButton linkButton = LinkButton.create(BattmanApplication.getText(MainWindowHandler.class, "LINK_SETTINGS"));
							linkButton.addActionListener(WlanPowerSocketSwitch.this);
							BalloonTips.show("BALLOON_USE_POWER", window.getCollapsiblePanelFigure().getAnchorComponent(),
									BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_POWER"),
									180, true, null, null, linkButton);
						}
					});					
				}
			});
		}
	}
	
	/**
	 * Returns a new empty Properties on each call; this device's settings travel through
	 * configureUnit and storeUnit instead.
	 */
	@Override
	public Properties getSettings() {
		// nothing to do
		Properties p = new Properties();
		return p;
	}
	
	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public String getKindKey() {
		return "POWER_SWITCH";
	}
	
	/**
	 * Built once; later calls return the same panel. configureUnit, storeUnit and isRunning all
	 * use optionsPanel, which only this method creates.
	 */
	@Override
	public Component getSettingsPanel() {
		if (optionsComponent == null) {
			this.optionsPanel = new PowerSwitchOptionsPanel();
			this.optionsPanel.setButtonEnabledMask(0x01);
			// Opens the device's root page: the host field text replaces the host placeholder in
			// HOST_URL_TEMPLATE and the result is passed to ArrayUtils.browse.
			this.optionsPanel.setDeviceURLProcessor((Consumer<ActionEvent>) t -> {
				final String host = optionsPanel.getTextFieldHost().getText();
				String urlCandidate = StringUtils.replace(HOST_URL_TEMPLATE, "(%host%)", host);
				ArrayUtils.browse(urlCandidate);
			});
						
			// Connect clicks reach actionPerformed, which queries the device through
			// connect2(true).
			this.optionsPanel.getButtonConnect().addActionListener(this);
			this.optionsComponent = this.optionsPanel;
		}
		return this.optionsComponent;
	}

	@Override
	public Component getStatusPanel() {
		// The component to be displayed in status bar
		if (this.imagePanel == null) {
			final ImagePanel p = new ImagePanel();
			p.setDoubleBuffered(true);
			p.setLayout(null);
			// The picture comes from ResourceCache keyed by the device image URL; the panel's
			// preferred size is the icon's natural size.
			ImageIcon image = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			p.setImage(image.getImage());
			p.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			// Ensures the list rows and fallback colours exist, since refreshUi reads socketPanels
			// together with socketButtons.
			getControlPanel();
			this.socketButtons = new ColorToggleButton[4];
			final Font font = new Font("Tahoma", Font.BOLD, 36);
			// Label and action command are the socket number; actionPerformed identifies sockets
			// by comparing the event source, not the command.
			this.socketButtons[0] = createSocketButton("1", "1", this, font);
			p.add(this.socketButtons[0]);
			this.socketButtons[1] = createSocketButton("2", "2", this, font);
			p.add(this.socketButtons[1]);
			this.socketButtons[2] = createSocketButton("3", "3", this, font);
			p.add(this.socketButtons[2]);
			this.socketButtons[3] = createSocketButton("4", "4", this, font);
			p.add(this.socketButtons[3]);
			this.imagePanel = p;
			p.addComponentListener(new SocketRefreshListener(this));
		}
		return (this.imagePanel);
	}
	
	/**
	 * All eight colours start as plain white and black; updateButtonAppearance repaints them once
	 * a state is known. The button starts hidden and disabled, so it appears only after refreshUi
	 * sees a known state for it.
	 */
	protected static ColorToggleButton createSocketButton(String plugNr, String command,
			ActionListener listener, Font font) {
		ColorToggleButton b = new ColorToggleButton(
			Color.WHITE,
			Color.WHITE,
			Color.WHITE,
			Color.WHITE,
			Color.BLACK,
			Color.BLACK,
			Color.BLACK,
			Color.BLACK);
		b.setFont(font);
		b.setText(plugNr);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setBorder(null);
		b.setToolTipText(BattmanApplication.getText(WlanPowerSocketSwitch.class, "TIP_IMAGE"));
		b.setActionCommand(command);
		b.addActionListener(listener);
		b.setVisible(false);
		b.setEnabled(false);
		return b;		
	}
	
	/**
	 * Scales fixed button rectangles, given in the coordinates of a 1600 x 380 picture, to the
	 * drawn image size and offsets them by the panel insets. For an image drawn at 800 x 190: w =
	 * 168*800/1600 = 84, h = 178*190/380 = 89, y = 114*190/380 = 57 and the first x = 140*800/1600
	 * = 70. Does nothing before getStatusPanel built the panel; any exception is swallowed.
	 */
	protected void layoutSocketButtons() {
		if (this.imagePanel != null) {
			try {
				// Get bounds of image panel
				final ImagePanel p = (ImagePanel) this.imagePanel;
				final Dimension d = p.getImageSize();
				final Insets b = p.getInsets();
				
				// First button
				{
					double width = 1600;
					double height = 380;
					double w = 168 * d.getWidth() / width;
					double h = 178 * d.getHeight() / height;
					double x = 140 * d.getWidth() / width;
					double y = 114 * d.getHeight() / height;
					this.socketButtons[0].setBounds((int)x + b.left, (int)y + b.top, (int)w, (int)h);
				}

				// Second button
				{
					double width = 1600;
					double height = 380;
					double w = 168 * d.getWidth() / width;
					double h = 178 * d.getHeight() / height;
					// Same size and y as the first button; only x moves, here to 535 of 1600, then
					// 925 and 1310 for the next two.
					double x = 535 * d.getWidth() / width;
					double y = 114 * d.getHeight() / height;
					this.socketButtons[1].setBounds((int)x + b.left, (int)y + b.top, (int)w, (int)h);
				}

				// Third button
				{
					double width = 1600;
					double height = 380;
					double w = 168 * d.getWidth() / width;
					double h = 178 * d.getHeight() / height;
					double x = 925 * d.getWidth() / width;
					double y = 114 * d.getHeight() / height;
					this.socketButtons[2].setBounds((int)x + b.left, (int)y + b.top, (int)w, (int)h);
				}

				// Fourth button
				{
					double width = 1600;
					double height = 380;
					double w = 168 * d.getWidth() / width;
					double h = 178 * d.getHeight() / height;
					double x = 1310 * d.getWidth() / width;
					double y = 114 * d.getHeight() / height;
					this.socketButtons[3].setBounds((int)x + b.left, (int)y + b.top, (int)w, (int)h);
				}
				
			} catch (Exception ign) {
			}
		}
		
	}
	
	@Override
	public Component getControlPanel() {
		// The component to be displayed as tab
		if (this.listComponent == null) {
			// Built once as a scrollable single-column table of five preferred-height rows with a
			// vertical gap of 2.
			final JPanel p = new JPanel();
			p.setLayout(new TableLayout(new double[][]{
					// Column
					new double[]{
							TableLayout.FILL
					},
					// Row
					new double[]{
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED,
							TableLayout.PREFERRED
					}
			}));
			((TableLayout)p.getLayout()).setHGap(0);
			((TableLayout)p.getLayout()).setVGap(2);
			// Rows 2 and 4 get a white background so the list alternates.
			this.socketPanels = new PowerSwitchPanel[5];
			this.socketPanels[0] = createSocketPanel("1", "1", this, false);
			this.socketPanels[1] = createSocketPanel("2", "2", this, true);
			this.socketPanels[2] = createSocketPanel("3", "3", this, false);
			this.socketPanels[3] = createSocketPanel("4", "4", this, true);
			// This one is for "all off"
			this.socketPanels[4] = createSocketPanel("-1", "-1", this, false);
			// The all-off row hides its number, plug label and name field, leaving only its
			// button.
			this.socketPanels[4].getLabelPlugNo().setVisible(false);
			this.socketPanels[4].getLabelPlug().setVisible(false);
			this.socketPanels[4].getFieldName().setVisible(false);
			
			// Retrieve colors from ColorToggleButton
			final ToggleButtonUI ui =
				(ToggleButtonUI)(Object)this.socketPanels[4].getButtonPlug().getUI();
			// Read before any setColors call on this button, so these are the UI's own defaults;
			// updateButtonAppearance and updateAllOffButton start from them.
			this.colorBackgroundOn  = ui.getBackgroundOn();
			this.colorForegroundOn  = ui.getForegroundOn();
			this.colorBackgroundOff = ui.getBackgroundOff();
			this.colorForegroundOff = ui.getForegroundOff();
			this.colorBorder 		= ui.getBorderColor();
			this.colorText 			= ui.getTextColor();
			this.colorShadow 		= ui.getShadowColor();
			this.colorHighlight 	= ui.getHighlightColor();
			
			p.add(this.socketPanels[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));
			p.add(this.socketPanels[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));
			p.add(this.socketPanels[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));
			p.add(this.socketPanels[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));
			p.add(this.socketPanels[4], new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));
			
			final JScrollPane pnl = new JScrollPane(p);
			// Vertical scrolling only; the single FILL column follows the viewport width.
			pnl.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			pnl.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.listComponent = pnl;
		}
		return this.listComponent;
	}
	
	/**
	 * Reports whether the options form holds valid input; getSettingsPanel must have run first,
	 * otherwise optionsPanel is null.
	 */
	@Override
	public boolean isRunning() {
		// Whether the configuration is OK
		return this.optionsPanel.isInputValid();
	}

	/**
	 * Serves as a periodic refresh hook: with a window attached and a refresh period of at least
	 * one second, it re-queries via connect2(false) once that period has passed since lastRefresh.
	 * Example: period 30 and lastRefresh at time t start a query on the first call after t + 30000
	 * ms. A non-numeric field leaves -1 and disables this, and nothing happens before the first
	 * query since lastRefresh is still null.
	 */
	@Override
	public void stop() {
		if (this.window != null) {
			int refreshPeriod = -1;
			try {
				refreshPeriod = Integer.parseInt(this.optionsPanel.getTextFieldRefresh().getText());
			} catch (Exception ign) {
			}
			if ((this.lastRefresh != null) && (refreshPeriod >= 1)) {
				// Multiplying by a long keeps the millisecond product from int overflow for large
				// periods.
				final Date a = new Date(this.lastRefresh.getTime() + (refreshPeriod * (long)1000));
				final Date b = new Date();
				if (b.after(a)) {
					connect2(false);
					
				}
			}
		}
	}
	
	/**
	 * Paints one socket's image button and its row button from state. null hides the image button,
	 * disables both, keeps the fallback palette and the generic tooltip, and clears the row text.
	 * TRUE uses an accent background with white text, a turn-off tooltip and label ON; FALSE uses
	 * a white background with accent text, a turn-on tooltip and label OFF. Foreground-off and
	 * highlight keep their fallback values in every case.
	 */
	protected void updateButtonAppearance(final ColorToggleButton button, final Boolean state,
			final String name, final ColorToggleButton buttonPlug) {
		button.setVisible(state != null);
		button.setEnabled(state != null);
		buttonPlug.setEnabled(state != null);
		
		// Set colors
		Color c0 = colorBackgroundOn;
		Color c1 = colorForegroundOn;
		Color c2 = colorBackgroundOff;
		Color c3 = colorForegroundOff;
		Color c4 = colorBorder;
		Color c5 = colorText;
		Color c6 = colorShadow;
		Color c7 = colorHighlight;
		
		String tooltip = BattmanApplication.getText(WlanPowerSocketSwitch.class, "TIP_IMAGE");
		String plugText = null;
		if (state != null) {
			if (state.booleanValue()) {
				c0 = BalloonTips.ACCENT_COLOR;
				c1 = Color.WHITE;
				c2 = Color.LIGHT_GRAY;
				c4 = Color.BLACK;
				c5 = Color.BLACK;
				c6 = Color.WHITE;
				tooltip = BattmanApplication.getTextReplaced(WlanPowerSocketSwitch.class, "TIP_IMAGE_OFF",
						new String[]{"(%name%)"}, new String[]{(name != null) ? " " + name : ""});
				plugText = BattmanApplication.getText(WlanPowerSocketSwitch.class, "ON_STATE");
			} else {
				c0 = Color.WHITE;
				c1 = BalloonTips.ACCENT_COLOR;
				c2 = Color.LIGHT_GRAY;
				c4 = Color.BLACK;
				c5 = Color.BLACK;
				c6 = Color.WHITE;
				tooltip = BattmanApplication.getTextReplaced(WlanPowerSocketSwitch.class, "TIP_IMAGE_ON",
						new String[]{"(%name%)"}, new String[]{(name != null) ? " " + name : ""});
				plugText = BattmanApplication.getText(WlanPowerSocketSwitch.class, "OFF_STATE");
			}
		}
		( (ToggleButtonUI)button.getUI() ).setColors(button, 
			c0,
			c1,
			c2,
			c3,
			c4,
			c5,
			c6,
			c7);
		button.setToolTipText(tooltip);

		// Also update the button to the right
		( (ToggleButtonUI)buttonPlug.getUI() ).setColors(buttonPlug, 
				c0,
				c1,
				c2,
				c3,
				c4,
				c5,
				c6,
				c7);
		buttonPlug.setText(plugText);
		buttonPlug.setToolTipText(tooltip);
	}
	
	/**
	 * Enables the all-off button only while socket 1 is known to be on; otherwise it keeps the
	 * fallback palette with no text or tooltip. The colours follow the enabled state just set, so
	 * this must run after socketStates changes, as refreshUi does.
	 */
	protected void updateAllOffButton() {
		final ColorToggleButton button = this.socketPanels[4].getButtonPlug();
		// Enable only if "On" for socket #1
		button.setEnabled((this.socketStates[0] != null) && this.socketStates[0].booleanValue());
		
		// Set colors
		Color c0 = colorBackgroundOn;
		Color c1 = colorForegroundOn;
		Color c2 = colorBackgroundOff;
		Color c3 = colorForegroundOff;
		Color c4 = colorBorder;
		Color c5 = colorText;
		Color c6 = colorShadow;
		Color c7 = colorHighlight;
		
		String tooltip = null;
		String plugText = null;
		if (button.isEnabled()) {
			c0 = BalloonTips.ACCENT_COLOR;
			c1 = Color.WHITE;
			c2 = Color.LIGHT_GRAY;
			c4 = Color.BLACK;
			c5 = Color.BLACK;
			c6 = Color.WHITE;
			plugText = BattmanApplication.getText(WlanPowerSocketSwitch.class, "ALL_OFF_STATE");
			tooltip = BattmanApplication.getText(WlanPowerSocketSwitch.class, "TIP_IMAGE_ALL_OFF");
		}
		( (ToggleButtonUI)button.getUI() ).setColors(button, 
				c0,
				c1,
				c2,
				c3,
				c4,
				c5,
				c6,
				c7);
		button.setText(plugText);
		button.setToolTipText(tooltip);		
	}
	
	/**
	 * Reads socket 1 by sending the command URL with an empty state suffix and returns a new
	 * one-element array; the caller assigns it to socketStates. Element 0 is null when busy, on
	 * any exception, or when the reply starts with a WARNING object; otherwise it is TRUE only if
	 * the reply contains "POWER":"ON", so any other reply counts as off.
	 */
	protected Boolean[] queryStates(String host, char[] password) {
		// Try to retrieve current socket state(s)
		final Boolean[] result = new Boolean[]{null};
		if (this.busy) {
			if (this.window != null) {
				final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_BUSY");
				this.window.getStatusBar().setMessage(msg, StatusLevel.ERROR, 5000);
			}
			return result;
		}
		
		// Cleared in finally so a failing request cannot leave the device marked busy.
		this.busy = true;
		try {
			// The password is URL-encoded as UTF-8 so characters such as & or spaces do not break
			// the query string.
			final String encPassword = HttpClient.urlEncode((String.valueOf(password)), ENCODING);
			final String cmd = COMMAND_URL_TEMPLATE;
			String cmdEx = StringUtils.replace(cmd, "(%host%)", host);
			cmdEx = StringUtils.replace(cmdEx, "(%password%)", encPassword);
			// No parameter: query the current state
			cmdEx = StringUtils.replace(cmdEx, "(%state%)", "");
			final URL url = new URL(cmdEx);
			byte[] response = HttpClient.readBytes(url);
			// {"POWER":"ON"} or {"POWER":"OFF"}
			String strResponse = new String(response, ENCODING);
			BattmanApplication.log(Level.CONFIG, ArrayUtils.getCallerName(false) + ": response=[" +
					strResponse + "]");
			if (!strResponse.startsWith("{\"WARNING\":")) {
				result[0] = Boolean.valueOf(strResponse.contains("\"POWER\":\"ON\""));
			}
		} catch (Throwable th) {
			BattmanApplication.logException(th);
			result[0] = null;
		} finally {
			this.busy = false;
		}
		
		BattmanApplication.log(Level.FINE, ArrayUtils.getCallerName(false) + ": socketstates=" +
						StringUtils.join(result, ","));
		
		this.lastRefresh = new Date();
		return result;
	}
	
	/**
	 * Sets one socket, numbered from 1, and stores the device's reply in socketStates[socket - 1];
	 * with the one-element array only socket 1 fits. Returns true only when a reply arrived that
	 * does not start with a WARNING object. A busy device returns false without touching
	 * socketStates; any other failure replaces socketStates with {null}, which refreshUi shows as
	 * device not found.
	 */
	protected boolean switchSocket(String host, char[] password, int socket, boolean state) {
		if (this.busy) {
			if (this.window != null) {
				final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_BUSY");
				this.window.getStatusBar().setMessage(msg, StatusLevel.ERROR, 5000);
			}
			return false;
		}
		
		this.busy = true;
		boolean result = false;
		try {
			try {
				final String encPassword = HttpClient.urlEncode((String.valueOf(password)), ENCODING);
				final String cmd = COMMAND_URL_TEMPLATE;
				String cmdEx = StringUtils.replace(cmd, "(%host%)", host);
				cmdEx = StringUtils.replace(cmdEx, "(%password%)", encPassword);
				// Parameter for the new state
				cmdEx = StringUtils.replace(cmdEx, "(%state%)", state ? "%20ON" : "%20OFF");
				final URL url = new URL(cmdEx);
				byte[] response = HttpClient.readBytes(url);
				// {"POWER":"ON"} or {"POWER":"OFF"}
				String strResponse = new String(response, ENCODING);
				BattmanApplication.log(Level.CONFIG, ArrayUtils.getCallerName(false) + ": response=[" +
						strResponse + "]");
				if (!strResponse.startsWith("{\"WARNING\":")) {
					socketStates[socket - 1] = Boolean.valueOf(strResponse.contains("\"POWER\":\"ON\""));
					result = true;
				}
			} catch (Throwable th) {
				BattmanApplication.logException(th);
			}
		} finally {
			this.busy = false;
		}
		
		if (!result) {
			this.socketStates = new Boolean[]{null};
		}
		return result;
	}
	
	// Creates a <PowerSwitchPanel> that refers to <CustomDevice> as <ActionListener>
	// The same panel is also used for the "all off" button with the same layout but different commands.
	protected PowerSwitchPanel createSocketPanel(String plugNr, String command,
		ActionListener listener, boolean alternateBackground) {
		// The row button stays disabled until refreshUi sees a known state; the editable name is
		// saved as textFieldName1 to textFieldName4 by storeUnit.
		final PowerSwitchPanel p = new PowerSwitchPanel(plugNr);
		p.getButtonPlug().setActionCommand(command);
		p.getButtonPlug().addActionListener(listener);
		p.getButtonPlug().setEnabled(false);
		p.getFieldName().setEditable(true);
		if (alternateBackground) {
			p.setBackground(Color.WHITE);
		}
		return p;
	}
	
	@Override
	public void attachWindow(CustomDeviceWindow window) {
		super.attachWindow(window);
		
		BattmanApplication.getInstance().getMainWindow().getDockingManager().addApplicationStateListener(this);

		getStatusPanel();
		getControlPanel();
		
		this.refreshUi();
	}
	
	@Override
	public void configureUnit(String unitKey, Configuration cfg) {
		getSettingsPanel();
		
		// Hostname / IP, password and refresh period
		ConfigurationBinder.load(unitKey, cfg, optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigurationBinder.load(unitKey, cfg, optionsPanel.getPasswordField(), "passwordField");
		ConfigurationBinder.load(unitKey, cfg, optionsPanel.getTextFieldRefresh(), "textFieldRefresh");
		// A refresh field that is not an integer leaves -1, meaning no periodic refresh.
		int refreshPeriod = -1;
		try {
			refreshPeriod = Integer.parseInt(optionsPanel.getTextFieldRefresh().getText());
		} catch (Exception ign) {
		} 
		
		ConfigurationBinder.load(unitKey, cfg, this.socketPanels[0].getFieldName(), "textFieldName1");
		ConfigurationBinder.load(unitKey, cfg, this.socketPanels[1].getFieldName(), "textFieldName2");
		ConfigurationBinder.load(unitKey, cfg, this.socketPanels[2].getFieldName(), "textFieldName3");
		ConfigurationBinder.load(unitKey, cfg, this.socketPanels[3].getFieldName(), "textFieldName4");
		ConfigurationBinder.load(unitKey, cfg, this.optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
		ConfigurationBinder.load(unitKey, cfg, this.optionsPanel.getCheckBoxExit(), "checkBoxExit");
		
		// Initial/exit state(s)
		boolean b = cfg.getBoolean((unitKey != null ? unitKey + ":" : "") + "initialState1.selected", false);
		this.optionsPanel.setInitialStates(new boolean[]{b, false, false, false});
		b = cfg.getBoolean((unitKey != null ? unitKey + ":" : "") + "exitState1.selected", false);
		this.optionsPanel.setExitStates(new boolean[]{b, false, false, false});

		// Both an initial state to apply and periodic refresh need a first query; completing that
		// query is what triggers applyInitialStates.
		if (optionsPanel.getCheckBoxInitial().isSelected()) {
			connect2(true);
		} else if (refreshPeriod >= 1) {
			connect2(true);
		}
		
		this.optionsPanel.installInputValidListener();

		// Refresh UI (enabled)
		this.optionsPanel.isInputValid();
	}

	@Override
	public void storeUnit(String unitKey, Configuration cfg) {
		getSettingsPanel();
		
		// Hostname / IP, password and refresh period
		ConfigurationBinder.store(unitKey, cfg, optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigurationBinder.store(unitKey, cfg, optionsPanel.getPasswordField(), "passwordField");
		ConfigurationBinder.store(unitKey, cfg, optionsPanel.getTextFieldRefresh(), "textFieldRefresh");
		
		ConfigurationBinder.store(unitKey, cfg, this.socketPanels[0].getFieldName(), "textFieldName1");
		ConfigurationBinder.store(unitKey, cfg, this.socketPanels[1].getFieldName(), "textFieldName2");
		ConfigurationBinder.store(unitKey, cfg, this.socketPanels[2].getFieldName(), "textFieldName3");
		ConfigurationBinder.store(unitKey, cfg, this.socketPanels[3].getFieldName(), "textFieldName4");
		ConfigurationBinder.store(unitKey, cfg, this.optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
		ConfigurationBinder.store(unitKey, cfg, this.optionsPanel.getCheckBoxExit(), "checkBoxExit");
		boolean[] initialStates = this.optionsPanel.getInitialStates();
		cfg.setBoolean((unitKey != null ? unitKey + ":" : "") + "initialState1.selected", initialStates[0]);
		// The variable is reused here to hold the exit states.
		initialStates = this.optionsPanel.getExitStates();
		cfg.setBoolean((unitKey != null ? unitKey + ":" : "") + "exitState1.selected", initialStates[0]);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Handle the event on the Swing thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final Object source = event.getSource();
				final String host = optionsPanel.getTextFieldHost().getText().trim();
				final StatusBar statusBar = window.getStatusBar();
				final ProgressHandle h = statusBar.createProgressHandle();
				final char[] password = optionsPanel.getPasswordField().getPasswordChars();
				
				// Requiring a known state lets the toggle below read socketStates[0] without a
				// null check.
				final boolean buttonSource = ((source == socketButtons[0]) || (source == socketPanels[0].getButtonPlug()))
						&& socketButtons[0].isEnabled() && (socketStates[0] != null);
				final boolean allOffSource = (source == socketPanels[4].getButtonPlug());
				
				if ((buttonSource || allOffSource) && (WlanPowerSocketSwitch.this.window != null)) {
					// Socket #1 or "all off" has been selected
					final BackgroundWorker worker = BackgroundWorker.createWorker(1, 
						new Runnable() {
							// Called <preExecuteFunc> in <BackgroundWorker>!
							@Override
							public void run() {
								// socketStates is swapped to {null} only for this refreshUi, which
								// disables the buttons, then restored in finally so the mid step
								// can still read the old state to invert it.
								final Boolean[] currentSocketStates = socketStates;
								try {
									socketStates = new Boolean[] {null};
									WlanPowerSocketSwitch.this.refreshUi();
									optionsPanel.getButtonConnect().setEnabled(false);
									window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									h.begin();
									h.getProgressBar().setIndeterminate(true);
									statusBar.setMessage(BattmanApplication.getText(WlanPowerSocketSwitch.class, "SWITCHING"));
								} catch (Exception ex) {
									BattmanApplication.logException(ex);
								} finally {
									socketStates = currentSocketStates;
								}
							}
						}, 0, 
						new Runnable() {
							// Called <midExecuteFunc> in <BackgroundWorker>!
							@Override
							public void run() {
								// Send out command(s)
								boolean b = false;
								try {
									if (buttonSource) {
										// Toggles to the opposite of the last known state, e.g.
										// known TRUE sends %20OFF.
										b = switchSocket(host, password, 1, !socketStates[0].booleanValue());
									} else if (allOffSource) {
										// All-off switches only socket 1, the one socket this
										// class drives.
										b = switchSocket(host, password, 1, false);											
									}
								} catch (Exception ex) {
									BattmanApplication.logException(ex);
								} finally {
									// Even if there were any errors, the state(s) could have changed
									try {
										optionsPanel.getButtonConnect().setEnabled(true);
										h.getProgressBar().setIndeterminate(false);
										h.end();
										window.setCursor(Cursor.getDefaultCursor());
									} catch (Exception ignored) {
									} finally {
										// Refresh UI
										WlanPowerSocketSwitch.this.refreshUi();
										
										// Notification for "all off"
										if (allOffSource) {
											// The all-off result stays in the status bar for 15000
											// ms on success and 5000 ms on failure.
											if (b) {
												final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_ALL_OFF");
												window.getStatusBar().setMessage(msg, StatusLevel.INFO, 15000);
											} else {
												final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_ALL_OFF_ERR");
												window.getStatusBar().setMessage(msg, StatusLevel.ERROR, 5000);
											}
										}
									}
								}
							}
						}, null);
					worker.start();
					
				} else if (source == optionsPanel.getButtonConnect()) {
					// "Connect" button has been selected: query the state
					connect2(true);
					
				} else if (source instanceof LinkButton)  {
					WlanPowerSocketSwitch.this.window.selectSettingsTab();
				}
			}
		});

	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		// Insert and remove both funnel into changedUpdate.
		changedUpdate(event);
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		changedUpdate(event);
	}
	
	@Override
	public void changedUpdate(DocumentEvent event) {
		// Any text change in a watched document redraws the buttons and status message.
		refreshUi();
	}
	
	public boolean canExit() {
		return true;
	}

	public void applyInitialStates() {
		// Runs only when the initial-state checkbox is set and the window is visible in its
		// docking manager. Inside runInBackground it switches socket 1 only if the known state
		// differs from the saved one, so an unknown state sends nothing. connect2 calls this once,
		// after its first query.
		final boolean visible = (this.window != null) && (this.window.getDockingManager() != null)
				&& this.window.getDockingManager().isWindowVisible(this.window);
		if (this.optionsPanel.getCheckBoxInitial().isSelected() && visible) {
			this.runInBackground(new Runnable() {
				@Override
				public void run() {
					// Read saved states from GUI
					boolean[] initialStates = optionsPanel.getInitialStates();
					// Apply the saved state if it differs from the known one
					final char[] password = optionsPanel.getPasswordField().getPasswordChars();
					final String host = optionsPanel.getTextFieldHost().getText().trim();
					if ((socketStates[0] != null) && (initialStates[0] != socketStates[0].booleanValue())) {
						switchSocket(host, password, 1, initialStates[0]);
					}
				}
			});
		}
	}
	
	public void doOnExit() {
		// Same as applyInitialStates for the exit choice, with an extra null check so it tolerates
		// a settings panel that was never built.
		final boolean visible = (this.window != null) && (this.window.getDockingManager() != null)
				&& this.window.getDockingManager().isWindowVisible(this.window);
		if ((this.optionsPanel != null) && this.optionsPanel.getCheckBoxExit().isSelected() && visible) {
			this.runInBackground(new Runnable() {
				@Override
				public void run() {
					// Read saved states from GUI
					boolean[] exitStates = optionsPanel.getExitStates();
					// Apply the saved state if it differs from the known one
					final char[] password = optionsPanel.getPasswordField().getPasswordChars();
					final String host = optionsPanel.getTextFieldHost().getText().trim();
					if ((socketStates[0] != null) && (exitStates[0] != socketStates[0].booleanValue())) {
						switchSocket(host, password, 1, exitStates[0]);
					}
				}
			});
		}
	}
	
	/**
	 * Wraps a task in the same waiting look as a manual switch: the pre step briefly blanks
	 * socketStates to refresh the UI, disables Connect and starts an indeterminate progress bar;
	 * the mid step runs the task and always restores the Connect button, cursor and UI. It then
	 * calls join on the worker, so the caller continues only once join returns.
	 */
	protected void runInBackground(final Runnable runnable) {
		final StatusBar statusBar = this.window.getStatusBar();
		final ProgressHandle h = statusBar.createProgressHandle();
		final BackgroundWorker worker = BackgroundWorker.createWorker(1, 
				new Runnable() {
					// Called <preExecuteFunc> in <BackgroundWorker>!
					@Override
					public void run() {
						// The old array is kept and restored in finally, so the task still sees
						// the real known state.
						final Boolean[] currentSocketStates = socketStates;
						try {
							socketStates = new Boolean[] {null};
							WlanPowerSocketSwitch.this.refreshUi();
							optionsPanel.getButtonConnect().setEnabled(false);
							window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							h.begin();
							h.getProgressBar().setIndeterminate(true);
							statusBar.setMessage(BattmanApplication.getText(WlanPowerSocketSwitch.class, "SWITCHING"));
						} catch (Exception ex) {
							BattmanApplication.logException(ex);
						} finally {
							socketStates = currentSocketStates;
						}
					}
				}, 0, 
				new Runnable() {
					// Called <midExecuteFunc> in <BackgroundWorker>!
					@Override
					public void run() {
						// Send out command(s)
						try {
							runnable.run();
						} catch (Exception ex) {
							BattmanApplication.logException(ex);
						} finally {
							// Even if there were any errors, the state(s) could have changed
							try {
								optionsPanel.getButtonConnect().setEnabled(true);
								h.getProgressBar().setIndeterminate(false);
								h.end();
								window.setCursor(Cursor.getDefaultCursor());
							} catch (Exception ignored) {
							} finally {
								// Refresh UI
								refreshUi();
							}
						}									
					}
				}, null);
		worker.start();
		try {
			worker.join();
		} catch (Exception ex) {
			BattmanApplication.logException(ex);
		}
	}

	/**
	 * Queries socket 1 and stores the result in socketStates. With cursor true it blanks the
	 * state, disables Connect, shows a wait cursor and progress, runs through a BackgroundWorker
	 * and returns it. With cursor false, as used by stop, the pre step does nothing, the query
	 * runs on a new thread, and null is returned.
	 */
	protected BackgroundWorker connect2(final boolean cursor) {
		final StatusBar statusBar = this.window.getStatusBar();
		final ProgressHandle h = statusBar.createProgressHandle();
		final Runnable preExecuteFunc = new Runnable() {
			// Called <preExecuteFunc> in <BackgroundWorker>!
			@Override
			public void run() {
				try {
					if (cursor) {
						socketStates = new Boolean[] {null};
						WlanPowerSocketSwitch.this.refreshUi();
						optionsPanel.getButtonConnect().setEnabled(false);
						window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						h.begin();
						h.getProgressBar().setIndeterminate(true);
						statusBar.setMessage(BattmanApplication.getText(WlanPowerSocketSwitch.class, "CONNECTING"));
					}
				} catch (Exception ex) {
					BattmanApplication.logException(ex);
				}
			}
		};
		final Runnable postExecuteFunc = new Runnable() {
			// Called <midExecuteFunc> in <BackgroundWorker>!
			@Override
			public void run() {
				// Send out command(s)
				try {
					// The returned array replaces socketStates as a whole.
					socketStates = queryStates(optionsPanel.getTextFieldHost().getText(), optionsPanel.getPasswordField().getPasswordChars());
					
					// Refresh UI
					WlanPowerSocketSwitch.this.refreshUi();
					// Apply the initial states once, after the first query
					if (!refreshed) {
						applyInitialStates();
					}
				} catch (Exception ex) {
					BattmanApplication.logException(ex);
				} finally {
					// Even if there were any errors, the state(s) could have changed
					try {
						// Set in finally, so even a failed first query counts; applyInitialStates
						// is then reached at most once from here, and after a failure it finds an
						// unknown state and sends nothing.
						refreshed = true;
						if (cursor) {
							optionsPanel.getButtonConnect().setEnabled(true);
							h.getProgressBar().setIndeterminate(false);
							h.end();
							window.setCursor(Cursor.getDefaultCursor());
						}
					} catch (Exception ignored) {
					} finally {
						// Refresh UI
						refreshUi();
					}
				}									
			}
		};
		if (cursor) {
			final BackgroundWorker worker = BackgroundWorker.createWorker(1, 
				preExecuteFunc, 250, 
				postExecuteFunc, 
				null);
			try {
				worker.start();
			} catch (Exception ex) {
			}
			return (worker);
		} else {
			// Both branches run the pre step on the Swing thread before the query thread starts.
			if (SwingUtilities.isEventDispatchThread()) {
				preExecuteFunc.run();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						postExecuteFunc.run();
					}
				});
				t.start();
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						preExecuteFunc.run();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								postExecuteFunc.run();
							}
						});
						t.start();
					}
				});
			}
			return null;
		}
	}
	
	/**
	 * Redraws from socketStates: clears the connect status, shows MSG_OK or the not-found error,
	 * then updates socket 1's image and row buttons (the name field feeds the tooltip) and the
	 * all-off button. Only socket 1 is redrawn, so buttons 2 to 4 keep their initial hidden,
	 * disabled look. Does nothing before a window is attached; drawing errors are logged, not
	 * thrown.
	 */
	protected void refreshUi() {
		if (WlanPowerSocketSwitch.this.window != null) {
			WlanPowerSocketSwitch.this.window.setConnectStatus(null);
			if (!(socketStates[0] != null)) {
				final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_SOCKETS_INVALID");
				WlanPowerSocketSwitch.this.window.getStatusBar().setMessage(msg, StatusLevel.ERROR);
			} else {
				final String msg = BattmanApplication.getText(WlanPowerSocketSwitch.class, "MSG_OK");
				WlanPowerSocketSwitch.this.window.getStatusBar().setMessage(msg);
			}
			try {
				updateButtonAppearance(socketButtons[0],  socketStates[0],
						socketPanels[0].getFieldName().getText(),
						socketPanels[0].getButtonPlug());
				updateAllOffButton();
			} catch (Exception ex) {
				BattmanApplication.logException(ex);
			}
		}		
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast checks nothing at run time and the original Throwable
		// propagates unchanged; the RuntimeException return type lets callers write throw
		// sneakyThrow(th).
		throw (T) thrown;
	}

}
