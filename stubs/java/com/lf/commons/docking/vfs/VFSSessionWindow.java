/*
 * Stand-in for the framework type com.lf.commons.docking.vfs.VFSSessionWindow, which is not available here.
 * The "Network" docking window: one tab per connected remote folder (any URL the VFS library resolves), each a tree of
 * its files. A double click opens a file through the file handlers. The Network menu and tool bar connect (to a new
 * or recent URL) and disconnect; its searches put their results into the find window, and its tab listeners hear
 * about those result tabs. While active it handles the shared actions VFS Connect, VFS Disconnect, Refresh and Find.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.gui.toolbar.ToolBarComponent;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.PeriodicTaskScheduler;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;

public class VFSSessionWindow extends TabbedWindow {

	private static final int MAX_RECENT = 10;

	private final JMenuItem menuItemConnect = new JMenuItem("Connect...");
	private final JMenuItem menuItemDisconnect = new JMenuItem("Disconnect");
	private final List<String> recent = new ArrayList<>();
	private final List<FileHandler> handlers = new CopyOnWriteArrayList<>();
	private final List<TabListener> findTabListeners = new CopyOnWriteArrayList<>();
	private final Set<TabbedWindowTab> findTabs = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
	private final List<JButton> disconnectButtons = new ArrayList<>();
	private JMenu menu;
	private FindWindow findWindow;
	private FileSearchOptionsView searchOptions;
	private boolean dragEnabled;

	@Translations(entries = {
			@I18nEntryAnnotation(key = "ITEM_EDIT_CONNECTION", text = "Edit Connections")
	})
	public VFSSessionWindow() {
		super("Network", VFSSessionWindow.class.getResource("/com/lf/commons/resource/folder_16.png"));
		helpKey = "COMMONS_HELP_ID_VFS_WINDOW";
		menuItemConnect.setActionCommand("vfsConnect");
		menuItemDisconnect.setActionCommand("vfsDisconnect");
	}

	public JMenuItem getMenuItemConnect() {
		return menuItemConnect;
	}

	public JMenuItem getMenuItemDisconnect() {
		return menuItemDisconnect;
	}

	public void addFileHandler(FileHandler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	/** The window's tasks run on the event thread here; the scheduler is not needed. */
	public void setPeriodicTaskManager(PeriodicTaskScheduler scheduler) {
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
		for (TabbedWindowTab t : getAllTabs())
			if (t instanceof SessionTab)
				((SessionTab) t).tree.setDragEnabled(enabled);
	}

	/** Fills the Network menu: Connect, Disconnect and the recent connections. */
	public void populateMenu(JMenu menu) {
		this.menu = menu;
		updateConnections();
	}

	/** Builds the list of recent connections in the Network menu again. */
	public void updateConnections() {
		if (menu == null)
			return;
		DockingManager.edt(() -> {
			menu.removeAll();
			menu.add(menuItemConnect);
			menu.add(menuItemDisconnect);
			if (!recent.isEmpty())
				menu.addSeparator();
			for (String url : recent) {
				JMenuItem mi = new JMenuItem(url);
				mi.addActionListener(e -> connect(url));
				menu.add(mi);
			}
		});
	}

	/** Tool bar buttons for Connect and Disconnect. */
	public ToolBarComponent[] createToolBarComps(JToolBar toolBar, int iconSize, boolean captions, boolean connectOnly,
			boolean small) {
		List<ToolBarComponent> comps = new ArrayList<>();
		for (JMenuItem item : new JMenuItem[] { menuItemConnect, menuItemDisconnect }) {
			JButton b = new JButton(item == menuItemConnect ? getIcon() : null);
			if (b.getIcon() == null)
				b.setText(item.getText());
			b.setToolTipText(item.getText());
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			if (item == menuItemConnect)
				b.addActionListener(e -> performAction("VFS Connect"));
			else {
				b.addActionListener(e -> performAction("VFS Disconnect"));
				disconnectButtons.add(b);
			}
			ToolBarComponent comp = new ToolBarComponent();
			comp.setComponent(b);
			comp.setCaption(item.getText().replace("...", ""));
			comp.setCaptionVisible(captions);
			comps.add(comp);
		}
		return comps.toArray(new ToolBarComponent[0]);
	}

	/** Enables Disconnect while a connection is shown. */
	public void updateMenuAndToolbar() {
		DockingManager.edt(() -> {
			boolean connected = getSelectedTab() instanceof SessionTab;
			for (JButton b : disconnectButtons)
				b.setEnabled(connected);
			updateActions();
		});
	}

	/** Asks for the URL (new or recent) and connects. */
	private void askConnect() {
		JComboBox<String> urls = new JComboBox<>(recent.toArray(new String[0]));
		urls.setEditable(true);
		if (JOptionPane.showConfirmDialog(this, urls, "Connect to URL", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			Object url = urls.getEditor().getItem();
			if (url != null && !url.toString().trim().isEmpty())
				connect(url.toString().trim());
		}
	}

	/** Resolves the URL (off the event thread) and shows the folder in a new tab. */
	public void connect(String url) {
		Thread t = new Thread(() -> {
			try {
				FileObject folder = VFSLibSettings.getManagerAllProtocols().resolveFile(url);
				if (!folder.exists())
					throw new IllegalArgumentException(url + " does not exist");
				DockingManager.edt(() -> {
					recent.remove(url);
					recent.add(0, url);
					while (recent.size() > MAX_RECENT)
						recent.remove(recent.size() - 1);
					updateConnections();
					addTab(new SessionTab(url, folder));
					updateMenuAndToolbar();
					if (getDockingManager() != null)
						getDockingManager().showWindow(this, true);
				});
			} catch (Exception e) {
				DockingManager.edt(() -> JOptionPane.showMessageDialog(this, "Cannot connect to " + url + ": " + e.getMessage(),
						getTitle(), JOptionPane.ERROR_MESSAGE));
			}
		}, "[docking] VFS connect");
		t.setDaemon(true);
		t.start();
	}

	/** One connected folder. */
	private class SessionTab extends TabbedWindowTab {
		final DefaultMutableTreeNode root;
		final DefaultTreeModel model;
		final JTree tree;

		SessionTab(String url, FileObject folder) {
			super(url, url, true, null);
			root = node(folder);
			model = new DefaultTreeModel(root);
			tree = new JTree(model);
			tree.setDragEnabled(dragEnabled);
			tree.addTreeWillExpandListener(new TreeWillExpandListener() {
				public void treeWillExpand(TreeExpansionEvent e) {
					load((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
				}

				public void treeWillCollapse(TreeExpansionEvent e) {
				}
			});
			tree.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					FileObject[] sel = selected();
					if (e.getClickCount() == 2 && sel.length == 1 && !isFolder(sel[0]))
						open(sel);
				}
			});
			add(new JScrollPane(tree), BorderLayout.CENTER);
			// the root is shown expanded, so no expansion event lists its entries
			load(root);
		}

		void load(DefaultMutableTreeNode node) {
			FileObject folder = (FileObject) node.getUserObject();
			node.removeAllChildren();
			try {
				FileObject[] children = folder.getChildren();
				Arrays.sort(children, Comparator.comparing((FileObject f) -> !isFolder(f))
						.thenComparing(f -> f.getName().getBaseName().toLowerCase()));
				for (FileObject f : children)
					node.add(node(f));
			} catch (Exception e) {
				node.add(new DefaultMutableTreeNode(e.getMessage()));
			}
			model.nodeStructureChanged(node);
		}

		FileObject[] selected() {
			List<FileObject> files = new ArrayList<>();
			TreePath[] paths = tree.getSelectionPaths();
			if (paths != null)
				for (TreePath p : paths) {
					Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
					if (o instanceof FileObject)
						files.add((FileObject) o);
				}
			return files.toArray(FileObject.EMPTY_ARRAY);
		}
	}

	private static DefaultMutableTreeNode node(FileObject f) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(f) {
			@Override
			public String toString() {
				String name = f.getName().getBaseName();
				return name.isEmpty() ? f.getName().getURI() : name;
			}
		};
		if (isFolder(f))
			n.add(new DefaultMutableTreeNode("..."));
		return n;
	}

	private static boolean isFolder(FileObject f) {
		try {
			return f.getType().hasChildren() || f.getType() == FileType.FOLDER;
		} catch (Exception e) {
			return false;
		}
	}

	/** Hands the files to the handlers in turn, each getting those the ones before did not take. */
	private void open(FileObject[] files) {
		FileObject[] rest = files;
		for (FileHandler h : handlers) {
			if (rest.length == 0)
				return;
			List<FileObject> done = Arrays.asList(h.open(rest, false));
			rest = Arrays.stream(rest).filter(f -> !done.contains(f)).toArray(FileObject[]::new);
		}
	}

	@Override
	public void refresh() {
		TabbedWindowTab t = getSelectedTab();
		if (t instanceof SessionTab) {
			SessionTab s = (SessionTab) t;
			s.load(s.root);
			s.tree.expandRow(0);
		}
	}

	// searching

	public void setSearchOptions(FileSearchOptionsView view) {
		this.searchOptions = view;
	}

	/** Hears about the find result tabs of this window's searches (in the find window). */
	@Override
	public void addTabListener(TabListener listener) {
		if (findTabListeners.contains(listener))
			return;
		findTabListeners.add(listener);
		if (findWindow != null)
			findWindow.addTabListener(listener, findTabs::contains);
	}

	@Override
	public void windowAdded(DockingManager manager, int location) {
		super.windowAdded(manager, location);
		if (findWindow == null) {
			DockingWindow[] found = manager.findWindows(FindWindow.class);
			if (found.length > 0) {
				findWindow = (FindWindow) found[0];
				for (TabListener l : findTabListeners)
					findWindow.addTabListener(l, findTabs::contains);
			}
		}
	}

	@Override
	public void windowIsActive(int location) {
		if (searchOptions != null)
			searchOptions.setTarget(this::search);
	}

	/** Searches the selected folder (the connected one if none) with the search view's settings. */
	private void search() {
		TabbedWindowTab t = getSelectedTab();
		if (searchOptions == null || findWindow == null || !(t instanceof SessionTab))
			return;
		SessionTab s = (SessionTab) t;
		FileObject[] sel = s.selected();
		FileObject base = sel.length > 0 && isFolder(sel[0]) ? sel[0] : (FileObject) s.root.getUserObject();
		VFSFindTab tab = new VFSFindTab("Find: " + searchOptions.getNamePattern(), o -> ((FileObject) o).getName().getURI(),
				o -> open(Arrays.copyOf(o, o.length, FileObject[].class)));
		findTabs.add(tab);
		findWindow.addTab(tab);
		if (getDockingManager() != null)
			getDockingManager().showWindow(findWindow, true);
		Thread th = new Thread(() -> {
			searchOptions.search(base, f -> {
				try {
					return f.getChildren();
				} catch (Exception e) {
					return null;
				}
			}, VFSSessionWindow::isFolder, f -> f.getName().getBaseName(), f -> {
				try {
					return f.getContent().getInputStream();
				} catch (Exception e) {
					return null;
				}
			}, tab::addResult, tab::isCancelled);
			tab.finished();
		}, "[docking] VFS search");
		th.setDaemon(true);
		th.start();
	}

	// shared actions

	@Override
	public String[] getSupportedActions() {
		return new String[] { "Hide Window", "Close Tab", "VFS Connect", "VFS Disconnect", "Refresh", "Find", "Help" };
	}

	@Override
	protected boolean isActionAvailable(String name) {
		boolean connected = getSelectedTab() instanceof SessionTab;
		switch (name) {
		case "VFS Connect":
			return true;
		case "VFS Disconnect":
		case "Refresh":
			return connected;
		case "Find":
			return connected && searchOptions != null;
		default:
			return super.isActionAvailable(name);
		}
	}

	@Override
	protected void performAction(String name) {
		switch (name) {
		case "VFS Connect":
			askConnect();
			break;
		case "VFS Disconnect":
			if (getSelectedTab() instanceof SessionTab)
				closeSelectedTab();
			updateMenuAndToolbar();
			break;
		case "Refresh":
			refresh();
			break;
		case "Find":
			TabbedWindow w = searchOptions != null ? searchOptions.getTabbedWindow() : null;
			if (w != null) {
				w.setSelectedTab(searchOptions);
				if (getDockingManager() != null)
					getDockingManager().showWindow(w, true);
			}
			break;
		default:
		}
	}

	// unit: the recent connections

	@Override
	public void configureUnit(String path, Configuration config) {
		super.configureUnit(path, config);
		recent.clear();
		int n = config.getInt(path + ":recent.count", 0);
		for (int i = 0; i < n && i < MAX_RECENT; i++) {
			String url = (String) config.getObject(path + ":recent." + i, String.class, null);
			if (url != null)
				recent.add(url);
		}
		updateConnections();
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		super.storeUnit(path, config);
		config.setInt(path + ":recent.count", recent.size());
		for (int i = 0; i < recent.size(); i++)
			config.setObject(path + ":recent." + i, recent.get(i));
	}
}
