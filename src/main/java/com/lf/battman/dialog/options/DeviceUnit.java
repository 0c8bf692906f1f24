/*
 * Options page with one slider for the number of samples at which device data logging switches
 * from the database to local files. The Swing components are built lazily by init when the unit is
 * first shown; at runtime the constructor builds nothing, except in a GUI designer. configureUnit
 * and storeUnit bind the slider through ConfigurationBinder. The static helpers read and write the
 * key "path:sliderController.value" directly, so other code can use the threshold without creating
 * this panel. find and resetSearch share the matches vector, which holds the components
 * highlighted by the last search.
 */
package com.lf.battman.dialog.options;

import com.lf.battman.core.BattmanApplication;
import com.lf.battman.core.CoreConstants;
import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.options.OptionsUnit;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.SearchUtils;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.TranslationHelper;
import com.lf.commons.i18n.Translations;
import com.lf.commons.unit.ConfigurationBinder;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * Datalogging related options (e.g. switch from DB to flat files when the consequent DB operations
 * fail)
 * </p>
 */
public class DeviceUnit extends javax.swing.JPanel implements OptionsUnit, ConfigurableUnit {

	/**
	 * The translation entries sit on the constructor. At runtime it leaves the panel empty so that
	 * building it costs nothing until the options dialog first shows this unit.
	 */
	@Translations(entries={@I18nEntryAnnotation(key="OVERVIEW_TEXT",text="Devices & Batteries"),
			@I18nEntryAnnotation(key="TITLE",text="This is the place to configure global device and battery options"),
			@I18nEntryAnnotation(key="BORDER_TITLE",text="Device Data Logging")})
	 public DeviceUnit() {
		super();
		
		// Only a GUI designer gets components at construction. Otherwise the slider and panels
		// stay null until init runs.
		if (java.beans.Beans.isDesignTime())
			initComponents();
	}

	/**
	 * Builds the panel at most once, then replaces the designer's fixed border title with the
	 * translated BORDER_TITLE text.
	 */
	protected void init() {
		if (initialized)
			return;
		// The flag is set before the components are built, so a nested call returns at once
		// instead of building a second set.
		initialized = true;

		// initialize GUI components
		initComponents();
		// Registers this class's text keys with the application before the border title is looked
		// up.
		BattmanApplication.countTexts(this,DeviceUnit.class);
		TranslationHelper.setBorderTitle(panelController,BattmanApplication.getText(this.getClass(),"BORDER_TITLE"));
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Empties the last search's component list so it no longer holds references to child
		// components.
		super.finalize();
		if (matches != null)
			matches.removeAllElements();
	}

	// Interface 'ConfigurableUnit'

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#configureUnit(java.lang.String,
	 *      com.lf.commons.config.Configuration)
	 */
	public void configureUnit(String path, Configuration config) {
		// Pushes stored settings into the slider field, which initComponents assigns only from
		// init or at design time.
		ConfigurationBinder.load(path,config,sliderController_I18N,"sliderController");
	}

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#storeUnit(java.lang.String,
	 *      com.lf.commons.config.Configuration)
	 */
	public void storeUnit(String path, Configuration config) {
		// Writes the current slider state back under the same path and binding name used by
		// configureUnit.
		ConfigurationBinder.store(path,config,sliderController_I18N,"sliderController");
	}

	/**
	 * Default values used to setup a pristine configuration.
	 */
	public static void storeDefaultValues(String path, Configuration config, int logThreshold) {
		// The explicit check matters because string concatenation would otherwise quietly turn a
		// null path into the key "null:sliderController.value".
		if (path==null) throw new NullPointerException();
		config.setInt(path+":sliderController.value",logThreshold);
	}

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#unitRegistered(com.lf.commons.unit.UnitRegistry,
	 *      java.lang.String)
	 */
	public void unitRegistered(UnitRegistry registry, String path) {
		
	}

	/**
	 * @see com.lf.commons.unit.ConfigurableUnit#unitUnregistered(com.lf.commons.unit.UnitRegistry,
	 *      java.lang.String)
	 */
	public void unitUnregistered(UnitRegistry registry, String path) {

	}

	// Interface OptionsUnit

	/**
	 * describes this unit
	 */
	public String getText() {
		return BattmanApplication.getText(DeviceUnit.class,"OVERVIEW_TEXT");
	}

	/**
	 * describes this unit
	 */
	public ImageIcon getBigIcon() {
		// The 32-pixel icon is derived from the small battery icon, so both always show the same
		// image.
		return BalloonTips.scaleIcon(getSmallIcon(),32);
	}

	/**
	 * describes this unit
	 */
	public ImageIcon getSmallIcon() {
		// The resource cache returns a general object, so it is cast to ImageIcon; the battery
		// icon constant is converted to its string key.
		return (ImageIcon)(ResourceCache.getInstance().request(CoreConstants.ICON_BATTERY.toString()));
	}

	/**
	 * describes this unit
	 */
	public String getTitle() {
		return BattmanApplication.getText(DeviceUnit.class,"TITLE");
	}

	/**
	 * describes this unit
	 */
	public Component getComponent() {
		// The dialog embeds this panel itself as the page content.
		return this;
	}

	/**
	 * searches and highlights occurrences of the given term
	 * 
	 * @param regex
	 *            search term
	 */
	synchronized public int find(String regex) {
		// Each search starts a fresh list, dropping the components collected by any earlier
		// search.
		matches = new Vector(0);
		BalloonTips.collectComponents(this,matches,null);
		SearchUtils.highlight(matches,regex);
		// The number of collected components is returned as the search result.
		return matches.size();
	}

	/**
	 * resets search and thus removes all highlights
	 */
	synchronized public void resetSearch(String sequence) {
		// Expects a preceding find, because it uses and then discards the matches list that find
		// filled.
		SearchUtils.removeHighlights(matches,sequence);
		matches.removeAllElements();
		matches = null;
	}

	/**
	 * Returns the initialized flag, so the unit counts as modified as soon as it has been shown
	 * once, whether or not the slider moved.
	 */
	public boolean isModified() {
		return initialized;
	}

	public boolean isInputValid() {
		return true;
	}

	public void unitAdded(OptionsDialog parent, String path) {
		
	}

	public void unitRemoved(OptionsDialog parent, String path) {
		
	}

	public void unitBecomesShown() {
		// Showing the unit is what triggers the lazy build; init ignores the calls after the
		// first.
		init();
	}

	public void unitBecomesHidden() {
		
	}

	public void unitIsShowing() {
		
	}

	public void unitIsHiding() {
		
	}

	// Other methods

	public static int getFileLogThreshold(String path, Configuration config, int r6propValue) {
		// Any configuration failure is logged and answered with the caller's default. For example,
		// a default of 5000 is passed to getInt as its fallback and is also returned if getInt
		// throws.
		try {
			return config.getInt(path+":sliderController.value",r6propValue);
		} catch (Exception e) {
			BattmanApplication.logException(e);
			// fall back to the given default value
			return r6propValue;
		}
	}

	public static void setFileLogThreshold(String path, Configuration config, int threshold) {
		try {
			// Write failures are only logged, so the caller gets no signal that the threshold was
			// not stored.
			config.setInt(path+":sliderController.value",threshold);
		} catch (Exception e) {
			BattmanApplication.logException(e);
		}
	}

	/*
	 * Declaration of GUI components GUI editor.
	 */

	protected Vector matches = null;

	// init variables
	protected boolean initialized = false;

	/**
	 * Creates the slider, its two labels and the titled panel that groups them, then lays them out
	 * with TableLayout.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		 panelController = new javax.swing.JPanel();
		 labelController_I18N = new javax.swing.JLabel();
		 sliderController_I18N = new javax.swing.JSlider();
		 labelControllerSamples_I18N = new javax.swing.JLabel();

		//======== this ========
		setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
		setName("this");
		// The panel has one filling column. Its first row has zero height, so the titled group
		// sits in the second, preferred-height row.
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{0, TableLayout.PREFERRED}}));
		((TableLayout)getLayout()).setHGap(10);
		((TableLayout)getLayout()).setVGap(5);

		//======== panelController ========
		{
			panelController.setBorder(new javax.swing.border.TitledBorder(null, "Device Data Logging", TitledBorder.LEADING, TitledBorder.TOP));
			panelController.setName("panelController");
			// Column 0 has zero width and column 1 is a 30-pixel indent. Column 2 holds the
			// slider's left part, column 3 gives it 180 more pixels, and column 4 holds the unit
			// label.
			panelController.setLayout(new TableLayout(new double[][] {
				{0, 30, TableLayout.PREFERRED, 180, TableLayout.PREFERRED},
				{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
			((TableLayout)panelController.getLayout()).setHGap(5);
			((TableLayout)panelController.getLayout()).setVGap(5);

			//---- labelController_I18N ----
			labelController_I18N.setText("Switch to file logging at");
			labelController_I18N.setName("labelController_I18N");
			// The caption spans columns 1 to 2 of the first row, starting at the indent.
			panelController.add(labelController_I18N, new TableLayoutConstraints(1, 0, 2, 0, TableLayout.FULL, TableLayout.TOP));

			//---- sliderController_I18N ----
			sliderController_I18N.setValue(5000);
			sliderController_I18N.setPaintLabels(true);
			sliderController_I18N.setPaintTicks(true);
			sliderController_I18N.setToolTipText("<html>\nIf the device data cannot be logged into database (e.g. due to broken network<br>\nconnections), then the pending datasets can be safely stored into local files.<br>\nThese local files can be imported later when the database becomes available again.<br>\nPlease set a reasonable threshold value to switch to file logging.<br>\n</html>\n");
			// Major ticks every 2500 give labels at 0, 2500, 5000, 7500 and 10000 on the default
			// minimum of 0. Minor ticks fall every 500.
			sliderController_I18N.setMajorTickSpacing(2500);
			sliderController_I18N.setMinorTickSpacing(500);
			sliderController_I18N.setMaximum(10000);
			// With snapping on, a released slider moves to the nearest minor tick, so stored
			// values are multiples of 500.
			sliderController_I18N.setSnapToTicks(true);
			sliderController_I18N.setName("sliderController_I18N");
			// The slider covers columns 2 and 3 of the second row, under the caption and left of
			// the "samples" label.
			panelController.add(sliderController_I18N, new TableLayoutConstraints(2, 1, 3, 1, TableLayout.FULL, TableLayout.FULL));

			//---- labelControllerSamples_I18N ----
			labelControllerSamples_I18N.setText("samples");
			labelControllerSamples_I18N.setName("labelControllerSamples_I18N");
			panelController.add(labelControllerSamples_I18N, new TableLayoutConstraints(4, 1, 4, 1, TableLayout.FULL, TableLayout.TOP));
		}
		// The titled group goes into row 1 of the outer layout, below the zero-height row 0.
		add(panelController, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private javax.swing.JPanel panelController;
	private javax.swing.JLabel labelController_I18N;
	private javax.swing.JSlider sliderController_I18N;
	private javax.swing.JLabel labelControllerSamples_I18N;
	// JFormDesigner - End of variables declaration //GEN-END:variables

}
