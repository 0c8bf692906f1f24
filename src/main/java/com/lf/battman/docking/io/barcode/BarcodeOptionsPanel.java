/*
 * Swing panel for barcode settings: a beep checkbox, a clipboard checkbox that starts selected,
 * and a reset-delay text field followed by a "seconds" label. The constructor builds the component
 * tree with initComponents, then, outside design time, registers the texts and replaces the
 * hard-coded border title with the translated BORDER_TITLE. The panel stores no settings itself;
 * callers read and write the three inputs through their getters. setShowBorder and getShowBorder
 * switch the titled border, and the shown state is derived from whether any border is present.
 */
package com.lf.battman.docking.io.barcode;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class BarcodeOptionsPanel extends JPanel {
	protected JPanel panelProperties;
	protected JPanel panelBaseProps_I18N;
	protected JPanel panelBaseProps;
	private JCheckBox checkBoxBeep_I18N;
	private JCheckBox checkBoxClipboard_I18N;
	private JPanel panel1;
	private JLabel labelReset_I18N;
	private JTextField textFieldReset_I18N;
	private JLabel labelSeconds_I18N;

	@Translations(entries = {
		@I18nEntryAnnotation(key="BORDER_TITLE",text="Barcode Settings")
	})
	public BarcodeOptionsPanel() {
		initComponents();
		
		// In a GUI builder's design-time mode the application lookups are skipped, so the panel
		// keeps its hard-coded English texts and default border.
		if (Beans.isDesignTime()) return;
		
		BattmanApplication.countTexts(this, BarcodeOptionsPanel.class);
		setShowBorder(true);
	}

	/**
	 * True installs a new titled border with the translated title on every call; false removes the
	 * border entirely, which makes getShowBorder return false.
	 */
	public void setShowBorder(boolean showBorder) {
		if (showBorder) {
			String border = BattmanApplication.getText(this.getClass(), "BORDER_TITLE");
			panelBaseProps_I18N.setBorder( new TitledBorder(null, border, TitledBorder.LEADING, TitledBorder.TOP));
		}else{
			panelBaseProps_I18N.setBorder(null);
		}
	}
	
	/**
	 * No flag is kept, so any border set on panelBaseProps_I18N from outside also counts as shown.
	 */
	public boolean getShowBorder() {
		return panelBaseProps_I18N.getBorder()!=null;
	}

	public JCheckBox getCheckBoxBeep() {
		return checkBoxBeep_I18N;
	}

	public JCheckBox getCheckBoxClipboard() {
		return checkBoxClipboard_I18N;
	}
	
	public JTextField getTextFieldReset() {
		return textFieldReset_I18N;
	}
	
	/**
	 * Nesting is panelProperties (centered in this panel) holding the titled panelBaseProps_I18N,
	 * which holds the panelBaseProps grid with the two checkboxes and the reset row.
	 */
	private void initComponents() {
		panelProperties = new JPanel();
		panelBaseProps_I18N = new JPanel();
		panelBaseProps = new JPanel();
		checkBoxBeep_I18N = new JCheckBox();
		checkBoxClipboard_I18N = new JCheckBox();
		panel1 = new JPanel();
		labelReset_I18N = new JLabel();
		textFieldReset_I18N = new JTextField();
		labelSeconds_I18N = new JLabel();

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
				// At runtime the constructor replaces this title through setShowBorder(true).
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Barcode Options", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== panelBaseProps ========
				{
					panelBaseProps.setBorder(new EmptyBorder(5, 5, 0, 5));
					panelBaseProps.setName("panelBaseProps");
					// Three columns by four rows; row 2 is a fixed 10-pixel spacer that separates
					// the checkboxes from the reset row, and the last column fills the remaining
					// width.
					panelBaseProps.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
					((TableLayout)panelBaseProps.getLayout()).setHGap(10);

					//---- checkBoxBeep_I18N ----
					checkBoxBeep_I18N.setText("Beep when new barcode is recognized");
					checkBoxBeep_I18N.setName("checkBoxBeep_I18N");
					// Constraints read (first column, first row, last column, last row,
					// horizontal, vertical alignment), so this checkbox spans all three columns of
					// row 0.
					panelBaseProps.add(checkBoxBeep_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//---- checkBoxClipboard_I18N ----
					checkBoxClipboard_I18N.setText("Copy barcode text to clipboard");
					// Clipboard copying starts enabled while beeping starts disabled.
					checkBoxClipboard_I18N.setSelected(true);
					checkBoxClipboard_I18N.setName("checkBoxClipboard_I18N");
					panelBaseProps.add(checkBoxClipboard_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

					//======== panel1 ========
					{
						panel1.setName("panel1");
						panel1.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel1.getLayout()).setHGap(5);
						((TableLayout)panel1.getLayout()).setVGap(5);

						//---- labelReset_I18N ----
						labelReset_I18N.setText("Reset barcode after");
						labelReset_I18N.setName("labelReset_I18N");
						panel1.add(labelReset_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
					}
					// The reset row places the label (wrapped in panel1) in column 0, the text
					// field in column 1 and the "seconds" label in column 2.
					panelBaseProps.add(panel1, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- textFieldReset_I18N ----
					textFieldReset_I18N.setToolTipText("Reject tag ID after a certain period of time, leave empty to keep tag ID forever");
					// Four columns give the field a narrow preferred width; the panel neither
					// parses nor validates its content, so any meaning of an empty value is up to
					// the caller of getTextFieldReset.
					textFieldReset_I18N.setColumns(4);
					textFieldReset_I18N.setName("textFieldReset_I18N");
					panelBaseProps.add(textFieldReset_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					//---- labelSeconds_I18N ----
					labelSeconds_I18N.setText("seconds");
					labelSeconds_I18N.setName("labelSeconds_I18N");
					panelBaseProps.add(labelSeconds_I18N, new TableLayoutConstraints(2, 3, 2, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
				}
				panelBaseProps_I18N.add(panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

	
}
