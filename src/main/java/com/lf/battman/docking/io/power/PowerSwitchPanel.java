/*
 * Builds one horizontal row for a single power plug: a large plug-number label, a name label, a
 * text field for the connected device's name, and a toggle button held in a fixed 60 by 40 cell.
 * The plugNo constructor builds the components, recolours the button through its UI delegate and
 * puts the caller's plug number into the number label. Callers reach the components through the
 * getters. The no-argument constructor exists for GUI editors and throws whenever design time is
 * off.
 */
package com.lf.battman.docking.io.power;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.gui.button.ColorToggleButton;
import com.lf.commons.i18n.Translations;
import com.lf.commons.plaf.ui.ToggleButtonUI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.beans.Beans;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class PowerSwitchPanel extends JPanel
{

    /**
     * Constructor
     */
    @Translations(entries = {})
    public PowerSwitchPanel() throws InstantiationException
    {

	// Components are built before the design-time check, so an editor gets a fully populated
	// panel. At runtime that work is thrown away with the exception.
	initComponents();

	/*
	 * Only allowed at design time
	 * ("Do not use this constructor!")
	 */
	if (!Beans.isDesignTime())
	{
	    // Outside design time every call ends here, so runtime code has to use the plugNo
	    // constructor.
	    throw new InstantiationException("Do not use this constructor!");
	}
    }

    /**
     * Constructor
     */
    public PowerSwitchPanel(String plugNo)
    {

	/*
	 * Init components from the GUI editor
	 */
	this.initComponents();

	// The cast requires the button's installed UI delegate to be a ToggleButtonUI. Any other
	// delegate throws ClassCastException here, before any colours are set.
	ToggleButtonUI ui = (ToggleButtonUI) buttonPlug.getUI();

	ui.setColors(buttonPlug, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
			Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);

	/*
	 * Translation for code model
	 */
	BattmanApplication.countTexts(this, PowerSwitchPanel.class);

	// This is the last step of construction, so the caller's plug number, not the "#" placeholder
	// from initComponents, is the label's text when the constructor returns.
	labelPlugNo_I18N.setText(plugNo);

    }

    public JLabel getLabelPlugNo()
    {
	return labelPlugNo_I18N;
    }

    public JLabel getLabelPlug()
    {
	return labelPlug_I18N;
    }

    public JTextField getFieldName()
    {
	return textFieldName_I18N;
    }

    /**
     * Each getter returns the field itself, so callers can read the entered name, change texts or
     * attach listeners on the live components.
     */
    public ColorToggleButton getButtonPlug()
    {
	return buttonPlug;
    }

    /**
     * Every component field is assigned here, so this must run before any getter or colour setup
     * touches them.
     */
    private void initComponents()
    {
	panelMain = new JPanel();
	// This row panel has no field and can only be reached as the child of panelMain.
	JPanel panel = new JPanel();
	labelPlugNo_I18N = new JLabel();
	labelPlug_I18N = new JLabel();
	textFieldName_I18N = new JTextField();
	panel2 = new JPanel();
	buttonPlug = new ColorToggleButton();

	setName("this");
	setLayout(new BorderLayout());

	// ---- panelMain ----
	panelMain.setOpaque(false);
	panelMain.setName("panelMain");
	panelMain.setLayout(new BorderLayout());

	// ======== panel1 ========
	{
	    panel.setOpaque(false);
	    panel.setBorder(new EmptyBorder(2, 5, 2, 5));
	    panel.setName("panel1");
	    // The columns are: preferred width for the number label, a 5 px gap, preferred width for
	    // the name label, a 5 px gap, a fill column for the text field, a 10 px gap and 60 px for
	    // the button. There is a single 40 px row. Components sit in the even columns 0, 2, 4 and
	    // 6, and the text field takes up any spare width.
	    panel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
			    TableLayout.FILL, 10, 60 }, { 40 } }));
	    ((TableLayout) panel.getLayout()).setHGap(2);

	    // ---- labelPlugNo_I18N ----
	    labelPlugNo_I18N.setText("#");
	    labelPlugNo_I18N.setFont(new Font("Tahoma", Font.BOLD, 36));
	    labelPlugNo_I18N.setName("labelPlugNo_I18N");
	    // TOP alignment pins the 36 point bold number to the top of the 40 px row.
	    panel.add(labelPlugNo_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.TOP));

	    // ---- labelPlug_I18N ----
	    labelPlug_I18N.setText("Name");
	    labelPlug_I18N.setName("labelPlug_I18N");
	    panel.add(labelPlug_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

	    // ---- textFieldName_I18N ----
	    textFieldName_I18N.setToolTipText("Please give the device connected to this plug a name");
	    textFieldName_I18N.setName("textFieldName_I18N");
	    panel.add(textFieldName_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.CENTER));

	    // ======== panel2 ========
	    {
		panel2.setOpaque(false);
		panel2.setName("panel2");
		// One 60 by 40 cell that the button fills completely, matching the last column of the
		// outer row.
		panel2.setLayout(new TableLayout(new double[][] { { 60 }, { 40 } }));
		((TableLayout) panel2.getLayout()).setHGap(2);

		// ---- buttonPlug ----
		buttonPlug.setBorder(new EtchedBorder());
		buttonPlug.setName("buttonPlug");
		panel2.add(buttonPlug, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
	    }
	    panel.add(panel2, new TableLayoutConstraints(6, 0, 6, 0, TableLayout.FULL, TableLayout.FULL));
	}
	panelMain.add(panel, BorderLayout.NORTH);
	// NORTH placement in both BorderLayouts keeps the row at its preferred height at the top
	// instead of stretching it over the whole panel.
	add(panelMain, BorderLayout.NORTH);
    }

    /**
     * panelMain and labelPlugNo_I18N are protected and visible to subclasses. panelMain has no
     * getter.
     */
    protected JPanel panelMain;
    protected JLabel labelPlugNo_I18N;
    private JLabel labelPlug_I18N;
    private JTextField textFieldName_I18N;
    private JPanel panel2;
    private ColorToggleButton buttonPlug;
}
