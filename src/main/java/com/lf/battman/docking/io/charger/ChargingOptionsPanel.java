/*
 * Builds a titled box that holds two check boxes for charging behaviour, both ticked by default.
 * The layout is built by initComponents, which the constructor calls first. Callers reach the
 * boxes through the two getters and can turn the titled frame on or off with setShowBorder.
 * Outside design time, the constructor swaps the literal English title for the text found under
 * BORDER_TITLE and passes both boxes to BalloonTips.installLinkedTips.
 */
package com.lf.battman.docking.io.charger;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ChargingOptionsPanel extends JPanel {
	
	// UI
	protected JPanel panelProperties;
	/**
	 * Outer box that carries the titled border; setShowBorder and getShowBorder act only on this
	 * panel.
	 */
	protected JPanel panelBaseProps_I18N;
	/**
	 * Inner grid that holds the check boxes, inset 5 pixels on the top, left and right sides.
	 */
	protected JPanel panelBaseProps;
	private JCheckBox checkBoxClipboard_I18N;
	private JCheckBox checkBoxReset_I18N;

	/** Create the panel. */
	@Translations(value={@I18nEntryAnnotation(key="BORDER_TITLE", text="Charging Options")})
	public ChargingOptionsPanel() {
		initComponents();
		
		// UI Translation
		if(Beans.isDesignTime()) return;
		// Everything from here on is skipped when Beans.isDesignTime() is true, so a GUI builder
		// shows the English texts and the border set in initComponents.
		BattmanApplication.countTexts(this, ChargingOptionsPanel.class);
		
		// Rebuilds the border so its title comes from the translation lookup rather than from the
		// literal set in initComponents.
		setShowBorder(true);
		
		BalloonTips.installLinkedTips(checkBoxClipboard_I18N, new Component[]{checkBoxReset_I18N});
	}
	
	/**
	 * True installs a new TitledBorder whose text is fetched under BORDER_TITLE for the runtime
	 * class, so a subclass looks the key up under its own class; false removes the border
	 * entirely, frame included.
	 */
	public void setShowBorder(boolean value){
		if(value){
			String title = BattmanApplication.getText(getClass(), "BORDER_TITLE");
			panelBaseProps_I18N.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP));
		}
		else {
			panelBaseProps_I18N.setBorder(null);
		}
	}
	/**
	 * Returns true whenever any border is set on the outer box, not only a titled one.
	 */
	public boolean getShowBorder(){
		return panelBaseProps_I18N.getBorder()!=null;
	}
	
	public JCheckBox getCheckBoxClipboard() {
		return checkBoxClipboard_I18N;
	}
	public JCheckBox getCheckBoxReset() {
		return checkBoxReset_I18N;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		panelProperties = new JPanel();
		panelBaseProps_I18N = new JPanel();
		panelBaseProps = new JPanel();
		checkBoxClipboard_I18N = new JCheckBox();
		checkBoxReset_I18N = new JCheckBox();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panelProperties ========
		{
			panelProperties.setName("panelProperties");
			panelProperties.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}}));
			((TableLayout)panelProperties.getLayout()).setVGap(15);

			//======== panelBaseProps_I18N ========
			{
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Charging Options", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== panelBaseProps ========
				{
					panelBaseProps.setBorder(new EmptyBorder(5, 5, 0, 5));
					panelBaseProps.setName("panelBaseProps");
					panelBaseProps.setLayout(new TableLayout(new double[][] {
						{20, TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)panelBaseProps.getLayout()).setHGap(5);

					//---- checkBoxClipboard_I18N ----
					checkBoxClipboard_I18N.setText("Use latest recognized battery automatically");
					checkBoxClipboard_I18N.setSelected(true);
					checkBoxClipboard_I18N.setToolTipText("The battery for the latest recognized barcode is applied when a battery is inserted");
					checkBoxClipboard_I18N.setName("checkBoxClipboard_I18N");
					// Spans columns 0 to 2 of row 0, so this box starts at the left edge.
					panelBaseProps.add(checkBoxClipboard_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

					//---- checkBoxReset_I18N ----
					checkBoxReset_I18N.setText("Reset barcode afterward");
					checkBoxReset_I18N.setSelected(true);
					checkBoxReset_I18N.setName("checkBoxReset_I18N");
					// Sits only in column 1 of row 1, so it is indented under the first box by the
					// 20-pixel column 0 plus the 5-pixel horizontal gap, 25 pixels in all.
					panelBaseProps.add(checkBoxReset_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));
				}
				panelBaseProps_I18N.add(panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			}
			panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

}
