/*
 * Lets the user pick a BatteryItem from several database lists, one list per tab, and narrow the
 * visible tab's list with a text filter. addDatabaseTab creates the list, titles the tab with the
 * connection name and caches the full data under that same name. filterCurrentList looks the cache
 * up by the selected tab's title and shows only items whose name contains the filter text,
 * ignoring case. Editing the filter field reruns the filter, the reset button clears the field,
 * and getSelectedValue reads the selection in the selected tab.
 */
package com.lf.battman.dialog;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.Beans;
import java.util.HashMap;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DeviceChooserCustom extends JPanel {
	/**
	 * Maps each tab title (the connection name) to that tab's unfiltered Vector, while the JList
	 * itself shows only a filtered copy. If two connectors share a name, the second put replaces
	 * the first entry, and both tabs then filter against the second tab's data.
	 */
	private final HashMap cacheData = new HashMap();
	
	private JPanel panelTop;
	protected JPanel panelFilter;
	private JLabel labelFilter_I18N;
	protected JTextField filterField_I18N;
	private JToolBar toolBar;
	protected JButton buttonReset_I18N;
	private JTabbedPane tabbedPane;
	
	@Translations({})
	public DeviceChooserCustom() {
		// The components are built before the design-time return so a GUI builder can show the
		// layout; translation and listeners are set up only at runtime.
		initComponents();

		// Exit on design mode
		if (Beans.isDesignTime()) {
			return;
		}

		// Translate components
		BattmanApplication.countTexts(this, this.getClass());
		
		// Register listeners
	    filterField_I18N.getDocument().addDocumentListener(new DocumentListener() {

	        // For a plain text field, changedUpdate reports attribute changes rather than text
	        // changes, so only insertions and removals need to trigger filtering.
	        public void  changedUpdate(DocumentEvent e) {
	        	// Not used
	        }
	        
	        public void insertUpdate(DocumentEvent e) {
	        	filterCurrentList();
	        }
	        
	        public void removeUpdate(DocumentEvent e) {
	        	filterCurrentList();
	        }	        
	    });	
	    
		// Reset filter manually
		buttonReset_I18N.addActionListener(e -> filterField_I18N.setText(null));
	}

	// ---------------------------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------------------------
	public void addDatabaseTab(DatabaseConnector connector, AbstractButton owner, @SuppressWarnings("rawtypes") Vector data) {
		JList list = new JList();
		JScrollPane scroll = new JScrollPane(list);
		// This name is both the tab title and the cache key, and filterCurrentList relies on the
		// two staying equal.
		String databaseName = connector.getDatabaseManager().getDatabaseConnectionName(connector);
		tabbedPane.addTab(databaseName, scroll);
		// Register the balloon tip on the parent
		BalloonTips.register(owner, new JList[] { list });
		// A new tab starts out unfiltered, even if the filter field already holds text; the filter
		// is applied only on the next edit.
		list.setListData(data);
		// Store data in cache to be able to filter
		cacheData.put(databaseName, data);
	}
	
	/**
	 * Requires at least one tab, since the selected component is cast and dereferenced directly.
	 * The result is null when nothing is selected in that tab's list.
	 */
	public BatteryItem getSelectedValue() {
		JScrollPane scroll = (JScrollPane) tabbedPane.getSelectedComponent();
		JList list = (JList) scroll.getViewport().getView();
		return (BatteryItem) list.getSelectedValue();
	}
	
	/**
	 * Requires a selected tab: with none, getSelectedIndex is -1 and getTitleAt throws. Only the
	 * selected tab is refiltered; the other tabs keep whatever they last showed.
	 */
	public void filterCurrentList() {
		// Title is same as key to be able to find the items in the cache
		String title = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
		JScrollPane scroll = (JScrollPane) tabbedPane.getSelectedComponent();
		JList list = (JList) scroll.getViewport().getView();
		@SuppressWarnings("unchecked")
		Vector<BatteryItem> items = (Vector<BatteryItem>) cacheData.get(title);
		// Items with a null name are always dropped, even when the filter is empty. Example: with
		// filter "LI", the items "Li-Ion 18650" and "NiMH" reduce to just "Li-Ion 18650", because
		// both sides are lowercased before contains.
		Vector<BatteryItem> filtered = items.stream().filter(i -> i.getName() != null && i.getName().toLowerCase().contains(filterField_I18N.getText().toLowerCase()))
				.collect(Collectors.toCollection(Vector::new));
		// A fresh Vector is shown each time and the cached one is never changed, so shortening the
		// filter text brings back items that an earlier filter removed.
		list.setListData(filtered);
	}
	
	// ---------------------------------------------------------------------------------------
	// Generated code
	// ---------------------------------------------------------------------------------------
	/**
	 * Creates and lays out the form components.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		panelTop = new JPanel();
		panelFilter = new JPanel();
		labelFilter_I18N = new JLabel();
		filterField_I18N = new JTextField();
		toolBar = new JToolBar();
		buttonReset_I18N = new JButton();
		tabbedPane = new javax.swing.JTabbedPane();

		setBorder(javax.swing.BorderFactory.createEmptyBorder());
		setName("this"); // NOI18N

		// The vertical gap of 5 separates the filter bar in NORTH from the tabs in CENTER.
		setLayout(new BorderLayout(0, 5));

		panelTop.setName("panelTop"); // NOI18N
		panelTop.setLayout(new info.clearthought.layout.TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED } }));
		((TableLayout) panelTop.getLayout()).setHGap(5);
		((TableLayout) panelTop.getLayout()).setVGap(5);

		panelFilter.setBorder(new EmptyBorder(3, 3, 5, 3));
		panelFilter.setMinimumSize(new Dimension(0, 28));
		panelFilter.setName("panelFilter"); // NOI18N
		// Three columns: the label and the reset toolbar take their preferred widths, and the
		// filter field fills the space between them.
		panelFilter.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED } }));

		labelFilter_I18N.setText("Filter:  ");
		labelFilter_I18N.setName("labelFilter_I18N"); // NOI18N
		panelFilter.add(labelFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		filterField_I18N.setColumns(15);
		filterField_I18N.setName("filterField_I18N"); // NOI18N
		panelFilter.add(filterField_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

		toolBar.setFloatable(false);
		toolBar.setName("toolBar"); // NOI18N

		buttonReset_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/battman/resource/eraser_16.png"))); // NOI18N
		buttonReset_I18N.setToolTipText("Reset filter expression");
		buttonReset_I18N.setActionCommand("close");
		buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
		toolBar.add(buttonReset_I18N);

		panelFilter.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

		panelTop.add(panelFilter, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		add(panelTop, BorderLayout.NORTH);

		tabbedPane.setName("tabbedPane"); // NOI18N
		add(tabbedPane, BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents
}
