/*
 * Builds a Swing panel for six serial-port settings: interface, baud rate, data bits, stop bits,
 * parity and flow control. Each setting is a label and combo box in its own row panel, and the six
 * rows sit in a two-column, three-row grid inside a titled border. setParams reads a Properties
 * object under six fixed keys, hides each row whose key is absent and selects the matching item.
 * updateParams writes all six selections back under the same keys, so the key strings in both
 * methods must stay in step. setConfigurable and setShowBorder change the editing state and the
 * frame, and hasData reports whether setParams left any row showing.
 */
package com.lf.battman.docking.io.other;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.g.c.ComboBoxItems;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SerialParamsPanel extends JPanel {

	/**
	 * Declares the BORDER_TITLE key and its default text; setShowBorder looks up this key to title
	 * the frame.
	 */
	@Translations(value = { @I18nEntryAnnotation(key = "BORDER_TITLE", text = "Serial Settings") })
	public SerialParamsPanel() {
		super();
		
		// Must run first: every later step, and every other method, dereferences the components
		// created here, so reordering it causes NullPointerExceptions.
		this.initComponents();

		// In a GUI builder only the layout is built. The builder then shows the hard-coded border
		// title and empty combos, and no application texts or device lists are looked up.
		if (Beans.isDesignTime())
			return;

		// APPLY LOCALE TEXTS //
		BattmanApplication.countTexts(this, SerialParamsPanel.class);

		// Replaces the hard-coded border from initComponents with one titled from the BORDER_TITLE
		// text.
		this.setShowBorder(true);
		
		// Fills each combo with its choices so setParams can later find items by value.
		// updateParams casts each selected item to BatteryItem, so the items placed here must be
		// of that type.
		DeviceUtils.populateWithInterfaces(this.comboBoxInterface, null, false);
		DeviceUtils.populateWithBaudrates(this.comboBoxBaudrate, null, false);
		DeviceUtils.populateWithDatabits(this.comboBoxDatabits, null, false);
		DeviceUtils.populateWithStopbits(this.comboBoxStopbits, null, false);
		DeviceUtils.populateWithParities(this.comboBoxParity, null, false);
		DeviceUtils.populateWithFlowControls(this.comboBoxFlowControl, null, false);
	}

	/**
	 * Applies one group of settings. For each key, a missing value hides that row, and the value
	 * is also used to look up and select the combo item. For example, props holding only BAUDRATE
	 * leaves just the baud-rate row visible and hides the other five. String.valueOf turns a
	 * missing value into the text "null" for the tooltip, but that row is hidden by then.
	 */
	public void setParams(Properties props) {
		String value;

		value = props.getProperty("INTERFACE"); //$NON-NLS-1$
		this.panelInterface.setVisible(value != null);
		this.comboBoxInterface.setSelectedItem(ComboBoxItems.findItem(this.comboBoxInterface, value));
		this.comboBoxInterface.setToolTipText(String.valueOf(value));

		value = props.getProperty("BAUDRATE"); //$NON-NLS-1$
		this.panelBaudrate.setVisible(value != null);
		this.comboBoxBaudrate.setSelectedItem(ComboBoxItems.findItem(this.comboBoxBaudrate, value));
		this.comboBoxBaudrate.setToolTipText(String.valueOf(value));
		
		value = props.getProperty("DATABITS"); //$NON-NLS-1$
		this.panelDatabits.setVisible(value != null);
		this.comboBoxDatabits.setSelectedItem(ComboBoxItems.findItem(this.comboBoxDatabits, value));
		this.comboBoxDatabits.setToolTipText(String.valueOf(value));
		
		value = props.getProperty("STOPBITS"); //$NON-NLS-1$
		this.panelStopbits.setVisible(value != null);
		this.comboBoxStopbits.setSelectedItem(ComboBoxItems.findItem(this.comboBoxStopbits, value));
		this.comboBoxStopbits.setToolTipText(String.valueOf(value));
		
		value = props.getProperty("PARITY"); //$NON-NLS-1$
		this.panelParity.setVisible(value != null);
		this.comboBoxParity.setSelectedItem(ComboBoxItems.findItem(this.comboBoxParity, value));
		this.comboBoxParity.setToolTipText(String.valueOf(value));
		
		value = props.getProperty("FLOWCONTROL"); //$NON-NLS-1$
		this.panelFlowControl.setVisible(value != null);
		this.comboBoxFlowControl.setSelectedItem(ComboBoxItems.findItem(this.comboBoxFlowControl, value));
		this.comboBoxFlowControl.setToolTipText(String.valueOf(value));
		
		// Passes the labels of the left grid column (interface, data bits, parity) together, then
		// the right column (baud rate, stop bits, flow control), matching where initComponents
		// places each row.
		BalloonTips.alignComponents(new Component[] { this.labelInterface_I18N, this.labelDatabits_I18N, this.labelParity_I18N });
		BalloonTips.alignComponents(new Component[] { this.labelBaudrate_I18N, this.labelStopbits_I18N, this.labelFlowControl_I18N });
		// Marks the grid's layout stale and requests a repaint after the visibility changes above,
		// so the panel is laid out again for the rows now shown.
		this.panelBaseProps.invalidate();
		this.panelBaseProps.repaint();
	}
	
	/**
	 * true builds a fresh titled border from the BORDER_TITLE text. this.getClass() names the
	 * runtime class, so a subclass looks up the text under its own class. false removes the border
	 * entirely.
	 */
	public void setShowBorder(boolean status) {
		if (status) {
			String borderTitle = BattmanApplication.getText(this.getClass(), "BORDER_TITLE");		 //$NON-NLS-1$
			this.panelBaseProps_I18N.setBorder(new TitledBorder(null, borderTitle, TitledBorder.LEADING, TitledBorder.TOP));
		} else {
			this.panelBaseProps_I18N.setBorder(null);
		}
	}
	
	/**
	 * True for any border at all, including the hard-coded one set in initComponents, not only one
	 * set by setShowBorder.
	 */
	public boolean getShowBorder() {
		return this.panelBaseProps_I18N.getBorder() != null;
	}
	
	/**
	 * Enables or disables all six combos together. updateParams checks only the interface combo's
	 * enabled state, so passing false here turns updateParams into a no-op.
	 */
	public void setConfigurable(boolean enableStatus) {
		this.comboBoxInterface.setEnabled(enableStatus);
		this.comboBoxBaudrate.setEnabled(enableStatus);
		this.comboBoxDatabits.setEnabled(enableStatus);
		this.comboBoxStopbits.setEnabled(enableStatus);
		this.comboBoxParity.setEnabled(enableStatus);
		this.comboBoxFlowControl.setEnabled(enableStatus);
	}
	
	/**
	 * Writes the selections back only while the interface combo is enabled and its row is visible;
	 * otherwise props is left unchanged. Once past this check, all six keys are written, including
	 * those whose rows setParams hid. For example, if props had no PARITY when setParams ran,
	 * PARITY is still written here from whatever the hidden parity combo selects.
	 */
	public void updateParams(Properties props) {
		if (!this.comboBoxInterface.isEnabled() || !this.panelInterface.isVisible())
			return;
		
		// Stores the item's value rather than its display text, converted with String.valueOf,
		// under the same key setParams read.
		props.setProperty("INTERFACE", String.valueOf(((BatteryItem) this.comboBoxInterface.getSelectedItem()).getValue())); //$NON-NLS-1$
		props.setProperty("BAUDRATE", String.valueOf(((BatteryItem) this.comboBoxBaudrate.getSelectedItem()).getValue())); //$NON-NLS-1$
		props.setProperty("DATABITS", String.valueOf(((BatteryItem) this.comboBoxDatabits.getSelectedItem()).getValue())); //$NON-NLS-1$
		props.setProperty("STOPBITS", String.valueOf(((BatteryItem) this.comboBoxStopbits.getSelectedItem()).getValue())); //$NON-NLS-1$
		props.setProperty("PARITY", String.valueOf(((BatteryItem) this.comboBoxParity.getSelectedItem()).getValue())); //$NON-NLS-1$
		props.setProperty("FLOWCONTROL", String.valueOf(((BatteryItem) this.comboBoxFlowControl.getSelectedItem()).getValue())); //$NON-NLS-1$
	}
	
	/**
	 * Rows are hidden or shown only by setParams. A JPanel starts visible, so this returns true
	 * before setParams is first called, and false only after a call whose props had none of the
	 * six keys.
	 */
	public boolean hasData() {
		return this.panelInterface.isVisible()
				|| this.panelBaudrate.isVisible()
				|| this.panelDatabits.isVisible()
				|| this.panelStopbits.isVisible()
				|| this.panelParity.isVisible()
				|| this.panelFlowControl.isVisible();
	}

	/**
	 * Outermost container, placed in the centre of this panel's BorderLayout.
	 */
	protected JPanel panelProperties;
	/**
	 * Carries the titled border that setShowBorder and getShowBorder manage; it holds
	 * panelBaseProps as its only child.
	 */
	protected JPanel panelBaseProps_I18N;
	/**
	 * The two-column grid holding the six row panels; setParams relays it out after changing row
	 * visibility.
	 */
	protected JPanel panelBaseProps;

	/**
	 * Each row panel wraps one label and its combo, so setParams can hide the pair with a single
	 * setVisible call.
	 */
	private JPanel panelInterface;
	protected JLabel labelInterface_I18N;
	protected JComboBox comboBoxInterface;
	
	private JPanel panelBaudrate;
	protected JLabel labelBaudrate_I18N;
	protected JComboBox comboBoxBaudrate;
	
	private JPanel panelDatabits;
	protected JLabel labelDatabits_I18N;
	protected JComboBox comboBoxDatabits;
	
	private JPanel panelStopbits;
	protected JLabel labelStopbits_I18N;
	protected JComboBox comboBoxStopbits;
	
	private JPanel panelParity;
	protected JLabel labelParity_I18N;
	protected JComboBox comboBoxParity;
	
	private JPanel panelFlowControl;
	protected JLabel labelFlowControl_I18N;
	protected JComboBox comboBoxFlowControl;

    /**
     * Builds the nesting: this panel holds panelProperties, which holds the bordered
     * panelBaseProps_I18N, which holds the panelBaseProps grid, which holds six row panels of one
     * label and one combo each. The label texts and the border title set here are defaults that
     * the constructor replaces outside design time.
     */
    private void initComponents() {
        this.panelProperties = new JPanel();
        this.panelBaseProps_I18N = new JPanel();
        this.panelBaseProps = new JPanel();

        this.panelInterface = new JPanel();
        this.labelInterface_I18N = new javax.swing.JLabel();
        this.comboBoxInterface = new javax.swing.JComboBox<>();
        
        this.panelBaudrate = new JPanel();
        this.labelBaudrate_I18N = new javax.swing.JLabel();
        this.comboBoxBaudrate = new javax.swing.JComboBox<>();
        
        this.panelDatabits = new JPanel();
        this.labelDatabits_I18N = new javax.swing.JLabel();
        this.comboBoxDatabits = new javax.swing.JComboBox<>();
        
        this.panelStopbits = new JPanel();
        this.labelStopbits_I18N = new javax.swing.JLabel();
        this.comboBoxStopbits = new javax.swing.JComboBox<>();
        
        this.panelParity = new JPanel();
        this.labelParity_I18N = new javax.swing.JLabel();
        this.comboBoxParity = new javax.swing.JComboBox<>();
        
        this.panelFlowControl = new JPanel();
        this.labelFlowControl_I18N = new javax.swing.JLabel();
        this.comboBoxFlowControl = new javax.swing.JComboBox<>();
        
        //======== this ========
        setLayout(new BorderLayout());

        //======== panelProperties ========
        {
            // One column filling the width and one row at its preferred height; the 15 px vertical
            // gap is the spacing TableLayout puts between rows.
            this.panelProperties.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {TableLayout.PREFERRED}}));
            ((TableLayout)this.panelProperties.getLayout()).setVGap(15);

            //======== panelBaseProps_I18N ========
            {
                // Default title shown at design time; at runtime setShowBorder replaces this
                // border with a localized one.
                this.panelBaseProps_I18N.setBorder(new TitledBorder(null, "Serial Settings", TitledBorder.LEADING, TitledBorder.TOP));
                this.panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
                    {TableLayout.FILL},
                    {TableLayout.PREFERRED}}));
                ((TableLayout)this.panelBaseProps_I18N.getLayout()).setVGap(2);

                //======== panelBaseProps ========
                {
                	this.panelBaseProps.setBorder(new EmptyBorder(5, 5, 0, 5));
                	// The first column takes its preferred width and the second fills the rest;
                	// the three rows take their preferred heights, with 15 px between the columns.
                	this.panelBaseProps.setLayout(new TableLayout(new double[][] {
                		{TableLayout.PREFERRED, TableLayout.FILL},
                		{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                	((TableLayout)this.panelBaseProps.getLayout()).setHGap(15);

                	//======== panelInterface ========
                	{
                		// The 5 px bottom inset spaces the grid rows apart. The same value is
                		// repeated for every row panel, so all rows stay evenly spaced.
                		this.panelInterface.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelInterface.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelInterface.getLayout()).setHGap(10);
                        ((TableLayout)this.panelInterface.getLayout()).setVGap(5);

                        //---- labelInterface_I18N ----
                        this.labelInterface_I18N.setText("Interface"); //$NON-NLS-1$
                        // Links the label to its combo, so the label's mnemonic, if one is set,
                        // moves focus to the combo and accessibility tools read the label as the
                        // combo's name.
                        this.labelInterface_I18N.setLabelFor(this.comboBoxInterface);
                        // TableLayoutConstraints takes the first column and row, the last column
                        // and row, then the horizontal and vertical alignment. Here the label
                        // fills cell (0,0) of the row.
                        this.panelInterface.add(this.labelInterface_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        // Clears only the bold bit and keeps any other style bits; for example,
                        // BOLD|ITALIC (3) & ~BOLD (1) gives ITALIC (2).
                        this.comboBoxInterface.setFont(this.comboBoxInterface.getFont().deriveFont(this.comboBoxInterface.getFont().getStyle() & ~Font.BOLD));
                        // LEFT alignment keeps the combo at its preferred width instead of
                        // stretching it across the FILL column, while FULL lets it take the row's
                        // height.
                        this.panelInterface.add(this.comboBoxInterface, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Grid cells are (column, row): interface (0,0), baud rate (1,0), data bits
                	// (0,1), stop bits (1,1), parity (0,2), flow control (1,2). The label groups
                	// in setParams follow this column split.
                	this.panelBaseProps.add(this.panelInterface, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                	//======== panelBaudrate ========
                	{
                		this.panelBaudrate.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelBaudrate.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelBaudrate.getLayout()).setHGap(10);
                        ((TableLayout)this.panelBaudrate.getLayout()).setVGap(5);

                        //---- labelBaudrate_I18N ----
                        this.labelBaudrate_I18N.setText("Baud Rate"); //$NON-NLS-1$
                        this.labelBaudrate_I18N.setLabelFor(this.comboBoxBaudrate);
                        this.panelBaudrate.add(this.labelBaudrate_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        this.comboBoxBaudrate.setFont(this.comboBoxBaudrate.getFont().deriveFont(this.comboBoxBaudrate.getFont().getStyle() & ~Font.BOLD));
                        this.panelBaudrate.add(this.comboBoxBaudrate, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Right column, top row.
                	this.panelBaseProps.add(this.panelBaudrate, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                	//======== panelDatabits ========
                	{
                		this.panelDatabits.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelDatabits.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelDatabits.getLayout()).setHGap(10);
                        ((TableLayout)this.panelDatabits.getLayout()).setVGap(5);

                        //---- labelDatabits_I18N ----
                        this.labelDatabits_I18N.setText("Data Bits"); //$NON-NLS-1$
                        this.labelDatabits_I18N.setLabelFor(this.comboBoxDatabits);
                        this.panelDatabits.add(this.labelDatabits_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        this.comboBoxDatabits.setFont(this.comboBoxDatabits.getFont().deriveFont(this.comboBoxDatabits.getFont().getStyle() & ~Font.BOLD));
                        this.panelDatabits.add(this.comboBoxDatabits, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Left column, middle row.
                	this.panelBaseProps.add(this.panelDatabits, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                	//======== panelStopbits ========
                	{
                		this.panelStopbits.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelStopbits.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelStopbits.getLayout()).setHGap(10);
                        ((TableLayout)this.panelStopbits.getLayout()).setVGap(5);

                        //---- labelStopbits_I18N ----
                        this.labelStopbits_I18N.setText("Stop Bits"); //$NON-NLS-1$
                        this.labelStopbits_I18N.setLabelFor(this.comboBoxStopbits);
                        this.panelStopbits.add(this.labelStopbits_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        this.comboBoxStopbits.setFont(this.comboBoxStopbits.getFont().deriveFont(this.comboBoxStopbits.getFont().getStyle() & ~Font.BOLD));
                        this.panelStopbits.add(this.comboBoxStopbits, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Right column, middle row.
                	this.panelBaseProps.add(this.panelStopbits, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                	//======== panelParity ========
                	{
                		this.panelParity.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelParity.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelParity.getLayout()).setHGap(10);
                        ((TableLayout)this.panelParity.getLayout()).setVGap(5);

                        //---- labelParity_I18N ----
                        this.labelParity_I18N.setText("Parity"); //$NON-NLS-1$
                        this.labelParity_I18N.setLabelFor(this.comboBoxParity);
                        this.panelParity.add(this.labelParity_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        this.panelParity.add(this.comboBoxParity, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Left column, bottom row.
                	this.panelBaseProps.add(this.panelParity, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                	//======== panelFlowControl ========
                	{
                		this.panelFlowControl.setBorder(new EmptyBorder(0, 0, 5, 0));
                        this.panelFlowControl.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.FILL},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout)this.panelFlowControl.getLayout()).setHGap(10);
                        ((TableLayout)this.panelFlowControl.getLayout()).setVGap(5);

                        //---- labelFlowControl_I18N ----
                        this.labelFlowControl_I18N.setText("Flow Control"); //$NON-NLS-1$
                        this.labelFlowControl_I18N.setLabelFor(this.comboBoxFlowControl);
                        this.panelFlowControl.add(this.labelFlowControl_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        
                        this.panelFlowControl.add(this.comboBoxFlowControl, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                	}
                	// Right column, bottom row.
                	this.panelBaseProps.add(this.panelFlowControl, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                	
                    // The grid sits inside the bordered panel, so the title frames all six rows
                    // together.
                    this.panelBaseProps_I18N.add(this.panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                // The bordered panel occupies panelProperties' only cell.
                this.panelProperties.add(this.panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                
            }
        }
        // CENTER lets panelProperties take all the space this panel is given.
        add(this.panelProperties, BorderLayout.CENTER);
    }
}
