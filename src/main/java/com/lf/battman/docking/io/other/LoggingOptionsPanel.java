/*
 * Builds a titled box of logging options. It holds two ticked check boxes for starting and
 * stopping logging, an unticked raw-data box, and an interval row made of a label, a 60-pixel
 * combo box and a seconds label. The combo box starts empty and editable; setIntervals fills it
 * and then locks it against typing. Callers reach the controls through the getters and switch the
 * titled frame with setShowBorder. Outside design time, the constructor swaps the literal border
 * title for the text found under BORDER_TITLE.
 */
package com.lf.battman.docking.io.other;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class LoggingOptionsPanel extends JPanel {
	
	// UI
	protected JPanel panelProperties;
	/**
	 * Outer box that carries the titled border; setShowBorder and getShowBorder act only on this
	 * panel.
	 */
	protected JPanel panelBaseProps_I18N;
	protected JPanel panelBaseProps;
	private JCheckBox checkBoxAutoLog_I18N;
	private JCheckBox checkBoxStopLog_I18N;
	private JCheckBox checkBoxRawData_I18N;
	private JLabel labelInterval_I18N;
	/**
	 * Stays empty and editable until setIntervals receives a non-null array.
	 */
	private JComboBox<String> comboBoxInterval_I18N;
	private JLabel labelSeconds_I18N;
	
	/** Create the panel. */
	@Translations(value={@I18nEntryAnnotation(key="BORDER_TITLE", text="Logging Options")})
	public LoggingOptionsPanel() {
		initComponents();
		
		// UI Translation
		if(Beans.isDesignTime()) return;
		// Everything from here on is skipped in a GUI builder, where Beans.isDesignTime() is true,
		// so the designer shows the English border title from initComponents.
		BattmanApplication.countTexts(this, LoggingOptionsPanel.class);
		
		setShowBorder(true);
	}
	
	/**
	 * True installs a new TitledBorder whose text is fetched under BORDER_TITLE for the runtime
	 * class; false removes the frame altogether.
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
	
	/**
	 * A null array leaves the combo box untouched and still editable, and the default is then
	 * ignored as well.
	 */
	public void setIntervals(String[] intervals, String defaultInterval){
		if(intervals!=null){
			// Items are appended after any that are already present, so a second call lists each
			// interval twice. The first item added to an empty list becomes selected; for example,
			// intervals {"1","5","10"} with a null default leave "1" selected.
			for(String interval : intervals) comboBoxInterval_I18N.addItem(interval);
			// Selection happens while the box is still editable, because an editable combo box
			// accepts an item that is not in its list; with the example intervals, a default of
			// "5" selects 5, and a default of "7" is shown even though it is not listed.
			if(defaultInterval!=null) comboBoxInterval_I18N.setSelectedItem(defaultInterval);
			// Locked only after the default is set; from now on the user can pick only listed
			// intervals.
			comboBoxInterval_I18N.setEditable(false);
		}
	}
	
	public JCheckBox getCheckBoxAutoLog() {
		return checkBoxAutoLog_I18N;
	}
	public JCheckBox getCheckBoxStopLog() {
		return checkBoxStopLog_I18N;
	}
	public JCheckBox getCheckBoxRawData() {
		return checkBoxRawData_I18N;
	}
	public JComboBox<String> getComboBoxInterval() {
		return comboBoxInterval_I18N;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		panelProperties = new JPanel();
		panelBaseProps_I18N = new JPanel();
		panelBaseProps = new JPanel();
		checkBoxAutoLog_I18N = new JCheckBox();
		checkBoxStopLog_I18N = new JCheckBox();
		checkBoxRawData_I18N = new JCheckBox();
		JPanel panel1 = new JPanel();
		labelInterval_I18N = new JLabel();
		comboBoxInterval_I18N = new JComboBox<>();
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
				panelBaseProps_I18N.setBorder(new TitledBorder(null, "Logging Options", TitledBorder.LEADING, TitledBorder.TOP));
				panelBaseProps_I18N.setName("panelBaseProps_I18N");
				panelBaseProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED}}));
				((TableLayout)panelBaseProps_I18N.getLayout()).setVGap(2);

				//======== panelBaseProps ========
				{
					panelBaseProps.setBorder(new EmptyBorder(5, 5, 0, 5));
					panelBaseProps.setName("panelBaseProps");
					// Five columns (a 20-pixel lead, then preferred, fill and two more preferred
					// columns) and four rows, one for each check box and one for the interval row.
					panelBaseProps.setLayout(new TableLayout(new double[][] {
						{20, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
					((TableLayout)panelBaseProps.getLayout()).setHGap(5);

					//---- checkBoxAutoLog_I18N ----
					checkBoxAutoLog_I18N.setText("Start logging automatically");
					checkBoxAutoLog_I18N.setSelected(true);
					checkBoxAutoLog_I18N.setToolTipText("The logging starts when a battery is inserted and identified against the database");
					checkBoxAutoLog_I18N.setName("checkBoxAutoLog_I18N");
					// Each check box spans columns 0 to 2 in its own row; columns 3 and 4 are
					// reached only by the interval row.
					panelBaseProps.add(checkBoxAutoLog_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

					//---- checkBoxStopLog_I18N ----
					checkBoxStopLog_I18N.setText("Stop logging automatically");
					checkBoxStopLog_I18N.setSelected(true);
					checkBoxStopLog_I18N.setToolTipText("The logging stops when the RDY or ERR device status has been detected");
					checkBoxStopLog_I18N.setName("checkBoxStopLog_I18N");
					panelBaseProps.add(checkBoxStopLog_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

					//---- checkBoxRawData_I18N ----
					checkBoxRawData_I18N.setText("Log raw data from device");
					// Left unticked by default, unlike the two boxes above it.
					checkBoxRawData_I18N.setToolTipText("Shall the raw binary data from the device be logged in addition to the measured values?");
					checkBoxRawData_I18N.setName("checkBoxRawData_I18N");
					panelBaseProps.add(checkBoxRawData_I18N, new TableLayoutConstraints(0, 2, 2, 2, TableLayout.LEFT, TableLayout.FULL));

					//======== panel1 ========
					{
						panel1.setBorder(new EmptyBorder(5, 5, 0, 0));
						panel1.setName("panel1");
						// Columns for the label, a fixed 60-pixel combo box and the seconds label,
						// 5 pixels apart.
						panel1.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, 60, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel1.getLayout()).setHGap(5);
						((TableLayout)panel1.getLayout()).setVGap(5);

						//---- labelInterval_I18N ----
						labelInterval_I18N.setText("Log datasets every");
						labelInterval_I18N.setName("labelInterval_I18N");
						panel1.add(labelInterval_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						//---- comboBoxInterval_I18N ----
						comboBoxInterval_I18N.setToolTipText("Set bigger values to reduce the number of logged datasets, set smallest value to log all datasets");
						// Editable at start, so a value can be typed in until setIntervals locks
						// the box.
						comboBoxInterval_I18N.setEditable(true);
						comboBoxInterval_I18N.setName("comboBoxInterval_I18N");
						panel1.add(comboBoxInterval_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

						//---- labelSeconds_I18N ----
						labelSeconds_I18N.setText("seconds");
						labelSeconds_I18N.setName("labelSeconds_I18N");
						panel1.add(labelSeconds_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
					}
					// Spans all five columns of row 3, so the interval row can be wider than the
					// check boxes.
					panelBaseProps.add(panel1, new TableLayoutConstraints(0, 3, 4, 3, TableLayout.FULL, TableLayout.FULL));
				}
				panelBaseProps_I18N.add(panelBaseProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
			}
			panelProperties.add(panelBaseProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

}
