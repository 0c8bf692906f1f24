/*
 * Controls a four-socket network power strip over HTTP and shows it in a docking window. Login
 * posts a password form, and the returned status page yields the socket states and names;
 * switching posts one socket command per request and reads the new states from the reply. The
 * shared socketStates array, where null means unknown, drives refreshUi, which repaints the four
 * overlay buttons on the strip image, the four list rows and the extra "all off" row. Every
 * network call runs inside connect, runInBackground or the worker in actionPerformed, which grey
 * out the UI first and restore it afterwards. The busy flag makes queryStates and setSocketState
 * turn away overlapping calls. configureUnit may connect at once, the first connect applies the
 * configured initial states, and doOnExit applies the exit states.
 */
package com.lf.battman.charger.socket;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.ApplicationSettings;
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
import com.lf.commons.gui.GuiUtils;
import com.lf.commons.gui.ProgressHandle;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.button.ColorButton;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.image.ImagePanel;
import com.lf.commons.gui.widgets.MessageType;
import com.lf.commons.i18n.LocalizedText;
import com.lf.commons.i18n.LocalizedTexts;
import com.lf.commons.net.HttpClient;
import com.lf.commons.plaf.button.ColorButtonUI;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.NumberParser;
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
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EnerGeniePowerSwitch extends CustomDevice implements ApplicationStateListener, ActionListener, DocumentListener {
	public static final String DEVICE_NAME = "EnerGenie EG-PM2-LAN";
	/**
	 * Each URL template holds a %host% placeholder that is replaced with the host field text
	 * before posting. Request bodies are encoded with charset and sent with the form content type;
	 * replies are decoded with the same charset.
	 */
	public String charset = "UTF-8", loginUrlTemplate = "http://%host%/login.html", controlUrlTemplate = "http://%host%/energenie.html", contentType = "application/x-www-form-urlencoded";
	/**
	 * The four large buttons drawn over the strip image, built in getStatusPanel. Index i stands
	 * for socket i+1, and they are positioned absolutely by layoutSocketButtons.
	 */
	protected ColorButton[] socketButtons = null;
	protected Component imagePanel = null;
	protected Component optionsComponent = null;
	protected PowerSwitchOptionsPanel optionsPanel = null;
	protected Properties defaultProperties = null;
	/**
	 * Known on/off state per socket, with null for unknown. The code replaces the whole array
	 * rather than editing it, and the start-UI steps swap it out briefly and then restore it.
	 */
	protected Boolean[] socketStates = new Boolean[] { null, null, null, null };
	/**
	 * Set at the end of every queryStates call, whether it succeeded or not. stop compares it with
	 * the refresh interval.
	 */
	protected Date lastRefreshTime = null;
	/**
	 * True while a query or switch request runs. A second call during that time shows a busy
	 * message and returns at once, without touching any state.
	 */
	protected boolean busy = false;
	protected Component socketScrollPane = null;
	/**
	 * Five list rows: indexes 0 to 3 are sockets 1 to 4, and index 4 is the "all off" row.
	 */
	protected PowerSwitchPanel[] socketPanels = null;
	/**
	 * Becomes true when the first states retrieval in connect ends, whether or not the device
	 * answered. isRunning also needs all four states known.
	 */
	protected boolean initialized = false;
	/**
	 * Default button colors, read once from the all-off row's button UI in getControlPanel. They
	 * reset buttons to their neutral look when a state is unknown or the all-off button is
	 * disabled.
	 */
	protected Color backgroundColor = null, foregroundColor = null, borderColor = null, shadowColor = null, highlightColor = null, textColor = null, accentColor = null, disabledColor = null;

	@LocalizedTexts(texts = { @LocalizedText(key = "RECOGNIZED", text = "[%text%]"), @LocalizedText(key = "TIP_IMAGE", text = "Click here to toggle the state of this socket"), @LocalizedText(key = "TIP_IMAGE_OFF", text = "Click here to turn off device%name%"), @LocalizedText(key = "TIP_IMAGE_ON", text = "Click here to turn on device%name%"), @LocalizedText(key = "CONNECTING", text = "Connecting to device..."), @LocalizedText(key = "SWITCHING", text = "Setting new socket state(s)..."), @LocalizedText(key = "MSG_OK", text = "Please adjust the sockets"), @LocalizedText(key = "MSG_SOCKETS_INVALID", text = "Device not found (wrong password?)"), @LocalizedText(key = "MSG_BUSY", text = "Sorry, device is busy"), @LocalizedText(key = "ON_STATE", text = "ON"), @LocalizedText(key = "OFF_STATE", text = "OFF"), @LocalizedText(key = "ALL_OFF_STATE", text = "ALL OFF"), @LocalizedText(key = "MSG_ALL_OFF", text = "Successfully turned off all devices"), @LocalizedText(key = "MSG_ALL_OFF_ERR", text = "Error while turning off all devices"), @LocalizedText(key = "TIP_IMAGE_ALL_OFF", text = "Click here to turn all devices off") })
	public EnerGeniePowerSwitch() {
		// The image URL passed here is later loaded through ResourceCache in getStatusPanel as the
		// background picture of the strip.
		super(DEVICE_NAME, EnerGeniePowerSwitch.class.getResource("/com/lf/battman/resource/PowerSwitch_SVG1600.png"));
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable thrown) {
			// rethrow casts to an unchecked type parameter, so the Throwable from super.finalize
			// propagates without finalize declaring it.
			throw rethrow(thrown);
		}
	}

	@Override
	public void start2() {
		// Chain of balloon tips shown on the collapsible panel figure
		final ApplicationSettings battmanSettings = BattmanApplication.getInstance().getSettings();
		// The chain shows only when option balloon tips are enabled (default true), balloon tips
		// are allowed in the settings, and a window is attached. Each tip's close callback opens
		// the next one. The last tip carries a link button whose click reaches actionPerformed,
		// which then selects the settings tab.
		if (GUIUnit.getShowBalloonTips("OptionsGUI", battmanSettings.getConfiguration(), true) && battmanSettings.isBalloonTipsAllowed() && window != null)
			GuiUtils.showBalloonTip("BALLOON_MOVE_WINDOW", window.getCollapsiblePanelFigure().getComponent(), BattmanApplication.getText(MainWindowHandler.class, "BALLOON_MOVE_WINDOW"), 180, true, null, tip -> {
				GuiUtils.showBalloonTip("BALLOON_USE_COLLAPSIBLES", window.getCollapsiblePanelFigure().getComponent(), BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_COLLAPSIBLES"), 180, true, null, tip2 -> {
					LinkButton linkButton = LinkButton.create(BattmanApplication.getText(MainWindowHandler.class, "LINK_SETTINGS"));
					linkButton.addActionListener(EnerGeniePowerSwitch.this);
					GuiUtils.showBalloonTip("BALLOON_USE_POWER", window.getCollapsiblePanelFigure().getComponent(), BattmanApplication.getText(MainWindowHandler.class, "BALLOON_USE_POWER"), 180, true, null, null, linkButton);
				});
			});
	}

	@Override
	public Properties getSettings() {
		return new Properties(); // no special settings requested
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getKindKey() {
		return "POWER_SWITCH";
	}

	@Override
	public Component getSettingsPanel() {
		// Built lazily on the first call; later calls return the same panel. configureUnit and
		// storeUnit call this first so that optionsPanel is never null for them.
		if (this.optionsComponent == null) {
			this.optionsPanel = new PowerSwitchOptionsPanel();
			this.optionsPanel.setButtonEnabledMask(15);
			// The device URL action opens the login page for the host currently typed in the
			// settings, using the same template that login requests use.
			this.optionsPanel.setDeviceURLProcessor((Consumer<ActionEvent>) evt -> {
				String host = optionsPanel.getTextFieldHost().getText();
				ArrayUtils.browse(StringUtils.replace(this.loginUrlTemplate, "(%host%)", host));
			});
			this.optionsPanel.getButtonConnect().addActionListener(this);
			this.optionsComponent = optionsPanel;
		}
		return this.optionsComponent;
	}

	@Override
	public Component getStatusPanel() {
		// Built once. A null layout is required because layoutSocketButtons places each button
		// with absolute bounds scaled to the drawn image.
		if (this.imagePanel == null) {
			ImagePanel centered = new ImagePanel();
			centered.setDoubleBuffered(true);
			centered.setLayout(null); // IMPORTANT (for setting bounds to each socket button!)
			final ImageIcon icon = (ImageIcon) ResourceCache.getInstance().request(url.toString());
			centered.setImage(icon.getImage());
			centered.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			// socketPanels must exist before the buttons and the refresh listener are wired,
			// because refreshUi updates the large and the small buttons together.
			getControlPanel(); // initializes socket panels
			this.socketButtons = new ColorButton[4];
			final Font newFont = new Font("Tahoma", Font.BOLD, 36);
			// All four buttons start hidden and disabled; updateButtonAppearance shows one only
			// once its socket state is known.
			this.socketButtons[0] = createSocketButton("1", "1", this, newFont);
			centered.add(this.socketButtons[0]);
			this.socketButtons[1] = createSocketButton("2", "2", this, newFont);
			centered.add(this.socketButtons[1]);
			this.socketButtons[2] = createSocketButton("3", "3", this, newFont);
			centered.add(this.socketButtons[2]);
			this.socketButtons[3] = createSocketButton("4", "4", this, newFont);
			centered.add(this.socketButtons[3]);
			this.imagePanel = centered;
			// Registered after all four buttons exist, since layoutSocketButtons indexes all of
			// them.
			centered.addComponentListener(new DeviceRefreshListener(this));
		}
		return this.imagePanel;
	}

	/**
	 * Builds a white, borderless large-number button that reports actionCommand to listener. It
	 * stays hidden and disabled until a state is known.
	 */
	protected static ColorButton createSocketButton(final String title, final String actionCommand, final ActionListener listener, final Font newFont) {
		ColorButton button = new ColorButton(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);
		button.setFont(newFont);
		button.setText(title);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setBorder(null);
		button.setToolTipText(BattmanApplication.getText(EnerGeniePowerSwitch.class, "TIP_IMAGE")); // this is the tip so the user can see he/she can interact with this component!
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		button.setVisible(false);
		button.setEnabled(false);
		return button;
	}

	/**
	 * Scales each socket's position from the 1600x380 base image to the drawn size. For example,
	 * an image drawn at 800x190 gives a factor of 0.5 both ways: every button is 84x89, and socket
	 * 1 sits at 70,57 plus the panel insets.
	 */
	protected void layoutSocketButtons() {
		if (this.imagePanel != null) {
			// socket positions and sizes are given for the 1600x380 base image and scaled
			// to the current image size
			try {
				ImagePanel centered = (ImagePanel) this.imagePanel;
				final Dimension d = centered.getImageSize();
				final Insets insets = centered.getInsets();
				double baseWidth = 1600.0, baseHeight = 380.0;
				double squareWidth = 168.0 * d.getWidth() / baseWidth;
				double squareHeight = 178.0 * d.getHeight() / baseHeight;
				double x1 = 140.0 * d.getWidth() / baseWidth;
				double y1 = 114.0 * d.getHeight() / baseHeight;
				// The int casts truncate, so sizes and positions are rounded down. All four
				// buttons share one size and one y position.
				this.socketButtons[0].setBounds((int) x1 + insets.left, (int) y1 + insets.top, (int) squareWidth, (int) squareHeight);
				x1 = 535.0 * d.getWidth() / baseWidth;
				y1 = 114.0 * d.getHeight() / baseHeight;
				this.socketButtons[1].setBounds((int) x1 + insets.left, (int) y1 + insets.top, (int) squareWidth, (int) squareHeight);
				x1 = 925.0 * d.getWidth() / baseWidth;
				y1 = 114.0 * d.getHeight() / baseHeight;
				this.socketButtons[2].setBounds((int) x1 + insets.left, (int) y1 + insets.top, (int) squareWidth, (int) squareHeight);
				x1 = 1310.0 * d.getWidth() / baseWidth;
				y1 = 114.0 * d.getHeight() / baseHeight;
				this.socketButtons[3].setBounds((int) x1 + insets.left, (int) y1 + insets.top, (int) squareWidth, (int) squareHeight);
			} catch (Exception exc) {
				// can be ignored I suppose...
			}
		}
	}

	@Override
	public Component getControlPanel() {
		if (this.socketScrollPane == null) {
			JPanel objComponent = new JPanel();
			// One filling column and five rows; -2 is TableLayout's preferred-size value, so each
			// row takes its natural height with a 2-pixel gap between rows.
			objComponent.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { -2, -2, -2, -2, -2 } }));
			((TableLayout) objComponent.getLayout()).setHGap(0);
			((TableLayout) objComponent.getLayout()).setVGap(2);
			this.socketPanels = new PowerSwitchPanel[5];
			this.socketPanels[0] = createSocketPanel("1", "1", this, false);
			this.socketPanels[1] = createSocketPanel("2", "2", this, true);
			this.socketPanels[2] = createSocketPanel("3", "3", this, false);
			this.socketPanels[3] = createSocketPanel("4", "4", this, true);
			// Row 4, with action command "-1", is the "all off" button. It has no socket number,
			// plug label or name, so those are hidden.
			this.socketPanels[4] = createSocketPanel("-1", "-1", this, false);
			this.socketPanels[4].getLabelPlugNo().setVisible(false);
			this.socketPanels[4].getLabelPlug().setVisible(false);
			this.socketPanels[4].getFieldName().setVisible(false); // the "All OFF" row has no name
			// default colors of the button UI
			ColorButtonUI ui = (ColorButtonUI) this.socketPanels[4].getButtonPlug().getUI();
			this.backgroundColor = ui.getBackgroundColor();
			this.foregroundColor = ui.getForegroundColor();
			this.borderColor = ui.getBorderColor();
			this.shadowColor = ui.getShadowColor();
			this.highlightColor = ui.getHighlightColor();
			this.textColor = ui.getTextColor();
			this.accentColor = ui.getAccentColor();
			this.disabledColor = ui.getDisabledColor();
			objComponent.add(this.socketPanels[0], new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			objComponent.add(this.socketPanels[1], new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
			objComponent.add(this.socketPanels[2], new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
			objComponent.add(this.socketPanels[3], new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));
			objComponent.add(this.socketPanels[4], new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));
			// The rows scroll vertically only; the horizontal bar is never shown, so the rows fill
			// the width.
			JScrollPane scrollPane = new JScrollPane(objComponent);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.socketScrollPane = scrollPane;
		}
		return this.socketScrollPane;
	}

	@Override
	public boolean isRunning() {
		// Running means the first connect has finished and the device reported a state for every
		// socket. A single null socket makes this false.
		final boolean socketStatesDefined = socketStates[0] != null && socketStates[1] != null && socketStates[2] != null && socketStates[3] != null;
		return this.initialized && socketStatesDefined;
	}

	@Override
	public void stop() {
		// Acts as a periodic tick. It re-queries only when the refresh text parses to at least 1
		// second and that much time has passed since the last query. For example, with a refresh
		// of 30 and the last query at time t, it reconnects on the first call after t+30s.
		if (this.window != null) {
			int seconds = -1;
			try {
				// Empty or non-numeric text, or a missing options panel, leaves seconds at -1,
				// which turns the timed refresh off.
				seconds = Integer.parseInt(this.optionsPanel.getTextFieldRefresh().getText());
			} catch (Exception exc) {
			}
			if (this.lastRefreshTime != null && seconds >= 1) {
				// The long literal keeps the product in long arithmetic, so large intervals do not
				// overflow int.
				final Date next = new Date(this.lastRefreshTime.getTime() + seconds * 1000L);
				if (new Date().after(next)) // already a full refresh tick is behind us!
					connect(false);
			}
		}
	}

	/**
	 * Syncs one socket's large and small buttons. A null state hides the large button, disables
	 * both and keeps the default colors, the generic tip and no label. True gives an active
	 * background, an "ON" label and a turn-off tip. False gives a white background with the active
	 * color in front, an "OFF" label and a turn-on tip. Shadow and disabled colors always keep
	 * their defaults.
	 */
	protected void updateButtonAppearance(ColorButton largeButton, Boolean socketState, String socketName, ColorButton smallButton) {
		largeButton.setVisible(socketState != null);
		largeButton.setEnabled(socketState != null);
		smallButton.setEnabled(socketState != null);
		Color backgroundColor = this.backgroundColor, foregroundColor = this.foregroundColor, borderColor = this.borderColor, shadowColor = this.shadowColor, highlightColor = this.highlightColor, textColor = this.textColor, accentColor = this.accentColor, disabledColor = this.disabledColor; // default colors
		String tip = BattmanApplication.getText(EnerGeniePowerSwitch.class, "TIP_IMAGE");
		String stateLabel = null;
		if (socketState != null) {
			if (socketState) {
				backgroundColor = GuiUtils.ACTIVE_COLOR;
				foregroundColor = Color.WHITE;
				borderColor = Color.LIGHT_GRAY;
				highlightColor = Color.BLACK;
				textColor = Color.BLACK;
				accentColor = Color.WHITE;
				// The name is appended after a space when it is not null, so an empty name still
				// adds a single trailing space.
				tip = BattmanApplication.getTextReplaced(EnerGeniePowerSwitch.class, "TIP_IMAGE_OFF", new String[] { "(%name%)" }, new String[] { socketName != null ? " " + socketName : "" });
				stateLabel = BattmanApplication.getText(EnerGeniePowerSwitch.class, "ON_STATE");
			} else {
				backgroundColor = Color.WHITE;
				foregroundColor = GuiUtils.ACTIVE_COLOR;
				borderColor = Color.LIGHT_GRAY;
				highlightColor = Color.BLACK;
				textColor = Color.BLACK;
				accentColor = Color.WHITE;
				tip = BattmanApplication.getTextReplaced(EnerGeniePowerSwitch.class, "TIP_IMAGE_ON", new String[] { "(%name%)" }, new String[] { socketName != null ? " " + socketName : "" });
				stateLabel = BattmanApplication.getText(EnerGeniePowerSwitch.class, "OFF_STATE");
			}
		}
		((ColorButtonUI) largeButton.getUI()).setColors(largeButton, backgroundColor, foregroundColor, borderColor, shadowColor, highlightColor, textColor, accentColor, disabledColor);
		largeButton.setToolTipText(tip);
		((ColorButtonUI) smallButton.getUI()).setColors(smallButton, backgroundColor, foregroundColor, borderColor, shadowColor, highlightColor, textColor, accentColor, disabledColor);
		smallButton.setText(stateLabel);
		smallButton.setToolTipText(tip);
	}

	/**
	 * The all-off button is enabled only when at least one socket is known to be on; unknown
	 * sockets count as off.
	 */
	protected void updateAllOffButton() {
		final ColorButton buttonAllOff = this.socketPanels[4].getButtonPlug();
		buttonAllOff.setEnabled(
				this.socketStates[0] != null && this.socketStates[0]
				|| this.socketStates[1] != null && this.socketStates[1]
				|| this.socketStates[2] != null && this.socketStates[2]
				|| this.socketStates[3] != null && this.socketStates[3]);
		Color backgroundColor = this.backgroundColor, foregroundColor = this.foregroundColor, borderColor = this.borderColor, shadowColor = this.shadowColor, highlightColor = this.highlightColor, textColor = this.textColor, accentColor = this.accentColor, disabledColor = this.disabledColor; // default colors
		String stateLabel = null, tip = null;
		// When it is disabled, the button returns to the default colors with no text and no
		// tooltip.
		if (buttonAllOff.isEnabled()) {
			backgroundColor = GuiUtils.ACTIVE_COLOR;
			foregroundColor = Color.WHITE;
			borderColor = Color.LIGHT_GRAY;
			highlightColor = Color.BLACK;
			textColor = Color.BLACK;
			accentColor = Color.WHITE;
			stateLabel = BattmanApplication.getText(EnerGeniePowerSwitch.class, "ALL_OFF_STATE");
			tip = BattmanApplication.getText(EnerGeniePowerSwitch.class, "TIP_IMAGE_ALL_OFF");
		}
		((ColorButtonUI) buttonAllOff.getUI()).setColors(buttonAllOff, backgroundColor, foregroundColor, borderColor, shadowColor, highlightColor, textColor, accentColor, disabledColor);
		buttonAllOff.setText(stateLabel);
		buttonAllOff.setToolTipText(tip);
	}

	/**
	 * Logs in and returns a new four-element state array without changing socketStates; the caller
	 * assigns it. Every entry is null when the device is busy, the host is blank, login fails or
	 * any step throws.
	 */
	protected Boolean[] queryStates(final String host, final char[] password) {
		final Boolean[] states = new Boolean[] { null, null, null, null };
		if (this.busy) {
			if (this.window != null) {
				final String title = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_BUSY");
				this.window.getStatusBar().showMessage(title, MessageType.ERROR, 5000);
			}
			return states;
		}
		this.busy = true;
		try {
			// login and query last sock states and names from response (if any)...
			final Properties htmlStatus = loginAndFetchStatus(host, password);
			if (htmlStatus != null) {
				// parse response string for sockstates [1, 0, 0, 0]
				final String[] flags = htmlStatus.getProperty("sockstates", "").replaceAll("([\\[\\]])", "").split("[,]");
				for (int i = 0; i < states.length; i++)
					states[i] = NumberParser.parseInt(flags[i], 0) == 1;
				// also parse response for socket names...
				this.socketPanels[0].getFieldName().setText(htmlStatus.getProperty("name1", ""));
				this.socketPanels[1].getFieldName().setText(htmlStatus.getProperty("name2", ""));
				this.socketPanels[2].getFieldName().setText(htmlStatus.getProperty("name3", ""));
				this.socketPanels[3].getFieldName().setText(htmlStatus.getProperty("name4", ""));
			}
		} catch (Throwable exc) {
			BattmanApplication.logException(exc);
			// Any failure, including one partway through parsing, resets all four entries so the
			// caller never sees a partly filled result.
			states[0] = states[1] = states[2] = states[3] = null;
		} finally { // when exiting due to error, make sure things get cleaned up...
			this.busy = false;
			// onOperationEnd runs in the finally block, even after a failure; here it only returns
			// true, but subclasses can override it.
			onOperationEnd(host);
		}
		BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": socketstates=" + StringUtils.join(states, ","));
		// Stamped even after a failed query, so stop waits a full interval before trying again. A
		// busy return skips this stamp.
		this.lastRefreshTime = new Date();
		return states;
	}

	/**
	 * Switches one socket (numbered 1 to 4) and refreshes all of socketStates from the reply. With
	 * login false, the caller must have logged in earlier; batch callers use this to log in only
	 * once. It returns true only when the reply shows the requested state for that socket.
	 */
	protected boolean setSocketState(final boolean login, final String host, final char[] password, final int socketNumber, final boolean on) {
		if (this.busy) {
			if (this.window != null) {
				final String title = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_BUSY");
				this.window.getStatusBar().showMessage(title, MessageType.ERROR, 5000);
			}
			return false;
		}
		this.busy = true;
		boolean toggleOk = false;
		try {
			if (!login || loginAndFetchStatus(host, password) != null) { // retrieving status also serves as login!!
				final String queryURL = StringUtils.replace(this.controlUrlTemplate, "(%host%)", host);
				// The form body carries one field per request. For example, turning socket 3 on
				// sends cte3=1 between CRLF pairs.
				final String query = "\r\ncte" + socketNumber + "=" + (on ? '1' : '0') + "\r\n";
				BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": request=[" + query + "]");
				final byte[] response = HttpClient.post(queryURL, query.getBytes(this.charset), null, null, null, this.contentType);
				final String msg = new String(response, this.charset);
				BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": response=[" + msg + "]");
				// parse response...
				final Properties htmlStatus = parseStatusPage(msg);
				// parse response string for sockstates [1, 0, 0, 0]
				final String[] flags = htmlStatus.getProperty("sockstates", "").replaceAll("([\\[\\]])", "").split("[,]");
				for (int i = 0; i < this.socketStates.length; i++)
					this.socketStates[i] = NumberParser.parseInt(flags[i], 0) == 1;
				// For example, for socketNumber 2 and on false, a reply flag list of 1,0,0,0 gives
				// flags[1] = "0", which matches 0, so the result is true.
				toggleOk = NumberParser.parseInt(flags[socketNumber - 1], 0) == (on ? 1 : 0); // reflecting cte
			}
		} catch (Throwable exc) {
			BattmanApplication.logException(exc);
		} finally { // when exiting due to error, make sure things get cleaned up...
			this.busy = false;
		}
		// A failed switch, or a failed login, replaces the whole array with nulls, so refreshUi
		// shows every socket as unknown until the next query.
		if (!toggleOk)
			this.socketStates = new Boolean[] { null, null, null, null };
		return toggleOk;
	}

	/**
	 * Returns the parsed status page after a successful login, and null otherwise. A blank host
	 * sends no request. Success is judged only by the absence of the "Password:" prompt in the
	 * reply, so any other reply counts as logged in.
	 */
	protected Properties loginAndFetchStatus(final String host, final char[] password) {
		if (host != null && !host.trim().isEmpty()) {
			try {
				final byte[] response = HttpClient.post(StringUtils.replace(this.loginUrlTemplate, "(%host%)", host), ("\r\npw=" + String.valueOf(password) + "\r\n").getBytes(this.charset), null, null, null, this.contentType);
				final String msg = new String(response, this.charset);
				BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": response=[" + msg + "]");
				final Object passwordPrompt = StringUtils.find(msg, "(Password:)");
				// no password prompt in the response means the login succeeded
				if (passwordPrompt == null) {
					BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": Login to device successful");
					return parseStatusPage(msg);
				}
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
			}
		}
		BattmanApplication.log2(Level.CONFIG, ArrayUtils.getMethodName(false) + ": Login to device failed (wrong password?)");
		return null;
	}

	/**
	 * Called after each batch of device operations; the return value is not used here.
	 */
	protected boolean onOperationEnd(final String host) {
		return true;
	}

	/**
	 * Builds one list row whose plug button reports actionCommand. The button stays disabled until
	 * refreshUi sees a known state, and the name field is read-only because queryStates fills it
	 * from the device. Rows 2 and 4 get a white background to stripe the list.
	 */
	protected PowerSwitchPanel createSocketPanel(final String socketNumber, final String actionCommand, final ActionListener listener, final boolean useWhiteBackground) {
		PowerSwitchPanel result = new PowerSwitchPanel(socketNumber);
		result.getButtonPlug().setActionCommand(actionCommand);
		result.getButtonPlug().addActionListener(listener);
		result.getButtonPlug().setEnabled(false);
		result.getFieldName().setEditable(false);
		if (useWhiteBackground)
			result.setBackground(Color.WHITE);
		return result;
	}

	@Override
	public void attachWindow(final CustomDeviceWindow window) {
		super.attachWindow(window);
		// Registers for docking state events. Both panels are built before refreshUi because it
		// indexes socketButtons and socketPanels.
		BattmanApplication.getInstance().getMainWindow().getDockingManager().addApplicationStateListener(this);
		getStatusPanel();
		getControlPanel();
		refreshUi();
	}

	@Override
	public void configureUnit(final String instanceKey, final Configuration config) {
		getSettingsPanel();
		ConfigurationBinder.load(instanceKey, config, this.optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigurationBinder.load(instanceKey, config, this.optionsPanel.getPasswordField(), "passwordField");
		ConfigurationBinder.load(instanceKey, config, this.optionsPanel.getTextFieldRefresh(), "textFieldRefresh");
		{
			int seconds = -1;
			try {
				// Parsed right after the refresh field is loaded; text that cannot be parsed keeps
				// -1, which never triggers a connect.
				seconds = Integer.parseInt(this.optionsPanel.getTextFieldRefresh().getText());
			} catch (Exception exc) {
			}
			ConfigurationBinder.load(instanceKey, config, this.optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
			ConfigurationBinder.load(instanceKey, config, this.optionsPanel.getCheckBoxExit(), "checkBoxExit");
			final boolean initial1 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState1.selected", false);
			final boolean initial2 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState2.selected", false);
			final boolean initial3 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState3.selected", false);
			final boolean initial4 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState4.selected", false);
			this.optionsPanel.setInitialStates(new boolean[] { initial1, initial2, initial3, initial4 });
			final boolean exit1 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState1.selected", false);
			final boolean exit2 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState2.selected", false);
			final boolean exit3 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState3.selected", false);
			final boolean exit4 = config.getBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState4.selected", false);
			this.optionsPanel.setExitStates(new boolean[] { exit1, exit2, exit3, exit4 });
			// connect right away if initial states are to be applied or a refresh
			// interval of at least 10 seconds is set
			if (this.optionsPanel.getCheckBoxInitial().isSelected())
				connect(true);
			else if (seconds >= 10)
				connect(true);
		}
		this.optionsPanel.installInputValidListener();
		// Runs the validity check once on the freshly loaded values; the result is not used.
		this.optionsPanel.isInputValid(); // refresh
	}

	@Override
	public void storeUnit(final String instanceKey, final Configuration config) {
		getSettingsPanel();
		ConfigurationBinder.store(instanceKey, config, this.optionsPanel.getTextFieldHost(), "textFieldHost");
		ConfigurationBinder.store(instanceKey, config, this.optionsPanel.getPasswordField(), "passwordField");
		ConfigurationBinder.store(instanceKey, config, this.optionsPanel.getTextFieldRefresh(), "textFieldRefresh");
		ConfigurationBinder.store(instanceKey, config, this.socketPanels[0].getFieldName(), "textFieldName1");
		ConfigurationBinder.store(instanceKey, config, this.socketPanels[1].getFieldName(), "textFieldName2");
		ConfigurationBinder.store(instanceKey, config, this.socketPanels[2].getFieldName(), "textFieldName3");
		ConfigurationBinder.store(instanceKey, config, this.socketPanels[3].getFieldName(), "textFieldName4");
		ConfigurationBinder.store(instanceKey, config, this.optionsPanel.getCheckBoxInitial(), "checkBoxInitial");
		ConfigurationBinder.store(instanceKey, config, this.optionsPanel.getCheckBoxExit(), "checkBoxExit");
		// getInitialStates and getExitStates must each return at least four entries, one per
		// socket in order.
		final boolean initial[] = this.optionsPanel.getInitialStates();
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState1.selected", initial[0]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState2.selected", initial[1]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState3.selected", initial[2]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "initialState4.selected", initial[3]);
		final boolean exit[] = this.optionsPanel.getExitStates();
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState1.selected", exit[0]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState2.selected", exit[1]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState3.selected", exit[2]);
		config.setBoolean((instanceKey != null ? instanceKey + ":" : "") + "exitState4.selected", exit[3]);
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// All handling runs later on the event thread. A socket toggles only when its large button
		// is enabled and its state is known; the small row button relies on the same check. Once
		// the device work finishes, the all-off row reports success or failure in the status bar.
		SwingUtilities.invokeLater(() -> {
			final Object source = evt.getSource();
			final String host = this.optionsPanel.getTextFieldHost().getText().trim();
			final StatusBar statusBar = this.window.getStatusBar();
			final ProgressHandle handle = statusBar.getProgressHandle();
			final char[] password = this.optionsPanel.getPasswordField().getPasswordChars();
			final boolean toggle1 = (source == this.socketButtons[0] || source == this.socketPanels[0].getButtonPlug()) && this.socketButtons[0].isEnabled() && this.socketStates[0] != null;
			final boolean toggle2 = (source == this.socketButtons[1] || source == this.socketPanels[1].getButtonPlug()) && this.socketButtons[1].isEnabled() && this.socketStates[1] != null;
			final boolean toggle3 = (source == this.socketButtons[2] || source == this.socketPanels[2].getButtonPlug()) && this.socketButtons[2].isEnabled() && this.socketStates[2] != null;
			final boolean toggle4 = (source == this.socketButtons[3] || source == this.socketPanels[3].getButtonPlug()) && this.socketButtons[3].isEnabled() && this.socketStates[3] != null;
			final boolean turnOffAll = source == this.socketPanels[4].getButtonPlug();
			if (toggle1 || toggle2 || toggle3 || toggle4 || turnOffAll) {
				if (this.window != null) {
					// create a background worker which enables "working" mode for the windows GUI,
					// shows a wait cursor and an indeterminate progress bar in the status bar
					BackgroundWorker worker = BackgroundWorker.createWorker(1, () -> {
						// --------------startUi
						final Boolean[] oldStates = this.socketStates;
						try {
							this.socketStates = new Boolean[] { null, null, null, null };
							refreshUi(); // updates all buttons...
							// WHILE dealing with the server, the component is unavailable!
							this.optionsPanel.getButtonConnect().setEnabled(false);
							this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							handle.begin(); // start indeterminate progress bar in the status bar of the window
							handle.getProgressBar().setIndeterminate(true);
							statusBar.showMessage(BattmanApplication.getText(EnerGeniePowerSwitch.class, "SWITCHING"));
						} catch (Exception exc) {
							BattmanApplication.logException(exc);
						} finally {
							this.socketStates = oldStates;
						}
					}, 0, () -> {
						boolean toggleOk = false;
						try {
							if (toggle1)
								toggleOk = setSocketState(true, host, password, 1, !this.socketStates[0]);
							else if (toggle2)
								toggleOk = setSocketState(true, host, password, 2, !this.socketStates[1]);
							else if (toggle3)
								toggleOk = setSocketState(true, host, password, 3, !this.socketStates[2]);
							else if (toggle4)
								toggleOk = setSocketState(true, host, password, 4, !this.socketStates[3]);
							else if (turnOffAll) {
								// stops at the first socket that fails; later sockets reuse the login
								toggleOk = setSocketState(true, host, password, 1, false) && setSocketState(false, host, password, 2, false)
										&& setSocketState(false, host, password, 3, false) && setSocketState(false, host, password, 4, false);
							}
							onOperationEnd(host);
						} catch (Exception exc) {
							BattmanApplication.logException(exc);
						} finally {
							// --------------releaseUi
							try {
								// re-enable control and stop wait cursor
								this.optionsPanel.getButtonConnect().setEnabled(true);
								handle.getProgressBar().setIndeterminate(false); // stop indeterminate progress bar in the status bar of the window
								handle.end();
								this.window.setCursor(Cursor.getDefaultCursor());
							} catch (Exception e) {
								// can be ignored
							} finally {
								// refreshUi sits in the innermost finally block, so the buttons
								// reflect the new states even if restoring the cursor or the
								// progress bar throws.
								refreshUi();
								if (turnOffAll)
									if (toggleOk) {
										final String msg = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_ALL_OFF");
										this.window.getStatusBar().showMessage(msg, MessageType.INFO, 15000);
									} else {
										final String msg = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_ALL_OFF_ERR");
										this.window.getStatusBar().showMessage(msg, MessageType.ERROR, 5000);
									}
							}
						}
					}, null);
					worker.start();
				}
			} else if (source == this.optionsPanel.getButtonConnect()) { // connect pressed!!
				connect(true);
			} else if (source instanceof LinkButton) {
				// Only the link button from the last balloon tip reaches this branch; it opens the
				// settings tab.
				this.window.selectSettingsTab();
			}
		});
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		// Insertions and removals are treated the same way as attribute changes: each edit
		// triggers a full refreshUi, so tooltips pick up edited names.
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		changedUpdate(e);
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		refreshUi();
	}

	public boolean canExit() {
		return true; // always allowed to exit
	}

	/**
	 * Runs only when initial states are enabled and the window is visible. It switches only
	 * sockets whose known state differs from the configured one. For example, initial
	 * true,false,false,false against current false,false,true,false turns socket 1 on with a login
	 * and socket 3 off without one. Results are ignored; a failed switch nulls socketStates, so
	 * the remaining checks skip every later socket.
	 */
	public void applyInitialStates() {
		final boolean isVisible = this.window != null && this.window.getDockingManager() != null && this.window.getDockingManager().isWindowVisible(this.window);
		if (this.optionsPanel.getCheckBoxInitial().isSelected() && isVisible) // only with initial selected!
			runInBackground(() -> {
				final boolean[] initial = this.optionsPanel.getInitialStates();
				final char[] password = this.optionsPanel.getPasswordField().getPasswordChars();
				final String host = this.optionsPanel.getTextFieldHost().getText().trim();
				// only the first switch logs in
				boolean wasLoggedIn = false;
				// socketStates is read again after every switch, because setSocketState replaces
				// it with the states from the device reply.
				if (socketStates[0] != null && initial[0] != socketStates[0]) {
					setSocketState(!wasLoggedIn, host, password, 1, initial[0]);
					wasLoggedIn = true;
				}
				if (socketStates[1] != null && initial[1] != socketStates[1]) {
					setSocketState(!wasLoggedIn, host, password, 2, initial[1]);
					wasLoggedIn = true;
				}
				if (socketStates[2] != null && initial[2] != socketStates[2]) {
					setSocketState(!wasLoggedIn, host, password, 3, initial[2]);
					wasLoggedIn = true;
				}
				if (socketStates[3] != null && initial[3] != socketStates[3]) {
					setSocketState(!wasLoggedIn, host, password, 4, initial[3]);
					wasLoggedIn = true;
				}
				if (wasLoggedIn)
					onOperationEnd(host);
			});
	}

	/**
	 * Same pattern as applyInitialStates, applied to the exit states. It also checks optionsPanel,
	 * because the settings panel may never have been built.
	 */
	public void doOnExit() {
		final boolean isVisible = this.window != null && this.window.getDockingManager() != null && this.window.getDockingManager().isWindowVisible(this.window);
		if (this.optionsPanel != null && this.optionsPanel.getCheckBoxExit().isSelected() && isVisible) // only with exit selected!
			runInBackground(() -> {
				final boolean[] exit = this.optionsPanel.getExitStates();
				final char[] password = this.optionsPanel.getPasswordField().getPasswordChars();
				final String host = this.optionsPanel.getTextFieldHost().getText().trim();
				// only the first switch logs in
				boolean wasLoggedIn = false;
				if (socketStates[0] != null && exit[0] != socketStates[0]) {
					setSocketState(!wasLoggedIn, host, password, 1, exit[0]);
					wasLoggedIn = true;
				}
				if (socketStates[1] != null && exit[1] != socketStates[1]) {
					setSocketState(!wasLoggedIn, host, password, 2, exit[1]);
					wasLoggedIn = true;
				}
				if (socketStates[2] != null && exit[2] != socketStates[2]) {
					setSocketState(!wasLoggedIn, host, password, 3, exit[2]);
					wasLoggedIn = true;
				}
				if (socketStates[3] != null && exit[3] != socketStates[3]) {
					setSocketState(!wasLoggedIn, host, password, 4, exit[3]);
					wasLoggedIn = true;
				}
				if (wasLoggedIn)
					onOperationEnd(host);
			});
	}

	/**
	 * Wraps r in the same grey-out and restore steps as the socket toggles, then joins the worker,
	 * so the caller blocks until r and the UI restore have finished. Exceptions from r are logged
	 * and do not stop the restore.
	 */
	protected void runInBackground(final Runnable r) {
		final StatusBar statusBar = this.window.getStatusBar();
		final ProgressHandle handle = statusBar.getProgressHandle();
		BackgroundWorker worker = BackgroundWorker.createWorker(1, () -> {
			// --------------startUi
			final Boolean[] oldStates = this.socketStates;
			try {
				this.socketStates = new Boolean[] { null, null, null, null };
				refreshUi(); // updates all buttons...
				// WHILE dealing with the server, the component is unavailable!
				this.optionsPanel.getButtonConnect().setEnabled(false);
				this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				handle.begin(); // start indeterminate progress bar in the status bar of the window
				handle.getProgressBar().setIndeterminate(true);
				statusBar.showMessage(BattmanApplication.getText(EnerGeniePowerSwitch.class, "SWITCHING"));
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
			} finally {
				this.socketStates = oldStates;
			}
		}, 0, () -> {
			try {
				try {
					r.run();
				} catch (Exception exc) {
					BattmanApplication.logException(exc);
				}
			} finally {
				try {
					// re-enable control and stop wait cursor
					this.optionsPanel.getButtonConnect().setEnabled(true);
					handle.getProgressBar().setIndeterminate(false); // stop indeterminate progress bar in the status bar of the window
					handle.end();
					this.window.setCursor(Cursor.getDefaultCursor());
				} catch (Exception e) {
					// can be ignored
				} finally {
					refreshUi();
				}
			}
		}, null);
		worker.start();
		try {
			worker.join(); // wait for thread to be finished
		} catch (Exception exc) {
			// wait interrupted or background task failed
			BattmanApplication.logException(exc);
		}
	}

	/**
	 * With refreshUi true, a worker greys the UI, queries and restores, and the worker is
	 * returned. Otherwise the start step does nothing, the query runs on a new plain thread with
	 * no busy UI, and null is returned. In both cases socketStates is replaced only by the query
	 * result.
	 */
	protected BackgroundWorker connect(final boolean refreshUi) {
		final StatusBar statusBar = this.window.getStatusBar();
		final ProgressHandle handle = statusBar.getProgressHandle();
		Runnable startStatesRetrieval = () -> {
			// --------------startUi
			if (refreshUi)
				try {
					this.socketStates = new Boolean[] { null, null, null, null };
					refreshUi(); // updates all buttons...
					// WHILE dealing with the server, the component is unavailable!
					this.optionsPanel.getButtonConnect().setEnabled(false);
					this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					handle.begin(); // start indeterminate progress bar in the status bar of the window
					handle.getProgressBar().setIndeterminate(true);
					statusBar.showMessage(BattmanApplication.getText(EnerGeniePowerSwitch.class, "CONNECTING"));
				} catch (Exception exc) {
					BattmanApplication.logException(exc);
				}
		}, endStatesRetrieval = () -> {
			// --------------releaseUi
			try {
				this.socketStates = queryStates(this.optionsPanel.getTextFieldHost().getText(), this.optionsPanel.getPasswordField().getPasswordChars());
				refreshUi(); // updates all buttons (with above socketStates retrieved)...
				// initialized is still false only during the first connect, so initial states are
				// applied once, even if that first query failed.
				if (!this.initialized) // that is connect as at startup!
					applyInitialStates();
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
			} finally {
				try {
					// Set in the finally block, so a failed first connect still counts as
					// initialized and is not treated as startup again.
					this.initialized = true;
					if (refreshUi) {
						// re-enable control and stop wait cursor
						this.optionsPanel.getButtonConnect().setEnabled(true);
						handle.getProgressBar().setIndeterminate(false); // stop indeterminate progress bar in the status bar of the window
						handle.end();
						this.window.setCursor(Cursor.getDefaultCursor());
					}
				} catch (Exception e) {
					// can be ignored
				} finally {
					// The final refreshUi runs even when the restore steps throw, so the buttons
					// match whatever states the query left.
					refreshUi();
				}
			}
		};
		if (refreshUi) {
			BackgroundWorker worker = BackgroundWorker.createWorker(1, startStatesRetrieval, 250, endStatesRetrieval, null);
			try {
				worker.start();
			} catch (Exception exc) {
				// start failed, ignored
			}
			return worker;
		} else if (SwingUtilities.isEventDispatchThread()) {
			startStatesRetrieval.run(); // synchronous!
			new Thread(() -> endStatesRetrieval.run()).start(); // and asynchronous...
			return null;
		} else {
			SwingUtilities.invokeLater(() -> {
				startStatesRetrieval.run(); // synchronous!
				new Thread(() -> endStatesRetrieval.run()).start(); // and asynchronous...
			});
			return null;
		}
	}

	/**
	 * Method to adjust GUI appearance according to model state. All buttons enabled
	 * or not, right labels and colors etc.
	 */
	protected void refreshUi() {
		// Does nothing without a window. Any unknown socket marks the device as disconnected and
		// shows the not-found error. During the start steps this message appears briefly, and the
		// connecting or switching message shown right after it replaces it.
		if (this.window != null) {
			final boolean statesOk = this.socketStates[0] != null && this.socketStates[1] != null && this.socketStates[2] != null && this.socketStates[3] != null;
			this.window.setConnectStatus(statesOk);
			if (!statesOk) {
				final String msg = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_SOCKETS_INVALID");
				this.window.getStatusBar().showMessage(msg, MessageType.ERROR);
			} else {
				final String msg = BattmanApplication.getText(EnerGeniePowerSwitch.class, "MSG_OK");
				this.window.getStatusBar().showMessage(msg);
			}
			try {
				// Each socket's current row name feeds the tooltip text of both of its buttons.
				updateButtonAppearance(this.socketButtons[0], this.socketStates[0], this.socketPanels[0].getFieldName().getText(), this.socketPanels[0].getButtonPlug());
				updateButtonAppearance(this.socketButtons[1], this.socketStates[1], this.socketPanels[1].getFieldName().getText(), this.socketPanels[1].getButtonPlug());
				updateButtonAppearance(this.socketButtons[2], this.socketStates[2], this.socketPanels[2].getFieldName().getText(), this.socketPanels[2].getButtonPlug());
				updateButtonAppearance(this.socketButtons[3], this.socketStates[3], this.socketPanels[3].getFieldName().getText(), this.socketPanels[3].getButtonPlug());
				updateAllOffButton();
			} catch (Exception exc) {
				BattmanApplication.logException(exc);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected static Properties parseStatusPage(String msg) {
		Properties props = new Properties();
		/*
		 * collect all "var <name> = <value>;" entries as name/value pairs
		 */
		final String VAR = "((var[ ])([a-z]+)([ ]?[=][ ]?)([^;]+)([;]))";
		// The double cast is needed because findAll returns a raw Vector.
		for (String entry : (Vector<String>) (Vector) StringUtils.findAll(msg, VAR, 32)) {
			props.setProperty(entry.replaceFirst("^" + VAR + "$", "$3"), entry.replaceFirst("^" + VAR + "$", "$5"));
		}
		/*
		 * The socket names are found in (<td><h2 class="ener">)([^<]+)(</h2></td>),
		 * in the order name1, name2, name3, name4.
		 */
		final String NAME = "((<td><h2 class=\"ener\">)([^<]+)(</h2></td>))";
		Vector names = StringUtils.findAll(msg, NAME, 32);
		for (int i = 0; i < names.size(); i++) {
			String name = ((String) names.elementAt(i)).replaceFirst("^" + NAME + "$", "$3");
			// Names are numbered by their order in the page, so a fifth heading would become
			// name5, which no caller reads.
			props.setProperty("name" + (i + 1), name.trim());
		}
		return props;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
