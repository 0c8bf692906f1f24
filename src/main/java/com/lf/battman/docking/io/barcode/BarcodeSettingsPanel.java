/*
 * Shows and edits three barcode scanner settings (format, regular expression and regex group) and
 * moves them to and from a Properties object under the keys BARCODE_SCANNER_FORMAT,
 * BARCODE_SCANNER_REGEX and BARCODE_SCANNER_REGEX_GROUP. The constructor builds the widgets, fills
 * both combo boxes and then listens to the format combo. setParams loads stored values into the
 * widgets, and updateParams writes the current selections back. updateComps runs after each load,
 * each read-only change and each format change. It enables the regex field and group combo only
 * for the generic format on an editable panel, and fills in default expressions where SerialDevice
 * supplies them.
 */
package com.lf.battman.docking.io.barcode;

import com.lf.battman.device.SerialDevice;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.db.util.DeviceUtils;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.combo.ComboItems;
import com.lf.commons.gui.validation.RegexValidator;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Panel for editing the barcode scanner settings.
 */
public class BarcodeSettingsPanel extends JPanel implements ActionListener 
{
	/**
	 * When true, updateComps disables every input; it starts false, so a new panel is editable.
	 */
	private boolean readOnly = false;
	
	/**
	 * Creates new form BarcodeSettingsPanel
	 */
	@Translations(value = @I18nEntryAnnotation(key = "BORDER_TITLE", value = "Barcode Scanner Settings"))
	public BarcodeSettingsPanel() 
	{
		initComponents();
		// At design time the constructor stops once the widgets exist, so it skips text lookup,
		// combo filling and listener registration.
		if (Beans.isDesignTime())
			return;
		
		BattmanApplication.countTexts(this, BarcodeSettingsPanel.class);
		
		// Replaces the literal title set in initComponents with the text looked up under the
		// BORDER_TITLE key.
		setShowBorder(true);
		
		DeviceUtils.populateWithBarcodeFormats(comboBoxFormat, null, true);
		// These are the only group choices offered, so a stored group outside 1 to 10 finds no
		// matching item in setParams.
		String[] groupNumbers = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		DeviceUtils.populateWithValues(comboBoxRegexGroup_I18N, groupNumbers, null, null, false);
		BalloonTips.attach(textFieldRegex_I18N, new RegexValidator(false));
		
		// The listener is added only after both combos are filled, so filling them never reaches
		// actionPerformed; the explicit call below sets the initial enabled state instead.
		comboBoxFormat.addActionListener(this);
		
		updateComps();
	}
	
	/**
	 * Reruns updateComps so the enabled state follows the new flag at once.
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		updateComps();
	}
	
	/**
	 * Each stored string is matched against the combo items through ComboItems.findItem and is
	 * also shown as the tooltip. Selecting the format also fires actionPerformed, which queues a
	 * later updateComps. Because updateComps runs last, a format that has default options
	 * overwrites the loaded regex and group with those defaults.
	 */
	public void setParams(Properties props) 
	{
		String barcodeFormat = props.getProperty("BARCODE_SCANNER_FORMAT");
		comboBoxFormat.setSelectedItem(ComboItems.findItem(comboBoxFormat, barcodeFormat));
		comboBoxFormat.setToolTipText(barcodeFormat);
		
		String barcodeRegex = props.getProperty("BARCODE_SCANNER_REGEX");
		textFieldRegex_I18N.setText(barcodeRegex);
		textFieldRegex_I18N.setToolTipText(barcodeRegex);
		
		String barcodeRegexGroup = props.getProperty("BARCODE_SCANNER_REGEX_GROUP");
		comboBoxRegexGroup_I18N.setSelectedItem(ComboItems.findItem(comboBoxRegexGroup_I18N, barcodeRegexGroup));
		comboBoxRegexGroup_I18N.setToolTipText(barcodeRegexGroup);
		
		// Lays out and repaints the inner panel again so it reflects the new text and selections.
		panelBaseProps.invalidate();
		panelBaseProps.repaint();
		
		updateComps();
	}
	
	/**
	 * Passing true rebuilds the translated titled border, and passing false removes the border
	 * completely.
	 */
	public void setShowBorder(boolean visible)
	{
		if (visible)
		{
			String title = BattmanApplication.getText(getClass(), "BORDER_TITLE");
			panelBaseProps_I18N.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP));
		}
		else
			panelBaseProps_I18N.setBorder(null);
	}
	
	/**
	 * Any border counts as shown, including the literal one from initComponents.
	 */
	public boolean getShowBorder()
	{
		Border border = panelBaseProps_I18N.getBorder();
		return border != null;
	}
	
	/**
	 * When a combo has no selection, an empty string is written. Otherwise the BatteryItem value
	 * is turned into text by string concatenation. The regex text is copied as it stands.
	 */
	public void updateParams(Properties props) 
	{
		Object item = comboBoxFormat.getSelectedItem();
		props.setProperty("BARCODE_SCANNER_FORMAT", item != null ? "" + ((BatteryItem) item).getValue() : "");
		props.setProperty("BARCODE_SCANNER_REGEX", textFieldRegex_I18N.getText());
		item = comboBoxRegexGroup_I18N.getSelectedItem();
		props.setProperty("BARCODE_SCANNER_REGEX_GROUP", item != null ? "" + ((BatteryItem) item).getValue() : "");
	}
	
	/**
	 * Examples: with no or a blank format, both fields are disabled and cleared (text null, group
	 * index -1). With a format that has defaults, both are disabled and get defaultOptions[0] and
	 * the item matching defaultOptions[1]. With the generic format and no defaults, both stay
	 * enabled and keep their content.
	 */
	public void updateComps()
	{
		String barcodeFormat = null;
		Object item = comboBoxFormat.getSelectedItem();
		if (item != null)
			barcodeFormat = "" + ((BatteryItem) item).getValue();

		// A blank value is treated the same as no format.
		boolean selected = barcodeFormat != null && !barcodeFormat.trim().isEmpty();  
		boolean generic = barcodeFormat != null && barcodeFormat.equals("BARCODE_GENERIC");
		// Called even when barcodeFormat is null; a returned array must hold at least two entries,
		// because indices 0 and 1 are read below.
		String[] defaultOptions = SerialDevice.getBarcodeRegex(barcodeFormat);

		comboBoxFormat.setEnabled(!readOnly);

		textFieldRegex_I18N.setEnabled(selected && generic && !readOnly);
		if (defaultOptions != null)
			textFieldRegex_I18N.setText(defaultOptions[0]);
		else if (!selected)
			textFieldRegex_I18N.setText(null);
		
		comboBoxRegexGroup_I18N.setEnabled(selected && generic && !readOnly);
		if (defaultOptions != null)
			comboBoxRegexGroup_I18N.setSelectedItem(ComboItems.findItem(comboBoxRegexGroup_I18N, defaultOptions[1]));
		else if (!selected)
			comboBoxRegexGroup_I18N.setSelectedIndex(-1);
	}
	
	/**
	 * Returns the comboBoxFormat.
	 *
	 * @return the comboBoxFormat.
	 */
	public JComboBox getComboBoxFormat()
	{
		return comboBoxFormat;
	}

	/**
	 * Returns the textFieldRegex_I18N.
	 *
	 * @return the textFieldRegex_I18N.
	 */
	public JTextField getTextFieldRegex()
	{
		return textFieldRegex_I18N;
	}
	
	/**
	 * Returns the comboBoxRegexGroup_I18N.
	 *
	 * @return the comboBoxRegexGroup_I18N.
	 */
	public JComboBox getComboBoxRegexGroup()
	{
		return comboBoxRegexGroup_I18N;
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
        // Builds three nested panels: an outer one-cell table, a titled one-cell table, and an
        // inner two-column grid that pairs each label with its control.
        panelProperties = new javax.swing.JPanel();
        panelBaseProps_I18N = new javax.swing.JPanel();
        panelBaseProps = new javax.swing.JPanel();
        labelFormat_I18N = new javax.swing.JLabel();
        comboBoxFormat = new javax.swing.JComboBox<>();
        labelFormatRegex_I18N = new javax.swing.JLabel();
        textFieldRegex_I18N = new javax.swing.JTextField();
        labelFormatRegexGroup_I18N = new javax.swing.JLabel();
        comboBoxRegexGroup_I18N = new javax.swing.JComboBox<>();

        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        panelProperties.setName("panelProperties"); // NOI18N
        // One column filling the width and one row at preferred height.
        panelProperties.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)panelProperties.getLayout()).setVGap(15);

        panelBaseProps_I18N.setBorder(new javax.swing.border.TitledBorder(null, "Barcode Scanner Settings", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP)); // NOI18N
        panelBaseProps_I18N.setName("panelBaseProps_I18N"); // NOI18N
        panelBaseProps_I18N.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

        panelBaseProps.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
        panelBaseProps.setName("panelBaseProps"); // NOI18N
        // The label column takes its preferred width and the control column fills the rest, across
        // three rows: format, expression and group.
        panelBaseProps.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)panelBaseProps.getLayout()).setHGap(15);
        ((info.clearthought.layout.TableLayout)panelBaseProps.getLayout()).setVGap(5);

        labelFormat_I18N.setText("Barcode Format");
        labelFormat_I18N.setLabelFor(comboBoxFormat);
        labelFormat_I18N.setName("labelFormat_I18N"); // NOI18N
        panelBaseProps.add(labelFormat_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // Clears the bold bit from the combo's current font style so the items render unbolded.
        comboBoxFormat.setFont(comboBoxFormat.getFont().deriveFont(comboBoxFormat.getFont().getStyle() & ~java.awt.Font.BOLD));
        comboBoxFormat.setName("comboBoxFormat"); // NOI18N
        // LEFT alignment keeps the combo at its preferred width instead of stretching it across
        // the fill column.
        panelBaseProps.add(comboBoxFormat, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        labelFormatRegex_I18N.setText("Expression");
        labelFormatRegex_I18N.setLabelFor(textFieldRegex_I18N);
        labelFormatRegex_I18N.setName("labelFormatRegex_I18N"); // NOI18N
        panelBaseProps.add(labelFormatRegex_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textFieldRegex_I18N.setToolTipText("Here you can specify a regular expression to recognize the barcode");
        textFieldRegex_I18N.setColumns(20);
        textFieldRegex_I18N.setName("textFieldRegex_I18N"); // NOI18N
        panelBaseProps.add(textFieldRegex_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        labelFormatRegexGroup_I18N.setText("Group");
        labelFormatRegexGroup_I18N.setLabelFor(comboBoxRegexGroup_I18N);
        labelFormatRegexGroup_I18N.setName("labelFormatRegexGroup_I18N"); // NOI18N
        panelBaseProps.add(labelFormatRegexGroup_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        comboBoxRegexGroup_I18N.setFont(comboBoxRegexGroup_I18N.getFont().deriveFont(comboBoxRegexGroup_I18N.getFont().getStyle() & ~java.awt.Font.BOLD));
        comboBoxRegexGroup_I18N.setToolTipText("The regular expression should parse the barcode in groups, the barcode value has its own group number");
        comboBoxRegexGroup_I18N.setName("comboBoxRegexGroup_I18N"); // NOI18N
        panelBaseProps.add(comboBoxRegexGroup_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        panelBaseProps_I18N.add(panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        add(panelProperties, java.awt.BorderLayout.CENTER);
    }


	/**
	 * The update is deferred with invokeLater so it runs after the current event has finished.
	 * Only events from the format combo trigger it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
			if (e.getSource() == comboBoxFormat)
				updateComps();
		});
	}

    /**
     * These widgets are protected, so subclasses can reach them directly.
     */
    protected javax.swing.JComboBox comboBoxFormat;
    protected javax.swing.JComboBox comboBoxRegexGroup_I18N;
    protected javax.swing.JLabel labelFormatRegexGroup_I18N;
    protected javax.swing.JLabel labelFormatRegex_I18N;
    protected javax.swing.JLabel labelFormat_I18N;
    protected javax.swing.JPanel panelBaseProps;
    protected javax.swing.JPanel panelBaseProps_I18N;
    protected javax.swing.JPanel panelProperties;
    /**
     * Unlike the other widgets, the regex field is private and reachable from outside only through
     * getTextFieldRegex.
     */
    private javax.swing.JTextField textFieldRegex_I18N;
}
