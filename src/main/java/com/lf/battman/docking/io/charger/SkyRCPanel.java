/*
 * Shows one charger slot's live readings in a Swing panel: elapsed time, the running program and
 * its steps, seven measurements with units, battery-type and current-ratio checks, and three
 * toolbar buttons for battery, logging and charts. Callers push each reading through
 * setDeviceData, which stores the slot-empty flag and then refreshes the border title, the battery
 * checks, the status text, the fields, the buttons and the logging icon, in that order. The
 * battery chosen from the database is held in batteryConfig through setBatteryData; it feeds the
 * border text, the BatteryUtils type and current checks, and the enabling of the logging and
 * charts buttons. A reading of -1, or a null string, counts as absent. createPanel builds a panel
 * in its empty state and wires the caller's listeners to its buttons, while the no-argument
 * constructor throws unless Beans reports design time.
 */
package com.lf.battman.docking.io.charger;

import com.lf.battman.core.CoreConstants;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.BatteryUtils;
import com.lf.battman.db.util.CurrentCheckResultDef;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.panels.SideColorPanel;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.StringUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import lombok.SneakyThrows;

/**
 * Panel showing the live measured data for the SkyRC cell slot.
 */
public class SkyRCPanel extends SideColorPanel {
	/**
	 * Pads each time component to at least two digits, so 5 becomes "05"; values of 100 or more
	 * keep all their digits, so 125 stays "125".
	 */
	public static DecimalFormat FORMAT_HHMM = new DecimalFormat("00");
	
	/**
	 * Slot label given to the constructor; it is shown in large type in labelSlot_I18N and is not
	 * read anywhere else in this class.
	 */
	protected String		slotName		= null;
	/**
	 * Battery picked from the database, or null; it is set only through setBatteryData. While it
	 * is null, the logging and charts buttons stay disabled, the border shows no battery name or
	 * capacity, and neither the type check nor the current check runs.
	 */
	protected JDBCConfiguration batteryConfig	= null;	
	/**
	 * Holds the last slotEmpty passed to setDeviceData, or true after resetBattery. updateLogging
	 * and the battery button read this field rather than a parameter, so it must be current before
	 * they run.
	 */
	protected boolean		slotEmpty		= true;
	
    /** Design-time constructor of the form SkyRCPanel; fails outside of design time. */
	@Translations(entries={
			@I18nEntryAnnotation(key="BORDER_TITLE",text="[--:--:--]"),
			@I18nEntryAnnotation(key="TIP_DBLOG",text="Database logging is active"),
			@I18nEntryAnnotation(key="TIP_DBLOG_ERROR",text="Database logging is active, but datasets are pending (reconnect?)"),
			@I18nEntryAnnotation(key="TIP_FILELOG",text="Logging has been switched to file mode due to database errors"),
			@I18nEntryAnnotation(key="TIP_NOLOG",text="Start logging the measurement data into the database"),
			@I18nEntryAnnotation(key="WARN_BATTERY_CELL_TYPE",text="The program for %pgmtype% executed by the device does not fit "
					+ "the inserted battery of type %batttype%!"),
			@I18nEntryAnnotation(key="TIP_UNSETBATTERY",text="Unset associated battery and stop logging"),
			@I18nEntryAnnotation(key="TIP_SETBATTERY",text="Set a battery from the connected database")})
	@SneakyThrows
    public SkyRCPanel() {
				
		// Components are built before the design-time check, so a GUI builder gets a complete
		// form; in a normal run they are built and then discarded by the exception below.
		initComponents();
		
		// Beans.isDesignTime is false in a normal run, so this path always throws there.
		// SneakyThrows lets the checked InstantiationException escape even though the constructor
		// declares no throws clause.
		if( !Beans.isDesignTime() )
			throw new InstantiationException( "Do not use this constructor!" );
    }    
    
    /**
     * Builds a panel for one slot and puts it in the empty state; createPanel calls this
     * constructor and then wires the listeners.
     */
    public SkyRCPanel(String slotName) {    	
        initComponents();
        
        BattmanApplication.countTexts(this, SkyRCPanel.class);
        
        this.slotName = slotName;
        
        // The slot name replaces the "#" that initComponents put there.
        this.labelSlot_I18N.setText(slotName);
    	
        // The battery info icon stays hidden until setBatteryData receives a battery.
        labelInfo.setVisible(false);
        
    	// Clears the texts and hides the warning icons that initComponents set up, so a new panel
    	// shows no type, no ratio and no warnings.
    	labelRatio.setText(null);
    	labelRatioInfo.setVisible(false);
    	
    	labelBattType.setText(null);
    	labelBattTypeWarn.setVisible(false);
    	    	
    	// Runs the normal update path with every reading absent (-1 or null) and slotEmpty true.
    	// This blanks the fields, greys their backgrounds, disables the buttons, clears any
    	// battery and shows the dashed timer.
    	setDeviceData(
				-1, -1, -1, //hour, minute, second (elapsed)
				null, 		//battery type
				null,  		//name of the current program
				null, 		//status message to be displayed
				-1.0,		//voltage
				-1.0, 		//current
				-1.0, 		//charge
				-1.0, 		//discharge
				-1.0, 		//power
				-1.0, 		//energy
				-1.0, 		//temperature
				null,		//temperature unit
				-1.0, 		//resistence
				true, 	//slot empty
				-1,		//logging id
				false,	//is detailed			
				false,	//is discharged
				-1,		//logging state
				false,	//logging disabled
				null,	//all steps of the current program (if any)
				-1,		//current step of the current program (if any)
				null	//extra information for the border
				);
    }
    
	/**
	 * Refreshes the whole panel from one device reading. A numeric reading equal to -1 counts as
	 * absent: its field is cleared and its unit label is hidden. When slotEmpty is true, every
	 * field is cleared and greyed whatever the values, the status text is blank, and the
	 * associated battery is dropped.
	 */
	public void setDeviceData(
			int hour, int minute, int second, 
			String batteryType,
			String programName, 			
			String statusMessage,
			double voltage,
			double current,
			double charge,
			double discharge,
			double power,
			double energy,
			double temperature,
			String tempUnit,
			double resistence,
			boolean slotEmpty,
			int loggingId,
			boolean isDetailed,
			boolean isDischarged,
			int loggingState,
			boolean loggingDisabled,
			String steps[],
			int currentStep,
			String extraInfo) {
		
		// Stored before the helpers below run, because updateLogging and the battery-button line
		// further down read the field, not the parameter.
		this.slotEmpty = slotEmpty;
				
		// Builds the elapsed-time label and the HTML border text from the timer, the program, its
		// steps, the extra info and the batteryConfig as it stands at this point.
		this.updateBorderTitle(hour, minute, second, programName, slotEmpty, steps, currentStep, extraInfo);
		
		// Runs the cell-type and current checks on the device's battery type and current, and
		// updates the type and ratio labels with their icons.
		this.updateBattData(batteryType, slotEmpty, current, isDetailed);
		
		// Empty slots get the look and feel's inactive text-field background. The highlight colour
		// marks the charge field when isDetailed is set and the discharge field when isDischarged
		// is set.
		UIDefaults defaults = UIManager.getDefaults();
    	Color color = defaults.getColor("TextField.inactiveBackground");
    	Color highlight = BalloonTips.highlightColor;
    	
		// The device's status message takes priority over the program name. With an empty slot,
		// status stays null, so the label shows an empty string and has no tooltip.
		String status = null;
		Color color2 = Color.BLACK;
		if(!slotEmpty) {
			if(statusMessage!=null)
				status = statusMessage;
			else if (programName!=null)
				status = programName;						
		}
    	this.labelStatus.setText(status != null ? status : ""); 
    	this.labelStatus.setToolTipText(status);
    	this.labelStatus.setForeground(color2);
    	
		// Each reading follows the same pattern. It has text only when the value is not -1 and the
		// slot is occupied, the tooltip copies that text, the background is grey for an empty
		// slot, and the unit label is visible whenever the value is not -1. For example, a charge
		// of 1200.0 with an occupied slot shows "1200.0", while a charge of -1 leaves the field
		// empty and hides "mAh".
		this.fieldCharge.setText(charge != -1 && !slotEmpty ? String.valueOf(charge) : null);
		this.fieldCharge.setToolTipText(this.fieldCharge.getText());
		// Charge and discharge are the only fields that can be highlighted, by isDetailed and
		// isDischarged respectively; the others are white or grey.
		this.fieldCharge.setBackground(slotEmpty ? color : isDetailed ? highlight : Color.WHITE);
		this.labelCCap.setVisible(charge != -1);
		this.fieldDischarge.setText(discharge != -1 && !slotEmpty ? String.valueOf(discharge) : null);
		this.fieldDischarge.setToolTipText(this.fieldDischarge.getText());
		this.fieldDischarge.setBackground(slotEmpty ? color : isDischarged ? highlight : Color.WHITE);
		this.labelDCap.setVisible(discharge != -1);
		this.fieldVoltage.setText(voltage != -1 && !slotEmpty ? String.valueOf(voltage) : null);
		this.fieldVoltage.setToolTipText(this.fieldVoltage.getText());
		this.fieldVoltage.setBackground(slotEmpty ? color : Color.WHITE);
		this.labelVolts.setVisible(voltage != -1);
		this.fieldCurrent.setText(current != -1 && !slotEmpty ? String.valueOf(current) : null);
		this.fieldCurrent.setToolTipText(this.fieldCurrent.getText());
		this.fieldCurrent.setBackground(slotEmpty ? color : Color.WHITE);
		this.labelAmpere.setVisible(current != -1);
		this.fieldPower.setText(power != -1 && !slotEmpty ? String.valueOf(power) : null);
		this.fieldPower.setToolTipText(this.fieldPower.getText());
		this.fieldPower.setBackground(slotEmpty ? color : Color.WHITE);
		this.labelWatts.setVisible(power != -1);
		this.fieldEnergy.setText(energy != -1 && !slotEmpty ? String.valueOf(energy) : null);
		this.fieldEnergy.setToolTipText(this.fieldEnergy.getText());
		this.fieldEnergy.setBackground(slotEmpty ? color : Color.WHITE);
		this.labelWattHours.setVisible(energy != -1);
		this.fieldTemperature.setText(temperature != -1 && !slotEmpty ? String.valueOf(temperature) : null);
		this.fieldTemperature.setToolTipText(this.fieldTemperature.getText());
		this.fieldTemperature.setBackground(slotEmpty ? color : Color.WHITE);
		// The unit text comes from the device, replacing the text set by initComponents, and is
		// cleared when the slot is empty; its visibility depends only on the temperature not being
		// -1.
		this.labelTempUnits.setText(tempUnit != null && !slotEmpty ? tempUnit : null);
		this.labelTempUnits.setVisible(temperature != -1);
		this.fieldResistence.setText(resistence != -1 && !slotEmpty ? String.valueOf(resistence) : null);
		this.fieldResistence.setToolTipText(this.fieldResistence.getText());
		this.fieldResistence.setBackground(slotEmpty ? color : Color.WHITE);
		this.labelMilliOhm.setVisible(resistence != -1);
		
		// A battery can only be set or unset while the slot is occupied.
		this.buttonBattery_I18N.setEnabled(!this.slotEmpty);
		
		// Emptying the slot drops the battery, which also restores the button's set-battery icon
		// and, through the null batteryConfig, disables logging in the call below.
		if(this.slotEmpty)
			setBatteryData(null);
				
		// Runs after setBatteryData, so the enabled state of the logging and charts buttons
		// reflects the battery as it now stands.
		updateLogging(loggingState, loggingId, loggingDisabled);
		
		// Marks the layout as stale and asks for a repaint, so that the changed texts and
		// visibility flags show.
		panelMain.invalidate();
		panelMain.repaint();
	}
	
	/**
	 * Builds the top row. labelElapsed gets the translated title, with its "--:--:--" run replaced
	 * by the elapsed time. labelBorder gets one HTML line made of the battery name, the capacity,
	 * the program, the steps and the extra info, each of the first four followed by a non-breaking
	 * space.
	 */
	protected void updateBorderTitle(int hour, int minute, int second, String programName, 
										boolean slotEmpty, String steps[], int currentStep,
										String extraInfo) {
		// An HTML non-breaking space, placed between the parts of the border text.
		String space = "&nbsp;";
		// Translated title; the annotation's default text is "[--:--:--]".
		String borderText= BattmanApplication.getText( 
				this.getClass(), 
				"BORDER_TITLE") 
			;
		
		String title = null;
		
		//set border timer									
    	if( hour != -1 	&&
    		minute != -1 &&
    		second != -1 &&
    		!slotEmpty ) 
    	{
    		// replaceAll takes a regex in which the parentheses only group, so the text "--:--:--"
    		// is replaced and the brackets stay. With hour 1, minute 2 and second 3, the default
    		// title becomes "[01:02:03]". A translation that lacks that run is shown unchanged.
    		title = borderText.replaceAll(
        			"(--:--:--)", 
        			FORMAT_HHMM.format(hour) 	+ ":" +
        			FORMAT_HHMM.format(minute) 	+ ":" +
        			FORMAT_HHMM.format(second)
        			);
    	} else {    		
    		// If any time component is -1, or the slot is empty, the title keeps its dashes.
    		title = borderText;
    	}
		labelElapsed.setText(title);
		
		
		//Build text for the right border
		String txt = "<html>";
		
		//set battery information
		String battName = BatteryUtils.getBatteryName(batteryConfig, null);
		// The name and the capacity come from batteryConfig through BatteryUtils; a null result
		// leaves that part out. Unlike the program and the steps, these parts are added even when
		// the slot is flagged empty.
		if(battName!=null) {
			txt += "<b>" + battName + "</b>" + space;
		}
		String battCap = BatteryUtils.getBatteryCapacity(batteryConfig, null, true);
		if(battCap!=null) {
			txt += battCap + space;
		}
		
		//the current executed program
		if(programName!=null && !slotEmpty)
			txt += "<b>" + programName + "</b>" + space;
		
		//the description of ALL steps to perform for the current program (if any)
		if(steps!=null &&
			steps.length >= 1 &&
			!slotEmpty) {						
			// With a currentStep inside the array, the steps are joined by ">" and the current one
			// is bold. For example, steps {"Charge","Rest","Discharge"} with currentStep 1 give
			// "(Charge><b>Rest</b>>Discharge)". Any other index, such as -1, joins the steps
			// without bold text.
			if(currentStep>=0 && 
					currentStep<steps.length) {
				StringBuilder builder = new StringBuilder(0);
				for(int i=0;i<steps.length;i++) {
					// The separator goes before every step except the first, which is detected by
					// the builder still being empty.
					if(builder.length() > 0) builder.append(">");
					if(i==currentStep)
						//bold
						builder.append("<b>").append(steps[i]).append("</b>");
					else
						builder.append(steps[i]);
				}
				txt += "(" + builder + ")" + space;
			} else 
				txt += "(" + StringUtils.join(steps, ">") + ")" + space;
		}
								
		//extra information
		if(extraInfo!=null) {
			// Appended as it is, so it can carry HTML markup of its own; it is added even for an
			// empty slot and gets no trailing space.
			txt += extraInfo;
		}					
		
		txt += "</html>";					
		labelBorder.setText(txt);		
	}
	
	/**
	 * Set the data of the battery associated to the device.
	 * 
	 * @param deviceBatteryType
	 * @param slotEmpty
	 * @param current
	 * @param detailed
	 */
	protected void updateBattData(String deviceBatteryType, boolean slotEmpty, double current, boolean detailed) {
		
		//Update battery type information and warnings if necessary!
		String deviceBatteryTypeStr = "";		
		// An empty slot or a missing type leaves the text empty, which also suppresses the type
		// warning below.
		if(deviceBatteryType!=null && !slotEmpty) {
			deviceBatteryTypeStr += deviceBatteryType;
		}
		
		labelBattType.setText(deviceBatteryTypeStr);
		
		boolean showWarn = false;
		// The warning needs both a type on screen and a battery set; it shows when the
		// BatteryUtils cell-type check returns false for the device's battery type.
		if(!labelBattType.getText().isEmpty() && this.batteryConfig!=null) {
			showWarn = !BatteryUtils.checkBatteryCellTypeForSkyRCProgram(this.batteryConfig, deviceBatteryType);
			if(showWarn){				
				// Fills %pgmtype% with the device's type and %batttype% with the battery's cell
				// type, passing "n/a" to the lookup as its fallback.
				String tooltipTxt = BattmanApplication.getTextReplaced( 
						this.getClass(), 
						"WARN_BATTERY_CELL_TYPE", 
						new String[] {"%pgmtype%","%batttype%"}, 
						new String[] {deviceBatteryType, 
								BatteryUtils.getBatteryCellType(this.batteryConfig, "n/a")});				
				// The tooltip is replaced only when the warning shows; a hidden icon keeps
				// whatever tooltip it had.
				this.labelBattTypeWarn.setToolTipText(tooltipTxt);
			}
		}
		// The icon is hidden whenever any of the conditions above fails, so the visibility matches
		// this update.
		labelBattTypeWarn.setVisible(showWarn);
				
		
		//Update ratio information and warnings if necessary!
		String ratioStr = "";
		// res stays null unless the current check runs, and that check needs a device type, an
		// occupied slot and a battery.
		CurrentCheckResultDef res = null;
		if(deviceBatteryType!=null && !slotEmpty && this.batteryConfig!=null) {
			res = BatteryUtils.checkCurrentForSkyRCProgram(batteryConfig, deviceBatteryType, current);
			ratioStr = res.ratioText;			
		}
		
		labelRatio.setText(ratioStr);
		
		showWarn = false;
		// The info icon appears whenever the check produced a non-empty ratio text. Its tooltip is
		// the HTML result from BatteryUtils, which receives the detailed flag.
		if(!labelRatio.getText().isEmpty() && res!=null) {
			showWarn = true;
			String tooltipTxt = BatteryUtils.getHTMLCheckResult(res, batteryConfig, detailed);
			this.labelRatioInfo.setToolTipText(tooltipTxt);
		}
		this.labelRatioInfo.setVisible(showWarn);		
	}
	
	/**
	 * Update the logging button and the charts button according to the given logging state.
	 * @param service
	 * @param loggingId
	 * @param disabled
	 */
	public void updateLogging(int service, int loggingId, boolean disabled) {
		// Picks the icon and the tooltip from the logging state. A negative loggingId means
		// logging has not started (grey). Otherwise service 1 means database logging (green), 2
		// means database logging with pending datasets (red) and 4 means file logging (yellow).
		// Only the grey and green states allow the charts button.
		URL imageResource = null;
		String tooltip = null;		
		boolean enableChartButton = false;
		
		// loggingId is tested first, so the service value is ignored until logging has an id.
		if(loggingId<0) {
			//logging has not yet started
			imageResource = this.getClass().getResource(
					"/com/lf/battman/resource/bullet_ball_glass_grey_16.png");
			tooltip = BattmanApplication.getText(
					this.getClass(), 
					"TIP_NOLOG");							
			enableChartButton = true;
			
		} else if(service==1) {
			//everything ok
			imageResource = this.getClass().getResource(
					"/com/lf/battman/resource/bullet_ball_glass_green_16.png");
			tooltip = BattmanApplication.getText(
					this.getClass(), 
					"TIP_DBLOG");				
			enableChartButton = true;
			
		} else if(service==2) {
			//db failure
			imageResource = this.getClass().getResource(
					"/com/lf/battman/resource/bullet_ball_glass_red_16.png");
			tooltip = BattmanApplication.getText(
					this.getClass(), 
					"TIP_DBLOG_ERROR");
			
		} else if(service==4) {
			//switched to file logging
			imageResource = this.getClass().getResource(
					"/com/lf/battman/resource/bullet_ball_glass_yellow_16.png");
			tooltip = BattmanApplication.getText(
					this.getClass(), 
					"TIP_FILELOG");
		}
				
		// For any other service value nothing is picked, and the button keeps the icon and tooltip
		// it already had.
		if (imageResource != null
				&& tooltip != null) {
			// The icon is fetched from ResourceCache by the URL's string form and cast to
			// ImageIcon.
			buttonLogging_I18N.setIcon(
					(ImageIcon) ResourceCache.getInstance().request(
							imageResource.toString()));
			buttonLogging_I18N.setToolTipText(tooltip);
		}
		// Logging needs an occupied slot, a battery and no disabled flag. For example, service 1
		// with loggingId 7 but no battery gives a green icon, yet both the logging and the charts
		// buttons stay disabled.
		this.buttonLogging_I18N.setEnabled(!slotEmpty && batteryConfig!=null && !disabled);
		
		// The charts button depends on the logging button's enabled state set just above, so these
		// two statements must keep their order.
		this.buttonCharts_I18N.setEnabled(  enableChartButton && 
											this.buttonLogging_I18N.isEnabled());
	}
	
	/**
	 * Returns whether the slot associated to this panel is empty or not.
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// Reflects the last setDeviceData call, or true after resetBattery.
		return slotEmpty;
	}
	
	/**
	 * Reset the battery data and mark the slot as empty.
	 */
	public void resetBattery() {
		// Set before the calls below; the same value is then passed on to updateBorderTitle.
		this.slotEmpty = true;
		// Cleared before the border is rebuilt, because updateBorderTitle reads batteryConfig for
		// the name and the capacity.
		setBatteryData(null);		
		
		// All -1 values and nulls give the dashed title and a border with no program or steps.
		updateBorderTitle(-1, -1, -1, null, this.slotEmpty, null, -1, null);
		
		// With a null type and an empty slot, the type and ratio labels are blanked and both
		// warning icons are hidden. The measurement fields keep their values until the next
		// setDeviceData.
		updateBattData(null, true, -1, true);
	}
	
	/**
	 * Set the battery data in order to assist the logging.
	 * 
	 * @param battery
	 */
	public void setBatteryData(JDBCConfiguration battery) {
		// Replaces the battery and resets the views derived from it. The type and ratio labels and
		// their icons are cleared here and are refilled only by the next setDeviceData, because
		// the checks need device data.
		this.batteryConfig = battery;
		
		// The info icon, with the battery's HTML summary as its tooltip, shows only while a
		// battery is set.
		this.labelInfo.setVisible(this.batteryConfig!=null);
		if(this.labelInfo.isVisible()) {
			this.labelInfo.setToolTipText(BatteryUtils.getHTMLMyBatteryData(this.batteryConfig));
		}
    	this.labelRatioInfo.setVisible(false);
    	
    	this.labelBattTypeWarn.setVisible(false);		
    	this.labelRatio.setText(null);
    	this.labelBattType.setText(null);
		
		// The battery button toggles its meaning: with a battery it offers to unset it, and
		// without one it offers to choose one, so its listener can call hasBatteryData to tell
		// which action applies.
		if (this.batteryConfig!=null) {
			this.buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/data_delete_16.png")));
			this.buttonBattery_I18N.setToolTipText(BattmanApplication.getText(
					this.getClass(), "TIP_UNSETBATTERY"));
		} else {
			this.buttonBattery_I18N.setIcon(new ImageIcon(this.getClass().getResource("/com/lf/battman/resource/battery_16.png")));
			this.buttonBattery_I18N.setToolTipText(BattmanApplication.getText(
					this.getClass(), "TIP_SETBATTERY"));
		}
	}
	
	/**
	 * Returns whether battery information is available.
	 * 
	 * @return
	 */
	public boolean hasBatteryData() {
		return this.batteryConfig!=null;
	}
	
	/**
	 * Returns the battery button.
	 * 
	 * @return
	 */
	public JButton getButtonBattery() {
		// The same button instance whose enabled state, icon and tooltip setDeviceData and
		// setBatteryData change; createPanel wires listeners to it.
		return this.buttonBattery_I18N;
	}
	
	/**
	 * Returns the logging button.
	 * 
	 * @return
	 */
	public JButton getButtonLogging() {
		return this.buttonLogging_I18N;
	}
	
	/**
	 * Returns the charts button.
	 * 
	 * @return
	 */
	public JButton getButtonCharts() {
		return this.buttonCharts_I18N;
	}
	
	/**
	 * Create a new panel, connect the listeners and set the background color.
	 * @param slotName
	 * @param command
	 * @param actionListener
	 * @param propertyChangeListener
	 * @param setWhiteBackgroundColor
	 * @return
	 */
	public static SkyRCPanel createPanel(String slotName, String command, 
														ActionListener actionListener, 
														PropertyChangeListener propertyChangeListener,
														boolean setWhiteBackgroundColor) {
		// The panel starts in the empty state, because the constructor calls setDeviceData with
		// slotEmpty true.
		SkyRCPanel panel = new SkyRCPanel(slotName);
		
		//Connect the battery button
		panel.getButtonBattery().setActionCommand(command);
		// All three buttons get the same action command, so the command alone cannot tell the
		// buttons apart; the event source can.
		panel.getButtonBattery().addActionListener(actionListener);
		
		//Connect the logging button
		panel.getButtonLogging().setActionCommand(command);
		panel.getButtonLogging().addActionListener(actionListener);
		// Only the logging button reports property changes, such as the enabled state and the icon
		// that updateLogging sets.
		panel.getButtonLogging().addPropertyChangeListener(propertyChangeListener);
		
		//Connect the chart button
		panel.getButtonCharts().setActionCommand(command);
		panel.getButtonCharts().addActionListener(actionListener);
		
		//Adjust the panel color!
		panel.setPanelColor(
				"NOOP", 
				setWhiteBackgroundColor);
		
		return panel;
	}
	
	/**
	 * Sets the background or colored side bars of the panel.
	 * 
	 * @param type
	 * @param whiteBackground
	 */
	public void setPanelColor(String type, boolean whiteBackground) {
		// Unknown type strings leave both side colours unchanged. "NOOP" uses white or the look
		// and feel's panel background. The other types paint the left and right bars with the
		// CoreConstants theme colours, and the "_UNKNOWN" variants use THEME_COLOR_2 on the left.
		if ("NOOP"
				.equals(type)) {
			UIDefaults defaults = UIManager.getDefaults();
			Color back = defaults
			.getColor("Panel.background");		
			// The same colour goes on both sides, so the panel shows no coloured bars.
			setLeftColor(whiteBackground ? Color.WHITE : back);
			setRightColor(whiteBackground ? Color.WHITE : back);
		} else if ("CHARGING"
				.equals(type)) {
			setLeftColor(
					CoreConstants.THEME_COLOR_1);
			setRightColor(
					CoreConstants.THEME_COLOR_1);
		} else if ("CHARGING_UNKNOWN"
				.equals(type)) {
			setLeftColor(
					CoreConstants.THEME_COLOR_2);
			setRightColor(
					CoreConstants.THEME_COLOR_1);
		} else if ("SUCCESS"
				.equals(type)) {
			setLeftColor(
					CoreConstants.THEME_COLOR_3);
			setRightColor(
					CoreConstants.THEME_COLOR_3);
		} else if ("SUCCESS_UNKNOWN"
				.equals(type)) {
			setLeftColor(
					CoreConstants.THEME_COLOR_2);
			setRightColor(
					CoreConstants.THEME_COLOR_3);
		} else if ("ERROR"
				.equals(type)) {
			setLeftColor(
					CoreConstants.THEME_COLOR_4);
			setRightColor(
					CoreConstants.THEME_COLOR_4);
		}		
	}
	
	/** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the component tree. panelMain sits at the top of this panel and holds panel1, a
        // TableLayout grid of 11 columns and 6 rows. panel1, panel2 and toolBar are local
        // variables, not fields.
        panelMain = new javax.swing.JPanel();
        javax.swing.JPanel panel1 = new javax.swing.JPanel();
        labelElapsed = new javax.swing.JLabel();
        panelBorder = new javax.swing.JPanel();
        labelInfo = new javax.swing.JLabel();
        labelBorder = new javax.swing.JLabel();
        labelSlot_I18N = new javax.swing.JLabel();
        labelCharge_I18N = new javax.swing.JLabel();
        fieldCharge = new javax.swing.JTextField();
        labelCCap = new javax.swing.JLabel();
        labelVoltage_I18N = new javax.swing.JLabel();
        fieldVoltage = new javax.swing.JTextField();
        labelVolts = new javax.swing.JLabel();
        javax.swing.JPanel panel2 = new javax.swing.JPanel();
        labelStatus = new javax.swing.JLabel();
        labelDischarge_I18N = new javax.swing.JLabel();
        fieldDischarge = new javax.swing.JTextField();
        labelDCap = new javax.swing.JLabel();
        labelCurrent_I18N = new javax.swing.JLabel();
        fieldCurrent = new javax.swing.JTextField();
        labelAmpere = new javax.swing.JLabel();
        panelRatio = new javax.swing.JPanel();
        labelRatio = new javax.swing.JLabel();
        labelRatioInfo = new javax.swing.JLabel();
        javax.swing.JPanel toolBar = new javax.swing.JPanel();
        buttonBattery_I18N = new com.lf.commons.gui.buttons.ColorToggleButton();
        buttonLogging_I18N = new com.lf.commons.gui.buttons.ColorToggleButton();
        buttonCharts_I18N = new com.lf.commons.gui.buttons.ColorToggleButton();
        labelPower_I18N = new javax.swing.JLabel();
        fieldPower = new javax.swing.JTextField();
        labelWatts = new javax.swing.JLabel();
        labelEnergy_I18N = new javax.swing.JLabel();
        fieldEnergy = new javax.swing.JTextField();
        labelWattHours = new javax.swing.JLabel();
        panelType = new javax.swing.JPanel();
        labelBattType = new javax.swing.JLabel();
        labelBattTypeWarn = new javax.swing.JLabel();
        labelTemperature_I18N = new javax.swing.JLabel();
        fieldTemperature = new javax.swing.JTextField();
        labelTempUnits = new javax.swing.JLabel();
        labelResistence_I18N = new javax.swing.JLabel();
        fieldResistence = new javax.swing.JTextField();
        labelMilliOhm = new javax.swing.JLabel();

        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        panelMain.setOpaque(false);
        panelMain.setName("panelMain"); // NOI18N
        panelMain.setLayout(new java.awt.BorderLayout());

        panel1.setOpaque(false);
        panel1.setBorder(new javax.swing.border.EmptyBorder(0, 5, 2, 5));
        panel1.setName("panel1"); // NOI18N
        // Columns: 0 holds the slot number; 1 and 5 are fixed 10-pixel gaps; 2–4 and 6–8 are
        // label, field and unit groups with 55-pixel fields; 9 holds the status, ratio, type and
        // toolbar; 10 fills the rest. Rows: 0 is the title, 1 is a 2-pixel gap, and 2–5 are
        // 22-pixel rows, each holding two readings.
        panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, 10.0, 17.0, 55.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 55.0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, 2.0, 22.0, 22.0, 22.0, 22.0}}));
        ((info.clearthought.layout.TableLayout)panel1.getLayout()).setHGap(2);

        labelElapsed.setText("[--:--:--]");
        labelElapsed.setIconTextGap(0);
        labelElapsed.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        labelElapsed.setName("labelElapsed"); // NOI18N
        // The elapsed time spans columns 0–2 of row 0, and panelBorder takes columns 3–10 beside
        // it.
        panel1.add(labelElapsed, new info.clearthought.layout.TableLayoutConstraints(0, 0, 2, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panelBorder.setOpaque(false);
        panelBorder.setName("panelBorder"); // NOI18N
        // FlowLayout with no gaps keeps the info icon directly in front of the border text.
        panelBorder.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        labelInfo.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/commons/resource/about_16.png"))); // NOI18N
        labelInfo.setOpaque(false);
        labelInfo.setName("labelInfo"); // NOI18N
        panelBorder.add(labelInfo);

        labelBorder.setText(null);
        labelBorder.setName("labelBorder"); // NOI18N
        panelBorder.add(labelBorder);

        panel1.add(panelBorder, new info.clearthought.layout.TableLayoutConstraints(3, 0, 10, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelSlot_I18N.setText("#");
        labelSlot_I18N.setFont(new java.awt.Font("Tahoma", 1, 36)); // NOI18N
        labelSlot_I18N.setName("labelSlot_I18N"); // NOI18N
        // The slot number spans rows 2–3 in bold 36-point type and is aligned to the top.
        panel1.add(labelSlot_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 2, 0, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.TOP));

        labelCharge_I18N.setText("C=");
        labelCharge_I18N.setToolTipText("Charged capacity");
        labelCharge_I18N.setName("labelCharge_I18N"); // NOI18N
        panel1.add(labelCharge_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 2, 2, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldCharge.setEditable(false);
        fieldCharge.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldCharge.setName("fieldCharge"); // NOI18N
        panel1.add(fieldCharge, new info.clearthought.layout.TableLayoutConstraints(3, 2, 3, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelCCap.setText("mAh");
        labelCCap.setName("labelCCap"); // NOI18N
        panel1.add(labelCCap, new info.clearthought.layout.TableLayoutConstraints(4, 2, 4, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelVoltage_I18N.setText("U=");
        labelVoltage_I18N.setToolTipText("Voltage");
        labelVoltage_I18N.setName("labelVoltage_I18N"); // NOI18N
        panel1.add(labelVoltage_I18N, new info.clearthought.layout.TableLayoutConstraints(6, 2, 6, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldVoltage.setEditable(false);
        fieldVoltage.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldVoltage.setName("fieldVoltage"); // NOI18N
        panel1.add(fieldVoltage, new info.clearthought.layout.TableLayoutConstraints(7, 2, 7, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelVolts.setText("V");
        labelVolts.setName("labelVolts"); // NOI18N
        panel1.add(labelVolts, new info.clearthought.layout.TableLayoutConstraints(8, 2, 8, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panel2.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 0));
        panel2.setOpaque(false);
        panel2.setName("panel2"); // NOI18N
        panel2.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED}, {25.0}}));
        ((info.clearthought.layout.TableLayout)panel2.getLayout()).setHGap(2);

        // setDeviceData overwrites this text on every update.
        labelStatus.setText("Charge");
        labelStatus.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        labelStatus.setName("labelStatus"); // NOI18N
        panel2.add(labelStatus, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.TOP));

        panel1.add(panel2, new info.clearthought.layout.TableLayoutConstraints(9, 2, 9, 2, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelDischarge_I18N.setText("D=");
        labelDischarge_I18N.setToolTipText("Discharged capacity");
        labelDischarge_I18N.setName("labelDischarge_I18N"); // NOI18N
        panel1.add(labelDischarge_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 3, 2, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldDischarge.setEditable(false);
        fieldDischarge.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldDischarge.setName("fieldDischarge"); // NOI18N
        panel1.add(fieldDischarge, new info.clearthought.layout.TableLayoutConstraints(3, 3, 3, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelDCap.setText("mAh");
        labelDCap.setName("labelDCap"); // NOI18N
        panel1.add(labelDCap, new info.clearthought.layout.TableLayoutConstraints(4, 3, 4, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelCurrent_I18N.setText("I=");
        labelCurrent_I18N.setToolTipText("Current (charging or discharging depending on current program step)");
        labelCurrent_I18N.setName("labelCurrent_I18N"); // NOI18N
        panel1.add(labelCurrent_I18N, new info.clearthought.layout.TableLayoutConstraints(6, 3, 6, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldCurrent.setEditable(false);
        fieldCurrent.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldCurrent.setName("fieldCurrent"); // NOI18N
        panel1.add(fieldCurrent, new info.clearthought.layout.TableLayoutConstraints(7, 3, 7, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelAmpere.setText("mA");
        labelAmpere.setName("labelAmpere"); // NOI18N
        panel1.add(labelAmpere, new info.clearthought.layout.TableLayoutConstraints(8, 3, 8, 3, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panelRatio.setOpaque(false);
        panelRatio.setName("panelRatio"); // NOI18N
        panelRatio.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{10.0, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)panelRatio.getLayout()).setHGap(5);

        // The constructor clears this text; updateBattData later fills it from the current check.
        labelRatio.setText("0.5C");
        labelRatio.setName("labelRatio"); // NOI18N
        panelRatio.add(labelRatio, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelRatioInfo.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/commons/resource/about_16.png"))); // NOI18N
        labelRatioInfo.setOpaque(false);
        labelRatioInfo.setName("labelRatioInfo"); // NOI18N
        panelRatio.add(labelRatioInfo, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panel1.add(panelRatio, new info.clearthought.layout.TableLayoutConstraints(9, 3, 9, 3, info.clearthought.layout.TableLayoutConstraints.LEFT, info.clearthought.layout.TableLayoutConstraints.CENTER));

        toolBar.setOpaque(false);
        toolBar.setName("toolBar"); // NOI18N
        // Three fixed 22-pixel columns hold the battery, logging and charts buttons; the toolbar
        // sits in row 5 of column 9.
        toolBar.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{22.0, 22.0, 22.0}, {TableLayout.PREFERRED}}));

        // setBatteryData later swaps this icon and tooltip, and updateLogging swaps the logging
        // button's.
        buttonBattery_I18N.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/battman/resource/battery_16.png"))); // NOI18N
        buttonBattery_I18N.setToolTipText("Set a battery from the connected database");
        buttonBattery_I18N.setOpaque(false);
        buttonBattery_I18N.setIconTextGap(0);
        buttonBattery_I18N.setName("buttonBattery_I18N"); // NOI18N
        toolBar.add(buttonBattery_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.TOP));

        buttonLogging_I18N.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/battman/resource/bullet_ball_glass_grey_16.png"))); // NOI18N
        buttonLogging_I18N.setToolTipText("Start logging the measurement data into the database, please a choose a battery first");
        buttonLogging_I18N.setOpaque(false);
        buttonLogging_I18N.setIconTextGap(0);
        buttonLogging_I18N.setName("buttonLogging_I18N"); // NOI18N
        toolBar.add(buttonLogging_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.TOP));

        buttonCharts_I18N.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/battman/resource/chart_line_16.png"))); // NOI18N
        buttonCharts_I18N.setToolTipText("Display the charts for the logged measurements");
        buttonCharts_I18N.setOpaque(false);
        buttonCharts_I18N.setIconTextGap(0);
        buttonCharts_I18N.setName("buttonCharts_I18N"); // NOI18N
        toolBar.add(buttonCharts_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.TOP));

        panel1.add(toolBar, new info.clearthought.layout.TableLayoutConstraints(9, 5, 9, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelPower_I18N.setText("P=");
        labelPower_I18N.setToolTipText("Power");
        labelPower_I18N.setName("labelPower_I18N"); // NOI18N
        panel1.add(labelPower_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 4, 2, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldPower.setEditable(false);
        fieldPower.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldPower.setName("fieldPower"); // NOI18N
        panel1.add(fieldPower, new info.clearthought.layout.TableLayoutConstraints(3, 4, 3, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelWatts.setText("W");
        labelWatts.setName("labelWatts"); // NOI18N
        panel1.add(labelWatts, new info.clearthought.layout.TableLayoutConstraints(4, 4, 4, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelEnergy_I18N.setText("E=");
        labelEnergy_I18N.setToolTipText("Energy");
        labelEnergy_I18N.setName("labelEnergy_I18N"); // NOI18N
        panel1.add(labelEnergy_I18N, new info.clearthought.layout.TableLayoutConstraints(6, 4, 6, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldEnergy.setEditable(false);
        fieldEnergy.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldEnergy.setName("fieldEnergy"); // NOI18N
        panel1.add(fieldEnergy, new info.clearthought.layout.TableLayoutConstraints(7, 4, 7, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelWattHours.setText("Wh");
        labelWattHours.setName("labelWattHours"); // NOI18N
        panel1.add(labelWattHours, new info.clearthought.layout.TableLayoutConstraints(8, 4, 8, 4, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panelType.setOpaque(false);
        panelType.setName("panelType"); // NOI18N
        panelType.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{10.0, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)panelType.getLayout()).setHGap(5);

        // The constructor clears this text; updateBattData later shows the device's battery type.
        labelBattType.setText("NiMH");
        labelBattType.setName("labelBattType"); // NOI18N
        panelType.add(labelBattType, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelBattTypeWarn.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/commons/resource/warning_16.png"))); // NOI18N
        labelBattTypeWarn.setOpaque(false);
        labelBattTypeWarn.setName("labelBattTypeWarn"); // NOI18N
        panelType.add(labelBattTypeWarn, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        panel1.add(panelType, new info.clearthought.layout.TableLayoutConstraints(9, 4, 9, 4, info.clearthought.layout.TableLayoutConstraints.LEFT, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelTemperature_I18N.setText("T=");
        labelTemperature_I18N.setToolTipText("Battery temperature");
        labelTemperature_I18N.setName("labelTemperature_I18N"); // NOI18N
        panel1.add(labelTemperature_I18N, new info.clearthought.layout.TableLayoutConstraints(2, 5, 2, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldTemperature.setEditable(false);
        fieldTemperature.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldTemperature.setName("fieldTemperature"); // NOI18N
        panel1.add(fieldTemperature, new info.clearthought.layout.TableLayoutConstraints(3, 5, 3, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        // Shows "°C/°F" until setDeviceData sets the unit reported by the device.
        labelTempUnits.setText("\u00b0C/\u00b0F");
        labelTempUnits.setName("labelTempUnits"); // NOI18N
        panel1.add(labelTempUnits, new info.clearthought.layout.TableLayoutConstraints(4, 5, 4, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        labelResistence_I18N.setText("R=");
        labelResistence_I18N.setToolTipText("Battery IR");
        labelResistence_I18N.setName("labelResistence_I18N"); // NOI18N
        panel1.add(labelResistence_I18N, new info.clearthought.layout.TableLayoutConstraints(6, 5, 6, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        fieldResistence.setEditable(false);
        fieldResistence.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fieldResistence.setName("fieldResistence"); // NOI18N
        panel1.add(fieldResistence, new info.clearthought.layout.TableLayoutConstraints(7, 5, 7, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.CENTER));

        labelMilliOhm.setText("m\u2126");
        labelMilliOhm.setName("labelMilliOhm"); // NOI18N
        panel1.add(labelMilliOhm, new info.clearthought.layout.TableLayoutConstraints(8, 5, 8, 5, info.clearthought.layout.TableLayoutConstraints.FULL, info.clearthought.layout.TableLayoutConstraints.FULL));

        // panelMain and panel1 both sit in NORTH, so the form keeps its preferred height at the
        // top of the panel.
        panelMain.add(panel1, java.awt.BorderLayout.NORTH);

        add(panelMain, java.awt.BorderLayout.NORTH);
    }


    // Variables declaration
    private com.lf.commons.gui.buttons.ColorToggleButton buttonBattery_I18N;
    /**
     * Created by initComponents; setDeviceData, updateLogging and setBatteryData change their
     * enabled state, icons and tooltips.
     */
    private com.lf.commons.gui.buttons.ColorToggleButton buttonCharts_I18N;
    private com.lf.commons.gui.buttons.ColorToggleButton buttonLogging_I18N;
    private javax.swing.JLabel labelAmpere;
    private javax.swing.JLabel labelBattType;
    private javax.swing.JLabel labelBattTypeWarn;
    private javax.swing.JLabel labelBorder;
    private javax.swing.JLabel labelCCap;
    private javax.swing.JLabel labelCharge_I18N;
    private javax.swing.JLabel labelCurrent_I18N;
    private javax.swing.JLabel labelDCap;
    private javax.swing.JLabel labelDischarge_I18N;
    private javax.swing.JLabel labelElapsed;
    private javax.swing.JLabel labelEnergy_I18N;
    private javax.swing.JLabel labelInfo;
    private javax.swing.JLabel labelMilliOhm;
    private javax.swing.JLabel labelPower_I18N;
    private javax.swing.JLabel labelRatio;
    private javax.swing.JLabel labelRatioInfo;
    private javax.swing.JLabel labelResistence_I18N;
    /**
     * Protected, like panelMain and the state fields, so subclasses can reach it.
     */
    protected javax.swing.JLabel labelSlot_I18N;
    private javax.swing.JLabel labelStatus;
    private javax.swing.JLabel labelTempUnits;
    private javax.swing.JLabel labelTemperature_I18N;
    private javax.swing.JLabel labelVoltage_I18N;
    private javax.swing.JLabel labelVolts;
    private javax.swing.JLabel labelWattHours;
    private javax.swing.JLabel labelWatts;
    private javax.swing.JPanel panelBorder;
    /**
     * setDeviceData invalidates and repaints this panel after each update.
     */
    protected javax.swing.JPanel panelMain;
    private javax.swing.JPanel panelRatio;
    private javax.swing.JPanel panelType;
    /**
     * Read-only, right-aligned text fields that setDeviceData fills.
     */
    private javax.swing.JTextField fieldCharge;
    private javax.swing.JTextField fieldCurrent;
    private javax.swing.JTextField fieldDischarge;
    private javax.swing.JTextField fieldEnergy;
    private javax.swing.JTextField fieldPower;
    private javax.swing.JTextField fieldResistence;
    private javax.swing.JTextField fieldTemperature;
    private javax.swing.JTextField fieldVoltage;

}
