/*
 * Shows the live state of one charger slot: the elapsed time, the assigned battery's name and
 * capacity, burn-in steps, status text, charged and discharged capacity, voltage and current, plus
 * three toggle buttons for battery, logging and charts. A caller pushes readings through
 * setDeviceData, which stores slotEmpty, rebuilds the border texts, fills the fields and then
 * refreshes the logging buttons through updateLogging. setBatteryData stores batteryConfig, and
 * both updateBorderTitle and updateLogging read it. Assigning the battery before the next
 * setDeviceData therefore decides whether logging can be enabled. createPanel builds a panel and
 * routes all three buttons to caller-supplied listeners.
 */
package com.lf.battman.docking.io.charger;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.gui.panels.GradientPanel;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ChargeManagerPanel extends GradientPanel {

    /**
     * Pads to at least two digits and is shared by every panel; for example, 5 formats as "05" and
     * 123 as "123".
     */
    public static DecimalFormat FORMAT_HHMM = new DecimalFormat("00");

	/**
	 * Shown as the large slot label; set once by the slot constructor.
	 */
	protected String slotName = null;
	/**
	 * Null means no battery is assigned. It supplies the name and capacity in the border text and
	 * is required before the logging button can be enabled.
	 */
	protected JDBCConfiguration batteryConfig = null;
	/**
	 * Starts true and is overwritten by each setDeviceData; resetBattery sets it back to true.
	 * updateLogging reads this field, not a parameter.
	 */
	protected boolean slotEmpty = true;

	protected JPanel panelMain;
	private JLabel labelElapsed;
	private JPanel panelBorder;
	private JLabel labelInfo;
	private JLabel labelBorder;
	protected JLabel labelSlot_I18N;
	private JLabel labelCharge_I18N;
	private JTextField fieldCharge;
	private JLabel labelCCap;
	private JLabel labelVoltage_I18N;
	private JTextField fieldVoltage;
	private JLabel labelVolts;
	private JLabel labelStatus;
	private JLabel labelDischarge_I18N;
	private JTextField fieldDischarge;
	private JLabel labelDCap;
	private JLabel labelCurrent_I18N;
	private JTextField fieldCurrent;
	private JLabel labelAmpere;
	private ColorToggleButton buttonBattery_I18N;
	private ColorToggleButton buttonLogging_I18N;
	private ColorToggleButton buttonCharts_I18N;
	
	/**
	 * Default texts are looked up by key through countTextsOf. In BORDER_TITLE, "[--:--]" holds
	 * the "--:--" placeholder that updateBorderTitle replaces with the elapsed time. This
	 * constructor is usable only at design time: outside it, the components are built and then an
	 * InstantiationException is raised.
	 */
	@Translations(entries={
			@I18nEntryAnnotation(key="BORDER_TITLE", text="[--:--]"),
			@I18nEntryAnnotation(key="TIP_DBLOG", text="Database logging is active"),
			@I18nEntryAnnotation(key="TIP_DBLOG_ERROR", text="Database logging is active, but datasets are pending (reconnect?)"),
			@I18nEntryAnnotation(key="TIP_FILELOG", text="Logging has been switched to file mode due to database errors"),
			@I18nEntryAnnotation(key="TIP_NOLOG", text="Start logging the measurement data into the database"),
			@I18nEntryAnnotation(key="TIP_UNSETBATTERY", text="Unset associated battery and stop logging"),
			@I18nEntryAnnotation(key="TIP_SETBATTERY", text="Set a battery from the connected database")})
	public ChargeManagerPanel() {
		try {
			initComponents();
			// At run time this check fails, so only a visual builder can create a panel without a
			// slot name.
			if (!Beans.isDesignTime()) {
				throw new InstantiationException("Do not use this constructor!");
			}
		} catch (Throwable thrown) {
			// sneakyThrow never returns normally; the throw keyword only satisfies the compiler,
			// and the checked exception escapes even though it is undeclared.
			throw sneakyThrow(thrown);
		}
	}

	public ChargeManagerPanel(String slotName) {
		initComponents();
		BattmanApplication.countTexts(this, ChargeManagerPanel.class);
		this.slotName = slotName;
		labelSlot_I18N.setText(slotName);
		// The info icon stays hidden until setBatteryData receives a non-null configuration.
		labelInfo.setVisible(false);
		// Every reading is -1 or null and the slot is empty, so the fields start blank and gray,
		// the unit labels are hidden, the battery button is disabled and logging shows the grey
		// icon.
		setDeviceData(-1,-1,null,null,-1,-1,-1,-1, true, -1, false, false, -1, false, null, -1, null);
	}
	
	/**
	 * Updates the values shown for this slot; a value of -1 marks it as unknown.
	 */
	public void setDeviceData(int hour, int minute, String burnInStatus, String chargingStatus, final double voltage, final double current, 
			double charged, double discharged, boolean slotEmpty, int loggingDatasetId, boolean useFullCharge, boolean useFullDischarge, 
			int loggingState, boolean loggingSuppressed, String[] burnInSteps, int burnInStage, String burnInStats) {
		// Stored first because updateLogging, called at the end, reads the field rather than the
		// argument.
		this.slotEmpty = slotEmpty;
		updateBorderTitle(hour, minute, burnInStatus, slotEmpty, burnInSteps, burnInStage, burnInStats);
		// The look-and-feel's inactive field color marks all four fields while the slot is empty.
		Color darkGray = UIManager.getDefaults().getColor("TextField.inactiveBackground");
		Color lightGreenBG = BalloonTips.LIGHT_GREEN;
		String status = null;
		Color  statusColor = Color.BLACK;
		// A charging status takes precedence over a burn-in status; if both are null the label is
		// blank. The color is black in every case.
		if (chargingStatus != null) {
			status = chargingStatus;
		} else if (burnInStatus != null) {
			status = burnInStatus;
		}
		labelStatus.setText(status != null ? status : "");
		labelStatus.setToolTipText(status);
		labelStatus.setForeground(statusColor);
		
		// Only exactly -1 or an empty slot blanks the field; for example, charged=1234.5 shows
		// "1234.5". The unit label below follows only the -1 check.
		fieldCharge.setText((charged != -1 && !slotEmpty) ? String.valueOf(charged) : null);
		fieldCharge.setToolTipText(fieldCharge.getText());
		// Gray when empty, light green when the full-charge flag is set, otherwise white; the
		// discharge field uses the same rule with its own flag.
		fieldCharge.setBackground(slotEmpty ? darkGray : (useFullCharge ? lightGreenBG : Color.WHITE));
		labelCCap.setVisible(charged != -1);
		fieldDischarge.setText((discharged != -1 && !slotEmpty) ? String.valueOf(discharged) : null);
		fieldDischarge.setToolTipText(fieldDischarge.getText());
		fieldDischarge.setBackground(slotEmpty ? darkGray : (useFullDischarge ? lightGreenBG : Color.WHITE));
		labelDCap.setVisible(discharged != -1);
		fieldVoltage.setText((voltage != -1 && !slotEmpty) ? String.valueOf(voltage) : null);
		fieldVoltage.setToolTipText(fieldVoltage.getText());
		fieldVoltage.setBackground(slotEmpty ? darkGray : Color.WHITE);
		labelVolts.setVisible(voltage != -1);
		fieldCurrent.setText((current != -1 && !slotEmpty) ? String.valueOf(current) : null);
		fieldCurrent.setToolTipText(fieldCurrent.getText());
		fieldCurrent.setBackground(slotEmpty ? darkGray : Color.WHITE);
		labelAmpere.setVisible(current != -1);
		// The battery can be chosen only for an occupied slot. An empty slot also drops any
		// assigned battery, which in turn disables logging in updateLogging below.
		buttonBattery_I18N.setEnabled(!this.slotEmpty);
		if (this.slotEmpty) {
			setBatteryData(null);
		}
		// Runs after the battery may have been cleared, so the enable state sees the current
		// batteryConfig.
		updateLogging(loggingState, loggingDatasetId, loggingSuppressed);
		// The texts and visibility of several children may have changed, so the layout is
		// invalidated and redrawn.
		this.panelMain.invalidate();
		this.panelMain.repaint();
	}

	/**
	 * Produces two texts. labelElapsed gets the translated title with the time filled in.
	 * labelBorder gets HTML made of the bold battery name, the capacity, the bold burn-in status,
	 * the step list and the stats, each followed by a non-breaking space.
	 */
	protected void updateBorderTitle(int hour, int minute, String burnInStatus, boolean slotEmpty, String[] burnInSteps, int burnInStage, String burnInStats) {
		String spacer = "&nbsp;";
		String s = BattmanApplication.countTextsOf(this.getClass(), "BORDER_TITLE");
		if (hour != -1 && minute != -1 && !slotEmpty) {
			// "(--:--)" is a regular expression whose group matches the literal "--:--"; for
			// example, hour 1 and minute 5 turn "[--:--]" into "[01:05]". A translation without
			// the placeholder is left unchanged.
			s = s.replaceAll("(--:--)", FORMAT_HHMM.format(hour) + ":" + FORMAT_HHMM.format(minute));
		}
		labelElapsed.setText(s);
		s = "<html>";
		String name = BatteryUtils.getBatteryName(batteryConfig, null);
		// Each part is added only when non-null, so a slot without battery data can still show its
		// status and steps.
		if (name != null) {
			s += "<b>" + name + "</b>" + spacer;
		}
		String capacity = BatteryUtils.getBatteryCapacity(batteryConfig, null, true);
		if (capacity != null) {
			s += capacity + spacer;
		}
		if (burnInStatus != null) {
			s += "<b>" + burnInStatus + "</b>" + spacer;
		}
		if (hour != -1 && minute != -1 && !slotEmpty) {
			s = s.replaceAll("(--:--)", FORMAT_HHMM.format(hour) + ":" + FORMAT_HHMM.format(minute));
		}
		// With no steps nothing is added. With a stage outside 0..length-1 all steps appear plain.
		// Otherwise the current stage is bold; for example, steps {"C","D","C"} with stage 1 give
		// "(C,<b>D</b>,C)".
		if (burnInSteps == null || burnInSteps.length < 1) {
			// NOOP
		} else if (burnInStage < 0 || burnInStage >= burnInSteps.length) {
			s += "(" + StringUtils.join(burnInSteps, ",") + ")" + spacer;
		} else {
			StringBuilder t = new StringBuilder(0);
			for (int i = 0; i < burnInSteps.length; i++) {
				// A comma goes before each step once the builder holds text, so a leading empty
				// step gets no comma after it.
				if (t.length() > 0) { t.append(","); }
				if (i == burnInStage) {
					t.append("<b>").append(burnInSteps[i]).append("</b>");
				} else {
					t.append(burnInSteps[i]);
				}
			}
			s += "(" + t + ")"+spacer;
		}
		if (burnInStats != null) {
			s += burnInStats;
		}
		s += "</html>";
		labelBorder.setText(s);
	}
	
	/**
	 * Chooses the logging icon and tooltip from the dataset id and state. A negative id always
	 * means not logging, whatever the state. States 1, 2 and 4 map to green, red and yellow.
	 * Charts stay possible only for not logging and state 1.
	 */
	public void updateLogging(int loggingState, int loggingDatasetId, boolean loggingSuppressed) {
		URL iconURL = null;
		String tip = null;
		boolean enableCharts = false;
		if (loggingDatasetId < 0) {
			iconURL = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_grey_16.png");
			tip = BattmanApplication.countTextsOf(this.getClass(), "TIP_NOLOG");
			enableCharts = true;
		} else if (loggingState == 1) {
			iconURL = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_green_16.png");
			tip = BattmanApplication.countTextsOf(this.getClass(), "TIP_DBLOG");
			enableCharts = true;
		} else if (loggingState == 2) {
			iconURL = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_red_16.png");
			tip = BattmanApplication.countTextsOf(this.getClass(), "TIP_DBLOG_ERROR");
		} else if (loggingState == 4) {
			iconURL = this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_yellow_16.png");
			tip = BattmanApplication.countTextsOf(this.getClass(), "TIP_FILELOG");
		} 
		// For any other state the icon and tooltip from the previous call stay in place; only the
		// enable flags are recomputed.
		if (iconURL != null && tip != null) {
			// Icons come from ResourceCache keyed by the URL string, and the result is cast to
			// ImageIcon.
			buttonLogging_I18N.setIcon(((ImageIcon) ResourceCache.getInstance().request(iconURL.toString())));
			buttonLogging_I18N.setToolTipText(tip);
		}
		// Logging needs an occupied slot, an assigned battery and no suppression. Charts
		// additionally need a state that allows them, and they can never be enabled while logging
		// is disabled.
		buttonLogging_I18N.setEnabled(!slotEmpty && batteryConfig != null && !loggingSuppressed);
		buttonCharts_I18N.setEnabled(enableCharts && buttonLogging_I18N.isEnabled());
	}
	
	public boolean isEmpty() {
		return slotEmpty; 
	}

	/**
	 * Clears the battery and redraws the border text without a time. It does not call
	 * updateLogging, so the logging buttons keep their enable state until the next setDeviceData
	 * or updateLogging.
	 */
	public void resetBattery() {
		slotEmpty = true;
		setBatteryData(null);
		updateBorderTitle(-1,-1,null,slotEmpty,null,-1,null);
	}

	/**
	 * The battery button toggles its meaning. With a configuration it offers to unset it; without
	 * one it offers to choose a battery. The border text shows the new name and capacity only
	 * after the next updateBorderTitle.
	 */
	public void setBatteryData(JDBCConfiguration batteryConfig) {
		this.batteryConfig = batteryConfig;
		labelInfo.setVisible(batteryConfig != null);
		if (labelInfo.isVisible()) {
			// The tooltip carries the full battery details as HTML.
			labelInfo.setToolTipText(BatteryUtils.getHTMLMyBatteryData(batteryConfig));
		}
		if (this.batteryConfig != null) {			
			buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/data_delete_16.png")));
			buttonBattery_I18N.setToolTipText(BattmanApplication.countTextsOf(this.getClass(), "TIP_UNSETBATTERY"));
		} else {
			buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/battery_16.png")));
			buttonBattery_I18N.setToolTipText(BattmanApplication.countTextsOf(this.getClass(), "TIP_SETBATTERY"));
		}
	}
	
	public boolean hasBatteryData() {
		return batteryConfig != null;
	}
	
	/**
	 * The buttons are exposed so that createPanel, or any other caller, can attach listeners; the
	 * panel itself reacts to no clicks.
	 */
	public JButton getButtonBattery() {
		return this.buttonBattery_I18N;
	}

	public JButton getButtonLogging() {
		return this.buttonLogging_I18N;
	}

	public JButton getButtonCharts() {
		return this.buttonCharts_I18N;
	}

	/**
	 * Panel factory.
	 */
	public static ChargeManagerPanel createPanel(String panelName, String panelTips, final ActionListener actionHandler, final PropertyChangeListener propertyHandler, boolean useDelayStart) {
		final ChargeManagerPanel p = new ChargeManagerPanel(panelName);
		p.getButtonBattery().setActionCommand(panelTips);
		p.getButtonBattery().addActionListener(actionHandler);
		p.getButtonLogging().setActionCommand(panelTips);
		p.getButtonLogging().addActionListener(actionHandler);
		p.getButtonLogging().addPropertyChangeListener(propertyHandler);
		p.getButtonCharts().setActionCommand(panelTips);
		p.getButtonCharts().addActionListener(actionHandler);
		p.setPanelColor("NOOP", useDelayStart);
		return p;
	}
	
	/**
	 * Sets the gradient's two end colors from a state string; an unrecognized string leaves the
	 * colors unchanged. In the "_UNKNOWN" variants only the left color switches to THEME_COLOR_2,
	 * while the right keeps the color of the known state.
	 */
	public void setPanelColor(String tips, boolean useDelayStart) {
		if ("NOOP".equals(tips)) {
	        Color c = UIManager.getDefaults().getColor("Panel.background");
	        // With delayed start the neutral panel is white; otherwise it takes the look-and-feel
	        // panel background.
	        setLeftColor(useDelayStart ? Color.WHITE : c); 
	        setRightColor(useDelayStart ? Color.WHITE : c);
		} else if ("CHARGING".equals(tips)) {
			setLeftColor(CoreConstants.THEME_COLOR_1);
			setRightColor(CoreConstants.THEME_COLOR_1);
		} else if ("CHARGING_UNKNOWN".equals(tips)) {
			setLeftColor(CoreConstants.THEME_COLOR_2);
			setRightColor(CoreConstants.THEME_COLOR_1);
		} else if ("SUCCESS".equals(tips)) {
			setLeftColor(CoreConstants.THEME_COLOR_3);
			setRightColor(CoreConstants.THEME_COLOR_3);
		} else if ("SUCCESS_UNKNOWN".equals(tips)) {
			setLeftColor(CoreConstants.THEME_COLOR_2);
			setRightColor(CoreConstants.THEME_COLOR_3);
		} else if ("ERROR".equals(tips)) {
			setLeftColor(CoreConstants.THEME_COLOR_4);
			setRightColor(CoreConstants.THEME_COLOR_4);
		}
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// @formatter:off
    private void initComponents() {//GEN-BEGIN:initComponents
        // panel1, panel2 and toolBar are local because only their children are read after
        // construction.
        panelMain = new JPanel();
        JPanel panel1 = new JPanel();
        labelElapsed = new JLabel();
        panelBorder = new JPanel();
        labelInfo = new JLabel();
        labelBorder = new JLabel();
        labelSlot_I18N = new JLabel();
        labelCharge_I18N = new JLabel();
        fieldCharge = new JTextField();
        labelCCap = new JLabel();
        labelVoltage_I18N = new JLabel();
        fieldVoltage = new JTextField();
        labelVolts = new JLabel();
        JPanel panel2 = new JPanel();
        labelStatus = new JLabel();
        labelDischarge_I18N = new JLabel();
        fieldDischarge = new JTextField();
        labelDCap = new JLabel();
        labelCurrent_I18N = new JLabel();
        fieldCurrent = new JTextField();
        labelAmpere = new JLabel();
        JPanel toolBar = new JPanel();
        buttonBattery_I18N = new ColorToggleButton();
        buttonLogging_I18N = new ColorToggleButton();
        buttonCharts_I18N = new ColorToggleButton();

        //======== this ========
        setName("this");
        setLayout(new BorderLayout());

        //======== panelMain ========
        {
            panelMain.setOpaque(false);
            panelMain.setName("panelMain");
            panelMain.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setOpaque(false);
                panel1.setBorder(new EmptyBorder(0, 5, 2, 5));
                panel1.setName("panel1");
                // Eleven columns and three rows. Columns 3 and 7 are fixed at 55 pixels for the
                // value fields, and columns 1 and 5 are 10-pixel spacers. Row 0 holds the titles;
                // rows 1 and 2 are 25 pixels each, for charge and voltage, then discharge and
                // current.
                panel1.setLayout(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 55, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                    {TableLayout.PREFERRED, 25, 25}}));
                ((TableLayout)panel1.getLayout()).setHGap(2);

                //---- labelElapsed ----
                labelElapsed.setText("[--:--]");
                labelElapsed.setName("labelElapsed");
                // The elapsed-time label spans columns 0 to 1 of the title row.
                panel1.add(labelElapsed, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //======== panelBorder ========
                {
                    panelBorder.setOpaque(false);
                    panelBorder.setName("panelBorder");
                    panelBorder.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

                    //---- labelInfo ----
                    labelInfo.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png")));
                    labelInfo.setOpaque(false);
                    labelInfo.setName("labelInfo");
                    panelBorder.add(labelInfo);

                    //---- labelBorder ----
                    labelBorder.setText(null);
                    labelBorder.setName("labelBorder");
                    panelBorder.add(labelBorder);
                }
                // The battery and burn-in text spans from column 2 to the last column, so long
                // HTML has the whole width.
                panel1.add(panelBorder, new TableLayoutConstraints(2, 0, 10, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- labelSlot_I18N ----
                labelSlot_I18N.setText("#");
                labelSlot_I18N.setFont(new Font("Tahoma", Font.BOLD, 36));
                labelSlot_I18N.setName("labelSlot_I18N");
                // The slot name spans both value rows in the first column, in a 36-point bold
                // font.
                panel1.add(labelSlot_I18N, new TableLayoutConstraints(0, 1, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

                //---- labelCharge_I18N ----
                labelCharge_I18N.setText("C=");
                labelCharge_I18N.setToolTipText("Charged capacity");
                labelCharge_I18N.setName("labelCharge_I18N");
                panel1.add(labelCharge_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- fieldCharge ----
                fieldCharge.setEditable(false);
                fieldCharge.setHorizontalAlignment(SwingConstants.RIGHT);
                fieldCharge.setName("fieldCharge");
                panel1.add(fieldCharge, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                //---- labelCCap ----
                labelCCap.setText("mAh");
                labelCCap.setName("labelCCap");
                panel1.add(labelCCap, new TableLayoutConstraints(4, 1, 4, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- labelVoltage_I18N ----
                labelVoltage_I18N.setText("U=");
                labelVoltage_I18N.setToolTipText("Voltage");
                labelVoltage_I18N.setName("labelVoltage_I18N");
                panel1.add(labelVoltage_I18N, new TableLayoutConstraints(6, 1, 6, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- fieldVoltage ----
                fieldVoltage.setEditable(false);
                fieldVoltage.setHorizontalAlignment(SwingConstants.RIGHT);
                fieldVoltage.setName("fieldVoltage");
                panel1.add(fieldVoltage, new TableLayoutConstraints(7, 1, 7, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                //---- labelVolts ----
                labelVolts.setText("V");
                labelVolts.setName("labelVolts");
                panel1.add(labelVolts, new TableLayoutConstraints(8, 1, 8, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //======== panel2 ========
                {
                    panel2.setBorder(new EmptyBorder(0, 5, 0, 0));
                    panel2.setOpaque(false);
                    panel2.setName("panel2");
                    panel2.setLayout(new TableLayout(new double[][] {
                        {TableLayout.PREFERRED},
                        {25}}));
                    ((TableLayout)panel2.getLayout()).setHGap(2);

                    //---- labelStatus ----
                    labelStatus.setText("CHA");
                    labelStatus.setFont(new Font("Tahoma", Font.BOLD, 20));
                    labelStatus.setName("labelStatus");
                    panel2.add(labelStatus, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));
                }
                // Column 9 holds the status in row 1 and the toolbar in row 2.
                panel1.add(panel2, new TableLayoutConstraints(9, 1, 9, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- labelDischarge_I18N ----
                labelDischarge_I18N.setText("D=");
                labelDischarge_I18N.setToolTipText("Discharged capacity");
                labelDischarge_I18N.setName("labelDischarge_I18N");
                panel1.add(labelDischarge_I18N, new TableLayoutConstraints(2, 2, 2, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- fieldDischarge ----
                fieldDischarge.setEditable(false);
                fieldDischarge.setHorizontalAlignment(SwingConstants.RIGHT);
                fieldDischarge.setName("fieldDischarge");
                panel1.add(fieldDischarge, new TableLayoutConstraints(3, 2, 3, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                //---- labelDCap ----
                labelDCap.setText("mAh");
                labelDCap.setName("labelDCap");
                panel1.add(labelDCap, new TableLayoutConstraints(4, 2, 4, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- labelCurrent_I18N ----
                labelCurrent_I18N.setText("I=");
                labelCurrent_I18N.setToolTipText("Current (charging or discharging depending on current program step)");
                labelCurrent_I18N.setName("labelCurrent_I18N");
                panel1.add(labelCurrent_I18N, new TableLayoutConstraints(6, 2, 6, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //---- fieldCurrent ----
                fieldCurrent.setEditable(false);
                fieldCurrent.setHorizontalAlignment(SwingConstants.RIGHT);
                fieldCurrent.setName("fieldCurrent");
                panel1.add(fieldCurrent, new TableLayoutConstraints(7, 2, 7, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                //---- labelAmpere ----
                labelAmpere.setText("mA");
                labelAmpere.setName("labelAmpere");
                panel1.add(labelAmpere, new TableLayoutConstraints(8, 2, 8, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                //======== toolBar ========
                {
                    toolBar.setOpaque(false);
                    toolBar.setName("toolBar");
                    // Three 22-pixel columns, one for each icon button.
                    toolBar.setLayout(new TableLayout(new double[][] {
                        {22, 22, 22},
                        {TableLayout.PREFERRED}}));

                    //---- buttonBattery_I18N ----
                    buttonBattery_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/battery_16.png")));
                    // Initial tooltips and icons; setBatteryData and updateLogging replace them
                    // from the translation keys.
                    buttonBattery_I18N.setToolTipText("Set a battery from the connected database");
                    buttonBattery_I18N.setOpaque(false);
                    buttonBattery_I18N.setIconTextGap(0);
                    buttonBattery_I18N.setName("buttonBattery_I18N");
                    toolBar.add(buttonBattery_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

                    //---- buttonLogging_I18N ----
                    buttonLogging_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_grey_16.png")));
                    buttonLogging_I18N.setToolTipText("Start logging the measurement data into the database, please a choose a battery first");
                    buttonLogging_I18N.setOpaque(false);
                    buttonLogging_I18N.setIconTextGap(0);
                    buttonLogging_I18N.setName("buttonLogging_I18N");
                    toolBar.add(buttonLogging_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));

                    //---- buttonCharts_I18N ----
                    buttonCharts_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/battman/resource/chart_line_16.png")));
                    buttonCharts_I18N.setToolTipText("Display the charts for the logged measurements");
                    buttonCharts_I18N.setOpaque(false);
                    buttonCharts_I18N.setIconTextGap(0);
                    buttonCharts_I18N.setName("buttonCharts_I18N");
                    toolBar.add(buttonCharts_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.TOP));
                }
                panel1.add(toolBar, new TableLayoutConstraints(9, 2, 9, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            }
            panelMain.add(panel1, BorderLayout.NORTH);
        }
        // Placed at NORTH so the content keeps its preferred height instead of stretching with the
        // panel.
        add(panelMain, BorderLayout.NORTH);
    }//GEN-END:initComponents

	// @formatter:on

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so any throwable passes through, and callers
		// infer an unchecked T without declaring a checked one.
		throw (T) thrown;
	}
}
