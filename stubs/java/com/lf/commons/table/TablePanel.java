/*
 * Stand-in for the framework type com.lf.commons.table.TablePanel, which is not available here.
 * The database table of the session tabs and dialogs, in plain Swing: a title line (with the row state
 * selector A/I/D, the search field, the filter choices, the pager and a refresh button), a tool bar of the
 * caller's actions (TableActionBar), a JTable (TableComponent) and a footer with the row numbers.
 * The rows come from the caller's loaders (AbstractTableLoader): a data loader, and a search and a filter
 * loader that are used while a search or filter is active. A load runs in a BackgroundWorker; it reads one
 * page (the page size of the pager; 0 = all rows) and the total, and the rows are shown when it is done.
 * The columns are the caller's ColumnDefinitions (hidden ones stay in the rows), each with the renderer the
 * caller set (a BaseTableCellRenderer by default, which strikes through rows in state I).
 * Action events (the actions' commands; "RowStates" when the row state selection changed, with the object
 * the listener was added through as source) go to the listeners added through the panel's parts.
 */
package com.lf.commons.table;

import com.lf.commons.config.Configuration;
import com.lf.commons.data.ResultTable;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.combo.BatteryItem;
import com.lf.commons.gui.link.LinkValue;
import com.lf.commons.gui.search.SearchField;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.gui.table.EditableCell;
import com.lf.commons.table.renderer.BaseTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class TablePanel extends DataTablePanel implements RowProvider, FilterList, ResultTable {

	private static final Logger LOG = Logger.getLogger(TablePanel.class.getName());
	private static final int PLAIN = 0;
	private static final int SEARCH = 1;
	private static final int FILTER = 2;
	private static final int DEFAULT_PAGE_SIZE = 25;
	private static final int UNSET = Integer.MIN_VALUE;

	private ColumnDefinition[] columns = new ColumnDefinition[0];
	private final JLabel titleLabel = new JLabel();
	private final RowModel model = new RowModel();
	private final TableComponent table = new TableComponent(this, model);
	private final TableRowSorter<RowModel> sorter = new TableRowSorter<>(model);
	private final JScrollPane scrollPane = new JScrollPane(table);
	private final JLabel footer = new JLabel(" ");
	private final JPanel tools = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	private final TableActionBar actionBar;
	private final RowStateSelector rowStateSelector = new RowStateSelector();
	private final SearchField searchField = new SearchField();
	private final JButton searchButton = new JButton("Search");
	private final FilterBar filterBar = new FilterBar();
	private final JPanel pager = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
	private final JLabel pageLabel = new JLabel();
	private final JButton firstButton = new JButton("|<");
	private final JButton previousButton = new JButton("<");
	private final JButton nextButton = new JButton(">");
	private final JButton lastButton = new JButton(">|");
	private final JButton refreshButton = new JButton();
	private final JButton columnControl = new JButton("...");
	private final BaseTableCellRenderer defaultRenderer = new BaseTableCellRenderer();

	private final Map<String, TableCellRenderer> renderers = new HashMap<>();
	private final Set<String> hiddenColumns = new HashSet<>();
	private final Map<String, Integer> columnWidths = new HashMap<>();
	private final Map<ActionListener, Object> listeners = new LinkedHashMap<>();

	private AbstractTableLoader dataLoader;
	private AbstractTableLoader searchLoader;
	private AbstractTableLoader filterLoader;
	private int mode = PLAIN;
	private int pageSize = UNSET;
	private int pageStart;
	private String localSearch;
	private CollapsibleOptionsView filterView;

	private boolean readOnly;
	private boolean autoLoad = true;
	private boolean attached = true;
	private boolean editable = true;
	private boolean exportable;
	private boolean sortable = true;
	private boolean multiSelection = true;
	private boolean clusterSelection;
	private boolean filterable = true;
	private String unitName;
	private StatusBar statusBar;
	private AbstractButton defaultButton;
	private int scrollToRestore = -1;

	private final Object loadLock = new Object();
	private final AtomicInteger generation = new AtomicInteger();

	public TablePanel() {
		titleLabel.setFont(titleLabel.getFont().deriveFont(java.awt.Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
		titleLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));

		java.net.URL refresh = TablePanel.class.getResource("/com/lf/commons/resource/refresh_16.png");
		if (refresh != null)
			refreshButton.setIcon(new ImageIcon(refresh));
		refreshButton.setText("Refresh");
		refreshButton.setToolTipText("Reload the list");
		refreshButton.addActionListener(e -> reload(true));

		searchButton.addActionListener(e -> search());
		searchField.addActionListener(e -> search());
		searchField.setVisible(false);
		searchButton.setVisible(false);
		rowStateSelector.setVisible(false);
		filterBar.setVisible(false);

		for (JButton b : new JButton[] { firstButton, previousButton, nextButton, lastButton })
			b.setMargin(new java.awt.Insets(1, 3, 1, 3));
		firstButton.addActionListener(e -> page(0));
		previousButton.addActionListener(e -> page(pageStart - getPageSize()));
		nextButton.addActionListener(e -> page(pageStart + getPageSize()));
		lastButton.addActionListener(e -> page(Integer.MAX_VALUE / 2));
		pager.add(firstButton);
		pager.add(previousButton);
		pager.add(pageLabel);
		pager.add(nextButton);
		pager.add(lastButton);
		pager.setVisible(false);

		tools.setOpaque(false);
		tools.add(rowStateSelector);
		tools.add(searchField);
		tools.add(searchButton);
		tools.add(filterBar);
		tools.add(pager);
		tools.add(refreshButton);
		actionBar = new TableActionBar(this);

		JPanel header = new JPanel(new BorderLayout());
		header.add(titleLabel, BorderLayout.WEST);
		header.add(tools, BorderLayout.EAST);
		JPanel north = new JPanel(new BorderLayout());
		north.add(header, BorderLayout.NORTH);
		north.add(actionBar, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		footer.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 4, 1, 4));
		add(footer, BorderLayout.SOUTH);

		table.setRowSorter(sorter);
		table.setDefaultRenderer(Object.class, defaultRenderer);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting())
				actionBar.updateStates();
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				clicked(e);
			}
		});
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"defaultAction");
		table.getActionMap().put("defaultAction", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				runDefaultButton();
			}
		});
		columnControl.setMargin(new java.awt.Insets(0, 0, 0, 0));
		columnControl.setToolTipText("Columns");
		columnControl.addActionListener(e -> showColumnMenu());
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, columnControl);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		updateSelectionMode();
		updateFooter();
	}

	// ------------------------------------------------------------------ parts

	public TableComponent getTable() {
		return table;
	}

	public TableComponent getTableComponent() {
		return table;
	}

	public TableActionBar getActionBar() {
		return actionBar;
	}

	public TableActionBar getToolBar() {
		return actionBar;
	}

	public TableActionBar getToolbar() {
		return actionBar;
	}

	public ActionMenu getActionMenu() {
		return actionBar;
	}

	public TableActionBar getPager() {
		return actionBar;
	}

	public TableActionBar getNavigator() {
		return actionBar;
	}

	public TableActionBar getModel() {
		return actionBar;
	}

	public JButton getRefreshButton() {
		return refreshButton;
	}

	public SearchField getSearchField() {
		showSearch(true);
		return searchField;
	}

	public JButton getSearchButton() {
		showSearch(true);
		return searchButton;
	}

	public RowStateSelector getRowStateSelector() {
		rowStateSelector.setVisible(true);
		return rowStateSelector;
	}

	public RowStateSelector getRowStateFilter() {
		return getRowStateSelector();
	}

	public FilterBar getFilterBar() {
		return filterBar;
	}

	public JComboBox getFilterComboBox() {
		return filterBar.combo;
	}

	public JButton getFilterButton() {
		return filterBar.filterButton;
	}

	public JButton getClearFilterButton() {
		return filterBar.clearButton;
	}

	// ------------------------------------------------------------------ look

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setIcon(Icon icon) {
		titleLabel.setIcon(icon);
	}

	public void setTitleIcon(Icon icon) {
		setIcon(icon);
	}

	public void setTableIcon(Icon icon) {
		setIcon(icon);
	}

	/** An image (Icon or Image) shown at the title. */
	public void setBackgroundImage(Object image) {
		if (image instanceof Icon)
			setIcon((Icon) image);
		else if (image instanceof Image)
			setIcon(new ImageIcon((Image) image));
	}

	public void setFooterVisible(boolean visible) {
		footer.setVisible(visible);
	}

	public void setColumnControlVisible(boolean visible) {
		columnControl.setVisible(visible);
		scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, visible ? columnControl : null);
	}

	public void setAutoResize(boolean autoResize) {
		table.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public void setStatusListener(StatusBar statusBar) {
		setStatusBar(statusBar);
	}

	public void setProgressListener(StatusBar statusBar) {
		setStatusBar(statusBar);
	}

	// ------------------------------------------------------------------ behaviour switches

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		actionBar.updateStates();
	}

	public void f(boolean readOnly) {
		setReadOnly(readOnly);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isViewOnly() {
		return readOnly;
	}

	public boolean isEditMode() {
		return readOnly;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
		actionBar.updateStates();
	}

	/** Whether clicks on editable cells run their edit handler. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Adds "Export..." (CSV of the shown rows) to the pop-up menu. */
	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		updateSorter();
	}

	public void setSortingEnabled(boolean sortable) {
		setSortable(sortable);
	}

	/** false: one block of rows can be selected (click, shift-click); true: several (ctrl-click). */
	public void setMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
		updateSelectionMode();
	}

	public void setMultiSelect(boolean multiSelection) {
		setMultiSelection(multiSelection);
	}

	public void setMultipleSelection(boolean multiSelection) {
		setMultiSelection(multiSelection);
	}

	/** true: the selection is one block of rows even where several are allowed. */
	public void setClusterSelection(boolean clusterSelection) {
		this.clusterSelection = clusterSelection;
		updateSelectionMode();
	}

	private void updateSelectionMode() {
		table.setSelectionMode(multiSelection && !clusterSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

	public void setSelectAllEnabled(boolean enabled) {
		javax.swing.Action selectAll = table.getActionMap().get("selectAll");
		if (selectAll != null)
			selectAll.setEnabled(enabled);
	}

	public void setSearchable(boolean searchable) {
		showSearch(searchable);
	}

	public void setSearchEnabled(boolean searchable) {
		showSearch(searchable);
	}

	public void setSearchVisible(boolean searchable) {
		showSearch(searchable);
	}

	private void showSearch(boolean visible) {
		searchField.setVisible(visible);
		searchButton.setVisible(visible);
	}

	public void setFilterable(boolean filterable) {
		this.filterable = filterable;
		updateFilterBar();
	}

	public void setFilterEnabled(boolean filterable) {
		setFilterable(filterable);
	}

	public void setFilterVisible(boolean filterable) {
		setFilterable(filterable);
	}

	public void setRowStateFilterEnabled(boolean enabled) {
		rowStateSelector.setVisible(enabled);
	}

	// ------------------------------------------------------------------ default button

	public void setDefaultButton(AbstractButton button) {
		defaultButton = button;
	}

	public void setDoubleClickButton(AbstractButton button) {
		setDefaultButton(button);
	}

	public void setEditButton(AbstractButton button) {
		setDefaultButton(button);
	}

	public void setDefaultAction(AbstractButton button) {
		setDefaultButton(button);
	}

	public void setActionButton(AbstractButton button) {
		setDefaultButton(button);
	}

	private void runDefaultButton() {
		if (defaultButton != null && defaultButton.isEnabled() && isEnabled())
			defaultButton.doClick();
	}

	// ------------------------------------------------------------------ columns

	public void setColumns(ColumnDefinition[] definitions) {
		columns = definitions != null ? definitions.clone() : new ColumnDefinition[0];
		model.fireTableStructureChanged();
		applyColumns();
	}

	public void setColumnDefinitions(ColumnDefinition[] definitions) {
		setColumns(definitions);
	}

	public ColumnDefinition[] getColumns() {
		return columns.clone();
	}

	/** The renderer of the named column (a later call for the same column replaces it). */
	public void setRenderer(String column, TableCellRenderer renderer) {
		renderers.put(column, renderer);
		javax.swing.table.TableColumn tableColumn = findColumn(column);
		if (tableColumn != null)
			tableColumn.setCellRenderer(renderer);
		table.repaint();
	}

	public void setColumnRenderer(String column, TableCellRenderer renderer) {
		setRenderer(column, renderer);
	}

	@Override
	public int getColumnIndex(String name) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getName().equals(name))
				return i;
		return -1;
	}

	private javax.swing.table.TableColumn findColumn(String name) {
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			if (name.equals(columnModel.getColumn(i).getIdentifier()))
				return columnModel.getColumn(i);
		return null;
	}

	/** Gives the view's columns their names, renderers and widths and removes the hidden ones. */
	private void applyColumns() {
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
			javax.swing.table.TableColumn tableColumn = columnModel.getColumn(i);
			ColumnDefinition definition = columns[tableColumn.getModelIndex()];
			tableColumn.setIdentifier(definition.getName());
			if (!definition.isVisible() || hiddenColumns.contains(definition.getName())) {
				columnModel.removeColumn(tableColumn);
				continue;
			}
			TableCellRenderer renderer = renderers.get(definition.getName());
			tableColumn.setCellRenderer(renderer != null ? renderer : defaultRenderer);
			Integer width = columnWidths.get(definition.getName());
			if (width != null)
				tableColumn.setPreferredWidth(width);
		}
		updateSorter();
	}

	private void updateSorter() {
		for (int i = 0; i < model.getColumnCount(); i++)
			sorter.setSortable(i, sortable);
		if (!sortable)
			sorter.setSortKeys(null);
	}

	private void showColumnMenu() {
		JPopupMenu menu = new JPopupMenu();
		for (ColumnDefinition definition : columns) {
			if (!definition.isVisible() || definition.getTitle() == null || definition.getTitle().isEmpty())
				continue;
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(definition.getTitle(), !hiddenColumns.contains(definition.getName()));
			item.addActionListener(e -> {
				if (item.isSelected())
					hiddenColumns.remove(definition.getName());
				else
					hiddenColumns.add(definition.getName());
				rememberWidths();
				model.fireTableStructureChanged();
				applyColumns();
			});
			menu.add(item);
		}
		menu.show(columnControl, 0, columnControl.getHeight());
	}

	/** Whether the column has a width from the stored settings. */
	boolean hasStoredWidth(String column) {
		return columnWidths.containsKey(column);
	}

	private void rememberWidths() {
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnWidths.put(String.valueOf(columnModel.getColumn(i).getIdentifier()), columnModel.getColumn(i).getWidth());
	}

	// ------------------------------------------------------------------ rows

	private Object[] row(int modelRow) {
		return model.rows.get(modelRow);
	}

	private int toModel(int viewRow) {
		return viewRow >= 0 && viewRow < table.getRowCount() ? table.convertRowIndexToModel(viewRow) : viewRow;
	}

	/** The value of the named column in a view row. */
	public Object getValueAt(int row, String column) {
		int index = getColumnIndex(column);
		if (index < 0)
			throw new IllegalArgumentException("No column " + column);
		Object[] values = row(toModel(row));
		return index < values.length ? values[index] : null;
	}

	public Object getCellValue(int row, String column) {
		return getValueAt(row, column);
	}

	public Object getColumnValue(int row, String column) {
		return getValueAt(row, column);
	}

	/** The row state (A, I, D) of a view row: its first column named ...ROWSTATE. */
	String getRowStateAt(int row) {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getName().endsWith("ROWSTATE")) {
				Object[] values = row(toModel(row));
				return i < values.length && values[i] != null ? String.valueOf(values[i]) : null;
			}
		return null;
	}

	@Override
	public Object[][] getSelectedRows() {
		int[] selected = table.getSelectedRows();
		Object[][] result = new Object[selected.length][];
		for (int i = 0; i < selected.length; i++)
			result[i] = row(table.convertRowIndexToModel(selected[i]));
		return result;
	}

	public Object[][] getSelectedRowData() {
		return getSelectedRows();
	}

	/** The selected rows. */
	@Override
	public Object[][] getRows() {
		return getSelectedRows();
	}

	/** All loaded rows, in load order. */
	public Object[][] getAllRows() {
		return model.rows.toArray(new Object[0][]);
	}

	public Object[][] getAllRowData() {
		return getAllRows();
	}

	public Object[][] getLoadedRows() {
		return getAllRows();
	}

	public Object[][] getData() {
		return getAllRows();
	}

	/** The rows the table shows (after a search within the loaded rows), in view order. */
	public Object[][] getDisplayedRows() {
		Object[][] result = new Object[table.getRowCount()][];
		for (int i = 0; i < result.length; i++)
			result[i] = row(table.convertRowIndexToModel(i));
		return result;
	}

	public void refreshActionStates() {
		actionBar.updateStates();
	}

	// ------------------------------------------------------------------ row states

	/** The selected row states as an SQL list, e.g. ('A','I'). */
	public String getRowStates() {
		if (!rowStateSelector.isVisible())
			SwingUtilities.invokeLater(() -> rowStateSelector.setVisible(true));
		return rowStateSelector.toConstraint();
	}

	public String getRowStateConstraint() {
		return getRowStates();
	}

	private void rowStatesChanged() {
		pageStart = 0;
		load(false);
		for (Map.Entry<ActionListener, Object> entry : new ArrayList<>(listeners.entrySet()))
			entry.getKey().actionPerformed(new ActionEvent(entry.getValue(), ActionEvent.ACTION_PERFORMED, "RowStates"));
	}

	// ------------------------------------------------------------------ listeners

	/** A listener gets the panel's action events; source of the "RowStates" event is the part it was added to. */
	void addListener(ActionListener listener, Object source) {
		if (listener == null)
			return;
		listeners.remove(listener);
		listeners.put(listener, source);
	}

	/** Sends an action's command to the listeners, the action as source. */
	void fireAction(Object source, String command) {
		for (ActionListener listener : new ArrayList<>(listeners.keySet()))
			listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
	}

	// ------------------------------------------------------------------ loaders

	public void setLoaders(AbstractTableLoader data, AbstractTableLoader search, AbstractTableLoader filter, boolean loadNow) {
		dataLoader = data;
		searchLoader = search;
		filterLoader = filter;
		if (search != null)
			showSearch(true);
		updateFilterBar();
		if (data != null && (loadNow || autoLoad))
			load(false);
	}

	public void setLoader(AbstractTableLoader data, AbstractTableLoader search, AbstractTableLoader filter, boolean loadNow) {
		setLoaders(data, search, filter, loadNow);
	}

	public void setDataSource(AbstractTableLoader data, AbstractTableLoader search, AbstractTableLoader filter, boolean loadNow) {
		setLoaders(data, search, filter, loadNow);
	}

	public void setDataSources(AbstractTableLoader data, AbstractTableLoader search, AbstractTableLoader filter, boolean loadNow) {
		setLoaders(data, search, filter, loadNow);
	}

	public void setDataModel(AbstractTableLoader data, AbstractTableLoader search, AbstractTableLoader filter, boolean loadNow) {
		setLoaders(data, search, filter, loadNow);
	}

	/** The loader in use: the search or filter loader while one of them is active, else the data loader. */
	public AbstractTableLoader getLoader() {
		AbstractTableLoader loader = mode == SEARCH ? searchLoader : mode == FILTER ? filterLoader : null;
		return loader != null ? loader : dataLoader;
	}

	public AbstractTableLoader getDataLoader() {
		return getLoader();
	}

	public AbstractTableLoader getQueryLoader() {
		return getLoader();
	}

	public AbstractTableLoader getDataSource() {
		return getLoader();
	}

	public AbstractTableLoader getDataModel() {
		return getLoader();
	}

	/** Rows per page; 0 or less for all rows. */
	void setPageSize(int size) {
		pageSize = size;
	}

	/** The page size; data sources and models load all rows unless a size was set. */
	private int getPageSize() {
		if (pageSize != UNSET)
			return Math.max(0, pageSize);
		AbstractTableLoader loader = getLoader();
		return loader instanceof TableDataSource || loader instanceof TableDataModel ? 0 : DEFAULT_PAGE_SIZE;
	}

	private void page(int start) {
		pageStart = Math.max(0, start);
		load(false);
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads the current page in the background.
	 *
	 * @param restoreScroll keep the scroll position and the selection
	 * @return the worker (join() waits until the rows are shown), null without loader or while detached
	 */
	public BackgroundWorker load(boolean restoreScroll) {
		final AbstractTableLoader loader = getLoader();
		if (loader == null || !attached)
			return null;
		final int first = pageStart;
		final int limit = getPageSize();
		final int run = generation.incrementAndGet();
		final int scroll = restoreScroll ? scrollPane.getVerticalScrollBar().getValue() : -1;
		final int[] selection = restoreScroll ? table.getSelectedRows() : new int[0];
		showLoading(true);
		BackgroundWorker worker = BackgroundWorker.createWorker(1, null, () -> {
			List<Object[]> rows = null;
			Exception error = null;
			synchronized (loadLock) {
				try {
					if (run == generation.get())
						rows = loader.load(first, limit);
				} catch (Exception ex) {
					error = ex;
				}
			}
			final List<Object[]> result = rows;
			final Exception failure = error;
			Runnable show = () -> loaded(run, loader, result, failure, scroll, selection);
			if (SwingUtilities.isEventDispatchThread())
				show.run();
			else
				try {
					SwingUtilities.invokeAndWait(show);
				} catch (Exception ex) {
					LOG.log(Level.WARNING, "Table rows not shown", ex);
				}
		}, null);
		worker.start();
		return worker;
	}

	public BackgroundWorker reload(boolean restoreScroll) {
		return load(restoreScroll);
	}

	public BackgroundWorker reload() {
		return load(false);
	}

	public BackgroundWorker refresh(boolean restoreScroll) {
		return load(restoreScroll);
	}

	private void loaded(int run, AbstractTableLoader loader, List<Object[]> rows, Exception error, int scroll, int[] selection) {
		if (run != generation.get())
			return;
		showLoading(false);
		if (error != null) {
			LOG.log(Level.WARNING, "Loading the table " + titleLabel.getText() + " failed", error);
			model.setRows(new ArrayList<>());
			if (statusBar != null)
				statusBar.showMessage("Error while loading the list: " + error.getMessage(), StatusLevel.ERROR);
		} else if (rows != null) {
			pageStart = Math.max(0, loader.getFirstIndex() - 1);
			model.setRows(rows);
			for (int row : selection)
				if (row < table.getRowCount())
					table.addRowSelectionInterval(row, row);
		}
		int restore = scroll >= 0 ? scroll : scrollToRestore;
		scrollToRestore = -1;
		SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(Math.max(0, restore)));
		updateFooter();
		actionBar.updateStates();
		table.revalidate();
	}

	private void showLoading(boolean loading) {
		setCursor(loading ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
		if (statusBar != null)
			try {
				statusBar.getProgressPanel().getProgressBar().setIndeterminate(loading);
			} catch (RuntimeException ex) {
				LOG.log(Level.FINE, "No progress bar", ex);
			}
	}

	private void updateFooter() {
		AbstractTableLoader loader = getLoader();
		int total = loader != null ? loader.getTotalCount() : 0;
		int first = loader != null ? loader.getFirstIndex() : 0;
		int last = loader != null ? loader.getLastIndex() : 0;
		String text = total == 0 ? "No items" : "Items " + first + "..." + last + " of " + total;
		if (localSearch != null)
			text += " (" + table.getRowCount() + " shown)";
		footer.setText(text);
		pageLabel.setText(total == 0 ? "0" : first + "-" + last + " / " + total);
		int size = getPageSize();
		pager.setVisible(size > 0 && total > size);
		firstButton.setEnabled(first > 1);
		previousButton.setEnabled(first > 1);
		nextButton.setEnabled(last < total);
		lastButton.setEnabled(last < total);
	}

	/** Keeps the scroll position over the load that is running (or the next one). */
	public void restoreScrollPosition(boolean keep) {
		scrollToRestore = keep ? scrollPane.getVerticalScrollBar().getValue() : -1;
	}

	/** Empties the table and goes back to the first page. */
	public void reset() {
		clearData();
		pageStart = 0;
	}

	/** Goes back to the first page and the top of the list. */
	public void resetView() {
		pageStart = 0;
		table.clearSelection();
		scrollPane.getVerticalScrollBar().setValue(0);
	}

	public void clearData() {
		generation.incrementAndGet();
		showLoading(false);
		model.setRows(new ArrayList<>());
		AbstractTableLoader loader = getLoader();
		if (loader != null)
			loader.clear();
		updateFooter();
		actionBar.updateStates();
	}

	public void clear() {
		clearData();
	}

	/** Loading is allowed while attached (online); detaching empties the table. */
	public void attach() {
		attached = true;
	}

	public void detach() {
		attached = false;
		clearData();
	}

	public boolean isAttached() {
		return attached;
	}

	public void goOnline() {
		attach();
	}

	public void goOffline() {
		detach();
	}

	public boolean isOnline() {
		return isAttached();
	}

	// ------------------------------------------------------------------ search and filter

	public String getSearchText() {
		String text = searchField.getText();
		return text != null ? text : "";
	}

	public String getSearchString() {
		return getSearchText();
	}

	/**
	 * Runs a search with the search field's text: through the search loader where there is one (an empty
	 * text goes back to the data loader), else as a filter on the loaded rows.
	 */
	private void search() {
		String text = getSearchText().trim();
		if (searchLoader != null) {
			mode = text.isEmpty() ? PLAIN : SEARCH;
			pageStart = 0;
			load(false);
		} else {
			localSearch = text.isEmpty() ? null : text;
			sorter.setRowFilter(localSearch == null ? null
					: RowFilter.regexFilter("(?i)" + Pattern.quote(localSearch)));
			updateFooter();
		}
	}

	public boolean isSearchActive() {
		return mode == SEARCH || localSearch != null;
	}

	public boolean isSearching() {
		return isSearchActive();
	}

	public boolean hasSearch() {
		return isSearchActive();
	}

	/** The search view's search button runs the search as the panel's own does. */
	public void setSearchView(DBTableSearchOptionsView view) {
		if (view != null) {
			showSearch(true);
			view.getSearchButton().addActionListener(e -> search());
		}
	}

	public void addSearch(Object view) {
		if (view instanceof DBTableSearchOptionsView)
			setSearchView((DBTableSearchOptionsView) view);
	}

	/** The filter view's Apply (and Reset) button load the rows through the filter loader. */
	public void setFilterView(CollapsibleOptionsView view) {
		filterView = view;
		if (view != null) {
			view.getOptionsPanel().getApplyButton().addActionListener(e -> {
				if (filterView == view)
					filter(view.getOptionsPanel().isActive());
			});
		} else if (mode == FILTER)
			filter(false);
	}

	public void addFilter(Object view) {
		if (view instanceof CollapsibleOptionsView)
			setFilterView((CollapsibleOptionsView) view);
	}

	private void filter(boolean active) {
		if (filterLoader == null)
			return;
		mode = active ? FILTER : PLAIN;
		pageStart = 0;
		load(false);
	}

	/**
	 * A filter bar of choices (items whose values the caller's filter loader reads when the Filter button
	 * is pressed); the listener gets the Filter and Clear buttons' events first.
	 */
	public void setFilters(BatteryItem[] items, ActionListener listener) {
		filterBar.combo.removeAllItems();
		if (items != null)
			for (BatteryItem item : items)
				filterBar.combo.addItem(item);
		if (listener != null) {
			filterBar.filterButton.addActionListener(listener);
			filterBar.clearButton.addActionListener(listener);
		}
		updateFilterBar();
	}

	private void updateFilterBar() {
		filterBar.setVisible(filterable && filterBar.mode != 0 && filterBar.combo.getItemCount() > 0);
	}

	public boolean isFilterActive() {
		return mode == FILTER;
	}

	public boolean isFiltering() {
		return isFilterActive();
	}

	public boolean hasFilter() {
		return isFilterActive();
	}

	/** What the active filter is: the chosen filter item, or the filter view's title. */
	public String getFilterText() {
		if (filterBar.active && filterBar.combo.getSelectedItem() != null)
			return String.valueOf(filterBar.combo.getSelectedItem());
		return filterView != null && filterView.getTitle() != null ? filterView.getTitle() : "";
	}

	public String getFilterDescription() {
		return getFilterText();
	}

	// ------------------------------------------------------------------ mouse

	private void clicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || !isEnabled())
			return;
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		if (row < 0 || column < 0)
			return;
		if (e.getClickCount() == 2) {
			runDefaultButton();
			return;
		}
		Object value = table.getValueAt(row, column);
		if (value instanceof EditableCell && !editable)
			return;
		if (value instanceof LinkValue && ((LinkValue) value).isActive()) {
			((LinkValue) value).activate();
			table.repaint();
		}
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger() || !isEnabled())
			return;
		int row = table.rowAtPoint(e.getPoint());
		if (row >= 0 && !table.isRowSelected(row))
			table.setRowSelectionInterval(row, row);
		JPopupMenu menu = actionBar.createPopupMenu();
		if (exportable) {
			if (menu.getComponentCount() > 0)
				menu.addSeparator();
			JMenuItem export = new JMenuItem("Export...");
			export.addActionListener(a -> export());
			menu.add(export);
		}
		if (menu.getComponentCount() > 0)
			menu.show(table, e.getX(), e.getY());
	}

	/** Writes the shown rows and columns, as printed, to a CSV file the user chooses. */
	private void export() {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File((titleLabel.getText() != null ? titleLabel.getText() : "table").replaceAll("[^\\w.-]+", "_")
				+ ".csv"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		PrintView view = getPrintView();
		try (PrintWriter out = new PrintWriter(chooser.getSelectedFile(), StandardCharsets.UTF_8)) {
			out.println(csv(view.headers));
			for (String[] cells : view.cells)
				out.println(csv(cells));
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Export failed", ex);
			if (statusBar != null)
				statusBar.showMessage("Export failed: " + ex.getMessage(), StatusLevel.ERROR);
		}
	}

	private static String csv(String[] cells) {
		StringBuilder line = new StringBuilder();
		for (String cell : cells) {
			if (line.length() > 0)
				line.append(';');
			line.append('"').append(cell.replace("\"", "\"\"")).append('"');
		}
		return line.toString();
	}

	// ------------------------------------------------------------------ printing

	/**
	 * The shown columns and rows as they print: titles, widths, alignments and cell texts (a renderer that is
	 * a PrintTextProvider gives the text, else the text it shows). Call on the event thread.
	 */
	public PrintView getPrintView() {
		TableColumnModel columnModel = table.getColumnModel();
		int count = columnModel.getColumnCount();
		PrintView view = new PrintView(count, table.getRowCount());
		for (int c = 0; c < count; c++) {
			javax.swing.table.TableColumn column = columnModel.getColumn(c);
			view.headers[c] = String.valueOf(column.getHeaderValue());
			view.widths[c] = column.getWidth() > 0 ? column.getWidth() : column.getPreferredWidth();
		}
		for (int r = 0; r < view.cells.length; r++)
			for (int c = 0; c < count; c++) {
				Object value = table.getValueAt(r, c);
				TableCellRenderer renderer = table.getCellRenderer(r, c);
				java.awt.Component component = table.prepareRenderer(renderer, r, c);
				String text;
				if (renderer instanceof PrintTextProvider)
					text = ((PrintTextProvider) renderer).getPrintText(value, r, c, component);
				else if (component instanceof JLabel)
					text = ((JLabel) component).getText();
				else
					text = BaseTableCellRenderer.toText(value);
				view.cells[r][c] = text != null ? text : "";
				if (r == 0 && component instanceof JLabel)
					view.alignments[c] = ((JLabel) component).getHorizontalAlignment();
			}
		return view;
	}

	/** The printed form of the table (see getPrintView). */
	public static final class PrintView {
		public final String[] headers;
		public final int[] widths;
		public final int[] alignments;
		public final String[][] cells;

		PrintView(int columns, int rows) {
			headers = new String[columns];
			widths = new int[columns];
			alignments = new int[columns];
			Arrays.fill(alignments, JLabel.LEFT);
			cells = new String[rows][columns];
		}
	}

	// ------------------------------------------------------------------ units

	/**
	 * Restores the row state selection and the column widths stored under the unit name.
	 */
	public void configureUnit(String unit, Configuration config) {
		unitName = unit;
		String states = (String) config.getObject(unit + ":rowStates", String.class, null);
		if (states != null)
			rowStateSelector.setStates(states);
		String widths = (String) config.getObject(unit + ":columnWidths", String.class, null);
		if (widths != null) {
			for (String entry : widths.split(",")) {
				String[] pair = entry.split("=");
				if (pair.length == 2)
					try {
						columnWidths.put(pair[0], Integer.valueOf(pair[1]));
					} catch (NumberFormatException ex) {
						// ignored entry
					}
			}
			applyColumns();
		}
	}

	public void storeUnit(String unit, Configuration config) {
		rememberWidths();
		config.setObject(unit + ":rowStates", rowStateSelector.getStates());
		StringBuilder widths = new StringBuilder();
		columnWidths.forEach((name, width) -> widths.append(widths.length() > 0 ? "," : "").append(name).append('=').append(width));
		config.setObject(unit + ":columnWidths", widths.toString());
	}

	public String getUnitName() {
		return unitName;
	}

	/** Whether the panel was configured as a unit (and so can be told apart by its unit name). */
	public boolean isReusable() {
		return unitName != null;
	}

	// ------------------------------------------------------------------ inner parts

	private final class RowModel extends AbstractTableModel {
		private List<Object[]> rows = new ArrayList<>();

		void setRows(List<Object[]> newRows) {
			rows = newRows;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column].getTitle();
		}

		@Override
		public Object getValueAt(int row, int column) {
			Object[] values = rows.get(row);
			return values != null && column < values.length ? values[column] : null;
		}
	}

	/**
	 * The row state choice: active (A), inactive (I) and trash (D) rows; A and I at first. A change
	 * reloads the panel and tells its listeners ("RowStates").
	 */
	public final class RowStateSelector extends JPanel {
		private final JCheckBox active = new JCheckBox("A", true);
		private final JCheckBox inactive = new JCheckBox("I", true);
		private final JCheckBox trash = new JCheckBox("D", false);

		RowStateSelector() {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			active.setToolTipText("Show active rows");
			inactive.setToolTipText("Show inactive rows");
			trash.setToolTipText("Show rows in the trash");
			for (JCheckBox box : new JCheckBox[] { active, inactive, trash }) {
				box.setOpaque(false);
				box.addActionListener(e -> rowStatesChanged());
				add(box);
			}
		}

		public void addActionListener(ActionListener listener) {
			addListener(listener, this);
		}

		/** The unit gets the row state changes, as a listener added here does. */
		public void registerUnit(Object unit) {
			if (unit instanceof ActionListener)
				addActionListener((ActionListener) unit);
		}

		String getStates() {
			return (active.isSelected() ? "A" : "") + (inactive.isSelected() ? "I" : "") + (trash.isSelected() ? "D" : "");
		}

		void setStates(String states) {
			active.setSelected(states.contains("A"));
			inactive.setSelected(states.contains("I"));
			trash.setSelected(states.contains("D"));
		}

		String toConstraint() {
			StringBuilder list = new StringBuilder();
			for (char state : getStates().toCharArray())
				list.append(list.length() > 0 ? "," : "").append('\'').append(state).append('\'');
			return "(" + (list.length() > 0 ? list : "''") + ")";
		}
	}

	/**
	 * The filter choices of setFilters with a Filter and a Clear button; Filter loads the rows through the
	 * filter loader, Clear through the data loader again.
	 */
	public final class FilterBar extends JPanel {
		private final JComboBox<Object> combo = new JComboBox<>();
		private final JButton filterButton = new JButton("Filter");
		private final JButton clearButton = new JButton("Clear");
		private int mode = -1;
		private boolean active;

		FilterBar() {
			super(new FlowLayout(FlowLayout.LEFT, 2, 0));
			setOpaque(false);
			java.net.URL funnel = TablePanel.class.getResource("/com/lf/commons/resource/funnel_16.png");
			if (funnel != null)
				filterButton.setIcon(new ImageIcon(funnel));
			add(combo);
			add(filterButton);
			add(clearButton);
			// after the caller's listeners (queued by them) have read the choice
			filterButton.addActionListener(e -> SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> {
				active = true;
				filter(true);
			})));
			clearButton.addActionListener(e -> SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> {
				active = false;
				filter(false);
			})));
		}

		/** 0 hides the filter bar; any other mode shows it (when it has choices). */
		public void setMode(int mode) {
			this.mode = mode;
			updateFilterBar();
		}
	}
}
