/*
 * Shows device settings read-only, inside a titled box, as rows of bold key labels next to plain
 * value labels, with a toolbar refresh button below them. setSettings throws away the current rows
 * and builds one row per map key, then installs balloon tips on the key labels; calling it again
 * replaces the content. The refresh button is handed out through getButtonRefresh so the caller
 * can attach behaviour to it. The titled frame is switched with setShowBorder, and outside design
 * time its title comes from the BORDER_TITLE lookup.
 */
package com.lf.battman.docking.io.other;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.util.ParameterMap;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.beans.Beans;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DeviceSettingsPanelRO extends JPanel {
	
	// UI
	protected JPanel panelProperties;
	/**
	 * Outer box that carries the titled border; it stacks the settings rows above the button bar.
	 */
	protected JPanel panelDeviceProps_I18N;
	/**
	 * Holds one row per setting; setSettings replaces its layout on every call.
	 */
	protected JPanel panelDeviceProps;
	private JPanel panelButtons;
	private JToolBar toolBarLive;
	private JButton buttonRefresh_I18N;
	
	/** Create the panel. */
	@Translations(value={@I18nEntryAnnotation(key="BORDER_TITLE", text="Device Settings")})
	public DeviceSettingsPanelRO() {
		initComponents();
		
		// UI Translation
		if(Beans.isDesignTime()) return;
		BattmanApplication.countTexts(this, DeviceSettingsPanelRO.class);
		
		setShowBorder(true);
	}

	/**
	 * The map must not be null, because its size is read first. Each key becomes a row with a bold
	 * key label on the west and its value in the centre, 10 pixels apart. A null value is shown as
	 * an empty label.
	 */
	public void setSettings(ParameterMap map){
		// Hiding the panel while its children are removed and rebuilt keeps a half-built list from
		// being painted.
		panelDeviceProps.setVisible(false);
		panelDeviceProps.removeAll();
		
		// One column with exactly map.size() rows and 3 pixels between them; for example, a map
		// with 4 keys gives a 4-by-1 grid.
		panelDeviceProps.setLayout(new GridLayout(map.size(), 1, 0, 3));
		// The lambda below cannot reassign a local variable, so the growing array of key labels is
		// held in an AtomicReference and replaced after each row.
		AtomicReference<Component[]> tips = new AtomicReference<Component[]>(new Component[]{});
		map.keys().forEach(key -> {
			try {
				JLabel lblKey = new JLabel(key);
				// Adds bold to whatever style the default label font already has.
				lblKey.setFont(lblKey.getFont().deriveFont(lblKey.getFont().getStyle()|Font.BOLD));
				// A value that is not a String fails this cast; the catch below logs the exception
				// and no row is added for that key.
				String value = map.get(key)!=null ? (String)map.get(key) : "";
				JLabel lblValue = new JLabel(value);
				lblValue.setName(key);
				// The tooltip repeats the value text, so a value cut off by a narrow panel can
				// still be read in full.
				lblValue.setToolTipText(lblValue.getText());
				JPanel panelProp = new JPanel(new BorderLayout(10, 0));
				panelProp.add(lblKey, BorderLayout.WEST);
				panelProp.add(lblValue, BorderLayout.CENTER);
				panelDeviceProps.add(panelProp);
				
				// collect the key labels for the tips
				tips.set((Component[])ArrayUtils.append(tips.get(), lblKey));
			}
			catch(Exception ex){ BattmanApplication.logException(ex); }
		});
		
		// tooltips
		BalloonTips.installTips(tips.get());
		
		// Showing the panel again and invalidating it makes Swing lay out the new rows; repaint
		// then requests a redraw.
		panelDeviceProps.setVisible(true);
		panelDeviceProps.invalidate();
		panelDeviceProps.repaint();
	}
	
	public void setShowBorder(boolean value){
		if(value){
			String title = BattmanApplication.getText(getClass(), "BORDER_TITLE");
			panelDeviceProps_I18N.setBorder(new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP));
		}
		else {
			panelDeviceProps_I18N.setBorder(null);
		}
	}
	public boolean getShowBorder(){
		return panelDeviceProps_I18N.getBorder()!=null;
	}
	
	public JButton getButtonRefresh() {
		return buttonRefresh_I18N;
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		panelProperties = new JPanel();
		panelDeviceProps_I18N = new JPanel();
		panelDeviceProps = new JPanel();
		panelButtons = new JPanel();
		toolBarLive = new JToolBar();
		buttonRefresh_I18N = new JButton();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout(0, 3));

		//======== panelProperties ========
		{
			panelProperties.setName("panelProperties");
			panelProperties.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}}));

			//======== panelDeviceProps_I18N ========
			{
				panelDeviceProps_I18N.setBorder(new TitledBorder(null, "Device Settings", TitledBorder.LEADING, TitledBorder.TOP));
				panelDeviceProps_I18N.setName("panelDeviceProps_I18N");
				panelDeviceProps_I18N.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)panelDeviceProps_I18N.getLayout()).setVGap(2);

				//======== panelDeviceProps ========
				{
					panelDeviceProps.setBorder(new EmptyBorder(5, 5, 0, 5));
					panelDeviceProps.setName("panelDeviceProps");
					// Placeholder layout that stays until setSettings installs one sized to the
					// map.
					panelDeviceProps.setLayout(new GridLayout(1, 1));
				}
				panelDeviceProps_I18N.add(panelDeviceProps, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

				//======== panelButtons ========
				{
					panelButtons.setName("panelButtons");
					panelButtons.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL},
						{TableLayout.PREFERRED}}));
					((TableLayout)panelButtons.getLayout()).setVGap(2);

					//======== toolBarLive ========
					{
						toolBarLive.setFloatable(false);
						toolBarLive.setRollover(true);
						toolBarLive.setName("toolBarLive");

						//---- buttonRefresh_I18N ----
						buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
						buttonRefresh_I18N.setToolTipText("Reload the live data from device");
						// The button has no text, only this icon and tooltip; listeners added by
						// the caller receive this action command in their events.
						buttonRefresh_I18N.setActionCommand("reloadDevices");
						buttonRefresh_I18N.setName("buttonRefresh_I18N");
						toolBarLive.add(buttonRefresh_I18N);
					}
					// Right-aligned within the full-width cell, so the refresh button sits at the
					// right edge below the settings.
					panelButtons.add(toolBarLive, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.RIGHT, TableLayout.FULL));
				}
				panelDeviceProps_I18N.add(panelButtons, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
			}
			panelProperties.add(panelDeviceProps_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
		}
		add(panelProperties, BorderLayout.CENTER);
	}

}
